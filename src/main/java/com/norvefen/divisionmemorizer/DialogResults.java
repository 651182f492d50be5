/*
 * Shows the results dialog at the end of a practice run: counts of correct and wrong answers,
 * their total, the percent correct and a grade. It reports the outcome to the host activity
 * through ResultsActionListener and CancelListener, which onAttach picks up. onCreateDialog binds
 * the views first, then fills the score texts, then either lists each wrong problem in up to 24
 * prepared rows or, in timed practice, shows the elapsed time. The counts, practice id, wrong
 * indexes and time are held in fields that onSaveInstanceState writes to the Bundle and onCreate
 * reads back, so they survive recreation. The repeat, shuffle and wrong-only buttons set the
 * dismissed flag, call the host, then cancel the dialog, and onCancel reports onDismissed only
 * while that flag is false.
 */
package com.norvefen.divisionmemorizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Also acts as the click listener for the action buttons, the time text and every filled problem
 * row; onClick tells them apart by comparing the clicked view with the bound fields.
 */
public class DialogResults extends DialogFragment implements View.OnClickListener {

    // Views
    TextView problemRow1, problemRow2, problemRow3, problemRow4, problemRow5, problemRow6, problemRow7, problemRow8, problemRow9, problemRow10,
            problemRow11, problemRow12, problemRow13, problemRow14, problemRow15, problemRow16, problemRow17, problemRow18, problemRow19, problemRow20,
            problemRow21, problemRow22, problemRow23, problemRow24;

    /**
     * Answer texts share their row number with the problem texts and panel rows; bindPanelRows
     * adds all three in the same order, so index i in each list refers to the same row.
     */
    TextView answerRow1, answerRow2, answerRow3, answerRow4, answerRow5, answerRow6, answerRow7, answerRow8, answerRow9, answerRow10,
            answerRow11, answerRow12, answerRow13, answerRow14, answerRow15, answerRow16, answerRow17, answerRow18, answerRow19, answerRow20,
            answerRow21, answerRow22, answerRow23, answerRow24;


    /**
     * fillProblemRows makes a panel row visible only when it has a wrong answer to put in it;
     * onClick toggles the second child of a tapped row.
     */
    LinearLayout panelRow1, panelRow2, panelRow3, panelRow4, panelRow5, panelRow6, panelRow7, panelRow8, panelRow9, panelRow10,
            panelRow11, panelRow12, panelRow13, panelRow14, panelRow15, panelRow16, panelRow17, panelRow18, panelRow19, panelRow20,
            panelRow21, panelRow22, panelRow23, panelRow24;

    /**
     * Which buttons stay visible depends on the mode: timed practice hides perfect, repeat and
     * wrong-only; any wrong answer hides perfect; no wrong answer makes wrong-only invisible.
     */
    TextView perfectButton, repeatButton, shuffleButton, wrongOnlyButton;
    TextView correctText, wrongText, totalText, percentText, gradeText;

    /**
     * Bound only when practiceId is the timed practice, so these stay null otherwise and only
     * timed-mode code may touch them.
     */
    TextView topStrip, timeText;
    LinearLayout wrongPanel, bottomStrip;

    /**
     * Grade text that showResultScores gets from GradeFormatter for the computed percent.
     */
    String gradeLabel;

    // Switching this to true tells us the dialog was used in a button and shouldn't do further things
    // Prevents code in onCancel from being called in the button case
    private boolean dismissed = false;
    /**
     * Optional: stays null unless the host implements CancelListener, and onCancel checks for that
     * before using it.
     */
    private CancelListener cancelListener;

    /**
     * Callbacks to the host. onResultsAction gets (false, 1) when the dialog first shows with no
     * wrong answers, and (true, 0) when the perfect button or time text is tapped with no wrong
     * answers. The other three follow their matching buttons, and onDismissed follows a cancel
     * that no button caused.
     */
    public interface ResultsActionListener {
        void onResultsAction(boolean perfect, int mode);  // Declare an interface to communicate with Activity
        void onShuffle();
        void onDismissed();
        void onWrongOnly();
        void onRepeat();
    }

    /**
     * Set in onAttach only when the host implements ResultsActionListener; it is called without a
     * null check in onCancel, onClick and showResultScores, so the host is expected to implement
     * it.
     */
    private ResultsActionListener listener;

