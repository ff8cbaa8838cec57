/*
 * Loads the status of the user's files and lists each as a row with its name, status and a
 * reformatted date. onCreateView starts a BackProcessNotifications task with the getNotifications
 * method name. Its doInBackground replaces mMainDataParser with the result of getCheckFileStatus,
 * and onPostExecute attaches a NotificationsAdapter over that data. A null or empty result leaves
 * the list without an adapter and shows no message. The task and the fragment share mCurrentMethod
 * and mProgressDialog.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.PayAndAccessDataParser;
import com.galdadex.android.parser.PayAndAccessParser;
import com.galdadex.android.utils.StaticData;

/**
 * Shows the notifications about the user's files.
 */
@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class NotificationsFragment extends Fragment implements View.OnClickListener {

	private View mView;

	private ListView mListViewDownloadFiles;

	private NotificationsAdapter mAdapter;

	private MyFragmentActivity mActivity;

	// Rows shown in the list, replaced by the background task's result and read by the adapter on
	// each call.
	PayAndAccessParser mMainDataParser;

	// Set in doInBackground and read in onPostExecute to pick which result to handle.
	private String mCurrentMethod = "";

	private String mMethodGetNotifications = "getNotifications";

	private String mStringURL = "", mStringFileName = "";

	private BackProcessNotifications mBackProcessNotifications;

	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_notification, container,
				false);
		mActivity = (MyFragmentActivity) getActivity();

		mActivity.setHeaderTitle(R.string.lbl_notification);

		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_notification));

		// Back is shown and logout hidden for this screen, in step with the dashboard's onPause.
		mActivity.setBackVisible(View.VISIBLE);
		mActivity.setLogoutVisible(View.INVISIBLE);

		getWidgetRefrence(mView);
		registerOnClick();
		mMainDataParser = new PayAndAccessParser();

		mBackProcessNotifications = new BackProcessNotifications(
				getString(R.string.dialog_loading));
		StaticData.executeAsyncTask(mBackProcessNotifications,
				mMethodGetNotifications);
		return mView;
	}

	/************************************************************************
	 * Method to initialize control values.
	 * 
	 * @param v
	 *            : View of this fragment.
	 ***********************************************************************/
	private void getWidgetRefrence(View v) {

		mListViewDownloadFiles = (ListView) v
				.findViewById(R.id.fragment_notifications_list);

	}

	/************************************************************************
	 * Method to initialize controls.
	 ***********************************************************************/
	private void registerOnClick() {

	}

	@Override
	public void onClick(View v) {

	}

	public class ViewHolder {
		TextView mTextViewTitle, mTextViewDate;
	}

	public class NotificationsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Count follows the parser's current list size.
			return mMainDataParser.getData().size();
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup group) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.row_notifications, null);
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.row_notifications_textview_title);
				holder.mTextViewDate = (TextView) convertView
						.findViewById(R.id.row_notifications_textview_date);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Even positions use bg_row1 and odd ones bg_row2, matching the download list.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row1));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row2));
			}

			// Each row reads the parser entry at its own position.
			PayAndAccessDataParser mData = mMainDataParser.getData().get(position);
			// Title joins name and status, e.g. "a.pdf" and "done" give "a.pdf: done".
			holder.mTextViewTitle.setText(mData.getFilename() + ": " + mData.getStatus());

			// Passes the row's getViewid value with DATE_FORMAT_5 and DATE_FORMAT_1 to
			// getDateInFormateReverse, and shows the text it returns.
			holder.mTextViewDate.setText(mActivity.getCommonMethod().getDateInFormateReverse(
					mData.getViewid(), StaticData.DATE_FORMAT_5, StaticData.DATE_FORMAT_1));

			return convertView;
		}

	}



	public class BackProcessNotifications extends
			AsyncTask<String, Void, String> {
		String responseData = "";
		String message = "";

		public BackProcessNotifications(String strmsg) {
			message = strmsg;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog shown before the request starts; onPostExecute and onDestroy
			// dismiss it.
			mProgressDialog = ProgressDialog.show(mActivity, "", message, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... mString) {
			// Only the first argument is read; any other name does no work.
			mCurrentMethod = mString[0];
			if (mCurrentMethod
					.equalsIgnoreCase(mMethodGetNotifications)) {

				// The returned parser replaces the field so onPostExecute and the adapter see the
				// new rows.
				mMainDataParser = (PayAndAccessParser) mActivity
						.getCommonMethod().getCheckFileStatus(mActivity.getMyApplication()
								.getUserID(), mMainDataParser);

			} 

			// Results travel through fields, not through the return value.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// A network error takes precedence over a general failure, and both skip the list
			// update.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					if (mCurrentMethod
							.equalsIgnoreCase(mMethodGetNotifications)) {

						// The adapter is attached only when rows exist.
						if (mMainDataParser.getData() != null
								&& mMainDataParser.getData().size() > 0) {
							mAdapter = new NotificationsAdapter();
							mListViewDownloadFiles.setAdapter(mAdapter);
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
		// Cancels the task with interruption and closes the dialog so neither outlives the
		// fragment.
		if (mBackProcessNotifications != null) {
			mBackProcessNotifications.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
