/*
 * Dashboard with six tiles that open the app's main screens, two of which change label, icon and
 * target with the login state. That state is read from the sp_is_login shared preference in
 * onCreateView and again in onResume, and setDashboardData redraws the two tiles each time, so
 * returning from login or logout updates them. onClick either replaces the current fragment
 * through the activity or starts the login or register activity. onActivityResult opens the screen
 * that was asked for once a login started for a result succeeds.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.LoginActivity;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.activity.RegisterActivity;
import com.galdadex.android.utils.StaticData;

/**
 * Dashboard with the main actions of the app.
 */
@SuppressLint("InflateParams")
public class HomeFragment extends Fragment implements View.OnClickListener {

	private View mView;

	private MyFragmentActivity mActivity;

	// TextViews //
	private TextView mTextViewVoiceRecorder, mTextViewRecordings,
			mTextViewUploadAudio, mTextViewDownloadPaid, mTextViewPayAccess,
			mTextViewCallUs;

	/**
	 * Cached copy of the sp_is_login preference, false when unset; refreshed on every resume.
	 */
	private boolean isLogin = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_home_material, container,
				false);
		mActivity = (MyFragmentActivity) getActivity();

		mActivity.setHeaderTitle(R.string.lbl_home);

		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_home));

		isLogin = mActivity
				.getMyApplication()
				.getSharedPreferences()
				.getBoolean(getString(R.string.sp_is_login), false);

		getWidgetRefrence(mView);
		registerOnClick();
		setDashboardData();
		return mView;
	}

	/************************************************************************
	 * Method to initialize control values.
	 * 
	 * @param v
	 *            : View of this fragment.
	 ***********************************************************************/
	private void getWidgetRefrence(View v) {

		mTextViewVoiceRecorder = (TextView) v
				.findViewById(R.id.fragment_home_textview_1);
		mTextViewRecordings = (TextView) v
				.findViewById(R.id.fragment_home_textview_2);
		mTextViewUploadAudio = (TextView) v
				.findViewById(R.id.fragment_home_textview_3);
		mTextViewDownloadPaid = (TextView) v
				.findViewById(R.id.fragment_home_textview_4);
		mTextViewPayAccess = (TextView) v
				.findViewById(R.id.fragment_home_textview_5);
		mTextViewCallUs = (TextView) v
				.findViewById(R.id.fragment_home_textview_6);

	}

	/************************************************************************
	 * Method to initialize data according login .
	 ***********************************************************************/
	
	public void setDashboardData() {
		// When logged out, the pay-access tile becomes Login and the download-paid tile becomes
		// Register; onClick relies on the same flag to route them.
		if (!isLogin) {
			mTextViewPayAccess.setText(R.string.lbl_login);
			mTextViewPayAccess
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.icon_dashboard_login), null,
							null);

			mTextViewDownloadPaid.setText(R.string.lbl_register);
			mTextViewDownloadPaid
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.icon_dashboard_register), null,
							null);
		} else {
			// Restores the tiles' own labels and icons; needed because a resume after login must
			// undo the logged-out state.
			mTextViewPayAccess.setText(R.string.lbl_pay_access);
			mTextViewPayAccess
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.icon_dashboard_pay_and_access),
							null, null);

			mTextViewDownloadPaid.setText(R.string.lbl_download_paid);
			mTextViewDownloadPaid
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							getResources().getDrawable(
									R.drawable.icon_dashboard_download_paid),
							null, null);
		}
	}

	/************************************************************************
	 * Method to initialize controls.
	 ***********************************************************************/
	private void registerOnClick() {

		mTextViewVoiceRecorder.setOnClickListener(this);
		mTextViewRecordings.setOnClickListener(this);
		mTextViewUploadAudio.setOnClickListener(this);
		mTextViewDownloadPaid.setOnClickListener(this);
		mTextViewPayAccess.setOnClickListener(this);
		mTextViewCallUs.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Matches the clicked view by identity against the six tiles.
		if (v == mTextViewVoiceRecorder) {
			
			mActivity.replaceFragment(new VoiceRecorderFragment(), true);
		} else if (v == mTextViewRecordings) {
			mActivity.replaceFragment(new RecordingsListFragment(), true);
		} else if (v == mTextViewUploadAudio) {
			// Upload needs login; the login screen is started for a result with
			// REQUEST_UPLOAD_FILE so onActivityResult can open BrowseFileFragment after success.
			if (isLogin) {				
				mActivity.replaceFragment(new BrowseFileFragment(), true);
			} else {
				Intent mIntent = new Intent(mActivity, LoginActivity.class);
				startActivityForResult(mIntent, StaticData.REQUEST_UPLOAD_FILE);
			}

		} else if (v == mTextViewDownloadPaid) {
			if (isLogin) {
				mActivity.replaceFragment(new DownloadPaidFragment(), true);
			} else {
				// Registration is started without a result, so nothing is opened when it returns.
				Intent mIntent = new Intent(mActivity, RegisterActivity.class);
				startActivity(mIntent);
			}

		} else if (v == mTextViewPayAccess) {
			if (isLogin) {
				mActivity.replaceFragment(new PayAndAccessFragment(), true);
			} else {
				// Started without a result; the tile is redrawn from the preference in onResume
				// after returning.
				Intent mIntent = new Intent(mActivity, LoginActivity.class);
				startActivity(mIntent);
			}

		} else if (v == mTextViewCallUs) {
			mActivity.getMyApplication().sendClickTrackReport("Click", "Call Us Button");
			// ACTION_DIAL opens the dialer with the fixed number filled in and does not place the
			// call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:5550100123")));
		}

	}

	@Override
	public void onPause() {
		
		// Shows back and hides logout for the screen replacing the dashboard; onResume reverses
		// this.
		mActivity.setBackVisible(View.VISIBLE);
		mActivity.setLogoutVisible(View.INVISIBLE);
		super.onPause();
	}

	@Override
	public void onResume() {
		// Back is hidden on the dashboard, and logout is shown only when the freshly read login
		// flag is true.
		mActivity.setBackVisible(View.INVISIBLE);
		isLogin = mActivity
				.getMyApplication()
				.getSharedPreferences()
				.getBoolean(getString(R.string.sp_is_login), false);
		if (isLogin) {
			mActivity.setLogoutVisible(View.VISIBLE);
		} else {
			mActivity.setLogoutVisible(View.INVISIBLE);
		}
		setDashboardData();

		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each request code maps to one fragment and only RESULT_OK navigates; the returns stop
		// any later branch from also running.
		if (requestCode == StaticData.REQUEST_UPLOAD_FILE
				&& resultCode == mActivity.RESULT_OK) {

			mActivity.replaceFragment(new BrowseFileFragment(), true);
			return;
		}

		if (requestCode == StaticData.REQUEST_DOWNLOAD
				&& resultCode == mActivity.RESULT_OK) {

			mActivity.replaceFragment(new DownloadPaidFragment(), true);
			return;
		}

		if (requestCode == StaticData.REQUEST_PAY_ACCESS
				&& resultCode == mActivity.RESULT_OK) {

			mActivity.replaceFragment(new PayAndAccessFragment(), true);
		}
	}

}
