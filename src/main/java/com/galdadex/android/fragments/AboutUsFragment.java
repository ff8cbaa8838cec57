/*
 * Shows the about-us page as HTML fetched from the web service. onCreateView inflates the layout,
 * sets the header title, reports a screen view and starts BackProcessAboutUs with the method name.
 * The task's doInBackground fills mStatusData through CommonMethod.getAboutUs, and its
 * onPostExecute reads CommonMethod's error flags, in that order, before it loads the returned HTML
 * into the WebView. The task and the fragment share mStatusData, mCurrentMethod and
 * mProgressDialog, and onDestroy cancels the task and closes the dialog.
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
public class AboutUsFragment extends Fragment {
	private View mView;
	private ProgressDialog mProgressDialog;
	private WebView mWebViewAboutUs;
	private MyFragmentActivity mActivity;

	/*------------ Web Api Value Declaration ----------*/
	private BackProcessAboutUs mBackProcessAboutUs;
	private StatusData mStatusData;
	private String mCurrentMethod = "";
	/**
	 * The task's argument is compared case-insensitively with this value, in doInBackground and
	 * again in onPostExecute.
	 */
	private String mMethodGetAboutUs = "GetAboutUs";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.fragment_about_us, container,
				false);

		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_about_us);
		mActivity.getMyApplication().sendTrackReport("About Us");

		mWebViewAboutUs = (WebView) mView
				.findViewById(R.id.fragment_about_us_textview_value);

		mStatusData = new StatusData();
		mBackProcessAboutUs = new BackProcessAboutUs();

		StaticData.executeAsyncTask(mBackProcessAboutUs, new String[] {
				mMethodGetAboutUs });

		return mView;
	}

	public class BackProcessAboutUs extends AsyncTask<String, Void, String> {
		String responseData = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.dialog_loading), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			mCurrentMethod = params[0];
			if (mCurrentMethod.equalsIgnoreCase(mMethodGetAboutUs)) {
				// getAboutUs returns a new parsed StatusData, or this same object when the call
				// fails, so mStatusData stays non-null either way.
				mStatusData = (StatusData) mActivity.getCommonMethod().getAboutUs(
						mStatusData);
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
			// Both flags are reset when the call starts and set by that call, so they describe
			// this request; a network failure wins over a general error.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					if (mCurrentMethod.equalsIgnoreCase(mMethodGetAboutUs)) {
						// resultout defaults to an empty string, so an answer without it leaves
						// the WebView blank.
						if (mStatusData.getResultout() != null && mStatusData.getResultout().length() > 0) {
							mWebViewAboutUs.loadData(mStatusData.getResultout(), "text/html", "utf-8");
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
		if (mBackProcessAboutUs != null) {
			// With cancel(true), AsyncTask skips onPostExecute, so the dialog would not be
			// dismissed there; the next step handles that.
			mBackProcessAboutUs.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
