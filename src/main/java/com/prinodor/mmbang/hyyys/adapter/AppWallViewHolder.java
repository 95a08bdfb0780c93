/*
 * Holds the views of one app-wall row, looked up once at inflation and reused when the row is
 * recycled.
 */
package com.prinodor.mmbang.hyyys.adapter;

import android.widget.ImageView;
import android.widget.TextView;

final class AppWallViewHolder {

    AppWallViewHolder(AppWallAdapter appWallAdapter) {
        adapter = appWallAdapter;
    }

    final AppWallAdapter adapter;

    TextView title;
    TextView desc;
    ImageView thumb;
    ImageView downloadButton;
}
