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
import com.prinodor.mmbang.hyyys.image.BitmapCallback;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.model.ArticleMeta;

import java.util.ArrayList;

public final class AppWallAdapter extends BaseAdapter {


    ListView listView;
    private ImageLoader imageLoader;


    private Activity activity;
    private ArrayList items;

    public AppWallAdapter(Context paramContext, ArrayList paramArrayList, ImageLoader paramImageLoader, ListView paramListView) {
        items = paramArrayList;
        activity = (Activity) paramContext;
        imageLoader = paramImageLoader;
        listView = paramListView;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int paramInt) {
        return items.get(paramInt);
    }

    @Override
    public final long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ArticleMeta localArticleMeta1 = (ArticleMeta) items.get(paramInt);
        Bitmap localBitmap;
        if (paramView == null) {
            AppWallViewHolder localAppWallViewHolder = new AppWallViewHolder(this);
            paramView = activity.getLayoutInflater().inflate(R.layout.item_appwall_list, null);
            localAppWallViewHolder.title = ((TextView) paramView.findViewById(R.id.title));
            localAppWallViewHolder.desc = ((TextView) paramView.findViewById(R.id.desc));
            localAppWallViewHolder.thumb = ((ImageView) paramView.findViewById(R.id.thumb));
            localAppWallViewHolder.downloadButton = ((ImageView) paramView.findViewById(R.id.btnDownload));
            paramView.setTag(localAppWallViewHolder);
        }

        AppWallViewHolder localAppWallViewHolder = (AppWallViewHolder) paramView.getTag();
        localAppWallViewHolder.title.setText(localArticleMeta1.title);
        localAppWallViewHolder.desc.setText(localArticleMeta1.summary);
        ImageView localImageView = localAppWallViewHolder.thumb;
        String str = localArticleMeta1.thumbUrl;
        localImageView.setTag(str);

        BitmapCallback localBitmapCallback = new TagImageCallback(this);
        localBitmap = imageLoader.loadBitmap(str, localBitmapCallback, 1.0F);
        if (localBitmap != null)
            localAppWallViewHolder.thumb.setImageBitmap(localBitmap);
        else
            localAppWallViewHolder.thumb.setImageResource(R.drawable.moren);

        return paramView;
    }

}
