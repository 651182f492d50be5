/*
 * Records a new high-score run for one division table in a dialog. It shows the header, the table
 * and the rank, prefills the initials box, and writes the run into the ten ranked record slots
 * held by PreferenceStore when the user saves or cancels. The constructor arguments are copied
 * into fields, saved to the Bundle on rotation, and restored in onCreate before onCreateDialog
 * reads them. saveRecord snapshots all ten slots into parallel lists, then overwrites slots from
 * the target rank downward so lower records move down one place. Both the save path and the cancel
 * path also store the entered initials as the next default.
 */
package com.norvefen.divisionmemorizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DialogNewRecord extends DialogFragment implements View.OnClickListener {

    // Marker interface for the hosting activity
    public interface RecordDialogHost {}

    /**
     * Built in onCreate, which the fragment lifecycle runs before onCreateDialog, so updateViews
     * can read the last initials from it.
     */
    PreferenceStore recordStore;

    TextView headerView;
    TextView tableView;
    TextView rankView;
    EditText initialsInput;
    TextView saveButton;

    /**
     * A value of -1 selects the gaming header in updateViews instead of a ÷ table number, and the
     * same value is still passed to the store as the table key.
     */
    private int tableId = -1;
    /**
     * One-based rank that the new run takes; rank 1 switches the header to the fastest-time text.
     */
    private int rankToReplace = 1;
    private long timeToSubmit = 0;
    private int calcCorrect = -1;
    private int calcAttempted = -1;

    // Lists that hold the contents of saved records
    private List<String> initialsList;
    /**
     * Index 0 holds rank 1 through index 9 for rank 10, and loadAllRecords rebuilds the lists on
     * every save.
     */
    private List<Long> timesList;
    private List<String> datesList;
    private List<Integer> correctCountsList;
    private List<Integer> attemptedCountsList;

    public DialogNewRecord() {
    }

    /**
     * When Android recreates a fragment it uses the empty constructor, so these values survive
     * recreation only through onSaveInstanceState and onCreate.
     */
    public DialogNewRecord(int tableId, int rank, long time, int calcCorrect, int calcAttempted) {
        this.tableId = tableId;
        this.rankToReplace = rank;
        this.timeToSubmit = time;
        this.calcCorrect = calcCorrect;
        this.calcAttempted = calcAttempted;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recordStore = new PreferenceStore(getActivity());
        // A null Bundle means a fresh dialog, so the constructor values are kept; the keys read
        // here must match the keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            tableId = savedInstanceState.getInt("tableId");
            rankToReplace = savedInstanceState.getInt("rankToReplace");
            timeToSubmit = savedInstanceState.getLong("timeToSubmit");
            calcCorrect = savedInstanceState.getInt("calcCrrct");
            calcAttempted = savedInstanceState.getInt("calcAttmptd");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tableId", tableId);
        outState.putInt("rankToReplace", rankToReplace);
        outState.putLong("timeToSubmit", timeToSubmit);
        outState.putInt("calcCrrct", calcCorrect);
        outState.putInt("calcAttmptd", calcAttempted);
    }

    // Inflate the view & prepare the save button for the done key
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dia_enter_initials, null);
        bindViews(view);
        updateViews();
        // Use done key to click save button
        initialsInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done triggers the same path as tapping save, which saves the record and then
                // dismisses the dialog.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    saveButton.performClick();
                }
                // Returning true consumes every editor action, not only Done.
                return true;
            }
        });
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back or by an outside touch still saves the run, with whatever initials
        // are in the box.
        saveRecord();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        // The save button is the only view that bindViews registers with this listener.
        if (v == saveButton) {
            saveRecord();
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    // Helper Methods

    // Creates lists of elements
    private void loadAllRecords() {
        loadInitials();
        loadTimes();
        loadDates();
        loadCorrectCounts();
        loadAttemptedCounts();
    }

    // Return current date
    private String currentDate() {
        Calendar c = Calendar.getInstance();
        // Uses the device's default locale; the result goes into the record's date slot.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyy", Locale.getDefault());
        return dateFormat.format(c.getTime());
    }
    // Updates the dialog's views:
    // The main header, table title, current rank, and input box
    private void updateViews() {
        if (rankToReplace == 1) {
            headerView.setText(getString(R.string.dia_header_fastest_time));
        } else {
            headerView.setText(getString(R.string.dia_header_new_record));
        }

        // For example, tableId 7 shows " ÷ 7", while -1 shows the gaming-mode title.
        if (tableId == -1) {
            tableView.setText(getString(R.string.tables_menu_header_gaming));
        } else {
            tableView.setText(" \u00F7 " + Integer.toString(tableId));
        }

        rankView.setText(Integer.toString(rankToReplace));
        // Prefills the box with the initials from the previous save, so a repeat player can press
        // Done straight away.
        initialsInput.setText(recordStore.getLastInitials());

    }
    // Writes the new record at its rank and shifts the lower records down by one
    private void saveRecord() {
        // The lists are snapshots taken before any write, so shifting reads old values even after
        // earlier slots in the loop have been overwritten.
        loadAllRecords();
        // Slot i receives the old record from rank i-1, which sits at list index i-2. With
        // rankToReplace 3, slot 3 gets the new run, slot 4 gets old rank 3 (index 2),
        // and so on until slot 10 gets old rank 9. The old rank 10 is dropped. The loop assumes
        // rankToReplace is between 1 and 10.
        for (int i = rankToReplace; i <= 10; i++) {
            if (i == rankToReplace) {
                recordStore.setRecordInitials(tableId, i, readText(initialsInput));
                recordStore.setRecordTime(tableId, i, timeToSubmit);
                recordStore.setRecordDate(tableId, i, currentDate());
                recordStore.setRecordCorrect(tableId, i, calcCorrect);
                recordStore.setRecordAttempted(tableId, i, calcAttempted);
            } else {
                recordStore.setRecordInitials(tableId, i, initialsList.get(i-2));
                recordStore.setRecordTime(tableId, i, timesList.get(i-2).longValue());
                recordStore.setRecordDate(tableId, i, datesList.get(i-2));
                recordStore.setRecordCorrect(tableId, i, correctCountsList.get(i-2).intValue());
                recordStore.setRecordAttempted(tableId, i, attemptedCountsList.get(i-2).intValue());
            }
        }
        // Stored last so that the next dialog's updateViews prefills these initials.
        recordStore.setLastInitials(readText(initialsInput));
    }

    // Returns a EditText as a string
    private String readText(EditText textView) {
        return textView.getText().toString();
    }

    // Initializes views from XML
    private void bindViews(View view) {
        headerView = view.findViewById(R.id.dia_new_rec_header);
        tableView = view.findViewById(R.id.dia_new_rec_table);
        rankView = view.findViewById(R.id.dia_new_rec_rank);
        initialsInput = view.findViewById(R.id.edit_title_dialog);
        saveButton = view.findViewById(R.id.dia_record_save);
        // Routes taps to onClick, which compares the view against saveButton.
        saveButton.setOnClickListener(this);
    }

    // LOAD IN LISTS FOR ALL ELEMENTS
    private void loadAttemptedCounts() {
        // Each loader reads ranks 1 to 10 in order, so list index i holds rank i+1, the offset
        // that saveRecord's i-2 relies on.
        attemptedCountsList = new ArrayList<Integer>();
        for (int i = 1; i <= 10; i++) {
            attemptedCountsList.add(recordStore.getRecordAttempted(tableId, i));
        }
    }
    private void loadCorrectCounts() {
        correctCountsList = new ArrayList<Integer>();
        for (int i = 1; i <= 10; i++) {
            correctCountsList.add(recordStore.getRecordCorrect(tableId, i));
        }
    }
    private void loadDates() {
        datesList = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            datesList.add(recordStore.getRecordDate(tableId, i));
        }
    }
    private void loadInitials() {
        initialsList = new ArrayList<String>();
        for (int i = 1; i <= 10; i++) {
            initialsList.add(recordStore.getRecordInitials(tableId, i));
        }
    }
    private void loadTimes() {
        timesList = new ArrayList<Long>();
        for(int i = 1; i <= 10; i++) {
            timesList.add(recordStore.getRecordTime(tableId, i));
        }
    }
}
