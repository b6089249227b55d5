/*
 * Shows the user's saved favorites from a local SQLite table, lets them delete entries, and opens
 * the matching detail screen when one is tapped. loaddata reads every row into mData, and
 * MyAdapter draws its rows from that list. In delete mode each row shows a delete icon, and
 * tapping it removes that row in the database and then reloads the list. A tap on an item stores
 * its position in the application object, which getView uses to highlight that row. It then
 * branches on objectType: types 1 and 2 fetch the record on a worker thread and post it to
 * mUIHandler, which starts the detail activity; type 3 opens the news screen at once.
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

import com.google.gson.Gson;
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
import com.lansano.app.android.yuejing.entity.Hospexpert;
import com.lansano.app.android.yuejing.entity.MapListImageAndText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the list's item-click listener in init, so onItemClick receives taps on any row.
 */
public class FavoriteActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private MyAdapter mAdapter;
	private ListView mListView;
	/**
	 * "0" is normal mode and "1" is delete mode; delClick flips it and getView reads it to show or
	 * hide each row's delete icon.
	 */
	private String deltag = "0";

	/**
	 * One map per favorite row, keyed objid, oid, objectname, createTime, objectType and
	 * favoriteName; loaddata replaces the whole list and the adapter reads it directly by
	 * position.
	 */
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();

	/**
	 * The three annotated views stay null until ViewUtils.inject runs in onCreate.
	 */
	@ViewInject(R.id.iv_common_back)
	private ImageView ivback;

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;

	@ViewInject(R.id.tv_common_right)
	private TextView tvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favlist);
		// Must run before init, which writes to tvTitle and tvRight.
		ViewUtils.inject(this); // 注入view和事件
		init();
	}

	@Override
	protected void init() {
		tvTitle.setText(getString(R.string.ISTR35));
		tvRight.setText("编辑");
		mListView =  (ListView) findViewById(R.id.listfav);
		mAdapter = new MyAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);

		// Runs after the adapter exists, because loaddata ends by calling
		// mAdapter.notifyDataSetChanged.
		loaddata();

	}

	@OnClick(R.id.iv_common_back)
	public void backClick(View view) {
		finish();
	}

	@OnClick(R.id.tv_common_right)
	public void delClick(View view) {
		// Both branches call notifyDataSetChanged so the visible rows are rebound and pick up the
		// new delete-icon visibility.
		if (deltag.equals("0")) {
			tvRight.setText("取消");
			deltag = "1";
			mAdapter.notifyDataSetChanged();
		} else {
			tvRight.setText("编辑");
			deltag = "0";
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载数据
	 */
	private void loaddata() {
		mData = new ArrayList<HashMap<String, Object>>();
		mData.clear();
		// Opens the database at a fixed absolute path for each load and closes it before
		// returning.
		DBHelper dbHelper = new DBHelper(this,
				"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Values are read by column index in this SELECT's order, so reordering the column list
		// changes which key each value lands in; the highest objectID comes first.
		Cursor c = db
				.rawQuery(
						"SELECT objectID,oid,objectname,createTime,objectType,favoriteName FROM favorite ORDER BY objectID DESC ",
						null);
		// An empty table leaves mData empty, so getCount returns 0 and the list shows no rows.
		while (c.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("objid", c.getString(0));
			map.put("oid", c.getString(1));
			map.put("objectname", c.getString(2));
			map.put("createTime", c.getString(3));
			map.put("objectType", c.getString(4));
			map.put("favoriteName", c.getString(5));
			mData.add(map);
		}
		c.close();
		db.close();
		mAdapter.notifyDataSetChanged();
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Reads the current mData field, so the count follows each list loaddata installs.
			return mData.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// The highlighted row is the position saved by onItemClick; onDestroy stores -1, which
			// matches no row.
			int temppos = mApplication.getGcommonposition();

			View rowView = convertView;
			// Recycled rows are reused as they are, which is why every color, icon and visibility
			// below is set in both branches.
			if (rowView == null) {
				rowView = mInflater.inflate(R.layout.fav_group, null);
			}
			Map<String, Object> map = mData.get(position);
			// Captured as final so the delete listener created below can use this row's objectID.
			final String strid = map.get("objid").toString();

			TextView txtobjectname = (TextView) rowView.findViewById(R.id.title);
			TextView txttime = (TextView) rowView.findViewById(R.id.txttime);
			TextView txtfavname = (TextView) rowView.findViewById(R.id.txtfavname);
			ImageView imgdel  = (ImageView) rowView.findViewById(R.id.imgdel);
			ImageView imgarrow  = (ImageView) rowView.findViewById(R.id.arrow);
			RelativeLayout reltop =  (RelativeLayout) rowView.findViewById(R.id.reltop);

			txtobjectname.setText(map.get("objectname").toString());
			// A favoriteName of "X" is shown as "[X]".
			txtfavname.setText("["+map.get("favoriteName").toString()+"]");
			txttime.setText("收藏时间："+map.get("createTime").toString());
			// The selected row gets the topbar background, white text and the ico1_2 arrow; every
			// other row is reset to white with black text and ico1_1.
			if(temppos==position){
				reltop.setBackgroundColor(getResources().getColor(R.color.topbarbg));
				txtobjectname.setTextColor(getResources().getColor(R.color.white));
				txttime.setTextColor(getResources().getColor(R.color.white));
				txtfavname.setTextColor(getResources().getColor(R.color.white));
				imgarrow.setImageResource(R.drawable.ico1_2);
			}else{
				reltop.setBackgroundColor(getResources().getColor(R.color.white));
				txtobjectname.setTextColor(getResources().getColor(R.color.black));
				txttime.setTextColor(getResources().getColor(R.color.black));
				txtfavname.setTextColor(getResources().getColor(R.color.black));
				imgarrow.setImageResource(R.drawable.ico1_1);
			}

			if(deltag.endsWith("0"))
				imgdel.setVisibility(View.GONE);
			else
				imgdel.setVisibility(View.VISIBLE);

			// A new listener is set on each bind, so a recycled row deletes the id of the row it
			// now shows, not the one it showed before.
			imgdel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try{
						DBHelper dbHelper = new DBHelper(
								FavoriteActivity.this,
								"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						// Removes the row by objectID, then loaddata rereads the table and
						// refreshes the adapter; if any step throws, the exception is dropped and
						// the list stays unchanged.
						db.execSQL("delete from favorite where objectID="+strid);

						db.close();
						loaddata();
					}catch(Exception e){

					}

				}
			});

			return rowView;
		}

	}

	// 定义handler类对象
	private Handler mUIHandler = new Handler() {
		// The Handler is created while the activity is constructed on the main thread, so messages
		// sent from worker threads are handled there and can start activities or show toasts.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Copies every field of the fetched hospital record into the Bundle as a string extra;
			// a null obj means the request or parsing failed and only a toast is shown.
			case WHAT_DID_LOAD_DATA:
				if (msg.obj != null) {
					try {
						MapListImageAndText map = (MapListImageAndText) msg.obj;
						Bundle bundle = new Bundle();
						bundle.putString("id", map.getId());
						bundle.putString("hospname",
								map.getHospname());
						bundle.putString("hosplevel",
								map.getHosplevel());
						bundle.putString("leixing",
								map.getLeixing());
						bundle.putString("yewuleixing",
								map.getYewuleixing());
						bundle.putString("province",
								map.getProvince());
						bundle.putString("city", map.getCity());
						bundle.putString("shangwutongurl",
								map.getShangwutongurl());
						bundle.putString("smallpic",
								map.getSmallpic());
						bundle.putString("zhiding",
								map.getZhiding());
						bundle.putString("isvip", map.getIsvip());
						bundle.putString("pingjia",
								map.getPingjia());
						bundle.putString("addr", map.getAddr());
						bundle.putString("tel", map.getTel());
						Intent intent = new Intent(
								FavoriteActivity.this,
								HospDetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {

					}
				} else {
					showShortToast(getString(R.string.load_empty));
				}
				break;
			// Same pattern for an expert record, which carries a smaller set of fields.
			case WHAT_DID_LOAD_EXPERTDATA:
				if (msg.obj != null) {
					try {
						Hospexpert hospmap = (Hospexpert) msg.obj;
						Bundle bundle = new Bundle();
						bundle.putString("id", hospmap.id);
						bundle.putString("expertname",
								hospmap.expertname);
						bundle.putString("hospname",
								hospmap.hospname);
						bundle.putString("zhicheng",
								hospmap.zhicheng);
						bundle.putString("zhichengtag",
								hospmap.zhichengtag);
						bundle.putString("keshi",
								hospmap.keshi);
						bundle.putString("zhiliaojibing",
								hospmap.zhiliaojibing);
						Intent intent = new Intent(
								FavoriteActivity.this,
								HospExpertdetailActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} catch (Exception e) {

					}
				} else {
					showShortToast(getString(R.string.load_empty));
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Worker threads pick the code that matches the favorite's type, and handleMessage switches on
	 * it.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_LOAD_EXPERTDATA = 1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
    	try {
			Map<String, Object> map = mData
					.get(position);
			// The redraw this schedules runs after this method returns, so the rebound rows
			// already see the new selected position.
			mAdapter.notifyDataSetChanged();
			mApplication.setGcommonposition(position);
			// oid is sent as the query parameter that identifies the remote record; objectType
			// values other than "1", "2" and "3" make the tap only move the highlight.
			final String hid = map.get("oid").toString();
			final String objtype = map.get("objectType").toString();
			if (objtype.equals("1")) {
				// The blocking request runs off the main thread, and the result goes back through
				// mUIHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						MapListImageAndText map = null;
						RequestParams param = new RequestParams();
						param.addQueryStringParameter(
								getString(R.string.pp19), hid);
						// The service URL is joined from string resources in this exact order; the
						// expert branch differs only in one segment.
						String url = new StringBuffer(
								getString(R.string.appu))
								.append(getString(R.string.ISTR1))
								.append(getString(R.string.appename))
								.append(getString(R.string.ISTR1))
								.append(getString(R.string.u1))
								.append(getString(R.string.ISTR1))
								.append(getString(R.string.ss31))
								.append(getString(R.string.sevtag1))
								.append(getString(R.string.sevtag2))
								.toString();
						HttpUtils http = new HttpUtils();
						// Sets a 10000 ms cache expiry on this HttpUtils instance.
						http.configCurrentHttpCacheExpiry(10000);
						ResponseStream responseStream;
						try {
							// sendSync blocks this worker thread until the response arrives or
							// fails.
							responseStream = http.sendSync(HttpRequest.HttpMethod.GET,
									url, param);
							String result = responseStream.readString();
							JSONObject jsonObject = new JSONObject(
									result);
							JSONArray jsonArray = jsonObject
									.getJSONArray("rows");
							// Only the first element of "rows" is used; an empty array throws a
							// JSONException, which leaves map null.
							JSONObject jsonObject2 = jsonArray
									.getJSONObject(0);
							// Arguments follow the constructor's parameter order, so each JSON key
							// must sit in the matching position.
							map = new MapListImageAndText(
									jsonObject2.getString("id"),
									jsonObject2.getString("hospname"),
									jsonObject2.getString("hosplevel"),
									jsonObject2.getString("leixing"),
									jsonObject2.getString("yewuleixing"),
									jsonObject2.getString("province"),
									jsonObject2.getString("city"),
									jsonObject2
											.getString("shangwutongurl"),
									jsonObject2.getString("smallpic"),
									jsonObject2.getString("zhiding"),
									jsonObject2.getString("isvip"),
									jsonObject2.getString("pingjia"),
									jsonObject2.getString("addr"),
									jsonObject2.getString("tel"));
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
						} catch (HttpException e) {
							e.printStackTrace();
						}
						// The message is always sent, even when the request or parsing failed. In
						// that case obj stays null and the handler shows a "no data" toast, so a
						// failed lookup opens nothing.
						Message msg = mUIHandler
								.obtainMessage(WHAT_DID_LOAD_DATA);
						msg.obj = map;
						mUIHandler.sendMessage(msg);
					}
				}).start();
			} else if (objtype.equals("2")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
					RequestParams param = new RequestParams();
					param.addQueryStringParameter(getString(R.string.pp19),
							hid);
					String url = new StringBuffer(getString(R.string.appu))
							.append(getString(R.string.ISTR1))
							.append(getString(R.string.appename))
							.append(getString(R.string.ISTR1))
							.append(getString(R.string.u1))
							.append(getString(R.string.ISTR1))
							.append(getString(R.string.ss19))
							.append(getString(R.string.sevtag1))
							.append(getString(R.string.sevtag2)).toString();
					Hospexpert hospmap = null;
					HttpUtils http = new HttpUtils();
					http.configCurrentHttpCacheExpiry(10000);
					ResponseStream responseStream;
					try {
						responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,
								param);
						String result = responseStream.readString();
						JSONObject jsonObject = new JSONObject(result);
						JSONArray jsonArray = jsonObject
								.getJSONArray("rows");
						JSONObject jsonObject2 = jsonArray
								.getJSONObject(0);
						// Gson fills Hospexpert from the first row's fields, matched by name.
						hospmap = new Gson().fromJson(
								jsonObject2.toString(), Hospexpert.class);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					}
					Message msg = mUIHandler
							.obtainMessage(WHAT_DID_LOAD_EXPERTDATA);
					msg.obj = hospmap;
					mUIHandler.sendMessage(msg);
				}}).start();
			}else if (objtype.equals("3")) {
				// News needs no network lookup; only the stored oid is passed, as "id".
				Bundle bundle = new Bundle();
				bundle.putString("id", hid);
				Intent intent = new Intent(this,
						NewsDetailActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		} catch (Exception e) {
			// Any failure here, such as a missing map key causing a NullPointerException on
			// toString, is only logged, and the tap has no further effect.
			Log.v("news to detail：", e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared selection so no row starts highlighted when this screen is opened
		// again.
		mApplication.setGcommonposition(-1);
	}
}
