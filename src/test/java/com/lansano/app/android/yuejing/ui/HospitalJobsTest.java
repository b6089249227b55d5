/*
 * Robolectric UI tests that drive the hospital screens against the backend at localhost:18080: the
 * hospital list, region picking, paging, search, hospital detail, reviews, departments and
 * experts. Most tests start from hospitals(), which taps the hospital tab on the home screen and
 * waits for rows; open() and departments() then go one level deeper from that list. Each wait goes
 * through await(), which polls Host.idleUntil for up to 15 seconds. List contents are read by
 * building each adapter row afresh, so rows that are off screen count as well. Favourites are
 * checked in the app's SQLite file, and paging overrides the system property
 * yuejing.location.city.
 */
package com.lansano.app.android.yuejing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lansano.app.android.yuejing.Host;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.utils.ActivityForResultUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Hospitals, hospital detail, reviews, departments, experts, expert detail. */
@RunWith(RobolectricTestRunner.class)
public class HospitalJobsTest {
    /**
     * Hospital names that several tests look up by text. The rows are found by name rather than by
     * a fixed position.
     */
    private static final String ANHE = "北京安和妇产医院", HUAKANG = "北京华康医院";

    @Test
    public void hospitalsByCityRegionKeywordConsultAndRow() throws Exception {
        // With no city override, the list opens on 北京 and shows six hospitals whose names all
        // start with 北京.
        HospListActivity list = hospitals();
        assertEquals("北京", text(list, R.id.tv_common_title));
        assertEquals(6, names(list).size());
        assertTrue(names(list).stream().allMatch(n -> n.startsWith("北京")));
        pickRegion(list, "广东省", "广州市");
        // The region result reloads the list in the background, so the test waits for the exact
        // two Guangzhou rows.
        await(() -> names(list).equals(List.of("广州珠江妇儿医院", "广州越秀医院")));
        assertEquals("广州市", text(list, R.id.tv_common_title));
        ListView lv = list.findViewById(R.id.lv_hosp);
        // Position 1 is the first data row, because the list has one header view. The same consult
        // icon opens the online consult page for this row, but opens the department list for the
        // next row. The icon's target therefore depends on the row's data, not on its place in the
        // list.
        view(lv, 1).findViewById(R.id.iv_hosp_refer).performClick();
        Intent swt = started(list, SwtActivity.class);
        assertEquals("http://localhost:18080/yuejing/ss13/10", swt.getStringExtra("url"));
        view(lv, 2).findViewById(R.id.iv_hosp_refer).performClick();
        assertEquals("11", started(list, HospkeshilistActivity.class).getStringExtra("hospid"));
        ((EditText) list.findViewById(R.id.edt_hospital_search)).setText("越秀");
        list.findViewById(R.id.iv_hospital_search).performClick();
        await(() -> names(list).equals(List.of("广州越秀医院")));
        assertEquals("广州越秀医院", text(open(list, "广州越秀医院"), R.id.toptxtid));
    }

