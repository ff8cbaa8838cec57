/*
 * Shared helpers bound to one Activity. Each web-service method is a single callApi call with a
 * method name and form field pairs. callApi resets isNetError and isError, checks connectivity,
 * POSTs the URL-encoded form and parses the JSON answer with Gson into the parser's class. Callers
 * read isNetError, then isError, before they use the result. Because the flags belong to the
 * instance, a call's outcome has to be read before another call on the same object starts. The
 * class also covers dialogs, the keyboard, field checks that mark and focus the failing field,
 * size and date text, and app folders on external storage.
 */
package com.galdadex.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.parser.FileServiceInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calls of the company's web service, dialogs, validation and file helpers shared by the screens.
 */
public class CommonMethod {

    /** Set when there is no network or the connection fails; reset as each call starts. */
    public boolean isNetError = false;
    /** Set when the answer can't be read or the call fails otherwise; reset as each call starts. */
    public boolean isError = false;

    /**
     * Parent folder, under the external storage root, of the recordings and uploaded folders.
     */
    private static final String APP_FOLDER = "TranscriptionRecorder";
    /**
     * Used for system services, dialogs and going back.
     */
    private Activity mActivity;

    public CommonMethod(Activity activity) {
        this.mActivity = activity;
    }

    /* ------------------------------ web service ------------------------------ */

