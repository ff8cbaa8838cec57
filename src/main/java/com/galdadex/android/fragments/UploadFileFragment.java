/*
 * Uploads a list of FileInfo recordings to an FTP server on a background AsyncTask and shows each
 * file's state in a list with a progress bar per row. Before it is sent, each local file is
 * renamed with a "userID_" prefix, and the name is restored afterwards; files that upload are
 * moved from the recordings folder to the uploaded folder. The background thread and the UI share
 * mFileInfos, currentPosition and mFtpClient, so the Stop button can abort the active transfer and
 * mark the remaining files as failed. If no error occurs, the COMPLETE files are passed to
 * FileServiceFragment; otherwise an alert offers to send the error by email.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.FileInfo;
import com.galdadex.android.parser.FileInfo.DownloadState;
import com.galdadex.android.utils.StaticData;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

@SuppressLint({ "InflateParams", "ResourceAsColor", "Wakelock" })
public class UploadFileFragment extends Fragment implements View.OnClickListener {
	private TextView mTextViewStopProcessing;
	private TextView mTextViewNext;
	private View mView;
	private MyFragmentActivity mActivity;
	private ListView mListViewRecordings;
	private ArrayList<FileInfo> mFileInfos;
	private FileAdapter mFileAdapter;
	private BackProcessFileUpload mBackProcessFileUpload;
	private FTPClient mFtpClient;
	// Shown by onPreExecute with the text "Connecting...", and dismissed the first time a progress
	// update with value 101 arrives.
	ProgressDialog mProgressDialog;
	// The index of the file being uploaded, written by the background loop. Stop and both failure
	// paths mark every file from this index onwards as FAILED.
	int currentPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_upload_file, container, false);
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_upload);
		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_upload));
		getWidgetRefrence(mView);
		registerOnClick();

		mFileInfos = new ArrayList<FileInfo>();
		Bundle mBundle = getArguments();
		// With no arguments the list stays empty, no adapter is set and no upload starts.
		if (mBundle != null) {
			// The list is read under the same "mFileInfos" key that openFileDescScreen uses when
			// it passes files on.
			mFileInfos = (ArrayList<FileInfo>) mBundle.getSerializable("mFileInfos");
			
			mFileAdapter = new FileAdapter();
			mListViewRecordings.setAdapter(mFileAdapter);
			// start upload files
			if(mBackProcessFileUpload == null) {
				if (mActivity.getCommonMethod().check_Internet()) {
					mBackProcessFileUpload = new BackProcessFileUpload();
					StaticData.executeAsyncTask(mBackProcessFileUpload, new String[] { "" });
				} else {
					mActivity.getCommonMethod().showDialog(getString(R.string.app_name), getString(R.string.validation_no_internet), true);
				}	
			} else {
				// An upload task already exists, so the view is being rebuilt for the same
				// fragment instance. Stop is disabled and Next is enabled rather than starting a
				// second upload.
				mTextViewStopProcessing.setEnabled(false);
				mTextViewNext.setEnabled(true);
				
			}
		}
		return mView;
	}

	private void getWidgetRefrence(View v) {
		mTextViewStopProcessing = (TextView) v.findViewById(R.id.fragment_upload_file_textview_stop_proccessing);
		mTextViewNext = (TextView) v.findViewById(R.id.fragment_upload_file_textview_next);
		mListViewRecordings = (ListView) v.findViewById(R.id.fragment_upload_file_list);
		// Stop starts enabled and Next disabled; Next is enabled only after Stop finds a completed
		// file, or when the view is rebuilt with a task already present.
		mTextViewStopProcessing.setEnabled(true);
		mTextViewNext.setEnabled(false);
	}

	private void registerOnClick() {
		mTextViewStopProcessing.setOnClickListener(this);
		mTextViewNext.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == mTextViewStopProcessing) {
			try {
				mActivity.getMyApplication().sendClickTrackReport("Click", "Stop File Upload Button");
				// disable remaining files
				for (int j = currentPosition; j < mFileInfos.size(); j++) {
					mFileInfos.get(j).setDownloadState(DownloadState.FAILED);
				}
				mFileAdapter.notifyDataSetChanged();

				// cancel current upload process
				if (mFtpClient != null && mFtpClient.isConnected()) {
					// The abort is made from the UI thread on the client that the background task
					// is using; the upload's listener then gets aborted() or failed(), which
					// restores the file's name.
					mFtpClient.abortCurrentDataTransfer(true);
					mFtpClient.abortCurrentConnectionAttempt();
				}

				// check any upload files
				for (int i = 0; i < mFileInfos.size(); i++) {
					if (mFileInfos.get(i).getDownloadState() == DownloadState.COMPLETE) {
						mTextViewNext.setEnabled(true);
						break;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (FTPIllegalReplyException e) {
				e.printStackTrace();
			}
		} else if (v == mTextViewNext) {
			openFileDescScreen();
		}
	}

	public void openFileDescScreen() {
		// Only files in COMPLETE state go to the description screen; FAILED and QUEUED files are
		// dropped.
		ArrayList<FileInfo> mList = new ArrayList<FileInfo>();
		for (int i = 0; i < mFileInfos.size(); i++) {
			if (mFileInfos.get(i).getDownloadState() == DownloadState.COMPLETE) {
				mList.add(mFileInfos.get(i));
			}
		}

		// open next screen for file description
		mActivity.getMyApplication().sendClickTrackReport("Click", "Next File Upload Button");
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mFileInfos", mList);
		FileServiceFragment mFileServiceFragment = new FileServiceFragment();
		mFileServiceFragment.setArguments(mBundle);
		mActivity.replaceFragment(mFileServiceFragment, true);
	}

	public class ViewHolder {
		ProgressBar progressBar;
		TextView textView;
		TextView textViewProgress;
		RelativeLayout mRelativeLayoutProgress;
		ImageView mImageViewStatus;
		FileInfo info;
	}

	public class FileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mFileInfos.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			FileInfo info = mFileInfos.get(position);
			ViewHolder holder;
			if (row == null) {
				row = mActivity.getLayoutInflater().inflate(R.layout.row_upload, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) row.findViewById(R.id.row_upload_textview_filename);
				holder.progressBar = (ProgressBar) row.findViewById(R.id.circle_progress_bar);
				holder.textViewProgress = (TextView) row.findViewById(R.id.row_upload_textview_progress);
				holder.mRelativeLayoutProgress = (RelativeLayout) row
						.findViewById(R.id.row_upload_relative_progress);
				holder.mImageViewStatus = (ImageView) row.findViewById(R.id.row_upload_imageview_status);
				holder.info = info;
				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
				// A recycled row still links its old FileInfo to this row's views. Clearing that
				// link stops progress updates for the earlier file from drawing into the row now
				// showing another file.
				holder.info.setProgressBar(null);
				holder.info = info;
				holder.info.setProgressBar(holder.progressBar);
				holder.info.setTextViewProgress(null);
				holder.info.setTextViewProgress(holder.textViewProgress);
			}
			// Rows alternate between two background colours: even positions use bg_row1 and odd
			// positions use bg_row2.
			if (position % 2 == 0) {
				row.setBackgroundColor(getResources().getColor(R.color.bg_row1));
			} else {
				row.setBackgroundColor(getResources().getColor(R.color.bg_row2));
			}
			
			holder.textView.setText(info.getFilename());
	
			// The FileInfo holds a reference to this row's progress widgets, so onProgressUpdate
			// can set the percentage straight away without a full list refresh.
			info.setProgressBar(holder.progressBar);
			info.setTextViewProgress(holder.textViewProgress);

			if (info.getDownloadState() == DownloadState.UPLOADING) {
				holder.mRelativeLayoutProgress.setVisibility(View.VISIBLE);
				holder.mImageViewStatus.setVisibility(View.GONE);
			} else if (info.getDownloadState() == DownloadState.QUEUED) {
				holder.mRelativeLayoutProgress.setVisibility(View.GONE);
				holder.mImageViewStatus.setVisibility(View.VISIBLE);
				holder.mImageViewStatus.setImageResource(R.drawable.icon_pending);
			} else if (info.getDownloadState() == DownloadState.COMPLETE) {
				holder.mRelativeLayoutProgress.setVisibility(View.GONE);
				holder.mImageViewStatus.setVisibility(View.VISIBLE);
				holder.mImageViewStatus.setImageResource(R.drawable.right_green);
			} else if (info.getDownloadState() == DownloadState.FAILED) {
				holder.mRelativeLayoutProgress.setVisibility(View.GONE);
				holder.mImageViewStatus.setVisibility(View.VISIBLE);
				holder.mImageViewStatus.setImageResource(R.drawable.icon_fail);
			}
			
			return row;
		}

	}
	

	// Strips the "userID_" prefix to get the original name. For example, user ID "42" and
	// "42_rec.mp3" give length 3 and "rec.mp3". That file is then moved from the recordings folder
	// to the uploaded folder, if it still exists there.
	public void moveUploadedFile(String file_name) {
		// if file is uploaded successfully then move file to upload
		// directory
		int length = mActivity.getMyApplication().getUserID().length() + 1;
		String realFileName = file_name.substring(length);
		File mFileRecording = new File(mActivity.getCommonMethod().getRecordingListPath(), realFileName);
		if (mFileRecording.exists()) {
			mFileRecording.renameTo(new File(mActivity.getCommonMethod().getUploadedListPath(), realFileName));
		}
	}

	public class BackProcessFileUpload extends AsyncTask<String, Integer, String> {
		/**
		 * These two fields are reset for each file. Progress is the bytes sent so far over the
		 * file's size: with 500 of 2000 bytes sent, the bar reads 25.
		 */
		long totalLength = 0;
		long transferLength = 0;
		boolean isError = false;
		/**
		 * The user-facing message, later used as the alert's text. The details hold the full stack
		 * trace, used as the email body of the report.
		 */
		String errorMessage = "";
		String errorMessageDetails = "";
		String responseData = "";

		@Override
		protected void onProgressUpdate(Integer... values) {
			try {
				// Each call passes [bytes, fileIndex]. The bytes are added to the running total,
				// and the percentage is capped at 100.
				transferLength = transferLength + values[0];
				// A zero-length file makes this division throw. The catch below absorbs it, so the
				// 101 check still runs.
				long status = (transferLength * 100) / totalLength;
				if (status > 100) {
					status = 100;
				}
				if (values.length > 1) {
					mFileInfos.get(values[1]).getProgressBar().setProgress((int) status);
					if (mFileInfos.get(values[1]).getTextViewProgress() != null) {
						mFileInfos.get(values[1]).getTextViewProgress().setText(String.valueOf(status) + "%");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Update Screen UI, when file upload completed
			if (values[0] == 101) {
				mFileAdapter.notifyDataSetChanged();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity, "", "Connecting...", true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Connect to FTP Server
				mFtpClient = new FTPClient();
				// The order matters: connect, login, binary type, then the base folder. The user's
				// subfolder is created and entered only after that.
				mFtpClient.connect(StaticData.FTP_HOST, StaticData.FTP_PORT);
				mFtpClient.login(StaticData.FTP_USER, StaticData.FTP_PASS);
				mFtpClient.setType(FTPClient.TYPE_BINARY);
				mFtpClient.changeDirectory("/voicefiles");
				// Sends a NOOP to the server after 30000 ms of no commands, which keeps the
				// control connection open between long transfers.
				mFtpClient.setAutoNoopTimeout(30000);	// 30 seconds
				// Create Directory if doesn't exists and change directory
				try {
					// Creating the user folder throws when it already exists (or cannot be made),
					// so errors are ignored. A real failure then shows up in the changeDirectory
					// call below.
					mFtpClient.createDirectory("/voicefiles/" + mActivity.getMyApplication().getUserID());
				} catch (Exception e1) {
				}
				// This path is relative, so it resolves inside /voicefiles, which matches the
				// folder created above.
				mFtpClient.changeDirectory(mActivity.getMyApplication().getUserID());

				for (int i = 0; i < mFileInfos.size(); i++) {
					currentPosition = i;
					totalLength = new File(mFileInfos.get(i).getFilPath()).length();
					transferLength = 0;
					final int pos = i;
					
					// rename current file and add user ID in front of filename
					File mFile = new File(mFileInfos.get(i).getFilPath());
					String oldName = mFile.getName();
					String newName = mActivity.getMyApplication().getUserID() + "_" + oldName;
					// The file is renamed so the server stores it as "userID_name"; each listener
					// callback renames it back to mFile.
					final File mFileNew = new File(mFile.getParent() + "/" + newName);
					mFile.renameTo(mFileNew);

					try {
						// upload() blocks until the transfer ends. The listener's callbacks run
						// during that call on this thread, and publishProgress passes their
						// updates to the UI thread.
						mFtpClient.upload(mFileNew, new FTPDataTransferListener() {
							@Override
							public void transferred(int arg0) {
								publishProgress(arg0, pos);
								mFileInfos.get(pos).setDownloadState(DownloadState.UPLOADING);

							}

							@Override
							public void started() {
								mFileInfos.get(pos).setDownloadState(DownloadState.UPLOADING);
								publishProgress(101, pos);
							}

							@Override
							public void failed() {
								mFileNew.renameTo(mFile);
								mFileInfos.get(pos).setDownloadState(DownloadState.FAILED);
								publishProgress(101, pos);
							}

							@Override
							public void completed() {
								mFileNew.renameTo(mFile);
								// At this point the file has its original name again.
								// moveUploadedFile strips the prefix from newName to find it in
								// the recordings folder.
								moveUploadedFile(newName);
								mFileInfos.get(pos).setDownloadState(DownloadState.COMPLETE);
								publishProgress(101, pos);
							}

							@Override
							public void aborted() {
								mFileNew.renameTo(mFile);
								mFileInfos.get(pos).setDownloadState(DownloadState.FAILED);
								publishProgress(101, pos);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						// The stack trace is written to a string so it can be sent in the report
						// email.
						Writer result = new StringWriter();
						PrintWriter printWriter = new PrintWriter(result);
						e.printStackTrace(printWriter);
						errorMessageDetails = result.toString();
						printWriter.close();
						
						errorMessage = e.getMessage();
						// Covers exceptions with no usable message, including the literal text
						// "null".
						if(errorMessage == null || errorMessage.equalsIgnoreCase("null") || errorMessage.trim().length() == 0) {
							errorMessage = "Connection timed out, Unable to upload file";
						}
						
						mFileNew.renameTo(mFile);
						isError = true;
						// The loop stops at the first upload that throws: that file and every
						// later file are marked FAILED, and each is sent a 101 update so the list
						// redraws.
						for (int j = currentPosition; j < mFileInfos.size(); j++) {
							mFileInfos.get(j).setDownloadState(DownloadState.FAILED);
							publishProgress(101, j);
						}
						// disconect running connection
						try {
							mFtpClient.disconnect(true);
						} catch (Exception e1) {
						}
						// After the break, control goes to the disconnect at the end of the
						// method, and the error from that second disconnect is ignored.
						break;
					}
				}
			} catch (Exception e) {
				isError = true;
				Writer result = new StringWriter();
				PrintWriter printWriter = new PrintWriter(result);
				e.printStackTrace(printWriter);
				errorMessageDetails = result.toString();
				printWriter.close();
				
				if(e.getMessage() == null || e.getMessage().equalsIgnoreCase("null") || e.getMessage().trim().length() == 0) {
					// Appended rather than assigned, so a message already set by the inner catch
					// is kept above this one.
					errorMessage = errorMessage + "\n" + "Connection timed out, Unable to connect server";
				} else {
					errorMessage = errorMessage + "\n" + e.getMessage();
				}
				
				e.printStackTrace();
				// Failure before or during the loop, such as connect or login, marks every file
				// from currentPosition onwards as FAILED; that is all files when it fails before
				// the first upload.
				for (int i = currentPosition; i < mFileInfos.size(); i++) {
					mFileInfos.get(i).setDownloadState(DownloadState.FAILED);
					publishProgress(101, i);
				}
				
				// disconect running connection
				try {
					mFtpClient.disconnect(true);
				} catch (Exception e1) {
				}
				
				return null;
			}
			
			// disconect running connection
			try {
				mFtpClient.disconnect(true);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// With no error, the screen moves to the description step by itself, the same way Next
			// would. On error it shows the report dialog.
			if(!isError) {
				openFileDescScreen();
			} else {
				showAlert(mActivity, errorMessage, errorMessageDetails);
			}
			super.onPostExecute(result);
		}
	}

	// Opens an SSH session with the same host, port and credentials as the FTP upload, connects an
	// SFTP channel, then closes both straight away. Failures are only printed.
	public void getCertificate() {
		JSch sch = new JSch();

		try {
			Session session = sch.getSession(StaticData.FTP_USER, StaticData.FTP_HOST, StaticData.FTP_PORT);
			session.setConfig("StrictHostKeyChecking", "no");
			session.setPassword(StaticData.FTP_PASS);
			session.connect();

			Channel channel = session.openChannel("sftp");
			channel.connect();
			ChannelSftp sftpChannel = (ChannelSftp) channel;
			sftpChannel.exit();
			session.disconnect();
		} catch (JSchException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// The title argument becomes the dialog's message and msg becomes the email text. "Send
	// Report" opens a mailto chooser with no recipient filled in.
	public void showAlert(Context context, String title, final String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle("");
		alertDialogBuilder.setMessage(title).setCancelable(false).setPositiveButton("Send Report", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Recorder App Feedback");
				emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
				startActivity(Intent.createChooser(emailIntent, getString(R.string.app_name)));
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public void onPause() {
		// The screen is kept on only while this fragment is resumed, so a long upload is not cut
		// off by the screen turning off while the user watches.
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		if(mBackProcessFileUpload != null){
			// Passing true interrupts the background thread. Any transfer already in progress may
			// still run until the FTP client stops it.
			mBackProcessFileUpload.cancel(true);
		}
		super.onDestroy();
	}
}
