/*
 * Displays the terms of use or privacy policy from bundled HTML assets in an ObservableWebView,
 * switched by a segmented radio group and chosen by device language. A progress bar replaces the
 * page while it loads, and the button row appears once the page reports full progress. The accept
 * button is enabled only after the terms page is scrolled to its bottom. Pressing it stores the
 * acceptance timestamp and opens LoginScreen, unless the activity was started as a re-attempt, in
 * which case it only finishes.
 */
package com.seldenix.vinscanner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.seldenix.vinscanner.custom.ObservableWebView;
import com.seldenix.vinscanner.custom.SegmentedRadioGroup;
import com.seldenix.vinscanner.datacache.DbWrapper;
import com.seldenix.vinscanner.utils.Constants;
import com.seldenix.vinscanner.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Locale;

/**
 * This class loads Terms Of Use html pages in web view and provides accept
 * button EULA time stamp is taken from this class.
 * 
 * 
 */
@SuppressLint("SetJavaScriptEnabled")
public class TermsOfUse extends Activity {

	private ObservableWebView webView;
	private String url = "file:///android_asset/English_Terms of use.htm";
	private Button accept;
	private ProgressBar progressBar;
	private Context context;
	private WebSettings webSettings;
	private DbWrapper dbWrapper;
	private SegmentedRadioGroup radioGroup;
	private String policyUrl = "file:///android_asset/English_Privacy.htm";
	/**
	 * Tracks which document is shown; setTerms and setPrivacy set it, and the scroll callback
	 * enables accept only while it is true.
	 */
	private boolean isTerms = true;
	private LinearLayout buttonsLayout;
	/**
	 * Read from the EULA_REATTEMPT extra; when true every key is consumed, and accepting just
	 * closes the screen without saving a timestamp or starting login.
	 */
	private boolean isReAttempt = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_of_use);
		context = this;
		dbWrapper = new DbWrapper();
		Intent intent = getIntent();
		if (intent != null) {
			isReAttempt = intent.getBooleanExtra(Constants.EULA_REATTEMPT, false);
		}
		webView = (ObservableWebView) findViewById(R.id.wv_terms_of_use);
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		accept = (Button) findViewById(R.id.btn_accept);
		buttonsLayout = (LinearLayout) findViewById(R.id.layout_btns);
		// The buttons stay hidden until CustomWebChromeClient sees a page reach 100 percent
		// progress.
		buttonsLayout.setVisibility(View.GONE);

		radioGroup = (SegmentedRadioGroup) findViewById(R.id.radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int id) {
				if (id == R.id.rb_terms) {
					setTerms();
				} else if (id == R.id.rb_pri_policy) {
					setPrivacy();
				}
			}

		});
		accept.setOnClickListener(listener);
		webView.setWebViewClient(new CustomWebClient());
		webView.setInitialScale(200);
		webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);

		// This later call replaces the 200 set above, so pages open at 100 percent scale.
		webView.setInitialScale(100);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(new CustomWebChromeClient());
		webView.setOnScrollChangedCallback(scrollChangedCallback);
		if (isTerms) {
			setTerms();
		} else {
			setPrivacy();
		}

	}

	private void setTerms() {
		isTerms = true;
		Locale locale = Locale.getDefault();
		if (locale != null) {
			// Matching uses the language code, so a code containing es loads the Spanish asset and
			// one containing fr the French one; every other language falls back to English.
			if (locale.getLanguage().contains("es")) {
				url = "file:///android_asset/Spanish_Terms of use.htm";
			} else if (locale.getLanguage().contains("fr")) {
				url = "file:///android_asset/French_Terms of use.htm";
			} else {
				url = "file:///android_asset/English_Terms of use.htm";
			}
		}
		loadURL(url);
	}

	private void setPrivacy() {
		isTerms = false;
		Locale locale = Locale.getDefault();
		if (locale != null) {
			if (locale.getLanguage().contains("es")) {
				policyUrl = "file:///android_asset/Spanish_Privacy.htm";
			} else if (locale.getLanguage().contains("fr")) {
				policyUrl = "file:///android_asset/French_Privacy.htm";
			} else {
				policyUrl = "file:///android_asset/English_Privacy.htm";
			}
		}
		loadURL(policyUrl);
	}

	private void loadURL(String wvUrl) {
		progressBarVisible(true);
		// History is cleared before each load, so switching tabs leaves no earlier document in the
		// WebView's back-forward list.
		webView.clearHistory();
		webView.loadUrl(wvUrl);
	}

	/** call back when scroll view is scrolled fully */
	private ObservableWebView.OnScrollChangedCallback scrollChangedCallback = new ObservableWebView.OnScrollChangedCallback() {

		public void onScroll(int l, int t) {
			if (isTerms) {
				webView.setInitialScale(105);
				// getContentHeight is in CSS pixels, so multiplying by getScale gives on-screen
				// pixels: content 2000 at scale 1.5 gives 3000, and scrollY 2400 plus a 600 pixel
				// view reaches it and enables accept. Nothing in this class disables the button
				// again.
				int contentHeight = (int) Math
						.floor((webView.getContentHeight() * webView.getScale()));
				int webViewHeight = webView.getMeasuredHeight();
				if ((webView.getScrollY() + webViewHeight) >= contentHeight) {
					accept.setEnabled(true);
					accept.setBackgroundResource(R.drawable.model_child_item_button);
					accept.setTextColor(Color.BLACK);
				}
			}
		}
	};

	protected class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {

			// Only the final progress callback reveals the page and the button row; each later
			// load hides the page again through loadURL until it completes.
			if (progress == 100) {
				progressBarVisible(false);
				buttonsLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void progressBarVisible(boolean visible) {
		if (visible) {
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_accept:
				if (!isReAttempt) {
					Date date = new Date();
					// The timestamp uses the format and zone from Constants and is saved only if
					// Utils.isValidString accepts it; LoginScreen starts whether or not it was
					// saved.
					SimpleDateFormat sdf = new SimpleDateFormat(Constants.dateFormat);
					sdf.setTimeZone(TimeZone.getTimeZone(Constants.timeZone));
					String eulaAcceptedDate = sdf.format(date);

					if (Utils.isValidString(eulaAcceptedDate)) {
						dbWrapper.addSharedPref(context, Constants.EULA_TIMESTAMP,
								eulaAcceptedDate);
					}
					Intent intent = new Intent(context, LoginScreen.class);
					startActivity(intent);
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	private class CustomWebClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links open inside this same WebView instead of an outside app, and the scale is
			// reset to 200 for the linked page.
			view.loadUrl(url);
			webView.setInitialScale(200);
			/* Return true to indicate the url was loaded here */
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			view.loadUrl("");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isReAttempt) {
			return true;
		}
		// Back presses are swallowed on key down; the action happens in onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) { return true; }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isReAttempt) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Outside a re-attempt, releasing Back closes the screen without recording acceptance.
			onBack();
			return true; // consume, don't let anything else handle the key press
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * onBackPress performs when the back click
	 */
	private void onBack() {
		finish();
	}
}
