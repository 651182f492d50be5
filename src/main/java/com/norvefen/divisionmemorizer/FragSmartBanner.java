/*
 * Shows a banner ad in the host's banner container and ties an AdBannerManager's pause, resume,
 * refresh-delay and retry timers to the fragment lifecycle. The host must implement BannerHost and
 * is told through onBannerReady once the container is found. Every ad step checks adBanner for
 * null, so lifecycle calls do nothing to ads until createBanner builds the manager. Whether the
 * banner is hidden is saved in the instance state and reapplied when the banner is created again.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class FragSmartBanner extends Fragment {


    LinearLayout bannerContainer;
    AdBannerManager adBanner;
    BannerHost bannerHost;
    /**
     * Saved under "isBannerHidden" and reapplied by createBanner, so a banner hidden before
     * recreation stays hidden.
     */
    boolean bannerHidden = false;
    boolean skipResumeAd = false;

    public FragSmartBanner() {
    }

    private void findBannerContainer() {
        bannerContainer = requireActivity().findViewById(R.id.container_frag_banner);
    }

    @Override
    public void onDestroyView() {
        // Releases the ad view and cancels any pending retry or show callback before the view
        // hierarchy goes away.
        if (adBanner != null) {
            adBanner.destroyAdView();
            adBanner.cancelRetry();
            adBanner.cancelShowCallbacks();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_banner, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // Both host types are cast to BannerHost, which throws if that activity does not implement
        // it; any other host leaves bannerHost null.
        if (context instanceof ActivityMain) {
            bannerHost = (BannerHost) context;
        }
        if (context instanceof ActivityGames) {
            bannerHost = (BannerHost) context;
        }


    }

    public interface BannerHost {

        void onBannerReady();
    }

    @Override
    public void onPause() {
        if (adBanner != null)
            adBanner.onHostPaused();
        super.onPause();
    }

    // Perform tasks following Activity creation and fragment binding
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The container is found and the hidden flag restored before onBannerReady, so a host that
        // reacts by calling createBanner sees both.
        super.onActivityCreated(savedInstanceState);

        // Get container references
        findBannerContainer();

        // Restore saved instance
        if (savedInstanceState != null) {
            bannerHidden = savedInstanceState.getBoolean("isBannerHidden");
        }

        bannerHost.onBannerReady();

    }

    // Pause/resume Ad view on main activity pause/resume

    @Override
    public void onResume() {
        // With ads enabled, one resume may be skipped through skipResumeAd; otherwise a waiting
        // refresh either becomes showing right away or restarts its delay, depending on
        // isDelayActive, and a pending retry restarts. With ads disabled, resuming only turns them
        // back on.
        if (adBanner != null) {
            if (adBanner.isAdsEnabled()) {
                // Check if skipping is required for this ad load call
                if (skipResumeAd) {
                    // Set the flag to false
                    skipResumeAd = false;
                } else {
                    // Check if ad refresh delay needs to be resumed
                    if (adBanner.isWaitingForRefresh()) {
                        // Check if ad refresh delay has expired while paused
                        if (adBanner.isDelayActive()) {
                            // If so, set ad ready
                            adBanner.setAdShowing(true);
                            adBanner.setDelayActive(false);
                            adBanner.setWaitingForRefresh(false);

                        } else {
                            // If not, restart the delay countdown
                            adBanner.startDelay();
                        }
                    }
                    // Check if a retry is pending
                    if (adBanner.isRetryPending()) {
                        // If so, start the retry countdown
                        adBanner.startRetry();
                    }
                }
            } else
                adBanner.setAdsEnabled(true);

            adBanner.onHostResumed();
        }
        super.onResume();
    }

    // Cancel ad load future when main activity is stopped
    @Override
    public void onStop() {
        // Cancels each timer only if its flag shows it is active; onResume restarts the delay or
        // retry from those same flags.
        if (adBanner != null) {
            if (adBanner.isRetryPending())
                adBanner.cancelRetry();

            if (adBanner.isWaitingForRefresh())
                adBanner.cancelShowCallbacks();

            if (adBanner.isDelayActive())
                adBanner.cancelDelay();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isBannerHidden", bannerHidden);
    }

    /**
     * bannerContainer is set in onActivityCreated, so this and showBanner must not be called
     * before it.
     */
    public void hideBanner() {
        if (adBanner != null)
            adBanner.pauseAd();
        bannerContainer.setVisibility(View.GONE);
        bannerHidden = true;
    }

    /**
     * Each call builds a new manager and starts a load; if the restored flag says hidden, the ad
     * is paused and the container hidden straight after.
     */
    public void createBanner() {
        adBanner = new AdBannerManager(requireContext());
        adBanner.refreshAd();
        if (bannerHidden)
            hideBanner();
    }

    /**
     * Refreshes only while an ad is showing, so nothing happens during a pending delay or retry.
     */
    public void reloadBanner() {
        if (adBanner != null && adBanner.isAdShowing())
            adBanner.refreshAd();
    }

    public void showBanner() {
        bannerContainer.setVisibility(View.VISIBLE);
        if (adBanner != null)
            adBanner.resumeAd();
        bannerHidden = false;
    }
}
