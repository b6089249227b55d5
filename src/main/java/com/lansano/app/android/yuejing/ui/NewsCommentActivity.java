/*
 * Lists the comments of one news item in a pull-to-refresh list and lets the user post a new
 * comment. CommentListTask fetches one page of up to 10 comments in the background and parses the
 * JSON "rows" array with Gson. Back on the UI thread, it either replaces the list (a refresh of
 * page 1) or appends to it, and then sets the footer state. Scrolling to the footer while that
 * state is LISTVIEW_DATA_MORE requests the next page, and pulling down starts again at page 1.
 * Posting runs on a plain Thread and reports back through mUIHandler, which reloads page 1 after a
 * success.
 */
package com.lansano.app.android.yuejing.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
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
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.NewsComment;
import com.lansano.app.android.yuejing.ui.adapter.NewscommentAdapter;
import com.lansano.app.android.yuejing.utils.DateUtil;
import com.lansano.app.android.yuejing.utils.UIHelper;
import com.lansano.app.android.yuejing.view.PullToRefreshListView;
import com.lansano.app.android.yuejing.view.PullToRefreshListView.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentActivity extends BaseActivity implements OnScrollListener, OnRefreshListener{
	private NewscommentAdapter mAdapter;
	private View footerView;
	private TextView footMore;
	private ProgressBar footProgress;
	/**
	 * Backing list shared with mAdapter; it is changed only in onPostExecute on the UI thread, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<NewsComment> commontList;
	/**
	 * isRefresh marks that the next page-1 result replaces the list; curLvDataState holds one of
	 * UIHelper's LISTVIEW_DATA_* values, is set after each load, and gates loading more.
	 */
	private boolean isRefresh;
	private int curLvDataState;
	/**
	 * newsid keys both the list request and a posted comment; newstype is sent only when posting a
	 * comment.
	 */
	private String newsid,newstype = "0";
	/**
	 * Page number for the next request, starting at 1; a refresh and a successful post reset it,
	 * and load-more increments it.
	 */
	private int pageIndex = 1;
	@ViewInject(R.id.lv_news_comment)
	private PullToRefreshListView lvCommont;
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	private String typename = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newscomment);
		ViewUtils.inject(this);
		init();
	}
    @Override
    protected void init(){
    	// Expects the extras newsid, newstype and typename; getExtras() returns null when the
    	// Intent carries no extras.
    	Bundle bundle = getIntent().getExtras();
		newsid = bundle.getString("newsid");
		newstype = bundle.getString("newstype");
		typename = bundle.getString("typename");
		tvTitle.setText(typename);
		lvCommont.setOnScrollListener(this);
	    lvCommont.setOnRefreshListener(this);
	    footerView = getLayoutInflater().inflate(R.layout.listview_footer, null);
	    footMore = (TextView)footerView.findViewById(R.id.listview_foot_more);
	    footProgress = (ProgressBar)footerView.findViewById(R.id.listview_foot_progress);
		commontList = new ArrayList<NewsComment>();
    	mAdapter = new NewscommentAdapter(this,commontList);
		// The footer is added before setAdapter, since older Android versions require
		// addFooterView to come first.
		lvCommont.addFooterView(footerView);
		lvCommont.setAdapter(mAdapter);
		// First load of page 1; isRefresh is still false here, so the results are appended to the
		// empty list.
		new CommentListTask().execute();
    }
    @OnClick(R.id.iv_common_back)
    public void back(View view){
    	finish();
    }
    @OnClick(R.id.tv_common_right)
    public void commont(View view){
    	createDialog();
    }
	@Override
	public void onRefresh() {
		// Page 1 with isRefresh set makes onPostExecute clear the old rows and close the pull
		// header.
		isRefresh = true;
		pageIndex = 1;
		new CommentListTask().execute();
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Forwarded because this activity now holds the list's scroll listener slot, and the
		// pull-to-refresh view still needs the scroll events.
		lvCommont.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		lvCommont.onScrollStateChanged(view, scrollState);
		if(commontList.size()>0){
			boolean scrollEnd = false;
			try{
				// The end counts as reached when the footer is the last visible row; any exception
				// from the lookup is treated as not at the end.
				if(view.getPositionForView(footerView)==view.getLastVisiblePosition()){
					scrollEnd = true;
				}
			}catch(Exception e){
				scrollEnd = false;
			}
			if(scrollEnd&&curLvDataState==UIHelper.LISTVIEW_DATA_MORE){
				// A visible progress bar means a load is already running, so this check allows
				// only one load-more at a time; onPostExecute hides the bar again.
				if(footProgress.getVisibility()==View.GONE){
					pageIndex++;
					new CommentListTask().execute();
					footMore.setText(R.string.load_ing);
		    		footProgress.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	@OnItemClick(R.id.lv_news_comment)
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		
	}
	public class CommentListTask extends AsyncTask<String,Void,List<NewsComment>>{
		// The page this task was started for. Only a page-1 task ends a refresh, so a load-more that
		// finishes after a refresh began is appended and does not clear the list.
		private final int page = pageIndex;
		@Override
		protected List<NewsComment> doInBackground(String... params) {
			// Starts as an empty list so onPostExecute can always iterate over it, even after a
			// network or parse failure.
			List<NewsComment> list=Collections.emptyList();
			if(!isCanceled){
				RequestParams param = new RequestParams();
				param.addQueryStringParameter(getString(R.string.pp1),mApplication.getDeviceid());
				// Asks for page `page` with a page size of 10; onPostExecute compares the reply
				// against 10 to decide whether more pages exist.
				param.addQueryStringParameter(getString(R.string.pp2),String.valueOf(page));
				param.addQueryStringParameter(getString(R.string.pp3),String.valueOf(10));
				param.addQueryStringParameter(getString(R.string.pp25),newsid);
				String url = new StringBuffer(getString(R.string.appu))
					.append(getString(R.string.ISTR1)).append(getString(R.string.appename))
					.append(getString(R.string.ISTR1)).append(getString(R.string.u1)).append(getString(R.string.ISTR1))
					.append(getString(R.string.ss3)).append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)).toString();
				String result = null;
				HttpUtils http = new HttpUtils();
				// No cache: a refresh or the reload after a post within 10 seconds must not get the
				// old page back.
				http.configCurrentHttpCacheExpiry(0);
				try{
					ResponseStream responseStream = http.sendSync(HttpMethod.GET, url, param);
					result = responseStream.readString();
				}catch (HttpException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}
				if(result!=null){
	                try{
	                	JSONObject el = new JSONObject(result);
	    			    // The reply is a JSON object whose "rows" array holds the comments; a
	    			    // missing or null "rows" raises JSONException and leaves the list empty.
	    			    String jsonStr = el.getJSONArray("rows").toString();
	    			    Gson gson = new Gson();
						list = gson.fromJson(jsonStr,  
				                new TypeToken<List<NewsComment>>(){}.getType());
	                }catch (JSONException e) {
	    				e.printStackTrace();
	    			}catch (JsonSyntaxException e) {
	    				e.printStackTrace();
	    			}
				}
			}
			return list;
		}
		@Override
		protected void onPostExecute(List<NewsComment> list) {
			super.onPostExecute(list);
			footProgress.setVisibility(View.GONE);
	    	// Only a refresh's page-1 result clears the list and closes the pull header; all other
	    	// results are appended.
	    	if(isRefresh&&page==1){
	    		lvCommont.onRefreshComplete(getString(R.string.pull_to_refresh_update)+DateUtil.getStringDate());
		    	lvCommont.setSelection(0);
	    		isRefresh = false;
	    		commontList.clear();
	    	}
	    	for(NewsComment newsCommont : list){
	    		commontList.add(newsCommont);
		    }
	    	mAdapter.notifyDataSetChanged();
	    	// Footer state is set from the page size. No rows at all gives EMPTY. A page under 10
	    	// rows, such as 7, gives FULL. Exactly 10 rows gives MORE, so a last page of exactly
	    	// 10 leads to one more request, which returns nothing and then sets FULL.
	    	if(commontList.size() == 0){
	    		curLvDataState = UIHelper.LISTVIEW_DATA_EMPTY;
	    		footMore.setText(getString(R.string.load_empty));
	    	}else{
	    		if(list.size() == 0||list.size()<10){
		    		curLvDataState = UIHelper.LISTVIEW_DATA_FULL;
		    		footMore.setText(getString(R.string.load_full));
		    	}else{
		    		curLvDataState = UIHelper.LISTVIEW_DATA_MORE;
		    		footMore.setText(getString(R.string.load_more));
		    	}
	    	}
		}
	}
	/**
	 * Builds a comment dialog anchored at the bottom and as wide as the screen. The OK button
	 * rejects blank text with a toast; otherwise it sends the comment on a new Thread and
	 * dismisses the dialog at once, without waiting for the reply.
	 */
	private void createDialog(){
		final Dialog dialog = new Dialog(this,R.style.dialog);
		LayoutInflater inflaterDl = LayoutInflater.from(this);
		View linclose = inflaterDl.inflate(R.layout.shuobapopview,null);
        final EditText edtneirong = (EditText)linclose.findViewById(R.id.edtneirong);
        edtneirong.setFocusable(true);
        // Copied into finals so the anonymous classes can capture them.
        final String snewsid = newsid;
		final String stypeid = newstype;
        ImageView imgsubmit = (ImageView)linclose.findViewById(R.id.imgok);
        imgsubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String pjneirong1 = edtneirong.getText().toString().trim();
				int ilength1 = pjneirong1.length();
				if(ilength1==0){
					android.widget.Toast.makeText(getBaseContext(), "评价不能为空呀！", android.widget.Toast.LENGTH_SHORT).show();
				}else{
					new Thread(new Runnable(){   
					    public void run() {   
							// The text is read again on the background thread; trimmed text of one
							// character, such as "a", is not sent and reports "short" instead.
							String pjneirong = edtneirong.getText().toString().trim();
							int ilength = pjneirong.length();
							RequestParams param = new RequestParams();
							param.addQueryStringParameter(getString(R.string.pp1),mApplication.getDeviceid());
							param.addQueryStringParameter(getString(R.string.pp21),stypeid);
							param.addQueryStringParameter(getString(R.string.pp25),snewsid);
							param.addQueryStringParameter(getString(R.string.pp26),pjneirong);
							param.addQueryStringParameter(getString(R.string.pp8),mApplication.getGcity());
							String url = new StringBuffer(getString(R.string.appu))
								.append(getString(R.string.ISTR1)).append(getString(R.string.appename))
								.append(getString(R.string.ISTR1)).append(getString(R.string.u1)).append(getString(R.string.ISTR1))
								.append(getString(R.string.ss30)).append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)).toString();
							HttpUtils http = new HttpUtils();
							// Responses to this request are cached for 10 seconds (1 * 10 * 1000
							// ms).
							http.configCurrentHttpCacheExpiry(1 * 10 * 1000);
							String codestring = null;
							try{
								if(!pjneirong.equals("")&&ilength > 1){
									ResponseStream responseStream = http.sendSync(HttpMethod.GET, url, param);
									codestring = responseStream.readString();
								}else{
									codestring = "short";
								}
							}catch (IOException e) {
								e.printStackTrace();
							}catch (HttpException e) {
								e.printStackTrace();
							}
							// The result goes to the UI thread through the handler. It is null
							// after a network error, and then a failure toast is shown.
							Message msg = mUIHandler.obtainMessage(WHAT_DID_PINGJIA);
							msg.obj = codestring;
							mUIHandler.sendMessage(msg);
					    }   
					    }).start(); 
					dialog.dismiss();  
				}
			}
        });
        ImageView imgclose = (ImageView)linclose.findViewById(R.id.imgclose);
        imgclose.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
        });
		dialog.addContentView(linclose,
				new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		dialog.show();
		edtneirong.requestFocus();
        onFocusChange(edtneirong.isFocusable());
		// Window changes are applied after show(); gravity BOTTOM with y = 0 puts the dialog flush
		// with the screen bottom, and the width comes from the screen width stored in GlobalApp.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 0;
		GlobalApp gla = (GlobalApp)getApplicationContext();
		lp.width = gla.getGscreenwidth();
		window.setAttributes(lp);
	}
	/**
	 * After a 100 ms delay, toggles the soft keyboard when hasFocus is true and otherwise hides
	 * it.
	 */
	private void onFocusChange(Boolean hasFocus){
		Boolean isFocus = hasFocus;
        LayoutInflater inflaterDl = LayoutInflater.from(this);
		View linclose = inflaterDl.inflate(R.layout.shuobapopview,null);
        final EditText edtneirong = (EditText)linclose.findViewById(R.id.edtneirong);
        new Handler().postDelayed(new Runnable(){
	        public void run() {
	            InputMethodManager imm=(InputMethodManager)edtneirong.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	            if(isFocus){
	                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	            }else {
	                imm.hideSoftInputFromWindow(edtneirong.getWindowToken(), 0);
	            }
	        }
        }, 100);
    }
	/**
	 * Message code for the result of a comment post; msg.obj carries the server reply, "short", or
	 * null.
	 */
	private final int WHAT_DID_PINGJIA = 1;
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_DID_PINGJIA:
					// Null means the request failed. "ok" shows a success toast and reloads page 1
					// as a refresh so the new comment appears, and "short" warns about length; any
					// other reply shows nothing.
					if (msg.obj != null) {
						String relstr = (String) msg.obj;
						try {
							if(relstr.equals("ok")){
								android.widget.Toast.makeText(getBaseContext(), "评价已提交！", android.widget.Toast.LENGTH_SHORT).show();
								isRefresh = true;
								pageIndex = 1;
								new CommentListTask().execute();
							}else{
								if(relstr.equals("short")){
									android.widget.Toast.makeText(getBaseContext(), "字数忒少了啊！", android.widget.Toast.LENGTH_SHORT).show();
								}
							}
						}catch (Exception e) {
						}
					} else {
						android.widget.Toast.makeText(getBaseContext(), "联网失败，请检查您的网络连接", android.widget.Toast.LENGTH_SHORT).show();
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
}
