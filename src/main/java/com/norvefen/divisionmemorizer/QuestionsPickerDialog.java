/*
 * Lets the user choose between 12 and 24 questions per session and saves the choice.
 * onCreateDialog inflates the layout, reads the stored count from PreferenceStore to pre-check the
 * matching radio button, and wires both radio buttons and their surrounding panels. Every handler
 * writes the count, asks the owning SettingsFragment to redraw its label and closes the dialog.
 * The SettingsFragment passed to the constructor is the only link back to the screen that opened
 * it.
 */
package com.norvefen.divisionmemorizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

public class QuestionsPickerDialog extends DialogFragment {

    PreferenceStore prefs;
    SettingsFragment settings;
    public QuestionsPickerDialog(SettingsFragment settings){
        this.settings = settings;
    }

    /**
     * Null-guarded so the dialog still saves the count when it has no settings screen to update.
     */
    private void notifySettingsChanged(){
        if(settings != null)
            settings.refreshQuestionCount();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    @Override
    public void onPause()
    {
        // Dismissing on pause means the dialog is gone whenever its host pauses, so it does not
        // reappear after the user leaves and returns.
        dismiss();

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dia_q_picker, null);

        final RadioButton radio12 = v.findViewById(R.id.dialog_radio_1);
        final RadioButton radio24 = v.findViewById(R.id.dialog_radio_2);

        // Created here rather than in onCreate; the click handlers below use this instance.
        prefs = new PreferenceStore(getActivity());

        int numQuestions = prefs.getQuestions();
        // Only 12 and 24 have buttons, so any other stored count leaves both unchecked.
        switch(numQuestions){

            case 12:
                radio12.setChecked(true);
                break;

            case 24:
                radio24.setChecked(true);
                break;

            default:
        }

        radio12.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Each handler clears the other button itself so that only one shows as checked.
                radio24.setChecked(false);
                prefs.setQuestions(12);
                notifySettingsChanged();
                dismiss();
            }
        });

        radio24.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                radio12.setChecked(false);
                prefs.setQuestions(24);
                notifySettingsChanged();
                dismiss();
            }
        });

        LinearLayout panel12 = v.findViewById(R.id.dialog_theme_panel_1);
        LinearLayout panel24 = v.findViewById(R.id.dialog_theme_panel_2);

        // Tapping the panel around a button does the same as tapping the button, and also checks
        // it.
        panel12.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                radio12.setChecked(true);
                radio24.setChecked(false);
                prefs.setQuestions(12);
                notifySettingsChanged();
                dismiss();
            }
        });

        panel24.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                radio12.setChecked(false);
                radio24.setChecked(true);
                prefs.setQuestions(24);
                notifySettingsChanged();
                dismiss();
            }
        });

        builder.setView(v);

        return builder.create();
    }


}
