package com.galdadex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;



import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.utils.MyApplication;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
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
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Waits for an alert that is shown and returns its message. */
    protected static String alertMessage() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
