/*
 * Drives the home news list under Robolectric against the local server on port 18080, and reads
 * results only from views: row counts, footer text, the header timestamp, carousel size and
 * started intents. Paging is triggered by selecting the last position and then reporting an idle
 * scroll state to the activity. Refresh is triggered by a synthetic downward drag from the top.
 * The first test takes one launch through paging, refresh, the carousel, the bottom bar and the
 * exit dialog. The second reaches the last page, then swaps the JVM default proxy so that requests
 * fail or return null rows.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.app.android.yuejing.ui.CalendarlActivity;
import com.lansano.app.android.yuejing.ui.HospListActivity;
import com.lansano.app.android.yuejing.ui.MoreActivity;
import com.lansano.app.android.yuejing.ui.NewsListActivity;
import com.lansano.app.android.yuejing.ui.TestActivity;
import com.lansano.app.android.yuejing.ui.WikiListActivity;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The news list (paging, pull to refresh, carousel, bottom bar, exit) and its footer states. */
@RunWith(RobolectricTestRunner.class)
public class NewsListJobTest {
    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.lv_news);
    }

    private static String footer(Activity a) {
        return ((TextView) a.findViewById(R.id.listview_foot_more)).getText().toString();
    }

    /**
     * Counts only data rows. The list also holds a pull-to-refresh header and the footer whose
     * text the tests read, so its raw count is larger than the number of loaded rows.
     */
    private static int rows(Activity a) {
        ListView lv = list(a);
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static void scrollToEnd(NewsListActivity a) {
        ListView lv = list(a);
        // Waiting until the footer is actually visible ensures that layout has caught up before
        // the idle scroll state, which starts the next page load, is reported.
        lv.setSelection(lv.getCount() - 1);
        Host.idleUntil(() -> lv.getLastVisiblePosition() == lv.getCount() - 1, 5000);
        a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void pull(Activity a) {
        ListView lv = list(a);
        Host.idleUntil(() -> {
            lv.scrollListBy(-lv.getHeight());
            return lv.getFirstVisiblePosition() == 0;
        }, 5000);
        long t = SystemClock.uptimeMillis();
        // Sends down at y=10, move to y=400 and up at y=400, all stamped with time t: a 390 px
        // downward drag at x=50 that starts at the top of the list.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            lv.onTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }

    @Test
    public void newsListPagesRefreshesAndOpensSections() throws Exception {
        NewsListActivity news = (NewsListActivity) Host.home();
        assertTrue(Host.idleUntil(() -> rows(news) == 10, 15000));
        String first;
        // Fetches the same first page straight from the server, so the check compares against
        // whatever title the server returns. The \A delimiter makes next() return the whole body.
        try (Scanner s = new Scanner(new URL("http://localhost:18080/yuejing/api/ss1.ashx?pp2=1&pp3=10&pp21=6").openStream(), "UTF-8")) {
            first = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("rows").getJSONObject(0).getString("title");
        }
        assertTrue(Host.texts(list(news)).contains(first));
        assertEquals("更多", footer(news));
        // Clicks with a null view at position 1 and at the last position, the footer; the
        // assertion below shows that neither starts an activity.
        list(news).performItemClick(null, 1, 0);
        list(news).performItemClick(null, list(news).getCount() - 1, 0);
        assertNull(shadowOf(news).getNextStartedActivity());

        scrollToEnd(news);
        assertEquals("加载中…", footer(news));
        assertTrue(Host.idleUntil(() -> rows(news) == 20, 15000));
        assertEquals("更多", footer(news));

        pull(news);
        assertTrue(Host.idleUntil(() -> rows(news) == 10, 15000));
        assertTrue(((TextView) news.findViewById(R.id.head_lastUpdatedTextView)).getText().toString()
                .startsWith(news.getString(R.string.pull_to_refresh_update)));

        assertEquals(3, ((ViewPager) news.findViewById(R.id.vp)).getAdapter().getCount());
        assertEquals(3, ((LinearLayout) news.findViewById(R.id.rl_news_header_point)).getChildCount());

        int[] ids = {R.id.main_botom_hospital, R.id.main_botom_wiki, R.id.main_botom_test, R.id.main_botom_cal, R.id.tv_common_right};
        Class<?>[] opened = {HospListActivity.class, WikiListActivity.class, TestActivity.class, CalendarlActivity.class, MoreActivity.class};
        // Each click is checked by peeking at the next intent. Every intent but the last is then
        // popped, so the next peek sees the next click. The last one, for MoreActivity, stays
        // queued for Host.next below.
        for (int i = 0; i < ids.length; i++) {
            news.findViewById(ids[i]).performClick();
            assertEquals(opened[i].getName(), shadowOf(news).peekNextStartedActivity().getComponent().getClassName());
            if (i < ids.length - 1) {
                shadowOf(news).getNextStartedActivity();
            }
        }
        Activity more = Host.next(news);

        // Back opens an exit dialog. Its no button closes it and leaves the activity running. The
        // yes button on a second dialog finishes both the news screen and the MoreActivity opened
        // above.
        news.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.close_bottom_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(news.isFinishing());
        news.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.close_bottom_yes).performClick();
        assertTrue(news.isFinishing());
        assertTrue(more.isFinishing());
    }

    @Test
    public void footerFullAtLastPageEmptyWhenRequestFailsAndListRecovers() throws Exception {
        Host.start();
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> rows(news) == 10, 15000));
        scrollToEnd(news);
        assertTrue(Host.idleUntil(() -> rows(news) == 20, 15000));
        scrollToEnd(news);
        assertTrue(Host.idleUntil(() -> "已加载全部".equals(footer(news)), 15000));
        int all = rows(news);
        assertTrue(all > 20 && all < 30);
        scrollToEnd(news);
        // The condition never holds, so this simply waits out 500 ms; any stray load has time to
        // land before the count and the 已加载全部 footer are rechecked.
        Host.idleUntil(() -> false, 500);
        assertEquals(all, rows(news));
        assertEquals("已加载全部", footer(news));

        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)));
        try {
            news.onRefresh();
            assertTrue(Host.idleUntil(() -> "暂无数据".equals(footer(news)), 15000));
        } finally {
            ProxySelector.setDefault(old);
        }
        assertEquals(0, rows(news));
        scrollToEnd(news);
        news.onRefresh();
        assertTrue(Host.idleUntil(() -> rows(news) == 10, 15000));
        assertEquals("更多", footer(news));

        // Starts a throwaway server on an ephemeral port and uses it as the proxy. It answers
        // every path with 200 and a null rows field; a length of 0 in sendResponseHeaders sends
        // the body chunked.
        HttpServer nullRows = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        nullRows.createContext("/", x -> {
            x.sendResponseHeaders(200, 0);
            x.getResponseBody().write("{\"rows\":null}".getBytes());
            x.close();
        });
        nullRows.start();
        ProxySelector.setDefault(ProxySelector.of(nullRows.getAddress()));
        try {
            news.onRefresh();
            assertTrue(Host.idleUntil(() -> rows(news) == 0, 15000));
            assertEquals("暂无数据", footer(news));
        } finally {
            ProxySelector.setDefault(old);
            nullRows.stop(0);
        }
    }
}
