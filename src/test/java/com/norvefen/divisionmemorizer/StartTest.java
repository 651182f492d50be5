package com.norvefen.divisionmemorizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Both activities start under Robolectric, and the problem numbering maps back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    static Fragment screen(PracticeHostActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    @Test
    public void mainShowsWelcomeThenHomeAndLaterStartsAtHome() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        DialogFragment welcome = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("welcome");
        assertNotNull(welcome);
        assertNull(screen(main));

        welcome.getDialog().findViewById(R.id.btn_agree).performClick();
        assertTrue(screen(main) instanceof HomeFragment);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("drawer"));
        assertNotNull(main.findViewById(R.id.container_frag_banner));
        assertNotNull(main.findViewById(R.id.nav_panel_0));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("welcome"));

        ActivityMain again = Robolectric.setupActivity(ActivityMain.class);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("welcome"));
        assertTrue(screen(again) instanceof HomeFragment);
    }

    @Test
    public void gamesStartsOnItsTableMenuWithTheGamingHeader() {
        ActivityGames games = Robolectric.setupActivity(ActivityGames.class);
        assertTrue(screen(games) instanceof TablesMenuFragment);
        TextView header = games.findViewById(R.id.table_menu_header);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tables_menu_header_gaming), header.getText().toString());
        assertTrue(header.isClickable());
        assertEquals(View.VISIBLE, games.findViewById(R.id.container_frag_banner).getVisibility());
    }

    @Test
    public void divisionIndexMapsFirstAndLastProblemsBack() {
        DivisionIndex index = new DivisionIndex();
        assertEquals(0, index.stepsTo(1, 0));
        assertEquals(155, index.stepsTo(12, 12));
        int[][] cases = {{1, 0}, {1, 12}, {7, 0}, {7, 12}, {12, 0}, {12, 12}};
        for (int[] c : cases) {
            int problem = index.stepsTo(c[0], c[1]);
            assertEquals(c[0], index.groupOf(problem));
            assertEquals(c[1], index.offsetInGroup(problem));
        }
    }
}
