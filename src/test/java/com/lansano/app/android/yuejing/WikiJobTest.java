/*
 * Drives the wiki list opened from the home bottom bar, and its detail page, against the local
 * server. open() must run first because it fills the wiki and list fields that every helper reads.
 * Paging comes from a selection plus an idle scroll state passed to the activity, which is itself
 * the scroll listener. Refresh comes from a drag from the top, and search from filling the box and
 * tapping its icon.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.app.android.yuejing.ui.WikiDetailActivity;
import com.lansano.app.android.yuejing.ui.WikiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The wiki list (search, paging, refresh) and its detail. */
@RunWith(RobolectricTestRunner.class)
public class WikiJobTest {
    private Activity wiki;
    private ListView list;

    private void open() throws Exception {
        Activity news = Host.home();
        news.findViewById(R.id.main_botom_wiki).performClick();
        wiki = Host.next(news);
        assertTrue(wiki instanceof WikiListActivity);
        list = wiki.findViewById(R.id.lv_wiki);
        assertTrue(rowsBecome(10));
    }

    private boolean rowsBecome(int n) {
        // Subtracts the two non-row adapter entries to get the row count. Also waiting until the
        // footer leaves 加载中… stops a count seen mid-load from passing.
        return Host.idleUntil(() -> list.getAdapter().getCount() - 2 == n && !footer().equals("加载中…"), 15000);
    }

    private String footer() {
        return ((TextView) wiki.findViewById(R.id.listview_foot_more)).getText().toString();
    }

    private void scrollTo(int position) {
        list.setSelection(position);
        // An explicit 480 by 4000 px layout applies the selection at once, so the visible
        // positions are current when the scroll state is reported.
        list.layout(0, 0, 480, 4000);
    }

    private void scrollToEnd() {
        scrollTo(list.getAdapter().getCount() - 1);
        ((AbsListView.OnScrollListener) wiki).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private void search(String word) {
        ((EditText) wiki.findViewById(R.id.edt_wiki_search)).setText(word);
        wiki.findViewById(R.id.iv_wiki_search).performClick();
    }

    private void pull() {
        scrollTo(0);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            // A 390 px downward drag at x=100, delivered through dispatchTouchEvent.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
    }

    @Test
    public void listPagesRefreshesSearchesAndOpensDetail() throws Exception {
        open();
        assertEquals("更多", footer());
        scrollToEnd();
        // The second page adds 5 rows and is the last, so the footer reads 已加载全部. A pull then
        // reloads the first 10 rows.
        assertTrue(rowsBecome(15));
        assertEquals("已加载全部", footer());
        pull();
        assertTrue(rowsBecome(10));
        search("痛经");
        assertTrue(rowsBecome(2));
        assertTrue(Host.texts(list).contains("子宫内膜异位症"));
        // Clicking position 1 opens the detail page. Its HTML must contain the heading and the
        // body text with no [DTAG markers left, and JavaScript stays disabled.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity detail = Host.next(wiki);
        assertTrue(detail instanceof WikiDetailActivity);
        ShadowWebView web = shadowOf((WebView) detail.findViewById(R.id.webv_wiki_detail));
        assertTrue(Host.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null, 15000));
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>痛经</h1>") && html.contains("原发性痛经多见于青春期"));
        assertFalse(html.contains("[DTAG"));
        assertFalse(((WebView) detail.findViewById(R.id.webv_wiki_detail)).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void unknownWordEmptiesListAndEmptyWordListsAll() throws Exception {
        open();
        search("没有这个词");
        assertTrue(rowsBecome(0));
        assertEquals("暂无数据", footer());
        // With no rows, clicking position 1 starts nothing. The detail page opened directly with
        // an unknown id dismisses its loading dialog and shows 抱歉，未找到结果.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertNull(shadowOf(wiki).getNextStartedActivity());
        Robolectric.buildActivity(WikiDetailActivity.class, new Intent().putExtra("id", "99999").putExtra("title", "没有这个词")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(Host.idleUntil(() -> "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(loading.isShowing());
        // A single space as the search word lists everything again: the first 10 rows and the 更多
        // footer.
        search(" ");
        assertTrue(rowsBecome(10));
        assertEquals("更多", footer());
    }
}
