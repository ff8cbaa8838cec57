/*
 * Lists recording files found on disk under two tabs, the uploaded folder and the pending folder.
 * The user can play or delete any file and, in the pending tab, pick files to pass to the upload
 * screen. getfile rebuilds mFileInfos by clearing it and walking the chosen directory recursively,
 * and the list is then reversed for display. FileAdapter renders it using the shared isPending
 * flag and mListSelectedFiles. onClick switches tabs, toggles select-all and starts the upload,
 * sending the user to LoginActivity first when the stored login flag is false; onActivityResult
 * resumes that upload after a successful login.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.LoginActivity;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.FileInfo;
import com.galdadex.android.view.PreviewDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint({ "InflateParams", "ResourceAsColor" })
public class RecordingsListFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private TextView mTextViewPendingUpload, mTextViewUploadSelected;
	private TextView mTextViewUploadedFile, mTextViewHeaderSelector;
	private MyFragmentActivity mActivity;
	private ListView mListViewRecordings;
	private FileAdapter mAdapter;
	private ArrayList<FileInfo> mFileInfos;
	// isPending is true only while the pending tab is shown, and it decides whether rows show
	// checkboxes and react to title taps. isSelectorAll tracks the header checkbox and is flipped
	// by selectAll.
	boolean isPending = false, isSelectorAll = false;
	// Holds the same FileInfo objects as mFileInfos, so contains and remove depend on FileInfo's
	// equals.
	ArrayList<FileInfo> mListSelectedFiles;
	private boolean isLogin = false;
	// Request code matched in onActivityResult to recognise the return from LoginActivity.
	private int LOGIN_REQUEST_CODE = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_recording_list, container,
				false);

		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_my_recordings);
		mActivity.getMyApplication().sendTrackReport(
				getString(R.string.lbl_my_recordings));

		// The fragment opens on the uploaded tab, so selection mode starts off.
		isPending = false;

		getWidgetRefrence(mView);
		registerOnClick();

		isLogin = mActivity.getMyApplication().getSharedPreferences()
				.getBoolean(getString(R.string.sp_is_login), false);

		mFileInfos = new ArrayList<FileInfo>();
		mListSelectedFiles = new ArrayList<FileInfo>();

		getfile(new File(mActivity.getCommonMethod().getUploadedListPath()));
		// Reversing the collected order puts the last listed files first. listFiles guarantees no
		// order, so this is not a date sort.
		Collections.reverse(mFileInfos);

		mAdapter = new FileAdapter();
		mListViewRecordings.setAdapter(mAdapter);

		return mView;
	}

	private void getWidgetRefrence(View v) {
		mTextViewPendingUpload = (TextView) v
				.findViewById(R.id.fragment_recording_list_textview_pending_upload);
		mTextViewUploadedFile = (TextView) v
				.findViewById(R.id.fragment_recording_list_textview_upload_file);
		mTextViewUploadSelected = (TextView) v
				.findViewById(R.id.fragment_recording_list_textview_selected_upload);
		mTextViewHeaderSelector = (TextView) v
				.findViewById(R.id.fragment_recording_list_textview_filename);
		mListViewRecordings = (ListView) v
				.findViewById(R.id.fragment_list_file_list);
	}

	private void registerOnClick() {
		mTextViewPendingUpload.setOnClickListener(this);
		mTextViewUploadedFile.setOnClickListener(this);
		mTextViewUploadSelected.setOnClickListener(this);
		mTextViewHeaderSelector.setOnClickListener(this);
	}

	// Rows are looked up by their position in mFileInfos. Every getView call rebinds all three
	// click listeners because a recycled view still carries the listeners of its earlier position.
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// The row is inflated once per recycled view and its children are cached in a
			// ViewHolder tag, so later rebinds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mActivity.getLayoutInflater().inflate(
						R.layout.row_files, null);
				holder.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.row_list_file_textview_title);
				holder.mTextViewSize = (TextView) convertView
						.findViewById(R.id.row_list_file_textview_size);
				holder.mImageViewPlay = (ImageView) convertView
						.findViewById(R.id.row_list_file_imageview_play);
				holder.mImageViewDelete = (ImageView) convertView
						.findViewById(R.id.row_list_file_imageview_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Backgrounds alternate: even positions 0, 2, 4 get bg_row1 and odd positions get
			// bg_row2.
			if ((position % 2) == 0) {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row1));
			} else {
				convertView.setBackgroundColor(getResources().getColor(
						R.color.bg_row2));
			}

			holder.mTextViewTitle.setText(mFileInfos.get(position).getFilename());
			holder.mTextViewSize.setText(String.valueOf(mFileInfos.get(position)
					.getFileSize()));

			// Checkbox drawables appear only in the pending tab. Elsewhere they are cleared,
			// because a recycled row may still carry one.
			if (isPending) {
				if (mListSelectedFiles.contains(mFileInfos.get(position))) {
					holder.mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.checkbox_on_blue),
							null, null, null);
				} else {
					holder.mTextViewTitle.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.checkbox_off_blue),
							null, null, null);
				}
			} else {
				holder.mTextViewTitle
						.setCompoundDrawablesWithIntrinsicBounds(null, null,
								null, null);
			}

			holder.mTextViewTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles this row's selection, redraws the list, then syncs the header. For
					// example, with 3 files, selecting the third makes both sizes 3, so the header
					// shows checked and isSelectorAll becomes true, which makes the next header
					// tap a clear-all.
					if (isPending) {
						if (mListSelectedFiles.contains(mFileInfos.get(position))) {
							mListSelectedFiles.remove(mFileInfos.get(position));
						} else {
							mListSelectedFiles.add(mFileInfos.get(position));
						}
						mAdapter.notifyDataSetChanged();

						if (mListSelectedFiles.size() == mFileInfos.size()) {
							mTextViewHeaderSelector
									.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(
													R.drawable.checkbox_on_white),
											null, null, null);
							isSelectorAll = true;
						} else {
							mTextViewHeaderSelector
									.setCompoundDrawablesWithIntrinsicBounds(
											getResources().getDrawable(
													R.drawable.checkbox_off_white),
											null, null, null);
							isSelectorAll = false;
						}
					}
				}
			});

			holder.mImageViewPlay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The preview is started by constructing PreviewDialogFragment with the file's
					// name, path and position; no other call follows.
					new PreviewDialogFragment(mActivity, mFileInfos.get(
							position).getFilename(), mFileInfos.get(position)
							.getFilPath(), position);
				}
			});

			holder.mImageViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mActivity.getCommonMethod().showDeleteAlert(mActivity,
									getString(R.string.app_name),
									getString(R.string.msg_delete),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The entry leaves both lists only when the delete on
											// disk succeeds. The selection is cleaned first, while
											// position still points at the same entry.
											File mFile = new File(mFileInfos.get(
													position).getFilPath());

											if (mFile.delete()) {
												mListSelectedFiles.remove(mFileInfos.get(position));
												mFileInfos.remove(position);
												mAdapter.notifyDataSetChanged();
											}
										}
									});
				}
			});

			return convertView;
		}
	}

	public class ViewHolder {
		TextView mTextViewTitle, mTextViewSize;
		ImageView mImageViewPlay, mImageViewDelete;
	}

	@Override
	public void onClick(View v) {
		// Each tab switch starts a fresh selection, resets both tab colours before highlighting
		// the chosen tab, reloads mFileInfos from that tab's folder and re-attaches the adapter.
		if (v == mTextViewPendingUpload) {
			mListSelectedFiles = new ArrayList<FileInfo>();
			tabSelection();
			mTextViewPendingUpload.setBackgroundColor(getResources().getColor(
					R.color.bg_blue_color));

			getfile(new File(mActivity.getCommonMethod().getRecordingListPath()));
			Collections.reverse(mFileInfos);
			mListViewRecordings.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			mTextViewUploadSelected.setVisibility(View.VISIBLE);
			isPending = true;

			// isSelectorAll is forced to false so that selectAll flips it to true, which means
			// opening the pending tab selects every file at once.
			isSelectorAll = false;
			selectAll();

		} else if (v == mTextViewUploadedFile) {
			mListSelectedFiles = new ArrayList<FileInfo>();
			tabSelection();
			mTextViewUploadedFile.setBackgroundColor(getResources().getColor(
					R.color.bg_blue_color));

			getfile(new File(mActivity.getCommonMethod().getUploadedListPath()));
			Collections.reverse(mFileInfos);
			mListViewRecordings.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			// The uploaded tab hides the upload button and clears the header checkbox.
			mTextViewUploadSelected.setVisibility(View.GONE);
			isPending = false;
			mTextViewHeaderSelector
					.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
							null);
		} else if (v == mTextViewUploadSelected) {
			mActivity.getMyApplication().sendClickTrackReport("Click",
					"Upload Files From My Recordings");

			// The login flag is read again at click time, since it may have changed after
			// onCreateView.
			isLogin = mActivity
					.getMyApplication()
					.getSharedPreferences()
					.getBoolean(getString(R.string.sp_is_login),
							false);

			if (isLogin) {

				if (mListSelectedFiles != null
						&& mListSelectedFiles.size() > 0) {

					Bundle mBundle = new Bundle();
					// The selected list itself goes into the bundle as Serializable, so
					// UploadFileFragment receives exactly the files chosen here.
					mBundle.putSerializable("mFileInfos", mListSelectedFiles);
					UploadFileFragment mUploadFileFragment = new UploadFileFragment();
					mUploadFileFragment.setArguments(mBundle);
					mActivity.replaceFragment(mUploadFileFragment, true);
				} else {
					mActivity.getCommonMethod().showAlert(mActivity,
							getString(R.string.app_name),
							getString(R.string.validation_select_file));
				}

			} else {
				// The selection stays in mListSelectedFiles while LoginActivity runs, and
				// onActivityResult reuses it.
				Intent mIntent = new Intent(mActivity, LoginActivity.class);
				startActivityForResult(mIntent, LOGIN_REQUEST_CODE);
			}

		} else if (v == mTextViewHeaderSelector) {
			// A header tap toggles select-all only in the pending tab and does nothing in the
			// uploaded tab.
			if (isPending) {
				selectAll();
			}
		}
	}

	// Flips isSelectorAll and rebuilds the selection: true copies every entry of mFileInfos in
	// order, false empties it. The header icon follows the new state.
	public void selectAll() {
		isSelectorAll = !isSelectorAll;

		if (isSelectorAll) {
			mListSelectedFiles.clear();
			for (int i = 0; i < mFileInfos.size(); i++) {
				mListSelectedFiles.add(mFileInfos.get(i));
			}
			mAdapter.notifyDataSetChanged();

			mTextViewHeaderSelector.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.checkbox_on_white),
					null, null, null);
		} else {
			mListSelectedFiles.clear();
			mAdapter.notifyDataSetChanged();

			mTextViewHeaderSelector.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.checkbox_off_white),
					null, null, null);
		}
	}

	private void tabSelection() {
		mTextViewPendingUpload.setBackgroundColor(getResources().getColor(
				R.color.bg_dark_black));
		mTextViewUploadedFile.setBackgroundColor(getResources().getColor(
				R.color.bg_dark_black));
	}

	// The only path that empties mFileInfos before filling it from dir, since addFiles only
	// appends.
	public ArrayList<FileInfo> getfile(final File dir) {
		mFileInfos.clear();
		addFiles(dir);
		return mFileInfos;
	}

	// Walks sub-directories, appending to the list without clearing it
	private void addFiles(final File dir) {
		// listFiles returns null when dir is not a readable directory, which leaves the list
		// empty.
		File listFile[] = dir.listFiles();

		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					// Files in nested folders are added depth first, at the point where their
					// folder appears.
					addFiles(listFile[i]);

				} else {
					long length = listFile[i].length();

					// The size is stored already formatted by convertBytes, and the row shows it
					// as given.
					FileInfo mFileInfo = new FileInfo(
							listFile[i].getName(),
							listFile[i].getAbsolutePath(),
							mActivity.getCommonMethod().convertBytes(length));
					mFileInfos.add(mFileInfo);
				}
			}
		}
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
        // Mirrors the upload step of onClick. Any other result, including a cancelled login,
        // leaves the screen unchanged.
        if (requestCode == LOGIN_REQUEST_CODE) {
            if (resultCode == mActivity.RESULT_OK) {
                if (mListSelectedFiles != null
						&& mListSelectedFiles.size() > 0) {

					Bundle mBundle = new Bundle();
					mBundle.putSerializable("mFileInfos", mListSelectedFiles);
					UploadFileFragment mUploadFileFragment = new UploadFileFragment();
					mUploadFileFragment.setArguments(mBundle);
					mActivity.replaceFragment(mUploadFileFragment, true);
				} else {
					mActivity.getCommonMethod().showAlert(mActivity,
							getString(R.string.app_name),
							getString(R.string.validation_select_file));
				}            		
            } 
        }
    }
}
