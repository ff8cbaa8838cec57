package com.galdadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;



import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.utils.MyApplication;
import com.galdadex.android.utils.StaticData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server from stubs/, started once per test run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The stand-in's data folder, where a test plays the company's staff. */
    protected static File sData;

    @BeforeClass
    public static void startStandIn() throws Exception {
        synchronized (System.class) {
            String data = System.getProperty("standin.running");
            if (data == null) {
                File folder = new File("target/standin-test");
                delete(folder);
                new StandInServer(new File(System.getProperty("stubs.dir", "stubs")), folder).start();
                data = folder.getAbsolutePath();
                System.setProperty("standin.running", data);
            }
            sData = new File(data);
        }
    }

    /** The players the app made in this test. */
    protected static final List<ShadowMediaPlayer> sPlayers = new ArrayList<>();

    /**
     * Every audio file the media player opens lasts 2 minutes 30 seconds, and a call in a state
     * that does not allow it throws, as on a device.
     */
    @Before
    public void mediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150000, 0));
        sPlayers.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            sPlayers.add(shadow);
        });
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            delete(child);
        }
        file.delete();
    }

    protected static SharedPreferences prefs() {
        MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
        return application.getSharedPreferences();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Starts the launcher activity with the privacy policy already accepted. */
    protected static HomeActivity startApp() {
        prefs().edit().putBoolean(string(R.string.sp_pp), true).commit();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as background tasks end. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        fail("timed out" + (alert == null ? "" : ", last alert: " + shadowOf(alert).getMessage()));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits for an alert, other than a progress dialog, to be shown. */
    protected static AlertDialog shownAlert() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for an alert that is shown and returns its message. */
    protected static String alertMessage() {
        return String.valueOf(shadowOf(shownAlert()).getMessage());
    }

    /** Confirms the alert that is shown. */
    protected static void confirm() {
        alertMessage();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The first view of the type under root, depth first. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static Fragment current(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Waits until the screen in the activity's frame is of the given class. */
    protected static <T extends Fragment> T screen(FragmentActivity activity, Class<T> type) {
        waitUntil(() -> type.isInstance(current(activity)));
        return type.cast(current(activity));
    }

    /** Posts form fields to the stand-in's web service, as the company's other clients would. */
    protected static JsonObject post(String method, String... nameValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(nameValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(StaticData.SERVICE_URL + method).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static int sUsers = 0;

    /** A registered user on the stand-in; returns its id. */
    protected static String newUser(String email, String password) throws Exception {
        String id = post("registerStep1API", "fname", "Ann", "lname", "Lee", "email", email, "phone", "555", "iam", "A student")
                .get("userid").getAsString();
        post("registerStep2API", "userid", id, "email", email, "password", password, "hearabout", "NA");
        return id;
    }

    /** A new user, logged in on the device as LoginActivity leaves it. */
    protected static String loggedInUser() throws Exception {
        String id = newUser("user" + (++sUsers) + "-" + System.nanoTime() + "@mail.example", "secret");
        prefs().edit().putBoolean(string(R.string.sp_is_login), true).putString(string(R.string.sp_user_id), id)
                .putString(string(R.string.sp_user_value), "secret").putString(string(R.string.sp_user_name), "Ann").commit();
        return id;
    }

    /** A file in the user's folder on the stand-in's FTP server. */
    protected static File serverFile(String userId, String name) throws Exception {
        File file = new File(sData, "ftp/voicefiles/" + userId + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "audio".getBytes("UTF-8"));
        return file;
    }

    /** An order of the user for a file on the stand-in; returns the order id. */
    protected static String order(String userId, String name, String amount) throws Exception {
        serverFile(userId, name);
        post("finalFileSubmitWithoutExtraService", "userid", userId, "filename", name, "xcode", "X1", "amount", amount,
                "minutes", "10", "tat", "3 days", "speaker", "1 to 2", "supportstamp", "");
        File[] orders = new File(sData, "orders").listFiles();
        return String.valueOf(orders.length);
    }

    /** Marks an order paid and places its transcript, as the company's staff do. */
    protected static void deliver(String orderId, String transcriptName) throws Exception {
        File file = new File(sData, "orders/" + orderId + ".properties");
        Properties order = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            order.load(in);
        }
        order.setProperty("balance", "0");
        order.setProperty("status", "Completed");
        try (OutputStream out = new FileOutputStream(file)) {
            order.store(out, null);
        }
        File transcript = new File(sData, "transcripts/" + order.getProperty("userid") + "/" + transcriptName);
        transcript.getParentFile().mkdirs();
        Files.write(transcript.toPath(), "Transcript text".getBytes("UTF-8"));
    }
}
