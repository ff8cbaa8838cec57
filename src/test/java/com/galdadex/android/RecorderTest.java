/*
 * Drives the app's voice recorder screen through recording, pausing, resuming, saving, previewing,
 * discarding and uploading, and checks the results in the device's recording folder, the shared
 * preferences and the server's data folder (sData). Before each test, a replaced microphone source
 * feeds a sine tone at real-time pace, so the amount of audio recorded follows how long the test
 * sleeps. Each test calls openRecorder first, because it sets mHome and mRecordings, which record,
 * saveAs and meter all read. Tests that touch the server create a logged-in user before opening
 * the recorder, so the app finds an account in its preferences.
 */
package com.galdadex.android;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.TextView;

import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.fragments.FileServiceFragment;
import com.galdadex.android.fragments.VoiceRecorderFragment;
import com.galdadex.android.utils.CommonMethod;
import com.galdadex.android.utils.RecMicToMp3;
import com.galdadex.android.view.VuMeterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Record, save under a name, preview, and upload a recording. */
public class RecorderTest extends AppTest {

    /**
     * Set by openRecorder; every helper below uses it, so openRecorder must run first in each
     * test.
     */
    private HomeActivity mHome;
    /**
     * The device's recording folder: the unsaved recording sits here as temp.mp3, and saved ones
     * as name.mp3.
     */
    private File mRecordings;

