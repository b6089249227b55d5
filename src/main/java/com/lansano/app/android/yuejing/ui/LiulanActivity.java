/*
 * Shows the locally stored consultation history as a list and opens a hospital detail screen for
 * the tapped entry. loaddata reads matching rows from the SQLite table zixuninfo into mData, and
 * MyAdapter draws its rows straight from that list. The right-hand title button switches an edit
 * mode that shows a delete icon on each row; deleting removes the row and calls loaddata again. A
 * tap saves the row position into application-wide state that getView uses for highlighting. It
 * then fetches the hospital record on a worker thread and passes the result through mUIHandler,
 * which starts HospDetailActivity on the main thread.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.db.DBHelper;
import com.lansano.app.android.yuejing.entity.MapListImageAndText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiulanActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.iv_common_back)
	private ImageView ivback;
	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;
	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;

	/**
	 * The adapter has no list of its own; it reads the activity's mData, so replacing mData in
	 * loaddata is enough for the adapter to see new rows.
	 */
	private MyAdapter mAdapter;

	private ListView mListView;

	/**
	 * Message code the worker thread posts to mUIHandler after a hospital lookup; handleMessage
	 * acts only on this value.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0x00;

	/**
	 * Edit-mode flag: "0" hides the per-row delete icons and "1" shows them; delClick toggles it
	 * and getView reads it on every bind.
	 */
	private String deltag = "0";
	// 列表单项
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liulanlist);
		// ViewUtils.inject binds the @ViewInject fields and @OnClick methods by looking the ids up
		// in the inflated layout, so it must follow setContentView.
		ViewUtils.inject(this);
		// init uses the injected title views, so it must run after injection.
		init();
	}

	@Override
	protected void init() {
		this.tvTitle.setText(this.getString(R.string.ISTR34));
		this.tvRight.setText("编辑");
		this.mListView = (ListView) this.findViewById(R.id.listfav);
		this.mAdapter = new MyAdapter(this);
		// The adapter is attached before loaddata runs, so the notifyDataSetChanged at the end of
		// loading redraws this list.
		this.mListView.setAdapter(mAdapter);
		this.mListView.setOnItemClickListener(this);
		this.loaddata();
	}

	@OnClick(R.id.iv_common_back)
	public void backClick(View v){
		finish();
	}

	@OnClick(R.id.tv_common_right)
	public void delClick(View v){
		// -----------编辑删除-------------
		if (this.deltag.equals("0")) {
			// Entering edit mode; notifying the adapter makes getView run again, so every visible
			// row picks up the new deltag.
			tvRight.setText("取消");
			deltag = "1";
			this.mAdapter.notifyDataSetChanged();
		} else {
			tvRight.setText("编辑");
			deltag = "0";
			this.mAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * 加载历史记录
	 */
	private void loaddata() {
		// -----加载历史记录-----
		mData = new ArrayList<HashMap<String, Object>>();
		mData.clear();
		// Each load opens its own connection to the database file at this absolute path and closes
		// it when done.
		DBHelper db_helper = new DBHelper(
				LiulanActivity.this,
				"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
		SQLiteDatabase init_db = db_helper.getWritableDatabase();
		// Only rows with zixunleibie '1' are listed, highest itemid first. The four columns are
		// read below by index 0 to 3 in this order.
		String sql = "SELECT itemid,oid,zixunyiyuan,zixuntime FROM zixuninfo where zixunleibie='1' ORDER BY itemid DESC ";
		Cursor cur = init_db.rawQuery(sql, null);
		while (cur.moveToNext()) {
			// Each row becomes a map with the keys objid (itemid), oid, objectname and createTime.
			// getView and onItemClick read these keys, so a renamed key must change there too.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("objid", cur.getString(0));
			map.put("oid", cur.getString(1));
			map.put("objectname", cur.getString(2));
			map.put("createTime", cur.getString(3));
			mData.add(map);
		}
		cur.close();
		init_db.close();
		// An empty result leaves mData empty, getCount returns 0 and the list shows no rows.
		mAdapter.notifyDataSetChanged();
	}

	/*
	 * 自定义适配器
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count is taken from whichever list mData holds now, so a list swapped in by
			// loaddata is seen without creating a new adapter.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The position saved by onItemClick is read from application state. For example, after
			// a tap on row 2, only row 2 gets the topbarbg background, white text and the ico1_2
			// arrow. The value is -1 after onDestroy, so then no row matches.
			int temppos = mApplication.getGcommonposition();
			// Rows are recycled, so every property changed below is set in both branches;
			// otherwise a reused view would keep the look of an earlier row.
			View rowView = convertView;
			if (rowView == null) { // 如果rowView为空请求视图转换器创建视图
				rowView = mInflater.inflate(R.layout.liulan_group, null);

			}
			HashMap<String, Object> map = mData.get(position);
			// The row's itemid is kept in a final local so the delete listener created for this
			// bind removes the row it is drawn on.
			final String strid = map.get("objid").toString();

			TextView txtobjectname = (TextView) rowView.findViewById(R.id.title);
			TextView txttime = (TextView) rowView.findViewById(R.id.txttime);
			ImageView imgdel = (ImageView) rowView.findViewById(R.id.imgdel);
			ImageView imgarrow = (ImageView) rowView.findViewById(R.id.arrow);

			RelativeLayout reltop = (RelativeLayout) rowView
					.findViewById(R.id.reltop);

			txtobjectname.setText(map.get("objectname").toString());
			txttime.setText("咨询时间：" + map.get("createTime").toString());

			if (temppos == position) { // 如果是当前哪个项目，变换下颜色
				reltop.setBackgroundColor(getResources().getColor(
						R.color.topbarbg));
				txtobjectname.setTextColor(getResources()
						.getColor(R.color.white));
				txttime.setTextColor(getResources().getColor(R.color.white));
				imgarrow.setImageResource(R.drawable.ico1_2);
			} else {
				reltop.setBackgroundColor(getResources().getColor(R.color.white));
				txtobjectname.setTextColor(getResources().getColor(
						R.color.black));
				txttime.setTextColor(getResources().getColor(R.color.black));
				imgarrow.setImageResource(R.drawable.ico1_1);
			}

			// The same delete icon is shown or hidden on every row according to the edit-mode
			// flag.
			if (deltag.endsWith("0")) {
				imgdel.setVisibility(View.GONE);
			} else {
				imgdel.setVisibility(View.VISIBLE);
			}

			// A new listener is set on each bind because a recycled view may now show a different
			// row with a different itemid.
			imgdel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// 删除历史记录
						DBHelper db_helper = new DBHelper(
								LiulanActivity.this,
								"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
						SQLiteDatabase init_db = db_helper
								.getWritableDatabase();
						// The row is deleted by itemid alone. loaddata then reads the table again
						// and refreshes the list. Any exception is swallowed, so on failure the
						// list stays unchanged.
						init_db.execSQL("delete from zixuninfo where itemid=?",
								new Object[] { strid });
						init_db.close();
						// 重新装载数据
						loaddata();
					} catch (Exception e) {
					}
				}
			});

			return rowView;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		try {
			// The row's oid identifies the hospital to request; it is read here, on the main
			// thread, before the worker starts.
			Map<String, Object> map = mData.get(position);
			// 刷新颜色
			this.mAdapter.notifyDataSetChanged();
			mApplication.setGcommonposition(position);
			final String hid = map.get("oid").toString();
			// sendSync blocks, so the request runs on its own thread. The result comes back only
			// through mUIHandler, because views and activities must not be touched from here.
			new Thread(new Runnable() {

				@Override
				public void run() {
					MapListImageAndText map = null;
					RequestParams requestParams = new RequestParams();
					requestParams.addQueryStringParameter(
							getString(R.string.pp19), hid);
					// 请求地址
					String url = new StringBuffer(getString(R.string.appu))
							.append(getString(R.string.ISTR1))
							.append(getString(R.string.appename))
							.append(getString(R.string.ISTR1))
							.append(getString(R.string.u1))
							.append(getString(R.string.ISTR1))
							.append(getString(R.string.ss31))
							.append(getString(R.string.sevtag1))
							.append(getString(R.string.sevtag2)).toString();

					HttpUtils http = new HttpUtils();
					// 10 * 1000 = 10000 ms, so an identical GET repeated within ten seconds may be
					// answered from the xUtils cache.
					http.configCurrentHttpCacheExpiry(10 * 1000);
					ResponseStream responseStream;
					try {
						responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,
								requestParams);
						String result = responseStream.readString();
						// ------解析json

						JSONObject jsonObject = new JSONObject(result);
						// ----获取List信息----
						JSONArray jsonRows = jsonObject.getJSONArray("rows");
						// ---获取第一项的详细信息
						// Only the first element of "rows" is used.
						JSONObject jr = jsonRows.getJSONObject(0);
						// All fourteen fields are read by name. A missing key, an empty "rows"
						// array or a body that is not valid JSON throws JSONException, which
						// leaves map null and leads to the toast.
						map = new MapListImageAndText(jr.getString("id"),
								jr.getString("hospname"),
								jr.getString("hosplevel"),
								jr.getString("leixing"),
								jr.getString("yewuleixing"),
								jr.getString("province"), jr.getString("city"),
								jr.getString("shangwutongurl"),
								jr.getString("smallpic"), jr
										.getString("zhiding"), jr
										.getString("isvip"), jr
										.getString("pingjia"), jr
										.getString("addr"), jr.getString("tel"));

					} catch (IOException e) {
					} catch (HttpException e) {
						e.printStackTrace();
					} catch (JSONException e) {
					}
					// The message is sent even when the request or parsing failed. In that case
					// map is null and the handler shows a "no data" toast instead.
					Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.obj = map;
					mUIHandler.sendMessage(msg);
				}
			}).start();
		} catch (Exception e) {
			Log.v("news to detail：", e.getMessage());
		}

	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the main looper, where startActivity and toasts are allowed.
	 */
	private Handler mUIHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DID_LOAD_DATA:
				// A null obj means the fetch failed, so only a toast is shown.
				if (msg.obj != null) {
					try {
						MapListImageAndText map = (MapListImageAndText) msg.obj;

						// Each field of the record is copied into the extras under the same name
						// as its JSON key.
						Bundle bundle = new Bundle();

						bundle.putString("id", map.getId());
						bundle.putString("hospname", map.getHospname());
						bundle.putString("hosplevel", map.getHosplevel());
						bundle.putString("leixing", map.getLeixing());
						bundle.putString("yewuleixing",
								map.getYewuleixing());
						bundle.putString("province", map.getProvince());
						bundle.putString("city", map.getCity());
						bundle.putString("shangwutongurl",
								map.getShangwutongurl());
						bundle.putString("smallpic", map.getSmallpic());
						bundle.putString("zhiding", map.getZhiding());
						bundle.putString("isvip", map.getIsvip());
						bundle.putString("pingjia", map.getPingjia());
						bundle.putString("addr", map.getAddr());
						bundle.putString("tel", map.getTel());

						Intent intent = new Intent(LiulanActivity.this,
								HospDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);

					} catch (Exception e) {
					}
				} else {
					showShortToast(getString(R.string.load_empty));
				}

				break;

			default:
				break;

			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		// Resets the shared selection to -1, so the next time this list opens no row is
		// highlighted.
		super.onDestroy();
		// 恢复下
		mApplication.setGcommonposition(-1);
	}

}
