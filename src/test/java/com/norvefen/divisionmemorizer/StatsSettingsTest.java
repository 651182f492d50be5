/*
 * Drives ActivityMain under Robolectric to check the statistics grid and the settings screen
 * against PreferenceStore. The statistics test puts answer counts in the store before the activity
 * is built. It then opens the grid from the menu and reads each cell's background drawable, its
 * alpha and the detail panel filled on click. The settings test clicks panels, a dialog and check
 * boxes, then reads the stored values back. Text-to-speech startup is finished by hand through the
 * shadow's init listener, so speech is stored only after that call.
 */
package com.norvefen.divisionmemorizer;

import static com.norvefen.divisionmemorizer.Hosts.idle;
import static com.norvefen.divisionmemorizer.Hosts.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Statistics and settings, through ActivityMain. */
@RunWith(RobolectricTestRunner.class)
public class StatsSettingsTest {

    /**
     * Row fragments are tagged with their row number, and their cells have ids named column_ plus
     * the column number, looked up by name at run time. The row fragment's current view is read on
     * each call, so after views are rebuilt this returns the new cell.
     */
    private static View cell(StatisticsHolderFragment holder, int row, int column) {
        Fragment rowFragment = holder.getChildFragmentManager().findFragmentByTag(Integer.toString(row));
        View rowView = rowFragment.getView();
        return rowView.findViewById(rowView.getResources().getIdentifier("column_" + column, "id", rowView.getContext().getPackageName()));
    }

