/*
 * Robolectric tests that drive HomeActivity through its side menu to the information screens (file
 * status, notifications, delivery option, About Us, Privacy Policy, call and mail links) and check
 * how loading and errors are reported. Each test sets up data with helpers inherited from AppTest,
 * such as a logged-in user, orders, deliveries and posts, then starts the app, clicks a menu entry
 * and checks the fragment shown, its list rows or its dialogs. List rows are read only after an
 * adapter appears, because the adapter can be attached after the screen opens. One test swaps the
 * AsyncTask executor for a queue and restores it in finally.
 */
package com.galdadex.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.fragments.AboutUsFragment;
import com.galdadex.android.fragments.CheckFileStatusFragment;
import com.galdadex.android.fragments.DeliveryOptionFragment;
import com.galdadex.android.fragments.NotificationsFragment;
import com.galdadex.android.fragments.PayAndAccessFragment;
import com.galdadex.android.fragments.PrivacyPolicyFragment;
import com.galdadex.android.utils.StaticData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** File status, notifications, delivery option, about us and privacy, contact. */
public class InfoTest extends AppTest {

    /**
     * Waits until the ListView with this id has an adapter, then looks the view up again and
     * returns it. The id must name a ListView in the activity, or the cast or a null view throws.
     */
    private static ListView loadedList(Activity activity, int id) {
        waitUntil(() -> ((ListView) activity.findViewById(id)).getAdapter() != null);
        return (ListView) activity.findViewById(id);
    }

