/*
 * Loads a page URL passed in the fragment arguments into a WebView with JavaScript turned on, and
 * exposes a Java object to that page under the name "AndroidFunction". The chrome client sends the
 * page's load progress to setValue, which drives a 0–100 progress bar and hides it once loading
 * reaches 100. The page can call onPaymentDone to show a short toast with any text it passes.
 */
package com.galdadex.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.galdadex.android.activity.MyFragmentActivity;

@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
public class TranscriptPaymentFragment extends Fragment {
	View view;
	MyFragmentActivity mActivity;
	WebView mWebView;
	private ProgressBar progress;
	String url_value = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = null;
		mActivity = (MyFragmentActivity) getActivity();
		mActivity.setHeaderTitle(R.string.lbl_thank_you_msg); // for Header Title
		mActivity.getMyApplication().sendTrackReport(getString(R.string.lbl_thank_you_msg));
		
		Bundle mBundle = getArguments();
		// The argument key is itself a string resource, so the caller must put the URL under that
		// same resource's text; getArguments() must be non-null here or this line throws.
		url_value = mBundle.getString(getString(R.string.intent_user_url));
		
		view = inflater.inflate(R.layout.fragment_webview, null);
		progress = (ProgressBar) view.findViewById(R.id.fragment_webview_progressbar);
		progress.setMax(100);
		progress.setProgress(0);
		mWebView = (WebView) view.findViewById(R.id.fragment_webview);
		
		PaymentJavascriptInterface myJavaScriptInterface = new PaymentJavascriptInterface(mActivity);
		// Script on the loaded page reaches the interface object through this name, for example by
		// calling AndroidFunction.onPaymentDone("...").
		mWebView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		mWebView.loadUrl(url_value);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());

		return view;
	}

	// The WebView reports progress from 0 to 100: a value of 100 hides the bar, and any lower
	// value shows it again, so a new page load brings the bar back.
	public void setValue(int progress) {
		this.progress.setProgress(progress);
		if (progress == 100)
			this.progress.setVisibility(View.GONE);
		else
			this.progress.setVisibility(View.VISIBLE);
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setValue(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}
	public class PaymentJavascriptInterface {
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    PaymentJavascriptInterface(Context c) {
	        mContext = c;
	    }

	    /**
	     * On API 17 and above, only methods with this annotation can be called from page
	     * JavaScript.
	     */
	    @JavascriptInterface
	    public void onPaymentDone(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }
	}
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.contains("mobilethanksregs.aspx")) {
				
			} 
			// Returning false lets the WebView load every URL itself, including the one matched
			// above, because that branch does nothing.
			return false;
		}
	}
	

}
