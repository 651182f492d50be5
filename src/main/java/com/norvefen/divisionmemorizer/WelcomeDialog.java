/*
 * Shows the first-run welcome and consent dialog. Agreeing stores consent and related settings
 * through PreferenceStore and tells the host ActivityMain to continue setup. Declining stores
 * refusal and cancels the dialog, and any cancel, including back, finishes the host activity.
 */
package com.norvefen.divisionmemorizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class WelcomeDialog extends DialogFragment implements View.OnClickListener {

    Button agreeButton;
    Button disagreeButton;

    PreferenceStore prefs;

    private void bindViews(View v){
        agreeButton = v.findViewById(R.id.btn_agree);
        disagreeButton = v.findViewById(R.id.btn_do_not_agree);

        agreeButton.setOnClickListener(this);
        disagreeButton.setOnClickListener(this);

    }

    private void onAgree()
    {
        // Agreeing also stores this age id and turns review prompts off before consent is saved.
        prefs.setAgeId("AGE_NONE");
        prefs.setOkToPromptForReview(false);
        prefs.setConsent(true, 3);
        // The dialog is dismissed first; then the activity runs its post-consent setup and its
        // consent callback, in that order.
        dismiss();
        ((ActivityMain)getActivity()).setupAfterConsent(null);
        ((ActivityMain)getActivity()).onConsentGiven();


    }	// onAgree

    private void placeholder(){
    }

    /**
     * Refusal is saved before getDialog().cancel() runs.
     */
    private void onDisagree(){
        prefs.setConsent(false, 3);
        // Cancelling rather than dismissing goes through onCancel, which finishes the activity.
        getDialog().cancel();
    } // onDisagree

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so that both button handlers can save.
        prefs = new PreferenceStore(getActivity());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dia_welcome_screen, null);

        TextView welcomeText = v.findViewById(R.id.txt_welcome_to);
        welcomeText.setText( (getString(R.string.welcome_to) + "\n " + getString(R.string.app_name)) );

        TextView consentMessage = v.findViewById(R.id.txt_consent_message);
        consentMessage.setText( getString(R.string.app_name) + " " + getString(R.string.consent_message));

        TextView privacyPolicyLink = v.findViewById(R.id.txt_privacy_policy);
        privacyPolicyLink.setText(R.string.privacy_policy_link);
        // The link movement method makes links inside the privacy-policy text respond to taps.
        privacyPolicyLink.setMovementMethod(LinkMovementMethod.getInstance());

        bindViews(v);
        placeholder();
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Any cancel, whether from the decline button, back or a tap outside, finishes the host
        // activity.
        getActivity().finish();
        super.onCancel(dialog);
    }

    @Override
    public void onClick(View v) {
        if(v == agreeButton)
            onAgree();
        else if(v == disagreeButton)
            onDisagree();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
