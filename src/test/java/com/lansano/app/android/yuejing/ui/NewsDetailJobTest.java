/*
 * Robolectric tests for a news article's detail page and its comment list, run against the backend
 * at localhost:18080. detail() opens an article from the home news list and waits for its HTML.
 * comments() opens the comment screen and waits until the footer stops saying 加载中…. Comments are
 * posted through post(), and results are mostly checked by waiting for a toast text with toast().
 * backend() reads the same comments straight from the API, so the screen can be compared with the
 * server's data.
 */
package com.lansano.app.android.yuejing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.app.android.yuejing.Host;
import com.lansano.app.android.yuejing.R;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News detail and its comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailJobTest {
    private static Activity detail(int row) throws Exception {
        Activity list = Host.home();
        ListView lv = list.findViewById(R.id.lv_news);
        // More than 12 entries are awaited so that every row the tests use, plus the two leading
        // positions, is present.
        assertTrue(Host.idleUntil(() -> lv.getAdapter().getCount() > 12, 15000));
        // Adding 2 skips the two positions ahead of the first article. A blank View stands in for
        // the clicked row.
        lv.performItemClick(new View(list), row + 2, 0);
        Activity d = Host.next(list);
        WebView web = d.findViewById(R.id.webid);
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 15000));
        return d;
    }

    private static Activity comments(int row) throws Exception {
        return comments(detail(row));
    }

    private static Activity comments(Activity d) throws Exception {
        d.findViewById(R.id.tv_common_right).performClick();
        Activity c = Host.next(d);
        // Loading is finished once the footer shows anything other than 加载中…, whether that is 更多,
        // 已加载全部 or 暂无数据.
        assertTrue(Host.idleUntil(() -> !"加载中…".equals(((TextView) c.findViewById(R.id.listview_foot_more)).getText().toString()), 15000));
        return c;
    }

    private static int shown(Activity c) {
        // Counts only the wrapped adapter's items, so header and footer views are left out.
        return ((HeaderViewListAdapter) ((ListView) c.findViewById(R.id.lv_news_comment)).getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Opens the comment dialog, enters the text and presses OK. The dialog is returned so callers
     * can check whether it stayed open.
     */
    private static Dialog post(View button, String text) {
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtneirong)).setText(text);
        dialog.findViewById(R.id.imgok).performClick();
        return dialog;
    }

    private static boolean toast(String text) {
        // Returns whether the latest toast equals the text within 10 seconds. Callers assert on
        // the result.
        return Host.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static JSONArray backend(String newsid) throws Exception {
        try (InputStream in = new URL("http://localhost:18080/yuejing/api/ss3.ashx?pp2=1&pp3=1000&pp25=" + newsid).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("rows");
        }
    }

    private static View row(ListView lv, String text) {
        // Only rows currently laid out as children are searched. A comment that has scrolled off
        // screen gives null.
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView desc = lv.getChildAt(i).findViewById(R.id.description);
            if (desc != null && desc.getText().toString().equals(text)) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    private static TextView ding(ListView lv, String text) {
        // Throws if the comment is not visible, so callers wait for the row first. The typename
        // view holds that comment's ding count.
        return row(lv, text).findViewById(R.id.typename);
    }

    @Test
    public void detailShowsArticleFavouritesSharesTakesCommentAndOpensComments() throws Exception {
        Activity d = detail(2);
        String html = shadowOf((WebView) d.findViewById(R.id.webid)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>月经量少是什么原因</h1>") && html.contains("每次月经总量少于20毫升称为月经过少。"));
        assertTrue(((TextView) d.findViewById(R.id.tv_common_right)).getText().toString().startsWith("查看评论 "));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.DATA + "/databases/iaskdocnew.db", null, SQLiteDatabase.OPEN_READWRITE);
        try {
            String[] title = {"月经量少是什么原因"};
            // Deleting any earlier favourite for this title makes the count below exact. The two
            // taps must then leave one row with oid 3 and objectType 3.
            db.delete("favorite", "objectname=?", title);
            d.findViewById(R.id.detail_botom_fav).performClick();
            d.findViewById(R.id.detail_botom_fav).performClick();
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "favorite", "objectname=? AND oid='3' AND objectType='3'", title));
            assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
        } finally {
            db.close();
        }

        d.findViewById(R.id.detail_botom_share).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("关注了新闻：月经量少是什么原因"));

        // Text made only of spaces counts as empty. It is refused, and the dialog stays open for
        // another try.
        Dialog dialog = post(d.findViewById(R.id.detail_botom_pingjia), "  ");
        assertTrue(toast("评价不能为空呀！") && dialog.isShowing());
        String mine = "详情页评论" + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.edtneirong)).setText(mine);
        dialog.findViewById(R.id.imgok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(toast("评价已提交！"));

        Activity c = comments(d);
        assertTrue(c instanceof NewsCommentActivity);
        assertTrue(Host.idleUntil(() -> row(c.findViewById(R.id.lv_news_comment), mine) != null, 5000));
        assertEquals("健康资讯", ((TextView) c.findViewById(R.id.tv_common_title)).getText().toString());
    }

    @Test
    public void unknownNewsAndPostWithNetworkDownAreToldToTheUser() throws Exception {
        Host.start();
        // News id 99999 is unknown to the backend. The screen reports no result and dismisses its
        // loading dialog.
        Activity d = Robolectric.buildActivity(NewsDetailActivity.class, new Intent().putExtra("id", "99999")).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(toast("抱歉，未找到结果"));
        assertFalse(loading.isShowing());

        ProxySelector old = ProxySelector.getDefault();
        // Every HTTP request is sent through a proxy address the test expects to fail, so posting
        // must report a network error. The old selector is restored in finally.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            post(d.findViewById(R.id.detail_botom_pingjia), "网络断开时的评论");
            assertTrue(toast("联网失败，请检查您的网络连接"));
        } finally {
            ProxySelector.setDefault(old);
        }
    }

    @Test
    public void commentsShowPageOnePostFirstAndDingOnce() throws Exception {
        Activity c = comments(0);
        ListView lv = c.findViewById(R.id.lv_news_comment);
        // The first page shows 10 comments, and the footer offers more.
        assertEquals(10, shown(c));
        assertEquals("更多", ((TextView) c.findViewById(R.id.listview_foot_more)).getText().toString());

        String mine = "评论列表" + System.nanoTime();
        post(c.findViewById(R.id.tv_common_right), mine);
        assertTrue(toast("评价已提交！"));
        assertTrue(Host.idleUntil(() -> row(lv, mine) != null, 10000));
        // The new comment appears in the first data position, just after the headers.
        assertEquals(lv.getHeaderViewsCount(), lv.getPositionForView(row(lv, mine)));

        // Dinging one's own comment raises it from 0 to 1. Dinging another comment raises that
        // comment's count by one. A second ding on the first comment shows no toast and leaves it
        // at 1. Resetting toasts beforehand makes that silence observable.
        assertEquals("0", ding(lv, mine).getText().toString());
        ding(lv, mine).performClick();
        assertTrue(toast("顶+1"));
        assertTrue(Host.idleUntil(() -> "1".equals(ding(lv, mine).getText().toString()), 5000));
        TextView other = lv.getChildAt(2).findViewById(R.id.typename);
        String more = String.valueOf(Integer.parseInt(other.getText().toString()) + 1);
        ShadowToast.reset();
        other.performClick();
        assertTrue(toast("顶+1"));
        assertTrue(Host.idleUntil(() -> more.equals(((TextView) lv.getChildAt(2).findViewById(R.id.typename)).getText().toString()), 5000));
        ShadowToast.reset();
        ding(lv, mine).performClick();
        // Waits 1.5 seconds with a condition that is never true, giving any late toast time to
        // appear.
        Host.idleUntil(() -> false, 1500);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("1", ding(lv, mine).getText().toString());
        // The backend lists this comment first, with one ding, which matches what the screen
        // shows.
        JSONObject first = backend("1").getJSONObject(0);
        assertEquals(mine, first.getString("comments"));
        assertEquals("1", first.getString("dingnums"));
    }

    @Test
    public void shortCommentsAreRefused() throws Exception {
        Activity d = detail(0);
        // The server's comment count is taken before the attempts, so the test can show that none
        // of them was stored.
        int before = backend("1").length();
        post(d.findViewById(R.id.detail_botom_pingjia), "好");
        assertTrue(toast("字数忒少了啊！"));

        Activity c = comments(d);
        Dialog dialog = post(c.findViewById(R.id.tv_common_right), "");
        assertTrue(toast("评价不能为空呀！") && dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edtneirong)).setText(" 嗯 ");
        dialog.findViewById(R.id.imgok).performClick();
        assertTrue(toast("字数忒少了啊！"));
        assertFalse(dialog.isShowing());
        assertEquals(before, backend("1").length());
    }

    @Test
    public void commentsPageToTheEndAndEmptyListSaysSo() throws Exception {
        Activity c = comments(0);
        ListView lv = c.findViewById(R.id.lv_news_comment);
        TextView foot = c.findViewById(R.id.listview_foot_more);
        JSONArray all = backend("1");
        // Pages through the comments until the footer stops offering more. Each loop selects the
        // last position and fires the scroll-idle event twice. The second call must not start
        // another load while one is running; a duplicate page would break the comparison with the
        // backend below.
        while (foot.getText().toString().equals("更多")) {
            int had = shown(c);
            lv.setSelection(lv.getCount() - 1);
            Host.idleUntil(() -> true, 0);
            ((AbsListView.OnScrollListener) c).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            ((AbsListView.OnScrollListener) c).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            assertEquals("加载中…", foot.getText().toString());
            // Each page either adds rows or changes the footer. Waiting for either one keeps the
            // loop moving.
            assertTrue(Host.idleUntil(() -> shown(c) > had || !foot.getText().toString().equals("加载中…"), 10000));
        }
        assertEquals("已加载全部", foot.getText().toString());
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shown(c); i++) {
            View v = lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
            texts.add(((TextView) v.findViewById(R.id.description)).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            expected.add(all.getJSONObject(i).getString("comments"));
        }
        // After all pages are loaded, the screen must show exactly the backend's comments, in the
        // same order.
        assertEquals(expected, texts);

        // Article row 3 has no comments. The footer says 暂无数据 and no rows are shown.
        Activity empty = comments(3);
        assertEquals("暂无数据", ((TextView) empty.findViewById(R.id.listview_foot_more)).getText().toString());
        assertEquals(0, shown(empty));
    }
}
