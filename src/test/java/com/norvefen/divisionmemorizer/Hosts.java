package com.norvefen.divisionmemorizer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Starts the hosts as the app does and lets posted work run. */
final class Hosts {

    static PreferenceStore prefs() {
        return new PreferenceStore(RuntimeEnvironment.getApplication());
    }

    /** ActivityMain after consent was given on an earlier start, past the first boot. */
    static ActivityMain consentedMain() {
        prefs().setConsent(true, 3);
        prefs().setFirstBootUp(false);
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment screen(PracticeHostActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
