/*
 * Opens a content link when tapped. A URL containing the substring checked below goes to the
 * system viewer through ACTION_VIEW. Any other URL opens in the in-app web activity, passed under
 * the "link" extra.
 */
package com.prinodor.mmbang.hyyys.model;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.prinodor.mmbang.hyyys.activity.WebViewWithBarActivity;

final class LinkClickListener implements View.OnClickListener {
	final ViewPagerItem item;
	final String link;

	LinkClickListener(ViewPagerItem item, String link) {
		this.item = item;
		this.link = link;
	}

	public final void onClick(View view) {
		// contains is case-sensitive and matches anywhere in the URL, including the query part.
		if(link.contains("baidu")){
			Intent i = new Intent();
			i.setAction(android.content.Intent.ACTION_VIEW);
			i.setData(Uri.parse(link));
			item.activity.startActivity(i);
		}else{
			Intent intent = new Intent();
			intent.setClass(item.activity, WebViewWithBarActivity.class);
			intent.putExtra("link", link);
			item.activity.startActivity(intent);
		}
	}
}
