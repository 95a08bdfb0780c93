package com.prinodor.mmbang.hyyys.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached child views of one list row, stored in the row's tag.
 */
final class ListItemHolder {
	TextView			bottomLine;
	final ArticleListAdapter	adapter;
	TextView			summary;
	TextView			title;
	ImageView			thumb;
	ImageView			thumbNew;

	private ListItemHolder(ArticleListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The marker byte is ignored; it only exposes the private constructor within the package.
	 */
	ListItemHolder(ArticleListAdapter adapter, byte marker) {
		this(adapter);
	}
}
