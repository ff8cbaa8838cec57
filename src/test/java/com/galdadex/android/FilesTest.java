/*
 * Tests the recordings list and the upload of files picked on the device, for a logged-in user.
 * myRecordings places files straight into the app's uploaded and pending folders. It then walks
 * the two tabs, selection, preview, an unreadable file, deletion and upload.
 * uploadFilesFromTheDevice picks a file in the external file selector and hands the result back to
 * the browse fragment. Outcomes are checked on disk, in the local folders or in the user's folder
 * in the test server's FTP data.
 */
package com.galdadex.android;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.fragments.BrowseFileFragment;
import com.galdadex.android.fragments.FileServiceFragment;
import com.galdadex.android.fragments.RecordingsListFragment;
import com.galdadex.android.utils.CommonMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import paul.arian.fileselector.FileSelectionActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My recordings, and uploading files picked on the device. */
public class FilesTest extends AppTest {

    /**
     * Writes 2048 zero bytes, which the list shows as 2.0 KB (2048 / 1024).
     */
    private static File write(String folder, String name) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[2048]);
        return file;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Builds a fresh row from the adapter, with no view to reuse, and reads one text view from it.
     */
    private static TextView row(ListView list, int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void myRecordings() throws Exception {
        loggedInUser();
        HomeActivity home = startApp();
        // CommonMethod supplies the local folders that the recordings screen lists.
        CommonMethod common = new CommonMethod(home);
        write(common.getUploadedListPath(), "sent.mp3");
        File pending1 = write(common.getRecordingListPath(), "one.mp3");
        write(common.getRecordingListPath(), "two.mp3");

        click(home, R.id.view_sidemenu_textview_my_recording);
        screen(home, RecordingsListFragment.class);
        ListView files = list(home, R.id.fragment_list_file_list);
        // The first tab lists only the uploaded folder.
        assertEquals(1, files.getAdapter().getCount());
        assertEquals("sent.mp3", row(files, 0, R.id.row_list_file_textview_title).getText().toString());
        assertEquals("2.0 KB", row(files, 0, R.id.row_list_file_textview_size).getText().toString());

        click(home, R.id.fragment_recording_list_textview_pending_upload);
        // The pending tab lists the two files written to the recording folder.
        assertEquals(2, files.getAdapter().getCount());
        // the pending tab starts with all selected; the header toggles select all
        click(home, R.id.fragment_recording_list_textview_filename);
        // With every row unselected, upload raises the select-a-file alert.
        click(home, R.id.fragment_recording_list_textview_selected_upload);
        assertEquals(string(R.string.validation_select_file), alertMessage());
        latestDialog().dismiss();
        // Selects all again before the later upload.
        click(home, R.id.fragment_recording_list_textview_filename);

        // play opens the preview
        files.getAdapter().getView(0, null, files).findViewById(R.id.row_list_file_imageview_play).performClick();
        // The preview dialog opens for a readable file.
        assertTrue(latestDialog().isShowing());
        latestDialog().findViewById(R.id.dialog_preview_textview_cancel).performClick();
        // a recording that can't be read says so
        int two = row(files, 0, R.id.row_list_file_textview_title).getText().toString().equals("two.mp3") ? 0 : 1;
        // The shadow player throws IOException when this path becomes its data source, and the app
        // reports that as a missing file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(new File(common.getRecordingListPath(), "two.mp3").getPath()), new IOException("unreadable"));
        files.getAdapter().getView(two, null, files).findViewById(R.id.row_list_file_imageview_play).performClick();
        assertEquals(string(R.string.msg_file_not_flount), alertMessage());
        latestDialog().dismiss();

        // delete asks first
        int position = row(files, 0, R.id.row_list_file_textview_title).getText().toString().equals("one.mp3") ? 0 : 1;
        // The row is found by title, as the folder listing gives no fixed order.
        files.getAdapter().getView(position, null, files).findViewById(R.id.row_list_file_imageview_delete).performClick();
        // confirm() waits for the question alert and presses its positive button.
        confirm();
        // Deletion removes the file from disk as well as its row.
        assertFalse(pending1.exists());
        assertEquals(1, files.getAdapter().getCount());

        // upload selected sends what is left
        click(home, R.id.fragment_recording_list_textview_selected_upload);
        // Upload ends on the file service screen, and the remaining file then sits in the uploaded
        // folder.
        screen(home, FileServiceFragment.class);
        assertTrue(new File(common.getUploadedListPath(), "two.mp3").isFile());
    }

    @Test
    public void uploadFilesFromTheDevice() throws Exception {
        String userId = loggedInUser();
        HomeActivity home = startApp();
        // Two files go into the device's Music folder, and the selector below is expected to show
        // one entry.
        File song = write(android.os.Environment.getExternalStorageDirectory() + "/Music", "song.wav");
        write(android.os.Environment.getExternalStorageDirectory() + "/Music", "notes.txt");

        click(home, R.id.view_sidemenu_textview_upload_audio);
        BrowseFileFragment browse = screen(home, BrowseFileFragment.class);
        // Browse starts the file selector for a result, and the shadow records the request instead
        // of launching it.
        click(home, R.id.fragment_browse_file_textview_browse);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(FileSelectionActivity.class.getName(), request.intent.getComponent().getClassName());

        // The selector is built from the recorded intent, its first list entry is checked, and the
        // first button in its view tree confirms the choice.
        ActivityController<FileSelectionActivity> selector = Robolectric.buildActivity(FileSelectionActivity.class, request.intent).setup();
        ListView choices = find(selector.get().getWindow().getDecorView(), ListView.class);
        assertEquals(1, choices.getAdapter().getCount());
        choices.setItemChecked(0, true);
        find(selector.get().getWindow().getDecorView(), android.widget.Button.class).performClick();
        Intent result = shadowOf(selector.get()).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(selector.get()).getResultCode());

        // The support library puts the fragment's index in the upper 16 bits of the request code.
        // The low 16 bits are the code the fragment itself asked with.
        browse.onActivityResult(request.requestCode & 0xffff, Activity.RESULT_OK, result);
        screen(home, FileServiceFragment.class);
        // The server copy is named with the user id as a prefix, and the local file stays where it
        // was.
        assertTrue(new File(sData, "ftp/voicefiles/" + userId + "/" + userId + "_song.wav").isFile());
        assertTrue(song.isFile());
    }
}
