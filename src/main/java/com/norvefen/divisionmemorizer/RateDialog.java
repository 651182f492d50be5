/*
 * Asks the user to rate the app and adjusts, in PreferenceStore, when to ask again. Both buttons
 * go through onClick to a handler and then dismiss. Rating now, or dismissing with the check box
 * ticked, turns review prompts off; dismissing without the tick, or leaving any other way, pushes
 * the next prompt back by five startups. The rated flag links the buttons to onCancel, so a choice
 * made with a button is not followed by a second postponement.
 */
package com.norvefen.divisionmemorizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

public class RateDialog extends DialogFragment implements View.OnClickListener {

    PreferenceStore prefs;

    CheckBox dontShowAgainCheckBox;
    TextView dismissButton;
    TextView rateNowButton;

    /**
     * Set by either button handler and read by onCancel.
     */
    private boolean rated = false;

    private void bindViews(View v){
        dontShowAgainCheckBox = v.findViewById(R.id.dialog_checkbox_dont_show_again);
        dismissButton = v.findViewById(R.id.dia_rate_dismiss);
        dismissButton.setOnClickListener(this);
        rateNowButton = v.findViewById(R.id.dia_rate_rate_now);
        rateNowButton.setOnClickListener(this);
    }

    private void handleDismiss(){
        rated = true;
        if(dontShowAgainCheckBox.isChecked()){
            prefs.setOkToPromptForReview(false);
        }
        else{
            // Postpones the next prompt; for example, a stored need of 10 startups becomes 15.
            prefs.setNoOfStartupsNeeded(prefs.getNoOfStartupsNeeded() + 5);
        }
    }

    private void handleRateNow()
    {
        rated = true;
        prefs.setOkToPromptForReview(false);
        openPlayStore();
        showToast(getString(R.string.dialog_rate_toast_rate_now));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, before onCreateDialog, so it exists by the time any button is
        // tapped.
        prefs = new PreferenceStore(getActivity());

    }

    public void showToast(String whatToSay)
    {
        Toast.makeText(getActivity(), whatToSay, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside arrives here without a button, so the prompt is postponed in the
        // same way as an unchecked dismiss.
        if (!rated){
            prefs.setNoOfStartupsNeeded(prefs.getNoOfStartupsNeeded() + 5);
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v == dismissButton)
            handleDismiss();
        else if (v == rateNowButton)
            handleRateNow();
        else
            return;
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dia_rate_prompt, null);

        TextView mainMsg = v.findViewById(R.id.rate_content_txt);

        mainMsg.setText(getString(R.string.dialog_rate_text_1) + " "+
                        getString(R.string.app_name) + " "
                        + getString(R.string.dia_rate_content_2));


        bindViews(v);

        builder.setView(v);

        return builder.create();
    }

    public void openPlayStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The address is a string-resource prefix followed by this app's package name.
        intent.setData(Uri.parse(getString(R.string.rate_page_google) + getActivity().getPackageName()));
        startActivity(intent);
    }
}
