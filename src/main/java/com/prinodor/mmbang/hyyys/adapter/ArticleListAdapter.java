/*
 * Supplies the rows of an article ListView. Each row shows a title coloured by read state, a
 * summary, a tag strip coloured from resources, a "new" badge, an audio marker and a thumbnail.
 * Row views are recycled through a ListItemHolder kept in the view's tag. Thumbnails come from the
 * shared ImageLoader. Until a bitmap is available a placeholder shows, and ListImageCallback later
 * finds the thumbnail in listView by its url tag.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.util.ArticleReadStore;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.ArticleItem;

import java.util.ArrayList;
import java.util.HashMap;

public final class ArticleListAdapter extends BaseAdapter {
	private Activity			activity;
	private ArrayList			items;
	private ImageLoader			loader;
	ListView					listView;
	/**
	 * Maps each tag name to its ARGB colour, built once in the constructor from two parallel
	 * resource arrays.
	 */
	private HashMap				tagColors;

	public ArticleListAdapter(Context context, ArrayList items, ImageLoader loader,
			ListView listView) {
		this.items = items;
		// The context must be an Activity, because its layout inflater, resources and application
		// are used for every row.
		this.activity = (Activity) context;
		this.loader = loader;
		this.listView = listView;
		tagColors = new HashMap();
		String[] tags = this.activity.getResources().getStringArray(R.array.tag_name_items);
		int[] tagClrs = this.activity.getResources().getIntArray(R.array.tag_color_items);
		// The loop runs to the colour array's length, so the name array needs at least that many
		// entries; names and colours pair by index.
		int i = 0, len = tagClrs.length;
		while (i < len) {
			tagColors.put(tags[i], tagClrs[i]);
			i++;
		}
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row id is just the position, so ids are not stable across list changes.
		return position;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		ListItemHolder holder = null;
		Bitmap bitmap;
		ArticleItem mi = (ArticleItem) items.get(pos);

		int titleColor;
		// Only a fresh view is inflated and has its children looked up; a recycled view reuses the
		// holder stored in its tag.
		if (convertView == null) {
			holder = new ListItemHolder(this);
			convertView = activity.getLayoutInflater().inflate(R.layout.item_list, null);
			holder.summary = ((TextView) convertView.findViewById(R.id.Summary));
			holder.title = ((TextView) convertView.findViewById(R.id.Title));
			holder.thumb = ((ImageView) convertView.findViewById(R.id.thumb));
			holder.bottomLine = ((TextView) convertView.findViewById(R.id.bottomline));
			holder.thumbNew = ((ImageView) convertView.findViewById(R.id.thumbnew));
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}
		if (mi.isNew) {
			holder.thumbNew.setVisibility(View.VISIBLE);
		} else {
			holder.thumbNew.setVisibility(View.GONE);
		}
		// Read articles get a grey title and unread ones a pink title; the article id is turned
		// into a string as the read-store key.
		if (ArticleReadStore.isRead(activity.getApplication(), String.valueOf(mi.id))) {
			titleColor = 0xff555555;
		} else {
			titleColor = 0xffdc6a86;
		}
		holder.title.setTextColor(titleColor);
		holder.summary.setText(mi.summary);
		// Tagging the thumbnail with its url lets ListImageCallback find it later; a rebound row
		// takes the new url, so a late callback for the old url misses it.
		holder.thumb.setTag(mi.iconUrl);
		holder.bottomLine.setText(mi.tags);
		// Tags without a configured colour fall back to mid grey.
		if (tagColors.containsKey(mi.tags)) {
			holder.bottomLine.setBackgroundColor((Integer) tagColors.get(mi.tags));
		} else {
			holder.bottomLine.setBackgroundColor(0xff888888);
		}
		holder.title.setText(mi.title);
		// The audio container is not cached in the holder, so it is looked up on every bind;
		// mi.type must be non-null.
		if(mi.type.equals("audio")) {
			convertView.findViewById(R.id.audioContainer).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.audioContainer).setVisibility(View.GONE);
		}

		Logger.debug("getView", "position=" + pos + ",mi=" + mi.id + ",mi.icon_url=" + mi.iconUrl);
		// When loadBitmap returns null the placeholder is shown, and ListImageCallback may replace
		// it once the image arrives.
		bitmap = loader.loadBitmap(mi.iconUrl, new ListImageCallback(this), 1);
		if (bitmap != null) {
			holder.thumb.setImageBitmap(bitmap);
		} else {
			holder.thumb.setImageResource(R.drawable.moren);
		}

		return convertView;
	}

}
