package com.seldenix.vinscanner.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports when scrolling has stopped. It polls the scroll offset every
 * checkInterval milliseconds and fires the listener once the offset holds still across one
 * interval.
 */
public class MyScrollView extends ScrollView{

    private OnScrollStoppedListener onScrollStoppedListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int initialPosition;

    /**
     * Polling interval in milliseconds, as passed to postDelayed.
     */
    private int checkInterval = 100;

    public interface OnScrollStoppedListener {
        void onScrollStopped();

    }

    // Polls the scroll position until it stops changing, then notifies the listener
    private Runnable scrollerTask = new Runnable() {

        public void run() {

            int newPosition = getScrollY();
            // An unchanged offset over one interval counts as stopped. The chain then ends and
            // posts nothing more.
            if (initialPosition - newPosition == 0) {
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped();
                }
            } else {
                initialPosition = getScrollY();
                MyScrollView.this.postDelayed(scrollerTask, checkInterval);
            }
        }
    };

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }
    /**
     * Polling starts only when this is called. Each call posts its own chain, and each chain
     * notifies once.
     */
    public void startScrollerTask(){
        initialPosition = getScrollY();
        MyScrollView.this.postDelayed(scrollerTask, checkInterval);
    }

}
