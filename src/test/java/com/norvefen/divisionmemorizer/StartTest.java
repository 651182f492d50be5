/*
 * Starts both activities from fresh preferences and checks what the first screens show. For
 * ActivityMain the welcome dialog must be answered before a screen appears: agreeing stores
 * consent and builds the home screen, drawer and banner, while refusing stores the refusal and
 * finishes the activity. It also checks that DivisionIndex's problem numbers map back to their
 * group and offset.
 */
package com.norvefen.divisionmemorizer;

import static com.norvefen.divisionmemorizer.Hosts.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both activities start under Robolectric, and the problem numbering maps back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainShowsWelcomeThenHomeAndLaterStartsAtHome() {
        // Without stored consent the welcome dialog shows and the fragment container stays empty.
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("welcome");
        TextView welcomeText = welcome.getDialog().findViewById(R.id.txt_welcome_to);
        assertTrue(welcomeText.getText().toString().contains(Hosts.text(R.string.app_name)));
        assertNull(screen(main));

        // Agreeing adds the home screen, the drawer fragment and the banner, and removes the
        // welcome dialog.
        welcome.getDialog().findViewById(R.id.btn_agree).performClick();
        assertTrue(screen(main) instanceof HomeFragment);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("drawer"));
        assertNotNull(main.findViewById(R.id.container_frag_banner));
        assertNotNull(main.findViewById(R.id.nav_panel_0));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("welcome"));
        PreferenceStore prefs = Hosts.prefs();
        assertTrue(prefs.hasConsent());
        assertEquals("AGE_NONE", prefs.getAgeId());
        // The age id stays "AGE_NONE", and after agreeing the review prompt is off.
        assertFalse(prefs.isOkToPromptForReview());

        // Consent persists, so a second start skips the welcome dialog and goes straight home.
        ActivityMain again = Robolectric.setupActivity(ActivityMain.class);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("welcome"));
        assertTrue(screen(again) instanceof HomeFragment);
    }

    @Test
    public void disagreeStoresRefusalAndCloses() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("welcome");
        // Refusing stores no consent and finishes the activity without adding any screen.
        welcome.getDialog().findViewById(R.id.btn_do_not_agree).performClick();
        Hosts.idle();
        assertTrue(main.isFinishing());
        assertFalse(Hosts.prefs().hasConsent());
        assertNull(screen(main));
    }

    @Test
    public void gamesStartsOnItsTableMenuWithTheGamingHeader() {
        // ActivityGames needs no consent and opens on its table menu with the gaming header, which
        // is clickable, and a visible banner.
        ActivityGames games = Robolectric.setupActivity(ActivityGames.class);
        assertTrue(screen(games) instanceof TablesMenuFragment);
        TextView header = games.findViewById(R.id.table_menu_header);
        assertEquals(Hosts.text(R.string.tables_menu_header_gaming), header.getText().toString());
        assertTrue(header.isClickable());
        assertEquals(View.VISIBLE, games.findViewById(R.id.container_frag_banner).getVisibility());
    }

    @Test
    public void divisionIndexMapsFirstAndLastProblemsBack() {
        DivisionIndex index = new DivisionIndex();
        // Problems are numbered from 0 for (1, 0) to 155 for (12, 12), which is 12 groups of 13
        // offsets, 0 to 12, making 156 numbers.
        assertEquals(0, index.stepsTo(1, 0));
        assertEquals(155, index.stepsTo(12, 12));
        // The first and last offsets of the first, a middle and the last group must map back to
        // the same group and offset.
        int[][] cases = {{1, 0}, {1, 12}, {7, 0}, {7, 12}, {12, 0}, {12, 12}};
        for (int[] c : cases) {
            int problem = index.stepsTo(c[0], c[1]);
            assertEquals(c[0], index.groupOf(problem));
            assertEquals(c[1], index.offsetInGroup(problem));
        }
    }
}
