/*
 * Presents a login screen that validates an email and password, runs either a login or a
 * forgot-password request on a background AsyncTask, and on success saves the login state to
 * shared preferences and closes the screen. The inner task chooses its request from the string
 * passed to execute and stores it in mCurrentMethod, so onPostExecute knows which result to read.
 * Input values are copied into activity fields before each task starts, because doInBackground
 * reads them off the UI thread. Registration runs in RegisterActivity, which is started for a
 * result; a RESULT_OK from it closes this screen the same way a successful login does. The logout
 * intent extra decides whether closing opens HomeActivity or returns RESULT_OK to the caller.
 */
package com.galdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.CommonMethod;
import com.galdadex.android.utils.MyApplication;

public class LoginActivity extends MyFragmentActivity implements
		OnClickListener {

	private MyFragmentActivity mActivity;
	private SharedPreferences.Editor mEditor;
	public MyApplication mApplication;
	private CommonMethod mCommonMethod;
	private TextView mTextViewLogin,mTextViewRegister,mTextViewForgotPassword;
	private EditText mEditTextUserName,mEditTextPassword;
	private StatusData mStatusData,mStatusDataForgotPassword;
	private ProgressDialog mProgressDialog;
	private BackProcessLogin mBackProcessLogin;
	/**
	 * Inputs are copied here from the fields on the UI thread so the background task can read
	 * them. The empty defaults are overwritten before each request.
	 */
	private String mStringUserName="",mStringPassword="",mStringEamilForgotPassword="";
	/**
	 * Set by doInBackground from the execute argument and read again in onPostExecute to choose
	 * which result to handle. It is compared case-insensitively to the two method names below.
	 */
	private String mCurrentMethod="";
	private String mMethodLogin="Login";
	private String mMethodForgotPassword="ForgotPassword";
	/**
	 * Request code for the registration screen; onActivityResult acts only on results that carry
	 * it.
	 */
	private int LOGIN_REQUEST_CODE=1;
	/**
	 * True when the intent carries the logout extra. It decides whether a success launches
	 * HomeActivity or returns RESULT_OK to the caller.
	 */
	private boolean isFromLogout=false;
	/**
	 * Kept as a field so the task can dismiss the forgot-password dialog after a successful
	 * request.
	 */
	private Dialog mDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		// The extra is optional; without it isFromLogout stays false.
		if (getIntent().hasExtra(getString(R.string.intent_is_from_logout))) {
			this.isFromLogout = getIntent().getExtras().getBoolean(
					getString(R.string.intent_is_from_logout));
		}

		mApplication = (MyApplication) getApplication();
		mApplication.sendTrackReport("Login");
		// One editor is reused for every write, and values reach the preferences only when
		// onPostExecute calls commit.
		mEditor = mApplication.getSharedPreferences().edit();
		mActivity = this;
		mStatusData=new StatusData();
		mStatusDataForgotPassword=new StatusData();
		// The background task reaches this helper through getCommonMethod, for the API calls, the
		// error flags and the dialogs.
		mCommonMethod=new CommonMethod(mActivity);

		getWidgetRefrence();
		registerOnClick();
	}

	/**
	 * Get All the widget reference
	 */
	public void getWidgetRefrence() {
		mTextViewLogin=(TextView)findViewById(R.id.activity_login_textview_login);
		mTextViewRegister=(TextView)findViewById(R.id.activity_login_textview_register);
		mTextViewForgotPassword=(TextView)findViewById(R.id.activity_login_textview_forgot_password);

		mEditTextUserName=(EditText)findViewById(R.id.activity_login_edittex_email);
		mEditTextPassword=(EditText)findViewById(R.id.activity_login_edittex_password);

	}

	/**
	 * Register on click of widget
	 */
	public void registerOnClick() {
		mTextViewLogin.setOnClickListener(this);
		mTextViewRegister.setOnClickListener(this);
		mTextViewForgotPassword.setOnClickListener(this);

		// Adds the underline flag to the existing paint flags with OR, so the other flags stay
		// set.
		mTextViewForgotPassword.setPaintFlags(mTextViewForgotPassword.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
		
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference with the three registered text views; a click on any
		// other view does nothing.
		if(v==mTextViewLogin){
			mApplication.sendClickTrackReport("Click","Login Button");
			callLogin();
		}else if(v==mTextViewRegister){
			mApplication.sendClickTrackReport("Click","Register Button");
			Intent mIntent=new Intent(LoginActivity.this, RegisterActivity.class);
			// Started for a result so that a finished registration comes back through
			// onActivityResult.
			startActivityForResult(mIntent, LOGIN_REQUEST_CODE);
		}else if(v==mTextViewForgotPassword){
			mApplication.sendClickTrackReport("Click","Forgot Password Button");
			showForgotPasswordDialog();
		}
	}
	

	public void callLogin() {
		
		// The trimmed values are the ones the login request sends.
		mStringUserName= mEditTextUserName.getText().toString().trim();
		mStringPassword= mEditTextPassword.getText().toString().trim();

		// Both checks must pass before the task starts, and && skips the password check when the
		// email check fails. On failure the keyboard opens on the email field.
		if(mCommonMethod.emailValidator(mEditTextUserName.getText().toString(), mActivity, mEditTextUserName) && 
				mCommonMethod.validateBlankField(mEditTextPassword, mActivity, getString(R.string.validation_enter_password))){
			mCommonMethod.HideKeyboard(mEditTextPassword);
			// A new task is built for each request, because an AsyncTask instance can be executed
			// only once.
			mBackProcessLogin=new BackProcessLogin();
			mBackProcessLogin.execute(mMethodLogin);
		}else{
			mCommonMethod.showKeyboard(mEditTextUserName);
		}
	}



	@Override
	public void replaceFragment(Fragment mFragment, boolean addBackStack) {

	}

	@Override
	public void setTitle(int stringId, int drawableId) {
	}

	@Override
	public void setHeaderTitle(int stringId) {
	}

	@Override
	public CommonMethod getCommonMethod() {
		return mCommonMethod;
	}

	@Override
	public void setBackVisible(int visible) {
	}

	@Override
	public void setLogoutVisible(int visible) {
	}

	@Override
	public void onBackButton(OnClickListener mClickListener) {
	}
	
	@Override
	public MyApplication getMyApplication() {
		return null;
	}


	/**
	 * Runs the login or the forgot-password request, as chosen by the execute argument. A loading
	 * dialog covers the screen from onPreExecute to onPostExecute. doInBackground only fills the
	 * activity's StatusData fields and returns null, so onPostExecute ignores its argument and
	 * reads those fields.
	 */
	public class BackProcessLogin extends AsyncTask<String, Void, String> {
		String responseData = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.dialog_loading), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			mCurrentMethod=params[0];
			if(mCurrentMethod.equalsIgnoreCase(mMethodLogin)){
				// The returned object is cast back to StatusData and replaces the field used in
				// onPostExecute.
				mStatusData=(StatusData) mActivity.getCommonMethod().loginAPI(mStringUserName, mStringPassword,mStatusData);
			}else if(mCurrentMethod.equalsIgnoreCase(mMethodForgotPassword)){
				mStatusDataForgotPassword=(StatusData) mActivity.getCommonMethod().forgotPasswordAPI(mStringEamilForgotPassword,mStatusDataForgotPassword);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// The network and general error flags on the shared CommonMethod are checked first, so
			// StatusData is read only when both are false.
			if(mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet),false);
			}else if(mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed),false);
			}else {	
				try {
					if(mCurrentMethod.equalsIgnoreCase(mMethodLogin)){
						// Only a result equal to Success, ignoring case, counts as a login. Any
						// other result text is shown to the user as the message.
						if(mStatusData.getResult().equalsIgnoreCase("Success")){
							mEditor.putBoolean(getString(R.string.sp_is_login), true);
							mEditor.putString(getString(R.string.sp_user_id), mStatusData.getUserid());
							mEditor.putString(getString(R.string.sp_user_value), mStringPassword);
							mEditor.putString(getString(R.string.sp_user_name), mStatusData.getFname());
							// commit writes synchronously, so the saved login state is in place
							// before the next screen starts.
							mEditor.commit();
							// When opened from logout, HomeActivity is started; otherwise the
							// caller gets RESULT_OK with an empty intent. Both paths then finish
							// this activity.
							if (isFromLogout) {
								startActivity(new Intent(mActivity, HomeActivity.class));
							}else{
								Intent mIntent=new Intent();
								mActivity.setResult(RESULT_OK, mIntent);
							}
							finish();
						}else{
							mActivity.getCommonMethod().showDialog("",mStatusData.getResult(),false);
						}
					}else if(mCurrentMethod.equalsIgnoreCase(mMethodForgotPassword)){
						if(mStatusDataForgotPassword.getResult().equalsIgnoreCase("Success")){
							// On success the details are shown and the forgot-password dialog
							// closes. On failure the details are shown but the dialog stays open
							// so the user can try again.
							mActivity.getCommonMethod().showDialog("",mStatusDataForgotPassword.getDetails(),false);
							mDialog.dismiss();
						}else{
							mActivity.getCommonMethod().showDialog("",mStatusDataForgotPassword.getDetails(),false);
						}
					}
				} catch (Exception e) {
					// Any exception while reading the results, such as a null result string, falls
					// back to the generic failure dialog.
					e.printStackTrace();
					mActivity.getCommonMethod().showDialog("",
							getString(R.string.validation_failed),false);
				}
			}	
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * Builds a full-screen, untitled dialog with a transparent background. Its send button
	 * validates the email and starts a forgot-password task, and the dialog stays open until that
	 * task reports success.
	 */
	private void showForgotPasswordDialog(){
		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_forgot_password);
		Window window = mDialog.getWindow();
	    window.setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

	    final EditText mEditText=(EditText)mDialog.findViewById(R.id.dialog_username_editText_usrename);
		final TextView mButton=(TextView)mDialog.findViewById(R.id.dialog_username_textview_send);

		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in the activity field, untrimmed, because doInBackground reads it from
				// there.
				mStringEamilForgotPassword=mEditText.getText().toString();
				if(mActivity.getCommonMethod().emailValidator(mStringEamilForgotPassword, mActivity, mEditText)) {
					mActivity.getCommonMethod().HideKeyboard(mEditText);
					mBackProcessLogin=new BackProcessLogin();
					mBackProcessLogin.execute(mMethodForgotPassword);
				}
			}
		});

		mDialog.show();
	}
	
	
	
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// Only RESULT_OK from registration acts here; any other result code leaves the login
		// screen open.
		if (requestCode == LOGIN_REQUEST_CODE ) {
			if (resultCode == mActivity.RESULT_OK) {
				if (isFromLogout) {
					startActivity(new Intent(mActivity, HomeActivity.class));
					finish();
				} else {
					final Intent intent = new Intent();
					mActivity.setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
