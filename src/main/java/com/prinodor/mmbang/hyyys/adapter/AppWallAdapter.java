/*
 * Fills a ListView with rows built from ArticleMeta entries, each showing a title, a summary and a
 * thumbnail. getView inflates a row only when no recycled view is given, and keeps the row's child
 * views in an AppWallViewHolder stored as the row's tag. A thumbnail that the shared ImageLoader
 * returns at once is shown directly. Otherwise a placeholder is shown, and TagImageCallback later
 * finds the row's ImageView in listView by the URL tag set here.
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
import com.prinodor.mmbang.hyyys.model.ArticleMeta;

import java.util.ArrayList;

public final class AppWallAdapter extends BaseAdapter {


    /**
     * TagImageCallback searches this list for the ImageView tagged with a loaded URL, so it must
     * be the list this adapter fills.
     */
    ListView listView;
    private ImageLoader imageLoader;


    private Activity activity;
    private ArrayList items;

    public AppWallAdapter(Context context, ArrayList items, ImageLoader imageLoader, ListView listView) {
        this.items = items;
        // The context must be an Activity, because rows are inflated with its layout inflater; any
        // other Context fails this cast.
        activity = (Activity) context;
        this.imageLoader = imageLoader;
        this.listView = listView;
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
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ArticleMeta meta = (ArticleMeta) items.get(position);
        Bitmap bitmap;
        if (convertView == null) {
            AppWallViewHolder holder = new AppWallViewHolder(this);
            convertView = activity.getLayoutInflater().inflate(R.layout.item_appwall_list, null);
            holder.title = ((TextView) convertView.findViewById(R.id.title));
            holder.desc = ((TextView) convertView.findViewById(R.id.desc));
            holder.thumb = ((ImageView) convertView.findViewById(R.id.thumb));
            holder.downloadButton = ((ImageView) convertView.findViewById(R.id.btnDownload));
            convertView.setTag(holder);
        }

        AppWallViewHolder holder = (AppWallViewHolder) convertView.getTag();
        holder.title.setText(meta.title);
        holder.desc.setText(meta.summary);
        // The URL tag lets a late bitmap find this ImageView only while the row still shows this
        // entry. A recycled row is retagged with its new URL here, so a bitmap for the old URL
        // finds no match.
        holder.thumb.setTag(meta.thumbUrl);

        bitmap = imageLoader.loadBitmap(meta.thumbUrl, new TagImageCallback(this), 1.0F);
        if (bitmap != null)
            holder.thumb.setImageBitmap(bitmap);
        else
            holder.thumb.setImageResource(R.drawable.moren);

        return convertView;
    }

}
