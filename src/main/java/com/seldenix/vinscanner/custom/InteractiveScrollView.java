/*
 * A ScrollView that, after its normal scroll handling, passes the new and old scroll positions and
 * itself to an optional ScrollViewListener.
 */
package com.seldenix.vinscanner.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll to its ScrollViewListener.
 */
public class InteractiveScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public InteractiveScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// The listener is optional. While none is set, scrolling behaves like a plain ScrollView.
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
