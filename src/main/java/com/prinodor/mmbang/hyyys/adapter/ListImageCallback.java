/*
 * Puts a loaded thumbnail into the list row whose ImageView is tagged with its url and fades it in
 * over 400 ms. Rows that have scrolled away or been rebound to another url are not found and are
 * skipped.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.prinodor.mmbang.hyyys.image.BitmapCallback;

final class ListImageCallback implements BitmapCallback {
	final ArticleListAdapter	adapter;

	ListImageCallback(ArticleListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onBitmapLoaded(Bitmap bitmap, String url) {
		ImageView iv = (ImageView) adapter.listView.findViewWithTag(url);
		if (iv != null) {
			iv.setImageBitmap(bitmap);
			AlphaAnimation a = new AlphaAnimation(0, 1);
			a.setDuration(400);// 设置动画显示时间
			iv.startAnimation(a);
		}
	}

}
