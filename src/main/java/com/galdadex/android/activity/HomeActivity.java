/*
 * Hosts the main screen: a header bar, a side drawer menu and one fragment container whose content
 * the menu swaps. onCreate wires every drawer item through onSlidingMenuItemClick, shows
 * HomeFragment and, until the privacy policy has been accepted, starts BackProcessPrivacyPolicy,
 * which fetches the policy off the main thread and hands it to showTermsAndConditionDialog. Login
 * state is read from shared preferences on each resume and each menu click; items that need a
 * login open LoginActivity for a result, and onActivityResult then opens the requested fragment.
 * callLogin clears the stored session and hands off to LoginActivity for both login and logout.
 */
package com.galdadex.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.fragments.AboutUsFragment;
import com.galdadex.android.fragments.BrowseFileFragment;
import com.galdadex.android.fragments.CheckFileStatusFragment;
import com.galdadex.android.fragments.DeliveryOptionFragment;
import com.galdadex.android.fragments.DownloadPaidFragment;
import com.galdadex.android.fragments.HomeFragment;
import com.galdadex.android.fragments.NotificationsFragment;
import com.galdadex.android.fragments.PayAndAccessFragment;
import com.galdadex.android.fragments.PrivacyPolicyFragment;
import com.galdadex.android.fragments.RecordingsListFragment;
import com.galdadex.android.fragments.VoiceRecorderFragment;
import com.galdadex.android.parser.StatusData;
import com.galdadex.android.utils.CommonMethod;
import com.galdadex.android.utils.MyApplication;
import com.galdadex.android.utils.StaticData;

import java.util.ArrayList;

/**
 * Home screen for this application
 *
 */

