/*
 * Binds a list of Hospital entries to list rows. The row whose index equals
 * GlobalApp.getGhospposition() is highlighted, and each row's small picture is loaded through the
 * application's bitmapUtils and then passed through BitmapHelp.getBitmapByRoundBorder. Tapping a
 * row's ivRefer button depends on shangwutongurl. If it is non-empty, the button opens SwtActivity
 * and records the event with submitzixun. If it is empty, the button opens HospkeshilistActivity.
 * submitzixun works on its own thread: it first inserts a row into the local zixuninfo table, then
 * sends a synchronous GET with device, hospital, keshi and tag parameters.
 */
package com.lansano.app.android.yuejing.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.db.DBHelper;
import com.lansano.app.android.yuejing.entity.Hospital;
import com.lansano.app.android.yuejing.ui.HospkeshilistActivity;
import com.lansano.app.android.yuejing.ui.SwtActivity;
import com.lansano.app.android.yuejing.utils.BitmapHelp;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HospListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Hospital> hospList;
	private LayoutInflater inflate;
	private GlobalApp mApplication;
	/**
	 * One display config is shared by every row, and it shows the same placeholder drawable while
	 * an image loads and when the load fails.
	 */
	private BitmapDisplayConfig config;
	
	/**
	 * The caller's list and GlobalApp are stored as given and read on every getView, so selection
	 * changes show on the next redraw.
	 */
	public HospListAdapter(Context context, GlobalApp application, ArrayList<Hospital> list) {
		mContext = context;
		hospList = list;
		mApplication = application;
		inflate = LayoutInflater.from(context);
		config = new BitmapDisplayConfig();
		Drawable drawable = mContext.getResources().getDrawable(R.drawable.placeholder);
		config.setLoadFailedDrawable(drawable);
		config.setLoadingDrawable(drawable);
	}

	@Override
	public int getCount() {
		return hospList.size();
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
		final Hospital hospital = hospList.get(position);
		// Selection is compared against the row index, not the hospital id, so the highlight stays
		// on the same index if the list is reordered.
		int selectedPosition = mApplication.getGhospposition();
		ViewHolder holder;
		// A holder is created and tagged only when a view is inflated. Recycled views reuse the
		// cached child lookups through getTag.
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.hosp_list_item, null);
			holder = new ViewHolder();
			if (convertView != null) {
				holder.rvBg = (RelativeLayout) convertView.findViewById(R.id.rl_hosp_item);
				holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_hosp_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_hosp_name);
				holder.tvTrait = (TextView) convertView.findViewById(R.id.tv_hosp_trait);
				holder.tvRefer = (TextView) convertView.findViewById(R.id.tv_hosp_refer);
				holder.tvSatisfy = (TextView) convertView.findViewById(R.id.tv_hosp_satisfy);
				holder.ivRefer = (ImageView) convertView.findViewById(R.id.iv_hosp_refer);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String swturl = hospital.shangwutongurl;
		
		// Both branches set the background, all four text colors and the icon, so a recycled row
		// never keeps the previous row's styling.
		if (position == selectedPosition) {
			holder.rvBg.setBackgroundResource(R.drawable.list_bg_over);
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.tvTrait.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.tvRefer.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.tvSatisfy.setTextColor(mContext.getResources().getColor(R.color.white));
			// A non-null, non-empty swturl selects the dialogue icon and an empty one selects the
			// zj icon. The click handler below makes the same test, so the icon matches where a
			// tap leads.
			if (swturl != null && !"".equals(swturl)) {
				holder.ivRefer.setImageResource(R.drawable.btn_dialogue3);
			} else {
				holder.ivRefer.setImageResource(R.drawable.btn_zj2);
			}
		} else {
			holder.rvBg.setBackgroundResource(R.drawable.list_bg);
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvTrait.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvRefer.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tvSatisfy.setTextColor(mContext.getResources().getColor(R.color.black));
			if (swturl != null && !"".equals(swturl)) {
				holder.ivRefer.setImageResource(R.drawable.btn_dialogue1);
			} else {
				holder.ivRefer.setImageResource(R.drawable.btn_zj1);
			}
		}
		
		// The image URL joins string resources with ISTR1 separators and ends with the hospital's
		// smallpic value.
		String imageUrl = new StringBuffer(mContext.getString(R.string.appu))
		.append(mContext.getString(R.string.ISTR1))
		.append(mContext.getString(R.string.appename))
		.append(mContext.getString(R.string.ISTR1))
		.append(mContext.getString(R.string.ss11))
		.append(mContext.getString(R.string.ISTR1))
		.append(hospital.smallpic).toString();
		// The config supplies the placeholder, and the callback field rounds the bitmap before it
		// is shown.
		mApplication.bitmapUtils.display(holder.ivIcon,
				imageUrl, config, callback);
		holder.tvName.setText(hospital.hospname);
		// A new listener is set on every bind so that it captures this row's hospital and swturl
		// rather than those of an earlier row that used the recycled view.
		holder.ivRefer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (swturl != null && !swturl.equals("")) {
					Bundle bundle = new Bundle();
					final String urlKey = "url";
					final String titleKey = "title";
					System.out.println(swturl);
					bundle.putString(titleKey, hospital.hospname);
					bundle.putString(urlKey, swturl);
					bundle.putString("hospid",hospital.id);
					Intent mIntent = new Intent(mContext, SwtActivity.class);
					mIntent.putExtras(bundle);
					mContext.startActivity(mIntent);
					// submitzixun runs after the activity launch and returns at once, since its
					// work happens on a new thread. Tag "1" is passed only from this branch.
					submitzixun(hospital.id,hospital.hospname,"1");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("hospid", hospital.id);
					bundle.putString("hospname", hospital.hospname);
					Intent keshiIntent = new Intent(mContext, HospkeshilistActivity.class);
					keshiIntent.putExtras(bundle);
					mContext.startActivity(keshiIntent);
				}
				
			}
		});
		String zhuanke = hospital.tesezhuanke;
		// When tesezhuanke is null or empty, keshiitem is shown instead. "".equals(null) is false,
		// so the null check after it covers the null case.
		if ("".equals(zhuanke) || zhuanke == null) {
			zhuanke = hospital.keshiitem;
		}
		holder.tvTrait.setText(new StringBuilder(mContext.getString(R.string.ISTR5))
				.append(zhuanke).toString());
		// ISTR6 is used as a format string with hits as its argument.
		holder.tvRefer.setText(mContext.getString(R.string.ISTR6, hospital.hits));
		// pingjia is divided by 10 and formatted as a percentage. For example, pingjia 9.5 gives
		// 0.95 and shows "95%" in the default locale's format.
		holder.tvSatisfy.setText(new StringBuilder(mContext.getString(R.string.ISTR7))
				.append(NumberFormat.getPercentInstance().format(hospital.pingjia.doubleValue()/10))
				.toString());
		return convertView;
	}
	
	private void submitzixun(final String hid,final String hname,final String zixuntag){
		new Thread(new Runnable(){

			@Override
			public void run() {
				// Each call opens its own DBHelper on the fixed database path and gets a writable
				// database.
				DBHelper dbHelper=new DBHelper(mContext, "/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
				SQLiteDatabase db=dbHelper.getWritableDatabase();
				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// The timestamp is always formatted in the GMT+8 zone as yyyy-MM-dd HH:mm:ss,
				// whatever the device's zone is.
				sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				String nowdt = sDateFormat.format(new Date());
				// Any exception from the insert is caught, so the HTTP request below is still
				// sent.
				try{
					db.execSQL("INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan) values(?,?,?,?)",
							new Object[]{hid, zixuntag, nowdt, hname});
					db.close();
				}catch(Exception ex){}
				
				// Parameter names come from string resources. Their values are the device id, the
				// hospital id, the application's current keshi and the tag.
				RequestParams param = new RequestParams();
				param.addQueryStringParameter(mContext.getString(R.string.pp1), mApplication.getDeviceid());
				param.addQueryStringParameter(mContext.getString(R.string.pp10), hid);
				param.addQueryStringParameter(mContext.getString(R.string.pp9), mApplication.getKeshi());
				param.addQueryStringParameter(mContext.getString(R.string.pp11),zixuntag);
				String url = new StringBuffer(mContext.getString(R.string.appu))
				.append(mContext.getString(R.string.ISTR1))
				.append(mContext.getString(R.string.appename))
				.append(mContext.getString(R.string.ISTR1))
				.append(mContext.getString(R.string.u1))
				.append(mContext.getString(R.string.ISTR1))
				.append(mContext.getString(R.string.ss9))
				.append(mContext.getString(R.string.sevtag1))
				.append(mContext.getString(R.string.sevtag2))
				.toString();
				
				// The cache expiry is set to 10*1000 ms, which is 10 seconds, on this HttpUtils
				// instance only.
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10*1000);
				
			    try {
					// sendSync blocks only this worker thread. The response text is logged, and
					// HTTP or IO errors are printed and go no further.
					ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, param);
					String result = responseStream.readString();
					Log.i("submitzixun", result);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	/**
	 * The holder caches the row's child views so findViewById runs only once per inflated view.
	 */
	class ViewHolder {
		RelativeLayout rvBg;
		ImageView ivIcon;
		TextView tvName;
		TextView tvTrait;
		TextView tvRefer;
		TextView tvSatisfy;
		ImageView ivRefer;
	}
	
	/**
	 * Replaces the loaded bitmap with the result of getBitmapByRoundBorder, using DIMEN_10PX cast
	 * to int, before the default display step.
	 */
	BitmapLoadCallBack<ImageView> callback = new SimpleBitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
				BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, 
					BitmapHelp.getBitmapByRoundBorder(bitmap,
							(int)mContext.getResources().getDimension(R.dimen.DIMEN_10PX)), config, from);
		}
	};
	
}
