/*
 * A WebView that, after its normal scroll handling, hands the new horizontal and vertical offsets
 * to an optional OnScrollChangedCallback set through the setter.
 */
package com.seldenix.vinscanner.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports every scroll to its OnScrollChangedCallback.
 */
public class ObservableWebView extends WebView {

	private OnScrollChangedCallback onScrollChangedCallback;

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only the new offsets l and t are passed on, and the old ones are dropped. Without a
		// callback nothing is sent.
		if (onScrollChangedCallback != null) {
			onScrollChangedCallback.onScroll(l, t);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		this.onScrollChangedCallback = onScrollChangedCallback;
	}

	/** Receives the new horizontal and vertical scroll offsets. */
	public interface OnScrollChangedCallback {
		void onScroll(int l, int t);
	}
}
