/*
 * Drives ActivityMain from a consented start through its home menu items, navigation drawer
 * panels, first-boot drawer and tutorial, and the review prompt, checking which fragment or
 * started intent each tap produces. Stored preferences decide which parts appear. The age id
 * controls the rate and share panels, the first-boot flag controls the opening drawer, and the
 * startup counters control the rate dialog. Because those values persist between starts within a
 * test, a test that starts the activity more than once must reset them before each start.
 */
package com.norvefen.divisionmemorizer;

import static com.norvefen.divisionmemorizer.Hosts.backgroundColor;
import static com.norvefen.divisionmemorizer.Hosts.idle;
import static com.norvefen.divisionmemorizer.Hosts.screen;
import static com.norvefen.divisionmemorizer.Hosts.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home menu, drawer and review prompt, through ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Idles after the click because the handlers commit fragments or post work that only runs when
     * the looper does.
     */
    private static void click(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Pops the next started intent, so each call consumes one start and expects one to exist. An
     * explicit intent yields its class name and an implicit one yields "action data", for example
     * the VIEW action followed by a page address.
     */
    private static String startedActivity(ActivityMain main) {
        Intent started = shadowOf(main).getNextStartedActivity();
        return started.getComponent() != null ? started.getComponent().getClassName() : started.getAction() + " " + started.getDataString();
    }

    @Test
    public void homeMenuItemsOpenTheirScreensAndBackReturnsHome() {
        ActivityMain main = Hosts.consentedMain();
        click(main, R.id.menu_item_1);
        assertTrue(screen(main) instanceof TablesHolderFragment);
        main.onBackPressed();
        assertTrue(screen(main) instanceof HomeFragment);

        click(main, R.id.menu_item_2);
        PracticeFragment practice = (PracticeFragment) screen(main);
        // Twelve problems matches the stored default question count that RulesTest checks.
        assertEquals(PracticeFragment.MIXED_PRACTICE, practice.practiceId);
        assertEquals(12, practice.problems.size());
        main.onBackPressed();

        click(main, R.id.menu_item_3);
        // The games item launches ActivityGames as a separate activity, so no back press is needed
        // to return before the next click.
        assertEquals(ActivityGames.class.getName(), startedActivity(main));
        click(main, R.id.menu_item_4);
        assertTrue(screen(main) instanceof StatisticsHolderFragment);
        main.onBackPressed();
        click(main, R.id.pnl_home_time_records);
        assertTrue(screen(main) instanceof TimeRecordsFragment2);
        main.onBackPressed();
        assertTrue(screen(main) instanceof HomeFragment);
    }

    @Test
    public void drawerPanelsNavigateHighlightAndAct() {
        ActivityMain main = Hosts.consentedMain();
        // getCurrentFrag reports 0 for the home screen and, as the next steps show, -1 for
        // settings.
        assertEquals(0, main.getCurrentFrag());
        assertTrue(main.findViewById(R.id.nav_panel_0).isSelected());

        click(main, R.id.nav_panel_settings);
        assertEquals(-1, main.getCurrentFrag());
        ViewGroup highlighted = main.findViewById(R.id.nav_panel_settings);
        assertTrue(highlighted.isSelected());
        // The selected panel's label, its second child, must draw in a colour different from the
        // panel's highlighted background.
        assertNotEquals(backgroundColor(highlighted), ((TextView) highlighted.getChildAt(1)).getCurrentTextColor());
        assertFalse(main.findViewById(R.id.nav_panel_0).isSelected());
        click(main, R.id.nav_panel_0);
        assertEquals(0, main.getCurrentFrag());
        assertTrue(main.findViewById(R.id.nav_panel_0).isSelected());

        click(main, R.id.nav_panel_1);
        assertEquals(ActivityGames.class.getName(), startedActivity(main));

        click(main, R.id.nav_panel_help);
        // The tutorial is a dialog fragment found by its tag, and its done button removes it from
        // the fragment manager.
        DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tutorial");
        tutorial.getDialog().findViewById(R.id.dia_tutorial_done).performClick();
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tutorial"));

        click(main, R.id.nav_developer_page);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // No page has opened yet: the developer link only asks first, and the intent starts after
        // the positive button is pressed.
        assertNull(shadowOf(main).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Intent.ACTION_VIEW + " " + text(R.string.developer_page_google), startedActivity(main));

        // With the default age id "AGE_NONE", the rate and recommend panels stay hidden.
        assertEquals(View.GONE, main.findViewById(R.id.nav_panel_rate).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.nav_panel_recommend).getVisibility());
    }

    @Test
    public void rateAndShareShowForAdultsAndOpenStoreAndChooser() {
        // The age must be stored before the activity starts, because visibility is decided when
        // the drawer is built.
        Hosts.prefs().setAgeId("AGE_18");
        ActivityMain main = Hosts.consentedMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_panel_rate).getVisibility());
        click(main, R.id.nav_panel_rate);
        // The store address is the rate page string with the package name appended.
        assertEquals(Intent.ACTION_VIEW + " " + text(R.string.rate_page_google) + main.getPackageName(), startedActivity(main));

        click(main, R.id.nav_panel_recommend);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent as its EXTRA_INTENT, and the share text ends
        // with the same store address.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text(R.string.share_subject_1) + " " + text(R.string.app_name), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(text(R.string.rate_page_google) + main.getPackageName()));
    }

    @Test
    public void firstBootOpensDrawerAndTutorialUntilTheDrawerIsClosedOnce() {
        // Only consent is set and the first-boot flag keeps its default of true, so this start
        // counts as the first boot.
        Hosts.prefs().setConsent(true, 3);
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        idle();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tutorial"));

        // Closing the drawer, here without animation, is what clears the first-boot flag, so a
        // second start opens neither the drawer nor the tutorial.
        drawer.closeDrawer(Gravity.LEFT, false);
        assertFalse(Hosts.prefs().isFirstBootUp());
        ActivityMain again = Robolectric.setupActivity(ActivityMain.class);
        idle();
        assertFalse(((DrawerLayout) again.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));
        assertNull(again.getSupportFragmentManager().findFragmentByTag("tutorial"));
    }

    private static DialogFragment rateDialogAtDueStart() {
        // With the default of 10 startups needed, 9 stored startups make the start inside
        // consentedMain the one that shows the dialog tagged "rate".
        Hosts.prefs().setNoOfStartups(9);
        ActivityMain main = Hosts.consentedMain();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate");
    }

    @Test
    public void reviewPromptAtTheNeededStartRatesAndStopsPrompting() {
        DialogFragment rate = rateDialogAtDueStart();
        ActivityMain main = (ActivityMain) rate.requireActivity();
        rate.getDialog().findViewById(R.id.dia_rate_rate_now).performClick();
        idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The package is written out literally here so the store address is checked against the
        // real package name, not just against getPackageName().
        assertEquals(text(R.string.rate_page_google) + "com.norvefen.divisionmemorizer", store.getDataString());
        assertEquals(text(R.string.dialog_rate_toast_rate_now), ShadowToast.getTextOfLatestToast());
        // Rating now turns prompting off and leaves the needed count at its default of 10.
        assertFalse(Hosts.prefs().isOkToPromptForReview());
        assertEquals(10, Hosts.prefs().getNoOfStartupsNeeded());
    }

    @Test
    public void reviewPromptDismissAndCancelDeferOrStop() {
        DialogFragment rate = rateDialogAtDueStart();
        rate.getDialog().findViewById(R.id.dia_rate_dismiss).performClick();
        // No idle is needed, because dismissing writes the new threshold at once: the needed count
        // moves from 10 to 15 and prompting stays on.
        assertEquals(15, Hosts.prefs().getNoOfStartupsNeeded());
        assertTrue(Hosts.prefs().isOkToPromptForReview());

        // The threshold is put back to 10 because stored values carry over to the next start, and
        // rateDialogAtDueStart resets the startup count to 9 each time.
        Hosts.prefs().setNoOfStartupsNeeded(10);
        rate = rateDialogAtDueStart();
        // Cancelling the dialog defers the prompt exactly as dismissing does, giving the same
        // threshold of 15.
        rate.getDialog().cancel();
        idle();
        assertEquals(15, Hosts.prefs().getNoOfStartupsNeeded());

        Hosts.prefs().setNoOfStartupsNeeded(10);
        rate = rateDialogAtDueStart();
        // Ticking "don't show again" before dismissing turns prompting off and leaves the
        // threshold at 10 instead of deferring it.
        rate.getDialog().findViewById(R.id.dialog_checkbox_dont_show_again).performClick();
        rate.getDialog().findViewById(R.id.dia_rate_dismiss).performClick();
        assertFalse(Hosts.prefs().isOkToPromptForReview());
        assertEquals(10, Hosts.prefs().getNoOfStartupsNeeded());

        // Twenty startups are far past the threshold, yet no dialog appears because prompting is
        // off.
        Hosts.prefs().setNoOfStartups(20);
        ActivityMain later = Hosts.consentedMain();
        assertNull(later.getSupportFragmentManager().findFragmentByTag("rate"));
    }
}
