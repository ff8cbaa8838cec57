/*
 * Robolectric tests of the ordering flow: moving uploaded recordings onto the file-service list,
 * choosing services and seeing the price, terms and support files, submitting to payment, paying
 * selected open orders and downloading a delivered transcript. fileServiceScreen writes dummy
 * recordings and walks the app's own menu path to FileServiceFragment, and the flow tests drive
 * the screen from there. Results are checked on screen, in order files under sData, in files on
 * external storage and in the payment page fetched from its URL.
 */
package com.galdadex.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.fragments.DownloadPaidFragment;
import com.galdadex.android.fragments.FileServiceFragment;
import com.galdadex.android.fragments.PayAndAccessFragment;
import com.galdadex.android.fragments.RecordingsListFragment;
import com.galdadex.android.fragments.SelectServiceFragment;
import com.galdadex.android.fragments.TranscriptPaymentFragment;
import com.galdadex.android.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import paul.arian.fileselector.FileSelectionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose services and submit, pay and access, download paid transcripts. */
public class OrderTest extends AppTest {

    /**
     * Inflates a fresh row from the adapter, whether or not that row is laid out. Clicks on its
     * views still reach the screen's listeners, as the view and add buttons below show.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Idling after setSelection lets the spinner's selection callback run, because Android
     * delivers it after the call. Dependent spinners and panels then update before the next step.
     */
    private static void select(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        idle();
    }

    /** Opens the file-service screen the way the app reaches it: uploading recordings. */
    private static HomeActivity fileServiceScreen(String... names) throws Exception {
        HomeActivity home = startApp();
        for (String name : names) {
            // Each name becomes a 4096-byte file of zeros in the recordings folder that
            // CommonMethod reports, so the recordings list has something to upload.
            File recording = new File(new CommonMethod(home).getRecordingListPath(), name);
            Files.write(recording.toPath(), new byte[4096]);
        }
        click(home, R.id.view_sidemenu_textview_my_recording);
        screen(home, RecordingsListFragment.class);
        // Pending upload and then selected upload move the recordings onto the file-service
        // screen.
        click(home, R.id.fragment_recording_list_textview_pending_upload);
        click(home, R.id.fragment_recording_list_textview_selected_upload);
        screen(home, FileServiceFragment.class);
        // Waits for laid-out children, not only an adapter, because callers read rows with
        // getChildAt.
        waitUntil(() -> ((ListView) view(home, R.id.fragment_file_service_listview_files)).getChildCount() > 0);
        return home;
    }

