/*
 * Shows one row of the statistics table: a row number and thirteen cells for columns 0 to 12, each
 * coloured by how often its problem was answered correctly. The row number arrives in the "rowID"
 * argument and is kept across recreation through saved state. Each cell's problem index is
 * problemSource.stepsTo(rowNumber, column); computePercent turns the stored correct and wrong
 * counts into a percent, and applyScoreBackground picks a drawable from it, fading it when a cell
 * has few answers. A click reports the cell's problem index and row to the listener, marks the
 * cell selected and clears the row's other cells, while deselectAll lets the holder clear a whole
 * row.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class StatisticsRowFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach only when the host context implements OnRowProblemSelectedListener; onClick
     * relies on it being set.
     */
    OnRowProblemSelectedListener listener;

    public interface OnRowProblemSelectedListener {
        /**
         * problemIndex is the stepsTo value for the clicked cell and tableRow is this row's
         * number.
         */
        void onProblemSelected(int problemIndex, int tableRow);
    }

    int rowNumber;
    DivisionIndex problemSource;
    PreferenceStore answerStats;
    /**
     * Answer total of the cell most recently passed through computePercent; applyScoreBackground
     * reads it to choose the fade, so the two must run as a pair for each cell.
     */
    int totalCount;
    /**
     * Cells in column order, filled by addCellsToList and read by clearOtherSelections.
     */
    ArrayList<TextView> cellViews = new ArrayList<>();

    TextView rowNumberView;
    TextView column0View,
            column1View,
            column2View,
            column3View,
            column4View,
            column5View,
            column6View,
            column7View,
            column8View,
            column9View,
            column10View,
            column11View,
            column12View;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_statistics_table_row, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnRowProblemSelectedListener) {
            listener = (OnRowProblemSelectedListener) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: bindCells assigns the column views that colorAllCells and
        // addCellsToList read, and it needs the view inflated by onCreateView.
        super.onActivityCreated(savedInstanceState);
        bindCells();
        colorAllCells();
        addCellsToList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        problemSource = new DivisionIndex();
        // getActivity() is available here because onAttach runs before onCreate.
        answerStats = new PreferenceStore(getActivity());
        // A saved bundle takes precedence over getArguments(), so a recreated row keeps the number written by
        // onSaveInstanceState.
        Bundle args = (savedInstanceState == null)
                ? getArguments() : savedInstanceState;
        // Rows added by StatisticsHolderFragment carry 1 to 12 here; Bundle.getInt gives 0 when
        // the key is absent.
        rowNumber = args.getInt("rowID");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("rowID", rowNumber);
    }

    /**
     * Responsible for associating each cell 0-12
     * with a view in the arraylist of cell objects
     */
    private void addCellsToList() {
        // The index in cellViews equals the column number; clearOtherSelections reads entries 0 to
        // 12 by that index. A recreated view replaces the cells of the old one.
        cellViews.clear();
        cellViews.add(column0View);
        cellViews.add(column1View);
        cellViews.add(column2View);
        cellViews.add(column3View);
        cellViews.add(column4View);
        cellViews.add(column5View);
        cellViews.add(column6View);
        cellViews.add(column7View);
        cellViews.add(column8View);
        cellViews.add(column9View);
        cellViews.add(column10View);
        cellViews.add(column11View);
        cellViews.add(column12View);
    }

    /**
     * Writes rowNumber, set in onCreate, into the row label, then binds column_0 to column_12 and
     * routes every cell click to onClick.
     */
    private void bindCells() {
        rowNumberView = getView().findViewById(R.id.stats_row_num);
        rowNumberView.setText(Integer.toString(rowNumber));

        column0View = getView().findViewById(R.id.column_0);
        column1View = getView().findViewById(R.id.column_1);
        column2View = getView().findViewById(R.id.column_2);
        column3View = getView().findViewById(R.id.column_3);
        column4View = getView().findViewById(R.id.column_4);
        column5View = getView().findViewById(R.id.column_5);
        column6View = getView().findViewById(R.id.column_6);
        column7View = getView().findViewById(R.id.column_7);
        column8View = getView().findViewById(R.id.column_8);
        column9View = getView().findViewById(R.id.column_9);
        column10View = getView().findViewById(R.id.column_10);
        column11View = getView().findViewById(R.id.column_11);
        column12View = getView().findViewById(R.id.column_12);

        column0View.setOnClickListener(this);
        column1View.setOnClickListener(this);
        column2View.setOnClickListener(this);
        column3View.setOnClickListener(this);
        column4View.setOnClickListener(this);
        column5View.setOnClickListener(this);
        column6View.setOnClickListener(this);
        column7View.setOnClickListener(this);
        column8View.setOnClickListener(this);
        column9View.setOnClickListener(this);
        column10View.setOnClickListener(this);
        column11View.setOnClickListener(this);
        column12View.setOnClickListener(this);
    }

    /**
     * In each call computePercent is evaluated first as the argument, so totalCount holds that
     * cell's count by the time applyScoreBackground reads it.
     */
    private void colorAllCells() {
        applyScoreBackground(column0View,
                computePercent(problemSource.stepsTo(rowNumber, 0)));
        applyScoreBackground(column1View,
                computePercent(problemSource.stepsTo(rowNumber, 1)));
        applyScoreBackground(column2View,
                computePercent(problemSource.stepsTo(rowNumber, 2)));
        applyScoreBackground(column3View,
                computePercent(problemSource.stepsTo(rowNumber, 3)));
        applyScoreBackground(column4View,
                computePercent(problemSource.stepsTo(rowNumber, 4)));
        applyScoreBackground(column5View,
                computePercent(problemSource.stepsTo(rowNumber, 5)));
        applyScoreBackground(column6View,
                computePercent(problemSource.stepsTo(rowNumber, 6)));
        applyScoreBackground(column7View,
                computePercent(problemSource.stepsTo(rowNumber, 7)));
        applyScoreBackground(column8View,
                computePercent(problemSource.stepsTo(rowNumber, 8)));
        applyScoreBackground(column9View,
                computePercent(problemSource.stepsTo(rowNumber, 9)));
        applyScoreBackground(column10View,
                computePercent(problemSource.stepsTo(rowNumber, 10)));
        applyScoreBackground(column11View,
                computePercent(problemSource.stepsTo(rowNumber, 11)));
        applyScoreBackground(column12View,
                computePercent(problemSource.stepsTo(rowNumber, 12)));
    }

    /**
     * Returns the correct share as a percent from 0 to 100, or -1 when the problem has no recorded
     * answers; -1 falls below every threshold in applyScoreBackground.
     */
    private double computePercent(int problemIndex) {
        // The stats are keyed by this pair, the same pair StatisticsHolderFragment.showProblem
        // passes as firstFactor and secondFactor.
        int divisor = problemSource.groupOf(problemIndex);
        int quotient = problemSource.offsetInGroup(problemIndex);
        int correctCount, incorrectCount, totalCount;
        double percent;
        correctCount = answerStats.getCorrectCount(divisor, quotient);
        incorrectCount = answerStats.getWrongCount(divisor, quotient);
        totalCount = correctCount + incorrectCount;
        // Kept in the field for applyScoreBackground, which receives only the percent as a
        // parameter.
        this.totalCount = totalCount;

        if (totalCount == 0) {
            percent = -1d;
        }
        else {
            // For example, 7 correct out of 8 gives 87.5.
            percent = (double) correctCount * 100.0d / totalCount;
        }
        return percent;
    }

    /**
     * Assigns the cell a background according to the percent of
     * correct answers, faded when the cell has few answers
     * @param view Cell whose appearance will be modified
     * @param percent Percent of problems the cell represents which were answered correctly
     */
    private void applyScoreBackground(TextView view, double percent) {
        // Thresholds are checked from the top down, so the first bound the percent reaches wins:
        // 87.5 fails 97, 94 and 90, then matches 87.
        int drawableResource = 0;
        if (percent >= 97) {
            drawableResource = R.drawable.slctr_stats_97_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 97
        else if (percent >= 94) {
            drawableResource = R.drawable.slctr_stats_94_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 94
        else if (percent >= 90) {
            drawableResource = R.drawable.slctr_stats_90_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 90
        else if (percent >= 87) {
            drawableResource = R.drawable.slctr_stats_87_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 87
        else if (percent >= 84) {
            drawableResource = R.drawable.slctr_stats_84_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 84
        else if (percent >= 80) {
            drawableResource = R.drawable.slctr_stats_80_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 80
        else if (percent >= 77) {
            drawableResource = R.drawable.slctr_stats_77_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 77
        else if (percent >= 74) {
            drawableResource = R.drawable.slctr_stats_74_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 74
        else if (percent >= 70) {
            drawableResource = R.drawable.slctr_stats_70_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 70
        else if (percent >= 67) {
            drawableResource = R.drawable.slctr_stats_67_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 67
        else if (percent >= 64) {
            drawableResource = R.drawable.slctr_stats_64_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 64
        else if (percent >= 60) {
            drawableResource = R.drawable.slctr_stats_60_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 60
        else if (percent >= 57) {
            drawableResource = R.drawable.slctr_stats_57_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 57
        else if (percent >= 54) {
            drawableResource = R.drawable.slctr_stats_54_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 54
        else if (percent >= 0) {
            drawableResource = R.drawable.slctr_stats_50_trns100;
            view.setBackgroundResource(drawableResource);
        }   // end 50

        // Fades the background of cells with fewer than 10 answers in steps of two answers, on the
        // 0 (transparent) to 255 (opaque) alpha scale: 8 or 9 answers give 213, 4 or 5 give 128,
        // and 0 or 1 give 43. With 10 or more, the drawable's own alpha stays.
        if (totalCount < 10) {
            // For a cell with no answers this is the background left in place, since no drawable
            // was set above.
            Drawable bg = view.getBackground();
            if (totalCount >= 8) {
                bg.setAlpha(213);
            }
            else if (totalCount >= 6) {
                bg.setAlpha(170);
            }
            else if (totalCount >= 4) {
                bg.setAlpha(128);
            }
            else if (totalCount >= 2) {
                bg.setAlpha(85);
            }
            else {
                bg.setAlpha(43);
            }
        }
    }   // end applyScoreBackground()

    @Override
    public void onClick(View cellView) {
        // Column 0 has no branch of its own; it keeps this starting value, and so does any view
        // not matched below.
        int offset = 0;
        if (cellView == column1View) {
            offset = 1;
        }
        else if (cellView == column2View) {
            offset = 2;
        }
        else if (cellView == column3View) {
            offset = 3;
        }
        else if (cellView == column4View) {
            offset = 4;
        }
        else if (cellView == column5View) {
            offset = 5;
        }
        else if (cellView == column6View) {
            offset = 6;
        }
        else if (cellView == column7View) {
            offset = 7;
        }
        else if (cellView == column8View) {
            offset = 8;
        }
        else if (cellView == column9View) {
            offset = 9;
        }
        else if (cellView == column10View) {
            offset = 10;
        }
        else if (cellView == column11View) {
            offset = 11;
        }
        else if (cellView == column12View) {
            offset = 12;
        }
        // The listener is told before the selection changes. For example, rowNumber 7 and column 8
        // send stepsTo(7, 8) and 7.
        listener.onProblemSelected(problemSource.stepsTo(rowNumber, offset), rowNumber);
        // Selects the tapped cell and then clears the row's other twelve cells; other rows are not
        // touched here, and StatisticsHolderFragment.refreshOtherRows can clear them.
        cellView.setSelected(true);
        clearOtherSelections(cellView);
    }

    /**
     * Removes the "selected" behavior of each cell other than the one that
     * was just selected.
     * @param view The cell whose selected behavior will be maintained
     */
    private void clearOtherSelections(View view) {
        // Compares by reference, so only the very view passed in stays selected; it relies on
        // addCellsToList having filled all 13 entries.
        for (int i = 0; i <= 12; i++) {
            View currentView = cellViews.get(i);
            if (!(currentView == view)) {
                currentView.setSelected(false);
            }
        }
    }

    /**
     * Called from StatisticsHolderFragment.refreshOtherRows for every row except the one kept; it
     * uses the column fields directly, so bindCells must have run.
     */
    public void deselectAll() {
        column0View.setSelected(false);
        column1View.setSelected(false);
        column2View.setSelected(false);
        column3View.setSelected(false);
        column4View.setSelected(false);
        column5View.setSelected(false);
        column6View.setSelected(false);
        column7View.setSelected(false);
        column8View.setSelected(false);
        column9View.setSelected(false);
        column10View.setSelected(false);
        column11View.setSelected(false);
        column12View.setSelected(false);
    }
}
