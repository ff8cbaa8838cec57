/*
 * Keeps app-wide constants: FTP connection settings, the service base URL, date patterns, a limit
 * and request type codes. It also has a helper that starts AsyncTasks. Many of these fields are
 * static but not final, so any code can reassign them.
 */
package com.galdadex.android.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class StaticData {

    public static final String FTP_HOST = "files.example";
    public static final String FTP_USER = "ftpuser";
    public static final String FTP_PASS = "FTP_PASSWORD_PLACEHOLDER";
    /**
     * Port 21 is the standard FTP control port.
     */
    public static final int FTP_PORT = 21;
    /** The company's web service: each API method is posted to this address plus its name. */
    public static final String SERVICE_URL = "http://service.example:8086/api/";


    /**
     * In these date pattern letters, HH is the 24-hour clock, hh is the 12-hour clock and a is the
     * AM/PM marker.
     */
    public static String DATE_FORMAT_1 = "dd/MM/yyyy";
    public static String DATE_FORMAT_2 = "MM/dd/yyyy";
    public static String DATE_FORMAT_3 = "dd/MM/yyyy HH:mm:ss";
    public static String DATE_FORMAT_4 = "dd/MM/yyyy HH:mm:ss aa";
    public static String DATE_FORMAT_5 = "MM/dd/yyyy hh:mm:ss a";
    public static int END_LIMIT = 15;

    /**
     * Request type codes 0 to 5 must stay distinct.
     */
    public static int REQUEST_UPLOAD_FILE = 0;
    public static int REQUEST_PAY_ACCESS = 1;
    public static int REQUEST_DOWNLOAD = 2;
    public static int REQUEST_FILE_STATUS = 3;
    public static int REQUEST_NOTIFICATION = 4;
    public static int REQUEST_DELIVERY_OPTION = 5;
    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeAsyncTask(T task) {
        executeAsyncTask(task, (P[]) null);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeAsyncTask(T task, P... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, execute runs tasks one after another, so the thread pool executor
            // is given explicitly to let tasks run in parallel.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }


}
