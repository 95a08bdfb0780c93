/*
 * Feeds a Gallery of articles, one full-width picture with a title and summary per cell. Cell
 * views are recycled through a GalleryItemHolder in the view's tag. Each picture's ImageView is
 * tagged with its image url, so GalleryImageCallback can find it in gallery when the ImageLoader
 * delivers the bitmap later.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.model.ArticleItem;

import java.util.ArrayList;

public final class GalleryAdapter extends BaseAdapter {
	public Context		context;
	public LayoutInflater	inflater;
	public ArrayList		items;
	public ImageLoader	loader;
	public Gallery	gallery;

	public GalleryAdapter(Context context, ArrayList items, ImageLoader loader, Gallery gallery) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.loader = loader;
		this.gallery = gallery;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {
		GalleryItemHolder holder = null;
		Gallery.LayoutParams glParams = null;
		ImageView iv = null;
		ArticleItem article = null;
		MyApplication app;

		// Sizing and scale type are set only when a view is first inflated; recycled views keep
		// them.
		if (view == null) {
			holder = new GalleryItemHolder(this);
			view = inflater.inflate(R.layout.item_gallery, null);
			RelativeLayout container = (RelativeLayout) view.findViewById(R.id.container);
			glParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT);
			container.setLayoutParams(glParams);
			iv = (ImageView) view.findViewById(R.id.img);
			app = (MyApplication) ((Activity) context).getApplication();
			// The image height is 0.575 of the screen width, so a 720px-wide screen gives a
			// 720×414 box, and FIT_XY stretches the picture to fill it.
			RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
					app.getScreenWidth(),
					(int) (app.getScreenWidth() * 0.575F));
			iv.setLayoutParams(rparams);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.image = iv;
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.summary = (TextView) view.findViewById(R.id.summery);
			view.setTag(holder);
		} else {
			holder = (GalleryItemHolder) view.getTag();
		}

		// With an empty list nothing is bound and the bare view is returned.
		if (items.size() != 0) {
			article = (ArticleItem) items.get(position);
			holder.image.setTag(article.image.url);
			Bitmap bitmap = loader.loadBitmap(article.image.url, new GalleryImageCallback(this), 1);
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			}
			// Audio articles get "(音频)" appended to their title.
			if (article.type.equals("audio")) {
				holder.title.setText(article.title + "(音频)");
			} else{
				holder.title.setText(article.title);
			}
			holder.summary.setText(article.summary);
		}

		return view;
	}
}
