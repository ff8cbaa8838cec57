/*
 * Plays one audio file from a path inside a full-screen, non-cancelable dialog, showing its name,
 * a play/pause button, a time label and a close control. The constructor calls onCreateDialog,
 * which builds the views and calls startPreview; startPreview prepares and starts the MediaPlayer
 * and starts the UpdateSongTime runnable, which refreshes the label every 100 ms through
 * myHandler. The isPlay and isResume flags are shared by the click handlers, the completion
 * listener and the failure path. They decide whether the next tap resumes the prepared player or
 * runs startPreview again. Closing removes the pending runnable, releases the player and cancels
 * the dialog.
 */
package com.galdadex.android.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.MyFragmentActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class PreviewDialogFragment {

	Dialog dialog;
	
	ImageView mImageViewClose;

	private MediaPlayer mediaPlayer = null;
	
	private TextView mTextViewTitle, mTextViewStartTime, mTextViewCancel;

	private ImageView mImageViewPlay;

	// Expected to hold a path that MediaPlayer.setDataSource accepts; the empty default makes
	// startPreview fail into its IOException branch.
	private String mStringAudioPath = "";
	// An empty name makes the title fall back to the generic preview string.
	private String mStringAudioName = "";
	// isPlay follows the play/pause toggle; isResume is true only while the player is prepared, so
	// a tap can call start() instead of startPreview.
	private boolean isPlay = true;
	private boolean isResume = true;

	// Both hold milliseconds as returned by getCurrentPosition and getDuration.
	private double startTime = 0;
	private double finalTime = 0;

	// new Handler() binds to the constructing thread's Looper, so UpdateSongTime runs on that
	// thread.
	private Handler myHandler = new Handler();
	MyFragmentActivity mActivity;

	public PreviewDialogFragment(){
		
	}

	public PreviewDialogFragment(MyFragmentActivity mActivity, String mStringAudioName, String mStringAudioPath,
			int mAudioPreview) {
		super();
		this.mActivity = mActivity;
		this.mStringAudioPath = mStringAudioPath;
		this.mStringAudioName = mStringAudioName;
		
		// The dialog is built and shown during construction, so mActivity and the path must be
		// assigned first.
		onCreateDialog();
	}

	public void onCreateDialog() {
		dialog = new Dialog(mActivity);
		View view = mActivity.getLayoutInflater().inflate(R.layout.dialog_preview, null);
		
		// requestFeature has to come before setContentView, or Android rejects it.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(view);
        // The back key cannot dismiss the dialog, so the cancel view is the only close path, and
        // that path also releases the player.
        dialog.setCancelable(false);
        dialog.show();
		
		// Created before startPreview, which needs a player in the idle state for setDataSource.
		mediaPlayer = new MediaPlayer();
		
		mTextViewTitle = (TextView)view.findViewById(R.id.dialog_preview_textview_title);
		mTextViewStartTime = (TextView)view.findViewById(R.id.dialog_preview_textview_start_time);
		mTextViewCancel = (TextView)view.findViewById(R.id.dialog_preview_textview_cancel);
		
		if(mStringAudioName.equalsIgnoreCase(""))
		{
			mTextViewTitle.setText(mActivity.getString(R.string.recording_preview));
		}
		else
		{
			mTextViewTitle.setText(mStringAudioName);
		}
		
		mImageViewPlay = (ImageView) view.findViewById(R.id.dialog_preview_imageview_play);
		
		startPreview();
		
		mImageViewPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Example: after playback completes, isPlay and isResume are both false, so a tap
				// sets isPlay true and, with isResume false, runs startPreview from the start.
				isPlay = !isPlay;
				if (isPlay) {
					if (isResume) {
						mImageViewPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_pause));
						mediaPlayer.start();
					} else {
						startPreview();
					}
				} else {
					mImageViewPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_record));
					mediaPlayer.pause();
				}
			}
		});

		mTextViewCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// release is allowed in every state, also after onCompletion has reset the player.
				myHandler.removeCallbacks(UpdateSongTime);
				// Callbacks are removed first so that a queued tick cannot query the player once
				// it has been released.
				mediaPlayer.release();
				dialog.cancel();
			}
		});

		dialog.show();
	}

	private void startPreview() {
		startTime = 0;
		finalTime = 0;
		try {
			// Legal only in the idle state, which holds right after construction or after the
			// reset() in onCompletion or the catch block.
			mediaPlayer.setDataSource(mStringAudioPath);
			// prepare() is synchronous, so the file is loaded before getDuration is read.
			mediaPlayer.prepare();
			finalTime = mediaPlayer.getDuration();
			// Only the first tick is scheduled here; the runnable reposts itself.
			myHandler.postDelayed(UpdateSongTime, 100);

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Example: with startTime 65000 the fields give minutes 1 and seconds 65 - 60
					// = 5, and the hour field truncates to 0 while start and final differ by under
					// an hour, so the label reads 00 : 01 : 05.
					mTextViewStartTime.setText(String.format(
							"%02d : %02d : %02d",
							TimeUnit.MILLISECONDS.toHours((long) (startTime - finalTime)),
							TimeUnit.MILLISECONDS.toMinutes((long) startTime),
							TimeUnit.MILLISECONDS.toSeconds((long) startTime)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) startTime))));

					mImageViewPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_record));
					isResume = false;
					isPlay = false;
					// Returns the player to idle so that the next startPreview can set the data
					// source again.
					mediaPlayer.reset();
					myHandler.removeCallbacks(UpdateSongTime);
				}
			});

		} catch (IOException e) {
			// Nothing can play: the player is left as onCompletion leaves it, and the user is told.
			mImageViewPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_record));
			isResume = false;
			isPlay = false;
			mediaPlayer.reset();
			mActivity.getCommonMethod().showDialog("", mActivity.getString(R.string.msg_file_not_flount), false);
			return;
		}

		// Set Image Indicator Pause
		mImageViewPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_pause));
		// Marks the player as prepared so the play button resumes it rather than reloading it.
		isResume = true;
		mediaPlayer.start();
		// With startTime 0 and a duration under an hour, every field is zero, so the label starts
		// at 00 : 00 : 00.
		mTextViewStartTime.setText(String.format("%02d : %02d : %02d",
				TimeUnit.MILLISECONDS.toHours((long) (startTime - finalTime)),
				TimeUnit.MILLISECONDS.toMinutes((long) startTime),
				TimeUnit.MILLISECONDS.toSeconds((long) startTime)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes((long) startTime))));
	}

	private Runnable UpdateSongTime = new Runnable() {
		public void run() {
			startTime = mediaPlayer.getCurrentPosition();
			finalTime = mediaPlayer.getDuration();
			
			// The label shows time remaining: position 5000 and duration 65000 give -60000, so hh
			// "000", mm "-01", ss "000", and the text becomes 00 : 01 : 00 once the minus is
			// stripped.
			String hh =String.format("%03d", TimeUnit.MILLISECONDS.toHours((long) (startTime - finalTime)));
			String mm =String.format("%03d", TimeUnit.MILLISECONDS.toMinutes((long) (startTime - finalTime)));
			String ss =String.format("%03d",
					TimeUnit.MILLISECONDS.toSeconds((long) (startTime - finalTime))
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) (startTime - finalTime))));
			
			
			// Zero fields are formatted as three digits, so they are cut to two to match a
			// negative field such as "-01" after its minus is removed.
			if(hh.equalsIgnoreCase("000"))
			{
				hh = "00";
			}
			if(mm.equalsIgnoreCase("000"))
			{
				mm = "00";
			}
			if(ss.equalsIgnoreCase("000"))
			{
				ss = "00";
			}
			String mString = hh + " : " + mm + " : " + ss;
			mTextViewStartTime.setText(mString.replace("-", ""));
			// Keeps ticking every 100 ms until onCompletion or the cancel handler removes it.
			myHandler.postDelayed(this, 100);
		}
	};

	// Pauses playback and shows the record icon when a call rings or goes off-hook; the idle state
	// changes nothing.
	public class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				mImageViewPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_record));
				mediaPlayer.pause();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				mImageViewPlay.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.icon_record));
				mediaPlayer.pause();
				break;
			default:
				break;
			}
		}
	}

	// Handling the received Intents for the "phone state changed" event 
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Register the listener wit the telephony manager
			MyPhoneStateListener phoneListener = new MyPhoneStateListener();
			// Each received broadcast creates and registers a new listener for call-state changes.
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE);

		}
	};

}
