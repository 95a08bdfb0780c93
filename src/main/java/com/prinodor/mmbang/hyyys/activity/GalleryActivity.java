package com.prinodor.mmbang.hyyys.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.adapter.ArticleListAdapter;
import com.prinodor.mmbang.hyyys.adapter.GalleryAdapter;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.cache.CacheUtil;
import com.prinodor.mmbang.hyyys.image.ImageLoader;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.util.ArticleReadStore;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.util.VersionUtils;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.ContentBlock;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.model.ImageInfo;
import com.prinodor.mmbang.hyyys.model.MediaInfo;
import com.prinodor.mmbang.hyyys.widget.OnGalleryBackToStartListener;
import com.prinodor.mmbang.hyyys.widget.OnGalleryPageChangeListener;
import com.prinodor.mmbang.hyyys.widget.OnLoadMoreListener;
import com.prinodor.mmbang.hyyys.widget.OnPullRefreshListener;
import com.prinodor.mmbang.hyyys.widget.SuperGallery;
import com.prinodor.mmbang.hyyys.widget.SuperListView;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryActivity extends BaseActivity implements OnGalleryPageChangeListener, OnGalleryBackToStartListener,
        OnPullRefreshListener, OnLoadMoreListener {
    public SuperGallery gallery;
    private GalleryAdapter galleryAdapter;
    public SuperListView listView;
    private ArticleListAdapter listAdapter;
    public ArrayList<ArticleItem> items;
    public ArrayList<ArticleItem> favorites;
    private long order = 0;
    private int lastPage = 0;
    Context context;
    RelativeLayout loadMoreBar;

    /**
     * 失败重试
     */
    private LinearLayout failedToReloadBar;

    boolean exitPrompted = false;

    private TextView countText;
    Handler galleryHandler = new GalleryHandler(this);

    /**
     * Does nothing when flag is 0. Any other value fades the bar out over 700 ms.
     */
    private void hideLoadMoreBar(int flag) {
        if (flag != 0) {
            AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
            fadeOut.setDuration(700);
            loadMoreBar.startAnimation(fadeOut);
            fadeOut.setAnimationListener(new GalleryFadeOutListener(this));
        }
    }

    private void loadArticles(int page, boolean isFeature) {
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo params = new EmptyVo();
        Bundle bundle = new Bundle();
        bundle.putLong("order", order);
        bundle.putString("device", DeviceUtil.getDeviceId(this));
        bundle.putString("group", "mobile_a");
        if (isFeature)
            bundle.putInt("featured", 1);
        String url = serverUrl + "/open/article/list/";
        Handler handler = getHandler();
        proxy.deactivate();
        proxy.getRequest(url, page, bundle, params, handler);
        String totalUrl = proxy.getRequestUrl();
        Log.e("totalUrl", totalUrl);
        // The cache is consulted only while the target list is empty. It is keyed by the full
        // request URL and is replayed synchronously with fromCache set, so it is not written back.
        // With no cached copy, the progress indicator covers the wait.
        if (items.size() <= 0 && !isFeature) {
            String result = CacheUtil.loadString(this, totalUrl);
            if (result != null && result.length() > 0) {
                onDataReceived(params, page, totalUrl, result, true);

            } else {
                showProgress();
            }
        }

        if (favorites.size() <= 0 && isFeature) {
            String result = CacheUtil.loadString(this, totalUrl);
            if (result != null && result.length() > 0) {
                onDataReceived(params, page, totalUrl, result, true);
            } else {
                showProgress();
            }
        }

    }

    /**
     * Always fetches page 0 with order 0 and bypasses the cache. The fresh response then replaces
     * the list in onDataReceived.
     */
    private void refreshArticles(boolean isFeature) {
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo params = new EmptyVo();
        Bundle bundle = new Bundle();
        bundle.putLong("order", 0);
        bundle.putString("device", DeviceUtil.getDeviceId(this));
        if (isFeature)
            bundle.putInt("featured", 1);
        String url = serverUrl + "/open/article/list/";
        Handler handler = getHandler();
        proxy.deactivate();
        proxy.getRequest(url, 0, bundle, params, handler);
        showProgress();

    }

    private void checkUpdate() {
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo params = new EmptyVo();
        Bundle bundle = new Bundle();
        bundle.putString("app", "APP_ID_PLACEHOLDER");
        bundle.putString("version", VersionUtils.getVersionName(this));
        String url = serverUrl + "/open/app/check_update/";
        Handler handler = getHandler();
        proxy.deactivate();
        proxy.getRequest(url, 255, bundle, params, handler);
    }

    @Override
    public final void onPageChanged() {
        // Opens the featured item at the gallery's selected position, but only once the featured
        // list has entries.
        if (favorites.size() > 0) {
            openArticle((int) this.gallery.getSelectedItemId(), 1);
        }

    }

    public final void openArticle(int index, int favorite) {
        // Out-of-range indices are ignored. favorite == 1 picks the featured list, any other value
        // the normal list. The value is passed on as "from".
        if (index < 0 || index > (favorite == 1 ? favorites : items).size() - 1)
            return;

        ArticleItem item;
        Intent intent = new Intent();
        intent.setClass(this, WXEntryActivity.class);
        if (favorite == 1) {
            item = favorites.get(index);
        } else {
            item = items.get(index);
        }
        intent.putExtra("magazineItem", item);
        intent.putExtra("selectIndex", index);
        intent.putExtra("from", favorite);
        startActivityForResult(intent, 0);
    }

    @Override
    protected final void onDataReceived(EmptyVo params, int flag, String url, String result, boolean fromCache) {
        Log.e("updateUi", "flag=" + flag);
        super.onDataReceived(params, flag, url, result, fromCache);

        switch (flag) {

        // Flag 255 is the update check sent by checkUpdate.
        case 255:
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("success")) {
                    JSONObject data = json.getJSONObject("data");
                    boolean hasUpdate = data.getBoolean("has_update");
                    if (hasUpdate) {
                        final String downloadUrl = data.getString("download_url");
                        String newVersion = data.getString("new_version");

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("发现了新版本：" + newVersion + "\r\n确定更新？");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new GalleryConfirmListener(this, downloadUrl));
                        builder.setNegativeButton("取消", new GalleryDismissListener(this));
                        builder.create().show();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            break;
        // Flag 85 is the unread reply count requested in onResume. It is mirrored into the
        // application so other screens can read it.
        case 85:

            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("success")) {
                    JSONObject data = json.getJSONObject("data");
                    int count = data.getInt("unread_count");

                    if (count > 0) {
                        countText.setText("" + count);
                        countText.setVisibility(View.VISIBLE);
                        ((MyApplication) getApplication()).unreadCount = count;
                    } else {
                        countText.setVisibility(View.GONE);
                        ((MyApplication) getApplication()).unreadCount = count;
                    }

                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            break;
        // Any flag other than 255 and 85 is an article page number: 0 is the first normal page and
        // -1 the featured list from onCreate.
        default:

            dismissProgress();
            SharedPreferences prefs = this.getApplication().getSharedPreferences("newAdd",
                    MODE_PRIVATE);
            // Read before this response is merged, so isNew compares against the top order of the
            // previous fresh first page. That value is overwritten further down.
            long lastOrder = prefs.getLong("lastorder", 0);
            Log.e("jsonUrl", url);
            // A fresh first page replaces the list and becomes the cache entry for its full URL.
            // Later pages and cached replays append instead.
            if (flag == 0 && !url.contains("featured") && !fromCache) {
                this.items.clear();
                CacheUtil.saveString(this, url, result);
            }
            // Featured requests carry a "featured" parameter, so the URL alone tells the two lists
            // apart. Any fresh featured response replaces the gallery list, whatever its page.
            if (url.contains("featured") && !fromCache) {
                this.favorites.clear();
                CacheUtil.saveString(this, url, result);
            }
            // A JSONException stops parsing at the bad entry. Entries added before it stay in the
            // list, and the "lastorder" step below still runs.
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("success")) {
                    JSONArray array = json.getJSONArray("data");
                    int size = array.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject o = array.getJSONObject(i);
                        ArticleItem item = new ArticleItem();
                        item.id = o.getInt("id");
                        item.title = o.getString("title");
                        item.summary = o.getString("summary");
                        item.author = o.getString("author");
                        item.isFeatured = o.getBoolean("is_featured");
                        item.shareContents = o.getString("share_contents");
                        item.iconUrl = o.getString("icon_url");
                        item.bgUrl = o.getString("bg_url");
                        item.order = o.getLong("order");
                        item.webUrl = o.getString("web_url");
                        item.type = o.getString("article_type");
                        item.user = o.getInt("user");
                        item.tags = o.getString("tags");
                        item.favorite = o.getBoolean("is_bookmarked");
                        item.commentCount = o.getInt("num_of_comments");

                        // Only seeds an entry for ids not yet stored, so a read state already
                        // recorded is never overwritten by the item's default.
                        if (!ArticleReadStore.contains(this.getApplication(), String.valueOf(item.id))) {
                            ArticleReadStore.put(this.getApplication(), String.valueOf(item.id),
                                    Boolean.valueOf(item.isRead));
                        }

                        MediaInfo audio = new MediaInfo();
                        JSONObject audioObj = o.getJSONObject("audio");
                        // The audio object may be empty. The item then still gets a MediaInfo,
                        // with default fields.
                        if (audioObj.has("length")) {
                            audio.length = audioObj.getInt("length");
                            audio.duration = audioObj.getString("length_human");
                            audio.url = audioObj.getString("link");
                        }

                        if (o.has("test_url")) {
                            item.testUrl = o.getString("test_url");
                        }
                        item.audio = audio;
                        ImageInfo image = new ImageInfo();
                        JSONObject imageObj = o.getJSONObject("photo");
                        image.url = imageObj.getString("mobile_large_url");
                        image.mobileUrl = imageObj.getString("mobile_url");
                        image.thumbUrl = imageObj.getString("thumb_url");
                        image.originalUrl = imageObj.getString("original_url");
                        item.image = image;

                        ArrayList<ContentBlock> contentBlocks = new ArrayList<ContentBlock>();
                        JSONArray blocks = o.getJSONArray("paragraphs");
                        int blockSize = blocks.length();
                        for (int k = 0; k < blockSize; k++) {
                            JSONObject temp = blocks.getJSONObject(k);

                            ContentBlock contentBlockItem = new ContentBlock();
                            contentBlockItem.text = temp.getString("content");
                            contentBlockItem.link = temp.getString("external_link");

                            JSONObject photoObj = temp.getJSONObject("photo");
                            // Paragraph photo and audio are optional and are detected by key
                            // presence. Without them, image and media stay unset.
                            if (photoObj.has("mobile_large_url")) {
                                ImageInfo blockImage = new ImageInfo();
                                blockImage.url = photoObj.getString("mobile_large_url");
                                blockImage.mobileUrl = photoObj.getString("mobile_url");
                                blockImage.originalUrl = photoObj.getString("original_url");
                                blockImage.thumbUrl = photoObj.getString("thumb_url");
                                contentBlockItem.image = blockImage;
                            }

                            JSONObject blockAudioObj = temp.getJSONObject("audio");
                            if (blockAudioObj.has("link")) {
                                MediaInfo blockAudio = new MediaInfo();
                                blockAudio.duration = blockAudioObj.getString("length_human");
                                blockAudio.summary = blockAudioObj.getString("description");
                                blockAudio.url = blockAudioObj.getString("link");
                                blockAudio.title = blockAudioObj.getString("title");

                                contentBlockItem.media = blockAudio;
                            }
                            contentBlockItem.heading = temp.getString("title");
                            contentBlocks.add(contentBlockItem);

                        }
                        item.contents = contentBlocks;

                        if (!url.contains("featured")) {

                            // newer than the last order seen on a fresh first page
                            if (item.order > lastOrder) {
                                item.isNew = true;
                            } else {
                                item.isNew = false;
                            }
                            this.items.add(item);
                        } else {
                            this.favorites.add(item);
                        }

                    }

                    if (!url.contains("featured")) {
                        // An empty page means the end of the list. The tag lookup keeps the "done"
                        // footer from being added twice.
                        if (size > 0) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            if (listView.findViewWithTag("done") == null) {
                                LinearLayout footView = (LinearLayout) LayoutInflater.from(this).inflate(
                                        R.layout.item_list_foot, null);
                                footView.setTag("done");
                                listView.addFooterView(footView);
                            }
                        }
                    }
                    if (url.contains("featured")) {
                        galleryAdapter.notifyDataSetChanged();
                        // Auto-scroll only starts with at least two featured items; a single page
                        // has nothing to scroll to.
                        if (this.favorites.size() > 1) {
                            this.gallery.startAutoScroll();
                        }
                    }
                    // Flag 0 leaves the bar alone, since the first page never fades it in.
                    hideLoadMoreBar(flag);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a network-fresh first page of the normal list moves the "lastorder" mark,
            // removes the end footer and scrolls to the top. Cached or later pages leave all three
            // alone.
            if (flag == 0 && !url.contains("featured") && !fromCache && this.items.size() > 0) {
                ArticleItem item = items.get(0);
                SharedPreferences.Editor localEditor = this.getApplication().getSharedPreferences(
                        "newAdd", MODE_PRIVATE).edit();
                localEditor.putLong("lastorder", item.order);
                localEditor.commit();

                View foot = listView.findViewWithTag("done");
                if (foot != null) {
                    listView.removeFooterView(foot);
                }
                listView.setSelectionFromTop(0, 0);
            }
            break;
        }

    }

    final void setGalleryDataAdapter() {
        gallery.setAdapter(galleryAdapter);
    }

    @Override
    public final void onBackToStart() {

        Toast.makeText(this, "已经滑动至首页了", Toast.LENGTH_SHORT).show();

    }

    @Override
    public final void showNetworkError() {
        super.showNetworkError();
        this.hideLoadMoreBar(1);
        // The retry bar appears only when nothing is shown. With items on screen, only the
        // load-more bar is faded out.
        if (items.size() <= 0) {
            failedToReloadBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onLoadMore() {
        loadMoreArticles();
    }

    @Override
    public final void loadMoreArticles() {

        // A visible load-more bar means a load is already running. Loading is also skipped while
        // the list is empty or the end footer is present.
        if (loadMoreBar.getVisibility() != View.VISIBLE && items.size() > 0
                && listView.findViewWithTag("done") == null) {
            // Pages hold 10 items, so a count that is not a multiple of 10 means the last page
            // came back short and there is nothing more to fetch. Only the "done" footer is added
            // then.
            if (items.size() % 10 != 0) {
                if (listView.findViewWithTag("done") == null) {
                    LinearLayout footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_list_foot,
                            null);
                    footView.setTag("done");
                    listView.addFooterView(footView);
                }
            } else {

                // Must be set before loadArticles runs, because that method reads this field into
                // the "order" parameter.
                order = items.get(items.size() - 1).order;
                AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                fadeIn.setDuration(700);
                loadMoreBar.startAnimation(fadeIn);
                fadeIn.setAnimationListener(new GalleryFadeInListener(this));

                // The next page index follows from the count, e.g. 30 items gives page 3. The
                // order of the last item, set just above, is sent as the cursor.
                int page = items.size() / 10;
                loadArticles(page, false);
            }

        }
    }

    public void onAboutActivityClick(View view) {
        Intent i = new Intent();
        i.setClass(this, AppRecommendActivity.class);
        startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 0:
            // Request code 0 comes from openArticle. The list redraws only when a result Intent
            // was returned.
            if (data != null) {
                listAdapter.notifyDataSetChanged();
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scroll_gallery);
        context = this;
        // Both lists belong to the application and are shared with the adapters. Adapters see
        // every clear and add, and the data outlives this activity.
        MyApplication app = (MyApplication) this.getAppInstance();
        items = app.getItems();
        favorites = app.getFavorites();

        countText = (TextView) this.findViewById(R.id.countText);

        LinearLayout headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_list_head, null);
        gallery = (SuperGallery) headView.findViewById(R.id.gallery);
        // The gallery and the list each get their own ImageLoader.
        ImageLoader imageLoader = new ImageLoader(this);

        galleryAdapter = new GalleryAdapter(this, this.favorites, imageLoader, gallery);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnBackToStartListener(this);
        gallery.setOnPageChangeListener(this);

        listView = (SuperListView) this.findViewById(R.id.listView);
        imageLoader = new ImageLoader(this);

        listAdapter = new ArticleListAdapter(this, items, imageLoader, listView);

        listView.addHeaderView(headView);
        listView.setAdapter(listAdapter);// 添加ListView的Adapter
        listView.setListener(this);

        listView.setOnItemClickListener(new GalleryItemClickListener(this));

        // Each row fades in over 150 ms while sliding down from one row height above. Rows start
        // half an animation apart.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(150);
        set.addAnimation(animation);
        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        listView.setLayoutAnimation(controller);

        loadMoreBar = (RelativeLayout) this.findViewById(R.id.loadMoreBar);
        failedToReloadBar = (LinearLayout) this.findViewById(R.id.failed_to_reload_bar);

        // Starts the first normal page (cache first) and the featured list (page -1). Responses
        // are told apart by flag and URL.
        this.checkUpdate();
        this.loadArticles(0, false);
        this.loadArticles(-1, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Hides the retry bar and re-issues the update check and both list requests.
     */
    public void onFailedToReloadClick(View view) {
        failedToReloadBar.setVisibility(View.GONE);
        this.checkUpdate();
        this.loadArticles(lastPage, false);
        this.loadArticles(lastPage, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press only warns and is consumed. Once the flag is set, later presses go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !exitPrompted) {
            showToast("再按一次退出程序");
            exitPrompted = true;
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    public void onLogoClick(View view) {
        this.refreshArticles(false);
        this.refreshArticles(true);
    }

    /**
     * Runs on every resume so the unread badge reflects replies made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo params = new EmptyVo();
        Bundle bundle = new Bundle();
        bundle.putString("device", DeviceUtil.getDeviceId(this));
        bundle.putString("group", "mobile_a");
        String url = serverUrl + "/open/comment/replies_count/";
        Handler handler = getHandler();
        proxy.deactivate();
        proxy.getRequest(url, 85, bundle, params, handler);
    }

}
