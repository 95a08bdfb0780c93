/*
 * Robolectric tests for the comment screens, each run against a StubServer started in setUp and
 * stopped in tearDown. They open CommentListActivity, CommentWriteActivity and MyCmtListActivity
 * through TestSupport and drive them with clicks, synthetic drags on the pull-refresh view and
 * dialog input. They check both what the screens show and what the server holds afterwards, read
 * back through comments(). Comments are often seeded by posting straight to the server from
 * another device id, so a screen sees them only after fetching. The static helpers at the end
 * build intents, read row text, fake a vertical drag and find buttons by their label.
 */
package com.prinodor.mmbang.hyyys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.activity.CommentListActivity;
import com.prinodor.mmbang.hyyys.activity.CommentWriteActivity;
import com.prinodor.mmbang.hyyys.activity.MyCmtListActivity;
import com.prinodor.mmbang.hyyys.model.ArticleItem;
import com.prinodor.mmbang.hyyys.model.CommentItem;
import com.prinodor.mmbang.hyyys.util.DeviceUtil;
import com.prinodor.mmbang.hyyys.util.DraftStore;
import com.prinodor.mmbang.hyyys.widget.CommentDialog;
import com.prinodor.mmbang.hyyys.wxapi.WXEntryActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 16-19: comment list, writing comments and replies, voice input, my replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * Held so that tearDown stops the same instance setUp started.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commentListLoadsNewerAndOlderByPulling() throws Exception {
        // Article 101's first page is 10 rows, newest first: row 0 is the 12th comment and row 9
        // the 3rd, so the 2nd and 1st remain for a later pull-up.
        CommentListActivity screen = TestSupport.open(CommentListActivity.class, list(CommentListActivity.class, 101));
        ListView list = (ListView) screen.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getCount() == 10);
        assertTrue(content(list, 0).startsWith("第12条评论"));
        assertTrue(content(list, 9).startsWith("第3条评论"));
        assertEquals(View.GONE, screen.findViewById(R.id.noneGuideTxt).getVisibility());

        // Posted directly to the server under another device id, so the open screen shows it only
        // after a refresh.
        TestSupport.postComment(server.baseUrl(), 101, "other-device", "路人乙", "刚发的新评论", null);
        View pull = screen.findViewById(R.id.main_pull_refresh_view);
        // A 200 px downward drag from near the top is the pull-to-refresh gesture; the new comment
        // lands at row 0, making 11 rows.
        drag(pull, 40, 240);
        TestSupport.waitFor(() -> list.getCount() == 11);
        assertEquals("刚发的新评论", content(list, 0));
        String header = ((TextView) ((ViewGroup) pull).getChildAt(0)).getText().toString();
        // The header also shows today's date as the last update; only the prefix is compared, so
        // the time part does not matter.
        assertTrue(header, header.startsWith("下拉刷新\n最后更新: " + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));

        // Selecting the last row first puts the list at its bottom, so the upward drag that
        // follows loads older comments instead of scrolling.
        list.setSelection(list.getCount() - 1);
        TestSupport.settle();
        drag(pull, 300, 100);
        // The older page holds only the two remaining comments: 11 + 2 = 13 rows, with the 2nd and
        // 1st at the end.
        TestSupport.waitFor(() -> list.getCount() == 13);
        assertTrue(content(list, 11).startsWith("第2条评论"));
        assertTrue(content(list, 12).startsWith("第1条评论"));
    }

    @Test
    public void emptyCommentListShowsGuideAndTakesNoPull() {
        // Article 105 has no comments on the server, so the guide text appears and the list stays
        // empty.
        CommentListActivity screen = TestSupport.open(CommentListActivity.class, list(CommentListActivity.class, 105));
        TestSupport.waitFor(() -> screen.findViewById(R.id.noneGuideTxt).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen.findViewById(R.id.list)).getCount());

        ViewGroup pull = (ViewGroup) screen.findViewById(R.id.main_pull_refresh_view);
        // Both directions are tried; with an empty list, neither drag should start a load or leave
        // the header or footer changed.
        drag(pull, 40, 240);
        drag(pull, 300, 100);
        TestSupport.settle();
        assertEquals("下拉刷新", ((TextView) pull.getChildAt(0)).getText().toString());
        assertEquals("上拉加载更多", ((TextView) pull.getChildAt(pull.getChildCount() - 1)).getText().toString());
        // A header height of 0 shows the downward drag was not taken, which matches the idle
        // labels checked above.
        assertEquals(0, pull.getChildAt(0).getLayoutParams().height);
    }

    @Test
    public void addCommentAsksNickNameThenPostsSigned() throws Exception {
        CommentListActivity screen = TestSupport.open(CommentListActivity.class, list(CommentListActivity.class, 102));
        TestSupport.waitFor(() -> ((ListView) screen.findViewById(R.id.list)).getCount() == 2);
        // No nick name is stored yet, so the post button first opens CommentDialog to ask for one.
        button(screen, "发表").performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.editNickName)).setText("小王");
        dialog.findViewById(R.id.btnConfirm).performClick();
        // Idling lets work the confirm handler posted to the main looper run before the saved name
        // and started activity are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小王", DraftStore.getNickName(TestSupport.app()));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentWriteActivity.class.getName(), next.getComponent().getClassName());
        // The writer intent carries the article id taken from the list screen's own intent.
        assertEquals(102, next.getIntExtra("article_id", 0));

        CommentWriteActivity writer = TestSupport.open(CommentWriteActivity.class, next);
        EditText input = (EditText) writer.findViewById(R.id.editTextInput);
        // 150 characters go in, but the field keeps 140 and the counter reads 140/140, so input is
        // capped at 140.
        char[] tooLong = new char[150];
        Arrays.fill(tooLong, '好');
        input.setText(new String(tooLong));
        assertEquals(140, input.length());
        assertEquals("140/140", ((TextView) writer.findViewById(R.id.textCount)).getText().toString());
        input.setText("视差原来如此");
        button(writer, "发表").performClick();
        TestSupport.waitFor(() -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(writer.isFinishing());
        // comments() lists newest first, so index 0 is the post just made; its nick_name shows the
        // saved name was sent with it.
        JSONObject newest = comments(server, 102).getJSONObject(0);
        assertEquals("视差原来如此", newest.getString("content"));
        assertEquals("小王", newest.getString("nick_name"));
    }

    @Test
    public void nickNameDialogClosedWithoutOkOpensNothing() {
        CommentListActivity screen = TestSupport.open(CommentListActivity.class, list(CommentListActivity.class, 102));
        button(screen, "发表").performClick();
        CommentDialog dialog = (CommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editNickName)).setText("小王");
        // cancel() closes the dialog without the confirm button, so the typed name must not be
        // saved and no writer opens.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // With nothing saved, getNickName yields an empty string, not null.
        assertEquals("", DraftStore.getNickName(TestSupport.app()));

        // with a saved name the writer opens at once
        DraftStore.save(TestSupport.app(), "小王");
        button(screen, "发表").performClick();
        assertEquals(CommentWriteActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writerRefusesEmptyContentAndShowsServerRefusal() throws Exception {
        DraftStore.save(TestSupport.app(), "小王");
        CommentWriteActivity writer = TestSupport.open(CommentWriteActivity.class, list(CommentWriteActivity.class, 102));
        ((EditText) writer.findViewById(R.id.editTextInput)).setText("   ");
        // Content of only spaces is turned down before sending: a toast appears and the writer
        // stays open.
        button(writer, "发表").performClick();
        assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        // Article 102 still holds only its two existing comments, so nothing reached the server.
        assertEquals(2, comments(server, 102).length());
        assertFalse(writer.isFinishing());

        // Article 999 does not exist on the server; the post is sent, the server's refusal comes
        // back as a toast, and the writer stays open.
        CommentWriteActivity noArticle = TestSupport.open(CommentWriteActivity.class, list(CommentWriteActivity.class, 999));
        ((EditText) noArticle.findViewById(R.id.editTextInput)).setText("写给不存在的文章");
        button(noArticle, "发表").performClick();
        TestSupport.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(noArticle.isFinishing());
    }

    @Test
    public void tappedCommentIsRepliedWithQuote() throws Exception {
        DraftStore.save(TestSupport.app(), "小王");
        CommentListActivity screen = TestSupport.open(CommentListActivity.class, list(CommentListActivity.class, 102));
        ListView list = (ListView) screen.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getCount() == 2);
        assertEquals("原来是视差，长知识了。", content(list, 1));
        // Tapping a row hands that comment to the next screen as the serializable extra cvo, which
        // the writer quotes.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("原来是视差，长知识了。", ((CommentItem) next.getSerializableExtra("cvo")).content);

        CommentWriteActivity writer = TestSupport.open(CommentWriteActivity.class, next);
        // The writer's tip line names the author of the comment being replied to.
        assertEquals("回复 晴天:", ((TextView) writer.findViewById(R.id.tiptxt)).getText().toString());
        ((EditText) writer.findViewById(R.id.editTextInput)).setText("同意");
        button(writer, "发表").performClick();
        TestSupport.waitFor(() -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server stores the reply with a quote object holding the tapped comment's author and
        // text.
        JSONObject quote = comments(server, 102).getJSONObject(0).getJSONObject("quote");
        assertEquals("晴天", quote.getString("nick_name"));
        assertEquals("原来是视差，长知识了。", quote.getString("content"));
    }

    @Test
    public void voiceInputAppendsToComment() {
        CommentWriteActivity writer = TestSupport.open(CommentWriteActivity.class, list(CommentWriteActivity.class, 102));
        EditText input = (EditText) writer.findViewById(R.id.editTextInput);
        input.setText("我觉得");
        // The voice button opens a dialog with a plain text input; its OK button appends the text
        // to what is already typed instead of replacing it.
        button(writer, "语音").performClick();
        Dialog voice = ShadowDialog.getLatestDialog();
        assertTrue(voice.isShowing());
        ((EditText) voice.findViewById(android.R.id.input)).setText("很有意思");
        // button1 is the dialog's positive button.
        voice.findViewById(android.R.id.button1).performClick();
        assertEquals("我觉得很有意思", input.getText().toString());
        assertFalse(voice.isShowing());
    }

    @Test
    public void myRepliesPageAndOfferReplyOrArticle() throws Exception {
        // The device id is how the server tells which comments belong to this user, so a comment
        // posted with it counts as the user's own.
        String me = DeviceUtil.getDeviceId(TestSupport.app());
        TestSupport.postComment(server.baseUrl(), 102, me, "我", "我的评论", null);
        int mine = comments(server, 102).getJSONObject(0).getInt("id");
        // Eleven replies quote that comment, more than one page: the first load shows 10, newest
        // first (回复11 down to 回复2), leaving 回复1 for load-more.
        for (int i = 1; i <= 11; i++) {
            TestSupport.postComment(server.baseUrl(), 102, "other-device", "别人", "回复" + i, mine);
        }
        MyCmtListActivity screen = TestSupport.open(MyCmtListActivity.class, new Intent(TestSupport.app(), MyCmtListActivity.class));
        ListView list = (ListView) screen.findViewById(R.id.list);
        TestSupport.waitFor(() -> list.getCount() == 10);
        View row = list.getAdapter().getView(0, null, list);
        // Each row names the replier and the user and shows the title of the article the reply
        // belongs to.
        assertEquals("别人 回复 我", ((TextView) row.findViewById(R.id.addNickName)).getText().toString());
        assertEquals("月亮为什么总跟着人走", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("回复11", content(list, 0));
        assertEquals("回复2", content(list, 9));

        // A twelfth reply appears only after a pull-down, at row 0, making 11 rows.
        TestSupport.postComment(server.baseUrl(), 102, "other-device", "别人", "回复12", mine);
        View pull = screen.findViewById(R.id.main_pull_refresh_view);
        drag(pull, 40, 240);
        TestSupport.waitFor(() -> list.getCount() == 11);
        assertEquals("回复12", content(list, 0));
        list.setSelection(list.getCount() - 1);
        TestSupport.settle();
        // Pulling up at the bottom loads the one oldest reply left, 回复1, as row 11.
        drag(pull, 300, 100);
        TestSupport.waitFor(() -> list.getCount() == 12);
        assertEquals("回复1", content(list, 11));

        // A row tap offers two choices; index 1 opens the article in WXEntryActivity with from=3
        // and the article as magazineItem.
        AlertDialog choice = tapReply(list);
        assertEquals(Arrays.asList("回复", "查看文章"), Arrays.asList(shadowOf(choice).getItems()));
        choice.getListView().performItemClick(null, 1, 1);
        Intent article = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(3, article.getIntExtra("from", 0));
        assertEquals("月亮为什么总跟着人走", ((ArticleItem) article.getSerializableExtra("magazineItem")).title);

        // Index 0 opens the writer with the tapped reply, row 0 (回复12), passed as cvo.
        tapReply(list).getListView().performItemClick(null, 0, 0);
        Intent reply = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentWriteActivity.class.getName(), reply.getComponent().getClassName());
        // A name is saved before the writer opens, as in the other posting tests, so one is at
        // hand when it posts.
        DraftStore.save(TestSupport.app(), "我");
        CommentWriteActivity writer = TestSupport.open(CommentWriteActivity.class, reply);
        assertEquals("回复 别人:", ((TextView) writer.findViewById(R.id.tiptxt)).getText().toString());
        ((EditText) writer.findViewById(R.id.editTextInput)).setText("谢谢");
        button(writer, "发表").performClick();
        TestSupport.waitFor(() -> "评论发表成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sent = comments(server, 102).getJSONObject(0);
        assertEquals("谢谢", sent.getString("content"));
        // The message includes the cvo id from the intent, so a failure shows which comment the
        // writer was given.
        assertEquals("the reply must quote 回复12 (quote_id sent from cvo.id "
                + ((CommentItem) reply.getSerializableExtra("cvo")).id + ")",
                "回复12", sent.getJSONObject("quote").optString("content"));
    }

    /**
     * Clicks row 0 and returns the latest alert dialog, the choice the screen shows in response.
     */
    private static AlertDialog tapReply(ListView list) {
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Builds an intent for any of the comment screens, carrying the article_id extra they read.
     */
    static Intent list(Class<? extends Activity> type, int articleId) {
        return new Intent(TestSupport.app(), type).putExtra("article_id", articleId);
    }

    /**
     * Builds a fresh view for position i from the adapter instead of reading an on-screen child,
     * so rows that are not laid out can also be read.
     */
    static String content(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content)).getText().toString();
    }

    /** A finger pressed at fromY, moved to toY in four steps and lifted. */
    static void drag(View view, float fromY, float toY) {
        // All events share the down time t; moves come 20 ms apart and the lift at t+100 with x
        // fixed at 100. Example: drag(view, 40, 240) moves through y 90, 140, 190 and 240.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Searches the whole window from the decor view for a Button whose label matches exactly,
     * failing the test if none exists.
     */
    static Button button(Activity activity, String text) {
        Button found = find(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no button " + text);
        }
        return found;
    }

    /**
     * Depth-first in child order, so when two buttons share a label the earlier one is returned.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = find(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The article's newest comments as the server now holds them. */
    static JSONArray comments(StubServer server, int articleId) throws Exception {
        // Queries the server's comment endpoint for the article and returns its data array, which
        // the tests read newest first.
        return new JSONObject(TestSupport.http(server.baseUrl() + "/open/article/comments/?article_id=" + articleId, null))
                .getJSONArray("data");
    }
}
