package com.prinodor.mmbang.hyyys.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * Banner gallery: a tap on an item calls onPageChanged(); startAutoScroll() moves the selection
 * on by one every 5 seconds, and wrapping from the last item to the first calls onBackToStart().
 */
public class SuperGallery extends Gallery implements Runnable {
    /**
     * One auto-scroll step every 5000 ms. The first step comes one full delay after
     * startAutoScroll(), not at once.
     */
    private static final long AUTO_SCROLL_DELAY = 5000;

    private OnGalleryPageChangeListener pageChangeListener;
    private OnGalleryBackToStartListener backToStartListener;
    private final Handler handler = new Handler();
    private boolean autoScroll = false;

    public SuperGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnGalleryPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnBackToStartListener(OnGalleryBackToStartListener listener) {
        this.backToStartListener = listener;
    }

    public void startAutoScroll() {
        autoScroll = true;
        // Removing any pending step first keeps a single chain, so repeated calls do not stack
        // callbacks that would scroll faster.
        handler.removeCallbacks(this);
        handler.postDelayed(this, AUTO_SCROLL_DELAY);
    }

    /**
     * One auto-scroll step.
     */
    @Override
    public void run() {
        // With an empty adapter nothing moves, but the step is still reposted, so scrolling begins
        // once items arrive.
        int count = getCount();
        if (count > 0) {
            int next = getSelectedItemPosition() + 1;
            // With 4 items, position 3 wraps to 0, and only this wrap notifies the back-to-start
            // listener.
            if (next >= count) {
                setSelection(0);
                if (backToStartListener != null) {
                    backToStartListener.onBackToStart();
                }
            } else {
                setSelection(next);
            }
        }
        // Reposting here keeps the loop alive. Only removeCallbacks in onDetachedFromWindow stops
        // it; startAutoScroll restarts it.
        handler.postDelayed(this, AUTO_SCROLL_DELAY);
    }

    /**
     * A tap on an item (Gallery's single-tap path ends here) tells the page-change listener.
     */
    @Override
    public boolean performItemClick(View view, int position, long id) {
        boolean handled = super.performItemClick(view, position, id);
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged();
            // With a page-change listener set, the tap is reported as handled even if the
            // superclass found no item click listener.
            return true;
        }
        return handled;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autoScroll stays true across a detach, so reattaching restarts the chain that
        // onDetachedFromWindow removed.
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Callbacks are removed before the view goes, so no step runs against a detached gallery.
        handler.removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
