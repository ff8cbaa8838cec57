/*
 * Lets the user choose transcription service options for one file, prices them through a
 * background rate lookup, and writes the choices and the computed amount into the application's
 * shared file-info list before going back. onCreateView reads the file index from the arguments,
 * binds the widgets, restores saved defaults through setData and then attaches listeners. The
 * spinner choices cascade: the origin spinner refills the service spinner, and the service spinner
 * refills the turnaround spinner. Tapping done validates the spinners, then sendData copies the
 * selections into fields, may save them as defaults, and starts BackProcessGetAmount. Its
 * background step fills mStatusData from those fields, and its completion step writes them through
 * setDataIntoParser and sums the returned rates into a per-minute total and an amount.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.FileServiceInfo;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.MyApplication;
import com.galdadex.android.utils.StaticData;

@SuppressLint("InflateParams")
public class SelectServiceFragment extends Fragment implements View.OnClickListener {

    private View mView;

    private MyFragmentActivity mActivity;
    private MyApplication mApplication;
    /**
     * Editor on the application's shared preferences, created once in onCreateView and committed
     * only in sendData, whether or not defaults are being saved.
     */
    SharedPreferences.Editor mEditor;
    private Spinner mSpinnerOriginalAudioIs, mSpinnerSelectService, mSpinnerAudioQualityIs, mSpinnerTurnedAroundTime, mSpinnerNumberOfSpeakers, mSpinnerTranslationService;
    private EditText mTextViewSpecialInstructions, mEditTextThickAccent, mEditTextMedicalOrScientific, mEditTextNoOfSpekers;
    private TextView mTextViewFileFormate, mTextViewDone;
    private LinearLayout mLinearLayoutAudioQuality, mLinearLayoutMedicalOrScientific, mLinearLayoutThckAccent;
    private RadioGroup mRadioGroupFileFormate, mRadioGroupTimeStamp;
    private RadioButton mRadioButtonAudio, mRadioButtonVideo, mRadioButton60Second, mRadioButton30Second, mRadioButton15Second, mRadioButton10Second, mRadioButtonStartEndQA;
    private CheckBox mCheckBoxDefault, mCheckBoxVerbatim, mCheckBoxGrammarCorrected, mCheckBoxNotarization, mCheckBoxTimeStamp, mCheckBoxExtraService;
    private CheckBox mCheckBoxAudioQuality1, mCheckBoxAudioQuality2, mCheckBoxAudioQuality3, mCheckBoxAudioQuality4, mCheckBoxAudioQuality5, mCheckBoxAudioQuality6;
    private ProgressDialog mProgressDialog;

    /**
     * Index into the application's file-info list for the file being configured; it is read from
     * the arguments in onCreateView and is the only index the pricing loop writes to.
     */
    int mIntCurrentPosition = -1;

    private BackProcessGetAmount mBackProcessGetAmount;
    /**
     * mCurrentMethod is set from the task's first parameter in doInBackground and checked again in
     * onPostExecute; sendData always passes mMethodgetAmount, so both checks pass for the task
     * this fragment starts.
     */
    private String mCurrentMethod = "", mMethodgetAmount = "getAmount";
    private StatusData mStatusData;
    /**
     * Values gathered by sendData and passed to the rate lookup. The three extra-service flags are
     * "1" or "0". timestamp is a code, "1" to "5" from the radio group or "0" when the box is
     * unchecked, that sendData also saves through Integer.parseInt. timestampService and
     * timestampServiceRate hold the chosen button's label and its fixed rate string and go only
     * into the file info.
     */
    String service_name, audio_quality, speakers, tat, verbatin, grammer, notri, timestamp = "1", timestampService = "", timestampServiceRate = "0";
    /**
     * Send values that line up position by position with the turnaround_time_selected entries;
     * sendData reads from this array only when isArrayChanged is true.
     */
    String[] mStringsTATValue;
    /**
     * True only while the turnaround spinner holds turnaround_time_selected, that is origin 1 with
     * service 1; it is reset to false at the start of every setTurnAroundAdapter call.
     */
    boolean isArrayChanged = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_selected_services, container, false);
        mActivity = (MyFragmentActivity) getActivity();
        mApplication = (MyApplication) mActivity.getApplication();

        mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_select_service_details));

        mEditor = mActivity.getMyApplication().getSharedPreferences().edit();
        // The caller must supply arguments holding this key; Bundle.getInt returns 0 when the key
        // is absent, which would point at the first file.
        mIntCurrentPosition = getArguments().getInt(getString(R.string.intent_position));
        // Empty holder that the rate lookup in doInBackground replaces with its result.
        mStatusData = new StatusData();
        mStringsTATValue = getResources().getStringArray(R.array.turnaround_time_selected_value);
        // Widget lookup also runs setData, so saved defaults are restored before registerOnClick
        // attaches the spinner and checkbox listeners; only the timestamp radio group listener is
        // attached earlier and reacts to the restore.
        getWidgetRefrence(mView);
        registerOnClick();
        return mView;
    }

    /**
     * Binds every widget from the inflated view, attaches the timestamp radio group listener, and
     * ends by calling setData, which needs all the widgets bound.
     */
    private void getWidgetRefrence(View v) {
        mSpinnerOriginalAudioIs = (Spinner) v.findViewById(R.id.fragment_select_services_textview_original_audio_is);
        mSpinnerSelectService = (Spinner) v.findViewById(R.id.fragment_select_services_textview_select_service);
        mTextViewFileFormate = (TextView) v.findViewById(R.id.fragment_selected_services_textview_file_formate);
        mSpinnerAudioQualityIs = (Spinner) v.findViewById(R.id.fragment_select_services_textview_audio_quality);
        mSpinnerTurnedAroundTime = (Spinner) v.findViewById(R.id.fragment_select_services_textview_turnedaround_time);
        mSpinnerNumberOfSpeakers = (Spinner) v.findViewById(R.id.fragment_select_services_textview_no_of_speakers);
        mSpinnerTranslationService = (Spinner) v.findViewById(R.id.fragment_select_services_textview_select_trans_service);
        mTextViewSpecialInstructions = (EditText) v.findViewById(R.id.fragment_select_services_edittext_special_instruction);
        mEditTextNoOfSpekers = (EditText) v.findViewById(R.id.fragment_select_services_edittext_no_of_speakers);
        mLinearLayoutAudioQuality = (LinearLayout) v.findViewById(R.id.fragment_select_services_linear_audio_quality);
        mRadioGroupFileFormate = (RadioGroup) v.findViewById(R.id.fragment_select_services_radiogroup_formate);
        mRadioGroupTimeStamp = (RadioGroup) v.findViewById(R.id.fragment_select_services_radiogroup_time_stamp);
        // Each button maps to a code sent to the rate lookup and a rate string stored with the
        // file: 60 s gives "1" and "0.50", 30 s "2" and "0.60", 15 s "4" and "0.70", 10 s "5" and
        // "1.00", start/end Q&A "3" and "0.80". setData uses the same code-to-button mapping when
        // restoring, so the two switches must change together. The listener reads button fields
        // assigned further down, which works because it fires only from setData or a user tap.
        mRadioGroupTimeStamp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.fragment_select_services_radiobtn_60_second: {
                        timestamp = "1";
                        timestampService = mRadioButton60Second.getText().toString();
                        timestampServiceRate = "0.50";
                    }
                    break;
                    case R.id.fragment_select_services_radiobtn_30_second: {
                        timestamp = "2";
                        timestampService = mRadioButton30Second.getText().toString();
                        timestampServiceRate = "0.60";
                    }
                    break;
                    case R.id.fragment_select_services_radiobtn_15_second: {
                        timestamp = "4";
                        timestampService = mRadioButton15Second.getText().toString();
                        timestampServiceRate = "0.70";
                    }
                    break;
                    case R.id.fragment_select_services_radiobtn_10_second: {
                        timestamp = "5";
                        timestampService = mRadioButton10Second.getText().toString();
                        timestampServiceRate = "1.00";
                    }
                    break;
                    case R.id.fragment_select_services_radiobtn_start_end_qa: {
                        timestamp = "3";
                        timestampService = mRadioButtonStartEndQA.getText().toString();
                        timestampServiceRate = "0.80";
                    }
                    break;
                    default:
                        break;
                }
            }
        });


        mRadioButtonAudio = (RadioButton) v.findViewById(R.id.fragment_select_services_radiobtn_audio);
        mRadioButtonVideo = (RadioButton) v.findViewById(R.id.fragment_select_services_radiobtn_video);
        mRadioButton60Second = (RadioButton) v.findViewById(R.id.fragment_select_services_radiobtn_60_second);
        mRadioButton30Second = (RadioButton) v.findViewById(R.id.fragment_select_services_radiobtn_30_second);
        mRadioButton15Second = (RadioButton) v.findViewById(R.id.fragment_select_services_radiobtn_15_second);
        mRadioButton10Second = (RadioButton) v.findViewById(R.id.fragment_select_services_radiobtn_10_second);
        mRadioButtonStartEndQA = (RadioButton) v.findViewById(R.id.fragment_select_services_radiobtn_start_end_qa);
        mCheckBoxDefault = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_default);
        mCheckBoxVerbatim = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_verbatim);
        mCheckBoxGrammarCorrected = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_grammar_corrected);
        mCheckBoxNotarization = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_notarization);
        mCheckBoxTimeStamp = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_time_stamp);
        mCheckBoxExtraService = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_extra_service);
        mCheckBoxAudioQuality1 = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_audio_quality1);
        mCheckBoxAudioQuality2 = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_audio_quality2);
        mCheckBoxAudioQuality3 = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_audio_quality3);
        mCheckBoxAudioQuality4 = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_audio_quality4);
        mCheckBoxAudioQuality5 = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_audio_quality5);
        mCheckBoxAudioQuality6 = (CheckBox) v.findViewById(R.id.fragment_select_services_checkbox_audio_quality6);
        mEditTextThickAccent = (EditText) v.findViewById(R.id.fragment_select_services_edittext_audio_quality5);
        mEditTextMedicalOrScientific = (EditText) v.findViewById(R.id.fragment_select_services_edittext_audio_quality6);
        mLinearLayoutThckAccent = (LinearLayout) v.findViewById(R.id.fragment_select_services_linear_audio_quality5);
        mLinearLayoutMedicalOrScientific = (LinearLayout) v.findViewById(R.id.fragment_select_services_linear_audio_quality6);
        mTextViewDone = (TextView) v.findViewById(R.id.fragment_file_service_textview_submit);
        // Runs last so that every widget it fills or checks has already been looked up.
        setData();
    }

    /**
     * The checkbox listeners here are attached after setData, so the checks it restores do not run
     * them. The spinner listeners still react to the spinners' selections once the spinners are
     * laid out, which is how the service and turnaround lists first get filled.
     */
    private void registerOnClick() {
        mTextViewDone.setOnClickListener(this);
        mTextViewSpecialInstructions.setOnClickListener(this);
        // Only the service list is rebuilt here; the turnaround list is rebuilt by the service
        // spinner's listener.
        mSpinnerOriginalAudioIs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                setServiceAdapter(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mSpinnerSelectService.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 1 of the service list is the only one that shows the audio/video file
                // format choice. Every selection also rebuilds the turnaround list, because its
                // contents depend on both the origin and the service.
                if (position == 1) {
                    mTextViewFileFormate.setVisibility(View.VISIBLE);
                    mRadioGroupFileFormate.setVisibility(View.VISIBLE);
                } else {
                    mTextViewFileFormate.setVisibility(View.GONE);
                    mRadioGroupFileFormate.setVisibility(View.GONE);
                }
                setTurnAroundAdapter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mSpinnerAudioQualityIs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Only position 2 shows the detailed audio quality boxes. Any other choice hides
                // and unchecks all six, so no hidden box is sent; unchecking boxes 5 and 6 also
                // runs their listeners, which hide and clear their text fields.
                if (position == 2) {
                    mLinearLayoutAudioQuality.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutAudioQuality.setVisibility(View.GONE);

                    mCheckBoxAudioQuality1.setChecked(false);
                    mCheckBoxAudioQuality2.setChecked(false);
                    mCheckBoxAudioQuality3.setChecked(false);
                    mCheckBoxAudioQuality4.setChecked(false);
                    mCheckBoxAudioQuality5.setChecked(false);
                    mCheckBoxAudioQuality6.setChecked(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        mSpinnerNumberOfSpeakers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 2 asks for a typed speaker count; onClick refuses to continue while
                // that field is empty in this case.
                if (position == 2) {
                    mEditTextNoOfSpekers.setVisibility(View.VISIBLE);
                } else {
                    mEditTextNoOfSpekers.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Checking the box always starts at the 60-second option. The label and rate are set here
        // as well because setChecked(true) on a radio button that is already checked does not fire
        // the group listener. Unchecking clears the label and rate but leaves timestamp, which
        // sendData sets to "0" instead.
        // The code "1" is set here for the same reason.
        mCheckBoxTimeStamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    mRadioGroupTimeStamp.setVisibility(View.VISIBLE);
                    timestamp = "1";
                    timestampService = mRadioButton60Second.getText().toString();
                    timestampServiceRate = "0.50";
                    mRadioButton60Second.setChecked(true);
                } else {
                    mRadioGroupTimeStamp.setVisibility(View.GONE);
                    timestampService = "";
                    timestampServiceRate = "0";
                }
            }
        });

        mCheckBoxAudioQuality5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    mLinearLayoutThckAccent.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutThckAccent.setVisibility(View.GONE);
                }
                // Cleared on every toggle, so text typed for the thick accent box is lost when the
                // box is unchecked and starts empty when it is checked again.
                mEditTextThickAccent.setText("");
            }
        });
        mCheckBoxAudioQuality6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isCheck) {
                if (isCheck) {
                    mLinearLayoutMedicalOrScientific.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutMedicalOrScientific.setVisibility(View.GONE);
                }
                // Cleared on every toggle for the same reason as the thick accent field.
                mEditTextMedicalOrScientific.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The && chain stops at the first spinner still on its placeholder, so only one message is
        // shown, checked in the order origin, service, quality, turnaround, speakers.
        if (v == mTextViewDone) {
            if (validateData(getString(R.string.validation_original_audio), mSpinnerOriginalAudioIs) && validateData(getString(R.string.validation_service), mSpinnerSelectService)
                    && validateData(getString(R.string.validation_audio_quality), mSpinnerAudioQualityIs) && validateData(getString(R.string.validation_turn_around), mSpinnerTurnedAroundTime)
                    && validateData(getString(R.string.validation_select_no_speaker), mSpinnerNumberOfSpeakers)) {
                String mStringNoSpeaker = mEditTextNoOfSpekers.getText().toString().trim();
                if (mSpinnerNumberOfSpeakers.getSelectedItemPosition() == 2 && mStringNoSpeaker.length() == 0) {
                    mActivity.getCommonMethod().showDialog("", getString(R.string.validation_enter_no_speaker), false);
                } else {
                    mActivity.getMyApplication().sendClickTrackReport("Click", "File Service Done Button");
                    sendData();
                }
            }
        }
    }

    /**
     * Treats position 0 as the unselected placeholder: it shows the message and returns false,
     * otherwise returns true. Every spinner validated here relies on its first entry being that
     * placeholder.
     */
    public boolean validateData(String message, Spinner mSpinner) {
        boolean isValid = false;
        if (mSpinner.getSelectedItemPosition() == 0) {
            mActivity.getCommonMethod().showDialog("", message, false);
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Reads the selections into the fields the background task passes to the rate lookup, then
     * starts that task. It must run on the UI thread before the task, since doInBackground reads
     * these fields rather than its parameters.
     */
    public void sendData() {
        // Validation in onClick has already ruled out position 0, so each spinner has a real entry
        // selected and its display text is what gets sent.
        service_name = mSpinnerSelectService.getSelectedItem().toString();
        audio_quality = mSpinnerAudioQualityIs.getSelectedItem().toString();
        speakers = mSpinnerNumberOfSpeakers.getSelectedItem().toString();
        // When isArrayChanged is true, the value comes from mStringsTATValue at the same position,
        // so selecting the third turnaround entry (position 2) sends mStringsTATValue[2] instead
        // of its display text; otherwise the display text itself is sent.
        if (isArrayChanged) {
            tat = mStringsTATValue[mSpinnerTurnedAroundTime.getSelectedItemPosition()];
        } else {
            tat = mSpinnerTurnedAroundTime.getSelectedItem().toString();
        }
        verbatin = mCheckBoxVerbatim.isChecked() ? "1" : "0";
        grammer = mCheckBoxGrammarCorrected.isChecked() ? "1" : "0";
        notri = mCheckBoxNotarization.isChecked() ? "1" : "0";
        // This assigns the field, so timestamp stays "0" until the radio group listener or the
        // timestamp box sets it again.
        if (!mCheckBoxTimeStamp.isChecked()) {
            timestamp = "0";
        }
        // With the default box checked, every spinner position, the file format (0 for audio, 1
        // otherwise), the checkbox states and the timestamp code are stored so setData and the
        // adapter methods can restore them next time. With it unchecked, only the false flag is
        // stored, which stops setData from restoring the rest.
        if (mCheckBoxDefault.isChecked()) {
            mEditor.putBoolean(getString(R.string.sp_service_default), mCheckBoxDefault.isChecked());
            mEditor.putInt(getString(R.string.sp_service_orginial), mSpinnerOriginalAudioIs.getSelectedItemPosition());
            mEditor.putInt(getString(R.string.sp_service_service), mSpinnerSelectService.getSelectedItemPosition());
            mEditor.putInt(getString(R.string.sp_service_file_formate), mRadioButtonAudio.isChecked() ? 0 : 1);
            mEditor.putInt(getString(R.string.sp_service_quality), mSpinnerAudioQualityIs.getSelectedItemPosition());

            mEditor.putBoolean(getString(R.string.sp_service_audio_quality1), mCheckBoxAudioQuality1.isChecked());
            mEditor.putBoolean(getString(R.string.sp_service_audio_quality2), mCheckBoxAudioQuality2.isChecked());
            mEditor.putBoolean(getString(R.string.sp_service_audio_quality3), mCheckBoxAudioQuality3.isChecked());
            mEditor.putBoolean(getString(R.string.sp_service_audio_quality4), mCheckBoxAudioQuality4.isChecked());
            mEditor.putBoolean(getString(R.string.sp_service_audio_quality5), mCheckBoxAudioQuality5.isChecked());
            mEditor.putBoolean(getString(R.string.sp_service_audio_quality6), mCheckBoxAudioQuality6.isChecked());

            mEditor.putInt(getString(R.string.sp_service_tat), mSpinnerTurnedAroundTime.getSelectedItemPosition());
            mEditor.putInt(getString(R.string.sp_service_speakers), mSpinnerNumberOfSpeakers.getSelectedItemPosition());

            mEditor.putBoolean(getString(R.string.sp_service_verbatim), mCheckBoxVerbatim.isChecked());
            mEditor.putBoolean(getString(R.string.sp_service_grammer), mCheckBoxGrammarCorrected.isChecked());
            mEditor.putBoolean(getString(R.string.sp_service_notri), mCheckBoxNotarization.isChecked());

            // timestamp is "0" here when the box is unchecked, and setData restores 0 as an
            // unchecked box with the radio group hidden.
            mEditor.putInt(getString(R.string.sp_service_timestamp), Integer.parseInt(timestamp));

            mEditor.commit();
        } else {
            mEditor.putBoolean(getString(R.string.sp_service_default), mCheckBoxDefault.isChecked());
            mEditor.commit();
        }

        mBackProcessGetAmount = new BackProcessGetAmount();
        // mMethodgetAmount is the only method name the task acts on.
        StaticData.executeAsyncTask(mBackProcessGetAmount, new String[]{mMethodgetAmount});
    }

    /**
     * Fills the three fixed spinners and, when the saved default flag is true, restores the saved
     * positions and checks. The service and turnaround positions are not set here;
     * setServiceAdapter and setTurnAroundAdapter apply them after rebuilding their lists from the
     * origin and service choices.
     */
    public void setData() {
        String[] mArrayOriginalAudio = getResources().getStringArray(R.array.original_audio_is);
        ArrayAdapter<String> mAdapterOriginalAudio = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayOriginalAudio);
        mAdapterOriginalAudio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerOriginalAudioIs.setAdapter(mAdapterOriginalAudio);

        String[] mArrayAudioQuality = getResources().getStringArray(R.array.audio_quality_selected);
        ArrayAdapter<String> mAdapterAudioQuality = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayAudioQuality);
        mAdapterAudioQuality.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerAudioQualityIs.setAdapter(mAdapterAudioQuality);

        String[] mArrayNoOfSpeaker = getResources().getStringArray(R.array.number_of_speakers_selected);
        ArrayAdapter<String> mAdapterNoOfSpeaker = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayNoOfSpeaker);
        mAdapterNoOfSpeaker.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerNumberOfSpeakers.setAdapter(mAdapterNoOfSpeaker);

        mCheckBoxDefault.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_default), false));
        if (mCheckBoxDefault.isChecked()) {
            mSpinnerOriginalAudioIs.setSelection(mActivity.getMyApplication().getSharedPreferences().getInt(getString(R.string.sp_service_orginial), 0));

            mSpinnerAudioQualityIs.setSelection(mActivity.getMyApplication().getSharedPreferences().getInt(getString(R.string.sp_service_quality), 0));
            // 0 restores the audio button and any other value the video button, matching how
            // sendData stores the format.
            if (mActivity.getMyApplication().getSharedPreferences().getInt(getString(R.string.sp_service_file_formate), 0) == 0) {
                mRadioButtonAudio.setChecked(true);
            } else {
                mRadioButtonVideo.setChecked(true);
            }

            // These checks are restored even when the saved quality is not position 2; once the
            // quality spinner's listener runs with another position, it unchecks them again.
            mCheckBoxAudioQuality1.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_audio_quality1), false));
            mCheckBoxAudioQuality2.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_audio_quality2), false));
            mCheckBoxAudioQuality3.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_audio_quality3), false));
            mCheckBoxAudioQuality4.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_audio_quality4), false));
            mCheckBoxAudioQuality5.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_audio_quality5), false));
            mCheckBoxAudioQuality6.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_audio_quality6), false));


            mSpinnerNumberOfSpeakers.setSelection(mActivity.getMyApplication().getSharedPreferences().getInt(getString(R.string.sp_service_speakers), 0));

            mCheckBoxVerbatim.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_verbatim), false));
            mCheckBoxGrammarCorrected.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_grammer), false));
            mCheckBoxNotarization.setChecked(mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_service_notri), false));


            // This local shadows the field; checking a radio button below runs the group listener,
            // which sets the field, label and rate to match the restored code.
            int timestamp = mActivity.getMyApplication().getSharedPreferences().getInt(getString(R.string.sp_service_timestamp), 0);
            // Visibility is set directly because the timestamp box listener is not attached yet
            // while setData runs, so checking the box here does not show or hide the group.
            if (timestamp == 0) {
                mCheckBoxTimeStamp.setChecked(false);
                mRadioGroupTimeStamp.setVisibility(View.GONE);
            } else {
                mCheckBoxTimeStamp.setChecked(true);
                mRadioGroupTimeStamp.setVisibility(View.VISIBLE);
                // Codes outside 1 to 5 leave the box checked and the group shown with no button
                // chosen by this switch.
                switch (timestamp) {
                    case 1: {
                        mRadioButton60Second.setChecked(true);
                    }
                    break;
                    case 2: {
                        mRadioButton30Second.setChecked(true);
                    }
                    break;
                    case 3: {
                        mRadioButtonStartEndQA.setChecked(true);
                    }
                    break;
                    case 4: {
                        mRadioButton15Second.setChecked(true);
                    }
                    break;
                    case 5: {
                        mRadioButton10Second.setChecked(true);
                    }
                    break;
                    default: {
                    }
                    break;
                }
            }
        }
    }

    /**
     * Chooses the service list from the origin position: 0 gives the array_blank list; 1, 2 and 3
     * give the English, Spanish and Spanish-English lists; any other position leaves the current
     * adapter in place.
     */
    public void setServiceAdapter(int mIntOriginalAudioIs) {
        if (mIntOriginalAudioIs == 0) {
            String[] mArrayService = getResources().getStringArray(R.array.array_blank);
            ArrayAdapter<String> mAdapterService = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayService);
            mAdapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerSelectService.setAdapter(mAdapterService);
        } else if (mIntOriginalAudioIs == 1) {
            String[] mArrayService = getResources().getStringArray(R.array.stricaly_english_selected);
            ArrayAdapter<String> mAdapterService = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayService);
            mAdapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerSelectService.setAdapter(mAdapterService);
        } else if (mIntOriginalAudioIs == 2) {
            String[] mArrayService = getResources().getStringArray(R.array.stricaly_spanish_selected);
            ArrayAdapter<String> mAdapterService = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayService);
            mAdapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerSelectService.setAdapter(mAdapterService);
        } else if (mIntOriginalAudioIs == 3) {
            String[] mArrayService = getResources().getStringArray(R.array.stricaly_spanish_english_selected);
            ArrayAdapter<String> mAdapterService = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayService);
            mAdapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerSelectService.setAdapter(mAdapterService);
        }
        // When defaults are on, the saved service position is reapplied after every origin change,
        // not only on first load; getInt falls back to 0, the placeholder, when nothing was saved.
        if (mCheckBoxDefault.isChecked()) {
            mSpinnerSelectService.setSelection(mActivity.getMyApplication().getSharedPreferences().getInt(getString(R.string.sp_service_service), 0));
        }
    }

    /**
     * Picks the turnaround list from the current origin and service positions. Either at 0 gives
     * the blank list. Origin 1 with service 1 uses turnaround_time_selected and sets
     * isArrayChanged; pairs 1/2, 2/2 and 3/2 use the good-audio list and pairs 2/1 and 3/1 the
     * Spanish-to-Spanish list, all leaving it false. A pair with neither value 0 that is not
     * listed keeps the previous turnaround adapter.
     */
    public void setTurnAroundAdapter() {
        int mIntSelectedOriginalAudio = mSpinnerOriginalAudioIs.getSelectedItemPosition();
        int mIntSelectedService = mSpinnerSelectService.getSelectedItemPosition();

        isArrayChanged = false;

        if (mIntSelectedOriginalAudio == 0 || mIntSelectedService == 0) {
            String[] mArrayTurnAround = getResources().getStringArray(R.array.array_blank);
            ArrayAdapter<String> mAdapterTurnAround = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayTurnAround);
            mAdapterTurnAround.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTurnedAroundTime.setAdapter(mAdapterTurnAround);
        }

        if (mIntSelectedOriginalAudio == 1 && mIntSelectedService == 1) {
            String[] mArrayTurnAround = getResources().getStringArray(R.array.turnaround_time_selected);
            ArrayAdapter<String> mAdapterTurnAround = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayTurnAround);
            mAdapterTurnAround.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTurnedAroundTime.setAdapter(mAdapterTurnAround);
            isArrayChanged = true;

            // The translation spinner gets a list in some branches, but each handled pair hides
            // both it and the extra service box.
            String[] mArrayService = getResources().getStringArray(R.array.instruction_or_note_selected);
            ArrayAdapter<String> mAdapterService = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayService);
            mAdapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTranslationService.setAdapter(mAdapterService);
            mSpinnerTranslationService.setVisibility(View.GONE);
            mCheckBoxExtraService.setVisibility(View.GONE);
        } else if (mIntSelectedOriginalAudio == 1 && mIntSelectedService == 2) {
            String[] mArrayTurnAround = getResources().getStringArray(R.array.good_audio_turnaround_time_selected);
            ArrayAdapter<String> mAdapterTurnAround = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayTurnAround);
            mAdapterTurnAround.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTurnedAroundTime.setAdapter(mAdapterTurnAround);

            mSpinnerTranslationService.setVisibility(View.GONE);
            mCheckBoxExtraService.setVisibility(View.GONE);
        } else if (mIntSelectedOriginalAudio == 2 && mIntSelectedService == 1) {
            String[] mArrayTurnAround = getResources().getStringArray(R.array.good_audio_spanish_to_spanis_turnaround_time_selected);
            ArrayAdapter<String> mAdapterTurnAround = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayTurnAround);
            mAdapterTurnAround.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTurnedAroundTime.setAdapter(mAdapterTurnAround);

            String[] mArrayService = getResources().getStringArray(R.array.instruction_only_english);
            ArrayAdapter<String> mAdapterService = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayService);
            mAdapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTranslationService.setAdapter(mAdapterService);

            mSpinnerTranslationService.setVisibility(View.GONE);
            mCheckBoxExtraService.setVisibility(View.GONE);
        } else if (mIntSelectedOriginalAudio == 2 && mIntSelectedService == 2) {
            String[] mArrayTurnAround = getResources().getStringArray(R.array.good_audio_turnaround_time_selected);
            ArrayAdapter<String> mAdapterTurnAround = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayTurnAround);
            mAdapterTurnAround.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTurnedAroundTime.setAdapter(mAdapterTurnAround);

            mSpinnerTranslationService.setVisibility(View.GONE);
            mCheckBoxExtraService.setVisibility(View.GONE);
        } else if (mIntSelectedOriginalAudio == 3 && mIntSelectedService == 2) {
            String[] mArrayTurnAround = getResources().getStringArray(R.array.good_audio_turnaround_time_selected);
            ArrayAdapter<String> mAdapterTurnAround = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayTurnAround);
            mAdapterTurnAround.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTurnedAroundTime.setAdapter(mAdapterTurnAround);

            mSpinnerTranslationService.setVisibility(View.GONE);
            mCheckBoxExtraService.setVisibility(View.GONE);
        } else if (mIntSelectedOriginalAudio == 3 && mIntSelectedService == 1) {
            String[] mArrayTurnAround = getResources().getStringArray(R.array.good_audio_spanish_to_spanis_turnaround_time_selected);
            ArrayAdapter<String> mAdapterTurnAround = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayTurnAround);
            mAdapterTurnAround.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTurnedAroundTime.setAdapter(mAdapterTurnAround);

            String[] mArrayService = getResources().getStringArray(R.array.instruction_only_english);
            ArrayAdapter<String> mAdapterService = new ArrayAdapter<String>(mActivity, R.layout.row_spinner_selected, mArrayService);
            mAdapterService.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerTranslationService.setAdapter(mAdapterService);

            mSpinnerTranslationService.setVisibility(View.GONE);
            mCheckBoxExtraService.setVisibility(View.GONE);
        }

        // The saved turnaround position is reapplied after each rebuild while defaults are on,
        // against whichever list was just set.
        if (mCheckBoxDefault.isChecked()) {
            mSpinnerTurnedAroundTime.setSelection(mActivity.getMyApplication().getSharedPreferences().getInt(getString(R.string.sp_service_tat), 0));

        }
    }

    /**
     * Copies this form's selections into the file info at the given index of the application's
     * list. service_name, tat and the verbatim, grammar and notarization flags come from fields
     * set by sendData, so it must run after sendData; the rest is read straight from the widgets.
     * The timestamp flag is taken from the checkbox, and its label and rate are "" and "0" when
     * the box is unchecked.
     */
    public void setDataIntoParser(int mIntCurrentPosition) {
        mApplication.getFileInfos().get(mIntCurrentPosition).setServiceName(service_name);
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioQuality(mSpinnerAudioQualityIs.getSelectedItem().toString());
        mApplication.getFileInfos().get(mIntCurrentPosition).setSpeaker(mSpinnerNumberOfSpeakers.getSelectedItem().toString());
        mApplication.getFileInfos().get(mIntCurrentPosition).setTurnAroundTime(tat);
        mApplication.getFileInfos().get(mIntCurrentPosition).setInstruction(mTextViewSpecialInstructions.getText().toString());
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioBgNoice(mCheckBoxAudioQuality1.isChecked() ? "1" : "0");
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioPSeaking(mCheckBoxAudioQuality2.isChecked() ? "1" : "0");
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioLowSpeaking(mCheckBoxAudioQuality3.isChecked() ? "1" : "0");
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioPoorlyRecord(mCheckBoxAudioQuality4.isChecked() ? "1" : "0");
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioThinkAccent(mCheckBoxAudioQuality5.isChecked() ? "1" : "0");
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioMedical(mCheckBoxAudioQuality6.isChecked() ? "1" : "0");
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioThinkAccentText(mEditTextThickAccent.getText().toString());
        mApplication.getFileInfos().get(mIntCurrentPosition).setAudioMedicalText(mEditTextMedicalOrScientific.getText().toString());
        mApplication.getFileInfos().get(mIntCurrentPosition).setSpeakerMul(mEditTextNoOfSpekers.getText().toString());

        mApplication.getFileInfos().get(mIntCurrentPosition).setExtraVerbatim(verbatin);
        mApplication.getFileInfos().get(mIntCurrentPosition).setExtraGrammarCorrect(grammer);
        mApplication.getFileInfos().get(mIntCurrentPosition).setExtraNotarization(notri);
        mApplication.getFileInfos().get(mIntCurrentPosition).setExtraTimeStamp(mCheckBoxTimeStamp.isChecked() ? "1" : "0");
        mApplication.getFileInfos().get(mIntCurrentPosition).setExtraTimeStampSubServices(timestampService);
        mApplication.getFileInfos().get(mIntCurrentPosition).setExtraTimeStampSubServices_rate(timestampServiceRate);
    }

    /**
     * Runs the rate lookup off the UI thread and, on success, stores the selections and price for
     * the current file and leaves the screen. Its results travel through the outer fields
     * mStatusData and mCurrentMethod rather than the return value, which is always null.
     */
    public class BackProcessGetAmount extends AsyncTask<String, Void, String> {
        String responseData = "";

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog that stays up until onPostExecute or onDestroy dismisses it.
            mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.dialog_loading), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            mCurrentMethod = params[0];
            if (mCurrentMethod.equalsIgnoreCase(mMethodgetAmount)) {
                // The common method's result is cast back to StatusData and replaces mStatusData;
                // failures are reported through its isNetError and isError flags, which
                // onPostExecute checks.
                mStatusData = (StatusData) mActivity.getCommonMethod().getServiceRateBaseOnFileProperty(service_name, audio_quality, tat, speakers, verbatin, grammer, notri, timestamp, mStatusData);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // A network error is reported before any other error; in either case nothing is
            // written and the screen stays open, so the user can tap done again.
            if (mActivity.getCommonMethod().isNetError) {
                mActivity.getCommonMethod().showDialog("", getString(R.string.validation_no_internet), false);
            } else if (mActivity.getCommonMethod().isError) {
                mActivity.getCommonMethod().showDialog("", getString(R.string.validation_failed), false);
            } else {
                if (mCurrentMethod.equalsIgnoreCase(mMethodgetAmount)) {
                    // size is one past mIntCurrentPosition, so the loop body runs exactly once,
                    // for the current file.
                    int size = (mIntCurrentPosition + 1);
                    for (int i = mIntCurrentPosition; i < size; i++) {
                        setDataIntoParser(i);
                        // Each rate arrives as a string and is parsed here, so a null or
                        // non-numeric rate makes parseDouble throw.
                        double v_base = Double.parseDouble(mStatusData.getBaserate());
                        double v_verbatin = Double.parseDouble(mStatusData.getVerbatinrate());
                        double v_grammer = Double.parseDouble(mStatusData.getGrammerrate());
                        double v_notri = Double.parseDouble(mStatusData.getNotrirate());
                        double v_timestamp = Double.parseDouble(mStatusData.getTimestamprate());


                        // The per-minute total is the sum of the five rates; for example base
                        // 1.00, verbatim 0.25, grammar 0, notarization 0 and timestamp 0.50 give
                        // 1.75, stored as the base rate.
                        double total = v_base + v_verbatin + v_grammer + v_notri + v_timestamp;
                        mApplication.getFileInfos().get(i).setBaseRate(String.valueOf(total));
                        // The amount is set only when the file already has minutes: 10 minutes at
                        // 1.75 gives "17.50". String.format uses the default locale, so the
                        // decimal separator follows it. With empty minutes the previous amount is
                        // left unchanged.
                        if (mApplication.getFileInfos().get(i).getMinutes().length() > 0) {
                            double page = Double.parseDouble(mApplication.getFileInfos().get(i).getMinutes());
                            double final_total = page * total;
                            mApplication.getFileInfos().get(i).setAmount(String.format("%.2f", final_total));
                        }
                    }
                    // Leaves the screen only after the file info has been updated.
                    mActivity.onBackPressed();
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Cancelling a running lookup means AsyncTask calls onCancelled instead of onPostExecute, so
     * no results are written after the screen is gone; the dialog is dismissed here because
     * onPostExecute will not do it.
     */
    @Override
    public void onDestroy() {
        if (mBackProcessGetAmount != null) {
            mBackProcessGetAmount.cancel(true);
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