    private static String shown(ActivityMain main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void statisticsTintFadeAndShowEachProblem() {
        // Counts go in before the activity is created, so the grid is drawn from them: 9 correct
        // and 3 wrong on (3, 4), and one correct on (5, 2).
        PreferenceStore prefs = Hosts.prefs();
        for (int i = 0; i < 9; i++)
            prefs.incrementCorrect(3, 4);
        for (int i = 0; i < 3; i++)
            prefs.incrementWrong(3, 4);
        prefs.incrementCorrect(5, 2);
        ActivityMain main = Hosts.consentedMain();
        main.findViewById(R.id.menu_item_4).performClick();
        StatisticsHolderFragment holder = (StatisticsHolderFragment) screen(main);
        // Twelve rows are listed, up to row 12, which is reached below.
        assertEquals(12, ((android.view.ViewGroup) main.findViewById(R.id.stats_table_list)).getChildCount());

        View answered = cell(holder, 3, 4);
        // Cell (3, 4), with 9 of 12 right, uses slctr_stats_74_trns100 at full alpha 255, while
        // (5, 2), answered only once, uses slctr_stats_97_trns100 at alpha 43, so the one-answer
        // cell is drawn much fainter.
        assertEquals(R.drawable.slctr_stats_74_trns100, shadowOf(answered.getBackground()).getCreatedFromResId());
        assertEquals(255, answered.getBackground().getAlpha());
        View once = cell(holder, 5, 2);
        assertEquals(R.drawable.slctr_stats_97_trns100, shadowOf(once.getBackground()).getCreatedFromResId());
        assertEquals(43, once.getBackground().getAlpha());
        // Cell (12, 12) has no counts and keeps the default practice selector.
        View unanswered = cell(holder, 12, 12);
        assertEquals(R.drawable.slctr_times_table_practice_default, shadowOf(unanswered.getBackground()).getCreatedFromResId());

        answered.performClick();
        // The row is the divisor and the column the quotient: 3 × 4 = 12 gives 12 ÷ 3 = 4, and 9
        // of 12 correct is 75.0%, graded C.
        assertEquals("12 ÷ 3 = 4", shown(main, R.id.stats_problem_header));
        assertEquals("9", shown(main, R.id.stats_correct));
        assertEquals("12", shown(main, R.id.stats_total));
        assertEquals("75.0%", shown(main, R.id.stats_percent));
        assertEquals("C", shown(main, R.id.stats_grade));
        assertTrue(answered.isSelected());

        // Picking another cell deselects the first, and a problem with no answers shows 0.0% and
        // grade -.
        unanswered.performClick();
        assertFalse(answered.isSelected());
        assertTrue(unanswered.isSelected());
        assertEquals("144 ÷ 12 = 12", shown(main, R.id.stats_problem_header));
        assertEquals("0.0%", shown(main, R.id.stats_percent));
        assertEquals("-", shown(main, R.id.stats_grade));

        // Back from another screen the rows get new views: a second pick in a row clears the first.
        main.findViewById(R.id.nav_panel_settings).performClick();
        idle();
        main.onBackPressed();
        idle();
        assertEquals(12, ((android.view.ViewGroup) main.findViewById(R.id.stats_table_list)).getChildCount());
        // Cells are looked up again here because the old views were replaced, and both picks are
        // in row 3 so that a stale selection in that row would show.
        cell(holder, 3, 4).performClick();
        cell(holder, 3, 5).performClick();
        assertFalse(cell(holder, 3, 4).isSelected());
        assertTrue(cell(holder, 3, 5).isSelected());
    }

    @Test
    public void settingsStoreSwitchesAndQuestionCount() {
        ActivityMain main = Hosts.consentedMain();
        main.findViewById(R.id.nav_panel_settings).performClick();
        SettingsFragment settings = (SettingsFragment) screen(main);
        // Before any choice, the question count shows 12.
        assertEquals("12", shown(main, R.id.settings_numQ));
        main.findViewById(R.id.settings_custom_panel_1).performClick();
        idle();
        // The chooser is a child DialogFragment of the settings screen. Idling first lets it be
        // added, and picking radio 2 stores 24 and removes the dialog.
        DialogFragment picker = (DialogFragment) settings.getChildFragmentManager().findFragmentByTag("DialogQuestionsChooser");
        picker.getDialog().findViewById(R.id.dialog_radio_2).performClick();
        idle();
        assertEquals("24", shown(main, R.id.settings_numQ));
        assertEquals(24, Hosts.prefs().getQuestions());
        assertNull(settings.getChildFragmentManager().findFragmentByTag("DialogQuestionsChooser"));

        CheckBox speech = main.findViewById(R.id.settings_speech_check_box);
        speech.performClick();
        // Ticking speech creates a TextToSpeech but stores nothing until its init reports success.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertFalse(Hosts.prefs().isSpeechPraiseOn());
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue(Hosts.prefs().isSpeechPraiseOn());
        // Unticking stores speech off and shuts that engine down.
        speech.performClick();
        assertFalse(Hosts.prefs().isSpeechPraiseOn());
        assertTrue(shadowOf(tts).isShutdown());
        // Clicking the panel ticks the box at once, and an ERROR init then unticks it and leaves
        // speech off.
        main.findViewById(R.id.settings_system_panel_speech).performClick();
        assertTrue(speech.isChecked());
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertFalse(speech.isChecked());
        assertFalse(Hosts.prefs().isSpeechPraiseOn());

        // main.tones exists while sound is on, is set to null when sound is turned off and is
        // rebuilt when it is turned back on.
        assertNotNull(main.tones);
        main.findViewById(R.id.settings_system_panel_sound).performClick();
        assertFalse(((CheckBox) main.findViewById(R.id.settings_sound_check_box)).isChecked());
        assertFalse(Hosts.prefs().isSoundPraiseOn());
        assertNull(main.tones);
        main.findViewById(R.id.settings_sound_check_box).performClick();
        assertTrue(Hosts.prefs().isSoundPraiseOn());
        assertNotNull(main.tones);

        main.findViewById(R.id.settings_system_panel_vibration).performClick();
        assertFalse(Hosts.prefs().isVibrationOn());

        main.findViewById(R.id.pnl_privacy_policy).performClick();
        // The privacy panel starts an activity whose data is the policy page.
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals("https://blog.example/privacy-policy.html", policy.getDataString());

        main.findViewById(R.id.nav_panel_0).performClick();
        assertTrue(screen(main) instanceof HomeFragment);
        // The count chosen earlier carries over, so the practice screen opened from home builds 24
        // problems.
        main.findViewById(R.id.menu_item_2).performClick();
        assertEquals(24, ((PracticeFragment) screen(main)).problems.size());
    }
}
