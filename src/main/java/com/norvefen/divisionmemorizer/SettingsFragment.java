/*
 * Settings screen for the question count, the speech, sound and vibration toggles, and a
 * privacy-policy link. onCreate builds the PreferenceStore. onActivityCreated finds the views,
 * shows the stored question count and sets each check box from the stored flags, and onClick
 * dispatches taps. Panel taps are forwarded to their check boxes, so every toggle ends in
 * handleCheckBoxClick, which saves the flag and calls back into the host ActivityMain. The
 * question count is changed through QuestionsPickerDialog, which calls refreshQuestionCount on
 * this fragment.
 */
package com.norvefen.divisionmemorizer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    LinearLayout customPanel;
    TextView questionCountText;


    CheckBox speechCheckBox;
    LinearLayout speechPanel;

    CheckBox soundCheckBox;
    LinearLayout soundPanel;

    CheckBox vibrateCheckBox;
    LinearLayout vibrationPanel;

    LinearLayout privacyPanel;

    PreferenceStore prefs;

    private void bindViews(){
        // Views are looked up through the activity, so this only works once the fragment's layout
        // is attached to the activity's hierarchy, which is why it runs from onActivityCreated.
        customPanel = getActivity().findViewById(R.id.settings_custom_panel_1);
        customPanel.setOnClickListener(this);
        questionCountText = getActivity().findViewById(R.id.settings_numQ);

        speechPanel = getActivity().findViewById(R.id.settings_system_panel_speech);
        speechPanel.setOnClickListener(this);
        speechCheckBox = getActivity().findViewById(R.id.settings_speech_check_box);
        speechCheckBox.setOnClickListener(this);

        soundPanel = getActivity().findViewById(R.id.settings_system_panel_sound);
        soundPanel.setOnClickListener(this);
        soundCheckBox = getActivity().findViewById(R.id.settings_sound_check_box);
        soundCheckBox.setOnClickListener(this);

        vibrationPanel = getActivity().findViewById(R.id.settings_system_panel_vibration);
        vibrationPanel.setOnClickListener(this);
        vibrateCheckBox = getActivity().findViewById(R.id.settings_vibrate_check_box);
        vibrateCheckBox.setOnClickListener(this);

        privacyPanel = getActivity().findViewById(R.id.pnl_privacy_policy);
        privacyPanel.setOnClickListener(this);
    }

    private void handleCheckBoxClick(View v){
        // A CheckBox has already flipped its state by the time its click handler runs, so
        // isChecked gives the new value.
        boolean on = ((CheckBox)v).isChecked();

        if(v == speechCheckBox){
            // Turning speech on hands off to the activity's speech setup without writing the flag
            // here; turning it off saves false and shuts speech down.
            if(speechCheckBox.isChecked()){
                openSpeechSetup();
            }
            else{
                prefs.setSpeechPraiseOn(on);
                ((ActivityMain)getActivity()).shutdownSpeech();
            }
        }
        else if(v == soundCheckBox){
            // After saving, the activity reinitialises its sounds with the new setting.
            prefs.setSoundPraiseOn(on);
            ((ActivityMain)getActivity()).initSounds();
        }
        else if(v == vibrateCheckBox){
            prefs.setVibrationOn(on);
        }
    }

    private void openPrivacyPolicy(){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://blog.example/privacy-policy.html"));
        startActivity(browserIntent);
    }

    private void openSpeechSetup(){
        ((ActivityMain)getActivity()).initSpeech();
    }

    private void syncCheckBoxes(){
        speechCheckBox.setChecked(prefs.isSpeechPraiseOn());
        soundCheckBox.setChecked(prefs.isSoundPraiseOn());
        vibrateCheckBox.setChecked(prefs.isVibrationOn());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings, container,false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        boolean isMainActivity = context instanceof ActivityMain;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        updateQuestionCountLabel();
        syncCheckBoxes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(getActivity());
    }

    @Override
    public void onClick(View v) {
        if(v == customPanel){
            // Passing this fragment lets the dialog update the count label after a choice.
            QuestionsPickerDialog picker = new QuestionsPickerDialog(this);
            picker.show(getChildFragmentManager(),"DialogQuestionsChooser");
        }
        else if(v == speechPanel){
            // performClick toggles the box and then calls onClick again with the box itself, which
            // falls through to the final branch.
            speechCheckBox.performClick();
        }
        else if(v == soundPanel){
            soundCheckBox.performClick();
        }
        else if(v == vibrationPanel){
            vibrateCheckBox.performClick();
        }
        else if(v == privacyPanel){
            openPrivacyPolicy();
        }
        else
            handleCheckBoxClick(v);

    }

    public void refreshQuestionCount() {
        questionCountText.setText(Integer.toString(prefs.getQuestions()));
    }

    public void updateQuestionCountLabel() {
        questionCountText.setText(Integer.toString(prefs.getQuestions()));
    }

    /**
     * Lets other code clear the speech box without touching the stored flag.
     */
    public void uncheckSpeech(){
        speechCheckBox.setChecked(false);
    }
}
