/*
 * Checks the grade letters that GradeFormatter gives at the edges of its bands, then the values a
 * fresh PreferenceStore reports before anything is written, and that record slots keep separate
 * values. Robolectric gives each test fresh stored preferences, so these defaults hold at the
 * start of every test.
 */
package com.norvefen.divisionmemorizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The grade bands and the stored defaults that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void gradeBandsStartAtTheirLowerBound() {
        // GradeFormatter is built from a started activity, here ActivityGames.
        GradeFormatter grades = new GradeFormatter(Robolectric.setupActivity(ActivityGames.class));
        assertEquals(Hosts.text(R.string.dialog_results_perfect), grades.getGradeLetter(100));
        assertEquals("+A", grades.getGradeLetter(97));
        // 94 already grades A while 93.9 grades -A, so every band includes its lower bound. The
        // same holds at 74 for C and at 54 for F.
        assertEquals("A", grades.getGradeLetter(94));
        assertEquals("-A", grades.getGradeLetter(93.9));
        assertEquals("C", grades.getGradeLetter(74));
        assertEquals("-C", grades.getGradeLetter(73.9));
        assertEquals("F", grades.getGradeLetter(54));
        assertEquals("-F", grades.getGradeLetter(0));
    }

    @Test
    public void freshStoreHoldsTheDefaultsAndEmptyRecordSlots() {
        PreferenceStore prefs = Hosts.prefs();
        assertEquals(12, prefs.getQuestions());
        assertEquals(10, prefs.getNoOfStartupsNeeded());
        assertTrue(prefs.isOkToPromptForReview());
        assertTrue(prefs.isFirstBootUp());
        assertEquals("AGE_NONE", prefs.getAgeId());
        assertEquals(false, prefs.isSpeechPraiseOn());
        // Unwritten record slots read -1 for times and correct counts, and an empty string for
        // initials.
        assertEquals(-1L, prefs.getTime(-1, 10));
        assertEquals(-1, prefs.getCalcCorrect(12, 1));
        assertEquals("", prefs.getInitials(1, 1));

        prefs.setRecordTime(-1, 10, 5L);
        prefs.setRecordCorrect(12, 1, 7);
        prefs.setRecordInitials(1, 1, "AB");
        assertEquals(5L, prefs.getTime(-1, 10));
        assertEquals(7, prefs.getCalcCorrect(12, 1));
        assertEquals("AB", prefs.getInitials(1, 1));
        // Slots are keyed by both arguments: writing (-1, 10) leaves (1, 10) empty.
        assertEquals(-1L, prefs.getTime(1, 10));
    }
}