    @Before
    public void microphone() {
        // the microphone hears a 440 Hz tone, at the pace a real one gives samples
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter carries across reads, so the tone continues without a jump
            // between buffers.
            private long mSample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    // Sample n is sin(2π·440·n/8000)·16000; for example, n = 5 gives about
                    // 0.988·16000 ≈ 15803, below the 16-bit limit of 32767.
                    short value = (short) (16000 * Math.sin(2 * Math.PI * 440 * mSample++ / 8000));
                    // The low byte comes first, then the high byte, giving little-endian 16-bit
                    // PCM; when size is odd, the last byte of the range is left untouched.
                    buffer[offset + i] = (byte) value;
                    buffer[offset + i + 1] = (byte) (value >> 8);
                }
                try {
                    // At 8000 two-byte samples a second, 16000 bytes make one second, so size/16
                    // is the buffer's length in milliseconds: 3200 bytes sleep 200 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // An interrupted read reports -1 instead of a filled buffer.
                    return -1;
                }
                return size;
            }
        });
    }

    @After
    public void quiet() {
        // The source is static on ShadowAudioRecord, so clearing it keeps the tone from reaching
        // other tests.
        ShadowAudioRecord.clearSource();
    }

    /**
     * screen waits up to 20 s for VoiceRecorderFragment, and the folder path is read only after
     * that.
     */
    private void openRecorder() {
        mHome = startApp();
        click(mHome, R.id.fragment_home_textview_1);
        screen(mHome, VoiceRecorderFragment.class);
        mRecordings = new File(new CommonMethod(mHome).getRecordingListPath());
    }

    /**
     * Each click toggles between recording and paused, as the sequence in the first test shows;
     * the sleep is wall-clock time, during which the background recorder reads the tone.
     */
    private void record(long millis) throws Exception {
        click(mHome, R.id.fragment_recording_imageview_record);
        Thread.sleep(millis);
    }

    /**
     * The name is typed without an extension; the button chosen is either save or upload.
     */
    private void saveAs(String name, int button) {
        click(mHome, R.id.fragment_recording_textview_save);
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_save_file_edittext_filename)).setText(name);
        dialog.findViewById(button).performClick();
        idle();
    }

    /**
     * Reads the meter's private level by reflection from the view on screen.
     */
    private int meter() throws Exception {
        java.lang.reflect.Field field = VuMeterView.class.getDeclaredField("mCurrentValue");
        field.setAccessible(true);
        return field.getInt(mHome.findViewById(R.id.vuMeterView));
    }

    @Test
    public void recordPauseResumeStopAndSave() throws Exception {
        openRecorder();
        record(300);
        // A level above 10000 shows that tone samples, at amplitude 16000, reached the meter, not
        // just that recording began.
        waitUntil(() -> {
            try {
                return meter() > 10000;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The second click pauses; by then temp.mp3 already holds encoded data.
        record(100);
        assertEquals(string(R.string.lbl_msg_resume), text(mHome, R.id.fragment_recording_textview_hint));
        long paused = new File(mRecordings, "temp.mp3").length();
        assertTrue(paused > 0);
        record(300);
        click(mHome, R.id.fragment_recording_textview_preview);
        // The file must be longer than it was at the pause, so resumed audio is added to it.
        assertTrue(new File(mRecordings, "temp.mp3").length() > paused);

        saveAs("memo", R.id.dialog_save_file_textview_save);
        File saved = new File(mRecordings, "memo.mp3");
        byte[] mp3 = Files.readAllBytes(saved.toPath());
        // An MP3 frame starts with 11 set sync bits: the first byte is 0xFF and the top three bits
        // of the second byte are set.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
        // Saving moves the audio out of temp.mp3 and stores a preference keyed by the saved file's
        // name.
        assertFalse(new File(mRecordings, "temp.mp3").exists());
        assertEquals("3", prefs().getString("memo.mp3", ""));
        assertEquals(string(R.string.lbl_upload_audio), text(mHome, R.id.fragment_recording_textview_save));

        click(mHome, R.id.fragment_recording_textview_preview);
        assertEquals("memo.mp3", ((TextView) latestDialog().findViewById(R.id.dialog_preview_textview_title)).getText().toString());
        latestDialog().findViewById(R.id.dialog_preview_textview_cancel).performClick();
        // With the ASSERT behavior set in AppTest, any player call in a wrong state fails, so
        // reaching END shows that cancel released the last player cleanly.
        assertEquals(ShadowMediaPlayer.State.END, sPlayers.get(sPlayers.size() - 1).getState());
        // closing after it has played to the end
        click(mHome, R.id.fragment_recording_textview_preview);
        // Runs the looper 151 s, past the 150 s that AppTest gives every file, so playback ends
        // before cancel, which must still release the player.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(151));
        latestDialog().findViewById(R.id.dialog_preview_textview_cancel).performClick();
        assertEquals(ShadowMediaPlayer.State.END, sPlayers.get(sPlayers.size() - 1).getState());

        // a second recording may not take a name the device has already
        click(mHome, R.id.fragment_recording_imageview_record);
        // While a saved recording is on screen, record first asks with this alert; confirm accepts
        // it and starts a new recording.
        assertEquals(string(R.string.validation_record_new_audio), alertMessage());
        confirm();
        Thread.sleep(200);
        click(mHome, R.id.fragment_recording_textview_preview);
        saveAs("memo", R.id.dialog_save_file_textview_save);
        // memo.mp3 exists already, so the same name is refused.
        assertEquals(string(R.string.msg_file_name_already_exist), alertMessage());
        latestDialog().dismiss();

        // reset discards it
        click(mHome, R.id.fragment_recording_textview_cancel);
        // Reset asks for confirmation before deleting temp.mp3.
        confirm();
        assertFalse(new File(mRecordings, "temp.mp3").exists());
    }

    @Test
    public void aNewRecordingLeavesTheSavedOneAndACallPausesItOnScreenOnly() throws Exception {
        openRecorder();
        record(200);
        click(mHome, R.id.fragment_recording_textview_preview);
        click(mHome, R.id.fragment_recording_textview_save);
        Dialog save = latestDialog();
        EditText name = (EditText) save.findViewById(R.id.dialog_save_file_edittext_filename);
        // a name the storage can't take leaves the recording unsaved and the dialog open
        name.setText("no/such");
        save.findViewById(R.id.dialog_save_file_textview_save).performClick();
        assertEquals(string(R.string.msg_file_not_saved), alertMessage());
        assertTrue(save.isShowing());
        name.setText("kept");
        save.findViewById(R.id.dialog_save_file_textview_save).performClick();
        idle();
        File kept = new File(mRecordings, "kept.mp3");
        assertTrue(kept.isFile());

        // Confirming starts a fresh temp.mp3 while kept.mp3 stays on disk.
        click(mHome, R.id.fragment_recording_imageview_record);
        confirm();
        // These broadcasts carry no state extra; the test only requires that handling them throws
        // nothing.
        mHome.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        mHome.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        idle();
        TelephonyManager phone = (TelephonyManager) mHome.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // ShadowDrawable keeps the resource id it was created from, so the button's icon can be
        // checked by id.
        assertEquals(R.drawable.icon_recording,
                shadowOf(((ImageView) view(mHome, R.id.fragment_recording_imageview_record)).getDrawable()).getCreatedFromResId());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // leaving drops the new recording, not the saved one, and later calls find no screen
        click(mHome, R.id.view_actionbar_imageview_left);
        confirm();
        assertTrue(kept.isFile());
        assertFalse(new File(mRecordings, "temp.mp3").exists());
        // Must not throw, now that the recorder screen is gone.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
    }

    @Test
    public void nameTakenOnTheServerIsRefused() throws Exception {
        String userId = loggedInUser();
        // Server files are named userid_name.mp3 in the user's folder, so the name "taken"
        // collides with this file.
        serverFile(userId, userId + "_taken.mp3");
        openRecorder();
        record(200);
        click(mHome, R.id.fragment_recording_textview_preview);
        saveAs("taken", R.id.dialog_save_file_textview_save);
        assertEquals(string(R.string.msg_file_name_already_exist_server), alertMessage());
        // A refused name also leaves no local file under that name.
        assertFalse(new File(mRecordings, "taken.mp3").exists());
    }

    @Test
    public void recordingStopsAt50MB() throws Exception {
        openRecorder();
        // Start and then pause, so that temp.mp3 exists and can be grown.
        record(200);
        record(0);
        // Pads the paused file to exactly MAX_FILE_SIZE, so resuming finds it at the limit at
        // once.
        try (RandomAccessFile file = new RandomAccessFile(new File(mRecordings, "temp.mp3"), "rw")) {
            file.setLength(RecMicToMp3.MAX_FILE_SIZE);
        }
        record(0);
        assertEquals(string(R.string.msg_reached_50mb), alertMessage());
        // Save stays enabled, so the recording can still be kept after the limit.
        assertTrue(view(mHome, R.id.fragment_recording_textview_save).isEnabled());
    }

    @Test
    public void uploadRecording() throws Exception {
        String userId = loggedInUser();
        openRecorder();
        record(300);
        click(mHome, R.id.fragment_recording_textview_preview);
        // The upload button saves the file and sends it in one step.
        saveAs("interview", R.id.dialog_save_file_textview_upload);

        screen(mHome, FileServiceFragment.class);
        // On the server the uploaded file gets the user id and an underscore in front of its name.
        File uploaded = new File(sData, "ftp/voicefiles/" + userId + "/" + userId + "_interview.mp3");
        assertTrue(uploaded.isFile());
        assertTrue(new File(new CommonMethod(mHome).getUploadedListPath(), "interview.mp3").isFile());
        // The copy kept in the device's uploaded folder must match the server file's length.
        assertEquals(uploaded.length(), new File(new CommonMethod(mHome).getUploadedListPath(), "interview.mp3").length());
        // The file list fills in the background; wait for its adapter before counting its single
        // entry.
        waitUntil(() -> ((android.widget.ListView) view(mHome, R.id.fragment_file_service_listview_files)).getAdapter() != null);
        assertEquals(1, ((android.widget.ListView) view(mHome, R.id.fragment_file_service_listview_files)).getAdapter().getCount());
    }
}
