/*
 * Plays timed games in ActivityGames under Robolectric and checks how results become ranked
 * records in PreferenceStore. The timer reads the real clock, so rounds pause with Thread.sleep; a
 * later round can then be made slower or faster than an earlier one to force its rank. A second
 * test seeds one record slot directly, opens the records screen from ActivityMain's home screen,
 * and walks its tabs, pages and row taps.
 */
package com.norvefen.divisionmemorizer;

import static com.norvefen.divisionmemorizer.Hosts.idle;
import static com.norvefen.divisionmemorizer.Hosts.idleFor;
import static com.norvefen.divisionmemorizer.Hosts.screen;
import static com.norvefen.divisionmemorizer.Hosts.text;
import static com.norvefen.divisionmemorizer.PracticeTest.answer;
import static com.norvefen.divisionmemorizer.PracticeTest.resultText;
import static com.norvefen.divisionmemorizer.PracticeTest.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

/** The timed game with new records, through ActivityGames, and the time records, through ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * Plays a round: wrong answers first, then right ones. The timer reads the real clock, so the
     * round lasts at least realMillis.
     */
    private static void playRound(ActivityGames games, int wrong, long realMillis) throws InterruptedException {
        // Tapping the problem area starts the round and its timer, so the sleep counts towards the
        // time.
        games.findViewById(R.id.problem_area).performClick();
        Thread.sleep(realMillis);
        // Twelve answers, one for each default question, with the first `wrong` of them wrong.
        // Example: wrong = 1 gives 11 correct out of 12, as the record check below expects.
        for (int i = 0; i < 12; i++)
            answer(games, i >= wrong);
    }

    private static DialogFragment recordDialog(PracticeFragment practice) {
        // The new-record dialog is found by this tag, and it is null when no record was earned.
        return results(practice, "DialogEditTimerName");
    }

    private static void saveRecord(DialogFragment record, String initials) {
        ((EditText) record.getDialog().findViewById(R.id.edit_title_dialog)).setText(initials);
        record.getDialog().findViewById(R.id.dia_record_save).performClick();
        idle();
    }

    @Test
    public void timedGameRecordsRankedTimes() throws InterruptedException {
        Hosts.prefs().setConsent(true, 3);
        ActivityGames games = Robolectric.setupActivity(ActivityGames.class);
        idle();
        TextView three = games.findViewById(R.id.table_3);
        assertEquals(Typeface.ITALIC, three.getTypeface().getStyle());
        three.performClick();
        PracticeFragment practice = (PracticeFragment) screen(games);
        assertEquals(PracticeFragment.TIMED_PRACTICE, practice.practiceId);
        // The twelve problems are all different and all come from table 3, which means indexes 26
        // to 38.
        assertEquals(12, new HashSet<>(practice.problems).size());
        for (int problem : practice.problems)
            assertEquals(3, new DivisionIndex().groupOf(problem));
        assertEquals(View.VISIBLE, games.findViewById(R.id.timer).getVisibility());

        playRound(games, 1, 2000);
        PreferenceStore prefs = Hosts.prefs();
        DialogFragment results = results(practice, "DialogResults2");
        String seconds = resultText(results, R.id.results_time);
        DialogFragment record = recordDialog(practice);
        assertEquals("1", resultText(record, R.id.dia_new_rec_rank));
        assertEquals(" ÷ 3", resultText(record, R.id.dia_new_rec_table));
        saveRecord(record, "AB");
        long first = prefs.getRecordTime(3, 1);
        // The stored time is in nanoseconds. Dividing by 1e6 and rounding gives milliseconds, and
        // dividing by 1000 gives seconds to three decimals, which must match the results text.
        assertEquals(seconds, Math.round(first / 1e6) / 1000d + "s");
        assertEquals("AB", prefs.getRecordInitials(3, 1));
        // The date is stored as today's month/day/year in the default locale.
        assertEquals(new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(new Date()), prefs.getRecordDate(3, 1));
        assertEquals(11, prefs.getRecordCorrect(3, 1));
        assertEquals(12, prefs.getRecordAttempted(3, 1));

        results.getDialog().findViewById(R.id.dialog_results_shuffle).performClick();
        idle();
        // This round sleeps 300 ms longer than the first record lasted, so it is slower and ranks
        // 2. The dialog already holds the last saved initials.
        playRound(games, 0, first / 1_000_000 + 300);
        record = recordDialog(practice);
        assertEquals("2", resultText(record, R.id.dia_new_rec_rank));
        assertEquals("AB", resultText(record, R.id.edit_title_dialog));
        saveRecord(record, "CD");

        results(practice, "DialogResults2").getDialog().findViewById(R.id.dialog_results_shuffle).performClick();
        idle();
        // With no sleep this round is the fastest. It takes rank 1 and moves each earlier record,
        // time included, down one slot.
        playRound(games, 2, 0);
        saveRecord(recordDialog(practice), "EF");
        assertEquals("EF", prefs.getRecordInitials(3, 1));
        assertEquals("AB", prefs.getRecordInitials(3, 2));
        assertEquals(first, prefs.getRecordTime(3, 2));
        assertEquals("CD", prefs.getRecordInitials(3, 3));

        results(practice, "DialogResults2").getDialog().findViewById(R.id.dialog_results_shuffle).performClick();
        idle();
        // After three wrong answers no record is offered: a toast says the time was not submitted,
        // and no record dialog appears.
        playRound(games, 3, 0);
        assertEquals(text(R.string.toast_time_not_submitted), ShadowToast.getTextOfLatestToast());
        assertNull(recordDialog(practice));
        // Cancelling the results dialog leaves the practice and returns to the table menu.
        results(practice, "DialogResults2").getDialog().cancel();
        assertTrue(screen(games) instanceof TablesMenuFragment);

        // The header starts the game over all tables, whose records are kept under table id -1.
        games.findViewById(R.id.table_menu_header).performClick();
        practice = (PracticeFragment) screen(games);
        assertEquals(12, new HashSet<>(practice.problems).size());
        playRound(games, 0, 0);
        assertEquals("1", resultText(recordDialog(practice), R.id.dia_new_rec_rank));
        // For all tables, the table text shows the games header string instead of a divisor.
        assertEquals(text(R.string.tables_menu_header_gaming), resultText(recordDialog(practice), R.id.dia_new_rec_table));
        saveRecord(recordDialog(practice), "GH");
        assertEquals("GH", prefs.getRecordInitials(-1, 1));
    }

    private static boolean highlighted(TextView tab) {
        return tab.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) tab.getBackground()).getColor() == tab.getResources().getColor(R.color.white);
    }

    private static RecyclerView page(TimeRecordsFragment2 records, int position) {
        idle();
        // Each page's fragment is found by the tag built from the pager id and its position, then
        // its list is read.
        return records.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView().findViewById(R.id.rv_interval_list);
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void timeRecordTabsFollowPagesAndRowsFlipDateAndScore() {
        PreferenceStore prefs = Hosts.prefs();
        // Seeds rank 1 of table 3 directly instead of playing a game.
        prefs.setRecordInitials(3, 1, "AB");
        prefs.setRecordTime(3, 1, 10_234_567_890L);
        prefs.setRecordDate(3, 1, "12/16/2026");
        prefs.setRecordCorrect(3, 1, 10);
        prefs.setRecordAttempted(3, 1, 12);
        ActivityMain main = Hosts.consentedMain();
        main.findViewById(R.id.pnl_home_time_records).performClick();
        TimeRecordsFragment2 records = (TimeRecordsFragment2) screen(main);
        TextView all = main.findViewById(R.id.pnl_time_rec_all);
        TextView tab3 = main.findViewById(R.id.pnl_time_rec_3);
        assertTrue(highlighted(all));

        tab3.performClick();
        idleFor(1000);
        // Tab 3 moves the pager to page 3, so page positions match table numbers, with 0 for all
        // tables.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertTrue(highlighted(tab3));
        assertTrue(!highlighted(all));

        RecyclerView list = page(records, 3);
        // Every page lists ten ranks even when only one is filled, and empty slots show "-" as
        // their time.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("1", rowText(list, 0, R.id.txt_rank_number));
        assertEquals("AB", rowText(list, 0, R.id.txt_initials));
        // 10_234_567_890 ns rounds to 10.235 s.
        assertEquals("10.235s", rowText(list, 0, R.id.txt_time));
        assertEquals("12/16/2026", rowText(list, 0, R.id.txt_date));
        assertEquals("-", rowText(list, 1, R.id.txt_time));
        // Tapping a row swaps the date for the score: 10 of 12 shows as 83.3% followed by (10/12).
        // A second tap swaps the date back.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(String.format("%.1f%%", 1000 / 12.0) + " (10/12)", rowText(list, 0, R.id.txt_date));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("12/16/2026", rowText(list, 0, R.id.txt_date));

        // Reopening after back builds a new records screen, whose first pages again hold ten rows
        // each.
        main.onBackPressed();
        main.findViewById(R.id.pnl_home_time_records).performClick();
        records = (TimeRecordsFragment2) screen(main);
        assertEquals(10, page(records, 0).getAdapter().getItemCount());
        assertEquals(10, page(records, 1).getAdapter().getItemCount());
    }
}
