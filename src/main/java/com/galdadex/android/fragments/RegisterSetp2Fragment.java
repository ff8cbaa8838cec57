/*
 * Second registration screen: it collects a password and sends it with the user id, e-mail and
 * hear-about value taken from the fragment arguments. onClick first checks that both fields are
 * filled and equal, then runs BackProcessRegister. The task's onPostExecute checks CommonMethod's
 * network and error flags. On "Success" it saves the password through the activity's editor and
 * opens either the payment screen with the redirect URL or step 4. Otherwise it shows the server's
 * details text.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.StaticData;

/**
 * Second registration step: the password, sent with the user id, e-mail and hear-about of step 1.
 */
@SuppressLint("InflateParams")
public class RegisterSetp2Fragment extends Fragment implements View.OnClickListener {

	private View mView;
	private RegisterActivity mActivity;
	private EditText mEditTextPassword, mEditTextConfirmPassword;
	private TextView mTextViewNext;

	private BackProcessRegister mBackProcessRegister;
	private StatusData mStatusData;
	private ProgressDialog mProgressDialog;
	private String mCurrentMethod = "";
	private String mMethodRegister = "RegisterStep2";
	private String mStringUserId = "", mStringEmail = "", mStringHearAbout = "", mStringPassword = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_register_step2, container, false);
		mActivity = (RegisterActivity) getActivity();
		mActivity.setSteps(2);
		mActivity.setHeaderTitle(R.string.lbl_password);
		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_password));
		mStatusData = new StatusData();

		Bundle mBundle = getArguments();
		// getArguments must not be null here, so the previous step has to supply these three keys,
		// named by string resources.
		mStringUserId = mBundle.getString(getString(R.string.intent_user_id));
		mStringEmail = mBundle.getString(getString(R.string.intent_user_email));
		mStringHearAbout = mBundle.getString(getString(R.string.intent_hear_about));

		getWidgetRefrence(mView);
		registerOnClick();
		return mView;
	}

	private void getWidgetRefrence(View v) {
		mEditTextPassword = (EditText) v.findViewById(R.id.fragment_register_step2_edittext_password);
		mEditTextConfirmPassword = (EditText) v.findViewById(R.id.fragment_register_step2_edittext_confirm_password);
		mTextViewNext = (TextView) v.findViewById(R.id.fragment_register_step2_textview_next);
	}

	private void registerOnClick() {
		mTextViewNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mTextViewNext) {
			// The && short-circuits, so the confirm field is only checked once the password field
			// is not blank; a failing check marks that field with the error and focuses it.
			if (mActivity.getCommonMethod().validateBlankField(mEditTextPassword, mActivity, getString(R.string.validation_enter_password))
					&& mActivity.getCommonMethod().validateBlankField(mEditTextConfirmPassword, mActivity, getString(R.string.validation_confirm_password))) {
				mStringPassword = mEditTextPassword.getText().toString().trim();
				// Both values are trimmed before the comparison, so "secret " and "secret" count
				// as a match.
				if (mStringPassword.equals(mEditTextConfirmPassword.getText().toString().trim())) {
					mActivity.mApplication.sendClickTrackReport("Click", "Register Step 2 Button");
					mActivity.getCommonMethod().HideKeyboard(mEditTextPassword);
					mBackProcessRegister = new BackProcessRegister();
					// The method name is the only parameter; doInBackground uses it to pick the
					// call.
					StaticData.executeAsyncTask(mBackProcessRegister, mMethodRegister);
				} else {
					mActivity.getCommonMethod().showDialog("", getString(R.string.validation_password_mismatch), false);
				}
			}
		}
	}

	public class BackProcessRegister extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.dialog_loading), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			mCurrentMethod = params[0];
			if (mCurrentMethod.equalsIgnoreCase(mMethodRegister)) {
				// On failure the same StatusData comes back, with the flags set that onPostExecute
				// reads.
				mStatusData = (StatusData) mActivity.mCommonMethod.registerStep2API(mStringUserId,
						mStringEmail, mStringPassword, mStringHearAbout, mStatusData);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("", getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("", getString(R.string.validation_failed), false);
			} else {
				try {
					if (mCurrentMethod.equalsIgnoreCase(mMethodRegister)) {
						// This runs only when neither flag is set, and the comparison ignores
						// case.
						if (mStatusData.getResult().equalsIgnoreCase("Success")) {
							// Download Paid sends the stored password, as after a login.
							mActivity.mEditor.putString(getString(R.string.sp_user_value), mStringPassword);
							mActivity.mEditor.commit();
							// A non-empty redirect URL sends the user to the payment screen with
							// it; an empty one skips straight to step 4.
							if (mStatusData.getRedirecturl().length() > 0) {
								RegisterPaymentFragment mRegisterPaymentFragment = new RegisterPaymentFragment();
								Bundle mBundle = new Bundle();
								mBundle.putString(getString(R.string.intent_user_url), mStatusData.getRedirecturl());
								mRegisterPaymentFragment.setArguments(mBundle);
								mActivity.replaceFragment(mRegisterPaymentFragment, true);
							} else {
								mActivity.replaceFragment(new RegisterStep4Fragment(), true);
							}
						} else {
							// Any other result shows the server's details text and keeps the user
							// on this screen.
							mActivity.getCommonMethod().showDialog("", mStatusData.getDetails(), false);
						}
					}
				} catch (Exception e) {
					// Any exception here is only printed, and the screen stays as it is.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		if (mBackProcessRegister != null) {
			// A cancelled AsyncTask does not reach onPostExecute, which is why the dialog is
			// dismissed separately below.
			mBackProcessRegister.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
