/*
 * A fragment that records the microphone into a temporary MP3 in the recordings folder, with a
 * chronometer for elapsed time and a level meter, and then lets the user name the file and keep it
 * on the device or pass it to an upload screen. The record image flips isRecording: the first
 * press starts, the next pauses, a press while paused resumes, and a press after a stop asks
 * before starting over. Stop and Save both go through stopRecording, which replaces the
 * RecMicToMp3 instance with a new one aimed at temp.mp3, so initHandler has to run after every
 * replacement. Saving renames temp.mp3 to the chosen name. When the user is logged in, an
 * AsyncTask first checks the name on the server and finishes the save in onPostExecute. The flags
 * isRecording, isPause, isFirstTime, isSaveAndBack and isUpload are read and written by the click,
 * dialog, call-state and back-key paths alike.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdadex.android.R;
import com.galdadex.android.activity.LoginActivity;
import com.galdadex.android.activity.MyFragmentActivity;
import com.galdadex.android.parser.FileInfo;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.OnAmplitudeChangeListener;
import com.galdadex.android.utils.RecMicToMp3;
import com.galdadex.android.view.PreviewDialogFragment;
import com.galdadex.android.view.VuMeterView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Implements the method for recording audio.<br>
 * Save the recorded audio on the device.<br>
 * Upload the recorded audio on server.<br>
 * Preview the recorded audio.
 * 
 */
public class VoiceRecorderFragment extends Fragment implements View.OnClickListener, OnAmplitudeChangeListener, View.OnKeyListener {

	/**
	 * Set in onCreateView by casting getActivity(), so this fragment can only be hosted by a
	 * MyFragmentActivity; otherwise the cast throws ClassCastException.
	 */
	private MyFragmentActivity mActivity;

	private View mView;
	private Chronometer mChronometerDuration;
	private ImageView mImageViewRecord;
	/**
	 * Preview and Save change role by their label. onClick compares the text with lbl_stop or
	 * lbl_upload_audio to choose the action, so setting a label also sets what the button does.
	 */
	private TextView mTextViewCancel, mTextViewPreview, mTextViewSave;
	private TextView mTextViewMessage;

	/**
	 * Holds chronometer base minus current time when paused, so it is zero or negative. Example:
	 * pausing at 0:12 stores -12000, and resumeTimer adds it back so the display continues from
	 * 0:12.
	 */
	private long timeWhenStopped = 0;
	/**
	 * True only between a start or resume and the next pause or stop. recordAudioFile flips it on
	 * each press of the record image.
	 */
	private boolean isRecording = false;
	private boolean isPause = false;
	/**
	 * Once the record image has been pressed, the back key asks before discarding. A successful
	 * save or a reset clears it, so back then leaves without asking.
	 */
	private boolean isSaveAndBack = false;
	/**
	 * Chosen by the Upload button of the save dialog and cleared once the upload path has been
	 * taken.
	 */
	private boolean isUpload = false;
	private boolean isLogin = false;

	/**
	 * Milliseconds between meter redraws: 40 ms gives 25 redraws per second.
	 */
	public static final int REPEAT_INTERVAL = 40;
	private Handler handler;
	/**
	 * True until the first start and again after a reset. When it is false and the recording is
	 * not paused, a record press goes to the confirm-and-restart path.
	 */
	private boolean isFirstTime = true;
	/**
	 * Points at temp.mp3 while recording and after a stop, and at the renamed file after a
	 * successful save. Preview, upload and the back-key delete all use whatever it holds at that
	 * moment.
	 */
	private String mStringRecordedFilePath = "";
	/**
	 * Set by saveFileMethod to the typed name plus ".mp3" and empty until then. The preview, the
	 * server name check and the upload FileInfo all read it.
	 */
	private String mStringAudioName = "";
	private int intAmplitude = 0;
	/**
	 * Size in bytes of the saved file, taken right after the rename and turned into text by
	 * convertBytes in uploadAudio.
	 */
	private long length = 0;
	/**
	 * uploadAudio appends to this list and never clears it, so the bundle carries every entry
	 * added during this fragment's life.
	 */
	private ArrayList<FileInfo> mFileInfos;
	/**
	 * Request code for LoginActivity, matched in onActivityResult.
	 */
	private int REQUEST_UPLOAD_FILE = 0;

