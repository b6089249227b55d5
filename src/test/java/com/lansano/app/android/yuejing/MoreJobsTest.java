/*
 * Robolectric checks of the More screen and what it opens: the about page and its script bridge,
 * favourites, consult history, and rows whose oid the backend does not know. Tests start from
 * Host.home and move between screens by clicking and then building the next started activity. They
 * read and change the database file directly through query and exec. Inserted rows get names made
 * unique with System.nanoTime, so repeated runs on the same file do not clash.
 */
package com.lansano.app.android.yuejing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.app.android.yuejing.ui.FavoriteActivity;
import com.lansano.app.android.yuejing.ui.HospDetailActivity;
import com.lansano.app.android.yuejing.ui.HospExpertdetailActivity;
import com.lansano.app.android.yuejing.ui.LiulanActivity;
import com.lansano.app.android.yuejing.ui.LocalWebActivity;
import com.lansano.app.android.yuejing.ui.MoreActivity;
import com.lansano.app.android.yuejing.ui.NaviActivity;
import com.lansano.app.android.yuejing.ui.NewsDetailActivity;
import com.lansano.app.android.yuejing.ui.SwtActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** More, favourites, consult history, web page. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * The database file inside the data folder that Host prepares. Host deletes it when it is
     * older than the raw resource.
     */
    private static final String DB = Host.DATA + "/databases/iaskdocnew.db";

    @Test
    public void moreShowsVersionAndAboutLinks() throws Exception {
        // tv_common_right on the home screen opens More.
        Activity more = open(Host.home(), R.id.tv_common_right);
        assertTrue(more instanceof MoreActivity);
        assertEquals("当前版本V1.0", text(more, R.id.tv_more_version));
        Activity about = open(more, R.id.tv_more_intro);
        assertEquals("关于软件", text(about, R.id.toptxtid));
        WebView web = about.findViewById(R.id.webid);
        // The about page is loaded as data, and the activity itself is registered as the
        // "detailui" interface. Its methods can therefore be called directly, as the page's links
        // would call them.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        LocalWebActivity ui = (LocalWebActivity) shadowOf(web).getJavascriptInterface("detailui");
        for (String link : new String[] {"gotoweb", "gotoappweb", "startTel", "gotoemail", "gotoweibo"}) {
            assertTrue(link, page.contains("detailui." + link + "()"));
        }
        // Each web link starts NaviActivity with the address in its "url" extra. navi consumes
        // that intent and returns the extra.
        ui.gotoweb();
        assertEquals("http://localhost:18080/yuejing/", navi(about));
        ui.gotoappweb();
        assertEquals("http://localhost:18080", navi(about));
        ui.gotoweibo();
        assertEquals("http://localhost:18080/weibo", navi(about));
        // startTel is called from a plain thread, as a page script would call it. Idling the main
        // looper afterwards lets any work it posted run, after which the latest dialog is the
        // phone prompt.
        Thread bridge = new Thread(ui::startTel); // page scripts call the bridge off the main thread
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tel = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("拨打电话：4008000000", shadowOf(tel).getTitle().toString());
        // Confirming the dialog starts a call intent for the number shown in its title.
        tel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008000000", call.getDataString());
        // The mail link starts a send intent with one recipient and a subject containing the
        // expected text.
        ui.gotoemail();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"contact@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("经期健康"));
    }

    @Test
    public void outsideLinkOpensWebPageWithItsUrl() throws Exception {
        Activity about = open(open(Host.home(), R.id.tv_common_right), R.id.tv_more_intro);
        WebView web = about.findViewById(R.id.webid);
        // The WebViewClient consumes a local asset address (it returns true) without starting
        // anything. An outside address starts NaviActivity, which then loads that address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/news_template.html"));
        assertNull(shadowOf(about).getNextStartedActivity());
        String url = "http://localhost:18080/yuejing/web/1";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Activity navi = Host.next(about);
        assertTrue(navi instanceof NaviActivity);
        assertEquals(url, shadowOf((WebView) navi.findViewById(R.id.webid)).getLastLoadedUrl());
        // The header back icon finishes NaviActivity.
        navi.findViewById(R.id.iv_common_back).performClick();
        assertTrue(navi.isFinishing());
    }

    @Test
    public void favouritesShowSavedRowsAndOpenTheirDetails() throws Exception {
        Activity news = Host.home();
        ListView lv = news.findViewById(R.id.lv_news);
        // Opens the news row at position 2 and waits up to 15 seconds for its content to reach the
        // WebView before favouriting it.
        lv.performItemClick(null, 2, 0);
        Activity detail = Host.next(news);
        WebView web = detail.findViewById(R.id.webid);
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 15000));
        detail.findViewById(R.id.detail_botom_fav).performClick();
        String newsId = detail.getIntent().getStringExtra("id");

        news.findViewById(R.id.main_botom_hospital).performClick();
        Activity list = Host.next(news);
        ListView hl = list.findViewById(R.id.lv_hosp);
        // The hospital list fills in the background, so the test waits for more than 2 rows before
        // opening position 1.
        assertTrue(Host.idleUntil(() -> hl.getAdapter().getCount() > 2, 15000));
        hl.performItemClick(null, 1, 0);
        Activity hosp = Host.next(list);
        hosp.findViewById(R.id.detail_botom_fav).performClick();
        WebView hweb = hosp.findViewById(R.id.webid);
        // expertdetail(0) is invoked on the bridge only after the page data contains expert(0),
        // just as the page's own link would call it.
        assertTrue(Host.idleUntil(() -> shadowOf(hweb).getLastLoadDataWithBaseURL() != null
                && shadowOf(hweb).getLastLoadDataWithBaseURL().data.contains("expert(0)"), 15000));
        ((HospDetailActivity) shadowOf(hweb).getJavascriptInterface("detailui")).expertdetail(0);
        Activity expert = Host.next(hosp);
        expert.findViewById(R.id.detail_botom_fav).performClick();

        // The expected favourite names are the hospital name, the hospital and expert names joined
        // by a hyphen, and the news title stored under objectType 3.
        String hospName = hosp.getIntent().getStringExtra("hospname");
        String expertName = hospName + "-" + expert.getIntent().getStringExtra("expertname");
        String newsTitle = query("SELECT objectname FROM favorite WHERE objectType='3' AND oid=?", newsId);
        Activity fav = open(open(news, R.id.tv_common_right), R.id.tv_more_fav);
        assertTrue(fav instanceof FavoriteActivity);
        // Each row is labelled with its kind. Tapping it starts the matching detail activity with
        // the saved id.
        assertEquals("[医院]", favName(fav, hospName));
        assertEquals("[专家]", favName(fav, expertName));
        assertEquals("[说吧]", favName(fav, newsTitle));
        Intent h = tap(fav, hospName);
        assertEquals(HospDetailActivity.class.getName(), h.getComponent().getClassName());
        assertEquals(hosp.getIntent().getStringExtra("id"), h.getStringExtra("id"));
        Intent e = tap(fav, expertName);
        assertEquals(HospExpertdetailActivity.class.getName(), e.getComponent().getClassName());
        assertEquals(expert.getIntent().getStringExtra("id"), e.getStringExtra("id"));
        Intent n = tap(fav, newsTitle);
        assertEquals(NewsDetailActivity.class.getName(), n.getComponent().getClassName());
        assertEquals(newsId, n.getStringExtra("id"));
    }

    @Test
    public void favouriteDeletedInEditMode() throws Exception {
        String keep = "收藏保留" + System.nanoTime(), gone = "收藏删除" + System.nanoTime();
        for (String name : new String[] {keep, gone}) {
            // Two objectType 1 rows are inserted directly into the table before the favourites
            // screen is opened.
            exec("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES(?,?,'1','医院',?)", "1", name, "2026-01-01 10:00:00");
        }
        Activity fav = open(open(Host.home(), R.id.tv_common_right), R.id.tv_more_fav);
        TextView edit = fav.findViewById(R.id.tv_common_right);
        assertEquals("编辑", edit.getText().toString());
        // rowView asks the adapter for a fresh row each time, so the icon visibility reflects the
        // current mode.
        assertEquals(View.GONE, rowView(fav, gone).findViewById(R.id.imgdel).getVisibility());
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        View del = rowView(fav, gone).findViewById(R.id.imgdel);
        assertEquals(View.VISIBLE, del.getVisibility());
        // Deleting in edit mode removes both the database row and the list row. The remaining row
        // stays in edit mode until the button is pressed again.
        del.performClick();
        assertNull(query("SELECT objectID FROM favorite WHERE objectname=?", gone));
        assertEquals(-1, position(fav, gone));
        assertEquals(View.VISIBLE, rowView(fav, keep).findViewById(R.id.imgdel).getVisibility());
        edit.performClick();
        assertEquals(View.GONE, rowView(fav, keep).findViewById(R.id.imgdel).getVisibility());
        // Removes the kept row so the table returns to its earlier contents.
        exec("DELETE FROM favorite WHERE objectname=?", keep);
    }

    @Test
    public void consultHistoryShowsRecordsOpensAndDeletes() throws Exception {
        Activity news = Host.home();
        // This is the largest existing itemid, or 0 for an empty table, so only records created by
        // this run are matched later.
        String before = query("SELECT ifnull(max(itemid),0) FROM zixuninfo");
        news.findViewById(R.id.main_botom_hospital).performClick();
        Activity list = Host.next(news);
        ListView hl = list.findViewById(R.id.lv_hosp);
        assertTrue(Host.idleUntil(() -> hl.getAdapter().getCount() > 2, 15000));
        View first = hl.getAdapter().getView(1, null, hl);
        String name = ((TextView) first.findViewById(R.id.tv_hosp_name)).getText().toString();
        // The consult icon on the first hospital row starts SwtActivity. A zixuninfo row with
        // zixunleibie 1 naming that hospital is then expected to appear, and item holds its itemid
        // for the lambda.
        first.findViewById(R.id.iv_hosp_refer).performClick();
        assertEquals(SwtActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        String[] item = {null};
        assertTrue(Host.idleUntil(() -> (item[0] = query("SELECT itemid FROM zixuninfo WHERE itemid>? AND zixunleibie='1' AND zixunyiyuan=?", before, name)) != null, 15000));

        Activity his = open(open(news, R.id.tv_common_right), R.id.tv_more_liulan);
        assertTrue(his instanceof LiulanActivity);
        ListView lv = his.findViewById(R.id.listfav);
        // The position is the number of zixunleibie 1 rows with a larger itemid, so the test
        // relies on the history list showing those rows newest first.
        int pos = Integer.parseInt(query("SELECT count(*) FROM zixuninfo WHERE zixunleibie='1' AND itemid>?", item[0]));
        View row = lv.getAdapter().getView(pos, null, lv);
        assertEquals(name, text(row, R.id.title));
        assertTrue(text(row, R.id.txttime).startsWith("咨询时间：20"));
        // After background work, tapping the row leads to HospDetailActivity for the same
        // hospital.
        lv.performItemClick(row, pos, 0);
        assertTrue(Host.idleUntil(() -> shadowOf(his).peekNextStartedActivity() != null, 15000));
        Intent hosp = shadowOf(his).getNextStartedActivity();
        assertEquals(HospDetailActivity.class.getName(), hosp.getComponent().getClassName());
        assertEquals(name, hosp.getStringExtra("hospname"));

        // Edit mode shows the delete icon, and clicking it removes the record from the table.
        his.findViewById(R.id.tv_common_right).performClick();
        row = lv.getAdapter().getView(pos, null, lv);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgdel).getVisibility());
        row.findViewById(R.id.imgdel).performClick();
        assertNull(query("SELECT itemid FROM zixuninfo WHERE itemid=?", item[0]));
    }

    @Test
    public void favouriteAndHistoryRowsTheBackendNoLongerKnowsShowNoData() throws Exception {
        Activity more = open(Host.home(), R.id.tv_common_right);
        String hosp = "收藏已删医院" + System.nanoTime(), expert = "收藏已删专家" + System.nanoTime(), his = "咨询已删医院" + System.nanoTime();
        // These rows use oid 99999. Tapping each one must show the 暂无数据 toast and start nothing.
        exec("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES('99999',?,'1','医院','2026-01-01 10:00:00')", hosp);
        exec("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES('99999',?,'2','专家','2026-01-01 10:00:00')", expert);
        exec("INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan) VALUES('99999','1','2026-01-01 10:00:00',?)", his);
        Activity fav = open(more, R.id.tv_more_fav);
        noData(fav, hosp);
        noData(fav, expert);
        noData(open(more, R.id.tv_more_liulan), his);
        exec("DELETE FROM favorite WHERE objectname IN (?,?)", hosp, expert);
        exec("DELETE FROM zixuninfo WHERE zixunyiyuan=?", his);
    }

    private static void noData(Activity list, String name) {
        // Counting toasts first lets the wait detect a new toast even when an earlier one had the
        // same text.
        int toasts = ShadowToast.shownToastCount();
        ((ListView) list.findViewById(R.id.listfav)).performItemClick(null, position(list, name), 0);
        assertTrue(name, Host.idleUntil(() -> ShadowToast.shownToastCount() > toasts, 15000));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return Host.next(from);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String navi(Activity from) {
        // Consumes the next started intent, checks that it targets NaviActivity, and returns its
        // url extra.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }

    /**
     * Builds each row through the adapter and compares its title, returning -1 when no row has the
     * name.
     */
    private static int position(Activity fav, String name) {
        ListView lv = fav.findViewById(R.id.listfav);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(text(lv.getAdapter().getView(i, null, lv), R.id.title))) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(Activity fav, String name) {
        ListView lv = fav.findViewById(R.id.listfav);
        return lv.getAdapter().getView(position(fav, name), null, lv);
    }

    private static String favName(Activity fav, String name) {
        return text(rowView(fav, name), R.id.txtfavname);
    }

    /**
     * Taps the named row and waits up to 15 seconds, because the activity start can follow
     * background work. Returns the consumed intent.
     */
    private static Intent tap(Activity fav, String name) {
        ListView lv = fav.findViewById(R.id.listfav);
        lv.performItemClick(null, position(fav, name), 0);
        assertTrue(Host.idleUntil(() -> shadowOf(fav).peekNextStartedActivity() != null, 15000));
        return shadowOf(fav).getNextStartedActivity();
    }

    private static String query(String sql, String... args) {
        // Each call opens the file on its own connection and closes it in finally. The result is
        // the first column of the first row as a string, or null when there are no rows.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
        try (Cursor c = db.rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            db.close();
        }
    }

    private static void exec(String sql, Object... args) {
        // Runs one statement with bound arguments on its own connection.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DB, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql, args);
        db.close();
    }
}
