/*
 * Lists the comments of one article, identified by the article_id intent extra, in a
 * pull-to-refresh list. The header loads newer comments and the footer loads older ones. Every
 * request goes through loadComments, which adds gt (after the first item's addedOn) or lt (before
 * the last item's). onDataReceived then checks the reply URL for those markers to decide where new
 * items go and which refresh indicator to stop. items is the one LinkedList shared with
 * CommentAdapter; its first element is treated as the newest and its last as the oldest. onResume
 * asks for newer comments each time, so coming back to the screen fetches anything after the first
 * item.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.adapter.CommentAdapter;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.util.DisplayUtil;
import com.prinodor.mmbang.hyyys.util.DraftStore;
import com.prinodor.mmbang.hyyys.model.CommentItem;
import com.prinodor.mmbang.hyyys.model.EmptyVo;
import com.prinodor.mmbang.hyyys.network.RequestProxy;
import com.prinodor.mmbang.hyyys.widget.CommentDialog;
import com.prinodor.mmbang.hyyys.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {

    private CommentAdapter commentAdapter;

    private PullToRefreshView refreshView;

    private ListView listView;

    /**
     * Created in onCreate and handed to CommentAdapter; all inserts happen in onDataReceived, and
     * the list is never cleared.
     */
    LinkedList<CommentItem> items;

    /**
     * Passes this screen's article_id on (0 when the extra is absent), so the writer posts to the
     * same article.
     */
    final void openCommentWriter() {
        Intent intent = new Intent();
        intent.setClass(this, CommentWriteActivity.class);
        intent.putExtra("article_id", getIntent().getIntExtra("article_id", 0));
        startActivity(intent);
    }

    // Lets the refresh listeners trigger a load of newer or older comments.
    static void requestComments(CommentListActivity activity, boolean isTop) {
        activity.loadComments(isTop);
    }

    /**
     * Requests comments newer than the first item when isTop, otherwise older
     * than the last one; with an empty list the progress dialog is shown.
     *
     * @param isTop
     */
    private void loadComments(boolean isTop) {
        RequestProxy proxy = new RequestProxy(this);
        EmptyVo vo = new EmptyVo();
        Bundle params = new Bundle();
        params.putString("article_id",
                String.valueOf(getIntent().getIntExtra("article_id", 0)));
        // With no items there is no addedOn to page from, so the request carries neither gt nor lt
        // and fetches the first page under a progress dialog.
        int len = items.size();
        if (len > 0) {
            if (isTop) {
                params.putString("gt", items.get(0).addedOn);
            } else {
                params.putString("lt", items.get(len - 1).addedOn);
            }
        } else {
            showProgress();
        }
        String url = serverUrl+"/open/article/comments/";
        Handler handler = getHandler();
        proxy.deactivate();
        proxy.getRequest(url, 0, params, vo, handler);
    }

    @Override
    protected final void onDataReceived(EmptyVo rspObject, int statusCode,
            String rspUrl, String rspString, boolean shouldHandlerAfter) {
        super.onDataReceived(rspObject, statusCode, rspUrl, rspString,
                shouldHandlerAfter);

        dismissProgress();
        try {
            JSONObject json = new JSONObject(rspString);
            {
                JSONArray array = json.getJSONArray("data");
                int len = array.length();
                int top = 0;
                for (int i = 0; i < len; i++) {
                    JSONObject obj = (JSONObject)array.get(i);
                    CommentItem item = new CommentItem();
                    item.id = obj.getInt("id");
                    item.addedOn = obj.getString("added_on");
                    item.time = obj.getString("time");
                    item.content = obj.getString("content");
                    item.nickName = obj.getString("nick_name");
                    if (obj.has("quote")) {
                        JSONObject quote = obj.getJSONObject("quote");
                        if (quote.has("nick_name")) {
                          item.quoteNickName = quote.getString("nick_name");
                          item.quoteContent = quote.getString("content");
                        }
                    }

                    // Items from a gt reply are inserted at positions 0, 1, 2, and so on, so they
                    // keep the server's order ahead of the old ones: with [x, y] and a reply of
                    // [a, b], the list becomes [a, b, x, y]. Items from lt replies go to the end,
                    // and a reply with neither marker is appended too.
                    if (rspUrl.contains("gt=")) {
                        items.add(top++, item);
                    } else if (rspUrl.contains("lt=")) {
                        items.addLast(item);
                    } else {
                        items.add(item);
                    }
                }

                // Only the header indicator gets a timestamp; the first, unmarked load stops
                // neither indicator.
                String ts = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss")
                        .format(new Date());
                if (rspUrl.contains("gt=")) {
                    refreshView.onHeaderRefreshComplete(ts);
                }
                if (rspUrl.contains("lt=")) {
                    refreshView.onFooterRefreshComplete();
                }
                commentAdapter.notifyDataSetChanged();

                // The empty-state guide text is shown only while the adapter has no rows.
                TextView countView = (TextView)findViewById(R.id.noneGuideTxt);
                if (commentAdapter.getCount() > 0) {
                    countView.setVisibility(View.GONE);
                } else {
                    countView.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onAddCommentClick(View v) {
        String nickName = DraftStore.getNickName(this.getApplication());
        // Without a saved nickname, a CommentDialog 90dp narrower than the screen is shown first
        // and its dismiss listener takes over from there; otherwise the writer opens at once.
        if(nickName.equals("")){
            CommentDialog dialog = new CommentDialog(this);
            dialog.show();
            WindowManager.LayoutParams params=dialog.getWindow().getAttributes();
            params.width=this.getWindowManager().getDefaultDisplay().getWidth()-DisplayUtil.dipToPx(this, 90);
            dialog.getWindow().setAttributes(params);
            dialog.setOnDismissListener(new CommentDialogDismissListener(this, dialog));
        }else{
            openCommentWriter();
        }
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        items = new LinkedList<CommentItem>();
        commentAdapter = new CommentAdapter(this, items);
        listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(commentAdapter);
        // Row clicks, header refresh and footer load-more are each handled by a separate listener
        // class that receives this activity.
        listView.setOnItemClickListener(new CommentItemClickListener(this));
        refreshView = (PullToRefreshView)findViewById(R.id.main_pull_refresh_view);
        refreshView.setOnHeaderRefreshListener(new CommentRefreshListener(this));
        refreshView.setOnFooterRefreshListener(new CommentLoadMoreListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadComments(true);

    }

}