    /**
     * Builds the row at this position straight from the adapter, with no recycled view, and reads
     * the text of the TextView with the given id, so rows that are not laid out on screen can be
     * read too.
     */
    private static String cell(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Formats the current date with the app's DATE_FORMAT_1 and a fixed US locale, so it matches
     * the date shown on rows created during the test whatever the default locale is.
     */
    private static String today() {
        return new SimpleDateFormat(StaticData.DATE_FORMAT_1, Locale.US).format(new Date());
    }

    @Test
    public void checkFileStatus() throws Exception {
        String userId = loggedInUser();
        // The first order gets a transcript delivered so it reads Completed, while the second
        // stays unpaid and reads Awaiting payment. The asserts expect the rows in that creation
        // order.
        deliver(order(userId, userId + "_done.mp3", "3.00"), userId + "_done.txt");
        order(userId, userId + "_new.mp3", "4.00");
        HomeActivity home = startApp();
        click(home, R.id.view_sidemenu_textview_file_status);
        screen(home, CheckFileStatusFragment.class);
        ListView files = loadedList(home, R.id.fragment_check_file_status_list);
        assertEquals(2, files.getAdapter().getCount());
        assertEquals(userId + "_done.mp3", cell(files, 0, R.id.row_check_file_status_textview_filename));
        assertEquals("Completed", cell(files, 0, R.id.row_check_file_status_textview_status));
        assertEquals("Awaiting payment", cell(files, 1, R.id.row_check_file_status_textview_status));
        assertEquals(today(), cell(files, 1, R.id.row_check_file_status_textview_date));
    }

    @Test
    public void notificationsAfterLogin() throws Exception {
        HomeActivity home = startApp();
        click(home, R.id.view_sidemenu_textview_notification);
        // No user is logged in yet, so the click starts the login activity for a result tagged
        // REQUEST_NOTIFICATION instead of opening the screen.
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(StaticData.REQUEST_NOTIFICATION, login.requestCode);

        String userId = loggedInUser();
        // Logging a user in and then feeding RESULT_OK back with the captured intent acts as the
        // login activity finishing, and HomeActivity then opens NotificationsFragment.
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        screen(home, NotificationsFragment.class);
        // nothing to tell shows no rows
        waitUntil(() -> !latestDialog().isShowing());
        // The progress dialog has to close first, or a null adapter could just mean the screen is
        // still loading.
        assertEquals(null, ((ListView) home.findViewById(R.id.fragment_notifications_list)).getAdapter());

        order(userId, userId + "_x.mp3", "2.00");
        order(userId, userId + "_y.mp3", "2.00");
        order(userId, userId + "_z.mp3", "2.00");
        // Three unpaid orders now exist, and clicking the entry again reloads the screen with
        // them.
        click(home, R.id.view_sidemenu_textview_notification);
        ListView rows = loadedList(home, R.id.fragment_notifications_list);
        assertEquals(3, rows.getAdapter().getCount());
        // Row 1 is the second order; its title joins the file name and its status with a colon.
        assertEquals(userId + "_y.mp3: Awaiting payment", cell(rows, 1, R.id.row_notifications_textview_title));
        assertEquals(today(), cell(rows, 1, R.id.row_notifications_textview_date));
    }

    /**
     * Returns the resource id the TextView's start compound drawable was created from. The
     * delivery screen shows its choice by giving a row btn_radio_on or btn_radio_off, so this id
     * tells which option is selected.
     */
    private static int radio(Activity activity, int id) {
        return shadowOf(((TextView) activity.findViewById(id)).getCompoundDrawablesRelative()[0]).getCreatedFromResId();
    }

    @Test
    public void deliveryOptionAfterLogin() throws Exception {
        HomeActivity home = startApp();
        click(home, R.id.view_sidemenu_textview_delivery_option);
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(StaticData.REQUEST_DELIVERY_OPTION, login.requestCode);

        String userId = loggedInUser();
        // The stored option is set to 1 before the screen opens. The screen must then show the
        // dashboard row as on and the email row as off.
        post("setDeliveryOptionStatus", "userid", userId, "deliveryoption", "1");
        shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
        screen(home, DeliveryOptionFragment.class);
        // The radio state is applied after the screen loads, so the test polls for it instead of
        // reading it at once.
        waitUntil(() -> radio(home, R.id.f_delivery_option_textview_through_dashboard) == R.drawable.btn_radio_on);
        assertEquals(R.drawable.btn_radio_off, radio(home, R.id.f_delivery_option_textview_through_email));

        click(home, R.id.f_delivery_option_textview_through_email);
        click(home, R.id.f_delivery_option_textview_submit);
        assertEquals("Your delivery option was saved.", alertMessage());
        // Choosing email and submitting must store 0, which is read back with
        // getDeliveryOptionStatus.
        assertEquals("0", post("getDeliveryOptionStatus", "userid", userId).get("deliveryoption").getAsString());
    }

    @Test
    public void aboutUsAndPrivacyPolicyPages() {
        HomeActivity home = startApp();
        click(home, R.id.view_sidemenu_textview_aboutus);
        AboutUsFragment about = screen(home, AboutUsFragment.class);
        // About Us loads its page into a WebView as HTML data. Privacy Policy below is read
        // through the same view id.
        WebView page = (WebView) about.getView().findViewById(R.id.fragment_about_us_textview_value);
        waitUntil(() -> shadowOf(page).getLastLoadData() != null);
        assertTrue(shadowOf(page).getLastLoadData().data.contains("About Us"));
        // Opening About Us also sets the action bar title to its label.
        assertEquals(string(R.string.lbl_about_us), home.mTextViewTitle.getText().toString());

        click(home, R.id.view_sidemenu_textview_pp);
        PrivacyPolicyFragment privacy = screen(home, PrivacyPolicyFragment.class);
        WebView policy = (WebView) privacy.getView().findViewById(R.id.fragment_about_us_textview_value);
        waitUntil(() -> shadowOf(policy).getLastLoadData() != null);
        assertTrue(shadowOf(policy).getLastLoadData().data.contains("Privacy Policy"));
    }

    @Test
    public void callUsFeedbackAndContactUs() throws Exception {
        HomeActivity home = startApp();
        click(home, R.id.view_sidemenu_textview_callus);
        // Both the side-menu Call Us entry and dashboard tile 6 start a dial intent for the same
        // number. Each getNextStartedActivity call takes the next started intent in turn.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100123", dial.getDataString());
        click(home, R.id.fragment_home_textview_6);
        assertEquals("tel:5550100123", shadowOf(home).getNextStartedActivity().getDataString());

        click(home, R.id.view_sidemenu_textview_feedback);
        // Feedback starts an intent that carries a SENDTO mail intent in EXTRA_INTENT. The mail
        // address is the scheme-specific part of that intent's URI.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("info@company.example", mail.getData().getSchemeSpecificPart());

        loggedInUser();
        // Pay and Access needs the logged-in user. The alert it opens is read and dismissed so the
        // contact link underneath can be clicked.
        click(home, R.id.view_sidemenu_textview_payandaccess);
        screen(home, PayAndAccessFragment.class);
        alertMessage();
        latestDialog().dismiss();
        click(home, R.id.fragment_pay_and_access_textview_contactus_big);
        mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@company.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void turningTheDeviceWhileAScreenLoads() throws Exception {
        loggedInUser();
        prefs().edit().putBoolean(string(R.string.sp_pp), true).commit();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // requests wait until the device has turned
        List<Runnable> requests = new ArrayList<>();
        // Every AsyncTask the screens start is added to requests instead of running, so each
        // screen stays in its loading state while the activity is recreated.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        try {
            ActivityController<HomeActivity> app = Robolectric.buildActivity(HomeActivity.class).setup();
            // Seven menu entries, and each is expected to show a ProgressDialog while it loads.
            int[] screens = {R.id.view_sidemenu_textview_file_status, R.id.view_sidemenu_textview_notification,
                    R.id.view_sidemenu_textview_payandaccess, R.id.view_sidemenu_textview_pp, R.id.view_sidemenu_textview_aboutus,
                    R.id.view_sidemenu_textview_delivery_option, R.id.view_sidemenu_textview_download_paid};
            for (int screen : screens) {
                click(app.get(), screen);
                Dialog loading = latestDialog();
                assertTrue(loading instanceof ProgressDialog && loading.isShowing());
                // Recreating the activity acts as turning the device. The old loading dialog must
                // be gone afterwards.
                app.recreate();
                assertFalse(loading.isShowing());
                // The queued tasks run only after the activity that started them was recreated,
                // and idling the main looper delivers their results. Clearing the list keeps each
                // screen's requests apart. The test passes if nothing in this loop throws.
                for (Runnable request : requests) {
                    request.run();
                }
                requests.clear();
                idle();
            }
        } finally {
            // Passing null goes back to the default executor. This sits in finally so it happens
            // even when an assertion fails.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void noInternetAndServerErrorAreReported() throws Exception {
        String userId = loggedInUser();
        HomeActivity home = startApp();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved here and put back after the no-internet alert, so the rest
        // of the test runs with a connection.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(home, R.id.view_sidemenu_textview_aboutus);
        assertEquals(string(R.string.validation_no_internet), alertMessage());
        latestDialog().dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // an order the staff left broken makes the server fail
        File broken = new File(sData, "orders/" + (new File(sData, "orders").list().length + 1) + ".properties");
        Files.write(broken.toPath(), ("userid=" + userId + "\nfilename=f.mp3\nbalance=unknown\n").getBytes("UTF-8"));
        try {
            click(home, R.id.view_sidemenu_textview_payandaccess);
            assertEquals(string(R.string.validation_failed), alertMessage());
        } finally {
            // Deleting the file in finally keeps the orders folder as it was, even if the
            // assertion fails.
            broken.delete();
        }
    }
}
