/*
 * Shows a paged, searchable list of encyclopedia entries with pull-to-refresh and load-more on
 * scroll. Each WikiTask fetches one page of 10 rows using the current pageIndex and search text
 * wd. loadDate then either appends that page to wikiList, which backs mAdapter, or replaces the
 * list when isRefresh is set. Refresh and search set isRefresh and reset pageIndex to 1, and
 * reaching the footer while more rows are expected increments pageIndex. Clicking an entry stores
 * its position in the application object and opens WikiDetailActivity with its id and title, and
 * the bottom-bar buttons switch screens and finish this one.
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
import com.google.gson.JsonSyntaxException;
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
import com.lansano.app.android.yuejing.entity.Wiki;
import com.lansano.app.android.yuejing.ui.adapter.WikiAdapter;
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
 * @description：月经百科列表
 */
public class WikiListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
		PullToRefreshListView.OnRefreshListener {

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;// 页面标题
	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;
	private PullToRefreshListView lvWiki;// 刷新集合对象
	private ArrayList<Wiki> wikiList;// 百科实体类对象集合
	private WikiAdapter mAdapter;// 自定义适配器
	/**
	 * Set only in loadDate, and read in onScrollStateChanged, which loads the next page only while
	 * it equals UIHelper.LISTVIEW_DATA_MORE.
	 */
	private int curLvDataState;// 当前lv的数据状态，1还可以加载，3全部加载完，4没数据
	private View footerView;// footerView的对象，需要在listView中加入该对象
	private TextView footMore;
	private ProgressBar footProgress;// 底部进度条
	/**
	 * Set by onRefresh and searchClick, and cleared by loadDate once the refreshed page has
	 * replaced the list.
	 */
	private boolean isRefresh;// 判断是否刷新
	/**
	 * doInBackground reads this field when the task runs, so it must be updated before execute is
	 * called.
	 */
	private int pageIndex = 1;// 页码数
	@ViewInject(R.id.main_botom_wiki)
	private ImageView ivWiki;// 底部月经百科按键
	@ViewInject(R.id.edt_wiki_search)
	private EditText edtWd;// 输入框
	/**
	 * Trimmed search text. It stays null until the first search, and when it is null or empty no
	 * keyword parameter is sent.
	 */
	private String wd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wiki_list);
		ViewUtils.inject(this);// 初始化注解视图
		init();
	}

	@Override
	protected void init() {
		tvTitle.setText(getString(R.string.ISTR20));
		ivWiki.setSelected(true);

		footerView = this.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		footMore = (TextView) footerView
				.findViewById(R.id.listview_foot_more);
		footProgress = (ProgressBar) footerView
				.findViewById(R.id.listview_foot_progress);
		lvWiki = (PullToRefreshListView) findViewById(R.id.lv_wiki);
		lvWiki.setOnScrollListener(this);
		lvWiki.setOnRefreshListener(this);
		lvWiki.setOnItemClickListener(this);

		wikiList = new ArrayList<Wiki>();
		mAdapter = new WikiAdapter(this, wikiList);
		// The footer is added before setAdapter, which older ListView versions require.
		lvWiki.addFooterView(footerView);
		lvWiki.setAdapter(mAdapter);

		// The first load runs with pageIndex 1 and isRefresh false, so its rows are appended to
		// the empty list.
		new WikiTask()
				.execute();
	}
	
	/**
	 * 异步加载列表数据
	 */
	class WikiTask extends AsyncTask<String, Void, List<Wiki>> {

		@Override
		protected List<Wiki> doInBackground(String... params) {

			RequestParams para = new RequestParams();// 设置请求参数
			para.addQueryStringParameter(getString(R.string.pp1),mApplication.getDeviceid());
			para.addQueryStringParameter(getString(R.string.pp2),
					String.valueOf(pageIndex));// 默认为1
			// Page size 10 matches the threshold in loadDate that decides whether another page may
			// exist.
			para.addQueryStringParameter(getString(R.string.pp3),
					String.valueOf(10));// 默认为10
			para.addQueryStringParameter(getString(R.string.pp4), "15");// 默认15
			para.addQueryStringParameter(getString(R.string.pp21), "41");
			if(wd!=null&&!"".equals(wd)){
				para.addQueryStringParameter(getString(R.string.pp27), wd);
			}

			StringBuffer sb = new StringBuffer(getString(R.string.appu))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.appename))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.u1))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.ss26))
					.append(getString(R.string.sevtag1))
					.append(getString(R.string.sevtag2));
			String url = sb.toString();
			String data = null;
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存10s
			try {
				ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.GET, url, para);
				data = stream.readString();// 将返回的数据转换为string类型
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Any request or parse failure leaves this empty list, so loadDate treats it as a page
			// with no rows.
			List<Wiki> temps = Collections.emptyList();// 单例空集合
			if (data != null) {
				try {
					JSONObject obj = new JSONObject(data);// 将str字符转化为json对象
					// If "rows" is missing or is not an array, a JSONException is thrown and
					// caught, and the empty list is kept.
					String rows = obj.getJSONArray("rows").toString();// 获取json中指定的json数组
					Gson gson = new Gson();
					temps = gson.fromJson(rows,
							new TypeToken<List<Wiki>>() {
							}.getType());// 此类的好处是：如何知道数组中的元素的数据类型，并将其转化为实体对象列表
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return temps;
		}

		@Override
		protected void onPostExecute(List<Wiki> result) {
			super.onPostExecute(result);

			// Hiding the progress bar re-opens the guard in onScrollStateChanged, which starts a
			// new page only while this bar is gone.
			footProgress.setVisibility(View.GONE);// 隐藏底部进度条
			loadDate(wikiList, result, lvWiki, mAdapter);
		}
	}

	/**
	 * 数据加载
	 */
	private void loadDate(
			ArrayList<Wiki> lists,
			List<Wiki> lastDatas, PullToRefreshListView listView,
			WikiAdapter adapter) {
		// On a refresh the header is completed with the current time, the list scrolls to the top,
		// and the old rows are cleared before the new page is added.
		if (isRefresh) {
			listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ DateUtil.getStringDate());
			listView.setSelection(0);
			isRefresh = false;
			lists.clear();// 刷新相当于直接将原来的集合清空
		}
		for (Wiki wiki : lastDatas) {
			lists.add(wiki);
		}
		adapter.notifyDataSetChanged();
		// The state comes from the whole list and from the size of the last page. For example, a
		// first page of 7 rows gives FULL and a page of 10 gives MORE, and if the next page is
		// empty the list keeps its 10 rows and becomes FULL.
		if (lists.size() == 0) {
			curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
			footMore.setText(getString(R.string.load_empty));
		} else if (lastDatas.size() == 0 || lastDatas.size() < 10) {
			curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
			footMore.setText(getString(R.string.load_full));
		} else {
			curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
			footMore.setText(getString(R.string.load_more));
		}
	}
	
	/**
	 * 按键查询操作
	 */
	@OnClick(R.id.iv_wiki_search)
	public void searchClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//软键盘的回收
		imm.hideSoftInputFromWindow(edtWd.getWindowToken(),
						0);
		// Searching with empty text clears the filter, because doInBackground sends the keyword
		// only when it is non-empty.
		wd = edtWd.getText().toString().trim();
		// Search goes through the refresh path, so its results replace the current list instead of
		// being appended.
		isRefresh = true;
		pageIndex = 1;
		new WikiTask().execute();
	}

	/**
	 * 按键切换
	 */
	@OnClick(R.id.tv_common_right)
	public void switches(View v) {
	}
	
	/**
	 * 头标题栏中的点击左键触发
	 */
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

	@OnClick(R.id.main_botom_hospital)
	public void hospClick(View v) {
		startActivity(new Intent(this, HospListActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_test)
	public void testClick(View v) {
		startActivity(new Intent(this, TestActivity.class));
		finish();
	}

	@OnClick(R.id.main_botom_cal)
	public void calClick(View v) {
		startActivity(new Intent(this, CalendarlActivity.class));
		finish();
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		pageIndex = 1;
		new WikiTask().execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the event on to the list view's own handler.
		lvWiki.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	/**
	 * 如果onScrollStateChanged中完成pageIndex的数据设定，则onScroll不需要事件控制
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvWiki.onScrollStateChanged(view, scrollState);
		if (wikiList.size() == 0) // 当前无数据，不处理
			return;

		boolean scrollEnd = false;// 判断是否滚到最底部
		try {
			// The footer is the last adapter position, so the list counts as scrolled to the end
			// once the footer is the last visible row. Any exception here is treated as not at the
			// end.
			if (view.getPositionForView(footerView) == view
					.getLastVisiblePosition())
				scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}

		// While the footer progress bar is visible a page is still loading, so further scroll
		// events do not request the same page again.
		if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE
				&& footProgress.getVisibility() == View.GONE) {// 底部进度不可见
			// The page number is increased before execute because doInBackground reads pageIndex
			// when it runs.
			pageIndex++;// 每次成功后，刚进入到底部时，控制页码数+1
			new WikiTask().execute();
			footMore.setText(R.string.load_ing);// 显示加载中
			footProgress.setVisibility(View.VISIBLE);// 显示进度条
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 and the footer are not entries. Data rows are shifted by one, so the first
		// entry arrives as position 1 and maps to wikiList index 0.
		if (position == 0 || view == footerView)
			return;
		position = position - 1;// 因为加入了头部所以坐标要调整
		
		//记录当前点击item的位置，便于子item的退出刷新应用
		mApplication.setGcommonposition(position);
		// 进入详细界面，传递当前百科的id
		Wiki wiki = wikiList.get(position);
		mAdapter.notifyDataSetChanged();
		// The detail screen reads the "id" and "title" extras, using id for its request and title
		// for the template.
		if (wiki != null) {
			Intent i = new Intent(this, WikiDetailActivity.class);
			i.putExtra("id", wiki.id);
			i.putExtra("title", wiki.title);// 把标题也继承下去
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//记录回到原始位置
		mApplication.setGcommonposition(-1);
	}
}
