/*
 * Hosts a gallery screen and several click handlers that exercise the shared base-activity
 * helpers: an alert, a progress dialog around a network GET, opening GalleryActivity, and a round
 * trip of an image through CacheDbHelper. onCreate binds a ScrollViewGallery to a
 * DetailGalleryAdapter fed with the items held by MyApplication. The progress dialog opened by
 * onShowPrgressDlgClick stays up until onDataReceived dismisses it.
 */
package com.prinodor.mmbang.hyyys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.prinodor.mmbang.hyyys.activity.GalleryActivity;
import com.prinodor.mmbang.hyyys.adapter.DetailGalleryAdapter;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.cache2.CacheDbHelper;
import com.prinodor.mmbang.hyyys.util.Logger;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.widget.ScrollViewGallery;

import java.io.ByteArrayOutputStream;

public class MainActivity extends BaseActivity {

    private MyApplication app;

    DetailGalleryAdapter galleryAdapter;

    private ScrollViewGallery gallery;

    @Override
    protected final void onDataReceived(EmptyVo rspObject, int statusCode,
            String rspUrl, String rspString, boolean shouldHandlerAfter) {
        super.onDataReceived(rspObject, statusCode, rspUrl, rspString,
                shouldHandlerAfter);
        // Closes the dialog opened in onShowPrgressDlgClick, then shows the raw response body as a
        // toast.
        dismissProgress();

        showToast(rspString);
    }

    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("sssssssssss","hahahahahahaha");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery_about);

        app = (MyApplication)getApplication();

        gallery = (ScrollViewGallery)findViewById(R.id.gallery);
        // Data comes from the application-wide item list held by MyApplication, and the adapter is
        // also handed the gallery view itself.
        galleryAdapter = new DetailGalleryAdapter(this, app.getItems(),
                gallery);
        gallery.setAdapter(galleryAdapter);

    }

    public void onShowDlgClick(View v) {
        showAlert("test");
        Logger.debug("hh","tetas");
    }

    public void onShowGalleryClick(View v) {
        Intent intent = new Intent();
        intent.setClass(this, GalleryActivity.class);
        startActivity(intent);
    }

    public void onShowPrgressDlgClick(View v) {
        showProgress();

        RequestProxy proxy = new RequestProxy(this);
        EmptyVo vo = new EmptyVo();
        Bundle params = new Bundle();
        Handler handler = getHandler();

        proxy.deactivate();
        proxy.getRequest("http://www.baidu.com", 0, params, vo, handler);
    }

    public void onTestCacheClick(View v) {
        CacheDbHelper c = new CacheDbHelper(this);
        // Round trip: the splash drawable is decoded and PNG-encoded (the quality argument 100 is
        // ignored for lossless PNG). It is then stored under key testKey5, read back by that key,
        // and decoded again to become the clicked view's background.
        Bitmap b = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.splash);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);

        c.insert("www.baidu.com","testKey5","10月16日，服务员在合肥火车站为即将登上合肥至北京南G262次列车的旅客服务。当日，合肥至蚌埠高速铁路正式开通运营。合蚌高铁是京沪高铁与沪汉蓉客运专线间的高速连通线，也是北京至福州客运专线的组成部分。" , baos.toByteArray(),"2012-10-16");
        byte[] data = c.findByKey("testKey5").getData();
        b = BitmapFactory.decodeByteArray(data, 0, data.length);
        v.setBackgroundDrawable(new BitmapDrawable(b));
    }
}
