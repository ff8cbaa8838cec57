/*
 * Stand-in for the ftp4j library's FTPClient (not served by any registry here), with the members
 * the app calls. The FTP session itself is commons-net's.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;

public class FTPClient {

    public static final int TYPE_BINARY = 2;

    private final org.apache.commons.net.ftp.FTPClient mClient = new org.apache.commons.net.ftp.FTPClient();
    /**
     * Starts as binary, where the library's client starts in its automatic type.
     */
    private int mType = TYPE_BINARY;
    private volatile boolean mConnecting, mAborted;
    private volatile OutputStream mDataStream;

    private FTPException refused() {
        return new FTPException(mClient.getReplyString());
    }

    /**
     * Returns nothing, where the library's connect returns the server's welcome lines.
     */
    public void connect(String host, int port) throws IOException, FTPIllegalReplyException, FTPException {
        mConnecting = true;
        try {
            mClient.connect(host, port);
        } finally {
            mConnecting = false;
        }
        if (!org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(mClient.getReplyCode())) {
            mClient.disconnect();
            throw refused();
        }
    }

    public void login(String user, String password) throws IOException, FTPIllegalReplyException, FTPException {
        if (!mClient.login(user, password)) {
            throw refused();
        }
        mClient.enterLocalPassiveMode();
    }

    public void setType(int type) {
        mType = type;
    }

    public void setAutoNoopTimeout(long autoNoopTimeout) {
        mClient.setControlKeepAliveTimeout(Duration.ofMillis(autoNoopTimeout));
    }

    public boolean isConnected() {
        return mClient.isConnected();
    }

    public void changeDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        if (!mClient.changeWorkingDirectory(path)) {
            throw refused();
        }
    }

    /** Throws when the folder can't be made, as when it is there already. */
    public void createDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
        if (!mClient.makeDirectory(path)) {
            throw refused();
        }
    }

    public void upload(File file) throws IOException, FTPIllegalReplyException, FTPException {
        upload(file, null);
    }

    /** Stores the file under its name in the current folder, telling the listener as bytes go. */
    public void upload(File file, FTPDataTransferListener listener) throws IOException, FTPIllegalReplyException, FTPException {
        mAborted = false;
        mClient.setFileType(mType == TYPE_BINARY ? org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE : org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
        InputStream in = new FileInputStream(file);
        try {
            mDataStream = mClient.storeFileStream(file.getName());
            if (mDataStream == null) {
                if (listener != null) {
                    listener.failed();
                }
                throw refused();
            }
            if (listener != null) {
                listener.started();
            }
            byte[] buffer = new byte[8192];
            int count;
            try {
                while ((count = in.read(buffer)) != -1) {
                    if (mAborted) {
                        throw new IOException("transfer aborted");
                    }
                    mDataStream.write(buffer, 0, count);
                    if (listener != null) {
                        listener.transferred(count);
                    }
                }
                mDataStream.close();
            } catch (IOException e) {
                if (listener != null) {
                    if (mAborted) {
                        listener.aborted();
                    } else {
                        listener.failed();
                    }
                }
                // An abort or a broken stream comes out as a plain FTPException, where the library
                // throws FTPAbortedException or FTPDataTransferException.
                throw new FTPException(e.getMessage());
            }
            if (!mClient.completePendingCommand()) {
                if (listener != null) {
                    listener.failed();
                }
                throw refused();
            }
            if (listener != null) {
                listener.completed();
            }
        } finally {
            mDataStream = null;
            in.close();
        }
    }

    /** Cuts the running transfer; upload then tells its listener aborted. */
    public void abortCurrentDataTransfer(boolean sendAbortCommand) throws IOException, FTPIllegalReplyException {
        // sendAbortCommand is ignored and no ABOR goes to the server, unlike the library, which
        // sends one when the argument is true.
        mAborted = true;
        OutputStream stream = mDataStream;
        if (stream != null) {
            stream.close();
        }
    }

    public void abortCurrentConnectionAttempt() {
        if (mConnecting) {
            try {
                mClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void disconnect(boolean sendQuitCommand) throws IOException, FTPIllegalReplyException, FTPException {
        if (sendQuitCommand && mClient.isConnected()) {
            mClient.logout();
        }
        mClient.disconnect();
    }
}
