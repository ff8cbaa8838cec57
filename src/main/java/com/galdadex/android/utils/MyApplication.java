/*
 * Sets up process-wide services at startup and hands them to the rest of the app. onCreate stores
 * an analytics tracker in static fields, sets up the shared image loader, overrides a font, opens
 * two preference files, builds the profile image options and sends an install event once. The send
 * methods reach the tracker through getTracker, so they rely on onCreate having run first. The
 * user getters read the first preference file, and the file-info list is kept in memory for any
 * caller that sets or gets it.
 */
package com.galdadex.android.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.galdadex.android.R;
import com.galdadex.android.parser.FileServiceInfo;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class MyApplication extends Application {

    public DisplayImageOptions profileOption;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences mSharedPreferencesInstall;
    private SharedPreferences.Editor mEditorInstall;
    public static Tracker tracker;
    public static GoogleAnalytics analytics;

    private ArrayList<FileServiceInfo> mFileInfos;

    /**
     * Returns the context itself when it is already this application, otherwise its application
     * context; the cast throws ClassCastException if the app's Application class is not
     * MyApplication.
     */
    public static MyApplication getApplication(Context context) {
        return context instanceof MyApplication ? (MyApplication) context : (MyApplication) context.getApplicationContext();
    }


    @Override
    public void onCreate() {

        analytics = GoogleAnalytics.getInstance(this);
        // The period is in seconds, so queued hits are sent every 1800 s, which is 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        super.onCreate();
        initImageLoader(getApplicationContext());
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/regular.ttf");
        // The file name comes from a string resource, and every user getter below reads this file.
        mSharedPreferences = getSharedPreferences(getString(R.string.sp_file_name), Context.MODE_MULTI_PROCESS);
        mSharedPreferencesInstall = getSharedPreferences("E2T", Context.MODE_MULTI_PROCESS);
        // This editor is kept only to write the install flag.
        mEditorInstall = mSharedPreferencesInstall.edit();
        // A zero-length fade shows images at once; the launcher icon stands in while loading, for
        // an empty URI and on failure, and RGB_565 uses 2 bytes per pixel instead of 4.
        profileOption = new DisplayImageOptions.Builder()
                .displayer(new FadeInBitmapDisplayer(0))
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The flag defaults to false, so only the first start sends the event; because
        // sendInstallTrackReport swallows its exceptions, the flag is committed even if sending
        // failed.
        if (!mSharedPreferencesInstall.getBoolean("isFirst", false)) {
            sendInstallTrackReport();
            mEditorInstall.putBoolean("isFirst", true);
            mEditorInstall.commit();
        }
    }

    /**
     * The screen name set on the tracker stays for later hits; exceptions, including a null
     * tracker, are printed and not rethrown.
     */
    public void sendTrackReport(String screen) {
        try {
            getTracker().setScreenName(screen);
            getTracker().send(new HitBuilders.EventBuilder().setCategory("UX").setAction("Screen").setLabel(screen).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike sendTrackReport, the caller picks the action, and the label also becomes the screen
     * name.
     */
    public void sendClickTrackReport(String action, String label) {
        try {
            getTracker().setScreenName(label);
            getTracker().send(new HitBuilders.EventBuilder().setCategory("UX").setAction(action).setLabel(label).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendInstallTrackReport() {
        try {
            // Only the category is set on this event.
            getTracker().send(new HitBuilders.EventBuilder().setCategory("Install").build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Tracker getTracker() {
        return tracker;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    /**
     * Returns an empty string when no ID is stored; the token and value getters behave the same
     * way.
     */
    public String getUserID() {
        return mSharedPreferences.getString(getString(R.string.sp_user_id), "");
    }

    public String getUserToken() {
        return mSharedPreferences.getString(getString(R.string.sp_user_token), "");
    }

    public String getUserName() {
        // Falls back to the guest label when no name is stored.
        return mSharedPreferences.getString(getString(R.string.sp_user_name), getString(R.string.lbl_guest));
    }

    public String getUserValue() {
        return mSharedPreferences.getString(getString(R.string.sp_user_value), "");
    }

    /**
     * Worker threads run at priority 3, which is NORM_PRIORITY 5 minus 2. Only one size of each
     * image is kept in memory, and disk cache files are named by the MD5 of the URI. LIFO order
     * loads the most recently queued image first.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public static class Config {
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Returns the list reference last passed to setFileInfos, or null if it was never set.
     */
    public ArrayList<FileServiceInfo> getFileInfos() {
        return mFileInfos;
    }

    public void setFileInfos(ArrayList<FileServiceInfo> dataList) {
        // Stores the caller's list itself, so later changes to it are visible here.
        this.mFileInfos = dataList;
    }



}
