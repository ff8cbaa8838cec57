/*
 * Shows the signed-in user's paid transcript files and downloads one when its row icon is tapped.
 * onCreateView starts a BackProcessDownloadPaidTranscript task with the list method name. Its
 * doInBackground fills mMainDataParser through the activity's common method helper, and
 * onPostExecute attaches a FileAdapter over that data. A row tap stores the file name and URL in
 * fields, then starts a new task with the download method name; the returned path is offered
 * through openDialogForFile and opened by openFileUsingIntent. Tasks and adapter share
 * mCurrentMethod, mProgressDialog and these fields, so the fields must be set before a task
 * starts.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.PayAndAccessParser;
import com.galdadex.android.utils.StaticData;

import java.io.File;

/**
 * Lists the paid transcript files of the user and downloads them.
 */
@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class DownloadPaidFragment extends Fragment implements View.OnClickListener {

	private View mView;

	private ListView mListViewDownloadFiles;

	private FileAdapter mAdapter;

	private MyFragmentActivity mActivity;

	// Holds the rows shown in the list; the background task replaces it with the object returned
	// by getPaidTranscript, and the adapter reads getData() on every call.
	PayAndAccessParser mMainDataParser;

	// Operation of the task that last ran; set in doInBackground and read in onPostExecute to pick
	// which result to handle.
	private String mCurrentMethod = "";

	// The two operation names passed as a task's only argument; both sides compare them ignoring
	// case.
	private String mMethodGetDownloadTranscript = "getDownloadTranscript";
	private String mMethodDownloadTranscript = "DownloadFile";

	// Target of the next download, written by the row click handler before the task starts and
	// read in doInBackground.
	private String  mStringURL = "",mStringFileName="";

	// Latest task only; each download tap replaces it, so onDestroy cancels the most recent one.
	private BackProcessDownloadPaidTranscript mBackProcessDownloadPaidTranscript;

	// Shared by every task; each onPreExecute overwrites it with a new dialog.
	private ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_download_paid_files,
				container, false);
		mActivity = (MyFragmentActivity) getActivity();

		mActivity.setHeaderTitle(R.string.lbl_download_paid);

		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_download_paid));
		getWidgetRefrence(mView);
		registerOnClick();
		mMainDataParser = new PayAndAccessParser();

		// Loading starts as soon as the view is built, so the list fills in after the task
		// finishes.
		mBackProcessDownloadPaidTranscript = new BackProcessDownloadPaidTranscript(
				getString(R.string.dialog_loading));
		StaticData.executeAsyncTask(mBackProcessDownloadPaidTranscript,
				mMethodGetDownloadTranscript);
		return mView;
	}

	/************************************************************************
	 * Method to initialize control values.
	 * 
	 * @param v
	 *            : View of this fragment.
	 ***********************************************************************/
	private void getWidgetRefrence(View v) {

		mListViewDownloadFiles=(ListView)v.findViewById(R.id.fragment_download_paid_files_list);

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
		TextView mTextViewTitle, mTextViewStatus;
		ImageView mImageViewDownload;
	}

	// Binds mMainDataParser.getData() to rows; the count is the list size, and row views are
	// reused through a ViewHolder kept in the view tag.
	public class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			// Inflates and looks up the child views only when no recycled row is given; otherwise
			// the cached holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.row_download_files, null);
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.row_download_files_textview_filename);
				holder.mTextViewStatus = (TextView) convertView
						.findViewById(R.id.row_download_files_textview_status);
				holder.mImageViewDownload = (ImageView) convertView
						.findViewById(R.id.row_download_files_textview_download);


				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Alternates row colours: positions 0, 2, 4 use bg_row1 and 1, 3, 5 use bg_row2.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(R.color.bg_row1));
			} else {
				convertView.setBackgroundColor(getResources().getColor(R.color.bg_row2));
			}

			holder.mTextViewTitle
					.setText(mMainDataParser.getData().get(position).getFilename());
			holder.mTextViewStatus.setText(mMainDataParser.getData().get(position).getStatus());

			// The listener is set again on every bind so it captures this row's position, not that
			// of the row the view was recycled from.
			holder.mImageViewDownload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mActivity.getMyApplication().sendClickTrackReport("Click",  "Download Paid File Button");
					// Stored in a field because the background task reads the name from there.
					mStringFileName=mMainDataParser.getData().get(position).getFilename();
					String endodeName="";
					try	{
						// Spaces become underscores for the URL path only, e.g. "a b.pdf" becomes
						// "a_b.pdf"; the original name stays in mStringFileName for downloadFile.
						endodeName= mStringFileName.replaceAll(" ", "_");
					}catch (Exception e) {
						e.printStackTrace();
					}
					// Built as the row's download URL, then the user ID, a slash and the
					// underscored name: base B, user 42 and "a b.pdf" give B + "42/a_b.pdf".
					mStringURL=mMainDataParser.getData().get(position).getDownloadurl()+mActivity.getMyApplication().getUserID()+"/"+endodeName;
					mBackProcessDownloadPaidTranscript = new BackProcessDownloadPaidTranscript(getString(R.string.dialog_downloading));
					StaticData.executeAsyncTask(mBackProcessDownloadPaidTranscript,mMethodDownloadTranscript);


				}
			});

			// The first row is hidden when it reports a failure
			if (mMainDataParser.getData().get(position).getStatus().equalsIgnoreCase("failure") && position == 0) {
				// Both branches set visibility because a recycled view may still be hidden from an
				// earlier bind.
				convertView.setVisibility(View.GONE);
			}else {
				convertView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

/** download the transcript paid file **/
	public class BackProcessDownloadPaidTranscript extends
	AsyncTask<String, Void, String> {
		/**
		 * Path returned by downloadFile; an empty value means no open-file dialog is shown.
		 */
		String responseData = "";
		String message = "";

		public BackProcessDownloadPaidTranscript(String strmsg) {
			message = strmsg;
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate dialog shown before the background work starts, using the message
			// given to the constructor.
			mProgressDialog = ProgressDialog.show(mActivity, "", message, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... mString) {
			// Only the first argument is read; it selects which request runs.
			mCurrentMethod = mString[0];
			if (mCurrentMethod
					.equalsIgnoreCase(mMethodGetDownloadTranscript)) {

				// The returned parser replaces the field, so onPostExecute and the adapter see the
				// new rows.
				mMainDataParser = (PayAndAccessParser) mActivity.getCommonMethod()
						.getPaidTranscript(mActivity.getMyApplication().getUserID(), mActivity.getMyApplication().getUserValue(), mMainDataParser);

			} else if (mCurrentMethod
					.equalsIgnoreCase(mMethodDownloadTranscript)) {
				responseData= mActivity.getCommonMethod().downloadFile(mStringURL,mStringFileName);
			}

			// Results travel through fields, not through the return value.
			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// Error flags on the shared common method object are checked first; a network error
			// takes precedence over a general failure, and neither case touches the list.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					if (mCurrentMethod
							.equalsIgnoreCase(mMethodGetDownloadTranscript)) {

						// A null or empty list shows the no-file dialog instead of attaching an
						// adapter.
						if (mMainDataParser.getData() != null&& mMainDataParser.getData().size() > 0) {
							mAdapter = new FileAdapter();
							mListViewDownloadFiles.setAdapter(mAdapter);
						} else {
							mActivity.getCommonMethod().showDialog(getString(R.string.app_name),getString(R.string.validation_payandaccess_nofile),true);
						}
					}else if (mCurrentMethod
							.equalsIgnoreCase(mMethodDownloadTranscript)) {

						// Offers to open the file only when downloadFile returned a non-empty
						// path.
						if (responseData.length()>0) {
							openDialogForFile(responseData);
						} 
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}

	}

	/************************************************************************
	 * Method to open dialog for get option to open downloaded file.
	 ***********************************************************************/

	public void openDialogForFile(final String path) {

		// Dialog cannot be dismissed by back or outside touch; Open passes the path to
		// openFileUsingIntent and Cancel just closes.
		final AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
		mBuilder.setTitle("");
		mBuilder.setCancelable(false);
		mBuilder.setMessage(getString(R.string.validation_download_sucess));
		mBuilder.setPositiveButton(
				mActivity.getResources().getString(R.string.lbl_open),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						openFileUsingIntent(path);
					}
				});
		mBuilder.setNegativeButton(
				mActivity.getResources().getString(R.string.lbl_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		mBuilder.show();
	}
	
	/************************************************************************
	 * Method to open downloaded file.
	 ***********************************************************************/
	
	private void openFileUsingIntent(String path) {
		File mFile = new File(path);

		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		Intent newIntent = new Intent(android.content.Intent.ACTION_VIEW);
		// Takes what fileExt returns for the path and drops its first character, then looks the
		// rest up as an extension.
		String fname = mActivity.getCommonMethod()
				.fileExt(path).substring(1);
		// getMimeTypeFromExtension returns null for an extension it does not know, and the intent
		// then carries no type.
		String mimeType = myMime.getMimeTypeFromExtension(fname);
		newIntent.setDataAndType(Uri.fromFile(mFile), mimeType);
		// FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
		newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(newIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "No handler for this type of file.",
					Toast.LENGTH_LONG).show();
		}

	}

	@Override
	public void onDestroy() {
		// Cancels the latest task with interruption and closes its dialog so neither outlives the
		// fragment.
		if (mBackProcessDownloadPaidTranscript != null) {
			mBackProcessDownloadPaidTranscript.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
