/*
 * Turns a share-dialog choice into a ShareHelper stored on the activity, filled from the current
 * article and, for share types 8 and 9, the activity's WeChat API. Articles of type "test" also
 * pass WeChat install and version checks, then run notifyJS_getResult in the current page's
 * WebView instead of calling share; other articles are shared at once.
 */
package com.prinodor.mmbang.hyyys.wxapi;

import android.content.DialogInterface;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.Build;

import com.prinodor.mmbang.hyyys.adapter.CommentPagerAdapter;
import com.prinodor.mmbang.hyyys.image.ShareHelper;
import com.prinodor.mmbang.hyyys.model.ViewPagerItem;

final class ShareChoiceListener implements DialogInterface.OnClickListener {

	final WXEntryActivity activity;

	ShareChoiceListener(WXEntryActivity wxEntryActivity) {
		activity = wxEntryActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// map the chosen dialog item to a share type
		if (i == 0)
			i = 8;
		else if (i == 1)
			i = 9;
		else if (i == 2)
			i = 0;
		else if (i == 3)
			i = 1;
		this.activity.shareHandler = new ShareHelper(this.activity, i, this.activity.app, this.activity.articleLoader);
		if (activity.currentArticle.type.equals("test")) {
			this.activity.shareHandler.setShareContent(activity.currentArticle.shareContents,
					activity.currentArticle.image.url, activity.currentArticle.image.localPath);
			// Only types 8 and 9 get the WeChat API plus a title, summary and link, the link being
			// webUrl with ?device=mobile appended.
			if (i == 8 || i == 9) {
				if (!activity.wxApi.isWXAppInstalled()) {
					Toast.makeText(this.activity, "您还没有安装微信，无法使用微信分享～", 3000).show();
					return;
				}
				// Rejects WeChat clients whose supported API level is below the SDK's MIN_SDK_INT.
				if (activity.wxApi.getWXAppSupportAPI() < Build.MIN_SDK_INT) {
					Toast.makeText(this.activity, "您的微信版本还不支持分享，请升级后再使用～", 3000).show();
					return;
				}
				this.activity.shareHandler.api = this.activity.wxApi;
				this.activity.shareHandler.setWxContent(activity.currentArticle.title,
						activity.currentArticle.summary, new StringBuilder(
								String.valueOf(activity.currentArticle.webUrl)).append(
								"?device=mobile").toString());
			}
			// The current page's view is found under the tag pager index plus tagOffset, e.g. page
			// 2 under 2 + tagOffset.
			this.activity.webView =  ((ViewPagerItem) this.activity.pager.findViewWithTag(this.activity.pager.getCurrentItem() + CommentPagerAdapter.tagOffset)).webView;
			this.activity.webView.loadUrl("javascript:notifyJS_getResult()");
		} else {
			this.activity.shareHandler.setShareContent(activity.currentArticle.shareContents,
					activity.currentArticle.image.url, activity.currentArticle.image.localPath);
			if (i == 8 || i == 9) {
				this.activity.shareHandler.api = this.activity.wxApi;
				this.activity.shareHandler.setWxContent(activity.currentArticle.title,
						activity.currentArticle.summary, new StringBuilder(
							String.valueOf(activity.currentArticle.webUrl)).append(
							"?device=mobile").toString());
			}
			this.activity.shareHandler.share();
		}
	}
}
