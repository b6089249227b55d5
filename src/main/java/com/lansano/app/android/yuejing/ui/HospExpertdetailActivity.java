/*
 * Shows a doctor's detail page that is reached through a hospital, as an HTML template rendered in
 * a WebView. onCreate reads the expert's basic fields from the Intent extras, wires the back,
 * favorite and share buttons, shows a progress dialog and then starts a two-step load.
 * loadHospDetail fetches the hospital row on a worker thread and posts WHAT_DID_REFRESH to
 * mUIHandler, which stores hospid and the consult URL and then calls loadDataDetail. That fetches
 * the expert row and posts WHAT_DID_LOAD_DATA, whose handler copies the detail fields and calls
 * loadwebview to fill the template and dismiss the dialog. Page script reaches the activity as
 * window.detailui, and startZixun opens SwtActivity and logs the consultation through submitzixun.
 */
package com.lansano.app.android.yuejing.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.db.DBHelper;
import com.lansano.app.android.yuejing.entity.Hospexpert;
import com.lansano.app.android.yuejing.entity.MapListImageAndText;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过医院查看专家详情
 */
public class HospExpertdetailActivity extends BaseActivity {
	/**
	 * Codes that mUIHandler switches on. REFRESH carries a MapListImageAndText or null and always
	 * arrives first, then LOAD_DATA carries a Hospexpert or null.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;

	/**
	 * Comes from the launching extras and is sent as the query parameter in both fetches, as the
	 * favorite oid and as the doctor id in submitzixun.
	 */
	private String id;

	WebView webdetail;

	private TextView txtback; // 后退
	private TextView txtheader; // 标题

	// 专家信息 start
	private String expertname;
	/**
	 * hospname also serves as the title bar text, the first half of the "hospname-expertname"
	 * favorite key, and the consultation title.
	 */
	private String hospname;
	private String zhicheng;
	private String keshi;
	private String zhiliaojibing;

	/**
	 * Set only by the WHAT_DID_LOAD_DATA branch. jianjie fills [DTAG7], shanchang fills [DTAG6],
	 * and menzhenquyu is a '|'-separated list matched to the non-empty clinic time slots.
	 */
	private String jianjie;
	private String shanchang;
	private String menzhenquyu;

	/**
	 * A '|'-separated fee list, indexed the same way as menzhenquyu.
	 */
	private String guahaofei;

	/**
	 * '|'-separated clinic time slots, where position i (1-based) fills the [DMZCLASSi] and
	 * [DMZTAGi] template tags.
	 */
	private String menzhenshijian;

	// 专家信息 end

	private String hospid;

	/**
	 * Holds the hospital's consult URL, normalised to "" when the server gives none, and is passed
	 * to SwtActivity. zjxingzhi is "1" when the URL is non-empty and "0" otherwise, and it picks
	 * the template.
	 */
	private String zjxixunurl;
	private String zjxingzhi;

