/*
 * Shows the privacy policy as HTML in a WebView, fetched on a background task that starts as soon
 * as the view is created. onCreateView wires the views, creates the StatusData holder and launches
 * BackProcessPrivacyPolicy with the method name "GetPrivacyPolicy". The task shows a progress
 * dialog and fills the shared StatusData through the activity's common methods off the main
 * thread. Back on the main thread it either reports an error or loads the returned HTML. onDestroy
 * cancels the task and dismisses the dialog so neither outlives the fragment.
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
import android.webkit.WebView;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.StaticData;

@SuppressLint("InflateParams")
public class PrivacyPolicyFragment extends Fragment {
	private View mView;
	private ProgressDialog mProgressDialog;
	private WebView mWebViewPrivacyPolicy;
	private MyFragmentActivity mActivity;

	/*------------ Web Api Value Declaration ----------*/
	private BackProcessPrivacyPolicy mBackProcessPrivacyPolicy;
	/**
	 * Shared between the UI thread and the task: doInBackground replaces it with what
	 * getPrivacyPolicy returns, and onPostExecute reads it afterwards.
	 */
	private StatusData mStatusData;
	/**
	 * Set from the task's first parameter so that onPostExecute knows which request finished.
	 */
	private String mCurrentMethod = "";
	private String mMethodGetPrivacyPolicy = "GetPrivacyPolicy";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_privacy_policy, container,
				false);

		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_privacy_policy);
		mActivity.getMyApplication().sendTrackReport("Privacy Policy");

		mWebViewPrivacyPolicy = (WebView) mView
				.findViewById(R.id.fragment_about_us_textview_value);

		mStatusData = new StatusData();
		mBackProcessPrivacyPolicy = new BackProcessPrivacyPolicy();

		// This runs on every view creation, so a recreated view fetches the policy again.
		StaticData.executeAsyncTask(mBackProcessPrivacyPolicy, new String[] {
				mMethodGetPrivacyPolicy });

		return mView;
	}

	public class BackProcessPrivacyPolicy extends AsyncTask<String, Void, String> {
		String responseData = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.dialog_loading), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the method name; an unmatched name leaves mStatusData untouched, so
			// nothing is loaded.
			mCurrentMethod = params[0];
			if (mCurrentMethod.equalsIgnoreCase(mMethodGetPrivacyPolicy)) {
				mStatusData = (StatusData) mActivity.getCommonMethod().getPrivacyPolicy(
						mStatusData);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			// The error flags live on the common-method object, not on the result. They are
			// checked before the data so that a failed request never reaches the WebView.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					if (mCurrentMethod.equalsIgnoreCase(mMethodGetPrivacyPolicy)) {
						// A null or empty result leaves the WebView blank and shows no message.
						if (mStatusData.getResultout() != null && mStatusData.getResultout().length() > 0) {
							mWebViewPrivacyPolicy.loadData(mStatusData.getResultout(), "text/html", "utf-8");
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	@Override
	public void onDestroy() {
		if (mBackProcessPrivacyPolicy != null) {
			mBackProcessPrivacyPolicy.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