    @Test
    public void pagingFooterShowsMoreThenFullThenEmpty() throws Exception {
        // An empty city makes the list show hospitals from everywhere, titled 医院. The property
        // only matters while the list is being created. Clearing it in finally keeps later tests
        // on the default city, even if creation throws.
        System.setProperty("yuejing.location.city", "");
        HospListActivity list;
        try {
            list = hospitals();
        } finally {
            System.clearProperty("yuejing.location.city");
        }
        ListView lv = list.findViewById(R.id.lv_hosp);
        assertEquals("医院", text(list, R.id.tv_common_title));
        assertEquals(10, names(list).size());
        assertEquals("更多", text(list, R.id.listview_foot_more));
        // Robolectric does not scroll by itself. The test selects the last position, idles the
        // main looper so the selection is applied, and then calls the scroll listener directly.
        // This is what makes the list request its next page.
        lv.setSelection(lv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Page one holds 10 rows and the second page adds one, giving 11. The footer then changes
        // from 更多 to 已加载全部.
        await(() -> names(list).size() == 11);
        assertEquals("已加载全部", text(list, R.id.listview_foot_more));
        ((EditText) list.findViewById(R.id.edt_hospital_search)).setText("无此医院");
        list.findViewById(R.id.iv_hospital_search).performClick();
        await(() -> names(list).isEmpty());
        assertEquals("暂无数据", text(list, R.id.listview_foot_more));
    }

    @Test
    public void regionWholeProvinceAndHotCity() throws Exception {
        HospListActivity list = hospitals();
        // 全省范围 picks the whole province, so the title shows the province rather than a city.
        pickRegion(list, "广东省", "全省范围");
        await(() -> names(list).size() == 2);
        assertEquals("广东省", text(list, R.id.tv_common_title));
        assertTrue(names(list).stream().allMatch(n -> n.startsWith("广州")));
        // The hot-city group is matched by its exact label, including the spaces and the star.
        pickRegion(list, "热点城市    ★", "上海市");
        await(() -> names(list).size() == 3);
        assertTrue(names(list).stream().allMatch(n -> n.startsWith("上海")));
    }

    @Test
    public void hospitalDetailPageAndLinks() throws Exception {
        HospDetailActivity d = open(hospitals(), ANHE);
        // The doctor list, the news item and the comment block appear in the page separately, so
        // the test waits until all three are present.
        await(() -> page(d).contains("王秀兰") && page(d).contains("安和妇科开设痛经专病门诊") && page(d).contains("class=\"comments\""));
        String html = page(d);
        // No [DTAG marker may be left in the page, meaning every placeholder in the template was
        // replaced.
        assertTrue(html.contains("<h1>北京安和妇产医院</h1>") && html.contains("在线咨询") && !html.contains("[DTAG"));
        // The page's JavaScript interface named detailui is the activity itself. Calling its
        // methods here stands in for taps inside the web page.
        HospDetailActivity ui = (HospDetailActivity) shadowOf((WebView) d.findViewById(R.id.webid)).getJavascriptInterface("detailui");
        // Two taps on favourite leave exactly one favourite row, so a repeated tap does not add a
        // duplicate.
        d.findViewById(R.id.detail_botom_fav).performClick();
        d.findViewById(R.id.detail_botom_fav).performClick();
        assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites(ANHE));
        d.findViewById(R.id.detail_botom_share).performClick();
        assertTrue(shared(d).endsWith("关注了医院：" + ANHE));
        ui.startTel();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title keeps the hyphen in 010-65120001, but the dialled URI drops it, giving
        // tel:01065120001.
        assertEquals("拨打电话：010-65120001", shadowOf(call).getTitle().toString());
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call intent is only started once the main looper runs after the positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Intent tel = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, tel.getAction());
        assertEquals("tel:01065120001", tel.getDataString());
        ui.gotoweb();
        assertEquals("http://localhost:18080/yuejing/web/1", started(d, NaviActivity.class).getStringExtra("url"));
        ui.mapview();
        assertEquals("39.9139", started(d, NearbyMapdetialActivity.class).getStringExtra("toplat"));
        ui.startZixun();
        assertEquals("http://localhost:18080/yuejing/ss13/1", started(d, SwtActivity.class).getStringExtra("url"));
        // Index 2 in the page's expert list maps to the expert with id 3, 张丽华. News index 0 maps
        // to news id 23.
        ui.expertdetail(2);
        Intent expert = started(d, HospExpertdetailActivity.class);
        assertEquals("3", expert.getStringExtra("id"));
        assertEquals("张丽华", expert.getStringExtra("expertname"));
        ui.newsdetail(0);
        assertEquals("23", started(d, NewsDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void reviewsListShowsAllOfTheHospital() throws Exception {
        HospDetailActivity d = open(hospitals(), ANHE);
        await(() -> page(d).contains("class=\"comments\""));
        // The detail page shows only some of the hospital's reviews. This one appears only in the
        // full list below.
        assertFalse(page(d).contains("专家号难挂"));
        d.pingjiamore();
        PingjialistActivity p = (PingjialistActivity) Host.next(d);
        assertEquals(ANHE, text(p, R.id.tv_common_title));
        // At least five reviews are required, since the list may also hold reviews beyond the five
        // named ones.
        await(() -> reviews(p).size() >= 5);
        assertTrue(reviews(p).containsAll(List.of("医生很耐心，痛经调理了三个月明显好转。", "挂号排队时间有点长，看病还是很专业。",
                "环境干净，护士态度好。", "检查项目解释得很清楚。", "专家号难挂，建议提前预约。")));
    }

    @Test
    public void reviewUnderTwoCharsRefusedValidPostedAndListedNoneToasted() throws Exception {
        HospListActivity list = hospitals();
        // This hospital has no reviews. Asking for more shows a toast and starts no screen.
        HospDetailActivity none = open(list, "北京和平里医院");
        await(() -> !page(none).isEmpty());
        none.pingjiamore();
        assertEquals("该医院暂无更多评价", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(none).getNextStartedActivity());
        HospDetailActivity d = open(list, "北京丽人妇科医院");
        await(() -> page(d).contains("class=\"comments\""));
        d.pingjia();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edtneirong);
        // The surrounding spaces are dropped, which leaves one character. The review is refused
        // and the dialog stays open.
        edit.setText(" 好 ");
        dialog.findViewById(R.id.imgsubmit).performClick();
        assertEquals("评价内容不能少于两个汉字", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A nanoTime suffix makes the text unique, so the later list check finds this run's post
        // and not an older one.
        String mine = "环境不错" + System.nanoTime();
        edit.setText(mine);
        dialog.findViewById(R.id.imgsubmit).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("感谢您的评价，系统审核后会自动显示！", ShadowToast.getTextOfLatestToast());
        // The thank-you toast appears at once. Waiting for one more toast gives the background
        // post time to finish before the list is opened.
        int toasts = ShadowToast.shownToastCount();
        await(() -> ShadowToast.shownToastCount() > toasts);
        d.pingjiamore();
        PingjialistActivity p = (PingjialistActivity) Host.next(d);
        // The new review shows up in the list even though the toast says it will appear after
        // moderation.
        await(() -> reviews(p).contains(mine));
    }

    @Test
    public void departmentsOfHospitalWithoutConsultAndExpertSearch() throws Exception {
        HospkeshilistActivity k = departments();
        assertEquals(HUAKANG, text(k, R.id.toptxtid));
        ListView lv = k.findViewById(R.id.lv_hosp_keshi);
        // Clicking the last position and position 1 starts nothing. Experts are reached through
        // the search field inside the row at position 1.
        lv.performItemClick(null, lv.getCount() - 1, 0);
        lv.performItemClick(null, 1, 0);
        assertNull(shadowOf(k).getNextStartedActivity());
        ((EditText) view(lv, 1).findViewById(R.id.textexpert)).setText("刘");
        view(lv, 1).findViewById(R.id.topqrybtn).performClick();
        HospExpertlistActivity e = (HospExpertlistActivity) Host.next(k);
        // Searching 刘 in that department returns only 刘芳.
        await(() -> rows(e.findViewById(R.id.lv_hosp_expert), R.id.hospname).equals(List.of("刘芳")));
    }

    @Test
    public void expertsOfDepartmentOpenDetailWithoutConsult() throws Exception {
        HospkeshilistActivity k = departments();
        ListView lv = k.findViewById(R.id.lv_hosp_keshi);
        lv.performItemClick(null, 3, 0);
        HospExpertlistActivity e = (HospExpertlistActivity) Host.next(k);
        ListView elv = e.findViewById(R.id.lv_hosp_expert);
        // Position 3 opens the expert list for a department whose only expert is 杨梅.
        await(() -> rows(elv, R.id.hospname).equals(List.of("杨梅")));
        assertEquals(HUAKANG, text(e, R.id.toptxtid));
        elv.performItemClick(view(elv, 2), 2, 0);
        HospExpertdetailActivity x = (HospExpertdetailActivity) Host.next(e);
        await(() -> page(x).contains("杨梅"));
        assertTrue(page(x).contains("内分泌科骨干医师。"));
        // The page has no startZixun call, so this expert's page offers no consult.
        assertFalse(page(x).contains("startZixun"));
    }

    @Test
    public void expertDetailWithConsultFavouriteShareAndConsult() throws Exception {
        HospDetailActivity d = open(hospitals(), ANHE);
        await(() -> page(d).contains("李静"));
        d.expertdetail(1);
        HospExpertdetailActivity x = (HospExpertdetailActivity) Host.next(d);
        await(() -> page(x).contains("startZixun"));
        // The heading puts &nbsp; after the expert name. Details such as the clinic room must also
        // be in the page.
        assertTrue(page(x).contains("<h1>李静&nbsp;") && page(x).contains("妇科内分泌专业，医学博士。") && page(x).contains("妇科5诊室"));
        x.findViewById(R.id.detail_botom_fav).performClick();
        x.findViewById(R.id.detail_botom_fav).performClick();
        assertEquals("添加收藏成功！", ShadowToast.getTextOfLatestToast());
        // An expert favourite is stored under the hospital name and the expert name joined by "-".
        assertEquals(1, favourites(ANHE + "-李静"));
        x.findViewById(R.id.detail_botom_share).performClick();
        assertTrue(shared(x).endsWith("关注了医院医生：" + ANHE + "-李静"));
        x.startZixun();
        Intent swt = started(x, SwtActivity.class);
        assertEquals("http://localhost:18080/yuejing/ss13/1", swt.getStringExtra("url"));
        // The consult intent for an expert carries the hospital id as well as the consult URL.
        assertEquals("1", swt.getStringExtra("hospid"));
    }

    @Test
    public void reviewWithoutTimeShownOnDetailAndInList() throws Exception {
        // This hospital's review has no time. It must still appear both in the detail page and in
        // the list.
        HospDetailActivity d = open(hospitals(), "北京京南妇幼保健院");
        await(() -> page(d).contains("儿保科医生很细心"));
        d.pingjiamore();
        PingjialistActivity p = (PingjialistActivity) Host.next(d);
        await(() -> reviews(p).contains("儿保科医生很细心，就是没记时间。"));
    }

    @Test
    public void hospitalAndExpertUnknownToBackendStillShowTheirPages() throws Exception {
        // The activities are built straight from intent extras with an id the backend does not
        // know. Both must still render their heading from the extras.
        Host.start();
        Intent h = new Intent().putExtra("id", "999").putExtra("hospname", "无此医院").putExtra("hosplevel", "一级")
                .putExtra("province", "北京市").putExtra("city", "北京市").putExtra("addr", "北京市").putExtra("tel", "010-1");
        HospDetailActivity d = Robolectric.buildActivity(HospDetailActivity.class, h).setup().get();
        await(() -> page(d).contains("<h1>无此医院</h1>"));
        Intent x = new Intent().putExtra("id", "999").putExtra("hospname", "无此医院").putExtra("expertname", "无此专家");
        HospExpertdetailActivity e = Robolectric.buildActivity(HospExpertdetailActivity.class, x).setup().get();
        await(() -> page(e).contains("无此专家"));
    }

    /**
     * Opens the home screen, taps the hospital tab and waits until at least one row has loaded.
     * The caller therefore always gets a populated list.
     */
    private static HospListActivity hospitals() throws Exception {
        Activity news = Host.home();
        news.findViewById(R.id.main_botom_hospital).performClick();
        HospListActivity list = (HospListActivity) Host.next(news);
        await(() -> !names(list).isEmpty());
        return list;
    }

    private static HospkeshilistActivity departments() throws Exception {
        HospListActivity list = hospitals();
        ListView lv = list.findViewById(R.id.lv_hosp);
        // indexOf gives the data index, and adding 1 skips the header view. If 北京华康医院 is missing,
        // indexOf returns -1 and the header at position 0 is used.
        view(lv, rows(lv, R.id.tv_hosp_name).indexOf(HUAKANG) + 1).findViewById(R.id.iv_hosp_refer).performClick();
        HospkeshilistActivity k = (HospkeshilistActivity) Host.next(list);
        // Returns only after the two departments 妇科 and 内分泌科 have loaded.
        await(() -> rows(k.findViewById(R.id.lv_hosp_keshi), R.id.hospname).equals(List.of("妇科", "内分泌科")));
        return k;
    }

    private static HospDetailActivity open(HospListActivity list, String name) throws Exception {
        ListView lv = list.findViewById(R.id.lv_hosp);
        // As in departments(), the +1 turns a data index into a list position past the single
        // header.
        int p = rows(lv, R.id.tv_hosp_name).indexOf(name) + 1;
        lv.performItemClick(view(lv, p), p, 0);
        return (HospDetailActivity) Host.next(list);
    }

    /**
     * Emulates the region picker. It takes the for-result intent the list started, builds the
     * picker activity from it, expands the matching group, and clicks the matching child. It then
     * checks that the picker set RESULT_CODE_SELECT_CITY and is finishing, and hands the result
     * back to the list. If no group/child pair matches, the test fails with that pair as the
     * message.
     */
    private static void pickRegion(HospListActivity list, String group, String child) {
        list.findViewById(R.id.tv_common_right).performClick();
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        SelectDiqu diqu = Robolectric.buildActivity(SelectDiqu.class, pick).setup().get();
        ExpandableListView e = diqu.findViewById(R.id.expandlistview);
        ExpandableListAdapter a = e.getExpandableListAdapter();
        for (int g = 0; g < a.getGroupCount(); g++) {
            if (group.equals(((Map<?, ?>) a.getGroup(g)).get("group"))) {
                // The group is clicked first so that it expands. A collapsed group's children have
                // no flat position, so the child lookup below would get -1 without this step.
                e.performItemClick(null, e.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                for (int c = 0; c < a.getChildrenCount(g); c++) {
                    if (child.equals(((Map<?, ?>) a.getChild(g, c)).get("child"))) {
                        e.performItemClick(null, e.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
                        assertEquals(ActivityForResultUtil.RESULT_CODE_SELECT_CITY, shadowOf(diqu).getResultCode());
                        assertTrue(diqu.isFinishing());
                        shadowOf(list).receiveResult(pick, ActivityForResultUtil.RESULT_CODE_SELECT_CITY, shadowOf(diqu).getResultIntent());
                        return;
                    }
                }
            }
        }
        fail(group + "/" + child);
    }

    private static void await(java.util.function.BooleanSupplier cond) {
        // The assertion fails if the condition is still false after 15 seconds.
        assertTrue(Host.idleUntil(cond, 15000));
    }

    private static View view(ListView lv, int position) {
        // Passing a null convertView builds a fresh row view for any position, whether or not it
        // is currently on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static List<String> rows(ListView lv, int textId) {
        List<String> out = new ArrayList<>();
        // Skips header and footer positions, so only data rows are read. An empty list gives an
        // empty result.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) view(lv, i).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static List<String> names(HospListActivity list) {
        return rows(list.findViewById(R.id.lv_hosp), R.id.tv_hosp_name);
    }

    private static List<String> reviews(PingjialistActivity p) {
        return rows(p.findViewById(R.id.listpingjia), R.id.title);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String page(Activity a) {
        // Returns the HTML last passed to loadDataWithBaseURL, or "" before any load.
        // Contains-checks therefore stay false while a page is still loading.
        ShadowWebView.LoadDataWithBaseURL d = shadowOf((WebView) a.findViewById(R.id.webid)).getLastLoadDataWithBaseURL();
        return d == null ? "" : d.data;
    }

    private static Intent started(Activity a, Class<?> cls) {
        // Takes the next started intent off Robolectric's queue and checks its target class. Calls
        // must follow the order in which the screens were started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private static String shared(Activity a) {
        // Sharing starts a chooser that wraps the actual send intent. The shared text is read from
        // that inner intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static int favourites(String name) {
        // Opens the app's own database file directly and counts favourites whose name matches
        // exactly. The cursor and the database are both closed afterwards.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Host.DATA + "/databases/iaskdocnew.db", null, SQLiteDatabase.OPEN_READWRITE);
        try (Cursor c = db.rawQuery("SELECT 1 FROM favorite WHERE objectname=?", new String[] {name})) {
            return c.getCount();
        } finally {
            db.close();
        }
    }
}