	public static final int PROGRESS = 0x0;
	public static final int WEBVIEW = 0x1;
	/**
	 * Shown in onCreate. loadwebview dismisses it after rendering, and onPause dismisses it when
	 * the activity is paused.
	 */
	private ProgressDialog mProgressDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospexpertdetail);
		// Each getString returns null for a missing key. The render step tolerates that because
		// htmlText maps null to "".
		Bundle bundle = getIntent().getExtras();
		id = bundle.getString("id");
		hospname = bundle.getString("hospname");
		expertname = bundle.getString("expertname");
		zhicheng = bundle.getString("zhicheng");
		keshi = bundle.getString("keshi");
		zhiliaojibing = bundle.getString("zhiliaojibing");
		// Default template choice, kept if the hospital request fails and the handler never sets
		// the flag.
		zjxingzhi = "0";

		txtback = (TextView) findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		txtheader = (TextView) findViewById(R.id.toptxtid);
		txtheader.setText(hospname);

		// 收藏
		ImageView imgfav = (ImageView) this.findViewById(R.id.detail_botom_fav);
		imgfav.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Looks up an existing row keyed by "hospname-expertname" and inserts one only
				// when none exists, so repeated taps add no duplicate but still show the success
				// toast. On an exception the database is closed and no toast appears.
				DBHelper dbHelper = new DBHelper(HospExpertdetailActivity.this,
						"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					String[] args = { hospname + "-" + expertname };
					Cursor c = db
							.rawQuery(
									"SELECT objectname FROM favorite WHERE objectname= ? ",
									args);
					SimpleDateFormat sDateFormat = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					// The timestamp is formatted in GMT+8 as yyyy-MM-dd HH:mm:ss, whatever the
					// device time zone.
					sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
					String nowdt = sDateFormat.format(new Date());
					if (c.getCount() == 0) {
						// objectType '2' and the favoriteName text are fixed in the SQL, and oid,
						// objectname and createTime are bound parameters.
						String createfavsql = "INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES(?,?,'2','专家',?)";
						db.execSQL(createfavsql, new Object[] { id,
								hospname + "-" + expertname, nowdt });
					}
					c.close();
					db.close();
					toastr("添加收藏成功！");
				} catch (Exception e) {
					db.close();
				}
			}
		});

		// 分享
		ImageView imgshare = (ImageView) this
				.findViewById(R.id.detail_botom_share);
		imgshare.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String sharestr = "嗨，我通过\""
						+ getString(R.string.app_name) + "\"APP "
						+ getString(R.string.appu) + " 关注了医院医生："
						+ hospname + "-" + expertname;

				// The controller gets the text first, then WeChat and WeChat Moments are
				// registered with the app URL from R.string.appu, and only then is the share panel
				// opened.
				mApplication.mController.setShareContent(sharestr);
				String contentUrl = getString(R.string.appu);

				// 支持微信分享
				mApplication.mController.getConfig().supportWXPlatform(
						HospExpertdetailActivity.this, mApplication.appID,
						contentUrl);
				// 支持微信朋友圈
				mApplication.mController.getConfig()
						.supportWXCirclePlatform(HospExpertdetailActivity.this,
								mApplication.appID, contentUrl);

				// 打开分享面板
				mApplication.mController.openShare(
						HospExpertdetailActivity.this, false);

			}
		});

		// The spinner stays up across both network requests until loadwebview finishes.
		mProgressDialog = new ProgressDialog(this, R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");
		mProgressDialog.show();

		webdetail = (WebView) findViewById(R.id.webid); // 通过id获取webview
		WebSettings webSettings = webdetail.getSettings(); // 获取websettings
		webSettings.setJavaScriptEnabled(true); // 设置与js交互
		webSettings.setBuiltInZoomControls(true); // 设置内置缩放
		webSettings.setSupportZoom(true); // 支持缩放
		webdetail.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webdetail.requestFocus();
		// Puts this activity's @JavascriptInterface methods (fixtime, startZixun) on
		// window.detailui, which JavaScript enabled above makes callable.
		webdetail.addJavascriptInterface(HospExpertdetailActivity.this,
				"detailui"); // js代码可用window.detailui调用

		// Starts the chain: hospital first, then the expert, then the render.
		loadHospDetail();
	}

	private void toastr(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void init() {

	}

	/**
	 * Created on the main thread, so the worker threads post here and every view update runs on
	 * the UI thread. Cast failures are swallowed, and each branch still moves on to its next step,
	 * so a failed fetch still ends in a rendered page with whatever defaults remain.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					if (msg.obj != null) {

						try {
							Hospexpert hospmap = (Hospexpert) msg.obj; // 得到信息
							jianjie = hospmap.jianjie;
							shanchang = hospmap.shanchang;
							menzhenquyu = hospmap.menzhenquyu;
							guahaofei = hospmap.guahaofei;
							menzhenshijian = hospmap.menzhenshijian;
						} catch (Exception ex) {

						}
					}
					loadwebview(); // 渲染视图
					break;
				case WHAT_DID_REFRESH:
					if (msg.obj != null) {
						try {
							MapListImageAndText hospmap = (MapListImageAndText) msg.obj; // 得到信息
							hospid = hospmap.getId();

							// 获取所属医院的商务通地址
							zjxixunurl = hospmap.getShangwutongurl();
							// For example, a null or "" URL leaves zjxingzhi at "0" and zjxixunurl
							// at "", and any other value sets "1" and keeps the URL.
							if (zjxixunurl == null || zjxixunurl.equals("")) {
								zjxingzhi = "0";
								zjxixunurl = "";
							} else {
								zjxingzhi = "1";
							}

						} catch (Exception ex) {
						}
					}

					// The expert request starts only after this point, so zjxingzhi is final
					// before loadwebview reads it.
					loadDataDetail();
					break;
				}
			} catch (Exception ex) {

			}

			super.handleMessage(msg);
		}
	};

	// 加载医院的信息
	private void loadHospDetail() {
		// Runs a blocking GET off the UI thread. The URL is built from string resources, with
		// R.string.ss18 selecting the hospital data, and id is the only query parameter.
		new Thread(new Runnable() {
			public void run() {
				MapListImageAndText hospmap = null;
				HttpUtils http = null;
				RequestParams param = null;
				String url = "";
				param = new RequestParams();
				param.addQueryStringParameter(getString(R.string.pp19), id);
				StringBuffer urlbuffer = new StringBuffer()
						.append(getString(R.string.appu))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.appename))

						.append(getString(R.string.ISTR1))
						.append(getString(R.string.u1))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.ss18)) // 加载医院的数据
						.append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2));
				url = urlbuffer.toString();
				http = new HttpUtils();
				// Sets an HTTP cache expiry of 10000 on this HttpUtils instance.
				http.configCurrentHttpCacheExpiry(10000);
				try {
					ResponseStream responseStream = http
							.sendSync(HttpRequest.HttpMethod.GET, url, param);
					
					String codestring = responseStream.readString();
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					// Only the first element of "rows" is used. An empty array throws
					// JSONException, so hospmap stays null.
					JSONObject jsonObject2 = jsonArray.getJSONObject(0);
					hospmap = new MapListImageAndText(
							jsonObject2.getString("id"),
							jsonObject2.getString("hospname"),
							jsonObject2.getString("hosplevel"),
							jsonObject2.getString("leixing"),
							jsonObject2.getString("yewuleixing"),
							jsonObject2.getString("province"),
							jsonObject2.getString("city"),
							jsonObject2.getString("shangwutongurl"),
							jsonObject2.getString("smallpic"),
							jsonObject2.getString("zhiding"),
							jsonObject2.getString("isvip"),
							jsonObject2.getString("pingjia"),
							jsonObject2.getString("addr"),
							jsonObject2.getString("tel"));

				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}

				// The message is posted whether or not the request succeeded, so the chain always
				// continues.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = hospmap;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}

	// 加载专家详细信息
	private void loadDataDetail() {
		// Same request shape as loadHospDetail but with R.string.ss19. Gson fills Hospexpert from
		// the first row by matching JSON keys to field names.
		new Thread(new Runnable() {
			public void run() {
				HttpUtils http = null;
				RequestParams param = null;
				String url = "";
				param = new RequestParams();
				param.addQueryStringParameter(getString(R.string.pp19), id);
				StringBuffer urlbuffer = new StringBuffer()
						.append(getString(R.string.appu))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.appename))

						.append(getString(R.string.ISTR1))
						.append(getString(R.string.u1))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.ss19))
						.append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2));
				url = urlbuffer.toString();
				http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10000);
				String codestring = "";
				Hospexpert hospmap = null;
				try {
					ResponseStream responseStream = http
							.sendSync(HttpRequest.HttpMethod.GET, url, param);
					
					codestring = responseStream.readString();
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					JSONObject jsonObject2 = jsonArray.getJSONObject(0);

					Gson gson = new Gson();
					hospmap = gson.fromJson(jsonObject2.toString(),
							Hospexpert.class);

				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
				// The message is posted even when hospmap is null, and the handler then renders
				// with only the Intent fields.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = hospmap;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Reads the chosen asset template, replaces the [DTAG…] and [DMZ…] placeholders, loads the
	 * result into the WebView and closes the progress dialog.
	 */
	public void loadwebview() {
		String webviewhtml = "";

		AssetManager assetManager = getApplicationContext().getResources()
				.getAssets();
		try {
			InputStream inputStream;
			if (zjxingzhi.equals("0")) {
				inputStream = assetManager.open("doctor_template.html");
			} else {
				inputStream = assetManager.open("doctor_template2.html");
			}
			// The asset is read in one call into a buffer sized by available(), then decoded with
			// the platform charset.
			byte[] b = new byte[inputStream.available()];
			inputStream.read(b);
			webviewhtml = new String(b);
			inputStream.close();
		} catch (IOException e) {
			// On failure webviewhtml stays "", so every replace below has no effect and an empty
			// page is loaded.
			Log.e("load html", "Couldn't open news_template.html", e);
		}

		// Every inserted value is HTML-escaped through htmlText, so markup in server data is shown
		// as text.
		String htmlinfo = webviewhtml.replace("[DTAG1]", htmlText(expertname)); // 专家姓名
		htmlinfo = htmlinfo.replace("[DTAG2]", htmlText(hospname)); // 医院名称
		htmlinfo = htmlinfo.replace("[DTAG3]", htmlText(zhicheng)); // 专家职称
		htmlinfo = htmlinfo.replace("[DTAG4]", htmlText(keshi)); // 专家科室
		htmlinfo = htmlinfo.replace("[DTAG5]", htmlText(zhiliaojibing)); // 治疗疾病
		htmlinfo = htmlinfo.replace("[DTAG6]", htmlText(shanchang)); // 擅长
		htmlinfo = htmlinfo.replace("[DTAG7]", htmlText(jianjie)); // 专家简介

		// 门诊时间字段

		String[] shijianArr = new String[] { "", "", "" };
		// These defaults matter only if the splits below throw. A null field raises a
		// NullPointerException, and the catch blanks all 21 slots.
		String[] quyuArr = new String[] { "", "", "" };
		String[] feiArr = new String[] { "", "", "" };
		try {
			// A limit of -1 keeps trailing empty strings, so "A||B|" gives ["A","","B",""] and
			// each slot keeps its position.
			shijianArr = menzhenshijian.split("\\|", -1);
			quyuArr = menzhenquyu.split("\\|", -1);
			feiArr = guahaofei.split("\\|", -1);

			if(shijianArr.length==0){ //没有门诊时间
				// 将所有需要的标签都替换成空
				for (int i = 0; i < 21; i++) {
					// The template is expected to hold tags numbered 1 to 21.
					int tagindex = i + 1;
					htmlinfo = htmlinfo.replace("[DMZCLASS" + tagindex + "]", ""); // 标签内容
					htmlinfo = htmlinfo.replace("[DMZTAG" + tagindex + "]", ""); // 标签内容

				}
			}else{
			
				// 解析门诊时间
				int k = 0;
				// k counts only non-empty time slots and indexes the area and fee lists. Example:
				// times "|Mon||Tue", areas "R1|R2", fees "10|" make slot 1 empty, slot 2 "Mon R1
				// 10", slot 3 empty and slot 4 "Tue R2", where the empty fee adds no span.
				for (int i = 0; i < shijianArr.length; i++) {
					int tagindex = i + 1;
	
					// 循环取shijianarr的值
					String tmpshijian = shijianArr[i];
					if (tmpshijian.equals("")) { // 不符合条件的标签，则清空class和内容
	
						htmlinfo = htmlinfo.replace("[DMZCLASS" + tagindex + "]", ""); // 标签内容
						htmlinfo = htmlinfo.replace("[DMZTAG" + tagindex + "]", ""); // 标签内容
					} else {
						String tabstr = "<span class=\"name\">" + htmlText(tmpshijian)
								+ "</span>";
	
						// 如果k的值小于quyuarr长度，则获取quyuarr
						if (k < quyuArr.length) {
							String quyustr = quyuArr[k];
							if (!quyustr.equals("")) {
								tabstr += "<span class=\"area\">" + htmlText(quyustr)
										+ "</span>";
							}
						}
	
						// 如果k的值小于feiarr长度，则获取feiarr
						if (k < feiArr.length) {
							String feistr = feiArr[k];
							if (!feistr.equals("")) {
								tabstr += "<span class=\"price\">" + htmlText(feistr)
										+ "</span>";
							}
						}
	
						k = k + 1;
	
						// Filled slots get the CSS class "special", and empty ones get an empty
						// class.
						htmlinfo = htmlinfo.replace("[DMZCLASS" + tagindex + "]",
								"special");
						htmlinfo = htmlinfo.replace("[DMZTAG" + tagindex + "]", tabstr); // 标签内容
					}
	
				}
			}

		} catch (Exception ex) {
			// 将所有需要的标签都替换成空
			for (int i = 0; i < 21; i++) {
				int tagindex = i + 1;
				htmlinfo = htmlinfo.replace("[DMZCLASS" + tagindex + "]", ""); // 标签内容
				htmlinfo = htmlinfo.replace("[DMZTAG" + tagindex + "]", ""); // 标签内容

			}
		}

		// 加载网页数据
		webdetail.loadDataWithBaseURL("file:///android_asset/", htmlinfo,
				"text/html", "utf-8", null);

		mProgressDialog.dismiss();
	}

	private static String htmlText(String s) {
		// Maps null to "" and otherwise escapes HTML special characters.
		return s == null ? "" : TextUtils.htmlEncode(s);
	}

	/**
	 * Page script can call this as detailui.fixtime. Its body is empty.
	 */
	@JavascriptInterface
	public void fixtime() {

	}

	// 启动问诊
	@JavascriptInterface
	public void startZixun() {
		// Called from page script. hospid and zjxixunurl hold whatever the hospital fetch set, or
		// their defaults if it failed. The consult screen opens first, and the consultation is
		// then recorded with tag "1".
		Bundle bundle = new Bundle();
		bundle.putString("title", hospname);
		bundle.putString("url", zjxixunurl);
		bundle.putString("hospid", hospid);
		Intent mIntent = new Intent(this, SwtActivity.class);
		mIntent.putExtras(bundle);
		startActivity(mIntent);
		this.submitzixun(hospid, hospname, "1");
	}

	// 提交咨询记录
	private void submitzixun(final String hid, final String hname,
			final String zixuntag) {
		// Inserts a zixuninfo row locally and then reports the consultation to the server with the
		// doctor id, department, hospital id and tag. A local insert failure is swallowed and the
		// server request is still sent.
		new Thread(new Runnable() {
			public void run() {
				// 首先保存本地数据库，然后提交服务器
				DBHelper dbHelper = new DBHelper(getApplicationContext(),
						"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
				SQLiteDatabase db = dbHelper.getWritableDatabase();

				SimpleDateFormat sDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				String nowdt = sDateFormat.format(new Date());

				try {
					String createzixunsql = "INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan) values(?,?,?,?)";
					db.execSQL(createzixunsql, new Object[] { hid, zixuntag,
							nowdt, hname });
					db.close();
				} catch (Exception ex) {

				}

				HttpUtils http = null;
				RequestParams param = null;
				String url = "";
				param = new RequestParams();
				param.addQueryStringParameter(getString(R.string.pp1), id); // 医生id
				param.addQueryStringParameter(getString(R.string.pp9), keshi); // 科室名称
				param.addQueryStringParameter(getString(R.string.pp10), hid); // 医院id
				param.addQueryStringParameter(getString(R.string.pp11),
						zixuntag); // 咨询标志
				StringBuffer urlbuffer = new StringBuffer()
						.append(getString(R.string.appu))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.appename))

						.append(getString(R.string.ISTR1))
						.append(getString(R.string.u1))
						.append(getString(R.string.ISTR1))
						.append(getString(R.string.ss10))
						.append(getString(R.string.sevtag1))
						.append(getString(R.string.sevtag2));
				url = urlbuffer.toString();

				http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10000);
				try {
					ResponseStream responseStream = http
							.sendSync(HttpRequest.HttpMethod.GET, url, param);
					String codestring = responseStream.readString();
					// The server's reply is only printed and does not affect the app.
					System.out.println(codestring);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void onPause() {
		super.onPause();
		// Dismisses the dialog if the user leaves before the render finishes.
		mProgressDialog.dismiss();
	}
}
