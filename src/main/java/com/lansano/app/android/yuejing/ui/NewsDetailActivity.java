/*
 * Shows one news article. The article id arrives as an Intent extra, a background thread fetches
 * the article JSON, and mUIHandler stores its fields and renders them into an HTML asset template
 * in a WebView. Script in that page can call startZixun through the "detailui" bridge, which
 * fetches a hospital record, opens SwtActivity and records the consultation locally and on the
 * server. Bottom buttons add a favorite to SQLite, open the share panel, or open a comment dialog
 * whose submission is posted back through the same handler. All network work runs on new threads
 * and reports back only through mUIHandler messages.
 */
package com.lansano.app.android.yuejing.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.db.DBHelper;
import com.lansano.app.android.yuejing.entity.MapListImageAndText;
import com.lansano.app.android.yuejing.entity.MapListNews;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity {
	/**
	 * Message codes for mUIHandler: article loaded, hospital record loaded, and comment submission
	 * result.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_PINGJIA = 2;
	private ImageView txtback;
	private TextView tvpingjiamore;
	/**
	 * Article id passed as a string extra; it is sent as the query parameter of each article
	 * request.
	 */
	private String id;
	/**
	 * These article fields are null until a WHAT_DID_LOAD_DATA message fills them from the server
	 * response.
	 */
	private String typeid;
	private String typename;
	private String title;
	private String pubdate;
	private String body;
	private String click;
	private String pinglun;
	private ProgressDialog mProgressDialog;
	/**
	 * Separator placed between the base URL parts when loadwebview rewrites "upload/" paths in the
	 * body.
	 */
	private String xiegang="/";
	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;
	
	private WebView webdetail;
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetail);
		// The launching Intent must carry extras with "id", or getExtras() returns null and this
		// line throws.
		id = getIntent().getExtras().getString("id");//数字字符串形式
		
		TextView tvTitle=(TextView)findViewById(R.id.tv_common_title);
		tvTitle.setText(getString(R.string.ISTR2));
		txtback=(ImageView)findViewById(R.id.iv_common_back);
		txtback.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvpingjiamore=(TextView)findViewById(R.id.tv_common_right);
		// Opens the comment list for this article; typeid and typename are still null if tapped
		// before the article response arrives.
		tvpingjiamore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailActivity.this, NewsCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("newsid", id);
				bundle.putString("newstype", typeid);
				bundle.putString("typename", typename);
				intent.putExtras(bundle);
				NewsDetailActivity.this.startActivity(intent);
			}
		});
		
		// Spinner shown until loadwebview renders the page or the not-found branch dismisses it;
		// onPause also dismisses it.
		mProgressDialog = new ProgressDialog(this,R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");
		mProgressDialog.show();//加载这里再关闭
		
		webdetail = (WebView)findViewById(R.id.webid);
		WebSettings webSettings=webdetail.getSettings(); 
		// JavaScript must be on for the template page to call the "detailui" bridge.
		webSettings.setJavaScriptEnabled(true); //允许使用js
		webSettings.setBuiltInZoomControls(true); //原网页基础上缩放
		webSettings.setSupportZoom(true);
		webdetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webdetail.requestFocus(); //触摸焦点起作用
        // Exposes this activity to page script as "detailui"; only methods annotated with
        // @JavascriptInterface, here startZixun, are callable from the page.
        webdetail.addJavascriptInterface(this,"detailui");
		
		loadDataDetail();
		
		//收藏
		ImageView imgfav=(ImageView)findViewById(R.id.detail_botom_fav);
		imgfav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//添加收藏
				DBHelper dbHelper = new DBHelper(NewsDetailActivity.this,"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try {
					//判断此信息是否收藏过，未收藏，增加收藏
					String[] args = { title };
					Cursor c = db.rawQuery("SELECT objectname FROM favorite WHERE objectname= ? ", args);
					SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
					sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
					String nowdt=sDateFormat.format(new Date());
					// Inserts only when no row already has this title, so a second tap adds
					// nothing but still reports success below.
					if (c.getCount() == 0) {
						// objectType and favoriteName are fixed literals; createTime is the
						// formatted GMT+8 timestamp.
						db.execSQL("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES(?,?,'3','说吧',?)", new Object[] { id, title, nowdt });
					}
					c.close();
					db.close();
					toastr("添加收藏成功！");
				} catch (Exception e) {
					db.close();
					toastr("添加收藏失败！");
				}
			}
		});
		
		//分享
		ImageView imgshare=(ImageView)findViewById(R.id.detail_botom_share);
		imgshare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share text combines the app name, the app URL resource and the article title,
				// which is null before the article loads.
				String sharestr="嗨，我通过\""+getString(R.string.app_name)+"\"APP "+getString(R.string.appu)+" 关注了新闻："+title;
				mApplication.mController.setShareContent(sharestr);
				String contentUrl=getString(R.string.appu);
				// Both share platforms are configured with the application's appID and the app URL
				// before the share panel opens.
				mApplication.mController.getConfig().supportWXPlatform(NewsDetailActivity.this,mApplication.appID,contentUrl);
				mApplication.mController.getConfig().supportWXCirclePlatform(NewsDetailActivity.this,mApplication.appID,contentUrl);
				mApplication.mController.openShare(NewsDetailActivity.this, false);
			}
		});
		
		//评价
		ImageView imgpingjia=(ImageView)findViewById(R.id.detail_botom_pingjia);
		imgpingjia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createDialog();
			}
		});
	}

	private void toastr(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void init() {
	}

	/**
	 * Created as a field of the activity, so it is bound to the main thread's looper and
	 * handleMessage runs on the UI thread; background threads deliver results only through it.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
			switch (msg.what) {
			// A null obj means loadDataDetail failed (network, HTTP or JSON error, or an empty
			// "rows" array).
			case WHAT_DID_LOAD_DATA: {
				if (msg.obj != null) {
					try {
					MapListNews newsmap = (MapListNews) (msg.obj);
					typeid=newsmap.getTypeid();
					typename=newsmap.getTypename();
					title=newsmap.getTitle();
					pubdate=newsmap.getPubdate();
					body=newsmap.getBody();
					click=newsmap.getClick();
					pinglun=newsmap.getPinglun();
					tvpingjiamore.setText(getString(R.string.ISTR14)+" "+pinglun);
					}  catch(Exception err) {
					//为空时，此处容错
				}
					// Runs outside the inner try, so an exception while rendering is caught by the
					// handler's outer catch.
					loadwebview();
				} else {
					mProgressDialog.dismiss();
					toastr("抱歉，未找到结果");
				}
				break;
			}
			// Result of loadHospDetail: when a record came back, opens SwtActivity with its name,
			// URL and id and records the consultation with tag "1".
			case WHAT_DID_REFRESH: {
				if (msg.obj != null) {
					try {
					MapListImageAndText hospmap = (MapListImageAndText) (msg.obj);
					Bundle bundle = new Bundle();
					String urlKey = "url";
					String titleKey = "title";
					bundle.putString(titleKey, hospmap.getHospname());
					bundle.putString(urlKey, hospmap.getShangwutongurl());
					bundle.putString("hospid", hospmap.getId());
					Intent mIntent = new Intent(NewsDetailActivity.this, SwtActivity.class);
					mIntent.putExtras(bundle);
					startActivity(mIntent);
					//保存记录
					submitzixun(hospmap.getId(),hospmap.getHospname(),"1");
					
					} catch(Exception err) {
					//为空时，此处容错
					}
				}
				// Runs whether or not a record came back, so the article is fetched again and the
				// WebView re-rendered.
				loadDataDetail();
				break;
			}
			// "ok" and "short" each show their own toast, any other server reply shows nothing,
			// and null means the request threw.
			case WHAT_DID_PINGJIA: {
				if (msg.obj != null) {
					String relstr = (String) (msg.obj);
					if(relstr.equals("ok")){
						Toast.makeText(getBaseContext(), "评价已提交！", Toast.LENGTH_SHORT).show();
					} else if(relstr.equals("short")){
						Toast.makeText(getBaseContext(), "字数忒少了啊！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(getBaseContext(), "联网失败，请检查您的网络连接", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
			} catch(Exception err) {
			//为空时，此处容错
		}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Fetches the article on a new thread with a synchronous GET and hands the parsed MapListNews
	 * (or null) to mUIHandler.
	 */
	private void loadDataDetail() {
		new Thread(new Runnable() {
			public void run() {
				MapListNews newsmap=null;
				StringBuffer strbf = new StringBuffer(getString(R.string.appu));
				// Endpoint is assembled from string resources; it differs from the hospital and
				// submission endpoints only in the ss2 segment.
				String url=strbf.append(getString(R.string.ISTR1)).append(getString(R.string.appename)).append(getString(R.string.ISTR1)).append(getString(R.string.u1)).append(getString(R.string.ISTR1)).append(getString(R.string.ss2)).append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)).toString();
				RequestParams parms = new RequestParams();
				parms.addQueryStringParameter(getString(R.string.pp19), id);
				HttpUtils http = new HttpUtils();
				// Sets xUtils' cache expiry for this client to 10000 ms, so a repeated identical
				// GET within that window may be answered from cache.
				http.configCurrentHttpCacheExpiry(10000L);

				try {
					ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, parms);
					String codestring = responseStream.readString();
					// A leading byte order mark would make the JSONObject constructor fail, so it
					// is removed first.
					if (codestring != null && codestring.startsWith("\ufeff")) {
	                    codestring = codestring.substring(1);
	                }
					JSONObject jsonObject = new JSONObject(codestring);
					JSONArray jsonArray = jsonObject.getJSONArray("rows");
					// Only the first row is used; an empty array throws JSONException, leaving
					// newsmap null.
					JSONObject jsonObject2 = jsonArray.getJSONObject(0);
					newsmap = new MapListNews(jsonObject2.getString("id"), /*0*/
							jsonObject2.getString("typeid"),/*1*/
							jsonObject2.getString("typename"),/*2*/
							jsonObject2.getString("title"),	/*3*/		
							jsonObject2.getString("pubdate"),/*4*/
							jsonObject2.getString("body"),/*5*/
							jsonObject2.getString("click"),/*6*/
							jsonObject2.getString("pinglun")/*7*/
					);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					Log.e("newsdetail:", e.getMessage());
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}

				// Sent in every outcome, so the handler always learns the result and can dismiss
				// the spinner on failure.
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = newsmap;
				mUIHandler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Fills the asset template news_template.html with the article fields and loads it into the
	 * WebView; requires the article fields to be set.
	 */
	public void loadwebview(){
		AssetManager assets=getApplicationContext().getResources().getAssets();
        String prompt = "";
        try { 
            InputStream inputStream = assets.open("news_template.html");           
            // Reads the whole asset in one read into a buffer sized by available(); if opening
            // fails, prompt stays empty.
            byte[] buffer = new byte[inputStream.available()]; 
            inputStream.read(buffer);
            prompt = new String(buffer);
            inputStream.close();
        } catch( IOException e ) {
            Log.e( "load html", "Couldn't open news_template.html", e );
        }
        // Keeps the first ten characters, e.g. "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-dd"; a
        // shorter pubdate throws StringIndexOutOfBoundsException.
        String tmpdate=pubdate.substring(0,10);
        // Title, date and click count are HTML-escaped so their characters show as text in the
        // template.
        String htmlinfo= prompt.replace( "[DTAG1]",TextUtils.htmlEncode(title)).replace("[DTAG2]",TextUtils.htmlEncode(tmpdate));
        htmlinfo= htmlinfo.replace("[DTAG3]", TextUtils.htmlEncode(click));
		// The four-ampersand form must be replaced first: otherwise "a&&&&b" would become a''b
		// instead of a"b.
		body = body.replace("&&&&", "\"");
		body = body.replace("&&", "'");
		//body中的相对路径（如新闻图片）改为服务器上的完整地址
		body=body.replace("upload/",getString(R.string.appu)+xiegang+getString(R.string.appename)+xiegang+"upload/");
        // The body goes in unescaped so its own markup renders as HTML.
        htmlinfo= htmlinfo.replace("[DTAG4]", body);
        // The asset folder as base URL lets relative references in the template resolve to bundled
        // assets.
        webdetail.loadDataWithBaseURL( "file:///android_asset/", htmlinfo, "text/html", "utf-8", null);
        mProgressDialog.dismiss();
	}
	
    /**
     * Called from page script on a WebView thread, not the UI thread; it only starts the fetch
     * thread.
     */
    @JavascriptInterface 
    public void startZixun(String hid){  
    	//获取医院信息
    	loadHospDetail(hid);//加载
    }

		/**
		 * Fetches the hospital record for hid on a new thread and posts a MapListImageAndText, or
		 * null on failure, as WHAT_DID_REFRESH.
		 */
		private void loadHospDetail(final String hid) {
			new Thread(new Runnable() {
				public void run() {
					MapListImageAndText hospmap=null;
					RequestParams param = new RequestParams();
					param.addQueryStringParameter(getString(R.string.pp19), hid);
					StringBuffer strbf = new StringBuffer(getString(R.string.appu));
					// Same URL pattern as the article request, with ss31 as the varying segment.
					String url=strbf.append(getString(R.string.ISTR1)).append(getString(R.string.appename)).append(getString(R.string.ISTR1)).append(getString(R.string.u1)).append(getString(R.string.ISTR1)).append(getString(R.string.ss31)).append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)).toString();
					HttpUtils http = new HttpUtils();
					http.configCurrentHttpCacheExpiry(10000L);
					try {
						ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, param);
						String codestring = responseStream.readString();
						if (codestring != null && codestring.startsWith("\ufeff")) {
		                    codestring = codestring.substring(1);
		                }
						JSONObject jsonObject = new JSONObject(codestring);
						JSONArray jsonArray = jsonObject.getJSONArray("rows");
						JSONObject jsonObject2 = jsonArray.getJSONObject(0);
						// Every listed key must exist in the row; a missing key throws
						// JSONException and hospmap stays null.
						hospmap = new MapListImageAndText(
								jsonObject2.getString("id"), /*0*/
								jsonObject2.getString("hospname"),/*1*/
								jsonObject2.getString("hosplevel"),/*2*/
								jsonObject2.getString("leixing"),/*3*/
								jsonObject2.getString("yewuleixing"),/*4*/
								jsonObject2.getString("province"),/*5*/
								jsonObject2.getString("city"),/*6*/
								jsonObject2.getString("shangwutongurl"),/*7*/
								jsonObject2.getString("smallpic"), /*8*/
								jsonObject2.getString("zhiding"), /*9*/
								jsonObject2.getString("isvip"), /*10*/
								jsonObject2.getString("pingjia"),/*11*/
								jsonObject2.getString("addr"),/*12*/
						        jsonObject2.getString("tel")/*13*/
				        );
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					}

					Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = hospmap;
					mUIHandler.sendMessage(msg);
				}
			}).start();
		}
	
	//提交咨询
	private void submitzixun(String hid,String hname,String zixuntag) {
		// Final copies let the anonymous Runnable read the arguments.
		final String hid2=hid;
		final String hname2=hname;
		final String zixuntag2=zixuntag;
		new Thread(new Runnable() {
			public void run() {
				//存储数据库
				DBHelper dbHelper = new DBHelper(getApplicationContext(), "/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()); 
				sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8")); 
				String nowdt=sDateFormat.format(new Date());
				try{
				// Any database error is swallowed so the server submission still runs.
				db.execSQL("INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan) values(?,?,?,?)", new Object[] { hid2, zixuntag2, nowdt, hname2 });
				db.close();
				}
				catch(Exception err)
				{
				}
				//向服务器提交
				RequestParams param = new RequestParams();
				// Sends device id, hospital id, the application's keshi value and the consultation
				// tag as query parameters.
				param.addQueryStringParameter(getString(R.string.pp1), mApplication.getDeviceid());
				param.addQueryStringParameter(getString(R.string.pp10), hid2);
				param.addQueryStringParameter(getString(R.string.pp9), mApplication.getKeshi());
				param.addQueryStringParameter(getString(R.string.pp11), zixuntag2);
				
				StringBuffer strbf = new StringBuffer(getString(R.string.appu));
				String url=strbf.append(getString(R.string.ISTR1)).append(getString(R.string.appename)).append(getString(R.string.ISTR1)).append(getString(R.string.u1)).append(getString(R.string.ISTR1)).append(getString(R.string.ss9)).append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)).toString();
				HttpUtils http = new HttpUtils();
				http.configCurrentHttpCacheExpiry(10000L);
				try {
					ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, param);
					String result = responseStream.readString();
					// The server reply is only logged; nothing is posted to the handler.
					Log.i("submitzixun", result);//返回数据
				} catch (IOException e) {
					e.printStackTrace();
				} catch (HttpException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Builds a bottom-anchored comment dialog whose submit button posts the text on a background
	 * thread and reports through WHAT_DID_PINGJIA.
	 */
	private void createDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = LayoutInflater.from(this);
		View linclose = inflater.inflate(R.layout.shuobapopview, null);
		final EditText edtneirong = (EditText) linclose.findViewById(R.id.edtneirong);
		edtneirong.setFocusable(true);
		edtneirong.requestFocus();
		// Captures id and typeid as they are when the dialog opens.
		final String snewsid=id;
		final String stypeid=typeid;
		ImageView imgsubmit = (ImageView) linclose.findViewById(R.id.imgok);
		imgsubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String pjneirong1=edtneirong.getText().toString().trim();
				int ilength1=pjneirong1.length();
				// Empty input is rejected on the UI thread with a toast and the dialog stays open.
				if(ilength1==0)
				{
					Toast.makeText(getBaseContext(), "评价不能为空呀！", Toast.LENGTH_SHORT).show();
				}
				else
				{
				new Thread(new Runnable() {
					public void run() {
						// The text is read again on the worker thread and checked separately
						// below.
						String pjneirong=edtneirong.getText().toString().trim();
						int ilength=pjneirong.length();
						RequestParams param = new RequestParams();
						param.addQueryStringParameter(getString(R.string.pp1), mApplication.getDeviceid());
						param.addQueryStringParameter(getString(R.string.pp21), stypeid);
						param.addQueryStringParameter(getString(R.string.pp25), snewsid);
						param.addQueryStringParameter(getString(R.string.pp26), pjneirong);
						param.addQueryStringParameter(getString(R.string.pp8), mApplication.getGcity());
						 
						StringBuffer strbf = new StringBuffer(getString(R.string.appu));
						String url=strbf.append(getString(R.string.ISTR1)).append(getString(R.string.appename)).append(getString(R.string.ISTR1)).append(getString(R.string.u1)).append(getString(R.string.ISTR1)).append(getString(R.string.ss30)).append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2)).toString();
						HttpUtils http = new HttpUtils();
						http.configCurrentHttpCacheExpiry(10000L);
						String codestring=null;
						try {
							// A one-character comment, e.g. "a", is answered with "short" locally
							// and no request is sent; two characters or more are submitted.
							if(pjneirong.equals("")||ilength<=1){
							codestring="short";} else {
							ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url, param);
							codestring = responseStream.readString();
							}
						} catch (IOException e) {
							e.printStackTrace();
						} catch (HttpException e) {
							e.printStackTrace();
						}
						// codestring is null if the request threw, which the handler shows as a
						// network failure.
						Message msg = mUIHandler.obtainMessage(WHAT_DID_PINGJIA);
						msg.obj = codestring;
						mUIHandler.sendMessage(msg);
					}
				}).start();
				// The dialog closes right after the thread starts, without waiting for the server
				// reply.
				dialog.dismiss();
				}
			}
		});

		ImageView imgclose = (ImageView) linclose.findViewById(R.id.imgclose);
		imgclose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(linclose, params);
		dialog.show();
		edtneirong.requestFocus();
		// Passes the focusable flag so the soft keyboard is shown shortly after the dialog
		// appears.
		onFocusChange(edtneirong.isFocusable());
		Window window = dialog.getWindow();
		// Anchors the dialog to the bottom edge with no vertical offset.
		window.setGravity(Gravity.BOTTOM);
		
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.y = 0;
		GlobalApp gla=(GlobalApp) getApplicationContext();
		// Width comes from the screen width stored in GlobalApp, so the dialog spans the screen.
		lp.width=gla.getGscreenwidth();
		window.setAttributes(lp);
	}
	
	/**
	 * Shows the soft keyboard when hasFocus is true and hides it otherwise, after a short delay.
	 */
	private void onFocusChange(Boolean hasFocus) {
		// 根据焦点状态决定显示或隐藏输入法
		
		final Boolean isFocus=hasFocus;
		final LayoutInflater inflater1 = LayoutInflater.from(this);
		final View linclose = inflater1.inflate(R.layout.shuobapopview, null);
		final EditText edtneirong = (EditText) linclose.findViewById(R.id.edtneirong);
		
		
		// The 100 ms delay lets the dialog window finish showing before the keyboard is toggled.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) edtneirong.getContext().getSystemService(INPUT_METHOD_SERVICE);
				if (isFocus) {
					imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				} else {
					imm.hideSoftInputFromWindow(edtneirong.getWindowToken(),0); 
				}
			}
		}, 100);

	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Dismisses the spinner when the activity leaves the foreground so it does not stay
		// attached to a paused window.
		mProgressDialog.dismiss();
	}
}
