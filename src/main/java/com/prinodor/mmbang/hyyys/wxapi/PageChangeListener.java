/*
 * Keeps the detail screen in step with the ViewPager as the user swipes. Each selected position is
 * looked up in the same list that WXEntryActivity built its adapter from, and the result becomes
 * the activity's currentArticle. The favourite button, the players, the edge-of-list toasts and
 * the read report are then refreshed in that order.
 */
package com.prinodor.mmbang.hyyys.wxapi;

import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.model.ArticleItem;

final class PageChangeListener
        implements ViewPager.OnPageChangeListener {

    /**
     * Shared with the activity: this listener reads and writes the activity's package-private
     * fields directly.
     */
    final WXEntryActivity activity;

    PageChangeListener(WXEntryActivity wxentryactivity) {
        activity = wxentryactivity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int index) {
        // The branch mirrors onCreate: 0 uses the app items, 2 the history, and 1 or 3 the
        // activity's own articleList.
        if (activity.sourceType == 0) {
            activity.currentArticle = (ArticleItem) activity.app.getItems().get(index);
        } else if (activity.sourceType == 2) {
            activity.currentArticle = (ArticleItem) activity.app.getHistory().get(index);
        } else {
            activity.currentArticle = (ArticleItem) activity.articleList.get(index);
        }
        refreshActionBar(index, activity.currentArticle);
    }

    /**
     * 刷新收藏按钮，并提示是否已到第一篇或最后一篇
     */
    private void refreshActionBar(int index, ArticleItem currentArticle) {
        if (currentArticle != null) {
            Button b = (Button) activity.findViewById(R.id.btnfav);
            if (currentArticle.favorite) {
                b.setSelected(true);
            } else {
                b.setSelected(false);
            }
            // Stopping every player on each page change keeps audio from the page just left from
            // playing on.
            activity.pagerAdapter.stopAllPlayers();

            // For a one-page list, index 0 is also the last index, so both the last-page toast and
            // the first-page toast are shown.
            if (index == activity.pagerAdapter.getCount() - 1) {
                if (activity.sourceType == 0) {
                    activity.showToast("已经是最后一篇了，明天再来看看，每天都有更新哦！");
                } else if (activity.sourceType == 2) {
                    activity.showToast("已经是最后一篇了");
                } else {
                    activity.showToast("已经是最后一篇了");
                }
            }
            if (index == 0) {
                activity.showToast("已经是第一篇了");
            }
            // reportArticleRead re-reads the article from the adapter at the pager's current item
            // rather than using currentArticle as passed here.
            activity.reportArticleRead();
        }
    }
}
