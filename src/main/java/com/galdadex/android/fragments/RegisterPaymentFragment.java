/*
 * Hosts the third registration step: a web page loaded in a WebView from a URL passed in the
 * arguments. A WebChromeClient forwards load progress to setValue, which fills a progress bar and
 * hides it at 100. A WebViewClient watches navigations. One page name moves the step indicator to
 * 4 and logs events; another stores the logged-in flag, returns RESULT_OK to the activity and
 * finishes it. Page scripts can show a toast through the "AndroidFunction" bridge.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdadex.android.R;
import com.galdadex.android.activity.RegisterActivity;

@SuppressLint({"InflateParams", "SetJavaScriptEnabled"})
public class RegisterPaymentFragment extends Fragment{
	RegisterActivity mActivity;
	WebView mWebView;
	View view;
	String url_value = "";
	private ProgressBar progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = null;
		mActivity = (RegisterActivity)getActivity();
		mActivity.setSteps(3);
		mActivity.setHeaderTitle(R.string.lbl_verification);
		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_verification));
		
		// The URL is read from the arguments under the intent_user_url key, so the caller must set
		// arguments before showing this fragment.
		url_value = getArguments().getString(getString(R.string.intent_user_url));
		
		view = inflater.inflate(R.layout.fragment_webview, null);
		progress = (ProgressBar) view.findViewById(R.id.fragment_webview_progressbar);
		progress.setMax(100);
		progress.setProgress(0);
		mWebView = (WebView) view.findViewById(R.id.fragment_webview);
		PaymentJavascriptInterface myJavaScriptInterface = new PaymentJavascriptInterface(mActivity);
		// Exposes onPaymentDone to page JavaScript as AndroidFunction.onPaymentDone, which can be
		// called only because JavaScript is enabled on the next line.
		mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(url_value);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		
		return view;
	}
	
	// Receives values from 0 to 100 from onProgressChanged; for example, 40 shows the bar at 40,
	// and 100 hides it.
	public  void setValue(int progress) {
        this.progress.setProgress(progress);
         if (progress == 100) {
             this.progress.setVisibility(View.GONE);
         } else {
             this.progress.setVisibility(View.VISIBLE);
         }
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.contains("mobilethanksregs.aspx")){
					mActivity.mApplication.sendClickTrackReport("Click", "Register Step 3 Button");
					mActivity.setSteps(4);
					mActivity.mApplication.sendClickTrackReport("Thanks", "Thanks-Register");
				} else if(url.contains("mobile-redirect.aspx")){
					mActivity.mApplication.sendClickTrackReport("Click", "Register Finish");
					// The login flag is committed before finishing, so the screen that receives
					// RESULT_OK can read it.
					mActivity.mEditor.putBoolean(getString(R.string.sp_is_login), true);
					mActivity.mEditor.commit();
					
					Intent intent = new Intent();
					mActivity.setResult(mActivity.RESULT_OK, intent);
					mActivity.finish();
				}
			// Returning false lets the WebView load every URL itself, including both matched
			// pages; the checks only add side effects.
			return false;
		}
	}
	
	public class PaymentJavascriptInterface{
		Context mContext;
		PaymentJavascriptInterface(Context c){
			mContext = c;
		}
		@JavascriptInterface
		public void onPaymentDone(String toast){
			// Shows the text supplied by the page as a short toast.
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
	 @Override
	 public void onProgressChanged(WebView view, int newProgress) {
		 setValue(newProgress);
	    super.onProgressChanged(view, newProgress);
	 }
	}
}
