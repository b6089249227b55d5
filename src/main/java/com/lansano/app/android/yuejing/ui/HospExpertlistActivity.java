/*
 * Shows a pull-to-refresh list of one hospital's experts, loaded page by page from a remote
 * service and filterable by expert name. init reads the hospital, department and name from the
 * launching intent, adds a search header and a load-more footer, and starts the first
 * HospkeshiTask. Refresh, search and scrolling to the footer each start a new task, and they
 * coordinate through the shared pageIndex, isRefresh and curLvDataState fields. Each task fetches
 * one page in the background, then on the UI thread either replaces hospList or appends to it and
 * updates the footer text. Tapping a row opens the detail screen with that expert's fields.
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
import com.lansano.app.android.yuejing.ui.adapter.HospexpertAdapter;
import com.lansano.app.android.yuejing.utils.DateUtil;
import com.lansano.app.android.yuejing.utils.UIHelper;
import com.lansano.app.android.yuejing.view.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HospExpertlistActivity extends BaseActivity implements AbsListView.OnScrollListener , PullToRefreshListView.OnRefreshListener{
	/**
	 * Page size sent to the server; a page shorter than this means no further pages remain.
	 */
	private static final int PAGE_SIZE = 100;
	@ViewInject(R.id.toptxtid)
	private TextView txtheader;
	private String hospid,hospname,keshi,expertname;
	@ViewInject(R.id.lv_hosp_expert)
	private PullToRefreshListView lvHosp;
	private TextView footMore;
	private ProgressBar footProgress;
	private View footerView,headView;
	private ArrayList<Hospexpert> hospList;
	private HospexpertAdapter mAdapter;
	/**
	 * Page number sent with the next request, starting at 1; refresh and search reset it to 1 and
	 * reaching the footer increments it.
	 */
	private int pageIndex=1;
	/**
	 * Set before a refresh or search task starts; that task's onPostExecute clears the list and
	 * resets this flag.
	 */
	private boolean isRefresh;
	private EditText edithosp;
	private ImageView imgqry;
	/**
	 * Holds one of UIHelper's LISTVIEW_DATA values, and only LISTVIEW_DATA_MORE lets scrolling
	 * load another page; it starts at 0 until the first result arrives.
	 */
	private int curLvDataState;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospexpertlist);
		ViewUtils.inject(this);
		init();
	}
	@Override
	protected void init(){
		// The four extras become the request filters; expertname also pre-fills the search box.
		Bundle bundle = getIntent().getExtras();
		hospid = bundle.getString("hospid");
		hospname = bundle.getString("hospname");
		keshi = bundle.getString("keshi");
		expertname = bundle.getString("expertname");
		txtheader.setText(hospname);
		headView = getLayoutInflater().inflate(R.layout.expert_top_queryfrm, null);
		edithosp = (EditText)headView.findViewById(R.id.textexpert);
		edithosp.setText(expertname);
		imgqry = (ImageView)headView.findViewById(R.id.topqrybtn);
		imgqry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tempexpertname = edithosp.getText().toString().trim();
				// An empty search box is ignored, so the previous expertname filter stays in
				// effect.
				if(!tempexpertname.equals("")){
					isRefresh=true;
					pageIndex=1;
					expertname = tempexpertname;
	                new HospkeshiTask().execute();
				}
			}
		});
		footerView = getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		footMore = (TextView) footerView.findViewById(R.id.listview_foot_more);
		footProgress = (ProgressBar) footerView.findViewById(R.id.listview_foot_progress);	
		
		hospList = new ArrayList<Hospexpert>();
		mAdapter = new HospexpertAdapter(this, hospList);
		// Header and footer are added before setAdapter, as ListView requires on older Android
		// versions.
		lvHosp.addHeaderView(headView);
		lvHosp.addFooterView(footerView);
		lvHosp.setAdapter(mAdapter);		
		lvHosp.setOnScrollListener(this);
		lvHosp.setOnRefreshListener(this);
		new HospkeshiTask().execute();
		
		
	}
	@OnClick(R.id.imgclose)	
	public void back(View v){
		finish();
	}
	
	@Override
	public void onRefresh() {
		isRefresh = true;
		pageIndex=1;
		new HospkeshiTask().execute();		
	}
	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// The events are forwarded because this activity is registered as the list's scroll
		// listener and the list still needs them.
		lvHosp.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvHosp.onScrollStateChanged(view, scrollState);
		if(hospList.size() > 0){
			/** 判断是否滚到最后一行 */
			boolean scrollEnd = false;
			try {
				// The end is reached when the footer row is the last visible position; any
				// exception counts as not at the end.
				if (view.getPositionForView(footerView) == view.getLastVisiblePosition())
					scrollEnd = true;
			} catch (Exception e) {
				scrollEnd = false;
			}	
			// state 1: more pages can be loaded
			if(scrollEnd && curLvDataState == UIHelper.LISTVIEW_DATA_MORE && footProgress.getVisibility() == View.GONE){
				// doInBackground reads pageIndex when it runs, so incrementing first makes this
				// task ask for the next page, for example page 2 after a full first page of 100.
				pageIndex++;
				new HospkeshiTask().execute();	
				footMore.setText(R.string.load_ing);
				footProgress.setVisibility(View.VISIBLE);
			}
		}
	}
	@OnItemClick(R.id.lv_hosp_expert)
	 public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
         // the list has two header rows before the data items
         if (position < 2 || position - 2 >= hospList.size()) {
             return;
         }
         // Subtracting the two leading rows maps position 2 to hospList index 0.
         Hospexpert hospexpert = hospList.get(position -2);
         // The chosen id is stored on the application object and the rows are redrawn before the
         // detail screen opens.
         mApplication.setGhospexpertpos(hospexpert.id);
         mAdapter.notifyDataSetChanged();
         Bundle bundle = new Bundle();
         bundle.putString("id", hospexpert.id);
         bundle.putString("expertname", hospexpert.expertname);
         bundle.putString("hospname", hospexpert.hospname);
         bundle.putString("zhicheng", hospexpert.zhicheng);
         bundle.putString("zhichengtag", hospexpert.zhichengtag);
         bundle.putString("keshi", hospexpert.keshi);
         bundle.putString("zhiliaojibing", hospexpert.zhiliaojibing);
		 Intent intent = new Intent(HospExpertlistActivity.this, HospExpertdetailActivity.class);
		 intent.putExtras(bundle);
		 startActivity(intent);
     }
	/**
	 * Runs one page request off the UI thread and merges its result into the list on the UI
	 * thread.
	 */
	class HospkeshiTask  extends AsyncTask<String, Void, List<Hospexpert>>{
		// Whether this task was started by a refresh or search; a page started before one is stale.
		private final boolean refresh = isRefresh;
		@Override
		protected List<Hospexpert> doInBackground(String... params) {
			// Returned unchanged when the task is canceled, the request fails or the JSON parse
			// fails, so onPostExecute sees an empty page.
			List<Hospexpert> listMsg = Collections.emptyList();
			if(!isCanceled){
				RequestParams param=new RequestParams();
				param.addQueryStringParameter(getString(R.string.pp1),mApplication .getDeviceid());
				param.addQueryStringParameter(getString(R.string.pp2), String.valueOf(pageIndex));
				param.addQueryStringParameter(getString(R.string.pp3), String.valueOf(PAGE_SIZE));
				param.addQueryStringParameter(getString(R.string.pp10), hospid );
				param.addQueryStringParameter(getString(R.string.pp9), keshi );
				param.addQueryStringParameter(getString(R.string.pp20), expertname);
				// The request URL is assembled from string resources joined with separators; the
				// query values go in param.
				StringBuffer sb = new StringBuffer(getString(R.string.appu));
				sb.append(getString(R.string.ISTR1)).append(getString(R.string.appename));
				sb.append(getString(R.string.ISTR1)).append(getString(R.string.u1));
				sb.append(getString(R.string.ISTR1)).append(getString(R.string.ss24));
				sb.append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
				String result=null;
				HttpUtils http =new HttpUtils();
				// Sets the xUtils response cache expiry to 10000 ms for this request.
				http.configCurrentHttpCacheExpiry(10000);
				try {
					ResponseStream response = http.sendSync(HttpRequest.HttpMethod.GET, sb.toString(), param);
					result =   response.readString();
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				if(result!=null){
				 try {
					JSONObject jresult=new JSONObject(result);
					// The expert array sits under "rows" in the response object, and Gson turns it
					// into Hospexpert entries.
					String rs = jresult.getString("rows");
					listMsg =new Gson().fromJson(rs,new TypeToken<List<Hospexpert>>(){}.getType());
				} catch (JSONException e) {
					e.printStackTrace();
				}				
				}
			}
			return listMsg;
		}
		@Override
		protected void onPostExecute(List<Hospexpert> list) {
			super.onPostExecute(list);
			// A page task that finishes while a refresh is pending is dropped, so its rows are not
			// appended to the list the refresh is about to replace.
			if(isRefresh && !refresh){
				return;
			}
			footProgress.setVisibility(View.GONE);			
			// A refresh result clears the old rows and scrolls to the top before the new page is
			// appended.
			if(isRefresh){
				lvHosp.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ DateUtil.getStringDate());	
				lvHosp.setSelection(0);
				isRefresh = false;
				hospList.clear();
			}
			for(Hospexpert hospital:list){
				hospList.add(hospital);
			}
			mAdapter.notifyDataSetChanged();
			// list states: 1 = more available, 3 = all loaded, 4 = empty
			if(hospList.size()==0){
				curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
				footMore.setText(getString(R.string.load_empty));
			}else if(list.size()==0||list.size()<PAGE_SIZE){
				curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
				footMore.setText(getString(R.string.load_full));				
			}else if(list.size()>=PAGE_SIZE){
				curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
				footMore.setText(getString(R.string.load_more));	
			}
		}	
	
	}

}
