/*
 * Drives the account screens through Robolectric against the test web service: the privacy dialog
 * on first launch, login and its validation, the forgot-password dialog, logout and the three-step
 * registration. Each test reaches its screen through AppTest's helpers, types into fields and
 * clicks views. It then checks the alerts shown, the shared preferences the app keeps and the next
 * activity started. Server users come from newUser or loggedInUser, and registration follows the
 * payment page's links by fetching them over HTTP.
 */
package com.galdadex.android;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.activity.LoginActivity;
import com.galdadex.android.activity.RegisterActivity;
import com.galdadex.android.fragments.RegisterPaymentFragment;
import com.galdadex.android.fragments.RegisterSetp2Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Privacy policy on first start, login, forgot password, logout, registration. */
public class AccountTest extends AppTest {

    @Test
    public void privacyPolicyOnFirstStart() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Polls the main looper in 20 ms steps for up to 20 seconds until the latest dialog holds
        // the policy web view, since one idle pass may come too soon.
        waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.d_privacy_policy_webview) != null);
        Dialog dialog = latestDialog();
        // Reads the HTML that the dialog loaded into its web view as data, not from a URL.
        String html = shadowOf((WebView) dialog.findViewById(R.id.d_privacy_policy_webview)).getLastLoadData().data;
        assertTrue(html, html.contains("Privacy Policy"));
        dialog.findViewById(R.id.d_privacy_policy_textview_accept).performClick();
        assertTrue(prefs().getBoolean(string(R.string.sp_pp), false));

        // Both shadows are cleared so that latestDialog() reports only dialogs from the second
        // launch. Otherwise the first dialog would still be returned and the null check would
        // fail.
        ShadowAlertDialog.reset();
        org.robolectric.shadows.ShadowDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // With sp_pp stored, the second launch shows no dialog.
        assertNull(latestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void declinedPrivacyPolicyClosesTheApp() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each Robolectric test starts with empty preferences, so the dialog appears here too.
        waitUntil(() -> latestDialog() != null && latestDialog().findViewById(R.id.d_privacy_policy_textview_cancel) != null);
        latestDialog().findViewById(R.id.d_privacy_policy_textview_cancel).performClick();
        assertTrue(activity.isFinishing());
        // Declining finishes the activity without storing acceptance.
        assertFalse(prefs().getBoolean(string(R.string.sp_pp), false));
    }

    /**
     * Opens home with the policy accepted and taps the side-menu login entry. It then builds
     * LoginActivity from the intent that home started, so the screen gets the same extras as in
     * the app.
     */
    private LoginActivity loginScreen() {
        HomeActivity home = startApp();
        click(home, R.id.view_sidemenu_textview_login);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    @Test
    public void login() throws Exception {
        // The user exists on the server before the screen opens, and the returned id is compared
        // later with what login stores.
        String id = newUser("login@mail.example", "pass1");
        LoginActivity login = loginScreen();
        type(login, R.id.activity_login_edittex_email, "login@mail.example");
        type(login, R.id.activity_login_edittex_password, "wrong");
        click(login, R.id.activity_login_textview_login);
        // A wrong password shows this alert and leaves the logged-in flag unset.
        assertEquals("The e-mail or password is not correct.", alertMessage());
        assertFalse(prefs().getBoolean(string(R.string.sp_is_login), false));

        // Only the password is retyped, and the e-mail field keeps its earlier text.
        type(login, R.id.activity_login_edittex_password, "pass1");
        click(login, R.id.activity_login_textview_login);
        // The activity finishes once the reply arrives, which may take several looper passes.
        waitUntil(login::isFinishing);
        assertTrue(prefs().getBoolean(string(R.string.sp_is_login), false));
        assertEquals(id, prefs().getString(string(R.string.sp_user_id), ""));
        // Ann is the first name that newUser registers.
        assertEquals("Ann", prefs().getString(string(R.string.sp_user_name), ""));
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginRefusesBlankAndMalformedInput() {
        LoginActivity login = loginScreen();
        // The checks go in order: e-mail empty, then e-mail format, then password. Each click is
        // expected to set the error of the next failing field.
        click(login, R.id.activity_login_textview_login);
        assertEquals(string(R.string.validation_enter_email), ((EditText) view(login, R.id.activity_login_edittex_email)).getError().toString());
        type(login, R.id.activity_login_edittex_email, "not-an-email");
        click(login, R.id.activity_login_textview_login);
        assertEquals(string(R.string.validation_valid_email), ((EditText) view(login, R.id.activity_login_edittex_email)).getError().toString());
        type(login, R.id.activity_login_edittex_email, "a@mail.example");
        click(login, R.id.activity_login_textview_login);
        assertEquals(string(R.string.validation_enter_password), ((EditText) view(login, R.id.activity_login_edittex_password)).getError().toString());
        // Failed validation keeps the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPassword() throws Exception {
        newUser("forgot@mail.example", "pass2");
        LoginActivity login = loginScreen();
        click(login, R.id.activity_login_textview_forgot_password);
        // The dialog can be read right after the click because click() already ran the looper.
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_username_editText_usrename)).setText("forgot@mail.example");
        dialog.findViewById(R.id.dialog_username_textview_send).performClick();
        assertEquals("Your password was sent to forgot@mail.example.", alertMessage());

        // Clearing the alert shadow makes alertMessage() wait for a new alert instead of returning
        // the success message again.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.activity_login_textview_forgot_password).performClick();
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_username_editText_usrename)).setText("nobody@mail.example");
        dialog.findViewById(R.id.dialog_username_textview_send).performClick();
        assertEquals("No account was found for nobody@mail.example.", alertMessage());
    }

    @Test
    public void logout() throws Exception {
        loggedInUser();
        HomeActivity home = startApp();
        // A logged-in user sees the logout label on the profile view.
        assertEquals(string(R.string.lbl_logout), text(home, R.id.view_actionbar_imageview_profile));
        click(home, R.id.view_actionbar_imageview_profile);
        assertEquals(string(R.string.msg_logout), alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // Logout removes the login keys altogether rather than setting them to false or empty.
        assertFalse(prefs().contains(string(R.string.sp_is_login)));
        assertFalse(prefs().contains(string(R.string.sp_user_id)));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    /**
     * Fetches a page over HTTP outside the web view and returns its body decoded as UTF-8.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String link(String html) {
        // Returns the first double-quoted href. When there is none, the test fails with the page
        // as its message.
        Matcher matcher = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void register() throws Exception {
        HomeActivity home = startApp();
        click(home, R.id.fragment_home_textview_4);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        type(register, R.id.fragment_register_step1_edittext_f_name, "Bob");
        type(register, R.id.fragment_register_step1_edittext_l_name, "Ray");
        type(register, R.id.fragment_register_step1_edittext_email, "bob@mail.example");
        type(register, R.id.fragment_register_step1_edittext_phone, "5551234");
        click(register, R.id.fragment_register_step1_textview_next);
        // "I am" still shows its hint
        assertEquals(string(R.string.validation_i_am), ((android.widget.TextView) view(register, R.id.fragment_register_step1_textview_i_am)).getError().toString());

        click(register, R.id.fragment_register_step1_textview_i_am);
        assertEquals("An attorney", shownAlert().getListView().getAdapter().getItem(0).toString());
        // Picks the second list entry, whose text then shows on the view.
        shadowOf(shownAlert()).clickOnItem(1);
        assertEquals("A student", text(register, R.id.fragment_register_step1_textview_i_am));
        click(register, R.id.fragment_register_step1_textview_next);

        // Waits until the step-two fragment replaces step one in the activity's frame.
        screen(register, RegisterSetp2Fragment.class);
        type(register, R.id.fragment_register_step2_edittext_password, "pw1");
        type(register, R.id.fragment_register_step2_edittext_confirm_password, "pw2");
        click(register, R.id.fragment_register_step2_textview_next);
        // Passwords that differ raise an alert, and the fields stay available for retyping.
        assertEquals(string(R.string.validation_password_mismatch), alertMessage());
        type(register, R.id.fragment_register_step2_edittext_confirm_password, "pw1");
        click(register, R.id.fragment_register_step2_textview_next);

        // The payment fragment loads a page in its web view, and the test fetches that page
        // directly instead of rendering it.
        screen(register, RegisterPaymentFragment.class);
        WebView web = (WebView) view(register, R.id.fragment_webview);
        ShadowWebView shadowWeb = shadowOf(web);
        String thanks = link(page(shadowWeb.getLastLoadedUrl()));
        assertTrue(thanks.contains("mobilethanksregs.aspx"));
        // Passing the two links to the web view client plays the browser's navigation: first the
        // thanks page, then the first link on it. Registration is complete after that.
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, thanks);
        shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, link(page(thanks)));
        assertTrue(register.isFinishing());
        assertTrue(prefs().getBoolean(string(R.string.sp_is_login), false));
        // The password typed in step two is what the app keeps under sp_user_value.
        assertEquals("pw1", prefs().getString(string(R.string.sp_user_value), ""));

        // the registered user logs in
        assertEquals("Success", post("loginAPI", "email", "bob@mail.example", "password", "pw1").get("result").getAsString());
        // Only the key's presence is checked, since the server assigns the id.
        assertNotNull(prefs().getString(string(R.string.sp_user_id), null));
        // an e-mail registered already is refused
        assertEquals("Failure", post("registerStep1API", "email", "bob@mail.example").get("result").getAsString());
    }
}
