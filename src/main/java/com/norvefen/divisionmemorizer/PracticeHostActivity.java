/*
 * Holds what both activities share: the PreferenceStore made in onCreate, the current
 * PracticeFragment, the ToneGenerator and the TextToSpeech engine. startPractice turns a table id
 * into a range of problem indexes, and showScreen pushes the practice onto the back stack. The
 * practice registers itself through setPracticeFragment and then calls the listener methods;
 * results actions either restart that fragment or pop back. Subclasses call super.onCreate before
 * touching prefs, and call setupFeedback themselves. onDestroy frees sound and speech.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * What ActivityMain and ActivityGames share: the practice screen and its results, the feedback
 * (sounds, vibration, spoken praise) and the ad banner. Screens go into R.id.frag_container.
 */
public abstract class PracticeHostActivity extends AppCompatActivity implements
        PracticeFragment.FeedbackListener, PracticeFragment.PracticeFinishListener,
        DialogResults.ResultsActionListener, FragSmartBanner.BannerHost {

    static final String TAG_BANNER = "banner";

    PreferenceStore prefs;
    PracticeFragment practiceFragment;
    TextToSpeech speech;
    boolean speechReady = false;
    ToneGenerator tones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs exists only after this line, so subclasses read it after their own super call.
        prefs = new PreferenceStore(this);
    }

    @Override
    protected void onDestroy() {
        // Speech and tones hold system resources; both are released before the activity goes.
        shutdownSpeech();
        if (tones != null)
            tones.release();
        super.onDestroy();
    }

    /**
     * Shows a screen in place of the current one; back returns to it.
     */
    void showScreen(Fragment screen) {
        // addToBackStack lets the back key, and leavePractice's popBackStack, return to the screen
        // that was replaced.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frag_container, screen)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Starts a practice of one table, or of all tables when tableId is PracticeFragment.NONE.
     */
    void startPractice(int practiceId, int tableId) {
        DivisionIndex index = new DivisionIndex();
        Bundle args = new Bundle();
        // Example: table 3 gives cells 26 to 38. NONE gives 0 to 155, which is every problem.
        args.putInt("minCellId", tableId == PracticeFragment.NONE ? index.stepsTo(1, 0) : index.stepsTo(tableId, 0));
        args.putInt("maxCellId", tableId == PracticeFragment.NONE ? index.stepsTo(12, 12) : index.stepsTo(tableId, 12));
        args.putInt("practiceID", practiceId);
        // The table id is passed on unchanged, so NONE reaches the fragment as well.
        args.putInt("tableId", tableId);
        PracticeFragment practice = new PracticeFragment();
        practice.setArguments(args);
        showScreen(practice);
    }

    public void setPracticeFragment(PracticeFragment practice) {
        practiceFragment = practice;
    }

    private void leavePractice() {
        // Pops only the top entry, which is the practice that startPractice pushed.
        getSupportFragmentManager().popBackStack();
    }

    // Results

    @Override
    public void onResultsAction(boolean perfect, int mode) {
        // Only a perfect result leaves the practice; for other results the dialog's further
        // actions decide.
        if (perfect)
            leavePractice();
    }

    @Override
    public void onShuffle() {
        // These actions use the fragment stored by setPracticeFragment, which must already be
        // registered.
        practiceFragment.restartWithNewProblems();
    }

    @Override
    public void onDismissed() {
        leavePractice();
    }

    @Override
    public void onWrongOnly() {
        practiceFragment.restartWithWrongProblems();
    }

    @Override
    public void onRepeat() {
        practiceFragment.resetSession();
    }

    @Override
    public void onPracticeFinished() {
        // The banner may be missing, so it is reloaded only when found under TAG_BANNER.
        FragSmartBanner banner = (FragSmartBanner) getSupportFragmentManager().findFragmentByTag(TAG_BANNER);
        if (banner != null)
            banner.reloadBanner();
    }

    @Override
    public void onBannerReady() {
        ((FragSmartBanner) getSupportFragmentManager().findFragmentByTag(TAG_BANNER)).createBanner();
    }

    // Feedback

    /**
     * Sets up the sounds and, when it is switched on, speech.
     */
    void setupFeedback() {
        initSounds();
        if (prefs.isSpeechPraiseOn())
            initSpeech();
    }

    @Override
    public void showMessage(String message, int length) {
        Toast.makeText(this, message, length).show();
        // Speaks only after onInit reported success. QUEUE_FLUSH cuts off any praise still being
        // spoken.
        if (speechReady)
            speech.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    @Override
    public void onCorrectAnswer() {
        // tones is null while sound is off, so no tone plays then.
        if (tones != null)
            tones.startTone(ToneGenerator.TONE_PROP_ACK, 150);
    }

    @Override
    public void onWrongAnswer() {
        if (tones != null)
            tones.startTone(ToneGenerator.TONE_PROP_NACK, 300);
        if (prefs.isVibrationOn())
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
    }

    /**
     * Prepares the sound player when sound is on and releases it when off.
     */
    public void initSounds() {
        if (prefs.isSoundPraiseOn()) {
            // Created once and reused, on the music stream at volume 80.
            if (tones == null)
                tones = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        } else if (tones != null) {
            tones.release();
            tones = null;
        }
    }

    /**
     * Starts speech. When it is ready speech is stored on; when it fails the settings box is unticked.
     */
    public void initSpeech() {
        // Shutting down first keeps a single engine, and leaves speechReady false until the new
        // engine's onInit.
        shutdownSpeech();
        speech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // onInit runs later, so showMessage stays silent until then. On success the
                // setting is stored as on. On failure only an open settings screen is unticked,
                // and the stored setting is left as it was.
                speechReady = status == TextToSpeech.SUCCESS;
                Fragment screen = getSupportFragmentManager().findFragmentById(R.id.frag_container);
                if (speechReady)
                    prefs.setSpeechPraiseOn(true);
                else if (screen instanceof SettingsFragment)
                    ((SettingsFragment) screen).uncheckSpeech();
            }
        });
    }

    public void shutdownSpeech() {
        // Cleared first, so showMessage stops speaking straight away.
        speechReady = false;
        if (speech != null) {
            speech.shutdown();
            speech = null;
        }
    }
}