	/** Vumeter start */
	private VuMeterView vuMeter;
	/**
	 * Built in onCreateView and rebuilt in every stopRecording, always with the temp path and 8000
	 * as passed, and with this fragment as its amplitude listener.
	 */
	private RecMicToMp3 mRecMicToMp3;
	/** Vumeter end */

	private Dialog mDialog;
	/**
	 * Shown by the server-check task and dismissed either in onPostExecute or in onDestroy.
	 */
	private ProgressDialog mProgressDialog;

	/** Object of back on click proces for checked file exist */
	private BackProcessCheckFileExist mBackProcessCheckFileExist;
	/** Object of StatusData */
	private StatusData mStatusData;
	/** Name of current method */
	private String mCurrentMethod = "";
	/** Method name of check file exist */
	private String mMethodCheckFileExist = "FileExist";
	/**
	 * saveFileMethod sets both before the optional server check, and finalSaveAudioFile reads them
	 * later, possibly after the AsyncTask returns.
	 */
	private File mFileNew, mFileOld;

	/** Overridden methods of {@link OnCreateView} */
	@Override
	@SuppressLint("HandlerLeak")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_voice_recording, container, false);
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_voice_recorder);

		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_voice_recorder));

		getWidgetRefrence(mView);
		registerOnClick();

		mStatusData = new StatusData();

		// A fixed temp name, so every take is written to the same path until a save renames it.
		mStringRecordedFilePath = mActivity.getCommonMethod().getRecordingListPath() + "/temp.mp3";

		/** Vumeter start */
		mRecMicToMp3 = new RecMicToMp3(mStringRecordedFilePath, 8000, this);
		/** Vumeter end */

		handler = new Handler();

		mFileInfos = new ArrayList<FileInfo>();
		// Setting the base to now makes the chronometer read zero before the first start.
		mChronometerDuration.setBase(SystemClock.elapsedRealtime());
		// Must come after the recorder is created, because the handler is attached to that
		// particular instance.
		initHandler();
		return mView;
	};

	/** Method for initialization of mRecMicToMp3 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Created on the main thread (onCreateView or stopRecording), so handleMessage runs there
		// and can show toasts and change views.
		mRecMicToMp3.setHandle(new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Codes 2 to 8 only show a toast and leave the fragment's flags unchanged. Code 9
				// stops the recording and offers to save. Any other code is ignored.
				switch (msg.what) {
				case 2:
					Toast.makeText(mActivity, "Recording could not be started. " + "This terminal might not support the recording.", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(mActivity, "File could not be generated", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(mActivity, "Recording could not be started ", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(mActivity, "Recording could not be", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(mActivity, "It failed to encode", Toast.LENGTH_LONG).show();
					break;
				case 7:
					Toast.makeText(mActivity, "It failed to write file", Toast.LENGTH_LONG).show();
					break;
				case 8:
					Toast.makeText(mActivity, "It failed to write file", Toast.LENGTH_LONG).show();
					break;
				case 9:
					/** call back on recording limitation of 50 MB */
					mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording));

					// Puts the buttons in the stopped state before stopRecording swaps in a fresh
					// recorder.
					mTextViewPreview.setText(getString(R.string.recording_preview));
					mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.bg_blue_color));

					mTextViewSave.setEnabled(true);

					/** Stop recording. */
					stopRecording();
					releaseRecorder();

					// The listener passed here opens the save dialog, so the capped recording can
					// still be named and kept.
					mActivity.getCommonMethod().showDeleteAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_reached_50mb), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							showSaveDialog();
						}
					});
					break;

				default:
					break;
				}
			}
		});

	}

	/** Method for getiing refrences of controls. */
	private void getWidgetRefrence(View v) {
		mImageViewRecord = (ImageView) v.findViewById(R.id.fragment_recording_imageview_record);
		mChronometerDuration = (Chronometer) v.findViewById(R.id.fragment_recording_chronometer_record);

		mTextViewCancel = (TextView) v.findViewById(R.id.fragment_recording_textview_cancel);
		mTextViewPreview = (TextView) v.findViewById(R.id.fragment_recording_textview_preview);
		mTextViewSave = (TextView) v.findViewById(R.id.fragment_recording_textview_save);
		mTextViewMessage = (TextView) v.findViewById(R.id.fragment_recording_textview_hint);

		/** Vu meter start */
		vuMeter = (VuMeterView) v.findViewById(R.id.vuMeterView);
		/** Vu meter end */

		mTextViewSave.setEnabled(false);
		// Until the first start only the record image is usable. The start branches enable
		// Preview, which is labelled Stop at that point.
		mTextViewPreview.setEnabled(false);
		mTextViewCancel.setEnabled(false);
	}

	/** Method for registering click listeners */
	private void registerOnClick() {
		mTextViewCancel.setOnClickListener(this);
		mTextViewPreview.setOnClickListener(this);
		mTextViewSave.setOnClickListener(this);
		mImageViewRecord.setOnClickListener(this);
	}

	/** Overridden methods of {@link OnclickListener} */
	@Override
	public void onClick(View v) {
		// The buttons are matched by reference against the fields filled in getWidgetRefrence.
		if (v == mImageViewRecord) {
			recordAudioFile();
		} else if (v == mTextViewCancel) {
			resetAudio();
		} else if (v == mTextViewPreview) {
			// The label reads Stop while recording or paused and Preview once stopped, so one
			// button does both jobs.
			if (mTextViewPreview.getText().toString().equalsIgnoreCase(getString(R.string.lbl_stop))) {
				/** Stop recording. */

				mTextViewMessage.setText(R.string.lbl_msg_start_recording);
				mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording));

				mTextViewPreview.setText(getString(R.string.recording_preview));
				mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.bg_blue_color));

				mTextViewSave.setEnabled(true);
				mTextViewCancel.setEnabled(true);

				// Run after the UI update. It zeroes the chronometer, clears isPause, sets
				// isSaveAndBack and replaces the recorder, so the next record press after this
				// goes to the restart confirmation.
				stopRecording();

			} else {
				/** Preview recording. */
				new PreviewDialogFragment(mActivity, mStringAudioName, mStringRecordedFilePath, 0);

			}
		} else if (v == mTextViewSave) {
			// After finalSaveAudioFile relabels Save as Upload, the login flag from shared
			// preferences decides. If the user is logged in, the upload starts now; if not,
			// LoginActivity runs, and a RESULT_OK from it comes back through onActivityResult to
			// uploadAudio.
			if (mTextViewSave.getText().toString().equalsIgnoreCase(getString(R.string.lbl_upload_audio))) {
				isLogin = mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_is_login), false);
				if (isLogin) {
					uploadAudio();
				} else {
					Intent mIntent = new Intent(mActivity, LoginActivity.class);
					startActivityForResult(mIntent, REQUEST_UPLOAD_FILE);
				}
			} else {
				// The naming dialog pauses the recording first.
				showSaveDialog();
			}
		}
	}

	/** Stop the timer of duration. */
	private void stopTimer() {
		// Resetting the base and zeroing timeWhenStopped makes the next start or resume count from
		// 0:00.
		mChronometerDuration.setBase(SystemClock.elapsedRealtime());
		mChronometerDuration.stop();
		timeWhenStopped = 0;
	}

	/** Pause the timer of duration. Time on pause also keep in mind. */
	private void pauseTimer() {
		// Example: base 5000 ms before now gives -5000, which resumeTimer uses to continue from
		// 0:05.
		timeWhenStopped = mChronometerDuration.getBase() - SystemClock.elapsedRealtime();
		mChronometerDuration.stop();
	}

	/** Resume the timer of duration. Time on resume also keep in mind. */
	private void resumeTimer() {
		// timeWhenStopped is zero or negative, so the base moves back by the time already
		// recorded.
		mChronometerDuration.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
		mChronometerDuration.start();
	}

	/** Start the timer of duration. */
	private void startTimer() {
		// Ignores timeWhenStopped; it is used only for a fresh take.
		mChronometerDuration.setBase(SystemClock.elapsedRealtime());
		mChronometerDuration.start();
	}

	/** when click start button it reset the audio. */
	private void resetAudioOnMicroPhone() {
		// Only the confirm listener starts recording. It reuses temp.mp3 and resets the
		// chronometer, repeating the first-start steps.
		mActivity.getCommonMethod().showDeleteAlert(mActivity, getString(R.string.app_name), getString(R.string.validation_record_new_audio), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				mTextViewMessage.setText(R.string.lbl_msg_pause);
				mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
				mStringRecordedFilePath = mActivity.getCommonMethod().getRecordingListPath() + "/temp.mp3";

				startTimer();

				/** Vu meter start */
				mRecMicToMp3.start();
				/** Vu meter end */

				handler.post(updateVisualizer);

				mTextViewSave.setEnabled(false);
				mTextViewPreview.setEnabled(true);
				mTextViewCancel.setEnabled(false);

				mTextViewSave.setText(getString(R.string.recording_save));
				mTextViewPreview.setText(getString(R.string.lbl_stop));
				mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.red));

				isFirstTime = false;
			}
		});
	}

	/** when click reset button it reset the audio. */
	private void resetAudio() {
		// Cancel is enabled only right after Stop, when stopRecording has pointed the path back at
		// temp.mp3, so this deletes the unsaved take.
		mActivity.getCommonMethod().showDeleteAlert(mActivity, getString(R.string.app_name), getString(R.string.validation_reset_audio), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				/** Vu meter start */
				mRecMicToMp3.stop();
				/** Vu meter end */

				vuMeter.setValue(0);
				stopTimer();
				stopRecording();

				// With isFirstTime true and isPause false, the next record press takes the
				// first-start branch.
				isFirstTime = true;
				isPause = false;
				isSaveAndBack = false;

				File file = new File(mStringRecordedFilePath);
				// File.delete returns false for a missing file and the result is ignored, so
				// resetting without a file raises no error.
				file.delete();

				mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording));

				mTextViewPreview.setText(getString(R.string.lbl_stop));
				mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.red));

				mTextViewSave.setEnabled(false);
				mTextViewPreview.setEnabled(false);
				mTextViewCancel.setEnabled(false);
			}
		});
	}

	/** Start the timer and audio recording. */
	private void recordAudioFile() {

		// Any press of the record image makes the back key ask before discarding.
		isSaveAndBack = true;

		// After the flip, true means this press starts or resumes and false means it pauses.
		isRecording = !isRecording;
		/** Acting on this boolean value Recording will start and stop. */

		if (isRecording) {
			// isPause is set by pauseRecording, so this branch continues the same file and timer
			// rather than starting fresh.
			if (isPause) {
				mTextViewMessage.setText(R.string.lbl_msg_pause);
				mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
				/** If Recording is pause at that time click it resume recording. */
				resumeTimer();

				/** Vu meter start */
				mRecMicToMp3.resume();
				/** Vu meter end */

				handler.post(updateVisualizer);

				mTextViewSave.setEnabled(false);
				mTextViewPreview.setEnabled(true);
				mTextViewCancel.setEnabled(false);

				mTextViewSave.setText(getString(R.string.recording_save));
				mTextViewPreview.setText(getString(R.string.lbl_stop));
				mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.red));

			} else if (isFirstTime) {/** Start recording for first time. */

				// Reached only on the first press or after a reset.
				mTextViewMessage.setText(R.string.lbl_msg_pause);
				mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));

				startTimer();

				/** Vu meter start */
				mRecMicToMp3.start();
				/** Vu meter end */

				handler.post(updateVisualizer);

				mTextViewSave.setEnabled(false);
				mTextViewPreview.setEnabled(true);
				mTextViewCancel.setEnabled(false);
				mTextViewSave.setText(getString(R.string.recording_save));
				mTextViewPreview.setText(getString(R.string.lbl_stop));
				mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.red));
				// From here on, a press after a stop lands in resetAudioOnMicroPhone.
				isFirstTime = false;

			} else {
				/** when press start button again it reset the audio. */
				resetAudioOnMicroPhone();
			}
		} else {/** Pause recording. */
			// The flag was just flipped to false, so this press pauses.
			mTextViewMessage.setText(R.string.lbl_msg_resume);
			pauseRecording();
		}
	}

	/** Pause the timer and audio recording. */
	private void pauseRecording() {
		// Called by the record toggle, showSaveDialog and the call-state listener. Through
		// releaseRecorder it also clears isRecording, so the next record press flips back to true
		// and takes the resume branch.
		mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording));
		pauseTimer();

		/** Vu meter start */
		mRecMicToMp3.pause();
		/** Vu meter end */

		mTextViewPreview.setText(getString(R.string.lbl_stop));
		mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.red));
		/**
		 * This boolean is used because while recording it is stopped and on resume it is started again so that user resume point is easy to generate. One thing when we
		 * pause the recording it automatically change image and text of button. The thing that hold when resume. So here don't need to move be check in isPause condition.
		 */

		isPause = true;

		// Needed on the call and dialog paths, where recordAudioFile's toggle did not run; it also
		// stops the meter redraw loop.
		releaseRecorder();
	}

	/** stop recording when click button or press back key. */
	private void stopRecording() {
		/** Vu meter start */
		mRecMicToMp3.stop();
		/** Vu meter end */

		stopTimer();

		// Both flags are cleared, so the next record press, with isFirstTime false, asks to
		// restart instead of resuming.
		isRecording = false;
		handler.removeCallbacks(updateVisualizer);
		isPause = false;
		isSaveAndBack = true;

		// The path goes back to temp.mp3 and a new recorder is built on it; initHandler then
		// attaches the message handler to the new instance.
		mStringRecordedFilePath = mActivity.getCommonMethod().getRecordingListPath() + "/temp.mp3";
		/** Vu meter start */
		mRecMicToMp3 = new RecMicToMp3(mStringRecordedFilePath, 8000, this);
		/** Vu meter end */
		initHandler();

	}

	/**
	 * Stops only the redraw loop and the flag; the recorder itself is left alone.
	 */
	private void releaseRecorder() {
		isRecording = false;
		handler.removeCallbacks(updateVisualizer);

	}

	/** Refreshes the vu meter with the latest amplitude while recording. */
	Runnable updateVisualizer = new Runnable() {

		@Override
		public void run() {
			// intAmplitude holds the latest value passed to onAmplitudeChange.
			vuMeter.setValue(intAmplitude);
			vuMeter.invalidate();

			// Reposts itself every REPEAT_INTERVAL ms until handler.removeCallbacks removes every
			// pending post of this runnable.
			handler.postDelayed(this, REPEAT_INTERVAL);
		}
	};

	/** this method required for vu meter. */
	@Override
	public void onAmplitudeChange(int value) {
		// Only stores the value; the meter picks it up on the next redraw.
		intAmplitude = value;
	}

	/** Save the recorded audio file. */
	private void saveFileMethod(String mStringFilename, EditText mEditText) {

		// Example: "  take1 " becomes "take1.mp3".
		String fileName = mEditText.getText().toString().trim();
		mStringAudioName = fileName + ".mp3";

		isLogin = mActivity.getMyApplication().getSharedPreferences().getBoolean(getString(R.string.sp_is_login), false);

		// Continues only when validateBlankField returns true; otherwise the dialog stays open.
		if (mActivity.getCommonMethod().validateBlankField(mEditText, mActivity, getString(R.string.validation_enter_file_name))) {

			mActivity.getCommonMethod().HideKeyboard(mEditText);

			/** Rename the old name of recording with new name of recording. */
			mFileOld = new File(mActivity.getCommonMethod().getRecordingListPath(), mStringFilename);

			// If temp.mp3 is missing, an alert is shown and the dialog closes.
			if (mFileOld.exists()) {
				mFileNew = new File(mActivity.getCommonMethod().getRecordingListPath(), fileName + ".mp3");

				// A local name clash keeps the dialog open so another name can be typed.
				if (mFileNew.exists()) {
					mActivity.getCommonMethod().showAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_file_name_already_exist));
				} else {

					// Logged in: the server check runs and its onPostExecute does the rename. Not
					// logged in: the rename happens now, and if Upload was chosen, LoginActivity
					// opens; its RESULT_OK then finds the Upload label and calls uploadAudio.
					if (isLogin) {
						mBackProcessCheckFileExist = new BackProcessCheckFileExist();
						mBackProcessCheckFileExist.execute(mMethodCheckFileExist);
					} else if (finalSaveAudioFile()) {

						isSaveAndBack = false;
						if (isUpload) {
							isUpload = false;
							Intent mIntent = new Intent(mActivity, LoginActivity.class);
							startActivityForResult(mIntent, REQUEST_UPLOAD_FILE);
						}
					}

				}
			} else {
				mActivity.getCommonMethod().showAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_file_not_flount));
				mDialog.cancel();
			}
		}
	}

	public boolean finalSaveAudioFile() {
		// A failed rename keeps temp.mp3 and the save dialog, so the user can try another name.
		if (!mFileOld.renameTo(mFileNew)) {
			mActivity.getCommonMethod().showAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_file_not_saved));
			return false;
		}

		// Taken after the rename, so it is the size of the saved file.
		length = mFileNew.length();

		// From now on, preview and upload read the renamed file.
		mStringRecordedFilePath = mFileNew.getAbsolutePath();

		/** When save it enable play button and can play rename file. */
		mTextViewPreview.setEnabled(true);

		mTextViewPreview.setText(getString(R.string.recording_preview));
		mTextViewPreview.setBackgroundColor(getResources().getColor(R.color.bg_blue_color));

		/** When save it enable upload button and can upload file. */
		mTextViewSave.setEnabled(true);
		mTextViewSave.setText(getString(R.string.lbl_upload_audio));

		/** When save it disables reset button. */
		mTextViewCancel.setEnabled(false);
		// The dialog closes only after a successful rename.
		mDialog.cancel();
		Toast.makeText(mActivity, "save file...", Toast.LENGTH_SHORT).show();

		getDuration();
		return true;
	}

	/**
	 * Reads the file's length with MediaPlayer and stores it in shared preferences, keyed by file
	 * name, as whole or half minutes. Any failure is only logged and nothing is stored; the player
	 * is released in finally either way.
	 */
	public void getDuration() {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(mFileNew.getAbsolutePath());
			mediaPlayer.prepare();

			long finalTime = mediaPlayer.getDuration();

			String minuteValue = "";
			// Kept as a double so the half step below prints as "2.5".
			double minutes = (int) TimeUnit.MILLISECONDS.toMinutes(finalTime);
			long seconds = TimeUnit.MILLISECONDS.toSeconds(finalTime);

			// Examples: 2:00 stores "2", 2:10 stores "2.5", 2:40 stores "3".
			int secondsValue = (int) (seconds % 60);

			if (minutes > 0) {
				if (secondsValue == 0) {
					minuteValue = String.valueOf((int) minutes);
				} else if (secondsValue > 0 && secondsValue < 30) {
					minuteValue = String.valueOf(minutes + 0.5);
				} else if (secondsValue >= 30) {
					minuteValue = String.valueOf((int) (minutes + 1));
				}
			} else {
				// Anything under one minute, such as 0:45, counts as "1".
				minuteValue = "1";
			}

			SharedPreferences.Editor editor = mActivity.getMyApplication().getSharedPreferences().edit();
			// The key is the saved name, for example "take1.mp3".
			editor.putString(mFileNew.getName(), minuteValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mediaPlayer.release();
		}

	}

	/** Popup Dialog for save and upload file options and also name that file. */
	private void showSaveDialog() {
		// Pausing first means nothing is captured while the user types a name. Cancel leaves the
		// take paused so it can be resumed.
		pauseRecording();

		mDialog = new Dialog(mActivity);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.dialog_save_file);

		Window window = mDialog.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		final EditText mEditText = (EditText) mDialog.findViewById(R.id.dialog_save_file_edittext_filename);
		TextView mTextViewCancel, mTextViewSave, mTextViewUpload;
		mTextViewCancel = (TextView) mDialog.findViewById(R.id.dialog_save_file_textview_cancel);
		mTextViewSave = (TextView) mDialog.findViewById(R.id.dialog_save_file_textview_save);
		mTextViewUpload = (TextView) mDialog.findViewById(R.id.dialog_save_file_textview_upload);
		// The default name is the current epoch milliseconds, with the cursor placed at its end.
		String mStringTime = String.valueOf(System.currentTimeMillis());
		mEditText.setText(mStringTime);
		mEditText.setSelection(mStringTime.length());
		mTextViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.getMyApplication().sendClickTrackReport("Click", "Cancel Recording");
				mDialog.cancel();

			}
		});
		mTextViewSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getMyApplication().sendClickTrackReport("Click", "Save Recording");
				isUpload = false;
				// Stops the recorder and resets the path to temp.mp3 before saveFileMethod looks
				// for and renames that file.
				stopRecording();
				saveFileMethod("temp.mp3", mEditText);
			}
		});
		mTextViewUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.getMyApplication().sendClickTrackReport("Click", "Upload Recording");
				isUpload = true;
				stopRecording();
				saveFileMethod("temp.mp3", mEditText);
			}
		});

		mDialog.show();
	}

	/** Start a new fragment for uploading the file on server. Before uploading file need to login with it. */
	private void uploadAudio() {

		// Built from the saved name, the path (by now the renamed file) and the size text.
		FileInfo mFileInfo = new FileInfo(mStringAudioName, mStringRecordedFilePath, mActivity.getCommonMethod().convertBytes(length));

		// Added to the shared list, which is passed whole to UploadFileFragment.
		mFileInfos.add(mFileInfo);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("mFileInfos", mFileInfos);

		UploadFileFragment mUploadFileFragment = new UploadFileFragment();
		mUploadFileFragment.setArguments(mBundle);
		mActivity.replaceFragment(mUploadFileFragment, true);

		mDialog.cancel();
	}

	/** used to check file exist or not */
	public class BackProcessCheckFileExist extends AsyncTask<String, Void, String> {
		String responseData = "";

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground and blocks the screen until
			// onPostExecute or onDestroy dismisses it.
			mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.dialog_loading), true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Runs off the main thread; checkFileName fills mStatusData from the server for the
			// current user and mStringAudioName.
			mCurrentMethod = params[0];

			if (mCurrentMethod.equalsIgnoreCase(mMethodCheckFileExist)) {
				mStatusData = (StatusData) mActivity.getCommonMethod().checkFileName(mActivity.getMyApplication().getUserID(), mStringAudioName, mStatusData);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// Network failure is checked first, then a general error, both read from flags left by
			// checkFileName.
			if (mActivity.getCommonMethod().isNetError) {
				mActivity.getCommonMethod().showDialog("", getString(R.string.validation_no_internet), false);
			} else {
				if (mActivity.getCommonMethod().isError) {
					mActivity.getCommonMethod().showDialog("", getString(R.string.validation_failed), false);
				} else {
					try {
						if (mCurrentMethod.equalsIgnoreCase(mMethodCheckFileExist)) {
							// "Success" means the name already exists on the server, so the user
							// gets an alert and the dialog stays open. Otherwise the local rename
							// finishes the save.
							if (mStatusData.getResult().equalsIgnoreCase("Success")) {
								mActivity.getCommonMethod().showAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_file_name_already_exist_server));
							} else if (finalSaveAudioFile()) {

								// The saved file no longer needs the discard prompt on back.
								isSaveAndBack = false;
								if (isUpload) {
									isUpload = false;

									uploadAudio();
								} else {
									mActivity.getCommonMethod().showAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_sucessfull));
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	/** Overridden methods of {@link OnPause} */
	@Override
	public void onPause() {
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Registered in onResume, so every pause undoes exactly one registration. The call listener
		// the receiver set is removed too; the next phone state broadcast sets it again.
		mActivity.unregisterReceiver(mBroadcastReceiver);
		((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		// Puts back a plain onBackPressed, so the header button loses this fragment's discard
		// prompt once it is paused.
		mActivity.onBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mActivity.onBackPressed();
			}
		});
		super.onPause();
	}

	/** Overridden methods of {@link OnResume} */
	@Override
	public void onResume() {
		// Keeps the screen on only while this fragment is resumed; onPause clears the flag.
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The receiver attaches the call-state listener when the next phone-state broadcast
		// arrives.
		mActivity.registerReceiver(mBroadcastReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));

		mActivity.onBackButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming stops the recorder, deletes the file at the current path and then
				// goes back; without isSaveAndBack it goes back at once.
				if (isSaveAndBack) {
					mActivity.getCommonMethod().showDeleteAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_back_button_save), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							/** Vu meter start */
							mRecMicToMp3.stop();
							/** Vu meter end */
							releaseRecorder();
							File file = new File(mStringRecordedFilePath);
							file.delete();
							mActivity.onBackPressed();
						}
					});
				} else {
					mActivity.onBackPressed();
				}

			}
		});

		// The root view needs focus to receive the back key through the listener below.
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only ACTION_UP is handled and returns true, so each press opens one dialog; the
				// matching ACTION_DOWN returns false.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					if (isSaveAndBack) {
						mActivity.getCommonMethod().showDeleteAlert(mActivity, getString(R.string.app_name), getString(R.string.msg_back_button_save), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								/** Vu meter start */
								mRecMicToMp3.stop();
								/** Vu meter end */
								releaseRecorder();
								File file = new File(mStringRecordedFilePath);
								file.delete();
								mActivity.onBackPressed();
							}
						});
					} else {
						mActivity.onBackPressed();
					}
					return true;
				} else
					return false;
			}
		});

		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a login, the Save label decides: upload if the file is already saved, otherwise
		// open the naming dialog.
		if (requestCode == REQUEST_UPLOAD_FILE) {
			if (resultCode == mActivity.RESULT_OK) {

				if (mTextViewSave.getText().toString().equalsIgnoreCase(getString(R.string.lbl_upload_audio))) {
					uploadAudio();
				} else {
					showSaveDialog();
				}
			}
		}
	}

	/** This method is implemented for checking call states. */
	public class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Ringing or off-hook pauses the take and shows the record icon. Idle does nothing, so
			// the user resumes by hand.
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording));
				pauseRecording();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				mImageViewRecord.setImageDrawable(getResources().getDrawable(R.drawable.icon_recording));
				pauseRecording();
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			}
		}
	};

	MyPhoneStateListener mPhoneStateListener = new MyPhoneStateListener();

	/** Broadcast receiver used checking call states */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
			// Registering the same listener object again updates its single registration instead
			// of adding another one.
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	};

	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {

		// Consumes the back key with a toast and passes every other key on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getView().setFocusableInTouchMode(true);
			Toast.makeText(mActivity, "Back", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}

	}

	/**
	 * The byte-array form is left empty; the meter uses only the int form.
	 */
	@Override
	public void onAmplitudeChange(byte[] amplitudes) {
	}

	@Override
	public void onDestroy() {
		// Cancelling keeps the task's result from reaching the destroyed fragment, and the dialog
		// is dismissed so it does not outlive the activity's window.
		if (mBackProcessCheckFileExist != null) {
			mBackProcessCheckFileExist.cancel(true);
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
