/*
 * Shows a statistics screen made of twelve child row fragments and a detail panel for one chosen
 * problem. On first creation it adds rows 1 to 12 to the child fragment manager, each tagged with
 * its number as a string so getRowFragment can find it later. showProblem fills the panel from the
 * correct and wrong counts in PreferenceStore, and refreshOtherRows clears the selection in every
 * row but one. Both public methods read views and rows set up in onActivityCreated, so they need
 * that step to have run first.
 */
package com.norvefen.divisionmemorizer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class StatisticsHolderFragment extends Fragment {

    /**
     * Values for the last problem shown: firstFactor and secondFactor come from problemSource for
     * the index, and product is their product.
     */
    int firstFactor, secondFactor, product;
    TextView problemHeaderView;
    TextView problemHeaderLabelView;
    TextView correctView;
    TextView totalView;
    TextView percentView;
    TextView gradeView;
    /**
     * Counts, percent and grade for the last problem shown, recomputed on each showProblem call.
     */
    int correctCount;
    int incorrectCount;
    int totalCount;
    double percent;
    String grade;

    /**
     * Created in onCreate, which runs before onActivityCreated, so both exist before any row or
     * showProblem call can use them.
     */
    DivisionIndex problemSource;
    PreferenceStore answerStats;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_statistics_holder, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ActivityMain) getActivity()).registerFragment(this);
        bindViews();
        // Rows are added only when none exist yet; adding them again on recreation or on a return
        // from the back stack would place a second set of twelve rows under the same tags "1" to "12".
        if (getRowFragment(1) == null) {
            addRowFragments();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        problemSource = new DivisionIndex();
        answerStats = new PreferenceStore(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Looks a row up by the tag given in addRowFragments; findFragmentByTag returns null when no
     * fragment has that tag, for example before the add transactions have run.
     */
    private StatisticsRowFragment getRowFragment(int rowNum) {
        return (StatisticsRowFragment) getChildFragmentManager()
                .findFragmentByTag(Integer.toString(rowNum));
    }

    /**
     * Clears the selection in every row fragment
     * except the given one
     *
     * @param rowToLeaveSelected Row number of
     *                           row to remain selected
     */
    public void refreshOtherRows(int rowToLeaveSelected) {

        // Rows are numbered 1 to 12 to match the tags, so the loop covers every row added by
        // addRowFragments.
        for (int i = 1; i <= 12; i++)
        {
            if (i != rowToLeaveSelected) {
                getRowFragment(i).deselectAll();
            }
        }
    }

    /**
     * Displays the selected problem together with its
     * answer statistics and grade
     * @param problemIndex Index of the problem to display
     */
    public void showProblem(int problemIndex) {
        firstFactor = problemSource.groupOf(problemIndex);
        secondFactor = problemSource.offsetInGroup(problemIndex);
        // For example, if groupOf returns 7 and offsetInGroup returns 8, product is 56 and the
        // header reads "56 ÷ 7 = 8".
        this.product = firstFactor * secondFactor;
        problemHeaderView.setText(Integer.toString(this.product) +
                " ÷ " + Integer.toString(firstFactor) +
                " = " + Integer.toString(secondFactor));

        // Hides the header label and shows the problem header in its place; nothing in this class
        // switches them back.
        problemHeaderLabelView.setVisibility(View.GONE);
        problemHeaderView.setVisibility(View.VISIBLE);

        correctCount = answerStats.getCorrectCount(firstFactor, secondFactor);
        incorrectCount = answerStats.getWrongCount(firstFactor, secondFactor);
        totalCount = correctCount + incorrectCount;
        // A problem with no recorded answers would divide by zero, so the panel shows 0.0%
        // instead.
        if (totalCount == 0) {
            percent = 0.0d;
        }
        else {
            // For example, 7 correct and 1 wrong give a total of 8 and 87.5, shown as "87.5%"; the
            // cast to double keeps the fraction.
            percent = (double) correctCount * 100.0d
                    / totalCount;
        }

        correctView.setText(Integer.toString(correctCount));
        totalView.setText(Integer.toString(totalCount));
        percentView.setText(String.format("%.1f%%", percent));

        GradeFormatter gradeFormatter = new GradeFormatter(getActivity());
        // With no answers a dash is shown, rather than asking GradeFormatter to grade the 0.0
        // placeholder.
        if (totalCount == 0) {
            grade = "-";
        }
        else {
            grade = gradeFormatter.getGradeLetter(percent);
        }
        gradeView.setText(grade);
    }

    /**
     * Needs getView(), so it is called only from onActivityCreated, after onCreateView has
     * returned the inflated layout.
     */
    private void bindViews() {
        problemHeaderLabelView = getView().findViewById(R.id.stats_problem_header_hdr);
        problemHeaderView = getView().findViewById(R.id.stats_problem_header);
        correctView = getView().findViewById(R.id.stats_correct);
        totalView = getView().findViewById(R.id.stats_total);
        percentView = getView().findViewById(R.id.stats_percent);
        gradeView = getView().findViewById(R.id.stats_grade);
    }

    private void addRowFragments() {
        // Each row gets its number under "rowID", which StatisticsRowFragment.onCreate reads, and
        // the same number as its tag; each row has its own transaction, committed in order 1 to 12
        // into stats_table_list.
        for (int i = 1; i <= 12; i++) {
            Fragment currentRow = new StatisticsRowFragment();
            Bundle b = new Bundle();
            b.putInt("rowID", i);
            currentRow.setArguments(b);
            androidx.fragment.app.FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            tx.add(R.id.stats_table_list, currentRow, Integer.toString(i));
            tx.commit();
        }
    }
}
