/*
 * Robolectric test that starts HomeActivity, checks that the dashboard fragment, its tile labels
 * and the title are shown, then opens the side menu from the action bar button. The drawer reports
 * open only after its slide has run, so the test advances the main looper and draws the window
 * frame by frame.
 */
package com.galdadex.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.TextView;

import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.fragments.HomeFragment;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher shows the dashboard with six tiles, and the side menu opens from the bar. */
public class OpenAppTest extends AppTest {

    @Test
    public void dashboardAndMenu() {
        HomeActivity activity = startApp();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        int[] tiles = {R.id.fragment_home_textview_1, R.id.fragment_home_textview_2, R.id.fragment_home_textview_3,
                R.id.fragment_home_textview_4, R.id.fragment_home_textview_5, R.id.fragment_home_textview_6};
        StringBuilder shown = new StringBuilder();
        // The labels of all six tiles are printed to the test output. Only tiles 4 and 5 and the
        // title are asserted.
        for (int tile : tiles) {
            shown.append(((TextView) view(activity, tile)).getText()).append(" | ");
        }
        System.out.println("Dashboard: " + shown);
        assertEquals(string(R.string.lbl_register), ((TextView) view(activity, R.id.fragment_home_textview_4)).getText().toString());
        assertEquals(string(R.string.lbl_login), ((TextView) view(activity, R.id.fragment_home_textview_5)).getText().toString());
        assertEquals(string(R.string.lbl_home), activity.mTextViewTitle.getText().toString());

        click(activity, R.id.view_actionbar_imageview_sliding);
        // the drawer slides in as the window draws
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        // 30 steps of 50 ms move the main looper forward by 1.5 s in all, and each step draws the
        // decor view into the 480x800 bitmap canvas.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(((DrawerLayout) view(activity, R.id.drawer_layout)).isDrawerOpen(view(activity, R.id.activity_main_sidemenu)));
    }
}
