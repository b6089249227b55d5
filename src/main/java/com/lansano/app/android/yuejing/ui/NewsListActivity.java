/*
 * Shows a paged news list under a header with an auto-rotating picture pager, and opens the other
 * main screens from bottom-bar buttons. NewsTask fetches one page of up to ten items off the main
 * thread. Its onPostExecute appends them to newsList, or replaces the list after a pull-down
 * refresh, then sets curLvDataState and the footer text. onScrollStateChanged reads that state and
 * the footer progress bar to decide when to request the next page. A scheduled executor, started
 * in onStart and shut down in onStop, posts to a main-thread handler that advances the pager every
 * five seconds.
 */
package com.lansano.app.android.yuejing.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lansano.app.android.yuejing.AppManager;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.News;
import com.lansano.app.android.yuejing.ui.adapter.NewsListAdapter;
import com.lansano.app.android.yuejing.utils.DateUtil;
import com.lansano.app.android.yuejing.utils.UIHelper;
import com.lansano.app.android.yuejing.view.MyViewPager;
import com.lansano.app.android.yuejing.view.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯列表
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NewsListActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {
	@ViewInject(R.id.iv_common_back)
	private ImageView ivBack;
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_common_right)
	private TextView tvMore;
	@ViewInject(R.id.main_botom_news)
	private ImageView ivNews;
	@ViewInject(R.id.lv_news)
	private PullToRefreshListView lvNews;
	private View headerView; 	// 头部视图
	private View footerView; 	// 底部视图
	
	// Pager found inside headerView; its pages are the three image views built in initPic.
	private MyViewPager viewPager;
	private ViewPagerAdapter adapter;

    private NewsListAdapter mAdapter;
    private TextView foot_more;
	private ProgressBar foot_progress;
	// Backing rows for mAdapter, which wraps this same list, so it is changed in place and
	// followed by notifyDataSetChanged. Each map holds string fields copied from one News item,
	// keyed id, title, typename, description, click, money and smallpic.
	private ArrayList<HashMap<String, String>> newsList;
	private int curLvDataState; 	// 当前ListView状态：1-可加载更多,3-已全部加载,4-无数据
    
	// Set by onRefresh and cleared by the next onPostExecute, which then clears newsList before
	// adding the fresh page instead of appending to it.
	private boolean isRefresh;
	// Page number sent with each request, starting at 1. It is reset to 1 on refresh and
	// incremented before each scroll-triggered load.
	private int pageIndex = 1;
	
	// Filled by initPic with three views. The pager adapter and the rotation handler both size
	// themselves from it, and initPic runs in onCreate, before onStart schedules the rotation.
	private ArrayList<ImageView> images;
	
	/** 当前页 */
	private int currentItem = 0;  
	
	// This Handler belongs to the main thread, so currentItem is advanced and setCurrentItem runs on
	// the UI thread even though ViewpagerTask runs on an executor thread.
	private Handler handler = new Handler () {
		public void handleMessage(android.os.Message msg) {
			// Wraps to the first page after the last: with 3 images, page 2 becomes (2+1)%3 = 0.
			currentItem = (currentItem + 1) % images.size();
			viewPager.setCurrentItem(currentItem);
		};
	};
	// Recreated in each onStart, because an executor that has been shut down cannot take new
	// schedules.
	private ScheduledExecutorService executor; 

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        // Fields marked @ViewInject and the @OnClick/@OnItemClick handlers are bound here, so init
        // must come after this call.
        ViewUtils.inject(this);
        init();
        // initPic looks up the pager inside headerView, which init inflates, so the order of these
        // two calls matters.
        initPic();
    }

    @Override
	protected void init() {
    	tvTitle.setText(getString(R.string.ISTR2)); 	// 资讯
    	tvMore.setText(getString(R.string.ISTR13)); 	// 更多
    	ivBack.setVisibility(View.GONE); 				// 隐藏返回按钮
    	ivNews.setSelected(true); 						// 资讯按钮选中
    	
        // The header and footer are inflated without a parent and added to the list before
        // setAdapter, which older Android versions require for header and footer views.
        headerView = getLayoutInflater().inflate(R.layout.news_header, null);
		footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		foot_more = (TextView) footerView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);
		newsList = new ArrayList<HashMap<String, String>>();
		mAdapter = new NewsListAdapter(this, newsList);
		lvNews.addHeaderView(headerView);
		lvNews.addFooterView(footerView);
		lvNews.setAdapter(mAdapter);
		lvNews.setOnScrollListener(this);
		lvNews.setOnRefreshListener(this);
		// Loads the first page. pageIndex is still 1 and isRefresh is false, so the result is
		// appended to the empty list.
		new NewsTask().execute();
	}

	/**
	 * 下拉刷新
	 */
    public void onRefresh() {
    	isRefresh = true;
    	// Restarting at page 1 with isRefresh set makes onPostExecute replace the list rather than
    	// append to it.
    	pageIndex = 1;
        new NewsTask().execute();
	}
    
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Forwards each scroll event to the pull-to-refresh list's own handling.
		lvNews.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvNews.onScrollStateChanged(view,scrollState);
        // No paging happens before the first page has arrived, or when it came back empty.
        if (newsList.size() == 0) {
            return;
        }
        boolean scrollEnd = false;
        // The end is reached when the footer row is the last visible row. Any exception from the
        // position lookup counts as not at the end.
        try {
			if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
			    scrollEnd = true;
		} catch (Exception e) {
			scrollEnd = false;
		}
			
		// The visible progress bar doubles as an in-flight flag: it is shown here and hidden only
		// in onPostExecute, so a second fling while a page loads starts no new request.
		if (scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE && foot_progress.getVisibility() == View.GONE) {
            // Incremented before the task starts because doInBackground reads pageIndex when it
            // builds the query. For example, after pages 1 and 2 are shown, this requests page 3.
            pageIndex ++;
            new NewsTask().execute();
            foot_more.setText(R.string.load_ing);
            foot_progress.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 列表项单击事件
	 */
	@OnItemClick(R.id.lv_news)
	public void onItemClick(AdapterView<?> partent, View view, int position, long id) {
		// The position counts the rows ahead of the data. Subtracting 2 skips the two leading
		// rows, one of which is headerView. Those rows and the footer hold no news.
		if (position < 2 || position - 2 >= newsList.size()) {
			return;
		}
		String newsid = newsList.get(position - 2).get("id");
		// Stores the tapped item's id on the application object and refreshes the rows, then opens
		// the detail screen, which receives the same id under the key id.
		mApplication.setGnewspos(newsid);
		mAdapter.notifyDataSetChanged();
		Intent intent = new Intent(this, NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", newsid);
		intent.putExtras(bundle);
		startActivity(intent);
	}
    
	/**
	 * 更多按钮
	 * @param view
	 */
	@OnClick(R.id.tv_common_right)
	public void moreClick(View view) {
		Intent intent = new Intent(this, MoreActivity.class);
		startActivity(intent);
	}
	
	// Each bottom-bar button starts its own screen. The news button has no handler here and is
	// only shown as selected.
	@OnClick(R.id.main_botom_hospital)
	public void hospitalClick(View view) {
		Intent intent = new Intent(this, HospListActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.main_botom_wiki)
	public void wikiClick(View view) {
		Intent intent = new Intent(this, WikiListActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.main_botom_test)
	public void testClick(View view) {
		Intent intent = new Intent(this, TestActivity.class);
		startActivity(intent);
	}
	
	@OnClick(R.id.main_botom_cal)
	public void calClick(View view) {
		Intent intent = new Intent(this, CalendarlActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 返回键退出
	 */
	@Override
	public void onBackPressed() {
		// 退出提示框
		LayoutInflater factory = LayoutInflater.from(this);
		// A new dialog is built on every back press. Yes exits the whole app through AppManager
		// and no only dismisses the dialog, so back never simply finishes this activity.
		final View DialogView = factory.inflate(R.layout.exitview, null);
		final Dialog dlg = new Dialog(this, R.style.dialog); // 创建对话框
		dlg.setContentView(DialogView); // 为对话框设置视图
		dlg.show(); // 显示对话框
		ImageView imgyes = (ImageView) DialogView.findViewById(R.id.close_bottom_yes); // 是
		imgyes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppManager.getAppManager().AppExit(NewsListActivity.this);
			}
		});
		ImageView imgno = (ImageView) DialogView.findViewById(R.id.close_bottom_no); // 否
		imgno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * 查询资讯列表
	 * 
	 *
	 */
	class NewsTask extends AsyncTask<Integer, Void, List<News>> {

		/**
		 * The Integer params are not used; paging comes from pageIndex. The request is sent only
		 * when isCanceled, inherited from BaseActivity, is false; otherwise the empty list is
		 * returned.
		 */
		protected List<News> doInBackground(Integer... params) {
			List<News> list = Collections.emptyList();
			if (!isCanceled) {
				String url = new StringBuffer(getString(R.string.appu)).append(getString(R.string.ISTR1))
						.append(getString(R.string.appename)).append(getString(R.string.ISTR1))
						.append(getString(R.string.u1)).append(getString(R.string.ISTR1))
						.append(getString(R.string.ss1)).append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2)).toString();
				String result = null;
				final RequestParams parms = new RequestParams();
				// The query carries the device id, the current page and a page size of 10, plus
				// two fixed values. The 10 must match the page-size check in onPostExecute.
				parms.addQueryStringParameter(getString(R.string.pp1), mApplication.getDeviceid());
				parms.addQueryStringParameter(getString(R.string.pp2), Integer.toString(pageIndex));
				parms.addQueryStringParameter(getString(R.string.pp3), Integer.toString(10));
				parms.addQueryStringParameter(getString(R.string.pp4), "15");
				parms.addQueryStringParameter(getString(R.string.pp21), "6");
				HttpUtils http = new HttpUtils();
		        // Identical GET requests within 10000 ms may be answered from the HTTP cache.
		        http.configCurrentHttpCacheExpiry(10000L);
		        try {
		        	// sendSync blocks until the response arrives; this is run on the AsyncTask
		        	// worker thread, which keeps the UI responsive.
		        	ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, parms);
					result = responseStream.readString();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
		        
				// Network and parse failures each leave list as the empty list, so onPostExecute
				// treats them like a page with no items.
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Only the rows array of the response object is turned into News items;
						// other fields of the response are ignored.
						String jsonStr = jsonObject.getJSONArray("rows").toString();
						list = new Gson().fromJson(jsonStr, new TypeToken<List<News>>(){}.getType());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}

		/**
		 * Runs on the main thread, so newsList and the views can be changed here.
		 */
		protected void onPostExecute(List<News> list) {
			super.onPostExecute(list);
			// Hiding the progress bar lets the next scroll to the end request another page.
			foot_progress.setVisibility(View.GONE);
			if (isRefresh) {
				// Ends the pull-to-refresh header with a label plus the current time, scrolls to
				// the top and clears the old rows before the new page is added.
				lvNews.onRefreshComplete(getString(R.string.pull_to_refresh_update) + DateUtil.getStringDate());
				lvNews.setSelection(0);
				isRefresh = false;
				newsList.clear();
			}
			for (News news : list) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", news.id);
				map.put("title", news.title);
				map.put("typename", news.typename);
				map.put("description", news.description);
				map.put("click", news.click);
				map.put("money", news.money);
				map.put("smallpic", news.smallpic);
				newsList.add(map);
			}
			mAdapter.notifyDataSetChanged();
			// 更新加载情况
			if (newsList.size() == 0) {
				curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
				foot_more.setText(getString(R.string.load_empty));
			} else if (list.size() == 0 || list.size() < 10) {
				curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
				foot_more.setText(getString(R.string.load_full));
			} else {
				curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				foot_more.setText(getString(R.string.load_more));
			}
		}
	}
	
	/**
	 * 初始化图片滚动类
	 */
	private void initPic(){  
		// 初始化圆点
        LinearLayout pointLinear = (LinearLayout)findViewById(R.id.rl_news_header_point);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT); 
        // The shared LayoutParams give each dot and image an 8 pixel left margin.
        lp.setMargins(8, 0, 0, 0); 
        images = new ArrayList<ImageView>(); // 初始化图片
        for (int i=0; i<3; i++) {
        	ImageView imageView = new ImageView(this);
        	imageView.setLayoutParams(lp);
        	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        	BitmapDisplayConfig config = new BitmapDisplayConfig(); 
        	Drawable drawable = getResources().getDrawable(R.drawable.no_photo);
        	config.setLoadFailedDrawable(drawable); 
        	config.setLoadingDrawable(drawable); 
        	// Each slide shows a fixed bundled drawable; i picks pic1 to pic3.
        	if (i == 0)
        		imageView.setBackgroundResource(R.drawable.pic1);
        	else if(i == 1)
        		imageView.setBackgroundResource(R.drawable.pic2);
        	else if(i == 2)
        		imageView.setBackgroundResource(R.drawable.pic3);
        	images.add(imageView);
        	ImageView pointView = new ImageView(this);
        	pointView.setLayoutParams(lp);
        	// The first dot starts selected to match page 0.
        	if (i == 0) {
        		pointView.setBackgroundResource(R.drawable.hot_point_select);
        	} else {
        		pointView.setBackgroundResource(R.drawable.hot_point); 
        	}
        	pointLinear.addView(pointView);
		}
        viewPager = (MyViewPager) headerView.findViewById(R.id.vp);
		adapter = new ViewPagerAdapter();
		viewPager.setAdapter(adapter);
		// onPageSelected keeps currentItem in step with manual swipes, so the timer continues from
		// the page the user chose.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				currentItem = position;
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			// The dots are redrawn on every scroll-state change: the dot at currentItem is
			// selected and the rest are plain. Dots and images share the same indexes.
			public void onPageScrollStateChanged(int state) {
				LinearLayout pointLinear = (LinearLayout)findViewById(R.id.rl_news_header_point);
				int count = pointLinear.getChildCount();
				for (int i=0; i<count; i++) {
					View view = pointLinear.getChildAt(i);
					if (i == currentItem) {
						 view.setBackgroundResource(R.drawable.hot_point_select);
					} else {
						view.setBackgroundResource(R.drawable.hot_point); 
					}
				}
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The first advance comes 5 seconds after start, and each later one comes 5 seconds after
		// the previous run finishes.
		executor = Executors.newSingleThreadScheduledExecutor();
		executor.scheduleWithFixedDelay( new ViewpagerTask(), 5, 5, TimeUnit.SECONDS); 
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Stops the rotation timer while the activity is not visible.
		executor.shutdown();
	}

	@Override
	protected void onResume() {
		// Cleared before each resume so that new NewsTask runs send their request.
		isCanceled = false;
		super.onResume();
	}
	
	private class ViewpagerTask implements Runnable{   
        public void run() {   
            // It runs off the main thread and only posts to the handler, which wraps through the 3
            // images: 0→1→2→0.
            handler.obtainMessage().sendToTarget(); 	// 通过Handler切换图片
        }  
    }
	
	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// The page count is the three images from initPic.
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page key is the ImageView itself, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// The same ImageView objects are reused for each position, and destroyItem removes
			// them so they can be added again when the page comes back.
			view.addView(images.get(position));
			ImageView imageView = images.get(position);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// TODO 滚动图片点击事件
				}
			});
			return images.get(position);
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(images.get(position));
		}
	}
	
}
