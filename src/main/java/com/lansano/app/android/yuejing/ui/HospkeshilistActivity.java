/*
 * Shows the departments of one hospital in a pull-to-refresh list, with a search row above the
 * rows and a load-more footer below them. The hospital comes from the hospid and hospname extras.
 * HospkeshiTask fetches one page of up to PAGE_SIZE entries from the server. Its onPostExecute
 * appends that page to hospList, or replaces hospList when a pull-to-refresh started the task.
 * onRefresh restarts at page 1, and onScrollStateChanged requests the next page once the footer is
 * visible and the last page was full. Tapping a row, or searching by expert name, opens
 * HospExpertlistActivity for this hospital.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.Hospexpert;
import com.lansano.app.android.yuejing.ui.adapter.HospkeshiAdapter;
import com.lansano.app.android.yuejing.utils.DateUtil;
import com.lansano.app.android.yuejing.utils.UIHelper;
import com.lansano.app.android.yuejing.view.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院科室列表
 */
public class HospkeshilistActivity extends BaseActivity implements
        AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {

    @ViewInject(R.id.toptxtid)
    private TextView txtheader;

    private View headView;

    /**
     * Page number sent to the server, counting from 1. onRefresh resets it to 1, each load-more
     * increments it before starting a task, and the background thread reads it when building the
     * request.
     */
    private int pageIndex = 1; // 页码
    private static final int PAGE_SIZE = 100; // 每页显示数量

    /**
     * Set by onRefresh and cleared by the refresh task when it finishes. While it is true, results
     * from page tasks started earlier are thrown away.
     */
    private boolean isRefresh; // 是否刷新标识

    private View footerView; // 脚布局
    private TextView footMore; // 脚布局文字
    private ProgressBar footProgress; // 脚布局进度条

    /**
     * Written only by onPostExecute. onScrollStateChanged auto-loads the next page only while this
     * is in the more-available state.
     */
    private int curLvDataState; // 列表数据状态标识：1 可加载更多；3 加载完成；4 无数据

    private HospkeshiAdapter mAdapter;
    /**
     * Shared with mAdapter, so it is changed in place and never replaced: it is cleared on refresh
     * and appended to for each page. The adapter sees changes after notifyDataSetChanged.
     */
    private ArrayList<Hospexpert> hospList;

    @ViewInject(R.id.lv_hosp_keshi)
    private PullToRefreshListView lvHosp;

    private EditText edithosp;
    private ImageView imgqry;

    private String hospid = "", hospname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospkeshilist);
        ViewUtils.inject(this);

        init();
    }

    @Override
    protected void init() {
        // The starting Intent must carry extras with hospid and hospname. With no extras,
        // getExtras returns null and the next line throws.
        Bundle bundle = this.getIntent().getExtras();
        hospid = bundle.getString("hospid");
        hospname = bundle.getString("hospname");
        txtheader.setText(hospname);

        headView = getLayoutInflater().inflate(
                R.layout.expert_top_queryfrm, null);
        edithosp = (EditText) headView.findViewById(R.id.textexpert);
        imgqry = (ImageView) headView.findViewById(R.id.topqrybtn);
        // Searching passes an empty keshi and the trimmed name that was typed, so the expert list
        // is filtered by name rather than by department.
        imgqry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempexpertname = edithosp.getText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putString("hospid", hospid);
                bundle.putString("hospname", hospname);
                bundle.putString("keshi", "");
                bundle.putString("expertname", tempexpertname);
                Intent intent = new Intent(HospkeshilistActivity.this,
                        HospExpertlistActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
        footMore = (TextView) footerView
                .findViewById(R.id.listview_foot_more);
        footProgress = (ProgressBar) footerView
                .findViewById(R.id.listview_foot_progress);

        hospList = new ArrayList<Hospexpert>();
        mAdapter = new HospkeshiAdapter(this, hospList);
        // The header and footer are added before setAdapter, which older Android versions require.
        // Their presence shifts the item positions that onItemClick receives.
        lvHosp.addHeaderView(headView);
        lvHosp.addFooterView(footerView);
        lvHosp.setAdapter(mAdapter); // 设置数据源

        lvHosp.setOnScrollListener(this); // 设置滚动监听
        lvHosp.setOnRefreshListener(this); // 设置刷新接口
        // Loads page 1 with isRefresh false, so the result is appended to the still-empty list.
        new HospkeshiTask().execute();
    }

    @OnClick(R.id.imgfanhuiid)
    public void back(View v) {
        this.finish();
    }

    @Override
    public void onRefresh() {
        // Setting isRefresh before starting the task makes the new task capture true, so its
        // result clears the list. Any page task still running is ignored when it finishes.
        isRefresh = true;
        pageIndex = 1;
        new HospkeshiTask().execute();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Forwarded so PullToRefreshListView can still track the pull gesture, since the list's
        // scroll listener is this activity.
        lvHosp.onScroll(view, firstVisibleItem, visibleItemCount,
                totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        lvHosp.onScrollStateChanged(view, scrollState);

        // 数据为空时、不必执行
        if (hospList.size() <= 0)
            return;
        // 判断是否滚动到底部
        boolean scrollEnd = false;
        // Any exception from the position check is treated as not scrolled to the end.
        try {
            // 判断是否已可见
            if (view.getPositionForView(footerView) == view
                    .getLastVisiblePosition())
                scrollEnd = true;
        } catch (Exception e) {
            scrollEnd = false;
        }

        // 数据完整时享受自动加载更多，否则只能根据点击事件来点击加载更多
        if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE) {
            // 控制滚动
            if (footProgress.getVisibility() == View.GONE) {
                // A visible progress bar means a page load is already running. Requiring it to be
                // GONE stops repeated scroll events from starting duplicate requests;
                // onPostExecute hides it again.
                pageIndex++;
                new HospkeshiTask().execute(); // 加载下一页
                footMore.setText(R.string.load_ing);
                footProgress.setVisibility(View.VISIBLE);
            }

        }
    }

    // 点击科室进入该科室的专家列表
    @OnItemClick(R.id.lv_hosp_keshi)
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The refresh and search headers come before the data and the footer after it.
        if (position < 2 || position - 2 >= hospList.size()) {
            return;
        }
        // Stores position - 1, which is the data index plus one: tapping the first department
        // (position 2) stores "1".
        this.mApplication.setGhospkeshipos(String.valueOf(position - 1));
        this.mAdapter.notifyDataSetChanged();

        Bundle bundle = new Bundle();
        bundle.putString("hospid", hospid);
        bundle.putString("hospname", hospname);
        // position - 2 maps a list position to a hospList index, e.g. position 2 reads
        // hospList.get(0).
        bundle.putString("keshi", hospList.get(position - 2).keshi);
        bundle.putString("expertname", "");
        Intent intent = new Intent(HospkeshilistActivity.this,
                HospExpertlistActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Loads one page in the background and merges it on the UI thread. A new instance is created
     * for each request, because an AsyncTask runs only once.
     */
    class HospkeshiTask extends AsyncTask<String, Void, List<Hospexpert>> {
        // Whether this task was started by a refresh; a page started before a refresh is stale.
        private final boolean refresh = isRefresh;

        @Override
        protected List<Hospexpert> doInBackground(String... params) {

            // Stays empty when isCanceled is set, the request fails or the JSON lacks rows. In
            // those cases the task ends with an empty page, not an error.
            List<Hospexpert> list = Collections.emptyList();
            if (!isCanceled) {
                RequestParams param = new RequestParams();
                param.addQueryStringParameter(
                        getString(R.string.pp1),
                        mApplication.getDeviceid());
                param.addQueryStringParameter(
                        getString(R.string.pp2),
                        String.valueOf(pageIndex));
                param.addQueryStringParameter(
                        getString(R.string.pp3),
                        String.valueOf(PAGE_SIZE));
                param.addQueryStringParameter(
                        getString(R.string.pp10),
                        hospid);

                // The endpoint path is assembled from string resources. The query parameters carry
                // the device id, page, page size and hospital id.
                StringBuffer sbUrl = new StringBuffer(
                        getString(R.string.appu));
                sbUrl.append(getString(R.string.ISTR1))
                        .append(getString(R.string.appename))
                        .append(getString(R.string.ISTR1))
                        .append(getString(R.string.u1))
                        .append(getString(R.string.ISTR1))
                        .append(getString(R.string.ss23))
                        .append(getString(R.string.sevtag1))
                        .append(getString(R.string.sevtag2));
                String url = sbUrl.toString();

                String result = null;

                HttpUtils http = new HttpUtils();
                // Responses are cached for 10,000 ms, so an identical request within ten seconds
                // may be served from the cache.
                http.configCurrentHttpCacheExpiry(1000 * 10);
                try {
                    ResponseStream responseStream = http.sendSync(
                            HttpRequest.HttpMethod.GET, url, param);
                    result = responseStream.readString();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // The body must be a JSON object whose rows field holds the array of
                        // entries. A missing field throws JSONException and leaves the list empty.
                        String rows = obj.getString("rows");
                        Gson gson = new Gson();
                        list = gson
                                .fromJson(
                                        rows,
                                        new TypeToken<List<Hospexpert>>() {
                                        }.getType());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Hospexpert> list) {
            super.onPostExecute(list);
            // A page task started before a pull-to-refresh drops its result while the refresh is
            // pending. It therefore cannot hide the progress bar or append rows to a list the
            // refresh is about to clear.
            if (isRefresh && !refresh) {
                return;
            }

            footProgress.setVisibility(View.GONE);
            // Only the refresh task arrives here with isRefresh true. It resets the flag, stamps
            // the refresh header with the current time, scrolls to the top and clears old rows
            // before the new page is appended.
            if (isRefresh) {
                isRefresh = false;
                lvHosp.onRefreshComplete(getString(R.string.pull_to_refresh_update)
                        + DateUtil.getStringDate());
                lvHosp.setSelection(0);
                hospList.clear();
            }

            for (Hospexpert hospital : list) {
                hospList.add(hospital);
            }

            mAdapter.notifyDataSetChanged();
            // The state follows from the sizes: nothing loaded at all gives empty. A page of 37
            // entries (fewer than PAGE_SIZE 100) gives full. Exactly 100 gives more, so the next
            // scroll to the footer requests another page.
            if (hospList.size() == 0) {
                curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
                footMore.setText(getString(R.string.load_empty));
            } else if (list.size() == 0 || list.size() < PAGE_SIZE) {
                curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
                footMore.setText(getString(R.string.load_full));
            } else {
                curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
                footMore.setText(getString(R.string.load_more));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored department position on the application object so it does not outlive
        // this screen.
        this.mApplication.setGhospkeshipos("");
    }
}
