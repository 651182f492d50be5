/*
 * Shows a banner at the bottom of an activity. It first loads a Google AdMob banner into a view
 * chosen by the host activity type. If loading still fails after one retry, it builds an in-house
 * banner promoting a random app from resource arrays. Handler timers set the adShowing,
 * waitingForRefresh and delayActive flags after fixed delays, and public getters and setters
 * expose these flags. onHostPaused and onHostResumed must follow the activity lifecycle: a load
 * that finishes while the host is paused starts its show delay only on resume.
 */
package com.norvefen.divisionmemorizer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Random;

public class AdBannerManager {

    /**
     * Logo drawables in index order, matching the arr_my_ad_names and arr_my_ad_link_suffix string
     * arrays and DivisionIndex.themeColors. One adIndex selects the logo, name, link and button
     * color of a single promoted app, and index 9 is this app's own logo.
     */
    private int logos[] = {
            R.drawable.logo_math_domain, //0
            R.drawable.logo_counter_keeper, //1
            R.drawable.logo_my_interval_timer, //2
            R.drawable.logo_memorizer_multiplication, //3
            R.drawable.logo_memorizer_addtion, //4
            R.drawable.logo_memorizer_subtraction, //5
            R.drawable.logo_long_subtraction, //6
            R.drawable.logo_randomizer, //7
            R.drawable.logo_audiume, //8
            R.drawable.logo_division_memorizer, //9
            R.drawable.logo_winnings, //10
            R.drawable.logo_long_addition }; //11


    private AdView adView;
    private LinearLayout bannerLayout;
    private ImageView bannerImage;
    private TextView bannerText;
    private Button downloadButton;
    private String[] adNames, adLinks;
    /**
     * clickCount counts taps on the in-house banner image. Once it reaches clickLimit, every
     * further tap switches to another random app until setupBanner resets the count to zero.
     */
    private int clickCount = 0, clickLimit = 7;
    int adIndex = 0;
    Context context;

    Handler cycleHandler;

    Runnable cycleRunnable;

    boolean adShowing = false, waitingForRefresh = false;

    private boolean delayActive = false, retryPending = false;

    boolean adsEnabled = true;

    /**
     * Delays are in seconds and are multiplied by 1000 before posting. The main values apply when
     * the context is ActivityMain, and the games values apply to any other host.
     */
    long mainShowDelay = 60, gamesShowDelay = 60, mainDelay = 30, gamesDelay = 30, retryDelay = 11;

    int retryCount = 0, maxRetries = 1;

    Handler retryHandler, delayHandler;

    Runnable retryRunnable, delayRunnable;

    private boolean resumed = false;

    /**
     * Set when an ad finishes loading while the host is paused, so that onHostResumed can start
     * the show delay that was skipped.
     */
    private boolean loadedWhilePaused = false;

    public AdBannerManager(Context context){
        this.context = context;
    }

    private void spinView(View v){
        RotateAnimation spinAnimation = new RotateAnimation(0,360,
                RotateAnimation.RELATIVE_TO_SELF, .5f, RotateAnimation.RELATIVE_TO_SELF, .5f);

        spinAnimation.setDuration(450);
        spinAnimation.setRepeatCount(0);
        v.startAnimation(spinAnimation);
    }

    private void openLink(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * ActivityMain has its own AdView in its layout; every other activity uses the games banner
     * view id.
     */
    private int bannerViewId(){
        if(context instanceof ActivityMain){
            return R.id.banner_view_main_google;
        }else{
            return R.id.banner_view_games_google;
        }
    }

    private void hideBanner(){
        if(adView != null){
            adView.setVisibility(View.GONE);
        }
    }

    private void hideBannerLayout(){
        if(bannerLayout != null){
            if(bannerLayout.getVisibility() == View.VISIBLE){
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the in-house banner, shows the AdView and sends a request; the listener below handles
     * the result asynchronously after this method returns. The context must be an Activity whose
     * layout holds the chosen view.
     */
    private void loadBannerAd(){
        hideBannerLayout();
        adShowing = false;

        adView = ((Activity)context).findViewById(bannerViewId());

        adView.setVisibility(View.VISIBLE);

        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                // Example with maxRetries 1: the first failure sees retryCount 0, so a retry is
                // scheduled. The retry raises the count to 1, so a second failure falls through to
                // the in-house banner and resets the count to 0.
                if(retryCount < maxRetries){
                    startRetryDelay();

                }else{
                    setupBanner();

                    startShowDelay();

                    retryCount = 0;

                }

                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                //start delay
                if(resumed){
                    // The show delay starts only while the host is resumed; otherwise it is
                    // deferred to onHostResumed through loadedWhilePaused.
                    startShowDelay();
                }else{
                    loadedWhilePaused = true;
                }

                retryCount = 0;

                super.onAdLoaded();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(context.getString(R.string.test_device)).build();
        adView.loadAd(adRequest);

    }

    /**
     * Marks a delay as active. After mainDelay or gamesDelay seconds (30 000 ms with the current
     * values), it sets adShowing and clears both waitingForRefresh and delayActive.
     */
    private void startDelayTimer(){
        adShowing = false;

        delayActive = true;

        long showDelay = 0;

        if(context instanceof ActivityMain){
            showDelay = mainDelay;
        }else{
            showDelay = gamesDelay;
        }

        showDelay = showDelay * 1000;

        delayHandler = new Handler();
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                setAdShowing(true);
                waitingForRefresh = false;
                delayActive = false;
            }
        };

        delayHandler.postDelayed(delayRunnable, showDelay);

    }

    /**
     * Redraws until the index is not 9, which keeps this app's own logo out of the in-house
     * banner. The range comes from adNames, so logos and themeColors need at least as many
     * entries.
     */
    private void pickRandomAdIndex(){
        Random rand = new Random();
        do{
            adIndex = rand.nextInt(adNames.length);
        }while(adIndex == 9);

    }

    /**
     * Applies adIndex to the image, text and button color, then attaches new listeners. The
     * download listener reads adIndex at click time, so it follows any later reshuffle.
     */
    private void showCurrentAd(){
        bannerImage.setImageResource(logos[adIndex]);
        bannerText.setText(adNames[adIndex]);
        downloadButton.setBackgroundColor(context.getResources().getColor(DivisionIndex.themeColors[adIndex]));

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;

                if(clickCount >= clickLimit){
                    spinView(bannerImage);
                    pickRandomAdIndex();
                    showCurrentAd();
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink(context.getString(R.string.link_prefix_google) + adLinks[adIndex]);
            }
        });
    }

