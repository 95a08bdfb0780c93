/*
 * Tracks one touch gesture at a time. The intercept step records the down position and takes over
 * the events once a move passes the touch slop toward an edge the list has reached. onTouchEvent
 * then resizes the header or footer, and on release it either fires the listener or collapses the
 * view. pullMode holds the direction chosen for the current gesture, and refreshing blocks new
 * pulls until the matching completion call. The header text also shows the last update time once
 * onHeaderRefreshComplete has passed one.
 */
package com.prinodor.mmbang.hyyys.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around the list given in XML. Pulling down while the list is at its top, past
 * the threshold, calls onHeaderRefresh(); pulling up while it is at its bottom calls
 * onFooterRefresh(). The header and footer it adds grow with the pull (half the finger's
 * distance) and keep the threshold height while refreshing, until the matching
 * on...RefreshComplete() call.
 */
public class PullToRefreshView extends LinearLayout {
    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private TextView headerView;
    private TextView footerView;
    private AdapterView<?> listView;
    private OnHeaderRefreshListener headerListener;
    private OnFooterRefreshListener footerListener;

    /**
     * 60 dp in pixels, e.g. 90 px at density 1.5. It is both the pull height needed to refresh and
     * the height held while refreshing.
     */
    private final int threshold;
    /**
     * Minimum finger travel before a move counts as a pull, so taps and small jitters still reach
     * the list.
     */
    private final int touchSlop;
    /**
     * Y of the gesture's down event; every dy is measured from it.
     */
    private float downY;
    private int pullMode = PULL_NONE;
    private boolean refreshing = false;
    /**
     * Time passed by the last completed header refresh; while it is null, the header shows no time
     * line.
     */
    private String lastTime;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If there are several AdapterView children, only the last is kept. With none, listView
        // stays null and no pull ever starts.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView) {
                listView = (AdapterView<?>) child;
                // the list takes the room the header and footer leave
                listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));
            }
        }
        headerView = new TextView(getContext());
        headerView.setGravity(Gravity.CENTER);
        // Index 0 puts the header above the list, and height 0 hides it until it is pulled.
        addView(headerView, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
        footerView = new TextView(getContext());
        footerView.setGravity(Gravity.CENTER);
        // Added last, so it sits below the list.
        addView(footerView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0));
        setHeaderText("下拉刷新");
        footerView.setText("上拉加载更多");
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        this.headerListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        this.footerListener = listener;
    }

    /**
     * Call this when the work started by onHeaderRefresh() is done; until then no new pull can
     * start.
     */
    public void onHeaderRefreshComplete(String time) {
        lastTime = time;
        refreshing = false;
        setHeight(headerView, 0);
        setHeaderText("下拉刷新");
    }

    public void onFooterRefreshComplete() {
        refreshing = false;
        setHeight(footerView, 0);
        footerView.setText("上拉加载更多");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            pullMode = PULL_NONE;
            break;
        case MotionEvent.ACTION_MOVE:
            // Returns true, and so takes the rest of the gesture from the list, only once
            // startPull has picked a direction.
            return startPull(ev.getY() - downY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Computed before the switch; for ACTION_DOWN the value is not used.
        float dy = ev.getY() - downY;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child took the down event, so downY must be reset here too.
            downY = ev.getY();
            pullMode = PULL_NONE;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (startPull(dy)) {
                pull(dy);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // pull runs once more so the view height matches the final finger position before
            // release checks it.
            if (startPull(dy)) {
                pull(dy);
                // A cancel collapses the view without firing, even past the threshold.
                release(ev.getAction() == MotionEvent.ACTION_UP);
            }
            // Reset so the next gesture picks its direction afresh.
            pullMode = PULL_NONE;
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Decides, once per gesture, whether it pulls the header or the footer; true while it does.
     */
    private boolean startPull(float dy) {
        // Once chosen, the direction holds for the whole gesture; moving back past the start
        // shrinks the view to 0 instead of switching direction.
        if (pullMode == PULL_NONE && !refreshing) {
            if (dy > touchSlop && isListAtTop()) {
                pullMode = PULL_DOWN;
            } else if (dy < -touchSlop && isListAtBottom()) {
                pullMode = PULL_UP;
            }
        }
        return pullMode != PULL_NONE;
    }

    private void pull(float dy) {
        if (pullMode == PULL_DOWN) {
            // Half the finger distance: 200 px down gives a 100 px header, and a negative dy
            // clamps to 0.
            int height = (int) Math.max(0, dy / 2);
            setHeight(headerView, height);
            // With a 90 px threshold, the text switches at 180 px of finger travel.
            setHeaderText(height >= threshold ? "松开刷新" : "下拉刷新");
        } else {
            int height = (int) Math.max(0, -dy / 2);
            setHeight(footerView, height);
            footerView.setText(height >= threshold ? "松开加载更多" : "上拉加载更多");
        }
    }

    private void release(boolean up) {
        if (pullMode == PULL_DOWN) {
            // Compares the height pull() just set, half the travel, against the threshold.
            if (up && headerView.getLayoutParams().height >= threshold) {
                // Set before the listener call, so any pull during the refresh is ignored.
                refreshing = true;
                setHeight(headerView, threshold);
                setHeaderText("正在刷新...");
                if (headerListener != null) {
                    headerListener.onHeaderRefresh();
                }
            } else {
                setHeight(headerView, 0);
                setHeaderText("下拉刷新");
            }
        } else if (pullMode == PULL_UP) {
            if (up && footerView.getLayoutParams().height >= threshold) {
                refreshing = true;
                setHeight(footerView, threshold);
                footerView.setText("正在加载...");
                if (footerListener != null) {
                    footerListener.onFooterRefresh();
                }
            } else {
                setHeight(footerView, 0);
                footerView.setText("上拉加载更多");
            }
        }
    }

    private boolean isListAtTop() {
        if (listView == null) {
            return false;
        }
        if (listView.getChildCount() == 0) {
            return false; // a list with no rows takes no pull
        }
        // The list is at its top when row 0 is visible and its top has not scrolled above the
        // list's top padding.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    private boolean isListAtBottom() {
        if (listView == null) {
            return false;
        }
        int childCount = listView.getChildCount();
        if (childCount == 0) {
            return false;
        }
        // The list is at its bottom when the last adapter item is visible and its view ends within
        // the list's height.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && listView.getChildAt(childCount - 1).getBottom() <= listView.getHeight();
    }

    private void setHeaderText(String state) {
        if (lastTime != null) {
            headerView.setText(state + "\n最后更新: " + lastTime);
        } else {
            headerView.setText(state);
        }
    }

    /**
     * The view must already have LinearLayout params, which both views get from addView in
     * onFinishInflate.
     */
    private static void setHeight(View view, int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = height;
        view.setLayoutParams(params);
    }
}
