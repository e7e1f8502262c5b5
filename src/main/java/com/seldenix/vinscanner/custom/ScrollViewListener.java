/*
 * Callback contract that receives an InteractiveScrollView's current and previous scroll
 * coordinates.
 */
package com.seldenix.vinscanner.custom;

public interface ScrollViewListener {

    void onScrollChanged(InteractiveScrollView scrollView,
                         int x, int y, int oldx, int oldy);

}
