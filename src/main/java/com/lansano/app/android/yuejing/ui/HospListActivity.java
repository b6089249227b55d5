/*
 * Shows hospitals for the current global city. HospTask fetches each page and appends it to
 * hospList. A pull-to-refresh, a keyword search or a new city from SelectDiqu all go through
 * reload, which goes back to page 1 and flags the next result to replace the list. Scrolling to
 * the footer fetches the next page while curLvDataState says more remain. The footer progress bar
 * doubles as the in-flight flag. Tapping a row stores its index in the application for
 * highlighting and opens the detail screen with the row's fields.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.Hospital;
import com.lansano.app.android.yuejing.ui.adapter.HospListAdapter;
import com.lansano.app.android.yuejing.utils.ActivityForResultUtil;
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
 * 
 * @description：医院列表（按城市、关键词）
 */
public class HospListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener {

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;// 页面标题，显示城市
	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;// 地区按键
	@ViewInject(R.id.lv_hosp)
	private PullToRefreshListView lvHosp;
	private ArrayList<Hospital> hospList;
	private HospListAdapter mAdapter;
	private int curLvDataState;// 当前lv的数据状态，1还可以加载，3全部加载完，4没数据
	private View footerView;
	private TextView footMore;
	private ProgressBar footProgress;// 底部进度条
	private boolean isRefresh;// 判断是否刷新
	/**
	 * HospTask reads this on its background thread, so it must be set before execute.
	 */
	private int pageIndex = 1;// 页码数
	@ViewInject(R.id.main_botom_hospital)
	private ImageView ivHosp;// 底部医院按键
	@ViewInject(R.id.edt_hospital_search)
	private EditText edtWd;// 输入框
	/**
	 * An empty or null keyword omits the keyword parameter. The keyword stays in effect for later
	 * page loads and refreshes until the next search.
	 */
	private String wd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hosp_list);
		ViewUtils.inject(this);// 初始化注解视图
		init();
	}

	@Override
	protected void init() {
		showCity();
		tvRight.setText("地区");
		ivHosp.setSelected(true);

		footerView = this.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		footMore = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		footProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		lvHosp.setOnScrollListener(this);
		lvHosp.setOnRefreshListener(this);
		lvHosp.setOnItemClickListener(this);

		hospList = new ArrayList<Hospital>();
		// The adapter gets this same list object, so rows change by editing hospList and then
		// calling notifyDataSetChanged.
		mAdapter = new HospListAdapter(this, mApplication, hospList);
		// The footer is added before setAdapter, which ListView required on older Android
		// versions.
		lvHosp.addFooterView(footerView);
		lvHosp.setAdapter(mAdapter);

		new HospTask().execute();
	}

	private void showCity() {
		String city = mApplication.getGcity();
		// A fixed title is shown while no city is set.
		tvTitle.setText(city == null || "".equals(city) ? "医院" : city);
	}

	/**
	 * 异步加载列表数据
	 */
	class HospTask extends AsyncTask<String, Void, List<Hospital>> {

		@Override
		protected List<Hospital> doInBackground(String... params) {
			RequestParams para = new RequestParams();// 设置请求参数
			para.addQueryStringParameter(getString(R.string.pp1), mApplication.getDeviceid());
			para.addQueryStringParameter(getString(R.string.pp2), String.valueOf(pageIndex));
			para.addQueryStringParameter(getString(R.string.pp3), String.valueOf(10));
			para.addQueryStringParameter(getString(R.string.pp4), "15");
			// The city is read when the request runs, so a city chosen in SelectDiqu applies to
			// the reload that follows.
			para.addQueryStringParameter(getString(R.string.pp7), mApplication.getGcity());
			if (wd != null && !"".equals(wd)) {
				para.addQueryStringParameter(getString(R.string.pp12), wd);
			}

			StringBuffer sb = new StringBuffer(getString(R.string.appu))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.appename))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.u1))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.ss5))
					.append(getString(R.string.sevtag1))
					.append(getString(R.string.sevtag2));
			String data = null;
			HttpUtils http = new HttpUtils();
			// Identical GET requests within 10 seconds may be answered from the library's cache.
			http.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存10s
			try {
				ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.GET, sb.toString(), para);
				data = stream.readString();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On a network or JSON error the task returns an empty list, which onPostExecute
			// treats like a real empty page.
			List<Hospital> temps = Collections.emptyList();
			if (data != null) {
				try {
					// Only the response's rows array is parsed; Gson maps it onto Hospital fields.
					String rows = new JSONObject(data).getString("rows");
					temps = new Gson().fromJson(rows, new TypeToken<List<Hospital>>() {
					}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return temps;
		}

		@Override
		protected void onPostExecute(List<Hospital> result) {
			super.onPostExecute(result);
			// Hiding the bar re-enables the next-page trigger in onScrollStateChanged.
			footProgress.setVisibility(View.GONE);// 隐藏底部进度条
			if (isRefresh) {
				lvHosp.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ DateUtil.getStringDate());
				lvHosp.setSelection(0);
				isRefresh = false;
				// On refresh, the old rows are cleared only now that the new page has arrived, so
				// the list stays visible during the request.
				hospList.clear();
			}
			hospList.addAll(result);
			mAdapter.notifyDataSetChanged();
			// Fewer than 10 rows ends paging: 10 rows set MORE and 7 set FULL. 0 rows with an
			// empty list set EMPTY, but 0 rows after earlier pages set FULL.
			if (hospList.size() == 0) {
				curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
				footMore.setText(getString(R.string.load_empty));
			} else if (result.size() < 10) {
				curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
				footMore.setText(getString(R.string.load_full));
			} else {
				curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				footMore.setText(getString(R.string.load_more));
			}
		}
	}

	/**
	 * 重新加载第一页
	 */
	private void reload() {
		// onPostExecute clears isRefresh once this page has been applied.
		isRefresh = true;
		pageIndex = 1;
		new HospTask().execute();
	}

	/**
	 * 按键查询操作
	 */
	@OnClick(R.id.iv_hospital_search)
	public void searchClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtWd.getWindowToken(), 0);
		// An empty search box clears the keyword filter for the reload.
		wd = edtWd.getText().toString().trim();
		reload();
	}

	/**
	 * 选择地区
	 */
	@OnClick(R.id.tv_common_right)
	public void diquClick(View v) {
		startActivityForResult(new Intent(this, SelectDiqu.class),
				ActivityForResultUtil.REQUEST_CODE_SELECT_CITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match. data is then expected to carry a city extra, which becomes the
		// global city.
		if (requestCode == ActivityForResultUtil.REQUEST_CODE_SELECT_CITY
				&& resultCode == ActivityForResultUtil.RESULT_CODE_SELECT_CITY) {
			mApplication.setGcity(data.getStringExtra("city"));
			showCity();
			reload();
		}
	}

	@OnClick(R.id.iv_common_back)
	public void back(View v) {
		finish();
	}

	/**
	 * 底部按键切换
	 */
	@OnClick(R.id.main_botom_news)
	public void newsClick(View v) {
		finish();
	}

	@OnClick(R.id.main_botom_test)
	public void testClick(View v) {
		startActivity(new Intent(this, TestActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_wiki)
	public void wikiClick(View v) {
		startActivity(new Intent(this, WikiListActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_cal)
	public void calClick(View v) {
		startActivity(new Intent(this, CalendarlActivity.class));
		finish();
	}

	@Override
	public void onRefresh() {
		reload();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lvHosp.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forwarded first so the pull-to-refresh header keeps tracking scroll state even when the
		// list is empty.
		lvHosp.onScrollStateChanged(view, scrollState);
		if (hospList.size() == 0) // 当前无数据，不处理
			return;

		boolean scrollEnd = false;// 判断是否滚到最底部
		try {
			// The footer is the last visible row only at the bottom of the list. If
			// getPositionForView throws, for example when the footer is not attached, that counts
			// as not at the end.
			if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		// Loading only in the MORE state with no request in flight prevents duplicate requests for
		// the same page. pageIndex is raised before execute, so the task fetches the next page.
		if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE && footProgress.getVisibility() == View.GONE) {
			pageIndex++;
			new HospTask().execute();
			footMore.setText(R.string.load_ing);// 显示加载中
			footProgress.setVisibility(View.VISIBLE);// 显示进度条
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 0 || view == footerView)
			return;
		// With the header at position 0, position 1 maps to hospList index 0.
		position = position - 1;// 因为加入了头部所以坐标要调整

		// 记录当前点击的位置，列表中高亮显示
		mApplication.setGhospposition(position);
		mAdapter.notifyDataSetChanged();
		Hospital hospital = hospList.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("id", hospital.id);
		bundle.putString("hospname", hospital.hospname);
		bundle.putString("hosplevel", hospital.hosplevel);
		bundle.putString("province", hospital.province);
		bundle.putString("city", hospital.city);
		bundle.putString("shangwutongurl", hospital.shangwutongurl);
		bundle.putString("smallpic", hospital.smallpic);
		// pingjia is converted with String.valueOf because every extra in this bundle is a string.
		bundle.putString("pingjia", String.valueOf(hospital.pingjia));
		bundle.putString("addr", hospital.addr);
		bundle.putString("tel", hospital.tel);
		Intent intent = new Intent(this, HospDetailActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Resets the highlight index so the next list screen starts with no row selected.
		mApplication.setGhospposition(-1);
	}
}
