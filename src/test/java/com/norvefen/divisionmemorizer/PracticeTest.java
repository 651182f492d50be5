/*
 * Plays practice sessions through ActivityMain's on-screen keypad and checks the counters, stored
 * per-fact tallies, results dialog and feedback. The helpers read the dividend and divisor from
 * the screen, type an answer digit by digit, then advance the paused clock. About 400 ms lets the
 * answer be checked, and 3000 ms more lets a wrong answer's correction clear. Session contents
 * come from PracticeFragment's problem list, and table practice is checked against DivisionIndex's
 * grouping. The results dialog lives in the practice fragment's child fragment manager under the
 * tag "DialogResults".
 */
package com.norvefen.divisionmemorizer;

import static com.norvefen.divisionmemorizer.Hosts.idle;
import static com.norvefen.divisionmemorizer.Hosts.idleFor;
import static com.norvefen.divisionmemorizer.Hosts.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Tables, practice, results and feedback, through ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {

    /**
     * Indexed by digit, so KEYS[d] is the key for digit d.
     */
    static final int[] KEYS = {R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
            R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9};

    static String shown(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    /** The quotient of the problem on screen. */
    static int quotient(Activity host) {
        // The shown dividend is a product of the divisor, so the division is exact: "56" over "7"
        // gives 8.
        return Integer.parseInt(shown(host, R.id.a_view)) / Integer.parseInt(shown(host, R.id.b_view));
    }

    static void type(Activity host, int value) {
        // Presses the keys for the decimal digits from left to right, for example 13 presses key_1
        // then key_3.
        for (char digit : Integer.toString(value).toCharArray())
            host.findViewById(KEYS[digit - '0']).performClick();
    }

    /** A wrong answer with as many digits as the quotient q, so that it is checked. */
    static int wrongFor(int q) {
        // Examples: q=0 gives 1, q=8 gives 9, q=9 gives 9%9+1=1, and any two-digit q (10 to 12)
        // gives 13. The result never equals q and has the same number of digits.
        return q == 0 ? 1 : q < 10 ? q % 9 + 1 : 13;
    }

    /** Answers the problem on screen, rightly or wrongly, and lets the check and correction run. */
    static void answer(Activity host, boolean right) {
        int q = quotient(host);
        type(host, right ? q : wrongFor(q));
        // The check runs after a short delay, and a wrong answer then shows the correct one for a
        // while before the next problem, hence the further 3000 ms.
        idleFor(400);
        if (!right)
            idleFor(3000);
    }

    /**
     * Idles first so that the dialog committed after the last answer has been added to the child
     * manager.
     */
    static DialogFragment results(PracticeFragment practice, String tag) {
        idle();
        return (DialogFragment) practice.getChildFragmentManager().findFragmentByTag(tag);
    }

    static String resultText(DialogFragment results, int id) {
        return ((TextView) results.getDialog().findViewById(id)).getText().toString();
    }

    static PracticeFragment startMixedPractice(ActivityMain main) {
        main.findViewById(R.id.menu_item_2).performClick();
        PracticeFragment practice = (PracticeFragment) screen(main);
        // The session waits for a tap on the problem area before showing the first problem.
        main.findViewById(R.id.problem_area).performClick();
        return practice;
    }

    @Test
    public void tablesPagerShowsTablesTogglesAnswersAndStartsTablePractice() {
        ActivityMain main = Hosts.consentedMain();
        main.findViewById(R.id.menu_item_1).performClick();
        TablesHolderFragment holder = (TablesHolderFragment) screen(main);
        // Waits for the pager's page change to settle before reading the current page.
        idleFor(1000);
        assertEquals(0, holder.getCurrentPage());
        // Page 0 holds the table menu, where the practice button is hidden. It shows on a table's
        // page.
        assertTrue(holder.practiceButton.isOrWillBeHidden());

        main.findViewById(R.id.table_7).performClick();
        idleFor(1000);
        assertEquals(7, holder.getCurrentPage());
        assertTrue(holder.practiceButton.isOrWillBeShown());
        View page = holder.tableSeven.getView();
        // Each row r of table 7 reads "7r ÷ 7 = " with answer r, for example row 3 reads "21 ÷ 7 =
        // " and "3".
        for (int row = 0; row <= 12; row++) {
            LinearLayoutRow r = new LinearLayoutRow(page, row);
            assertEquals((7 * row) + " ÷ 7 = ", r.problem.getText().toString());
            assertEquals(Integer.toString(row), r.answer.getText().toString());
        }
        LinearLayoutRow three = new LinearLayoutRow(page, 3);
        // Tapping a row toggles only that row's answer between invisible and visible.
        three.panel.performClick();
        assertEquals(View.INVISIBLE, three.answer.getVisibility());
        three.panel.performClick();
        assertEquals(View.VISIBLE, three.answer.getVisibility());
        // Disabling the current table hides every answer on its page, here checked on row 12, and
        // enabling it shows them again.
        holder.setCurrentTableEnabled(false);
        assertEquals(View.INVISIBLE, new LinearLayoutRow(page, 12).answer.getVisibility());
        holder.setCurrentTableEnabled(true);
        assertEquals(View.VISIBLE, new LinearLayoutRow(page, 12).answer.getVisibility());

        main.findViewById(R.id.btn_practice).performClick();
        PracticeFragment practice = (PracticeFragment) screen(main);
        assertEquals(PracticeFragment.TABLE_PRACTICE, practice.practiceId);
        // Table practice asks all 13 facts of the chosen table, each one once, and each maps back
        // to group 7.
        assertEquals(13, new HashSet<>(practice.problems).size());
        for (int problem : practice.problems)
            assertEquals(7, new DivisionIndex().groupOf(problem));
    }

    /** A table page's row: its panel, problem text and answer text. */
    static class LinearLayoutRow {
        /**
         * Row views have numbered ids, so they are looked up by resource name. A missing name
         * gives id 0 and so a null view.
         */
        final View panel;
        final TextView problem;
        final TextView answer;

        LinearLayoutRow(View page, int row) {
            Context c = page.getContext();
            panel = page.findViewById(c.getResources().getIdentifier("panel_row_" + row, "id", c.getPackageName()));
            problem = page.findViewById(c.getResources().getIdentifier("problem_row_" + row, "id", c.getPackageName()));
            answer = page.findViewById(c.getResources().getIdentifier("answer_row_" + row, "id", c.getPackageName()));
        }
    }

    @Test
    public void practiceAsksChecksCountsAndStoresEachFact() {
        ActivityMain main = Hosts.consentedMain();
        PracticeFragment practice = startMixedPractice(main);
        assertEquals(12, new HashSet<>(practice.problems).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.a_view).getVisibility());
        assertEquals("1/12", shown(main, R.id.count_over_total));
        int divisor = Integer.parseInt(shown(main, R.id.b_view));
        int q = quotient(main);

        // Pressing 0 first on a non-zero quotient leaves the entry empty, so a leading zero is
        // ignored. When the quotient is 0 the press would be the right answer, so it is skipped.
        if (q != 0) {
            main.findViewById(R.id.key_0).performClick();
            assertEquals("", shown(main, R.id.answer_view));
        }
        type(main, wrongFor(q));
        ImageButton back = main.findViewById(R.id.key_back);
        // The back key's icon tint must differ from its background colour.
        assertNotEquals(Hosts.backgroundColor(back), back.getImageTintList().getDefaultColor());
        // One back press per typed digit clears the entry, so no check runs and no wrong answer is
        // counted.
        for (char digit : Integer.toString(wrongFor(q)).toCharArray())
            back.performClick();
        idleFor(400);
        assertEquals("0", shown(main, R.id.num_wrong));
        answer(main, true);
        assertEquals("1", shown(main, R.id.num_correct));
        assertEquals("2/12", shown(main, R.id.count_over_total));
        // The right answer is stored as a tally keyed by divisor and quotient.
        assertEquals(1, Hosts.prefs().getCorrectCount(divisor, q));

        divisor = Integer.parseInt(shown(main, R.id.b_view));
        q = quotient(main);
        type(main, wrongFor(q));
        idleFor(400);
        assertEquals("1", shown(main, R.id.num_wrong));
        // On a wrong answer the entry is replaced by the correct quotient drawn in red, and the
        // wrong tally for that fact is stored at once.
        assertEquals(Integer.toString(q), shown(main, R.id.answer_view));
        assertEquals(main.getResources().getColor(R.color.red), ((TextView) main.findViewById(R.id.answer_view)).getCurrentTextColor());
        assertEquals(1, Hosts.prefs().getWrongCount(divisor, q));
        // After the correction delay the next problem appears and the red colour is cleared.
        idleFor(3000);
        assertEquals("3/12", shown(main, R.id.count_over_total));
        assertNotEquals(main.getResources().getColor(R.color.red), ((TextView) main.findViewById(R.id.answer_view)).getCurrentTextColor());

        // Problems 3 to 12 remain, so answering them all ends the session and shows the results.
        for (int i = 3; i <= 12; i++)
            answer(main, true);
        assertTrue(results(practice, "DialogResults").getDialog().isShowing());

        main.onBackPressed();
        // The stored question count sets the size of the next session, here 24 distinct problems.
        Hosts.prefs().setQuestions(24);
        practice = startMixedPractice(main);
        assertEquals(24, new HashSet<>(practice.problems).size());
    }

    @Test
    public void practiceRecreatedMidSessionShowsTheSameProblemAndCountsAndGoesOn() {
        // Keeps the controller so that the same activity can be recreated the way a configuration
        // change would.
        ActivityController<ActivityMain> controller = Hosts.consentedMainController();
        ActivityMain main = controller.get();
        startMixedPractice(main);
        answer(main, true);
        answer(main, false);
        String product = shown(main, R.id.a_view);
        String divisor = shown(main, R.id.b_view);

        main = controller.recreate().get();
        idle();
        assertEquals(product, shown(main, R.id.a_view));
        assertEquals(divisor, shown(main, R.id.b_view));
        assertEquals("1", shown(main, R.id.num_correct));
        assertEquals("1", shown(main, R.id.num_wrong));
        // After one right and one wrong answer the third problem is on screen, and recreation must
        // keep it together with both counts.
        assertEquals("3/12", shown(main, R.id.count_over_total));
        answer(main, true);
        assertEquals("2", shown(main, R.id.num_correct));
        assertEquals("4/12", shown(main, R.id.count_over_total));
    }

    @Test
    public void resultsShowScoresWrongProblemsAndRestartOrLeave() {
        ActivityMain main = Hosts.consentedMain();
        PracticeFragment practice = startMixedPractice(main);
        List<Integer> wrongs = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Answers 0, 4 and 8 are wrong, giving 9 of 12 right, 75.0%, which grades as C.
            if (i % 4 == 0)
                wrongs.add(practice.problems.get(i));
            answer(main, i % 4 != 0);
        }
        DialogFragment results = results(practice, "DialogResults");
        assertEquals("9", resultText(results, R.id.dialog_correct));
        assertEquals("3", resultText(results, R.id.dialog_no_wrong));
        assertEquals("12", resultText(results, R.id.dialog_total));
        assertEquals("75.0%", resultText(results, R.id.dialog_percent));
        assertEquals("C", resultText(results, R.id.dialog_grade));
        assertEquals(View.GONE, results.getDialog().findViewById(R.id.dialog_results_perfect).getVisibility());
        DivisionIndex index = new DivisionIndex();
        int first = wrongs.get(0);
        // A problem's dividend is its group times its offset and the divisor is its group, for
        // example group 7 with offset 3 shows "21 ÷ 7 = ".
        assertEquals(index.groupOf(first) * index.offsetInGroup(first) + " ÷ " + index.groupOf(first) + " = ",
                resultText(results, R.id.dialog_problem_row_1));
        View answer = results.getDialog().findViewById(R.id.dialog_answer_row_1);
        // Answers in the wrong-problem list stay hidden until their row is tapped.
        assertEquals(View.INVISIBLE, answer.getVisibility());
        results.getDialog().findViewById(R.id.dialog_panel_row_1).performClick();
        assertEquals(View.VISIBLE, answer.getVisibility());
        // Only three answers were wrong, so the fourth row is hidden.
        assertEquals(View.GONE, results.getDialog().findViewById(R.id.dialog_panel_row_4).getVisibility());

        List<Integer> asked = new ArrayList<>(practice.problems);
        results.getDialog().findViewById(R.id.dialog_results_repeat).performClick();
        idle();
        // Repeat keeps the same problems in the same order, resets the counts to 0/12 and again
        // waits for a tap.
        assertEquals(asked, practice.problems);
        assertEquals("0", shown(main, R.id.num_wrong));
        assertEquals("0/12", shown(main, R.id.count_over_total));
        main.findViewById(R.id.problem_area).performClick();
        for (int i = 0; i < 12; i++)
            answer(main, i % 4 != 0);

        results(practice, "DialogResults").getDialog().findViewById(R.id.dialog_results_shuffle).performClick();
        idle();
        // Shuffle reorders the same session, so the order must differ from the one first asked.
        assertNotEquals(asked, practice.problems);
        main.findViewById(R.id.problem_area).performClick();
        for (int i = 0; i < 12; i++)
            answer(main, i % 4 != 0);

        // The wrong problems are copied first because wrong-only replaces the problem list with
        // them.
        wrongs = new ArrayList<>(practice.wrongProblems);
        results(practice, "DialogResults").getDialog().findViewById(R.id.dialog_results_wrong_only).performClick();
        idle();
        assertEquals("0/3", shown(main, R.id.count_over_total));
        assertEquals(wrongs, practice.problems);
        main.findViewById(R.id.problem_area).performClick();
        for (int i = 0; i < 3; i++)
            answer(main, true);
        results = results(practice, "DialogResults");
        // All three right makes a perfect session, which shows the perfect button. Tapping it
        // returns to the home screen.
        assertEquals(View.VISIBLE, results.getDialog().findViewById(R.id.dialog_results_perfect).getVisibility());
        results.getDialog().findViewById(R.id.dialog_results_perfect).performClick();
        assertTrue(screen(main) instanceof HomeFragment);

        practice = startMixedPractice(main);
        for (int i = 0; i < 12; i++)
            answer(main, i != 0);
        // Cancelling the results dialog also leaves practice for the home screen.
        results(practice, "DialogResults").getDialog().cancel();
        assertTrue(screen(main) instanceof HomeFragment);
    }

    @Test
    public void feedbackPlaysSoundsVibratesAndSpeaksPraise() {
        Hosts.prefs().setSpeechPraiseOn(true);
        ActivityMain main = Hosts.consentedMain();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The text-to-speech shadow does not report readiness by itself, so a successful init is
        // sent by hand before praise can be spoken.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        startMixedPractice(main);
        answer(main, true);
        // A right answer plays one tone and shows a praise toast ending in "!", and the same text
        // is spoken aloud.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        String praise = ShadowToast.getTextOfLatestToast();
        assertTrue(praise.endsWith("!"));
        assertEquals(praise, shadowOf(speech).getLastSpokenText());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // A right answer does not vibrate, while a wrong one plays a second tone and vibrates for
        // 300 ms.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        answer(main, false);
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void noSoundOrVibrationWhenSwitchedOff() {
        // With sound and vibration off, neither answer plays a tone or vibrates, and no praise
        // toast is shown.
        Hosts.prefs().setSoundPraiseOn(false);
        Hosts.prefs().setVibrationOn(false);
        ActivityMain main = Hosts.consentedMain();
        startMixedPractice(main);
        answer(main, true);
        answer(main, false);
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
