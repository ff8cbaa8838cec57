/*
 * Records mono 16-bit microphone audio with AudioRecord, encodes it to MP3 with a LAME encoder and
 * writes it to one file on a background thread. start and resume launch that thread, and resume
 * appends to the file. pause and stop clear a volatile flag and join the thread, so they return
 * once the encoder is flushed and the file is closed. Each chunk read goes to the listener as a
 * peak level. The loop ends on the flag, on a failure or at the size limit, and the last two post
 * one message code to the handler.
 */
package com.galdadex.android.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Records the microphone into an MP3 file on a thread of its own. The handler gets the codes
 * VoiceRecorderFragment handles: 2 no buffer size, 3 file not created, 4 recording not started,
 * 5 read failed, 6 encoding failed, 7 write failed, 8 close failed, 9 the file reached 50 MB.
 */
public class RecMicToMp3 {

    /**
     * 52,428,800 bytes, compared with the whole file on disk, so in append mode earlier sessions
     * count towards it.
     */
    public static final long MAX_FILE_SIZE = 50L * 1024 * 1024;

    private final String mFilePath;
    private final int mSampleRate;
    private final OnAmplitudeChangeListener mListener;
    private Handler mHandler;
    /**
     * The caller's thread writes this flag and the recording thread reads it, so volatile lets the
     * loop see a stop without locking. The thread clears it when it ends, so a later start is not
     * refused.
     */
    private volatile boolean mIsRecording = false;
    private Thread mThread;

    public RecMicToMp3(String filePath, int sampleRate, OnAmplitudeChangeListener listener) {
        this.mFilePath = filePath;
        this.mSampleRate = sampleRate;
        this.mListener = listener;
    }

    public void setHandle(Handler handler) {
        this.mHandler = handler;
    }

    /** Starts a new recording, replacing the file. */
    public void start() {
        record(false);
    }

    /** Goes on recording at the end of the same file. */
    public void resume() {
        record(true);
    }

    public void pause() {
        finish();
    }

    /** Stops recording and returns once the file is finished and closed. */
    public void stop() {
        finish();
    }

    private void finish() {
        mIsRecording = false;
        // A join from the recording thread itself would wait forever, so in that case the flag is
        // only cleared.
        if (mThread != null && mThread != Thread.currentThread()) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, so the flag is restored and the thread is left
                // to finish on its own.
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
    }

    private void send(int what) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(what);
        }
    }

    private void record(final boolean append) {
        // A start or resume while recording is ignored rather than opening the file a second time.
        if (mIsRecording) {
            return;
        }
        mIsRecording = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordLoop(append);
                mIsRecording = false;
            }
        });
        mThread.start();
    }

    private void recordLoop(boolean append) {
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // Negative results are AudioRecord's error values for a rate or format the device rejects,
        // and nothing has been opened yet.
        if (minBufferSize <= 0) {
            send(2);
            return;
        }
        File file = new File(mFilePath);
        FileOutputStream output;
        try {
            output = new FileOutputStream(file, append);
        } catch (FileNotFoundException e) {
            send(3);
            return;
        }
        AudioRecord audioRecord = null;
        // Signed, little-endian, 16-bit mono, the same sample layout that level() reads.
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(mSampleRate, 16, 1, true, false),
                32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        byte[] mp3Buffer = new byte[encoder.getMP3BufferSize()];
        try {
            // Twice the minimum buffer leaves the recorder room while a chunk is encoded and
            // written.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
            audioRecord.startRecording();
        } catch (Exception e) {
            send(4);
            // audioRecord is still null here if its constructor threw.
            closeQuietly(output, encoder, audioRecord);
            return;
        }
        // At most one encoder input block, rounded down to an even byte count so chunks hold whole
        // samples. For example, 3529 becomes 3528.
        byte[] pcm = new byte[Math.min(minBufferSize, encoder.getPCMBufferSize()) & ~1];
        int code = 0;
        while (mIsRecording) {
            int read = audioRecord.read(pcm, 0, pcm.length);
            if (read < 0) {
                code = 5;
                break;
            }
            if (read == 0) {
                continue;
            }
            mListener.onAmplitudeChange(level(pcm, read));
            int encoded;
            try {
                encoded = encoder.encodeBuffer(pcm, 0, read, mp3Buffer);
            } catch (Exception e) {
                encoded = -1;
            }
            if (encoded < 0) {
                code = 6;
                break;
            }
            try {
                output.write(mp3Buffer, 0, encoded);
            } catch (IOException e) {
                code = 7;
                break;
            }
            // The check runs after each write, so the file ends at or a little past the limit,
            // plus the final frames written below.
            if (file.length() >= MAX_FILE_SIZE) {
                code = 9;
                break;
            }
        }
        // Runs on every exit from the loop, and encodeFinish flushes the frames the encoder still
        // holds before the stream closes.
        try {
            audioRecord.stop();
            output.write(mp3Buffer, 0, encoder.encodeFinish(mp3Buffer));
            output.close();
        } catch (Exception e) {
            // A close failure is reported only if nothing failed before, and a normal stop sends
            // no message.
            if (code == 0) {
                code = 8;
            }
        }
        encoder.close();
        audioRecord.release();
        if (code != 0) {
            send(code);
        }
    }

    /** The peak of the 16-bit samples, scaled to the 0..2640 range of VuMeterView. */
    private int level(byte[] pcm, int length) {
        int peak = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // Joins the low byte and the sign-extended high byte into one signed sample.
            int sample = Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8)));
            peak = Math.max(peak, sample);
        }
        // For example, a peak of 16384 gives 1320. A sample of -32768 has an absolute value of
        // 32768 and gives the top of 2640.
        return peak * 2640 / 32768;
    }

    private void closeQuietly(FileOutputStream output, LameEncoder encoder, AudioRecord audioRecord) {
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder.close();
        if (audioRecord != null) {
            audioRecord.release();
        }
    }
}
