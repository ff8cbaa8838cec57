/*
 * Shows the last, confirmation step of registration, marks the step indicator, sets the header
 * title and sends a tracking report for the screen. Its single button starts HomeActivity and then
 * finishes the registration activity.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdadex.android.R;
import com.galdadex.android.activity.HomeActivity;
import com.galdadex.android.activity.RegisterActivity;

@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
public class RegisterStep4Fragment extends Fragment {
	View view;
	RegisterActivity mActivity;
	TextView mTextViewContinue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = null;
		mActivity = (RegisterActivity) getActivity();
		mActivity.setSteps(3); 
		mActivity.setHeaderTitle(R.string.lbl_confirmation); // for Header Title
		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_confirmation));

		view = inflater.inflate(R.layout.fragment_register_step4, null);
		mTextViewContinue = (TextView) view.findViewById(R.id.fragment_register_step4textview_done);
		mTextViewContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mActivity, HomeActivity.class);
				startActivity(mIntent);
				// Finishing RegisterActivity after starting HomeActivity takes it off the back
				// stack, so pressing Back from home cannot reopen the registration steps.
				mActivity.finish();
				
			}
		});

		return view;
	}
}
