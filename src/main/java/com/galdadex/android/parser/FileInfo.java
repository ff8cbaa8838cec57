/*
 * Holds a picked file's name, absolute path and display size, all set once in the constructor. It
 * also holds an upload state that can change, starting at QUEUED, and the progress views that a
 * list row binds to it. Only the strings and the state survive serialization.
 */
package com.galdadex.android.parser;

import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;

/**
 * A file chosen for upload. It travels in a Bundle, so the row's views are not serialized.
 */
public class FileInfo implements Serializable {

    public enum DownloadState {
        QUEUED, UPLOADING, COMPLETE, FAILED
    }

    /**
     * mFileSize is display text such as "3.0 MB", not a byte count.
     */
    private String mFileName, mFilPath, mFileSize;
    private DownloadState mDownloadState = DownloadState.QUEUED;
    /**
     * Transient, so after the object is rebuilt from a Bundle both views are null until they are
     * set again.
     */
    private transient ProgressBar mProgressBar;
    private transient TextView mTextViewProgress;

    public FileInfo(String filename, String filePath, String fileSize) {
        this.mFileName = filename;
        this.mFilPath = filePath;
        this.mFileSize = fileSize;
    }

    public String getFilename() {
        return mFileName;
    }

    public String getFilPath() {
        return mFilPath;
    }

    public String getFileSize() {
        return mFileSize;
    }

    public DownloadState getDownloadState() {
        return mDownloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.mDownloadState = downloadState;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.mProgressBar = progressBar;
    }

    public TextView getTextViewProgress() {
        return mTextViewProgress;
    }

    public void setTextViewProgress(TextView textViewProgress) {
        this.mTextViewProgress = textViewProgress;
    }
}
