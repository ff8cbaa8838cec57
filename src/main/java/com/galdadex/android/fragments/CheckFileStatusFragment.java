/*
 * Loads the current user's file status list in the background when the view is created, then shows
 * it in a list with alternating row colours. onCreateView inflates the layout, sends a tracking
 * report and starts BackProcessCheckFileStatus with the status method name. The task fills
 * mMainDataParser off the main thread. When the result has at least one entry, it attaches a
 * FileAdapter that reads each row straight from that parser. The task and the adapter share the
 * fragment's parser, method name and progress dialog, and onDestroy cancels the task and closes
 * the dialog.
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
import com.galdadex.android.parser.PayAndAccessParser;
import com.galdadex.android.utils.StaticData;

/**
 * This class is used for DisplayFiles.
 */
@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class CheckFileStatusFragment extends Fragment implements
		View.OnClickListener {

	private MyFragmentActivity mActivity;
	private View mView;

	private BackProcessCheckFileStatus mBackProcessCheckFileStatus;
	private ProgressDialog mProgressDialog;
	// mCurrentMethod holds the name the task was last run with; doInBackground sets it and
	// onPostExecute reads it again to choose which result to show.
	private String mCurrentMethod = "", mMethodGetFileStatus = "getFileStatus", 
			mMethodDownloadTranscript = "DownloadFile";
	// Replaced by the object that getCheckFileStatus returns; the adapter reads this field on
	// every call, so it sees whatever parser the task stored last.
	PayAndAccessParser mMainDataParser;

	// Widget...
	private ListView mListViewDownloadFiles;
	// Passed to downloadFile when the task runs with the download method name.
	private String mStringURL = "", mStringFileName = "";
	
	// Adapter..
	private FileAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_check_file_status, container, false);
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_check_file_status);
		mActivity.getMyApplication().sendTrackReport(
				getString(R.string.lbl_check_file_status));
		getWidgetRefrence(mView);
		registerOnClick();

		mMainDataParser = new PayAndAccessParser();

		mBackProcessCheckFileStatus = new BackProcessCheckFileStatus(
				getString(R.string.dialog_loading));
		// The single string in the array decides which branch doInBackground takes.
		StaticData.executeAsyncTask(mBackProcessCheckFileStatus,
				new String[] { mMethodGetFileStatus });
		return mView;
	}

	/**
	 * Find and initlize the widget object of layout.
	 * 
	 * @param v
	 *            This is a main layout
	 */
	private void getWidgetRefrence(View v) {
		mListViewDownloadFiles = (ListView) v
				.findViewById(R.id.fragment_check_file_status_list);

	}

	/**
	 * Register all object event.
	 */
	private void registerOnClick() {

	}

	@Override
	public void onClick(View v) {

	}

	public class ViewHolder {
		TextView mTextViewTitle, mTextViewStatus, mTextViewDate;
	}

	public class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// The row count comes from the parser's list; onPostExecute only creates the adapter
			// after checking that this list is non-null and non-empty.
			return mMainDataParser.getData().size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is no recycled one; its TextViews are
			// cached in a ViewHolder tag so reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.row_check_file_status, null);
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.row_check_file_status_textview_filename);
				holder.mTextViewStatus = (TextView) convertView
						.findViewById(R.id.row_check_file_status_textview_status);
				holder.mTextViewDate = (TextView) convertView
						.findViewById(R.id.row_check_file_status_textview_date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Even positions get bg_row1 and odd ones get bg_row2; for example, position 3 gets
			// bg_row2.
			if ((position) % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row1));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row2));
			}
			holder.mTextViewTitle.setText(mMainDataParser.getData()
					.get(position).getFilename());
			holder.mTextViewStatus.setText(mMainDataParser.getData()
					.get(position).getStatus());
			// The raw getViewid value is reformatted through the activity's common method using
			// the two StaticData date formats before it is displayed.
			holder.mTextViewDate.setText(mActivity.getCommonMethod()
					.getDateInFormateReverse(
							mMainDataParser.getData().get(position).getViewid(),
							StaticData.DATE_FORMAT_5, StaticData.DATE_FORMAT_1));
			
			// Only the first row is hidden, and only when its status equals "failure" ignoring
			// case; the else branch is needed because a recycled view may arrive still set to
			// GONE.
			if (mMainDataParser.getData()
					.get(position).getStatus().equalsIgnoreCase("failure") && position == 0) {
			convertView.setVisibility(View.GONE);	
			} else {
				convertView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	public class BackProcessCheckFileStatus extends
			AsyncTask<String, Void, String> {
		String responseData = "";
		String message;

		public BackProcessCheckFileStatus(String message) {
			this.message = message;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog shown on the UI thread before the work starts; the fragment
			// keeps the reference so onPostExecute and onDestroy can close it.
			mProgressDialog = ProgressDialog.show(mActivity, "", message, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			mCurrentMethod = params[0];
			if (mCurrentMethod
					.equalsIgnoreCase(mMethodGetFileStatus)) {
				// The network call runs on the worker thread; it is passed the current parser and
				// the returned object is stored back in the shared field.
				mMainDataParser = (PayAndAccessParser) mActivity
						.getCommonMethod().getCheckFileStatus(
								mActivity.getMyApplication().getUserID(),
								mMainDataParser);
			} else if (mCurrentMethod
					.equalsIgnoreCase(mMethodDownloadTranscript)) {
				mActivity.getCommonMethod().downloadFile(
						mStringURL, mStringFileName);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			// The network error flag is checked first, so a network failure shows only the
			// no-internet message even if isError is also set.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					if (mCurrentMethod
							.equalsIgnoreCase(mMethodGetFileStatus)) {
						// With null or empty data no adapter is set and the list is left as it
						// was.
						if (mMainDataParser.getData() != null
								&& mMainDataParser.getData().size() > 0) {
							mAdapter = new FileAdapter();
							mListViewDownloadFiles.setAdapter(mAdapter);
						}
					} else if (mCurrentMethod
							.equalsIgnoreCase(mMethodDownloadTranscript)) {
						mActivity.getCommonMethod().showDialog("",
								getString(R.string.validation_download_sucess),
								false);
					}

				} catch (Exception e) {

					// An exception while applying the result is only printed; no dialog is shown.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	public void onDestroy() {
		if (mBackProcessCheckFileStatus != null) {
			// Passing true lets a running background call be interrupted while the fragment is
			// being destroyed.
			mBackProcessCheckFileStatus.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
