/*
 * Caches the child views of one article row, so recycled rows skip repeated findViewById lookups.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemHolder {
	TextView			bottomLine;
	final ArticleListAdapter	adapter;
	TextView			summary;
	TextView			title;
	ImageView			thumb;
	ImageView			thumbNew;

	ListItemHolder(ArticleListAdapter adapter) {
		this.adapter = adapter;
	}
}