    /**
     * Posts the name/value pairs as form fields to SERVICE_URL + method and reads the JSON answer
     * into a new object of the parser's class. The parser itself comes back when the call fails.
     */
    private Object callApi(String method, Object parser, String... nameValues) {
        isNetError = false;
        isError = false;
        // With no active connection nothing is sent, and the caller gets its parser object back
        // unchanged.
        if (!check_Internet()) {
            isNetError = true;
            return parser;
        }
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(nameValues[i + 1] == null ? "" : nameValues[i + 1], "UTF-8"));
            }
            // The method name is appended directly to the base URL.
            HttpURLConnection connection = (HttpURLConnection) new URL(StaticData.SERVICE_URL + method).openConnection();
            // A connect or read timeout throws SocketTimeoutException, an IOException, which the
            // catch below reports as a network error.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getResponseCode sends the request; any status other than 200 counts as a general
            // error, not a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                isError = true;
                return parser;
            }
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
            // The parser's class sets the result type, so the parser must not be null. Gson builds
            // a fresh instance, so for StatusData any field missing from the JSON keeps its
            // empty-string default.
            Object answer = new Gson().fromJson(reader, parser.getClass());
            reader.close();
            // Gson returns null for an empty body, which is reported as an error.
            if (answer == null) {
                isError = true;
                return parser;
            }
            return answer;
        } catch (IOException e) {
            isNetError = true;
        } catch (Exception e) {
            // Other failures, such as JSON that does not match the class, set the general error
            // flag.
            isError = true;
        }
        return parser;
    }

    public Object loginAPI(String email, String password, Object parser) {
        return callApi("loginAPI", parser, "email", email, "password", password);
    }

    public Object forgotPasswordAPI(String email, Object parser) {
        return callApi("forgotPasswordAPI", parser, "email", email);
    }

    public Object getPrivacyPolicy(Object parser) {
        return callApi("getPrivacyPolicy", parser);
    }

    public Object getTermsAndConditions(Object parser) {
        return callApi("getTermsAndConditions", parser);
    }

    public Object getAboutUs(Object parser) {
        return callApi("getAboutUs", parser);
    }

    public Object getIam(Object parser) {
        return callApi("getIam", parser);
    }

    public Object getHowDidYouHear(Object parser) {
        return callApi("getHowDidYouHear", parser);
    }

    public Object registerStep1API(String fname, String lname, String email, String phone, String iAm, Object parser) {
        return callApi("registerStep1API", parser, "fname", fname, "lname", lname, "email", email, "phone", phone, "iam", iAm);
    }

    public Object registerStep2API(String userId, String email, String password, String hearAbout, Object parser) {
        return callApi("registerStep2API", parser, "userid", userId, "email", email, "password", password, "hearabout", hearAbout);
    }

    public Object getClientFileList(String userId, Object parser) {
        return callApi("getClientFileList", parser, "userid", userId);
    }

    public Object checkFileName(String userId, String fileName, Object parser) {
        return callApi("checkFileName", parser, "userid", userId, "filename", fileName);
    }

    public Object addSupportFile(String userId, String fileName, String stamp, Object parser) {
        return callApi("addSupportFile", parser, "userid", userId, "filename", fileName, "stamp", stamp);
    }

    public Object getNewFileCode(Object parser) {
        return callApi("getNewFileCode", parser);
    }

    public Object getCode(Object parser) {
        return callApi("getCode", parser);
    }

    public Object finalFileSubmitWithoutExtraService(String userId, String fileName, String supportStamp, String xcode, FileServiceInfo info, Object parser) {
        // info must not be null; each getter's value is sent as one form field, and a null is sent
        // as an empty value.
        return callApi("finalFileSubmitWithoutExtraService", parser, "userid", userId, "filename", fileName,
                "supportstamp", supportStamp, "xcode", xcode, "minutes", info.getMinutes(), "amount", info.getAmount(),
                "service", info.getServiceName(), "quality", info.getAudioQuality(), "speaker", info.getSpeaker(),
                "speakermul", info.getSpeakerMul(), "tat", info.getTurnAroundTime(), "instruction", info.getInstruction(),
                "bgnoise", info.getAudioBgNoice(), "peoplespeaking", info.getAudioPSeaking(),
                "lowspeaking", info.getAudioLowSpeaking(), "poorlyrecorded", info.getAudioPoorlyRecord(),
                "thickaccent", info.getAudioThinkAccent(), "thickaccenttext", info.getAudioThinkAccentText(),
                "medical", info.getAudioMedical(), "medicaltext", info.getAudioMedicalText(),
                "verbatim", info.getExtraVerbatim(), "grammar", info.getExtraGrammarCorrect(),
                "notarization", info.getExtraNotarization(), "timestamp", info.getExtraTimeStamp(),
                "timestampservice", info.getExtraTimeStampSubServices(),
                "timestamprate", info.getExtraTimeStampSubServices_rate());
    }

    public Object getServiceRateBaseOnFileProperty(String service, String quality, String tat, String speakers, String verbatim,
                                                   String grammar, String notarization, String timestamp, Object parser) {
        return callApi("getServiceRateBaseOnFileProperty", parser, "service", service, "quality", quality, "tat", tat,
                "speakers", speakers, "verbatim", verbatim, "grammar", grammar, "notarization", notarization, "timestamp", timestamp);
    }

    public Object getPayAndAccess(String userId, Object parser) {
        return callApi("getPayAndAccess", parser, "userid", userId);
    }

    public Object getFileDetails(String userId, String viewId, Object parser) {
        return callApi("getFileDetails", parser, "userid", userId, "viewid", viewId);
    }

    public Object payFileUpdateStatus(String xcode, String fileIds, Object parser) {
        return callApi("payFileUpdateStatus", parser, "xcode", xcode, "fileids", fileIds);
    }

    public Object getPaidTranscript(String userId, String password, Object parser) {
        return callApi("getPaidTranscript", parser, "userid", userId, "password", password);
    }

    public Object getCheckFileStatus(String userId, Object parser) {
        return callApi("getCheckFileStatus", parser, "userid", userId);
    }

    public Object getDeliveryOptionStatus(String userId, Object parser) {
        return callApi("getDeliveryOptionStatus", parser, "userid", userId);
    }

    public Object setDeliveryOptionStatus(String userId, String option, Object parser) {
        return callApi("setDeliveryOptionStatus", parser, "userid", userId, "deliveryoption", option);
    }

    /**
     * Saves what the url answers under the file name in the downloads folder and returns the saved
     * file's path, or "" with the error flags set.
     */
    public String downloadFile(String url, String fileName) {
        // Follows the same flag protocol as callApi, but returns a path instead of a parser.
        isNetError = false;
        isError = false;
        if (!check_Internet()) {
            isNetError = true;
            return "";
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // The request is a plain GET, and only a 200 answer is saved.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                isError = true;
                return "";
            }
            // The file goes into the public Downloads folder, and FileOutputStream overwrites any
            // file with the same name.
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            folder.mkdirs();
            File file = new File(folder, fileName);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            // Copies the body in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            isNetError = true;
        } catch (Exception e) {
            isError = true;
        }
        return "";
    }

    public boolean check_Internet() {
        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /* -------------------------------- dialogs -------------------------------- */

    /**
     * An alert with OK. With isBack true, OK also goes back, for screens that have nothing left to
     * show.
     */
    public void showDialog(String title, String message, final boolean isBack) {
        // Not cancelable, so the back key cannot dismiss it; only OK closes it, and that is where
        // isBack is applied.
        new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isBack) {
                            mActivity.onBackPressed();
                        }
                    }
                }).show();
    }

    public void showAlert(Context context, String title, String message) {
        // A null listener makes OK just dismiss the alert.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** Confirm and cancel; the listener runs on confirm. */
    public void showDeleteAlert(Context context, String title, String message, DialogInterface.OnClickListener onConfirm) {
        // Cancel only dismisses the dialog; onConfirm receives the dialog and the button.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(R.string.lbl_cancel, null).show();
    }

    public void HideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view only supplies the window token; any view in the window will do.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyboard(View view) {
        // Focus comes first, because the keyboard is shown for the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /* ------------------------------- validation ------------------------------ */

    private boolean refuse(TextView field, String message) {
        // Returns false so the validators can return its result directly.
        field.setError(message);
        field.requestFocus();
        return false;
    }

    public boolean emailValidator(String email, Context context, EditText field) {
        // Checks for blank input first, then matches the trimmed text against the platform e-mail
        // pattern.
        if (email.trim().length() == 0) {
            return refuse(field, context.getString(R.string.validation_enter_email));
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return refuse(field, context.getString(R.string.validation_valid_email));
        }
        return true;
    }

    public boolean validateBlankField(EditText field, Context context, String message) {
        if (field.getText().toString().trim().length() == 0) {
            return refuse(field, message);
        }
        return true;
    }

    /** False while the label still reads its hint, that is while nothing was chosen. */
    public boolean validateSelectkField(TextView field, Context context, String hint, String message) {
        // Case-insensitive, so "SELECT" still counts as the hint "Select".
        if (field.getText().toString().equalsIgnoreCase(hint)) {
            return refuse(field, message);
        }
        return true;
    }

    /* --------------------------------- files --------------------------------- */

    public String convertBytes(long bytes) {
        // Below 1024 the exact count is shown, as in "512 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes;
        int unit = -1;
        // Divides until the value is below 1024 or GB is reached. For example, 1536 gives "1.5
        // KB", and 2 × 1024⁴ stops at "2048.0 GB".
        while (value >= 1024 && unit < units.length - 1) {
            value = value / 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator on every device.
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    /** The file's ending with its dot, such as ".pdf"; "" when it has none. */
    public String fileExt(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the last name segment is searched, so dots in folder names are ignored. "Talk.MP3"
        // gives ".mp3", and "a.tar.gz" gives ".gz".
        return dot < 0 ? "" : name.substring(dot).toLowerCase(Locale.US);
    }

    public String getDateFormatFromCalendar(Calendar calendar, String format) {
        // Locale.US keeps digits and month names the same whatever the device language.
        return new SimpleDateFormat(format, Locale.US).format(calendar.getTime());
    }

    /** The date re-written from one format to another; the value as it was when it can't be read. */
    public String getDateInFormateReverse(String value, String fromFormat, String toFormat) {
        try {
            // Any parse failure, or a null value, falls into the catch and returns the input
            // unchanged.
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(value));
        } catch (Exception e) {
            return value;
        }
    }

    private String getFolder(String name) {
        // mkdirs runs on every call and its result is ignored, so the returned path may not exist.
        File folder = new File(Environment.getExternalStorageDirectory(), APP_FOLDER + "/" + name);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /** Recordings not uploaded yet. */
    public String getRecordingListPath() {
        // The folder is created on demand as TranscriptionRecorder/Recordings.
        return getFolder("Recordings");
    }

    /** Recordings already uploaded; a sibling of the recordings folder. */
    public String getUploadedListPath() {
        // The folder is created on demand as TranscriptionRecorder/Uploaded.
        return getFolder("Uploaded");
    }
}
