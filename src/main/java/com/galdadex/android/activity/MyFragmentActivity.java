/*
 * Declares the hooks shared by the app's fragment activities, so that callers can swap content,
 * set titles, toggle header buttons and reach CommonMethod and MyApplication through one base
 * type.
 */
package com.galdadex.android.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galdadex.android.utils.CommonMethod;
import com.galdadex.android.utils.MyApplication;

public abstract class MyFragmentActivity extends FragmentActivity {
	public abstract void replaceFragment(Fragment mFragment,boolean addBackStack);
	public abstract void setTitle(int driverId,int subtitle);
	public abstract void setHeaderTitle(int subtitle); 
	/**
	 * LoginActivity's background task reaches the API helpers, the error flags and the dialogs
	 * through this method.
	 */
	public abstract CommonMethod getCommonMethod();
	public abstract void setBackVisible(int visible);
	public abstract void setLogoutVisible(int visible);
	public abstract void onBackButton(View.OnClickListener mClickListener);
	public abstract MyApplication getMyApplication();
}
