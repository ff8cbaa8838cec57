/*
 * Lets the user pick audio files and passes them to the upload screen. A click on the browse label
 * starts the file selection activity with a 50 MB size limit and the audio types from a resource
 * array. onActivityResult receives the chosen File list, turns each file into a FileInfo with its
 * name, absolute path and readable size, and opens UploadFileFragment with that list as an
 * argument. The request code is what ties the result back to this click.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.FileInfo;

import java.io.File;
import java.util.ArrayList;

import paul.arian.fileselector.FileSelectionActivity;

/**
 * Picks audio files of the device and hands them to UploadFileFragment.
 */
@SuppressLint("InflateParams")
public class BrowseFileFragment extends Fragment implements View.OnClickListener {

	private View mView;
	private MyFragmentActivity mActivity;
	private TextView mTextViewBrowse;
	/**
	 * Key of the extra under which the selector returns the chosen files as a serialized list.
	 */
	private static final String FILES_TO_UPLOAD = "upload";
	/**
	 * Sent with startActivityForResult and checked in onActivityResult, so results from other
	 * requests are ignored.
	 */
	private int REQUEST_BROWSE = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_browse_file, container, false);
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_upload_files);
		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_upload_files));
		getWidgetRefrence(mView);
		registerOnClick();
		return mView;
	}

	private void getWidgetRefrence(View v) {
		mTextViewBrowse = (TextView) v.findViewById(R.id.fragment_browse_file_textview_browse);
	}

	private void registerOnClick() {
		mTextViewBrowse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mTextViewBrowse) {
			mActivity.getMyApplication().sendClickTrackReport("Click", "Browse Files Button");
			Intent intent = new Intent(mActivity, FileSelectionActivity.class);
			// 50 × 1024 × 1024 = 52,428,800 bytes, which still fits in int arithmetic before it is
			// widened to long.
			long MAX_SIZE = 50 * 1024 * 1024;
			Bundle mBundle = new Bundle();
			mBundle.putLong("MAX_SIZE", MAX_SIZE);
			mBundle.putStringArray("FILE_TYPE", getResources().getStringArray(R.array.audio_file_type));
			intent.putExtras(mBundle);
			startActivityForResult(intent, REQUEST_BROWSE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BROWSE && resultCode == mActivity.RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<File> mFiles = (ArrayList<File>) data.getSerializableExtra(FILES_TO_UPLOAD);
			ArrayList<FileInfo> mFileInfos = new ArrayList<FileInfo>();
			for (int i = 0; i < mFiles.size(); i++) {
				// The size is stored as display text, so a file of 3,145,728 bytes becomes "3.0
				// MB".
				mFileInfos.add(new FileInfo(mFiles.get(i).getName(), mFiles.get(i).getAbsolutePath(),
						mActivity.getCommonMethod().convertBytes(mFiles.get(i).length())));
			}
			// If the result holds no files, this screen stays as it is.
			if (mFileInfos.size() > 0) {
				Bundle mBundle = new Bundle();
				// The list can go into the Bundle as Serializable because FileInfo keeps its views
				// transient.
				mBundle.putSerializable("mFileInfos", mFileInfos);
				UploadFileFragment mUploadFileFragment = new UploadFileFragment();
				mUploadFileFragment.setArguments(mBundle);
				mActivity.replaceFragment(mUploadFileFragment, true);
			}
		}
	}
}
