/*
 * Lists reviews for one entry whose id and name arrive as intent extras. init binds a
 * SimpleAdapter to listItem and starts loadData. loadData fetches and parses the reviews on a
 * plain thread and posts the resulting list, or null on failure, to mUIHandler. The handler runs
 * on the main thread, copies the rows into listItem and refreshes the adapter, so the list bound
 * to the adapter is changed only on the main thread.
 */
package com.lansano.app.android.yuejing.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingjialistActivity extends BaseActivity {
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	private	SimpleAdapter mAdapter;
	private ListView mListView;
	/**
	 * Sent as the query parameter of the request; it is replaced by the id extra in init.
	 */
	private String hospid="0";
	// 定义handler类型的变量
	private static final int WHAT_DID_LOAD_DATA = 0;
	// 外部列表数据
	private ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
	// 显示界面数据的Handler
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// A null obj marks a failed load and leaves the list untouched. Otherwise the existing
			// rows are cleared and replaced by the new ones, and an empty result shows a toast
			// instead of refreshing the adapter.
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// 显示获取的数据到界面
				if (msg.obj != null) {
					try {
						listItem.clear();
						ArrayList<HashMap<String, Object>> templist = (ArrayList<HashMap<String, Object>>) msg.obj;
						Iterator<HashMap<String, Object>> it = templist.iterator();
						if(templist.size()>0){
							while (it.hasNext()) {
								HashMap<String, Object> hash = it.next();
								listItem.add(hash);
							}
							mAdapter.notifyDataSetChanged();
						}else{
							Log.v("hosplist:", "没有取得评价数据");
							Toast.makeText(PingjialistActivity.this, "暂无更多评价信息！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// 数据有异常时不处理
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pingjiamore);
		ViewUtils.inject(this);
		init();
	}

	@Override
	protected void init() {
		Bundle bundle=getIntent().getExtras();	
		// getExtras is read without a null check, so the starting intent must carry both id and
		// hospname.
		hospid=bundle.getString("id");
		tvTitle.setText(bundle.getString("hospname")); // 设置标题
		
		mListView = (ListView) findViewById(R.id.listpingjia);
		//新建listview适配器,使用自定义的模板.在界面中显示指定的信息.
	    mAdapter = new SimpleAdapter(this,listItem, R.layout.pingjia_group,
	    		new String[] {"pjneirong","pjfuwu","pjjishu","pjjiage","pjtime"},
				new int[] {R.id.title,R.id.fuwu,R.id.jishu,R.id.jiage,R.id.pingjiadate});
	    // Each row binds the five map keys to the five view ids in the same order. The keys must
	    // match the ones loadData puts in each map.
	    mListView.setAdapter(mAdapter);
		//第一次装载数据
		loadData();
	    
	}
	
	/**
	 * 返回按钮
	 * @param view
	 */
	@OnClick(R.id.iv_common_back)
	public void back(View view) {
		finish();
	}

	/**
	 * 为界面显示加载数据
	 */
	private void loadData() {
		// 新建一个线程访问数据
		new Thread(new Runnable() {
			public void run() {
				// A separate local list is filled off the main thread and handed over whole, so
				// this thread never touches the field bound to the adapter.
				ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
				// 公用请求参数
		        RequestParams param = new RequestParams();
		        param.addQueryStringParameter(getString(R.string.pp19), hospid);
		        String url=new StringBuffer(getString(R.string.appu))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.appename))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.u1))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.ss28))
						.append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2))
						.toString();
		        
				HttpUtils http = new HttpUtils();
				// 设置缓存时间
		        http.configCurrentHttpCacheExpiry(10000);
		        try {
					ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, param);
					String codestring = responseStream.readString();
					//去掉bom，部分手机获取的串带bom
					if(codestring!=null && codestring.startsWith("\ufeff")){
						codestring = codestring.substring(1);
					}
					System.out.println(codestring);
					//解析json存入listItem集合
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					// Each element of rows becomes one map. getString throws JSONException when a
					// field is absent, which drops the whole result rather than only that row.
					for (int i = 0; i < jsonArray.length(); i++)
					{
						JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("pjfuwu", jsonObject2.getString("fuwudengji"));
						map.put("pjneirong",jsonObject2.getString("pingjianeirong"));
						map.put("pjjishu",jsonObject2.getString("zhuanjiadengji"));
						map.put("pjjiage",jsonObject2.getString("xiaofeijiagedengji"));
						String pjtime=jsonObject2.getString("pingjiatime");
						// This keeps the 8 characters at indexes 2–9, dropping the first two and
						// everything after the tenth; a shorter time is shown as it is.
						if(pjtime.length()>=10)
							pjtime=pjtime.substring(2, 10);
						map.put("pjtime",pjtime);						
						listItem.add(map);
					}
				} catch (IOException e) {
					e.printStackTrace();
					listItem=null;
				} catch (JSONException e) {
					listItem=null;
				} catch (HttpException e) {
					e.printStackTrace();
					listItem=null;
				}
		        //以下是一些UI显示的操作,显示到handler去做
				// 向主线程发送数据
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = listItem;
				mUIHandler.sendMessage(msg);
				Log.i("pingjialist:","[S_TID:" + Thread.currentThread().getId() + "]Send TASK_1 to handler.");
			}
		}).start();
	}
	

}
