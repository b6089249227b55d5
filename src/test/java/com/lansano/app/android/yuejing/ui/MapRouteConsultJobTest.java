/*
 * Robolectric tests for the hospital map, bus, car and walking routes, and the online consult web
 * page. map() stores a fake current position in system properties before opening the map from a
 * hospital detail. route() opens the route screen and waits for its single overlay, and the test
 * checks that overlay's span against the start and hospital coordinates. The consult test checks a
 * local zixuninfo record, a hit counter on the backend and a JavaScript transcript callback; a
 * ResponseCache hook records the upload request that callback sends. restore() clears the
 * properties and the cache hook after each test.
 */
package com.lansano.app.android.yuejing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.Host;
import com.lansano.app.android.yuejing.R;

import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Map, route, online consult. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteConsultJobTest {
    /**
     * Hospital 1 (with its address) sits at list position 1, and hospital 2 at position 2.
     */
    private static final String H1 = "北京安和妇产医院", ADDR1 = "北京市东城区安和路1号", H2 = "北京仁爱妇儿医院";

    @After
    public void restore() {
        // The location properties and the global ResponseCache are process-wide. Clearing them
        // stops one test's position or request hook from leaking into the next.
        System.clearProperty("yuejing.location.lat");
        System.clearProperty("yuejing.location.lon");
        ResponseCache.setDefault(null);
    }

    private static HospDetailActivity detail(int row, String name) throws Exception {
        Activity news = Host.home();
        news.findViewById(R.id.main_botom_hospital).performClick();
        HospListActivity list = (HospListActivity) Host.next(news);
        ListView lv = list.findViewById(R.id.lv_hosp);
        // Waits until the adapter holds more than row + 1 entries, so the requested position
        // exists and is not just the trailing footer.
        assertTrue(Host.idleUntil(() -> lv.getAdapter().getCount() > row + 1, 15000));
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
        HospDetailActivity d = (HospDetailActivity) Host.next(list);
        assertEquals(name, ((TextView) d.findViewById(R.id.toptxtid)).getText().toString());
        ShadowWebView web = shadowOf((WebView) d.findViewById(R.id.webid));
        assertTrue(Host.idleUntil(() -> web.getLastLoadDataWithBaseURL() != null, 15000));
        return d;
    }

    private static NearbyMapdetialActivity map(String lat, String lon) throws Exception {
        // These values must be set before the detail and map screens are opened, because they
        // serve as the current position for the map and for route planning.
        System.setProperty("yuejing.location.lat", lat);
        System.setProperty("yuejing.location.lon", lon);
        HospDetailActivity d = detail(1, H1);
        d.mapview();
        return (NearbyMapdetialActivity) Host.next(d);
    }

    private static Overlay route(NearbyMapdetialActivity map, int button, String title) throws Exception {
        map.findViewById(button).performClick();
        RoutePlanActivity r = (RoutePlanActivity) Host.next(map);
        assertEquals(title, ((TextView) r.findViewById(R.id.tv_common_title)).getText().toString());
        // Route search runs in the background. The test waits up to 5 seconds for exactly one
        // overlay, which is the drawn route.
        assertTrue(Host.idleUntil(() -> r.mMapView.getOverlays().size() == 1, 5000));
        return r.mMapView.getOverlays().get(0);
    }

    private static void tap(View v, float x, float y) {
        // Sends only an ACTION_UP at (x, y), with a down time of 0. The map tests rely on this
        // single event being handled as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int e6(String deg) {
        // Converts degrees to whole microdegrees, the unit of the map overlay spans. For example,
        // "1.5" gives 1500000. The cast truncates rather than rounds.
        return (int) (Double.parseDouble(deg) * 1e6);
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void mapShowsPinPopupOnTapTogglesPanelAndGoesBack() throws Exception {
        NearbyMapdetialActivity map = map("39.915", "116.404");
        assertEquals(H1, ((TextView) map.findViewById(R.id.toptxtid)).getText().toString());
        View info = map.findViewById(R.id.lintopinfo);
        // The info panel must list the name, the address and both route buttons, in that order.
        assertEquals(List.of(H1, ADDR1, "公交", "驾车"), Host.texts(info));
        MapView mv = map.findViewById(R.id.bmapView);
        assertTrue(mv.getOverlays().get(0) instanceof OverItemDetail);
        // The popup is a static view attached to the map view. It stays hidden until the pin is
        // tapped.
        View pop = NearbyMapdetialActivity.mPopView;
        assertEquals(mv, pop.getParent());
        assertEquals(View.GONE, pop.getVisibility());
        // A tap at the centre of the map, where the pin is expected, fills the popup with the name
        // and address. A tap in the corner hides it again.
        tap(mv, mv.getWidth() / 2f, mv.getHeight() / 2f);
        assertEquals(List.of(H1, ADDR1), Host.texts(pop));
        tap(mv, 0, 0);
        assertEquals(View.GONE, pop.getVisibility());

        // Tapping the header hides the info panel, and tapping it again shows it.
        map.findViewById(R.id.lintopid).performClick();
        assertEquals(View.GONE, info.getVisibility());
        map.findViewById(R.id.lintopid).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        map.findViewById(R.id.imgfanhuiid).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void busAndCarDrawRouteFromStoredPositionToHospital() throws Exception {
        NearbyMapdetialActivity map = map("39.915", "116.404");
        RouteOverlay bus = (RouteOverlay) route(map, R.id.imggongjiao, "公交路线");
        assertTrue(bus instanceof TransitOverlay);
        // The route's span must equal the distance from the stored position to the hospital at
        // 39.9139, 116.4172. In latitude that is roughly 1,100 microdegrees.
        assertEquals(Math.abs(e6("39.9139") - e6("39.915")), bus.getLatSpanE6());
        assertEquals(Math.abs(e6("116.4172") - e6("116.404")), bus.getLonSpanE6());
        RouteOverlay car = (RouteOverlay) route(map, R.id.imgjiache, "驾车路线");
        assertFalse(car instanceof TransitOverlay);
        // The driving route must cover the same longitude range as the bus route, which shows both
        // run between the same two points.
        assertEquals(bus.getLonSpanE6(), car.getLonSpanE6());
    }

    @Test
    public void busWithoutTransitAnswerFallsBackToWalking() throws Exception {
        // For this start point the backend returns no transit result. The screen falls back to a
        // walking route and explains this in a toast. Its longitude span is roughly 1,200
        // microdegrees.
        NearbyMapdetialActivity map = map("39.9140", "116.4160");
        Overlay walk = route(map, R.id.imggongjiao, "公交路线");
        assertEquals("未找到结果，请参考步行路线", ShadowToast.getTextOfLatestToast());
        assertFalse(walk instanceof TransitOverlay);
        assertEquals(Math.abs(e6("116.4172") - e6("116.4160")), ((RouteOverlay) walk).getLonSpanE6());
    }

    @Test
    public void consultLoadsPageAsksBeforeLeavingRecordsAndSendsTranscript() throws Exception {
        String ss31 = "http://localhost:18080/yuejing/api/ss31.ashx?pp19=2";
        // Reads the hospital's hits counter before consulting, so an increase can be detected
        // afterwards.
        int hits = new JSONObject(get(ss31)).getJSONArray("rows").getJSONObject(0).getInt("hits");
        HospDetailActivity d = detail(2, H2);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.DATA + "/databases/iaskdocnew.db", null, SQLiteDatabase.OPEN_READWRITE);
        // Counts consult records for this hospital that are newer than the highest itemid seen
        // before the test. Older records from earlier runs are therefore ignored.
        String rows = "SELECT count(*) FROM zixuninfo WHERE oid='2' AND zixunleibie='1' AND zixunyiyuan=? AND itemid>?";
        String last;
        // ifnull turns an empty table's max into 0, so the comparison still works on a first run.
        try (Cursor c = db.rawQuery("SELECT ifnull(max(itemid),0) FROM zixuninfo", null)) {
            c.moveToFirst();
            last = c.getString(0);
        }
        d.startZixun();
        Intent intent = shadowOf(d).getNextStartedActivity();
        ActivityController<SwtActivity> c = Robolectric.buildActivity(SwtActivity.class, intent).setup();
        SwtActivity swt = c.get();
        assertEquals(H2, ((TextView) swt.findViewById(R.id.toptxtid)).getText().toString());
        WebView view = swt.findViewById(R.id.webid);
        ShadowWebView web = shadowOf(view);
        // The consult page is loaded through the ss13.ashx endpoint, with the hospital's ss13 URL
        // passed as pp14.
        assertEquals("http://localhost:18080/yuejing/api/ss13.ashx?pp14=http://localhost:18080/yuejing/ss13/2", web.getLastLoadedUrl());
        assertTrue(get(web.getLastLoadedUrl()).contains(H2 + " 在线咨询"));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog stays up until the page-finished callback runs. The test invokes
        // that callback itself.
        web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
        assertFalse(progress.isShowing());
        // Links on the consult host stay inside the WebView (false). Any other URL is intercepted
        // (true) and opened in NaviActivity instead.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://localhost:18080/yuejing/ss13/2"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/"));
        Intent outside = shadowOf(swt).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), outside.getComponent().getClassName());
        assertEquals("http://www.example.com/", outside.getStringExtra("url"));
        // Both effects of opening the consult are awaited together: a new local record and a
        // higher hits count on the backend. BooleanSupplier cannot throw, so checked errors are
        // rethrown unchecked.
        assertTrue(Host.idleUntil(() -> {
            try (Cursor r = db.rawQuery(rows, new String[] {H2, last})) {
                return r.moveToFirst() && r.getInt(0) >= 1
                        && new JSONObject(get(ss31)).getJSONArray("rows").getJSONObject(0).getInt("hits") > hits;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 15000));
        db.close();

        // The back icon asks for confirmation. Answering no closes the dialog and keeps the screen
        // open.
        swt.findViewById(R.id.imgfanhuiid).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(ask.getWindow().getDecorView()).contains("确定要退出咨询吗？"));
        ask.findViewById(R.id.close_bottom_no).performClick();
        assertFalse(ask.isShowing());
        assertFalse(swt.isFinishing());
        // The hardware back key builds a new confirmation dialog. Pressing its yes button finishes
        // the activity.
        swt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() != ask);
        ShadowDialog.getLatestDialog().findViewById(R.id.close_bottom_yes).performClick();
        assertTrue(swt.isFinishing());
        // On pause, the page is asked through a javascript: URL to pass its document content to
        // savezixun.savezixuninfo.
        c.pause();
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:window.savezixun.savezixuninfo(document."));

        List<URI> sent = new CopyOnWriteArrayList<>();
        // JDK HTTP connections consult the default ResponseCache before each request. This hook
        // records any ss12.ashx URI and returns null, so the request still goes to the network and
        // nothing is cached.
        ResponseCache.setDefault(new ResponseCache() {
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                if (uri.getPath().endsWith("/ss12.ashx")) {
                    sent.add(uri);
                }
                return null;
            }

            public CacheRequest put(URI uri, URLConnection conn) {
                return null;
            }
        });
        InJavaScriptLocalObj page = (InJavaScriptLocalObj) web.getJavascriptInterface("savezixun");
        // An empty transcript must send nothing. The size check below allows only the one request
        // from the real transcript.
        page.savezixuninfo("");
        String transcript = "<p>医生：您好</p><p>我：经期腹痛 & 推迟</p>";
        page.savezixuninfo(transcript);
        assertTrue(Host.idleUntil(() -> !sent.isEmpty(), 15000));
        // The short sleep gives any second upload time to arrive before the request count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, sent.size());
        Uri u = Uri.parse(sent.get(0).toString());
        // The upload carries the device id as pp1 and the hospital id 2 as pp10. pp13 must decode
        // to exactly the transcript, including the ampersand and spaces.
        assertEquals(((GlobalApp) swt.getApplication()).getDeviceid(), u.getQueryParameter("pp1"));
        assertEquals("2", u.getQueryParameter("pp10"));
        assertEquals(transcript, URLDecoder.decode(u.getQueryParameter("pp13"), "UTF-8"));
        c.stop().destroy();
    }
}
