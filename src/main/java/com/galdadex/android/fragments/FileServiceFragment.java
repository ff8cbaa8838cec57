/*
 * Shows the user's server-side recordings in a list where minutes or pages are entered per file,
 * an optional support file is attached, the terms are accepted and the priced files are submitted.
 * The file list lives in the application object (mApplication.getFileInfos()), which the adapter,
 * the amount methods and the background task all read and write. Every network call runs through
 * BackProcessGetFileList, which picks its work from a command string passed as its first
 * parameter; onPostExecute reads that same command from mCurrentMethod to choose the UI update.
 * Submitting needs a positive total from setData, a checked terms box, and either no support file,
 * an uploaded one, or the user's consent to continue without it.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdadex.android.R;
import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.DropdownDataParser;
import com.galdadex.android.parser.FileServiceInfo;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.MyApplication;
import com.galdadex.android.utils.StaticData;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import paul.arian.fileselector.FileSelectionActivity;

@SuppressLint("InflateParams")
public class FileServiceFragment extends Fragment implements OnClickListener {

	private MyFragmentActivity mActivity;
	private ListView mListViewFiles;
	private View mView;
	private TextView mTextViewTotalAmount, mTextViewUpload,
			mTextViewSubmit, mTextViewCancel, mTextViewBroseFileName;
	/**
	 * Holds the total from setData, formatted to two decimals.
	 */
	String mStringTotalAmount = "";
	MediaMetadataRetriever mediaMetadataRetriever;
	MyApplication mApplication;
	/**
	 * Set true only when the upload command reports success; the submit click reads it to decide
	 * whether to ask before submitting without the support file.
	 */
	boolean isSupportUploaded = false;

	private FileAdapter mAdapter;
	private BackProcessGetFileList mBackProcessGetFileList;
	private DropdownDataParser mDropdownDataParser;
	private ImageView mImageViewBrowse;
	/**
	 * Extra key under which the file chooser returns its list of selected File objects, read in
	 * onActivityResult.
	 */
	private static final String FILES_TO_UPLOAD = "upload";
	/**
	 * Filled from the single file picked in onActivityResult; a non-empty path is what marks a
	 * support file as chosen.
	 */
	String mStringSupportFilePath = "";
	String mStringSupportFileName = "";
	private ProgressDialog mProgressDialog;
	/**
	 * Result holders passed into the common-method calls, whose return value is cast and stored
	 * back into the same field.
	 */
	private StatusData mStatusDataSupportFile, mStatusDataXCode,
			mStatusFinalSubmit,mStatusDataTermsAndConditions;
	/**
	 * Time captured right after a support file upload and sent again with every final-submit call;
	 * it stays empty if nothing was uploaded.
	 */
	String mStringSupportFileStamp = "";
	/**
	 * One code fetched per submit run and shared by all the per-file submit calls of that run.
	 */
	String mStringXCode = "";
	private TextView mTextViewTermsCondition;
	private CheckBox mCheckBoxTermsCondition;
	Dialog mDialog;
	
	/**
	 * Running total written by setData; the submit click tests amount > 0, so it reflects the last
	 * setData call rather than live edits.
	 */
	double amount = 0.0;

	/**
	 * Written at the start of doInBackground and read in onPostExecute; it is a fragment field, so
	 * the value seen is the one stored by the last task that ran.
	 */
	private String mCurrentMethod = "";
	/**
	 * Command names understood by BackProcessGetFileList; every comparison is case-insensitive.
	 */
	private String mMethodgetFileList = "getFileList";
	private String mMethodUploadSupportFile = "uploadSupportFile";
	private String mMethodSubmitFinalFile = "SubmitFinalFile";
	private String mMethodGetTermsAndConidtions="GetTermsAndConditions";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_file_service, container, false);
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_select_service);
		mActivity.getMyApplication().sendTrackReport(
				getString(R.string.lbl_select_service));
		// New holders replace any results kept from an earlier view, so terms text fetched before
		// is requested again on the next tap.
		mStatusDataSupportFile = new StatusData();
		mStatusDataXCode = new StatusData();
		mStatusFinalSubmit = new StatusData();
		mStatusDataTermsAndConditions=new StatusData();
		mApplication = (MyApplication) mActivity.getApplication();
		mDropdownDataParser = new DropdownDataParser();

		getWidgetRefrence(mView);
		
		registerOnClick();
		// A null adapter means this fragment instance has not loaded yet, so the list is fetched
		// in the background; otherwise the view is being recreated on the same instance and the
		// existing application list is rebound and totals recomputed without a network call.
		if (mAdapter == null) {
			mBackProcessGetFileList = new BackProcessGetFileList();
			StaticData
					.executeAsyncTask(mBackProcessGetFileList, new String[]{mMethodgetFileList});
		} else {
			mAdapter = new FileAdapter();
			mListViewFiles.setAdapter(mAdapter);
			setData();
		}
		return mView;
	}

	private void getWidgetRefrence(View v) {
		mListViewFiles = (ListView) v
				.findViewById(R.id.fragment_file_service_listview_files);
		mTextViewTotalAmount = (TextView) v
				.findViewById(R.id.fragment_file_service_textview_total_amount);
		mTextViewBroseFileName = (TextView) v
				.findViewById(R.id.fragment_file_service_textview_browse_file_name);

		mTextViewUpload = (TextView) v
				.findViewById(R.id.fragment_file_service_textview_upload);
		mTextViewSubmit = (TextView) v
				.findViewById(R.id.fragment_file_service_textview_submit);
		mTextViewCancel = (TextView) v
				.findViewById(R.id.fragment_file_service_textview_cancel);
		mImageViewBrowse = (ImageView) v
				.findViewById(R.id.fragment_file_service_imageview_browse);
		mTextViewTermsCondition = (TextView) v
				.findViewById(R.id.fragment_file_service_textview_terms_and_condition);

		mTextViewTermsCondition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Terms text is fetched lazily: the first tap runs the terms command, whose
				// onPostExecute opens the dialog, and later taps reuse the cached HTML.
				if(mStatusDataTermsAndConditions.getResultout().trim().length()>0){
					showTermsAndConidtionDialog();
				}else{
					mBackProcessGetFileList = new BackProcessGetFileList();
					StaticData
							.executeAsyncTask(mBackProcessGetFileList, new String[]{mMethodGetTermsAndConidtions});
				}
			}
		});

		mCheckBoxTermsCondition = (CheckBox) v
				.findViewById(R.id.fragment_file_service_checkbox_terms_and_condition);
		// The checkbox state is read directly in submitFinalFiles, so its click needs no handling
		// here.
		mCheckBoxTermsCondition.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		mTextViewTotalAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// Placeholder total shown until setData runs and replaces it with the two-decimal sum.
		mTextViewTotalAmount.setText(getString(R.string.lbl_total_amount,
				"0.0"));
	}

	private void registerOnClick() {
		mTextViewUpload.setOnClickListener(this);
		mTextViewSubmit.setOnClickListener(this);
		mTextViewCancel.setOnClickListener(this);
		mImageViewBrowse.setOnClickListener(this);
	}
	
	/**
	 * For each file that has both a base rate and minutes, the amount is minutes × rate in two
	 * decimals, e.g. minutes "12" and rate "1.5" give "18.00". Files missing either keep their
	 * previous amount, non-numeric text throws NumberFormatException, and the total is not updated
	 * here, so setData must follow. mAdapter must already exist.
	 */
	public void calculateAllAmount(){
		for(int i=0;i<mApplication.getFileInfos().size();i++){
			if(mApplication.getFileInfos().get(i).getBaseRate().length()>0 && mApplication.getFileInfos().get(i).getMinutes().length()>0){
				double v_min = Double.parseDouble(mApplication.getFileInfos().get(i).getMinutes());
				double v_base = Double.parseDouble(mApplication.getFileInfos().get(i).getBaseRate());
				double final_total = v_min * v_base;
				mApplication.getFileInfos().get(i).setAmount(String.format("%.2f", final_total));	
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Sums every non-empty per-file amount, e.g. "18.00" and "7.50" give 25.5, shown as "25.50".
	 * Resetting amount first keeps repeated calls from adding up; the support file name is also
	 * shown again after the view is recreated.
	 */
	public void setData() {
		amount = 0.0;
		for (int i = 0; i < mApplication.getFileInfos().size(); i++) {
			if (mApplication.getFileInfos().get(i).getAmount().length() > 0) {
				amount = amount
						+ Double.parseDouble(mApplication.getFileInfos()
								.get(i).getAmount());
			}
		}
		mStringTotalAmount = String.format("%.2f", amount);

		mTextViewTotalAmount.setText(getString(R.string.lbl_total_amount,
				mStringTotalAmount));
		if (mStringSupportFileName.length() > 0) {
			mTextViewBroseFileName.setText(mStringSupportFileName);
		}
	}

	/**
	 * Expects file_name to begin with the user ID plus one separator character and drops that many
	 * characters, e.g. ID "42" and "42_call.mp3" give length 3 and "call.mp3". A shorter name
	 * makes substring throw; the file moves from the recording folder to the uploaded folder only
	 * if it exists there, and renameTo's result is ignored.
	 */
	public void moveUploadedFile(String file_name) {
		// strip the "<userId>_" prefix to get the local recording name
		int length = mActivity.getMyApplication().getUserID().length() + 1;
		String realFileName = file_name.substring(length);
		File mFileRecording = new File(mActivity.getCommonMethod()
				.getRecordingListPath(), realFileName);
		if (mFileRecording.exists()) {
			mFileRecording.renameTo(new File(mActivity.getCommonMethod()
					.getUploadedListPath(), realFileName));
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		EditText mEditTextPages;
		TextView mTextViewTitle, mTextViewAmount, mTextViewDate;
		ImageView mImageViewAdd;

	}

	/**
	 * Rows map straight onto the application's file list by position; getItem returns null and
	 * getItemId 0, so row data is always read from that list.
	 */
	public class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mApplication.getFileInfos().size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.row_file_service, null);
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.row_file_service_textview_title);
				holder.mTextViewDate = (TextView) convertView
						.findViewById(R.id.row_file_service_textview_date);
				holder.mTextViewAmount = (TextView) convertView
						.findViewById(R.id.row_file_service_textview_amount);
				holder.mEditTextPages = (EditText) convertView
						.findViewById(R.id.row_file_service_edittext_minut_pages);
				holder.mImageViewAdd = (ImageView) convertView
						.findViewById(R.id.row_file_service_imageview_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The alternating colour is set on every bind because a recycled view keeps the colour
			// of the row it showed before.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row1));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row2));
			}

			// Copies typed text into the minutes of the entry whose index is stored as this
			// EditText's id; the id is read when the text changes, so the write goes to whichever
			// row the view is bound to at that moment.
			holder.mEditTextPages
					.addTextChangedListener(new TextWatcher() {

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) {
						}

						@Override
						public void beforeTextChanged(CharSequence arg0,
								int arg1, int arg2, int arg3) {
						}

						@Override
						public void afterTextChanged(Editable arg0) {
							// the row position is stored as the EditText id
							int position = holder.mEditTextPages.getId();
							mApplication.getFileInfos().get(position)
									.setMinutes(holder.mEditTextPages.getText().toString()
											.trim());
						}
					});
			// The id must be set before setText, because setText fires the watcher, and with the
			// id already updated it writes this row's own minutes back to the same entry.
			holder.mEditTextPages.setId(position);
			holder.mEditTextPages.setText(mApplication.getFileInfos().get(
					position).getMinutes());
			holder.mTextViewTitle.setText(mApplication.getFileInfos().get(
					position).getFilename());
			holder.mTextViewDate.setText(mApplication.getFileInfos()
					.get(position).getFileDate());
			 // A non-empty amount means service details were entered: a green tick and a
			 // dollar-prefixed amount; otherwise a plus icon and a blank amount.
			 if (mApplication.getFileInfos().get(position)
					.getAmount().length()>0) {
				 holder.mImageViewAdd.setImageResource(R.drawable.right_green);
				 holder.mTextViewAmount.setText("$ "+ mApplication.getFileInfos().get(position).getAmount());
			 }else{
				    holder.mImageViewAdd.setImageResource(R.drawable.icon_plus);
					holder.mTextViewAmount.setText("");
			 }
			holder.mImageViewAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Minutes are required before service selection; the row position goes to
					// SelectServiceFragment under the intent_position key, and the keyboard is
					// hidden afterwards.
					if (holder.mEditTextPages.getText().toString().trim()
							.equalsIgnoreCase("")) {

						mActivity.getCommonMethod().showAlert(
								mActivity,
								getString(R.string.app_name),
								getString(R.string.validation_enter_minuts_per_pages));

					} else {
						mActivity.getMyApplication().sendClickTrackReport(
								"Click", "Add File Details Button");

						SelectServiceFragment mSelectServiceFragment = new SelectServiceFragment();
						Bundle mBundle = new Bundle();
						mBundle.putInt(getString(R.string.intent_position),
								position);
						mSelectServiceFragment.setArguments(mBundle);
						mActivity.replaceFragment(mSelectServiceFragment, true);
						mActivity.getCommonMethod().HideKeyboard(holder.mEditTextPages);
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * One task type for all four commands; it shows a blocking progress dialog before running,
	 * dismisses it afterwards, and keeps every result in fragment fields.
	 */
	public class BackProcessGetFileList extends AsyncTask<String, Void, String> {

		String responseData = "";

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(mActivity, "",
					getString(R.string.dialog_loading), true);
			super.onPreExecute();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(String... params) {
			mCurrentMethod = params[0];

			if (mCurrentMethod.equalsIgnoreCase(mMethodgetFileList)) {
				// Cleared first, so a failed or empty fetch leaves an empty list for the adapter.
				mActivity.getMyApplication().setFileInfos(
						new ArrayList<FileServiceInfo>());
				mDropdownDataParser = (DropdownDataParser) mActivity
						.getCommonMethod().getClientFileList(
								mActivity.getMyApplication().getUserID(),
								mDropdownDataParser);
				if (mDropdownDataParser.getData() != null
						&& mDropdownDataParser.getData().size() > 0) {
					ArrayList<FileServiceInfo> mFileInfos = new ArrayList<FileServiceInfo>();
					// Each entry's minutes are restored from shared preferences under the name
					// with every "<userId>_" removed, so minutes stored earlier come back on
					// reload until a successful submit deletes them.
					for (int i = 0; i < mDropdownDataParser.getData().size(); i++) {
						FileServiceInfo mFileInfo = new FileServiceInfo(
								mDropdownDataParser.getData().get(i)
										.getFilelist(), "");
						
						String filename = mDropdownDataParser.getData().get(i)
								.getFilelist().replaceAll(mActivity.getMyApplication().getUserID()+"_", "");
						String minutes = mApplication.getSharedPreferences().getString(filename, "");
												
						mFileInfo.setMinutes(minutes);
						
						mFileInfo.setFileDate(mDropdownDataParser.getData().get(i).getFilelistdate());
						mFileInfos.add(mFileInfo);
					}
					mActivity.getMyApplication().setFileInfos(mFileInfos);
				}
			} else if (mCurrentMethod
					.equalsIgnoreCase(mMethodUploadSupportFile)) {

				// Connects with the StaticData host, port and login, switches to binary mode,
				// enters the user's folder, makes and enters SupportFiles, and uploads the chosen
				// file. Only then is the current time stamped in DATE_FORMAT_4 and the file
				// registered with addSupportFile; any exception before that skips both steps.
				try {
					FTPClient mFtpClient = new FTPClient(); 
					mFtpClient.connect(StaticData.FTP_HOST, StaticData.FTP_PORT);
					mFtpClient.login(StaticData.FTP_USER, StaticData.FTP_PASS);
					mFtpClient.setType(FTPClient.TYPE_BINARY);
					mFtpClient.changeDirectory("/voicefiles/"+mActivity.getMyApplication().getUserID());
						// A failure to create the folder, e.g. because it already exists, is
						// swallowed so the upload still proceeds.
						try{
						mFtpClient.createDirectory("/voicefiles/"+mActivity.getMyApplication().getUserID()+"/SupportFiles");
						}catch(Exception e){
							e.printStackTrace();
						}
						mFtpClient.changeDirectory("SupportFiles");
						File fileToUplaod = new File(mStringSupportFilePath);
						mFtpClient.upload(fileToUplaod);
						
						
						 mFtpClient.disconnect(true);
					
					Calendar mCalendar = Calendar.getInstance();
					mStringSupportFileStamp = mActivity.getCommonMethod()
							.getDateFormatFromCalendar(mCalendar, StaticData.DATE_FORMAT_4);
					mStatusDataSupportFile =(StatusData) mActivity.getCommonMethod()
							.addSupportFile(mActivity.getMyApplication().getUserID(),mStringSupportFileName,mStringSupportFileStamp,mStatusDataSupportFile);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (mCurrentMethod
					.equalsIgnoreCase(mMethodSubmitFinalFile)) {

				// Fetches one code, then submits each file that has an amount, using that code and
				// the support file stamp; files without an amount are skipped and keep their saved
				// minutes.
				mStatusDataXCode = (StatusData) mActivity.getCommonMethod()
						.getNewFileCode(mStatusDataXCode);
				mStringXCode = mStatusDataXCode.getXcode();
				for(int i=0;i<mApplication.getFileInfos().size();i++){
					if(mApplication.getFileInfos().get(i).getAmount().length()>0){
						
							mStatusFinalSubmit =(StatusData) mActivity.getCommonMethod()
									.finalFileSubmitWithoutExtraService(
											mActivity.getMyApplication().getUserID(),
											mApplication.getFileInfos().get(i)
													.getFilename(),
											mStringSupportFileStamp,
											mStringXCode, mApplication.getFileInfos().get(i),
											mStatusFinalSubmit);
							// Stops at the first status other than "true"; the break comes before
							// the preference removal, so the failed file keeps its saved minutes
							// while files already submitted have theirs removed.
							if (!"true".equalsIgnoreCase(mStatusFinalSubmit.getStatus())) {
								break;
							}
						
						String filename = mApplication.getFileInfos().get(i).getFilename();
						  filename = 	filename.replaceAll(mActivity.getMyApplication().getUserID()+"_", "");
							mApplication.getSharedPreferences().edit().remove(filename).commit();
					}
				}
					
				
			}else if(mCurrentMethod.equalsIgnoreCase(mMethodGetTermsAndConidtions)){
				mStatusDataTermsAndConditions=(StatusData) mActivity.getCommonMethod().getTermsAndConditions(mStatusDataTermsAndConditions);
			}
			// Always returns null; onPostExecute reads the outcome from fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// Network and general error flags on the common-method object are checked before any
			// per-command handling, network first.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_no_internet), false);
			} else if (mActivity.getCommonMethod().isError) {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_failed), false);
			} else {
				try {
					// Per-command UI: a fresh adapter for the list; for upload, the result
					// compared case-insensitively with the literal "Sucess"; for submit,
					// navigation on status "true"; for terms, the dialog when text was returned.
					// Exceptions here are caught and printed.
					if (mCurrentMethod.equalsIgnoreCase(mMethodgetFileList)) {
						mAdapter = new FileAdapter();
						mListViewFiles.setAdapter(mAdapter);
					} 
					else if (mCurrentMethod
							.equalsIgnoreCase(mMethodUploadSupportFile)) {
						if(mStatusDataSupportFile.getResult().equalsIgnoreCase("Sucess")){
							Toast.makeText(mActivity, R.string.validation_support_success, Toast.LENGTH_SHORT).show();
							isSupportUploaded = true;
						}else{
							Toast.makeText(mActivity, R.string.validation_support_failed, Toast.LENGTH_SHORT).show();
						}
					}else if (mCurrentMethod
							.equalsIgnoreCase(mMethodSubmitFinalFile)) {
						if(mStatusFinalSubmit.getStatus().equalsIgnoreCase("true")){
							Toast.makeText(mActivity, R.string.validation_file_service_success, Toast.LENGTH_SHORT).show();
							mActivity.getMyApplication().sendClickTrackReport("Thanks", "Thanks-File Upload");
							((HomeActivity) getActivity()).removeAllBackStack();
							TranscriptPaymentFragment mTranscriptPaymentFragment = new TranscriptPaymentFragment();
							Bundle mBundle = new Bundle();
						    mBundle.putString(getString(R.string.intent_user_url),mStatusFinalSubmit.getRedirecturl());
							mTranscriptPaymentFragment.setArguments(mBundle);
							mActivity.replaceFragment(mTranscriptPaymentFragment, true);
						}else{
							Toast.makeText(mActivity, R.string.validation_file_service_failed, Toast.LENGTH_SHORT).show();
						}
					}else if(mCurrentMethod.equalsIgnoreCase(mMethodGetTermsAndConidtions)){
						if(mStatusDataTermsAndConditions.getResultout().trim().length()>0){
							showTermsAndConidtionDialog();
						}else{
							Toast.makeText(mActivity, R.string.validation_failed, Toast.LENGTH_SHORT).show();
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
	public void onClick(View v) {
		if (v == mTextViewUpload) {
			// Uploads only when a support file was picked; otherwise shows a prompt.
			if (mStringSupportFilePath.length() > 0) {
				mBackProcessGetFileList = new BackProcessGetFileList();
				
				StaticData
						.executeAsyncTask(mBackProcessGetFileList, new String[]{mMethodUploadSupportFile});
			}else {
				mActivity.getCommonMethod()
						.showDialog(
								"",
								getString(R.string.validation_support_file),
								false);
			}
		} else if (v == mTextViewSubmit) {
			mActivity.getMyApplication().sendClickTrackReport("Click",
					"Submit File Button");
			// Needs a positive total; a chosen support file that was never uploaded triggers a
			// confirmation, and every other case submits straight away.
			if (amount > 0) {
				if (mStringSupportFilePath.length() > 0) {
					if (!isSupportUploaded) {
						showAlertForSupportFiles();
					} else {
						submitFinalFiles();
					}
				} else {
					submitFinalFiles();
				}
			} else {
				mActivity.getCommonMethod().showDialog("",
						getString(R.string.validation_file_submit), false);
			}

		} else if (v == mTextViewCancel) {
			mActivity.getMyApplication().sendClickTrackReport("Click",
					"Cancel Submit File Button");
			((HomeActivity) getActivity()).removeAllBackStack();
		} else if (v == mImageViewBrowse) {
			// Chooser is limited to 10 × 1024 × 1024 = 10485760 bytes and the types in
			// support_file_type; request code 0 matches the check in onActivityResult.
			Intent intent = new Intent(mActivity, FileSelectionActivity.class);
			long MAX_SIZE = 10 * 1024 * 1024;
			Bundle mBundle = new Bundle();
			mBundle.putLong("MAX_SIZE", MAX_SIZE);
			mBundle.putStringArray("FILE_TYPE",
					getResources().getStringArray(R.array.support_file_type));
			intent.putExtras(mBundle);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Non-cancelable prompt: Continue submits without the support file, Cancel just closes it.
	 */
	public void showAlertForSupportFiles() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
		mBuilder.setTitle(R.string.app_name);
		mBuilder.setCancelable(false);
		mBuilder.setMessage(R.string.validation_support_failed_alert);
		mBuilder.setPositiveButton(mActivity.getResources().getString(
				R.string.lbl_continue), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				submitFinalFiles();
			}
		});
		mBuilder.setNegativeButton(mActivity.getResources().getString(
				R.string.lbl_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		mBuilder.show();
	}

	/**
	 * Submission runs only with the terms box checked; otherwise a message is shown.
	 */
	public void submitFinalFiles() {
		if (mCheckBoxTermsCondition.isChecked()) {
			mBackProcessGetFileList = new BackProcessGetFileList();
			StaticData
					.executeAsyncTask(mBackProcessGetFileList, new String[]{mMethodSubmitFinalFile});
		} else {
			mActivity.getCommonMethod().showDialog("",
					getString(R.string.validation_terms_condition), false);
		}
	}

	/**
	 * Full-screen, untitled dialog with a transparent window background that renders the cached
	 * terms HTML in a WebView; it is kept in mDialog so its close button can dismiss it.
	 */
	public void showTermsAndConidtionDialog() {
		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_terms_and_conditions);
		Window window = mDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		WebView mWebView = (WebView) mDialog.findViewById(R.id.dialog_terms_and_conidtion_webview);
		mWebView.loadData(mStatusDataTermsAndConditions.getResultout(), "text/html; charset=utf-8", "utf-8");
		TextView mButton = (TextView) mDialog.findViewById(R.id.dialog_terms_and_conidtion_textview_cancel);
		mButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		mDialog.show();
	}
	
	/**
	 * Handles only request code 0 with RESULT_OK: more than one file shows an error and keeps the
	 * earlier choice, no files change nothing, and exactly one replaces the stored path and name.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Get the files chosen from the dialog
		if (requestCode == 0) {
			if (mActivity.RESULT_OK == resultCode) {
				@SuppressWarnings("unchecked")
				ArrayList<File> Files = (ArrayList<File>) data
						.getSerializableExtra(FILES_TO_UPLOAD);
				if (Files.size() > 1) {
					mActivity.getCommonMethod().showDialog("",
							getString(R.string.validation_support_one_file), false);
				} else if (Files.size() == 1) {
					mStringSupportFilePath = Files.get(0).getAbsolutePath();
					mStringSupportFileName = Files.get(0).getName();
					mTextViewBroseFileName.setText(mStringSupportFileName);
				}
			}
		}

	}

	/**
	 * Cancels the most recently started task (the field is reassigned on each start) with
	 * interruption and dismisses the progress dialog so it does not outlive the fragment.
	 */
	@Override
	public void onDestroy() {
		if (mBackProcessGetFileList != null) {
			mBackProcessGetFileList.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