    /**
     * Builds the in-house fallback banner: hides the AdView, resets the tap count, looks up the
     * views and resource arrays on every call, picks a random app and makes the layout visible.
     */
    private void setupBanner(){
        hideBanner();

        clickCount = 0;

        bannerLayout = ((Activity)context).findViewById(R.id.my_banner);
        bannerImage = ((Activity)context).findViewById(R.id.my_banner_image);
        bannerText = ((Activity)context).findViewById(R.id.my_banner_main_text);
        downloadButton = ((Activity)context).findViewById(R.id.btn_download);

        adNames = context.getResources().getStringArray(R.array.arr_my_ad_names);
        adLinks = context.getResources().getStringArray(R.array.arr_my_ad_link_suffix);

        pickRandomAdIndex();
        showCurrentAd();

        bannerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts after an ad or the fallback banner is shown. waitingForRefresh stays true for
     * mainShowDelay or gamesShowDelay seconds (60 000 ms now), and then adShowing becomes true.
     */
    private void startShowDelay(){
        adShowing = false;

        waitingForRefresh = true;

        long showDelay = 0;

        if(context instanceof ActivityMain){
            showDelay = mainShowDelay;
        }else{
            showDelay = gamesShowDelay;
        }

        showDelay = showDelay * 1000;

        cycleHandler = new Handler();
        cycleRunnable = new Runnable() {
            @Override
            public void run() {
                setAdShowing(true);
                waitingForRefresh = false;
            }
        };


        cycleHandler.postDelayed(cycleRunnable, showDelay);

    }

    /**
     * retryPending is true from scheduling until the runnable runs. The runnable increments
     * retryCount before reloading, so the failure handler counts the attempt.
     */
    private void startRetryDelay(){

        retryPending = true;

        retryHandler = new Handler();
        retryRunnable = new Runnable() {
            @Override
            public void run() {
                retryCount++;

                retryPending = false;

                refreshAd();
            }
        };

        long delay = retryDelay * 1000;

        retryHandler.postDelayed(retryRunnable, delay);
    }

    /**
     * Clears the field after destroy, so pause, resume and hide calls do nothing until
     * loadBannerAd looks the view up again.
     */
    public void destroyAdView(){
        if(adView != null){
            adView.destroy();
            adView = null;
        }
    }

    public void setAdShowing(boolean showing){
        adShowing = showing;
    }

    public void setAdsEnabled(boolean enabled){
        adsEnabled = enabled;
    }

    public boolean isAdShowing(){
        return adShowing;
    }

    public void setWaitingForRefresh(boolean waiting){
        waitingForRefresh = waiting;
    }

    public boolean isWaitingForRefresh(){
        return waitingForRefresh;
    }

    public void setDelayActive(boolean active){
        delayActive = active;
    }

    public boolean isRetryPending(){
        return retryPending;
    }

    public boolean isDelayActive(){
        return delayActive;
    }

    public boolean isAdsEnabled(){
        return adsEnabled;
    }

    public void pauseAd(){
        if(adView != null){
            adView.pause();
        }

    }

    /**
     * resumed tracks the activity state and decides whether a finished load starts its show delay
     * at once or waits for onHostResumed.
     */
    public void onHostPaused(){
        resumed = false;

        pauseAd();
    }

    public void refreshAd(){
        loadBannerAd();
    }

    /**
     * Each cancel method removes only the most recently posted runnable of its own handler and
     * leaves the flags as they are; for example, delayActive stays true after cancelDelay.
     */
    public void cancelShowCallbacks(){
        if(cycleHandler != null){
            if(cycleRunnable != null){
                cycleHandler.removeCallbacks(cycleRunnable);
            }
        }
    }

    public void cancelRetry(){
        if(retryHandler != null){
            if(retryRunnable != null){
                retryHandler.removeCallbacks(retryRunnable);
            }
        }
    }

    public void cancelDelay(){
        if(delayHandler != null){
            if(delayRunnable != null){
                delayHandler.removeCallbacks(delayRunnable);
            }
        }
    }

    public void startDelay(){
        startDelayTimer();
    }

    public void startRetry(){
        startRetryDelay();
    }

    public void onHostResumed(){
        resumed = true;
        resumeAd();

        if(loadedWhilePaused){
            loadedWhilePaused = false;
            startShowDelay();
        }
    }

    public void resumeAd(){
        if(adView != null){
            adView.resume();
        }
    }


}
