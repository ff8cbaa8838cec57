/*
 * Hosts the multi-step registration flow. It sets up a header that shows only a back button,
 * places the first registration fragment in frame_container, and exposes replaceFragment for
 * moving between fragments and setSteps for the four-step indicator. The public fields and the
 * getCommonMethod and getMyApplication overrides give callers the shared helpers. LoginActivity
 * starts this activity for a result and treats RESULT_OK as a completed login.
 */
package com.galdadex.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.fragments.RegisterSetp1Fragment;
import com.galdadex.android.utils.CommonMethod;
import com.galdadex.android.utils.MyApplication;

public class RegisterActivity extends MyFragmentActivity {

	/**
	 * The same object as this, typed as the base class; onCreate and replaceFragment call through
	 * it.
	 */
	public MyFragmentActivity mActivity;
	public CommonMethod mCommonMethod;
	public MyApplication mApplication;
	public SharedPreferences.Editor mEditor;
	public TextView mTextViewTitle,mTextViewSubTitle;
	public ProgressBar mProgressBar;
	TextView mImageViewBack,mImageViewMenu,mImageViewLogout;
	TextView mTextViewStep1,mTextViewStep2,mTextViewStep3,mTextViewStep4;
	View mView1,mView2,mView3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		mActivity = this;
		mApplication = (MyApplication) getApplication();
		mEditor = mApplication.getSharedPreferences().edit();
		// Must be created before replaceFragment runs, because that method hides the keyboard
		// through getCommonMethod.
		mCommonMethod  = new CommonMethod(mActivity);

		mTextViewTitle = (TextView) findViewById(R.id.view_actionbar_textview_title);
		mTextViewTitle.setText(R.string.lbl_register);

		mImageViewMenu = (TextView) findViewById(R.id.view_actionbar_imageview_sliding);
		mImageViewMenu.setVisibility(View.GONE);

		mImageViewLogout= (TextView) findViewById(R.id.view_actionbar_imageview_profile);
		mImageViewLogout.setVisibility(View.GONE);

		mImageViewBack = (TextView) findViewById(R.id.view_actionbar_imageview_left);
		mImageViewBack.setVisibility(View.VISIBLE);
		// The back arrow acts like the system back key: it pops a fragment from the back stack
		// first and leaves the screen only when none is left.
		mImageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});	

		mProgressBar = (ProgressBar) findViewById(R.id.menulayout_progressbar);
		mTextViewSubTitle=(TextView)findViewById(R.id.activity_register_textview_subtitile);
		
		mTextViewStep1=(TextView)findViewById(R.id.view_register_textview_step1);
		mTextViewStep2=(TextView)findViewById(R.id.view_register_textview_step2);
		mTextViewStep3=(TextView)findViewById(R.id.view_register_textview_step3);
		mTextViewStep4=(TextView)findViewById(R.id.view_register_textview_step4);
		
		mView1=findViewById(R.id.view1);
		mView2=findViewById(R.id.view2);
		mView3=findViewById(R.id.view3);
		
		// The first step is not added to the back stack, so back from it leaves the activity. This
		// call runs after mView1 is found, because replaceFragment uses mView1 to hide the
		// keyboard.
		mActivity.replaceFragment(new RegisterSetp1Fragment(), false);
		setHeaderTitle(R.string.lbl_registration);
	}
	
	/**
	 * Colours the four step markers and the three connectors: markers up to the given step turn
	 * blue and the rest grey, and connector n takes the action bar colour once the step is greater
	 * than n, otherwise dark black. For example, step 3 gives blue, blue, blue, grey with the
	 * first two connectors coloured. Any value outside 1 to 4 changes nothing.
	 */
	public void setSteps(int step){
		if(step == 1){
			mTextViewStep1.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep2.setBackgroundResource(R.drawable.bg_register_step_grey);
			mTextViewStep3.setBackgroundResource(R.drawable.bg_register_step_grey);
			mTextViewStep4.setBackgroundResource(R.drawable.bg_register_step_grey);
			
			mView1.setBackgroundColor(getResources().getColor(R.color.bg_dark_black));
			mView2.setBackgroundColor(getResources().getColor(R.color.bg_dark_black));
			mView3.setBackgroundColor(getResources().getColor(R.color.bg_dark_black));
		}else if(step == 2){
			mTextViewStep1.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep2.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep3.setBackgroundResource(R.drawable.bg_register_step_grey);
			mTextViewStep4.setBackgroundResource(R.drawable.bg_register_step_grey);
			
			mView1.setBackgroundColor(getResources().getColor(R.color.bg_action_bar));
			mView2.setBackgroundColor(getResources().getColor(R.color.bg_dark_black));
			mView3.setBackgroundColor(getResources().getColor(R.color.bg_dark_black));
		}else if(step == 3){
			mTextViewStep1.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep2.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep3.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep4.setBackgroundResource(R.drawable.bg_register_step_grey);
			
			mView1.setBackgroundColor(getResources().getColor(R.color.bg_action_bar));
			mView2.setBackgroundColor(getResources().getColor(R.color.bg_action_bar));
			mView3.setBackgroundColor(getResources().getColor(R.color.bg_dark_black));
		}else if(step == 4){
			mTextViewStep1.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep2.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep3.setBackgroundResource(R.drawable.bg_register_step_blue);
			mTextViewStep4.setBackgroundResource(R.drawable.bg_register_step_blue);
			
			mView1.setBackgroundColor(getResources().getColor(R.color.bg_action_bar));
			mView2.setBackgroundColor(getResources().getColor(R.color.bg_action_bar));
			mView3.setBackgroundColor(getResources().getColor(R.color.bg_action_bar));
		}
	}
	
	@Override
	public CommonMethod getCommonMethod() {
		return mCommonMethod;
	}
	
	/**
	 * Replaces the content of frame_container; with isAddToBackStack true, the back key brings the
	 * previous fragment back. commit only schedules the transaction, and the keyboard is then
	 * hidden using mView1 as the anchor view.
	 */
	@Override
	public  void replaceFragment(final Fragment mFragment,final boolean isAddToBackStack) {
		final FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.replace(R.id.frame_container, mFragment);
		if (isAddToBackStack) {
			mFragmentTransaction.addToBackStack(null);
		}
		mFragmentTransaction.commit();
		mActivity.getCommonMethod().HideKeyboard(mView1);
	}
	
	@Override
	public void setTitle(int driverId, int subtitle) {
	}
	@Override
	public void setHeaderTitle(int subtitle) {
		// subtitle is a string resource id, passed straight to setText.
		mTextViewSubTitle.setText(subtitle);
	}
	@Override
	public void setBackVisible(int visible) {
	}
	@Override
	public void setLogoutVisible(int visible) {
	}
	@Override
	public void onBackButton(android.view.View.OnClickListener mClickListener) {
	}
	@Override
	public MyApplication getMyApplication() {
		// Returns the application object stored in onCreate.
		return mApplication;
	}
}