public class HomeActivity extends MyFragmentActivity implements OnClickListener {
    /**
     * Drawer menu items; the shared listener from onSlidingMenuItemClick tells them apart by
     * reference, so each field must hold the exact view it was registered with.
     */
    private TextView mTextViewVoiceRecorder, mTextViewMyRecordings, mTextViewUploadFiles, mTextViewDownload, mTextViewCheckFileStatus, mTextViewPayAndAccess, mTextViewAboutUs, mTextViewPrivacyPolicy, mTextViewCallUs, mTextViewFeedback, mTextViewLogin, mTextViewHelp, mTextViewUserName, mTextViewNotifications, mTextViewDeliveryOption;
    public TextView mTextViewTitle;
    /**
     * Header controls, all TextViews with compound drawables; the logout one doubles as a login
     * button depending on isLogin.
     */
    public TextView mImageViewLogout, mImageViewBack, mImageViewSliding;
    public MyFragmentActivity mActivity;
    public MyApplication mApplication;
    public CommonMethod mCommonMethod;
    /**
     * Cached login flag, refreshed in onResume and on every menu click, so the header button acts
     * on the state read at the last of those points.
     */
    private boolean isLogin = false;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mLinearLayoutSliding;
    /**
     * Starts as an empty object so showTermsAndConditionDialog and the background task never see
     * null; the task replaces it with the fetched result.
     */
    private StatusData mStatusData = new StatusData();
    /**
     * One editor shared by the accept button and callLogin, created in onCreate before either can
     * run.
     */
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_main);
        mActivity = this;
        mApplication = (MyApplication) getApplication();
        mCommonMethod = new CommonMethod(mActivity);
        mEditor = mApplication.getSharedPreferences().edit();
        mTextViewTitle = (TextView) findViewById(R.id.view_actionbar_textview_title);
        mImageViewLogout = (TextView) findViewById(R.id.view_actionbar_imageview_profile);
        mImageViewLogout.setOnClickListener(this);
        mImageViewBack = (TextView) findViewById(R.id.view_actionbar_imageview_left);
        mImageViewBack.setOnClickListener(this);
        mImageViewSliding = (TextView) findViewById(R.id.view_actionbar_imageview_sliding);
        mImageViewSliding.setOnClickListener(this);
        mLinearLayoutSliding = (LinearLayout) findViewById(R.id.activity_main_sidemenu);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        mTextViewVoiceRecorder = (TextView) findViewById(R.id.view_sidemenu_textview_voice_recording);
        // Each call attaches the same kind of listener; the view is matched again inside it, so
        // the order of these registrations does not matter.
        onSlidingMenuItemClick(mTextViewVoiceRecorder);

        mTextViewMyRecordings = (TextView) findViewById(R.id.view_sidemenu_textview_my_recording);
        onSlidingMenuItemClick(mTextViewMyRecordings);

        mTextViewUploadFiles = (TextView) findViewById(R.id.view_sidemenu_textview_upload_audio);
        onSlidingMenuItemClick(mTextViewUploadFiles);

        mTextViewDownload = (TextView) findViewById(R.id.view_sidemenu_textview_download_paid);
        onSlidingMenuItemClick(mTextViewDownload);

        mTextViewPayAndAccess = (TextView) findViewById(R.id.view_sidemenu_textview_payandaccess);
        onSlidingMenuItemClick(mTextViewPayAndAccess);

        mTextViewAboutUs = (TextView) findViewById(R.id.view_sidemenu_textview_aboutus);
        onSlidingMenuItemClick(mTextViewAboutUs);

        mTextViewCallUs = (TextView) findViewById(R.id.view_sidemenu_textview_callus);
        onSlidingMenuItemClick(mTextViewCallUs);

        mTextViewFeedback = (TextView) findViewById(R.id.view_sidemenu_textview_feedback);
        onSlidingMenuItemClick(mTextViewFeedback);

        mTextViewLogin = (TextView) findViewById(R.id.view_sidemenu_textview_login);
        onSlidingMenuItemClick(mTextViewLogin);

        mTextViewCheckFileStatus = (TextView) findViewById(R.id.view_sidemenu_textview_file_status);
        onSlidingMenuItemClick(mTextViewCheckFileStatus);

        mTextViewPrivacyPolicy = (TextView) findViewById(R.id.view_sidemenu_textview_pp);
        onSlidingMenuItemClick(mTextViewPrivacyPolicy);

        mTextViewHelp = (TextView) findViewById(R.id.view_sidemenu_textview_help);
        onSlidingMenuItemClick(mTextViewHelp);

        mTextViewNotifications = (TextView) findViewById(R.id.view_sidemenu_textview_notification);
        onSlidingMenuItemClick(mTextViewNotifications);

        mTextViewDeliveryOption = (TextView) findViewById(R.id.view_sidemenu_textview_delivery_option);
        onSlidingMenuItemClick(mTextViewDeliveryOption);

        mTextViewUserName = (TextView) findViewById(R.id.view_sidemenu_textview_name);
        // Added without a back stack entry, so pressing back while HomeFragment is showing falls
        // through to the default behaviour and leaves the activity.
        mActivity.replaceFragment(new HomeFragment(), false);

        mImageViewLogout.setVisibility(View.VISIBLE);
        // The flag is only set by the dialog's accept button, so the policy is fetched on every
        // launch until the user accepts it once.
        if (!mApplication.getSharedPreferences().getBoolean(getString(R.string.sp_pp), false)) {
            StaticData.executeAsyncTask(new BackProcessPrivacyPolicy(), "");
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so permissions denied earlier are asked for again each time the
        // screen returns.
        setPermissions();
        mTextViewUserName.setText(mActivity.getMyApplication().getUserName());
        // Re-read here so the labels are correct after returning from LoginActivity, which may
        // have changed the stored flag.
        isLogin = mApplication.getSharedPreferences().getBoolean(getString(R.string.sp_is_login), false);
        if (isLogin) {
            mImageViewLogout.setText(R.string.lbl_logout);
            mImageViewLogout.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_logout), null, null);
            mTextViewLogin.setText(R.string.lbl_logout);
            mTextViewLogin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_sidebar_logout), null, null, null);
        } else {
            mImageViewLogout.setText(R.string.lbl_login);
            mImageViewLogout.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.icon_login), null, null);
            mTextViewLogin.setText(R.string.lbl_login);
            mTextViewLogin.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_sidebar_login), null, null, null);
        }
        // Called last, after the header and drawer labels are already updated.
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Uses the cached isLogin from the last resume or menu click rather than reading
        // preferences again.
        if (v == mImageViewLogout) {
            if (isLogin) {
                showAlertForLogout();
            } else {
                callLogin();
            }
        } else if (v == mImageViewBack) {
            onBackPressed();
        } else if (v == mImageViewSliding) {
            mDrawerLayout.openDrawer(mLinearLayoutSliding);
        }
    }

    /*
     * Show Privacy policy
     *
     */
    public void showTermsAndConditionDialog() {
        // Full-screen, untitled and non-cancelable, so the user must press either accept or cancel
        // to get past it.
        final Dialog mDialog = new Dialog(mActivity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.dialog_privacy_policy);
        mDialog.setCancelable(false);
        final Window window = mDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final WebView mWebView = (WebView) mDialog.findViewById(R.id.d_privacy_policy_webview);
        // Renders the HTML string that BackProcessPrivacyPolicy stored in mStatusData; the task
        // only calls this method when that string is non-empty.
        mWebView.loadData(mStatusData.getResultout(), "text/html; charset=utf-8", "utf-8");
        final TextView mButton = (TextView) mDialog.findViewById(R.id.d_privacy_policy_textview_accept);
        mButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Storing the flag makes onCreate skip the fetch and this dialog on later
                // launches.
                mEditor.putBoolean(getString(R.string.sp_pp), true);
                mEditor.apply();
                mDialog.dismiss();
            }
        });

        final TextView mButtonCancel = (TextView) mDialog.findViewById(R.id.d_privacy_policy_textview_cancel);
        mButtonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the activity without storing the flag, so the dialog appears
                // again on the next launch.
                finish();
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    public void showAlertForLogout() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle(R.string.app_name);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(R.string.msg_logout);
        alertDialog.setPositiveButton(mActivity.getResources().getString(R.string.lbl_logout), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports the click before the session is cleared and the activity finishes.
                mActivity.getMyApplication().sendClickTrackReport("Click", "Logout Button");
                callLogin();
            }
        });
        alertDialog.setNegativeButton(mActivity.getResources().getString(R.string.lbl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }

    public void callLogin() {
        // Serves both login and logout: the same stored session keys are cleared either way, and
        // the extra tells LoginActivity it was reached from here.
        Intent mainActivity = new Intent(HomeActivity.this, LoginActivity.class);
        mainActivity.putExtra(getString(R.string.intent_is_from_logout), true);
        mEditor.remove(getString(R.string.sp_is_login));
        mEditor.remove(getString(R.string.sp_user_id));
        mEditor.remove(getString(R.string.sp_user_value));
        mEditor.remove(getString(R.string.sp_user_name));
        mEditor.remove(getString(R.string.sp_user_token));
        // commit writes synchronously, so the cleared keys are on disk before LoginActivity starts
        // and reads them.
        mEditor.commit();
        startActivity(mainActivity);
        // Finishing removes this screen from the task, so back from LoginActivity does not return
        // to a logged-out home screen.
        finish();
    }

    /**
     * Remove all fragment from back stack
     *
     */
    public void removeAllBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStack only queues a pop, so the count stays fixed during the loop; with 3 entries
        // the loop queues 3 pops, which together empty the stack.
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
        // Leaves HomeFragment on a back stack entry, so any fragment a menu item adds next returns
        // to it on back.
        replaceFragment(new HomeFragment(), true);
    }

    public void onSlidingMenuItemClick(final TextView mTextView) {
        mTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read fresh here so a login made elsewhere takes effect without waiting for the
                // next resume.
                isLogin = mApplication.getSharedPreferences().getBoolean(getString(R.string.sp_is_login), false);
                mDrawerLayout.closeDrawer(mLinearLayoutSliding);
                // Runs for every item, including call, feedback and login, so the container is
                // reset to HomeFragment even when no new fragment is shown.
                removeAllBackStack();
                if (v == mTextViewVoiceRecorder) {
                    replaceFragment(new VoiceRecorderFragment(), true);
                } else if (v == mTextViewMyRecordings) {
                    replaceFragment(new RecordingsListFragment(), true);
                } else if (v == mTextViewUploadFiles) {
                    // Gated items share a pattern: show the fragment when logged in, otherwise
                    // open LoginActivity with a request code that onActivityResult maps back to
                    // the same fragment.
                    if (isLogin) {
                        replaceFragment(new BrowseFileFragment(), true);
                    } else {
                        Intent mIntent = new Intent(mActivity, LoginActivity.class);
                        startActivityForResult(mIntent, StaticData.REQUEST_UPLOAD_FILE);
                    }
                } else if (v == mTextViewDownload) {
                    if (isLogin) {
                        replaceFragment(new DownloadPaidFragment(), true);
                    } else {
                        Intent mIntent = new Intent(mActivity, LoginActivity.class);
                        startActivityForResult(mIntent, StaticData.REQUEST_DOWNLOAD);
                    }
                } else if (v == mTextViewCheckFileStatus) {
                    if (isLogin) {
                        replaceFragment(new CheckFileStatusFragment(), true);
                    } else {
                        Intent mIntent = new Intent(mActivity, LoginActivity.class);
                        startActivityForResult(mIntent, StaticData.REQUEST_FILE_STATUS);
                    }
                } else if (v == mTextViewPayAndAccess) {
                    if (isLogin) {
                        replaceFragment(new PayAndAccessFragment(), true);
                    } else {
                        Intent mIntent = new Intent(mActivity, LoginActivity.class);
                        startActivityForResult(mIntent, StaticData.REQUEST_PAY_ACCESS);
                    }
                } else if (v == mTextViewAboutUs) {
                    replaceFragment(new AboutUsFragment(), true);
                } else if (v == mTextViewPrivacyPolicy) {
                    replaceFragment(new PrivacyPolicyFragment(), true);
                } else if (v == mTextViewCallUs) {
                    mActivity.getMyApplication().sendClickTrackReport("Click", "Call Us Button");
                    // ACTION_DIAL only fills in the dialer, so no call permission is needed.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "5550100123")));
                } else if (v == mTextViewFeedback) {
                    mActivity.getMyApplication().sendClickTrackReport("Click", "Feedback Button");
                    // A mailto URI with ACTION_SENDTO limits the chooser to email apps; the
                    // subject is prefilled through the extra.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "info@company.example", null));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Feedback");
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.app_name)));
                } else if (v == mTextViewLogin) {
                    // Behaves exactly like the header login button: confirm before logging out, or
                    // go straight to the login screen.
                    if (isLogin) {
                        showAlertForLogout();
                    } else {
                        callLogin();
                    }
                } else if (v == mTextViewHelp) {
                } else if (v == mTextViewDeliveryOption) {
                    if (isLogin) {
                        replaceFragment(new DeliveryOptionFragment(), true);
                    } else {
                        Intent mIntent = new Intent(mActivity, LoginActivity.class);
                        startActivityForResult(mIntent, StaticData.REQUEST_DELIVERY_OPTION);
                    }
                } else if (v == mTextViewNotifications) {
                    if (isLogin) {
                        replaceFragment(new NotificationsFragment(), true);
                    } else {
                        Intent mIntent = new Intent(mActivity, LoginActivity.class);
                        startActivityForResult(mIntent, StaticData.REQUEST_NOTIFICATION);
                    }
                }
            }
        });
    }

    @Override
    public CommonMethod getCommonMethod() {
        return mCommonMethod;
    }

    @Override
    public void replaceFragment(Fragment mFragment, boolean addBackStack) {
        // The four animations cover enter, exit, pop enter and pop exit, so both forward moves and
        // back presses fade.
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
        mFragmentTransaction.replace(R.id.frame_container, mFragment);
        if (addBackStack) {
            mFragmentTransaction.addToBackStack(null);
        }
        // Allows committing after the state has been saved, as can happen when called from
        // onActivityResult or a finished background task; the price is that this change may be
        // lost if the activity is recreated.
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void setTitle(int title, int image) {
    }

    @Override
    public void setHeaderTitle(int title) {
        mTextViewTitle.setText(title);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setBackVisible(int visible) {
        // Back and drawer buttons are kept mutually exclusive: VISIBLE hides the drawer button,
        // while GONE or INVISIBLE shows it.
        mImageViewBack.setVisibility(visible);
        if (visible == View.VISIBLE) {
            mImageViewSliding.setVisibility(View.GONE);
        } else {
            mImageViewSliding.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setLogoutVisible(int visible) {
        mImageViewLogout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackButton(OnClickListener mClickListener) {
        // Replaces the listener set in onCreate, so from then on this activity's onClick no longer
        // handles the back button.
        mImageViewBack.setOnClickListener(mClickListener);
    }

    @Override
    public MyApplication getMyApplication() {
        return mApplication;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each successful login result opens the fragment the user first asked for; with any other
        // result code no fragment is shown and only the super call runs.
        if (requestCode == StaticData.REQUEST_UPLOAD_FILE && resultCode == mActivity.RESULT_OK) {
            replaceFragment(new BrowseFileFragment(), true);
            // The early returns and the fall-through both reach the super call exactly once per
            // result.
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else if (requestCode == StaticData.REQUEST_DOWNLOAD && resultCode == mActivity.RESULT_OK) {
            replaceFragment(new DownloadPaidFragment(), true);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else if (requestCode == StaticData.REQUEST_PAY_ACCESS && resultCode == mActivity.RESULT_OK) {
            replaceFragment(new PayAndAccessFragment(), true);
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else if (requestCode == StaticData.REQUEST_FILE_STATUS && resultCode == mActivity.RESULT_OK) {
            replaceFragment(new CheckFileStatusFragment(), true);
        } else if (requestCode == StaticData.REQUEST_NOTIFICATION && resultCode == mActivity.RESULT_OK) {
            replaceFragment(new NotificationsFragment(), true);
        } else if (requestCode == StaticData.REQUEST_DELIVERY_OPTION && resultCode == mActivity.RESULT_OK) {
            replaceFragment(new DeliveryOptionFragment(), true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setPermissions() {
        // Collects only the permissions not yet granted; if only RECORD_AUDIO is missing, the
        // array below has length 1.
        ArrayList<String> mStringsPermission = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            mStringsPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            mStringsPermission.add(Manifest.permission.RECORD_AUDIO);
        }

        if (ContextCompat.checkSelfPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mStringsPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        String[] mStringArray = new String[mStringsPermission.size()];
        for (int i = 0; i < mStringsPermission.size(); i++) {
            mStringArray[i] = mStringsPermission.get(i);
        }
        // Skips the request entirely when everything is already granted, so no dialog appears;
        // request code 0 is not handled anywhere in this class.
        if (mStringArray.length > 0) {
            ActivityCompat.requestPermissions(HomeActivity.this, mStringArray, 0);
        }
    }

    /**
     * Fetches the privacy policy text in the background and shows the acceptance dialog once it
     * arrives.
     */
    public class BackProcessPrivacyPolicy extends AsyncTask<String, Void, String> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the background work starts and dismissed in
            // onPostExecute whatever the outcome.
            mProgressDialog = ProgressDialog.show(mActivity, "", getString(R.string.dialog_loading), true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The call returns a StatusData that replaces the field; the result string is unused,
            // so null is returned.
            mStatusData = (StatusData) mActivity.getCommonMethod().getPrivacyPolicy(mStatusData);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Both flags on CommonMethod must be clear; on a network or server error the dialog is
            // skipped, and the unset preference flag brings the fetch back on the next launch.
            if (!mActivity.getCommonMethod().isNetError && !mActivity.getCommonMethod().isError) {
                try {
                    // An empty or null policy body also skips the dialog, so the user is never
                    // shown a blank page to accept.
                    if (mStatusData.getResultout() != null && mStatusData.getResultout().length() > 0) {
                        showTermsAndConditionDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(result);
        }
    }
}
