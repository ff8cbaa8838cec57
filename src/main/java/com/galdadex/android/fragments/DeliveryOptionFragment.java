/*
 * Shows and changes the user's delivery option, a choice between two radio-styled text views:
 * status "0" for email and "1" for dashboard. onCreateView starts BackProcessDeliveryOption with
 * the get method name to load the stored option. Tapping a choice updates mStringStatus and the
 * radio icons, and Submit starts a new task with the set method name, which sends mStringStatus.
 * Both kinds of run replace the shared mStatusData with the object the common method returns, and
 * onPostExecute picks its UI update from mCurrentMethod. onDestroy cancels the latest task and
 * dismisses the dialog.
 */
package com.galdadex.android.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.StaticData;

/**
 * This class is used for Delivery Option.
 */
public class DeliveryOptionFragment extends Fragment implements
		View.OnClickListener {

	private MyFragmentActivity mActivity;
	private View mView;

	private BackProcessDeliveryOption mBackProcessDeliveryOption;
	private ProgressDialog mProgressDialog;
	/**
	 * mStringStatus defaults to "0", so a submit made before any tap or a successful load sends
	 * the email choice.
	 */
	private String mCurrentMethod = "", mMethodGetDeliveryOption = "GetDeliveryOption", 
			mMethodSetDeliveryOption = "SetDeliveryOption", mStringStatus = "0";

	// Widget...
	private TextView mTextViewThroughEmail, mTextViewThroughDashboard, mTextViewSubmit;
	/**
	 * Created empty in onCreateView and replaced by the result of each task.
	 */
	StatusData mStatusData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_delivery_option, container,
				false);
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_delivery_option);
		mActivity.getMyApplication().sendTrackReport(
				getString(R.string.lbl_delivery_option));
		getWidgetRefrence(mView);
		registerOnClick();
		
		mStatusData = new StatusData();
		
		mBackProcessDeliveryOption = new BackProcessDeliveryOption(
				getString(R.string.dialog_loading));
		// The single method name in the array selects the load branch of doInBackground.
		StaticData.executeAsyncTask(mBackProcessDeliveryOption,
				new String[] { mMethodGetDeliveryOption });
		return mView;
	}

	/**
	 * Find and initlize the widget object of layout.
	 * 
	 * @param v
	 *            This is a main layout
	 */
	private void getWidgetRefrence(View v) {
		mTextViewThroughEmail = (TextView) v
				.findViewById(R.id.f_delivery_option_textview_through_email);
		mTextViewThroughDashboard = (TextView) v
				.findViewById(R.id.f_delivery_option_textview_through_dashboard);
		mTextViewSubmit = (TextView) v
				.findViewById(R.id.f_delivery_option_textview_submit);
	}

	/**
	 * Register all object event.
	 */
	private void registerOnClick() {
		mTextViewThroughEmail.setOnClickListener(this);
		mTextViewThroughDashboard.setOnClickListener(this);
		mTextViewSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference; each branch turns the chosen icon on and the other off,
		// so the pair behaves like a radio group.
		if (v == mTextViewThroughEmail) {
			mStringStatus = "0";
			
			mTextViewThroughEmail.setCompoundDrawablesRelativeWithIntrinsicBounds(
					ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_on), null,
					null, null);
			mTextViewThroughDashboard.setCompoundDrawablesRelativeWithIntrinsicBounds(
					ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_off),
					null, null, null);
		} else if (v == mTextViewThroughDashboard) {
			mStringStatus = "1";
			
			mTextViewThroughDashboard.setCompoundDrawablesRelativeWithIntrinsicBounds(
					ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_on), null,
					null, null);
			mTextViewThroughEmail.setCompoundDrawablesRelativeWithIntrinsicBounds(
					ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_off),
					null, null, null);
		} else if (v == mTextViewSubmit) {
			// A new task object is created for each submit because an AsyncTask instance can run
			// only once; the field then points to it, so onDestroy cancels only the latest task.
			mBackProcessDeliveryOption = new BackProcessDeliveryOption(
					getString(R.string.dialog_loading));
			StaticData.executeAsyncTask(mBackProcessDeliveryOption,
					new String[] { mMethodSetDeliveryOption });
		}
	}

	
	public class BackProcessDeliveryOption extends
			AsyncTask<String, Void, String> {
		String responseData = "";
		String message;

		public BackProcessDeliveryOption(String message) {
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity, "", message, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stored in the fragment so that onPostExecute, running later on the UI thread, knows
			// which request finished.
			mCurrentMethod = params[0];
			if (mCurrentMethod
					.equalsIgnoreCase(mMethodGetDeliveryOption)) {
				// Fetches the stored option for the current user ID on the worker thread and keeps
				// the returned StatusData.
				mStatusData = (StatusData) mActivity
						.getCommonMethod().getDeliveryOptionStatus(
								mActivity.getMyApplication().getUserID(),
								mStatusData);
			} else if (mCurrentMethod
					.equalsIgnoreCase(mMethodSetDeliveryOption)) {
				// Sends the currently selected status string along with the user ID; the reply
				// replaces mStatusData.
				mStatusData = (StatusData) mActivity
						.getCommonMethod().setDeliveryOptionStatus(
								mActivity.getMyApplication().getUserID(),
								mStringStatus, mStatusData);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// The network error flag takes priority over the general error flag, and either one
			// skips all UI updates below.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					if (mCurrentMethod
							.equalsIgnoreCase(mMethodGetDeliveryOption)) {
						// Only a "Success" result, in any case, updates the selection. Any
						// delivery option other than "0" is treated as dashboard; for example, "2"
						// selects dashboard and sets status "1".
						if (mStatusData.getResult().equalsIgnoreCase("Success")) {
							if (mStatusData.getDeliveryoption().equalsIgnoreCase("0")) {
								mStringStatus = "0";
								mTextViewThroughEmail.setCompoundDrawablesRelativeWithIntrinsicBounds(
										ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_on), null,
										null, null);
								mTextViewThroughDashboard.setCompoundDrawablesRelativeWithIntrinsicBounds(
										ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_off),
										null, null, null);
							} else {
								mStringStatus = "1";
								mTextViewThroughDashboard.setCompoundDrawablesRelativeWithIntrinsicBounds(
										ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_on), null,
										null, null);
								mTextViewThroughEmail.setCompoundDrawablesRelativeWithIntrinsicBounds(
										ContextCompat.getDrawable(mActivity, R.drawable.btn_radio_off),
										null, null, null);
							}
						}
					} else if (mCurrentMethod
							.equalsIgnoreCase(mMethodSetDeliveryOption)) {
						
						// Shows the details text from the server reply; the result field is not
						// checked on this branch.
						mActivity.getCommonMethod().showDialog("",
								mStatusData.getDetails(),
								false);
					}

				} catch (Exception e) {

					// Any exception while applying the result, such as a missing field, is only
					// printed and the screen stays unchanged.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling with true allows an in-flight request to be interrupted while the fragment is
		// being destroyed.
		if (mBackProcessDeliveryOption != null) {
			mBackProcessDeliveryOption.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
