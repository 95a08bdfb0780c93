/*
 * Handles a three-item share dialog: 0 and 1 become share types 8 and 9, and item 2 does nothing.
 * For "test" articles it only runs notifyJS_getResult in the current page's WebView, without
 * setting share content; other articles are shared at once.
 */
package com.prinodor.mmbang.hyyys.wxapi;

import android.content.DialogInterface;

import com.prinodor.mmbang.hyyys.adapter.CommentPagerAdapter;
import com.prinodor.mmbang.hyyys.image.ShareHelper;
import com.prinodor.mmbang.hyyys.model.ViewPagerItem;

final class ShareOptionListener implements DialogInterface.OnClickListener {

	final WXEntryActivity activity;

	ShareOptionListener(WXEntryActivity wxEntryActivity) {
		activity = wxEntryActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// item 2 does nothing; items 0 and 1 map to share types
		if (i != 2) {
			// Any index above 2 passes through unchanged as the share type.
			if (i == 0)
				i = 8;
			else if (i == 1)
				i = 9;
			this.activity.shareHandler = new ShareHelper(this.activity, i, this.activity.app, this.activity.articleLoader);
			if (activity.currentArticle.type.equals("test")) {
				this.activity.webView =  ((ViewPagerItem) this.activity.pager.findViewWithTag(this.activity.pager.getCurrentItem() + CommentPagerAdapter.tagOffset)).webView;
				this.activity.webView.loadUrl("javascript:notifyJS_getResult()");
			} else {
				this.activity.shareHandler.setShareContent(activity.currentArticle.shareContents,
						activity.currentArticle.image.url, activity.currentArticle.image.localPath);
				if (i == 8 || i == 9) {
					this.activity.shareHandler.api = this.activity.wxApi;
					// Here the link is webUrl without ?device=mobile, and no WeChat install or
					// version check runs first.
					this.activity.shareHandler.setWxContent(activity.currentArticle.title,
							activity.currentArticle.summary, activity.currentArticle.webUrl);
				}
				this.activity.shareHandler.share();
			}
		}
	}
}
