/*
 * Shows the tutorial layout in a dialog whose done button closes it. onCreateDialog inflates the
 * layout, binds the button with this dialog as its click handler, and wraps the view in an
 * AlertDialog.
 */
package com.norvefen.divisionmemorizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class TutorialDialog extends DialogFragment implements View.OnClickListener {

    TextView doneButton;
    private void bindViews(View v){
        doneButton = v.findViewById(R.id.dia_tutorial_done);
        doneButton.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dia_tutorial, null);

        bindViews(v);
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onClick(View v) {
        // Only the done button dismisses; other views are ignored.
        if(v == doneButton)
            dismiss();
    }
}
