package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.RegisterActivity;
import com.galdadex.android.parser.DropdownDataParser;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.StaticData;

@SuppressLint("InflateParams")
public class RegisterSetp1Fragment extends Fragment implements View.OnClickListener {

	private View mView;
	private RegisterActivity mActivity;

	private EditText mEditTextEmail, mEditTextFname, mEditTextLname,
			mEditTextPhone;

	private TextView mTextViewIam, mTextViewHowYouHere, mTextViewNext;

	private BackProcessRegister mBackProcessRegister;
	private StatusData mStatusData;
	private DropdownDataParser mDropdownDataParserIam;
	private DropdownDataParser mDropdownDataParserHowYouHear;

	private ProgressDialog mProgressDialog;
	/**
	 * Set from params[0] in doInBackground and read again in onPostExecute to pick the result
	 * branch; it is compared, ignoring case, against the three method names below.
	 */
	private String mCurrentMethod = "";
	private String mMethodRegister = "Register";
	private String mMethodGetIAm = "GetIAm";
	private String mMethodGetHowYouHear = "GetHowYouHear";
	/**
	 * Index of the item last chosen in each picker, passed as the checked item when that dialog
	 * reopens; -1 leaves no item checked.
	 */
	int mCurrentIAmPosition = -1, mCurrentHowYouHearPosition = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_register_step1, container,
				false);
		// The cast requires this fragment to be hosted by RegisterActivity.
		mActivity = (RegisterActivity) getActivity();
		mActivity.setSteps(1);
		mActivity.setHeaderTitle(R.string.lbl_personal_information);
		mActivity.getMyApplication().sendTrackReport(
				getString(R.string.lbl_personal_information));
		// Holders are created up front and handed to the background calls, whose return values
		// then replace these fields.
		mStatusData = new StatusData();
		mDropdownDataParserIam = new DropdownDataParser();
		mDropdownDataParserHowYouHear = new DropdownDataParser();
		getWidgetRefrence(mView);
		registerOnClick();
		return mView;
	}

	private void getWidgetRefrence(View v) {
		mEditTextEmail = (EditText) v
				.findViewById(R.id.fragment_register_step1_edittext_email);
		mEditTextFname = (EditText) v
				.findViewById(R.id.fragment_register_step1_edittext_f_name);
		mEditTextLname = (EditText) v
				.findViewById(R.id.fragment_register_step1_edittext_l_name);

		mEditTextPhone = (EditText) v
				.findViewById(R.id.fragment_register_step1_edittext_phone);

		mTextViewIam = (TextView) v
				.findViewById(R.id.fragment_register_step1_textview_i_am);
		mTextViewHowYouHere = (TextView) v
				.findViewById(R.id.fragment_register_step1_textview_how_did_you_hear);
		mTextViewNext = (TextView) v
				.findViewById(R.id.fragment_register_step1_textview_next);

	}

	private void registerOnClick() {
		mTextViewNext.setOnClickListener(this);
		mTextViewIam.setOnClickListener(this);
		mTextViewHowYouHere.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity because registerOnClick attached this listener to exactly
		// these three TextViews. A fresh task is built per click because an AsyncTask instance can
		// run only once; the field keeps the latest one so onDestroy can cancel it.
		if (v == mTextViewIam) {
			mBackProcessRegister = new BackProcessRegister();
			StaticData.executeAsyncTask(mBackProcessRegister, mMethodGetIAm);
		} else if (v == mTextViewHowYouHere) {
			mBackProcessRegister = new BackProcessRegister();
			StaticData.executeAsyncTask(mBackProcessRegister,
					mMethodGetHowYouHear);
		} else if (v == mTextViewNext) {
			// The register call starts only after every field passes validation.
			if (chekBlankFieldValidation()) {
				mActivity.mApplication.sendClickTrackReport("Click",
						"Register Step 1 Button");
				mBackProcessRegister = new BackProcessRegister();
				StaticData
						.executeAsyncTask(mBackProcessRegister, mMethodRegister);
			}
		}
	}

	/**
	 * Called from onPostExecute once the list is known to be non-empty. Names are copied into a
	 * CharSequence array for setSingleChoiceItems; picking one records its index, shows its name,
	 * recolours the label to mark a real choice and closes the dialog.
	 */
	public void openDialogForIAm() {
		final int size = mDropdownDataParserIam.getData().size();
		final CharSequence[] locationData = new CharSequence[size];

		for (int i = 0; i < size; i++) {
			locationData[i] = mDropdownDataParserIam
					.getData().get(i).getName();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle(getString(R.string.hint_i_am));
		alert.setSingleChoiceItems(locationData, mCurrentIAmPosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCurrentIAmPosition = which;
						mTextViewIam
								.setText(mDropdownDataParserIam
										.getData().get(which).getName());
						mTextViewIam.setTextColor(mActivity.getResources()
								.getColor(R.color.bg_blue_color));
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * Same flow as openDialogForIAm, using the how-you-hear list and its own position field.
	 */
	public void openDialogForHowYouHear() {
		final int size = mDropdownDataParserHowYouHear.getData().size();
		final CharSequence[] locationData = new CharSequence[size];

		for (int i = 0; i < size; i++) {
			locationData[i] = mDropdownDataParserHowYouHear
					.getData().get(i).getName();
		}
		AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
		alert.setTitle(getString(R.string.hint_how_did_you_hear_about_us));
		alert.setSingleChoiceItems(locationData,
				mCurrentHowYouHearPosition,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mCurrentHowYouHearPosition = which;
						mTextViewHowYouHere
								.setText(mDropdownDataParserHowYouHear
										.getData().get(which).getName());
						mTextViewHowYouHere.setTextColor(mActivity
								.getResources().getColor(R.color.bg_blue_color));
						dialog.dismiss();
					}
				});
		alert.show();
	}

	/**
	 * Its String result is always null; results travel back through the fragment fields instead.
	 */
	public class BackProcessRegister extends AsyncTask<String, Void, String> {
		String responseData = "";

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread before the work starts; dismissed in onPostExecute or
			// onDestroy.
			mProgressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.dialog_loading), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// For any value other than the three method names, no helper call is made.
			mCurrentMethod = params[0];

			if (mCurrentMethod.equalsIgnoreCase(mMethodGetIAm)) {
				mDropdownDataParserIam = (DropdownDataParser) mActivity.mCommonMethod
						.getIam(mDropdownDataParserIam);
			} else if (mCurrentMethod.equalsIgnoreCase(mMethodGetHowYouHear)) {
				mDropdownDataParserHowYouHear = (DropdownDataParser) mActivity.mCommonMethod
						.getHowDidYouHear(mDropdownDataParserHowYouHear);
			} else if (mCurrentMethod.equalsIgnoreCase(mMethodRegister)) {
				// Sends the trimmed first name, last name, email and phone, plus the I-am label
				// text as displayed, untrimmed.
				mStatusData = (StatusData) mActivity.mCommonMethod
						.registerStep1API(mEditTextFname.getText().toString()
								.trim(), mEditTextLname.getText().toString()
								.trim(), mEditTextEmail.getText().toString()
								.trim(), mEditTextPhone.getText().toString()
								.trim(), mTextViewIam.getText().toString(),
								mStatusData);

			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// The network error flag is checked before the general error flag; only when neither
			// is set are the method-specific results examined.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					// A null or empty list shows the failure dialog instead of an empty picker.
					if (mCurrentMethod.equalsIgnoreCase(mMethodGetIAm)) {
						if (mDropdownDataParserIam.getData() != null
								&& mDropdownDataParserIam.getData().size() > 0) {
							openDialogForIAm();
						} else {
							mActivity.getCommonMethod().showDialog("",
									getString(R.string.validation_failed),
									false);
						}

					} else if (mCurrentMethod
							.equalsIgnoreCase(mMethodGetHowYouHear)) {
						if (mDropdownDataParserHowYouHear.getData() != null
								&& mDropdownDataParserHowYouHear.getData()
										.size() > 0) {
							openDialogForHowYouHear();
						} else {
							mActivity.getCommonMethod().showDialog("",
									getString(R.string.validation_failed),
									false);
						}

					} else if (mCurrentMethod
							.equalsIgnoreCase(mMethodRegister)) {
						// On Success the user id and trimmed first name are saved through the
						// editor, then the id, email and hear-about answer are bundled as
						// arguments for step two.
						if (mStatusData.getResult()
								.equalsIgnoreCase("Success")) {
							mActivity.mEditor.putString(
									getString(R.string.sp_user_id),
									mStatusData.getUserid());
							mActivity.mEditor.putString(
									getString(R.string.sp_user_name),
									mEditTextFname.getText().toString().trim());
							mActivity.mEditor.commit();
							RegisterSetp2Fragment mRegisterSetp2Fragment = new RegisterSetp2Fragment();
							Bundle mBundle = new Bundle();
							mBundle.putString(
									getString(R.string.intent_user_id),
									mStatusData.getUserid());
							mBundle.putString(getString(R.string.intent_user_email),mEditTextEmail.getText().toString().trim());
							// If the label still shows its hint text, no choice was made, so "NA"
							// is sent; for example, an untouched picker yields "NA" rather than
							// the hint string.
							if(mTextViewHowYouHere.getText().toString().equalsIgnoreCase(getString(R.string.hint_how_did_you_hear_about_us)))
								mBundle.putString(getString(R.string.intent_hear_about),"NA");
							else
								mBundle.putString(getString(R.string.intent_hear_about),mTextViewHowYouHere.getText().toString().trim());
							mRegisterSetp2Fragment.setArguments(mBundle);
							mActivity.replaceFragment(
									mRegisterSetp2Fragment, true);
						} else {
							// Any other result shows the details text returned with the status.
							mActivity.getCommonMethod().showDialog("",
									mStatusData.getDetails(), false);
						}

					}
				} catch (Exception e) {
					// Exceptions from any branch are only printed; no dialog or navigation
					// follows.
					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Validate blank field.
	 */
	private boolean chekBlankFieldValidation() {

		// The && chain short-circuits, so checks run in the order first name, last name, email,
		// phone, I-am and stop at the first failure; for example, a blank last name means email
		// and phone are never checked.
		if (mActivity.getCommonMethod().validateBlankField(mEditTextFname,
				mActivity, getString(R.string.validation_fname)) &&
				
				mActivity.getCommonMethod().validateBlankField(
					mEditTextLname, mActivity,
						getString(R.string.validation_lname)) &&					

				mActivity.getCommonMethod().emailValidator(
						mEditTextEmail.getText().toString(), getActivity(),
						mEditTextEmail) &&

				mActivity.getCommonMethod().validateBlankField(mEditTextPhone,
						mActivity, getString(R.string.validation_phone)) &&
				mActivity.getCommonMethod()
						.validateSelectkField(mTextViewIam, mActivity,
								getString(R.string.hint_i_am),
								getString(R.string.validation_i_am)))
			return true;
		else
			return false;
	}

	@Override
	public void onDestroy() {
		// Cancelling a task makes AsyncTask skip onPostExecute, so the progress dialog is
		// dismissed here instead.
		if (mBackProcessRegister != null) {
			mBackProcessRegister.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
