package com.prinodor.mmbang.hyyys.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that calls OnLoadMoreListener.onLoadMore() when its last row comes into view
 * (once per item count, so the many onScroll calls of one scroll ask only once).
 */
public class SuperListView extends ListView implements AbsListView.OnScrollListener {
    private OnLoadMoreListener listener;
    /**
     * -1 means the end is not in view. Any other value is the item count for which onLoadMore was
     * already called.
     */
    private int loadedTotal = -1;

    public SuperListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The list registers itself as its scroll listener, and a ListView holds only one, so
        // another setOnScrollListener call would stop load-more.
        setOnScrollListener(this);
    }

    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: rows 5 to 9 visible of 10 gives 5 + 5 >= 10, so the end is in view.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            if (listener != null && loadedTotal != totalItemCount) {
                loadedTotal = totalItemCount;
                listener.onLoadMore();
            }
        } else {
            // Leaving the end resets the guard, so coming back asks again even when the count has
            // not grown.
            loadedTotal = -1;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