    @Test
    public void chooseServicesAndSubmit() throws Exception {
        String userId = loggedInUser();
        HomeActivity home = fileServiceScreen("lecture.mp3");
        ListView files = (ListView) view(home, R.id.fragment_file_service_listview_files);
        View row = files.getChildAt(0);
        // Each row shows the recording name with the user id in front, so lecture.mp3 is listed as
        // userId_lecture.mp3.
        assertEquals(userId + "_lecture.mp3", ((TextView) row.findViewById(R.id.row_file_service_textview_title)).getText().toString());

        // minutes first
        row.findViewById(R.id.row_file_service_imageview_add).performClick();
        assertEquals(string(R.string.validation_enter_minuts_per_pages), alertMessage());
        latestDialog().dismiss();
        // Add with no minutes was refused with an alert. With 10 minutes entered, add opens
        // SelectServiceFragment for that row.
        find(row, EditText.class).setText("10");
        row.findViewById(R.id.row_file_service_imageview_add).performClick();
        screen(home, SelectServiceFragment.class);

        // Submitting before choosing anything is refused with the original-audio alert.
        click(home, R.id.fragment_file_service_textview_submit);
        assertEquals(string(R.string.validation_original_audio), alertMessage());
        latestDialog().dismiss();
        // Spanish and English transcription has turnaround times of its own
        select(home, R.id.fragment_select_services_textview_original_audio_is, 3);
        select(home, R.id.fragment_select_services_textview_select_service, 1);
        assertEquals("5 days", ((Spinner) view(home, R.id.fragment_select_services_textview_turnedaround_time)).getAdapter().getItem(1));
        // Back on audio option 1 and service 1, the format radio group shows. Audio quality 2
        // reveals an extra panel before quality 1 is kept.
        select(home, R.id.fragment_select_services_textview_original_audio_is, 1);
        select(home, R.id.fragment_select_services_textview_select_service, 1);
        assertEquals(View.VISIBLE, view(home, R.id.fragment_select_services_radiogroup_formate).getVisibility());
        select(home, R.id.fragment_select_services_textview_audio_quality, 2);
        assertEquals(View.VISIBLE, view(home, R.id.fragment_select_services_linear_audio_quality).getVisibility());
        select(home, R.id.fragment_select_services_textview_audio_quality, 1);
        // "1 day" is sent as its value "1", which the rate table prices at 1.00
        select(home, R.id.fragment_select_services_textview_turnedaround_time, 1);
        // Choosing two speakers is refused with the speaker alert, then one speaker is chosen.
        select(home, R.id.fragment_select_services_textview_no_of_speakers, 2);
        click(home, R.id.fragment_file_service_textview_submit);
        assertEquals(string(R.string.validation_enter_no_speaker), alertMessage());
        latestDialog().dismiss();
        select(home, R.id.fragment_select_services_textview_no_of_speakers, 1);
        ((CheckBox) view(home, R.id.fragment_select_services_checkbox_verbatim)).setChecked(true);
        ((CheckBox) view(home, R.id.fragment_select_services_checkbox_time_stamp)).setChecked(true);
        click(home, R.id.fragment_file_service_textview_submit);

        // 10 minutes at (1.00 service + 1.00 turnaround + 0.25 verbatim + 0.50 time stamp)
        screen(home, FileServiceFragment.class);
        // Submitting returns to FileServiceFragment with new rows, so the list is looked up again
        // after its children appear.
        waitUntil(() -> ((ListView) view(home, R.id.fragment_file_service_listview_files)).getChildCount() > 0);
        files = (ListView) view(home, R.id.fragment_file_service_listview_files);
        // The rates add up to 2.75 per minute, and 2.75 × 10 = 27.50. The row shows it after a
        // dollar sign, and the total label shows the same sum because only one file is listed.
        assertEquals("$ 27.50", ((TextView) row(files, 0).findViewById(R.id.row_file_service_textview_amount)).getText().toString());
        assertEquals(home.getString(R.string.lbl_total_amount, "27.50"), text(home, R.id.fragment_file_service_textview_total_amount));

        // terms
        click(home, R.id.fragment_file_service_textview_terms_and_condition);
        // The terms dialog appears later, so the test waits until the latest dialog holds the
        // terms WebView.
        waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.dialog_terms_and_conidtion_webview) != null);
        String terms = shadowOf((WebView) latestDialog().findViewById(R.id.dialog_terms_and_conidtion_webview)).getLastLoadData().data;
        assertTrue(terms.contains("Terms and Conditions"));
        latestDialog().dismiss();

        // a support file picked on the device
        File brief = new File(android.os.Environment.getExternalStorageDirectory(), "Documents/brief.pdf");
        brief.getParentFile().mkdirs();
        Files.write(brief.toPath(), new byte[100]);
        click(home, R.id.fragment_file_service_imageview_browse);
        // Browse starts FileSelectionActivity for a result. The test builds that activity from the
        // captured intent, checks its first entry, presses its button and passes the result intent
        // straight to the fragment's onActivityResult with request code 0.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        FileSelectionActivity selector = Robolectric.buildActivity(FileSelectionActivity.class, request.intent).setup().get();
        ListView choices = find(selector.getWindow().getDecorView(), ListView.class);
        assertEquals(1, choices.getAdapter().getCount());
        choices.setItemChecked(0, true);
        find(selector.getWindow().getDecorView(), android.widget.Button.class).performClick();
        screen(home, FileServiceFragment.class).onActivityResult(0, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        assertEquals("brief.pdf", text(home, R.id.fragment_file_service_textview_browse_file_name));
        click(home, R.id.fragment_file_service_textview_upload);
        // Upload success shows as a toast, and the file must then exist under the user's
        // SupportFiles folder in sData.
        waitUntil(() -> string(R.string.validation_support_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(sData, "ftp/voicefiles/" + userId + "/SupportFiles/brief.pdf").isFile());

        // Submitting without accepting the terms is refused. Once they are accepted, submit opens
        // the payment WebView at payment.aspx.
        click(home, R.id.fragment_file_service_textview_submit);
        assertEquals(string(R.string.validation_terms_condition), alertMessage());
        latestDialog().dismiss();
        ((CheckBox) view(home, R.id.fragment_file_service_checkbox_terms_and_condition)).setChecked(true);
        click(home, R.id.fragment_file_service_textview_submit);
        TranscriptPaymentFragment payment = screen(home, TranscriptPaymentFragment.class);
        assertTrue(shadowOf((WebView) payment.getView().findViewById(R.id.fragment_webview)).getLastLoadedUrl().contains("payment.aspx"));
        Properties order = new Properties();
        // The newest order is read as orders/N.properties, where N is the number of files in the
        // folder, so order files must be numbered 1 to N. The record holds the file name and the
        // 27.50 amount.
        order.load(new java.io.FileInputStream(new File(sData, "orders/" + new File(sData, "orders").list().length + ".properties")));
        assertEquals(userId + "_lecture.mp3", order.getProperty("filename"));
        assertEquals("27.50", order.getProperty("amount"));
    }

    /**
     * Waits for the file-service screen and for its adapter to hold exactly count entries, then
     * returns the list.
     */
    private static ListView filesOnScreen(HomeActivity home, int count) {
        screen(home, FileServiceFragment.class);
        ListView files = (ListView) view(home, R.id.fragment_file_service_listview_files);
        waitUntil(() -> files.getAdapter() != null && files.getAdapter().getCount() == count);
        return files;
    }

    /**
     * Types the minutes into the row's first EditText and presses add, which the callers follow by
     * expecting SelectServiceFragment.
     */
    private static void minutes(ListView files, int position, String minutes) {
        View row = row(files, position);
        find(row, EditText.class).setText(minutes);
        row.findViewById(R.id.row_file_service_imageview_add).performClick();
    }

    @Test
    public void savedChoicesComeBackAndAFailedFileIsReported() throws Exception {
        String userId = loggedInUser();
        HomeActivity home = fileServiceScreen("first.mp3", "second.mp3");
        // First file: 10 minutes, turnaround position 2 and the default checkbox ticked before
        // submitting.
        minutes(filesOnScreen(home, 2), 0, "10");
        screen(home, SelectServiceFragment.class);
        select(home, R.id.fragment_select_services_textview_original_audio_is, 1);
        select(home, R.id.fragment_select_services_textview_select_service, 1);
        select(home, R.id.fragment_select_services_textview_audio_quality, 1);
        select(home, R.id.fragment_select_services_textview_turnedaround_time, 2);
        select(home, R.id.fragment_select_services_textview_no_of_speakers, 1);
        ((CheckBox) view(home, R.id.fragment_select_services_checkbox_default)).setChecked(true);
        click(home, R.id.fragment_file_service_textview_submit);

        minutes(filesOnScreen(home, 2), 1, "5");
        screen(home, SelectServiceFragment.class);
        // For the second file the service screen must come back with default ticked and turnaround
        // 2. The spinner position is polled rather than read at once.
        assertTrue(((CheckBox) view(home, R.id.fragment_select_services_checkbox_default)).isChecked());
        waitUntil(() -> ((Spinner) view(home, R.id.fragment_select_services_textview_turnedaround_time)).getSelectedItemPosition() == 2);
        click(home, R.id.fragment_file_service_textview_submit);

        // the first file was ordered elsewhere meanwhile, so its submit fails
        filesOnScreen(home, 2);
        // Ordering the first file by hand after the list loaded makes the later submit fail. The
        // failure toast shows and the screen stays on FileServiceFragment instead of going to
        // payment.
        order(userId, userId + "_first.mp3", "1.00");
        ((CheckBox) view(home, R.id.fragment_file_service_checkbox_terms_and_condition)).setChecked(true);
        click(home, R.id.fragment_file_service_textview_submit);
        waitUntil(() -> string(R.string.validation_file_service_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(current(home) instanceof FileServiceFragment);
    }

    @Test
    public void payAndAccess() throws Exception {
        String userId = loggedInUser();
        // Two unpaid orders of 12.50 and 7.25, so the total is 19.75 while both are selected.
        order(userId, userId + "_a.mp3", "12.50");
        order(userId, userId + "_b.mp3", "7.25");
        HomeActivity home = startApp();
        // With a user logged in, dashboard tile 5 opens Pay and Access.
        click(home, R.id.fragment_home_textview_5);
        screen(home, PayAndAccessFragment.class);
        waitUntil(() -> ((ListView) view(home, R.id.fragment_pay_and_access_list)).getAdapter() != null);
        ListView files = (ListView) view(home, R.id.fragment_pay_and_access_list);
        assertEquals(2, files.getAdapter().getCount());
        // all selected as the list arrives
        assertEquals(home.getString(R.string.lbl_total_balance, "19.75"), text(home, R.id.fragment_pay_and_access_textview_total));
        // Clicking the filename header clears the selection when every row is selected, so the
        // total drops to 0.00 and paying is refused.
        click(home, R.id.fragment_pay_and_access_textview_filename);
        assertEquals(home.getString(R.string.lbl_total_balance, "0.00"), text(home, R.id.fragment_pay_and_access_textview_total));
        click(home, R.id.fragment_pay_and_access_textview_pay_download);
        assertEquals(string(R.string.validation_select_file), alertMessage());
        latestDialog().dismiss();
        // Clicking row 1 alone selects just the 7.25 order.
        files.performItemClick(row(files, 1), 1, 0);
        assertEquals(home.getString(R.string.lbl_total_balance, "7.25"), text(home, R.id.fragment_pay_and_access_textview_total));

        // The view button on row 0 opens a details dialog for the 12.50 order, with its name and a
        // duration of 10.
        row(files, 0).findViewById(R.id.row_pay_and_access_textview_view).performClick();
        waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.dialog_file_details_textview_name) != null);
        assertEquals(string(R.string.lbl_filename) + " " + userId + "_a.mp3",
                ((TextView) latestDialog().findViewById(R.id.dialog_file_details_textview_name)).getText().toString());
        assertEquals(string(R.string.lbl_duration) + " 10",
                ((TextView) latestDialog().findViewById(R.id.dialog_file_details_textview_duration)).getText().toString());
        latestDialog().dismiss();

        click(home, R.id.fragment_pay_and_access_textview_pay_download);
        TranscriptPaymentFragment payment = screen(home, TranscriptPaymentFragment.class);
        String url = shadowOf((WebView) payment.getView().findViewById(R.id.fragment_webview)).getLastLoadedUrl();
        // The payment page is fetched from the loaded URL. Its total must be 7.25, so the
        // unselected 12.50 order is left out.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            String page = new String(in.readAllBytes(), "UTF-8");
            assertTrue(page, page.contains("Total: $ 7.25"));
        }
    }

    @Test
    public void downloadPaidTranscript() throws Exception {
        String userId = loggedInUser();
        // order returns an id, and deliver attaches the transcript file to that id.
        String orderId = order(userId, userId + "_talk.mp3", "5.00");
        deliver(orderId, userId + "_talk.docx");
        HomeActivity home = startApp();
        // Dashboard tile 4 opens the paid downloads list, which holds the delivered transcript.
        click(home, R.id.fragment_home_textview_4);
        screen(home, DownloadPaidFragment.class);
        waitUntil(() -> ((ListView) view(home, R.id.fragment_download_paid_files_list)).getAdapter() != null);
        ListView files = (ListView) view(home, R.id.fragment_download_paid_files_list);
        assertEquals(1, files.getAdapter().getCount());
        assertEquals(userId + "_talk.docx", ((TextView) row(files, 0).findViewById(R.id.row_download_files_textview_filename)).getText().toString());

        row(files, 0).findViewById(R.id.row_download_files_textview_download).performClick();
        // The download saves the file in the public Downloads folder under its own name, and its
        // contents must match the delivered text.
        assertEquals(string(R.string.validation_download_sucess), alertMessage());
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS), userId + "_talk.docx");
        assertEquals("Transcript text", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        // Pressing the alert's positive button and idling starts an ACTION_VIEW intent for the
        // saved file's path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(saved.getAbsolutePath(), open.getData().getPath());
    }
}
