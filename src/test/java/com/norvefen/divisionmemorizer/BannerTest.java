/*
 * Checks the ad banner in both hosts under Robolectric, driving its timers with idle and idleFor.
 * In tests the first ad load fails and a single retry is scheduled. When the retry fails too, the
 * in-house banner appears, and its name, colour, logo and link must share one adIndex. Other tests
 * cover stopping and resuming the retry with the activity lifecycle, keeping a hidden banner
 * hidden across recreation, and reloading only at the end of a practice.
 */
package com.norvefen.divisionmemorizer;

import static com.norvefen.divisionmemorizer.Hosts.idle;
import static com.norvefen.divisionmemorizer.Hosts.idleFor;
import static com.norvefen.divisionmemorizer.Hosts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The banner with the ads stand-in, in both hosts. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    private static FragSmartBanner banner(AppCompatActivity host) {
        // Both hosts add the banner under "banner", the value of TAG_BANNER.
        return (FragSmartBanner) host.getSupportFragmentManager().findFragmentByTag("banner");
    }

    private static int visibility(Activity host, int id) {
        return host.findViewById(id).getVisibility();
    }

    /** The stand-in fails the load, the retry fails after 11 s, then the in-house banner shows. */
    private static void failLoadAndRetry() {
        idle();
        idleFor(11_000);
    }

    private static void assertInHouseBannerMatches(Activity host, AdBannerManager manager) {
        // The index picks both the shown name and, through DivisionIndex.themeColors, the download
        // button colour, so both are checked against it. Index 9 must never be chosen.
        int index = manager.adIndex;
        assertNotEquals(9, index);
        String[] names = host.getResources().getStringArray(R.array.arr_my_ad_names);
        assertEquals(names[index], ((TextView) host.findViewById(R.id.my_banner_main_text)).getText().toString());
        assertEquals(host.getResources().getColor(DivisionIndex.themeColors[index]),
                ((ColorDrawable) host.findViewById(R.id.btn_download).getBackground()).getColor());
    }

    @Test
    public void failedLoadRetriesOnceThenShowsInHouseBanner() {
        ActivityMain main = Hosts.consentedMain();
        AdBannerManager manager = banner(main).adBanner;
        assertNotNull(manager);
        // Right after creation the failed first load has left a retry pending, and the in-house
        // banner is still hidden.
        assertTrue(manager.isRetryPending());
        assertEquals(View.GONE, visibility(main, R.id.my_banner));
        // Waiting past the retry delay brings the in-house banner in place of the ad view, with no
        // retry left pending.
        idleFor(11_000);
        assertEquals(View.VISIBLE, visibility(main, R.id.my_banner));
        assertEquals(View.GONE, visibility(main, R.id.banner_view_main_google));
        assertFalse(manager.isRetryPending());
        assertInHouseBannerMatches(main, manager);
        int logo = manager.adIndex;
        ImageView image = main.findViewById(R.id.my_banner_image);
        // The logo array is listed in the same order as themeColors, so one adIndex picks a
        // matching logo, name and colour.
        assertEquals(new int[] {R.drawable.logo_math_domain, R.drawable.logo_counter_keeper, R.drawable.logo_my_interval_timer,
                R.drawable.logo_memorizer_multiplication, R.drawable.logo_memorizer_addtion, R.drawable.logo_memorizer_subtraction,
                R.drawable.logo_long_subtraction, R.drawable.logo_randomizer, R.drawable.logo_audiume,
                R.drawable.logo_division_memorizer, R.drawable.logo_winnings, R.drawable.logo_long_addition}[logo],
                shadowOf(image.getDrawable()).getCreatedFromResId());

        // The download button opens a link built from the prefix string and the suffix at the same
        // index.
        main.findViewById(R.id.btn_download).performClick();
        String[] links = main.getResources().getStringArray(R.array.arr_my_ad_link_suffix);
        assertEquals(text(R.string.link_prefix_google) + links[logo], shadowOf(main).getNextStartedActivity().getDataString());

        // Six taps on the logo leave the index unchanged, and the seventh starts an animation. Up
        // to 50 further taps must move to another entry, with name and colour following it.
        for (int tap = 1; tap <= 6; tap++)
            image.performClick();
        assertEquals(logo, manager.adIndex);
        image.performClick();
        assertNotNull(image.getAnimation());
        assertInHouseBannerMatches(main, manager);
        for (int tap = 0; tap < 50 && manager.adIndex == logo; tap++)
            image.performClick();
        assertNotEquals(logo, manager.adIndex);
        assertInHouseBannerMatches(main, manager);
    }

    @Test
    public void gamesUsesItsOwnAdView() {
        // Consent is stored before the activity starts, so setup runs instead of the welcome
        // dialog.
        Hosts.prefs().setConsent(true, 3);
        ActivityGames games = Robolectric.setupActivity(ActivityGames.class);
        failLoadAndRetry();
        // ActivityGames hides its own ad view id, not the one ActivityMain uses.
        assertEquals(View.GONE, visibility(games, R.id.banner_view_games_google));
        assertEquals(View.VISIBLE, visibility(games, R.id.my_banner));
        assertInHouseBannerMatches(games, banner(games).adBanner);
    }

    @Test
    public void stopCancelsTheRetryAndResumeRestartsIt() {
        Hosts.prefs().setConsent(true, 3);
        Hosts.prefs().setFirstBootUp(false);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        idle();
        // While stopped, 30 s pass and no in-house banner appears, so the retry timer was
        // cancelled. After resuming, 11 s is enough again, so the retry was scheduled afresh.
        controller.pause().stop();
        idleFor(30_000);
        assertEquals(View.GONE, visibility(main, R.id.my_banner));
        controller.restart().start().resume();
        idleFor(11_000);
        assertEquals(View.VISIBLE, visibility(main, R.id.my_banner));
    }

    @Test
    public void hiddenBannerStaysHiddenAfterRecreationUntilShown() {
        Hosts.prefs().setConsent(true, 3);
        Hosts.prefs().setFirstBootUp(false);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // hideBanner hides the whole container. The hidden state must survive recreation until
        // showBanner makes the container visible again.
        banner(controller.get()).hideBanner();
        assertEquals(View.GONE, visibility(controller.get(), R.id.container_frag_banner));
        controller.recreate();
        idle();
        ActivityMain main = controller.get();
        assertEquals(View.GONE, visibility(main, R.id.container_frag_banner));
        banner(main).showBanner();
        assertEquals(View.VISIBLE, visibility(main, R.id.container_frag_banner));
    }

    @Test
    public void reloadOnlyWhileAnAdIsShowingAndAtTheEndOfAPractice() {
        ActivityMain main = Hosts.consentedMain();
        idleFor(11_000);
        // Outside a practice a reload leaves the in-house banner visible. After another 60 s,
        // isAdShowing is expected to be true.
        banner(main).reloadBanner();
        assertEquals(View.VISIBLE, visibility(main, R.id.my_banner));
        idleFor(60_000);
        assertTrue(banner(main).adBanner.isAdShowing());

        // Twelve right answers finish a mixed practice. onPracticeFinished then reloads the
        // banner, and the ad view takes the in-house banner's place.
        PracticeTest.startMixedPractice(main);
        for (int i = 0; i < 12; i++)
            PracticeTest.answer(main, true);
        assertEquals(View.GONE, visibility(main, R.id.my_banner));
        assertEquals(View.VISIBLE, visibility(main, R.id.banner_view_main_google));
    }
}