    public interface CancelListener {
        void onCancelled();
    }

    // Picks up the hosting activity's callbacks
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Each cast is guarded by instanceof, so a host that implements neither interface leaves
        // both fields null instead of throwing.
        if (context instanceof ResultsActionListener) {
            listener = (ResultsActionListener) context;
        }
        if (context instanceof CancelListener) {
            cancelListener = (CancelListener) context;
        }
    }

    /**
     * No-argument constructor used when the framework recreates the fragment; the field values
     * then come from the saved Bundle in onCreate.
     */
    public DialogResults() {
    }

    /**
     * Stays 0 unless set by the four-argument constructor or restored from the Bundle; compared
     * with PracticeFragment.TIMED_PRACTICE to choose the timed layout.
     */
    int practiceId = 0;
    /**
     * totalCount is not passed in; showResultScores sets it to correctCount + wrongCount.
     */
    int correctCount, wrongCount, totalCount;
    /**
     * Shown by showTimeText in timed mode only.
     */
    double timeSeconds = 0;
    double percent;   // Percent of items right by combo count
    /**
     * Indexes of wrong problems, turned into rows by fillProblemRows; it starts empty, so the
     * four-argument constructor leaves no rows to fill even when wrongCount is above 0.
     */
    ArrayList<Integer> wrongIndexes = new ArrayList<>();
    /**
     * Filled by bindPanelRows in row order, so panelRows.get(0), problemTexts.get(0) and
     * answerTexts.get(0) all belong to row 1.
     */
    ArrayList<LinearLayout> panelRows = new ArrayList<>();
    ArrayList<TextView> problemTexts = new ArrayList<>();
    ArrayList<TextView> answerTexts = new ArrayList<>();

    /**
     * Sets the practice id and elapsed time along with the counts; wrongIndexes keeps its empty
     * list.
     */
    public DialogResults(int practiceID, double timeSeconds, int correct, int wrong) {
        this.practiceId = practiceID;
        this.timeSeconds = timeSeconds;
        this.correctCount = correct;
        this.wrongCount = wrong;
    }

    /**
     * practiceId and timeSeconds stay 0; the list passed in is stored by reference, not copied.
     */
    public DialogResults(int correct, int wrong, ArrayList<Integer> wrongs) {
        this.correctCount = correct;
        this.wrongCount = wrong;
        this.wrongIndexes = wrongs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Builds a PreferenceStore for the activity and keeps no reference to it, so any effect
        // comes from its constructor.
        new PreferenceStore(getActivity());

        // A non-null Bundle means the fragment is being recreated; the keys read here must match
        // those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            practiceId = savedInstanceState.getInt("practiceID");
            correctCount = savedInstanceState.getInt("correct");
            wrongCount = savedInstanceState.getInt("wrong");
            // The list is read back only while the field is non-null; if the key was never
            // written, getIntegerArrayList gives null.
            if (wrongIndexes != null) {
                wrongIndexes = savedInstanceState.getIntegerArrayList("wrongsArray");
            }
            timeSeconds = savedInstanceState.getDouble("time");
        }

    }

    // Used to save state of dialog between events
    // Add data to be saved here
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("practiceID", practiceId);
        outState.putInt("correct", correctCount);
        outState.putInt("wrong", wrongCount);
        // The list is written only when present, under the same key onCreate reads.
        if (wrongIndexes != null) {
            outState.putIntegerArrayList("wrongsArray", wrongIndexes); // saves state of ArrayList
        }
        outState.putDouble("time", timeSeconds);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.dia_results_holder, null);
        // Views must be bound before the scores and rows are written into them.
        bindViews(view);
        // On first creation with no wrong answers, this also fires onResultsAction(false, 1).
        showResultScores(savedInstanceState);

        // In the timed practice there are no wrong-answer rows, only the elapsed time.
        if (practiceId != PracticeFragment.TIMED_PRACTICE) {

            // Rows come from wrongIndexes, not wrongCount, so the panel shows as many rows as
            // there are indexes.
            if (wrongCount > 0) {
                showWrongPanel(view);
            } else {
                // No wrong answers: hide the wrong-only button
                hideWrongOnlyButton();
            }

        } else {
            // timeText exists here only because bindViews bound it for the same timed practice id.
            showTimeText(view);
        }

        // set the layout for the dialog
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel started by a button has already told the host what happened, so onDismissed
        // runs only for other cancels, such as the back key or a tap outside the dialog.
        if (!dismissed) {
            listener.onDismissed();
        }

        // The cancel listener is told on every cancel, whether a button caused it or not.
        if (cancelListener != null){
            cancelListener.onCancelled();
        }
        super.onCancel(dialog);
    }

    /**
     * Binds the score texts and buttons and registers this fragment for the buttons; in timed mode
     * it also binds and restyles the timed views. It relies on practiceId already being set, which
     * onCreate does before onCreateDialog.
     */
    private void bindViews(View view) {
        // bindViews references layout views
        perfectButton = (TextView) view.findViewById(R.id.dialog_results_perfect);
        perfectButton.setOnClickListener(this);

        correctText = (TextView) view.findViewById(R.id.dialog_correct);
        wrongText = (TextView) view.findViewById(R.id.dialog_no_wrong);
        totalText = (TextView) view.findViewById(R.id.dialog_total);
        percentText = (TextView) view.findViewById(R.id.dialog_percent);
        gradeText = (TextView) view.findViewById(R.id.dialog_grade);

        // Below creates a click event just to suppress it

        ((View) correctText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ((View) totalText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ((View) percentText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        ((View) gradeText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Wrong-answer panel and action buttons
        wrongPanel = (LinearLayout) view.findViewById(R.id.dialog_panel_wrong);
        // Shuffle stays visible in every mode; styleForTimedMode hides repeat and wrong-only for
        // timed practice.
        repeatButton = (TextView) view.findViewById(R.id.dialog_results_repeat);
        shuffleButton = (TextView) view.findViewById(R.id.dialog_results_shuffle);
        wrongOnlyButton = (TextView) view.findViewById(R.id.dialog_results_wrong_only);

        repeatButton.setOnClickListener(this);
        shuffleButton.setOnClickListener(this);
        wrongOnlyButton.setOnClickListener(this);

        // Layout items for timed practice mode
        if (practiceId == PracticeFragment.TIMED_PRACTICE) {
            // timeText is made clickable so it can stand in for the perfect button, which
            // styleForTimedMode hides.
            topStrip = (TextView) view.findViewById(R.id.results_top_strip);
            timeText = (TextView) view.findViewById(R.id.results_time);
            timeText.setOnClickListener(this);
            bottomStrip = (LinearLayout) view.findViewById(R.id.results_bottom_strip);
            styleForTimedMode();
        }
    }

    /**
     * Looks up the 24 panel rows with their problem and answer texts and appends them to the three
     * lists in row order. It is called only from showWrongPanel, once per built dialog view.
     */
    private void bindPanelRows(View view) {

        // Layouts
        panelRow1 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_1);
        panelRow2 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_2);
        panelRow3 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_3);
        panelRow4 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_4);
        panelRow5 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_5);
        panelRow6 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_6);
        panelRow7 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_7);
        panelRow8 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_8);
        panelRow9 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_9);
        panelRow10 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_10);
        panelRow11 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_11);
        panelRow12 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_12);
        panelRow13 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_13);
        panelRow14 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_14);
        panelRow15 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_15);
        panelRow16 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_16);
        panelRow17 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_17);
        panelRow18 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_18);
        panelRow19 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_19);
        panelRow20 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_20);
        panelRow21 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_21);
        panelRow22 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_22);
        panelRow23 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_23);
        panelRow24 = (LinearLayout) view.findViewById(R.id.dialog_panel_row_24);

        // Problem textviews
        problemRow1 = (TextView) view.findViewById(R.id.dialog_problem_row_1);
        problemRow2 = (TextView) view.findViewById(R.id.dialog_problem_row_2);
        problemRow3 = (TextView) view.findViewById(R.id.dialog_problem_row_3);
        problemRow4 = (TextView) view.findViewById(R.id.dialog_problem_row_4);
        problemRow5 = (TextView) view.findViewById(R.id.dialog_problem_row_5);
        problemRow6 = (TextView) view.findViewById(R.id.dialog_problem_row_6);
        problemRow7 = (TextView) view.findViewById(R.id.dialog_problem_row_7);
        problemRow8 = (TextView) view.findViewById(R.id.dialog_problem_row_8);
        problemRow9 = (TextView) view.findViewById(R.id.dialog_problem_row_9);
        problemRow10 = (TextView) view.findViewById(R.id.dialog_problem_row_10);
        problemRow11 = (TextView) view.findViewById(R.id.dialog_problem_row_11);
        problemRow12 = (TextView) view.findViewById(R.id.dialog_problem_row_12);
        problemRow13 = (TextView) view.findViewById(R.id.dialog_problem_row_13);
        problemRow14 = (TextView) view.findViewById(R.id.dialog_problem_row_14);
        problemRow15 = (TextView) view.findViewById(R.id.dialog_problem_row_15);
        problemRow16 = (TextView) view.findViewById(R.id.dialog_problem_row_16);
        problemRow17 = (TextView) view.findViewById(R.id.dialog_problem_row_17);
        problemRow18 = (TextView) view.findViewById(R.id.dialog_problem_row_18);
        problemRow19 = (TextView) view.findViewById(R.id.dialog_problem_row_19);
        problemRow20 = (TextView) view.findViewById(R.id.dialog_problem_row_20);
        problemRow21 = (TextView) view.findViewById(R.id.dialog_problem_row_21);
        problemRow22 = (TextView) view.findViewById(R.id.dialog_problem_row_22);
        problemRow23 = (TextView) view.findViewById(R.id.dialog_problem_row_23);
        problemRow24 = (TextView) view.findViewById(R.id.dialog_problem_row_24);

        // Answer textviews
        answerRow1 = (TextView) view.findViewById(R.id.dialog_answer_row_1);
        answerRow2 = (TextView) view.findViewById(R.id.dialog_answer_row_2);
        answerRow3 = (TextView) view.findViewById(R.id.dialog_answer_row_3);
        answerRow4 = (TextView) view.findViewById(R.id.dialog_answer_row_4);
        answerRow5 = (TextView) view.findViewById(R.id.dialog_answer_row_5);
        answerRow6 = (TextView) view.findViewById(R.id.dialog_answer_row_6);
        answerRow7 = (TextView) view.findViewById(R.id.dialog_answer_row_7);
        answerRow8 = (TextView) view.findViewById(R.id.dialog_answer_row_8);
        answerRow9 = (TextView) view.findViewById(R.id.dialog_answer_row_9);
        answerRow10 = (TextView) view.findViewById(R.id.dialog_answer_row_10);
        answerRow11 = (TextView) view.findViewById(R.id.dialog_answer_row_11);
        answerRow12 = (TextView) view.findViewById(R.id.dialog_answer_row_12);
        answerRow13 = (TextView) view.findViewById(R.id.dialog_answer_row_13);
        answerRow14 = (TextView) view.findViewById(R.id.dialog_answer_row_14);
        answerRow15 = (TextView) view.findViewById(R.id.dialog_answer_row_15);
        answerRow16 = (TextView) view.findViewById(R.id.dialog_answer_row_16);
        answerRow17 = (TextView) view.findViewById(R.id.dialog_answer_row_17);
        answerRow18 = (TextView) view.findViewById(R.id.dialog_answer_row_18);
        answerRow19 = (TextView) view.findViewById(R.id.dialog_answer_row_19);
        answerRow20 = (TextView) view.findViewById(R.id.dialog_answer_row_20);
        answerRow21 = (TextView) view.findViewById(R.id.dialog_answer_row_21);
        answerRow22 = (TextView) view.findViewById(R.id.dialog_answer_row_22);
        answerRow23 = (TextView) view.findViewById(R.id.dialog_answer_row_23);
        answerRow24 = (TextView) view.findViewById(R.id.dialog_answer_row_24);

        // Setup row lookup lists
        panelRows.add(panelRow1);
        panelRows.add(panelRow2);
        panelRows.add(panelRow3);
        panelRows.add(panelRow4);
        panelRows.add(panelRow5);
        panelRows.add(panelRow6);
        panelRows.add(panelRow7);
        panelRows.add(panelRow8);
        panelRows.add(panelRow9);
        panelRows.add(panelRow10);
        panelRows.add(panelRow11);
        panelRows.add(panelRow12);
        panelRows.add(panelRow13);
        panelRows.add(panelRow14);
        panelRows.add(panelRow15);
        panelRows.add(panelRow16);
        panelRows.add(panelRow17);
        panelRows.add(panelRow18);
        panelRows.add(panelRow19);
        panelRows.add(panelRow20);
        panelRows.add(panelRow21);
        panelRows.add(panelRow22);
        panelRows.add(panelRow23);
        panelRows.add(panelRow24);

        problemTexts.add(problemRow1);
        problemTexts.add(problemRow2);
        problemTexts.add(problemRow3);
        problemTexts.add(problemRow4);
        problemTexts.add(problemRow5);
        problemTexts.add(problemRow6);
        problemTexts.add(problemRow7);
        problemTexts.add(problemRow8);
        problemTexts.add(problemRow9);
        problemTexts.add(problemRow10);
        problemTexts.add(problemRow11);
        problemTexts.add(problemRow12);
        problemTexts.add(problemRow13);
        problemTexts.add(problemRow14);
        problemTexts.add(problemRow15);
        problemTexts.add(problemRow16);
        problemTexts.add(problemRow17);
        problemTexts.add(problemRow18);
        problemTexts.add(problemRow19);
        problemTexts.add(problemRow20);
        problemTexts.add(problemRow21);
        problemTexts.add(problemRow22);
        problemTexts.add(problemRow23);
        problemTexts.add(problemRow24);

        answerTexts.add(answerRow1);
        answerTexts.add(answerRow2);
        answerTexts.add(answerRow3);
        answerTexts.add(answerRow4);
        answerTexts.add(answerRow5);
        answerTexts.add(answerRow6);
        answerTexts.add(answerRow7);
        answerTexts.add(answerRow8);
        answerTexts.add(answerRow9);
        answerTexts.add(answerRow10);
        answerTexts.add(answerRow11);
        answerTexts.add(answerRow12);
        answerTexts.add(answerRow13);
        answerTexts.add(answerRow14);
        answerTexts.add(answerRow15);
        answerTexts.add(answerRow16);
        answerTexts.add(answerRow17);
        answerTexts.add(answerRow18);
        answerTexts.add(answerRow19);
        answerTexts.add(answerRow20);
        answerTexts.add(answerRow21);
        answerTexts.add(answerRow22);
        answerTexts.add(answerRow23);
        answerTexts.add(answerRow24);
    }

    private void hidePerfectButton() {
        perfectButton.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE, unlike the GONE used elsewhere, keeps the button's space in the layout.
     */
    private void hideWrongOnlyButton() {
        wrongOnlyButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Used only when there is at least one wrong answer. It swaps the perfect button for the wrong
     * count, then binds the rows before filling them, since fillProblemRows reads the lists that
     * bindPanelRows builds.
     */
    private void showWrongPanel(View view) {
        hidePerfectButton();
        showWrongCount();
        bindPanelRows(view);
        fillProblemRows();
    }

    /**
     * Double.toString gives forms such as 12.5 -> "12.5s" and 30 -> "30.0s".
     */
    private void showTimeText(View view){
        timeText.setText(Double.toString(timeSeconds) + "s");
    }

    private void showWrongCount() {
        wrongText.setText(Integer.toString(wrongCount));
        wrongPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Recolours the top and bottom strips, shows the time and hides the perfect, repeat and
     * wrong-only buttons, leaving shuffle as the only action. bindViews calls it right after
     * binding the timed views, which it uses.
     */
    private void styleForTimedMode() {
        topStrip.setBackgroundColor(getResources().getColor(R.color.games_action_bar));
        perfectButton.setVisibility(View.GONE);
        timeText.setVisibility(View.VISIBLE);
        bottomStrip.setBackgroundColor(getResources().getColor(R.color.games_action_bar));

        repeatButton.setVisibility(View.GONE);
        wrongOnlyButton.setVisibility(View.GONE);
    }

    /**
     * Expects at most 24 entries in wrongIndexes, one per prepared row; an empty list shows no
     * row.
     */
    private void fillProblemRows() {

        DivisionIndex divisionIndex = new DivisionIndex();  // Lookup class

        // Same as i < wrongIndexes.size().
        for (int i = 0; wrongIndexes.size() - 1 >= i; i++) {
            int group, countInGroup;
            // DivisionIndex splits each index into a group and an offset; the group becomes the
            // divisor and the offset the quotient.
            group = divisionIndex.groupOf(wrongIndexes.get(i));
            countInGroup = divisionIndex.offsetInGroup(wrongIndexes.get(i));
            panelRows.get(i).setVisibility(View.VISIBLE);  // Brings rows into view
            panelRows.get(i).setOnClickListener(this);    // Clicking a row toggles its answer

            // Rebuilds the problem as dividend ÷ divisor = quotient
            String joined = Integer.toString(group*countInGroup) + " ÷ " + Integer.toString(group) + " = ";

            // For example, group 7 and offset 8 give "56 ÷ 7 = " here and "8" in the answer text,
            // which a tap on the row hides or shows.
            problemTexts.get(i).setText(joined);  // Fills row with problem text
            answerTexts.get(i).setText(Integer.toString(countInGroup)); // Fills row with problem answer
        }

    }

    /**
     * Must run after bindViews, because it writes to the score texts.
     */
    private void showResultScores(Bundle savedInstanceState) {
        correctText.setText(Integer.toString(correctCount));
        // totalCount, percent and gradeLabel are derived here and kept in fields; none of them is
        // saved, because each is recomputed every time the dialog is created.
        totalCount = correctCount + wrongCount;
        totalText.setText(Integer.toString(totalCount));

        // Calculate percent correct to get the grade
        percent = ((double) correctCount * 100 / totalCount);

        // Example: 18 correct and 6 wrong give a total of 24 and a percent of 1800 / 24 = 75.0,
        // shown as "75.0%"; the cast to double keeps the fraction, so 2 of 3 shows "66.7%".
        percentText.setText(String.format("%.1f%%", percent));

        GradeFormatter gradeFormatter = new GradeFormatter(getActivity());
        gradeLabel = gradeFormatter.getGradeLetter(percent);
        gradeText.setText(gradeLabel);

        // Checking for a null Bundle keeps the no-wrong-answer callback from firing again when the
        // dialog is recreated after a configuration change.
        if (savedInstanceState == null) {
            if (wrongCount == 0) {
                listener.onResultsAction(false, 1);
            }
        }
    }

    /**
     * Works in two passes. The first chain handles the perfect or time action and row toggling.
     * The second handles the three action buttons and returns early for everything else, so only
     * those buttons reach the cancel at the end.
     */
    public void onClick(View v) {

        // The perfect action is reported only for a run with no wrong answers; otherwise the tap
        // does nothing.
        if (v == perfectButton || v == timeText) {
            if (wrongCount == 0) {
                listener.onResultsAction(true, 0);
            }

        } else if (v == wrongPanel || v == repeatButton || v == shuffleButton || v == wrongOnlyButton) {
            // Do nothing

        } else {
            // Any other clicked view is a panel row, since besides the views tested above only
            // rows get this listener.
            LinearLayout panelRow = (LinearLayout) v;
            int visibility = panelRow.getChildAt(1).getVisibility();

            View child = panelRow.getChildAt(1);
            // Toggles the second child: INVISIBLE becomes VISIBLE, and any other state, GONE
            // included, becomes INVISIBLE.
            if (visibility == View.INVISIBLE) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }

        // dismissed is set before the callback, so any cancel from here on, whether by the host or
        // by the final line, skips onDismissed.
        if (v == repeatButton) {
            dismissed = true;
            listener.onRepeat();
            // If no dialog is attached once the host has reacted, there is nothing left to cancel.
            if(getDialog() == null){
                return;
            }
        } else if (v == shuffleButton) {
                dismissed = true;
                listener.onShuffle();
            if(getDialog() == null) {
                return;
            }
        } else if (v == wrongOnlyButton) {
            dismissed = true;
            listener.onWrongOnly();
            if(getDialog() == null) {
                return;
            }
        } else {
            return;
        }
        getDialog().cancel();  // Runs onCancel; the dismissed flag skips onDismissed there

    }

}
