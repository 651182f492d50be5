/*
 * Shows one division table: for a divisor held in tableId, 13 rows whose problems are multiples of
 * that divisor divided by it, with the quotient as the answer. Tapping a row toggles its answer
 * and notifies the host through TableClickListener, and the host can show or hide every answer at
 * once. The fragment registers itself with ActivityMain and keeps tableId in its saved state,
 * since recreation uses the no-argument constructor. Row views must be bound before the table is
 * filled or answers are changed.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class FragTimesTablesTable extends Fragment implements View.OnClickListener {

    /**
     * The divisor for every row. It is 0 after the no-argument constructor until onCreate restores
     * it from the saved bundle.
     */
    int tableId;
    int tableNumber;
    TableClickListener listener;

    // Table row variables
    int rowIndex, rowProduct;

    // Row text views
    TextView problemRow0, problemRow1, problemRow2, problemRow3, problemRow4, problemRow5, problemRow6, problemRow7, problemRow8, problemRow9, problemRow10, problemRow11, problemRow12;
    TextView answerRow0, answerRow1, answerRow2, answerRow3, answerRow4, answerRow5, answerRow6, answerRow7, answerRow8, answerRow9, answerRow10, answerRow11, answerRow12;

    // Row panels (linear layouts)
    LinearLayout panelRow0, panelRow1, panelRow2, panelRow3, panelRow4, panelRow5, panelRow6, panelRow7, panelRow8, panelRow9, panelRow10, panelRow11, panelRow12;


    // Toggles the answer view (second child) of a row
    private void toggleAnswerVisibility(LinearLayout row) {

        // Only INVISIBLE becomes VISIBLE; VISIBLE or GONE both become INVISIBLE. Child 1 of each
        // row panel is its answer view.
        final int visibility = row.getChildAt(1).getVisibility();

        if (visibility == View.INVISIBLE)
            (row.getChildAt(1)).setVisibility(View.VISIBLE);
        else
            (row.getChildAt(1)).setVisibility(View.INVISIBLE);
    }

    public FragTimesTablesTable() {
    }

    /**
     * A value passed here survives recreation only through the "tableID" entry written in
     * onSaveInstanceState.
     */
    public FragTimesTablesTable(int tableId) {
        this.tableId = tableId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_times_tables_table, container, false);
        return view;
    }

    // Set variables to layout items
    private void bindRowViews() {
        // Must run after onCreateView because requireView throws before then; only the row panels
        // get click listeners, so onClick always receives a LinearLayout.
        problemRow0 = (TextView) requireView().findViewById(R.id.problem_row_0);
        problemRow1 = (TextView) requireView().findViewById(R.id.problem_row_1);
        problemRow2 = (TextView) requireView().findViewById(R.id.problem_row_2);
        problemRow3 = (TextView) requireView().findViewById(R.id.problem_row_3);
        problemRow4 = (TextView) requireView().findViewById(R.id.problem_row_4);
        problemRow5 = (TextView) requireView().findViewById(R.id.problem_row_5);
        problemRow6 = (TextView) requireView().findViewById(R.id.problem_row_6);
        problemRow7 = (TextView) requireView().findViewById(R.id.problem_row_7);
        problemRow8 = (TextView) requireView().findViewById(R.id.problem_row_8);
        problemRow9 = (TextView) requireView().findViewById(R.id.problem_row_9);
        problemRow10 = (TextView) requireView().findViewById(R.id.problem_row_10);
        problemRow11 = (TextView) requireView().findViewById(R.id.problem_row_11);
        problemRow12 = (TextView) requireView().findViewById(R.id.problem_row_12);

        answerRow0 = (TextView) requireView().findViewById(R.id.answer_row_0);
        answerRow1 = (TextView) requireView().findViewById(R.id.answer_row_1);
        answerRow2 = (TextView) requireView().findViewById(R.id.answer_row_2);
        answerRow3 = (TextView) requireView().findViewById(R.id.answer_row_3);
        answerRow4 = (TextView) requireView().findViewById(R.id.answer_row_4);
        answerRow5 = (TextView) requireView().findViewById(R.id.answer_row_5);
        answerRow6 = (TextView) requireView().findViewById(R.id.answer_row_6);
        answerRow7 = (TextView) requireView().findViewById(R.id.answer_row_7);
        answerRow8 = (TextView) requireView().findViewById(R.id.answer_row_8);
        answerRow9 = (TextView) requireView().findViewById(R.id.answer_row_9);
        answerRow10 = (TextView) requireView().findViewById(R.id.answer_row_10);
        answerRow11 = (TextView) requireView().findViewById(R.id.answer_row_11);
        answerRow12 = (TextView) requireView().findViewById(R.id.answer_row_12);

        // Layouts //
        panelRow0 = (LinearLayout) requireView().findViewById(R.id.panel_row_0);
        panelRow1 = (LinearLayout) requireView().findViewById(R.id.panel_row_1);
        panelRow2 = (LinearLayout) requireView().findViewById(R.id.panel_row_2);
        panelRow3 = (LinearLayout) requireView().findViewById(R.id.panel_row_3);
        panelRow4 = (LinearLayout) requireView().findViewById(R.id.panel_row_4);
        panelRow5 = (LinearLayout) requireView().findViewById(R.id.panel_row_5);
        panelRow6 = (LinearLayout) requireView().findViewById(R.id.panel_row_6);
        panelRow7 = (LinearLayout) requireView().findViewById(R.id.panel_row_7);
        panelRow8 = (LinearLayout) requireView().findViewById(R.id.panel_row_8);
        panelRow9 = (LinearLayout) requireView().findViewById(R.id.panel_row_9);
        panelRow10 = (LinearLayout) requireView().findViewById(R.id.panel_row_10);
        panelRow11 = (LinearLayout) requireView().findViewById(R.id.panel_row_11);
        panelRow12 = (LinearLayout) requireView().findViewById(R.id.panel_row_12);

        // Assign click listeners

        panelRow0.setOnClickListener(this);
        panelRow1.setOnClickListener(this);
        panelRow2.setOnClickListener(this);
        panelRow3.setOnClickListener(this);
        panelRow4.setOnClickListener(this);
        panelRow5.setOnClickListener(this);
        panelRow6.setOnClickListener(this);
        panelRow7.setOnClickListener(this);
        panelRow8.setOnClickListener(this);
        panelRow9.setOnClickListener(this);
        panelRow10.setOnClickListener(this);
        panelRow11.setOnClickListener(this);
        panelRow12.setOnClickListener(this);

    }

    /**
     * Row i shows (tableId × i) ÷ tableId with i as the answer, giving exact quotients. Example
     * with tableId 7: row 3 reads "21 ÷ 7 = " and its answer reads "3"; row 0 reads "0 ÷ 7 = "
     * with answer "0". The 13 passes match the 13 entries in each array.
     */
    private void fillTable() {
        TextView[] problemRows;
        TextView[] answerRows;
        problemRows = new TextView[]{problemRow0, problemRow1, problemRow2, problemRow3, problemRow4, problemRow5, problemRow6, problemRow7, problemRow8, problemRow9, problemRow10, problemRow11, problemRow12};
        answerRows = new TextView[]{answerRow0, answerRow1, answerRow2, answerRow3, answerRow4, answerRow5, answerRow6, answerRow7, answerRow8, answerRow9, answerRow10, answerRow11, answerRow12};
        tableNumber = tableId;

        int i = 0;
        do {
            rowIndex = i;
            rowProduct = tableNumber * rowIndex;
            problemRows[i].setText(Integer.toString(rowProduct) + " ÷ " + Integer.toString(tableNumber) + " = ");
            answerRows[i].setText(Integer.toString(rowIndex));
        } while (++i < 13);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only if the host implements TableClickListener; onClick calls it on
        // every tap.
        if (context instanceof FragTimesTablesTable.TableClickListener) {
            listener = (FragTimesTablesTable.TableClickListener) context;
        }
    }

    public interface TableClickListener {
        void onTableClicked();
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {


        super.onAttachFragment(childFragment);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        ((com.norvefen.divisionmemorizer.ActivityMain) requireActivity()).setTable(this, tableId);
        bindRowViews();
        fillTable();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Restores the divisor after recreation, replacing the 0 left by the no-argument
        // constructor.
        if (savedInstanceState != null) {
            tableId = savedInstanceState.getInt("tableID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tableID", tableId);
    }

    /**
     * Applies one state to all 13 answers at once, replacing any per-row toggles; the row views
     * must already be bound.
     */
    public void setAnswersVisible(boolean visible) {
        TextView[] answerRows = {answerRow0, answerRow1, answerRow2, answerRow3, answerRow4, answerRow5, answerRow6, answerRow7, answerRow8, answerRow9, answerRow10, answerRow11, answerRow12};
        int i = 0;
        do {

            if (visible)
                answerRows[i].setVisibility(View.VISIBLE);
            else
                answerRows[i].setVisibility(View.INVISIBLE);


        } while (++i < 13);
    }

    @Override
    public void onClick(View v) {
        // The answer is toggled before the host is told of the tap.
        toggleAnswerVisibility((LinearLayout) v);
        listener.onTableClicked();
    }
}
