/*
 * Shows one hospital's detail page in a WebView. The page is built from an HTML asset template
 * whose placeholders are filled from the launching intent and from several server requests.
 * onCreate reads the intent extras and starts loadDataDetail on a worker thread. When its result
 * reaches mUIHandler on the main thread, the handler starts the ratings and news loads, plus the
 * experts load when shangwutongurl is non-empty. Each loader posts back to the handler, which
 * stores an HTML fragment in a field and calls loadwebview to rebuild the whole page, so the page
 * redraws as results arrive. Page scripts call back through the "detailui" interface to open other
 * screens, dial, submit ratings and record consultations both locally and on the server.
 */
package com.lansano.app.android.yuejing.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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
import com.lansano.app.android.yuejing.entity.MapListNews;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  HospDetailActivity extends BaseActivity
{
    public static final int PROGRESS=0;
    public static final int WEBVIEW=1;
    private WebView webdetail;
    /**
     * Filled from the intent extras in onCreate; a key missing from the extras leaves its field
     * null, and loadwebview and the JavaScript callbacks read these directly.
     */
    private String id,hospname,hosplevel,province,city,tel,addr;
    private String shangwutongurl,smallpic,pingjia;
    /**
     * Start as empty strings so that if the detail request fails and WHAT_DID_LOAD_DATA carries
     * null, loadwebview still has non-null replacements; lng and lat have no default and stay null
     * in that case, which mapview then passes on.
     */
    private String jiaotongzhinan="",weburl="",hospdescription="",shifouyibao="",keshi="",lng,lat;
    /**
     * HTML fragments built by mUIHandler and spliced into the template at [DTAG18], [DTAG11] and
     * [DTAG19]; pingjiainfo is only assigned when the ratings message arrives.
     */
    private String expertinfo,pingjiainfo,newsinfo;
    /**
     * Total rating count as text, taken from the ratings response; it stays "0" until then,
     * loadwebview writes it into [PJCOUNT], and pingjiamore parses it to decide whether a full
     * list exists.
     */
    private String pjcount="0";
    private TextView txtheader,txtback;
    /**
     * Separator used to join the server base, app name, folder resource and file name into image
     * URLs.
     */
    private String xiegang="/";
    /**
     * Shown in onCreate before any request starts and dismissed after each render in loadwebview,
     * or in onPause if the user leaves first.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept in the same order as the rendered expert blocks, so the index i written into each
     * expert(i) link selects the matching entry in expertdetail.
     */
    List<Hospexpert> expertarr=new ArrayList<Hospexpert>();
    /**
     * Same ordering rule as expertarr: the index in each news(i) link is the position in this list
     * that newsdetail reads.
     */
    List<MapListNews> newsarr=new ArrayList<MapListNews>();

    /**
     * Message codes that the worker threads post to mUIHandler; WHAT_DID_REFRESH carries the
     * ratings HTML string, WHAT_DID_EXPERT and WHAT_DID_NEWS carry lists, and WHAT_DID_PINGJIA
     * carries the server reply to a rating submission.
     */
    private static final int WHAT_DID_LOAD_DATA = 0;
    private static final int WHAT_DID_REFRESH = 1;
    private static final int WHAT_DID_PINGJIA = 2;
    private static final int WHAT_DID_EXPERT = 3;
    private static final int WHAT_DID_NEWS = 4;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospdetail);

        // The launching intent must carry extras; the basic hospital fields come only from there
        // and are never refetched.
        Bundle bundle=this.getIntent().getExtras();
        id=bundle.getString("id");
        hospname=bundle.getString("hospname");
        hosplevel=bundle.getString("hosplevel");
        province=bundle.getString("province");
        city=bundle.getString("city");
        shangwutongurl=bundle.getString("shangwutongurl");
        smallpic=bundle.getString("smallpic");
        pingjia=bundle.getString("pingjia");
        addr=bundle.getString("addr");
        tel=bundle.getString("tel");

        // Both fragments start empty so their placeholders render as nothing when no experts or
        // news arrive; pingjiainfo gets no such reset here.
        expertinfo="";
        newsinfo="";

        //topbar
		txtback=(TextView)findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener()
		{	
			public void onClick(View v) 
			{
				finish();
			}
		});
        txtheader=(TextView)findViewById(R.id.toptxtid);
        // The top bar title is the hospital name from the extras.
        txtheader.setText(hospname);

        //进度条
        mProgressDialog = new ProgressDialog(this,R.style.dialog);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage("正在加载，请稍候...");
        // The spinner is shown before the first request so the user sees it until the first
        // complete render.
        mProgressDialog.show();

		webdetail=(WebView)findViewById(R.id.webid);
		WebSettings webSettings = webdetail.getSettings();
		// JavaScript must be on because the template's links call the detailui methods below.
		webSettings.setJavaScriptEnabled(true);//可执行JS脚本
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);//可缩放
		/*
		 * 滚动条样式
		 * SCROLLBARS_INSIDE_OVERLAY :		不占用PADDING空间，覆盖在内容上
			SCROLLBARS_INSIDE_INSET:		占用PADDING空间，会出现一条白边
			SCROLLBARS_OUTSIDE_INSET	:	占用PADDING空间
			SCROLLBARS_OUTSIDE_OVERLAY 	:	不占用PADDING空间，覆盖在内容上
		 */
		webdetail.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条样式
		webdetail.requestFocus();
		
		/*
		 * 增加JAVASCRIPT使用自定义的对象
		 * 自己提供一个JAVA的对象，然后使用JS调用
		 */
		webdetail.addJavascriptInterface(this,"detailui");

        //loadData
        loadDataDetail();

   	    //fav
   	    ImageView imgfav=(ImageView)findViewById(R.id.detail_botom_fav);
   	    imgfav.setOnClickListener(new View.OnClickListener()
   	    {
   	   		public void onClick(View v)
   	   		{
   	   			// Opens the local database at a fixed absolute path; each click opens it anew and
   	   			// closes it at the end.
   	   			DBHelper helper = new DBHelper(HospDetailActivity.this,"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
   	            SQLiteDatabase db = helper.getWritableDatabase();
   	   			try
   	   			{
   	   				// Duplicates are checked by hospital name, not by id, so two hospitals with
   	   				// the same name share one favorite row.
   	   				String sql="select objectname from favorite where objectname= ? ";
   	   				String[] args={HospDetailActivity.this.hospname};
   	   				Cursor c=db.rawQuery(sql,args);
   	   				// The timestamp is formatted as yyyy-MM-dd HH:mm:ss in GMT+8, whatever the
   	   				// device time zone is.
   	   				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
       				sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
   	   				String nowdt = sDateFormat.format(new Date());
   	   				// Inserts only when no row with this name exists; objectType '1' and
   	   				// favoriteName '医院' are fixed for hospitals.
   	   				if(c.getCount()==0)
   	   					db.execSQL("INSERT INTO favorite(oid,objectname,objectType,favoriteName,createTime) VALUES(?,?,'1','医院',?)",
   	   							new Object[]{HospDetailActivity.this.id, HospDetailActivity.this.hospname, nowdt});
                   	c.close();
   	   				db.close();
   	   				// The success toast appears whether or not a row was inserted, so a second tap
   	   				// also reports success.
   	   				toastr("添加收藏成功！");
   	   			}
   	   			catch(Exception ex)
   	   			{
   	   				// On any failure the database is closed and no toast is shown.
   	   				db.close();
   	   			}
   	   		}
    	});

    	//share
    	ImageView imgshare=(ImageView)findViewById(R.id.detail_botom_share);
    	imgshare.setOnClickListener(new View.OnClickListener()
    	{
       		public void onClick(View v)
       		{
                // Share text combines the app name, the app URL resource and the hospital name.
                String sharestr="嗨，我通过\""+getString(R.string.app_name)+"\"APP "+getString(R.string.appu)+" 关注了医院："+hospname;
                mApplication.mController.setShareContent(sharestr);
                String contentUrl =getString(R.string.appu);
                // Both platform configurations get mApplication.appID and the app URL before
                // openShare shows the share panel.
                mApplication.mController.getConfig().supportWXPlatform(HospDetailActivity.this, mApplication.appID, contentUrl);
                mApplication.mController.getConfig().supportWXCirclePlatform(HospDetailActivity.this, mApplication.appID, contentUrl);
                mApplication.mController.openShare(HospDetailActivity.this, false);
       		}
    	});
	}

    /**
     * Short toast helper; call it on the main thread, as the favorite click handler does.
     */
    private void toastr(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Records one consultation, first as a zixuninfo row in the local database and then as a GET
     * request to the server, all on a new thread; nothing is reported back to the UI.
     */
    private void submitzixun(final String hid, final String hname, final String zixuntag)
    {
        new Thread(new Runnable(){
            public void run() {
                DBHelper helper = new DBHelper(getApplicationContext(),"/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
                SQLiteDatabase db = helper.getWritableDatabase();
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                // Same GMT+8 timestamp format as the favorite rows.
                String nowdt = sDateFormat.format(new Date());
                try
                {
                    // Any local insert failure is swallowed so the server request below still
                    // runs; on failure the database is left open.
                    db.execSQL("INSERT INTO zixuninfo(oid,zixunleibie,zixuntime,zixunyiyuan) values(?,?,?,?)",
                            new Object[]{hid, zixuntag, nowdt, hname});
                    db.close();
                }
                catch(Exception ex)
                {
                }

                //在线上插入
                RequestParams param = new RequestParams();
                // Query parameters: device id, mApplication.getGkeshi(), the hospital id and the
                // consultation tag ("1" from both call sites).
                param.addQueryStringParameter(getString(R.string.pp1), mApplication.getDeviceid());
                param.addQueryStringParameter(getString(R.string.pp9), mApplication.getGkeshi());
                param.addQueryStringParameter(getString(R.string.pp10),hid);
                param.addQueryStringParameter(getString(R.string.pp11),zixuntag);

                // Every request in this class builds its URL the same way, appu, ISTR1, appename,
                // ISTR1, u1, ISTR1, then a per-service resource (ss10 here) and the two sevtag
                // suffixes; only the service resource differs.
                StringBuffer BstrUrl = new StringBuffer()
                        .append(getString(R.string.appu))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.appename))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.u1))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.ss10))
                        .append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
                String url =BstrUrl.toString();

                HttpUtils http = new HttpUtils();
                // Sets the xUtils HTTP cache expiry to 1000 * 10 = 10000 ms for this HttpUtils
                // instance.
                http.configCurrentHttpCacheExpiry(1000 * 10);

                try
                {
                    ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,param);
                    // The response body is read and discarded; errors are only printed.
                    responseStream.readString();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fetches this hospital's ratings and the total rating count, turns each row into an HTML
     * comment block, and posts the joined HTML as WHAT_DID_REFRESH; an empty string is posted when
     * nothing could be parsed.
     */
    private void loadDataPingjia()
    {
        new Thread(new Runnable(){
            public void run() {
                String hosppingjia = "";

                RequestParams param = new RequestParams();
                // The hospital id is the only query parameter, as in the experts, news and detail
                // loads.
                param.addQueryStringParameter(getString(R.string.pp19), id);

                StringBuffer BstrUrl = new StringBuffer()
                        .append(getString(R.string.appu))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.appename))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.u1))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.ss6))
                        .append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
                String url =BstrUrl.toString();

                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 10);

                try {
                    ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,
                            param);
                    String codestring = responseStream.readString();

                    // Drops a leading byte order mark, because the JSON parser would reject it as
                    // the first character.
                    if (codestring != null && codestring.startsWith("\ufeff"))
                    {
                        codestring = codestring.substring(1);
                    }
                    JSONObject jsonObject = new JSONObject(codestring);
                    // Written on this worker thread and read later on the main thread by
                    // loadwebview and pingjiamore.
                    pjcount=jsonObject.getString("pingjiaCount");
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);
                        // Keeps characters 2 to 9 of the time, so a value shaped like yyyy-MM-dd
                        // HH:mm becomes yy-MM-dd; values shorter than 10 characters are used
                        // whole.
                        String pjtime=jsonObject2.getString("pingjiatime");
                        if(pjtime.length()>=10)
                            pjtime=pjtime.substring(2,10);

                        // Server text is passed through htmlEncode so that characters such as <
                        // and & in a comment show as text instead of being read as markup.
                        hosppingjia+="<div class=\"comments\"><p class=\"con\">"+TextUtils.htmlEncode(jsonObject2.getString("pingjianeirong"))+"</p>";

                        hosppingjia+="<p class=\"score\">服务:&nbsp;<em>"+TextUtils.htmlEncode(jsonObject2.getString("fuwudengji"))+"</em>&nbsp;&nbsp;" +
                                "技术:&nbsp;<em>"+TextUtils.htmlEncode(jsonObject2.getString("zhuanjiadengji"))+"</em>&nbsp;&nbsp;" +
                                "价格:&nbsp;<em>"+TextUtils.htmlEncode(jsonObject2.getString("xiaofeijiagedengji"))+"</em><span class=\"date\">"+TextUtils.htmlEncode(pjtime)+"</span></p></div>";
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                }

                // The message is sent after IO, HTTP or JSON errors too, so the handler always
                // gets a chance to render the page.
                Message msg=mUIHandler.obtainMessage(WHAT_DID_REFRESH);
                msg.obj=hosppingjia;
                mUIHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the hospital's experts, turns each JSON row into a Hospexpert with Gson, and posts
     * the list as WHAT_DID_EXPERT; after an error it posts whatever was collected, possibly an
     * empty list.
     */
    private void loadDataExperts()
    {
        new Thread(new Runnable(){
            public void run() {
                ArrayList<Hospexpert> listItem=new ArrayList<Hospexpert>();

                RequestParams param = new RequestParams();
                param.addQueryStringParameter(getString(R.string.pp19), id);

                StringBuffer BstrUrl = new StringBuffer()
                        .append(getString(R.string.appu))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.appename))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.u1))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.ss15))
                        .append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
                String url =BstrUrl.toString();

                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 10);

                try {
                    ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,
                            param);
                    String codestring = responseStream.readString();

                    if (codestring != null && codestring.startsWith("\ufeff"))
                    {
                        codestring = codestring.substring(1);
                    }
                    JSONObject jsonObject = new JSONObject(codestring);
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

                        // Each row is serialized back to text and parsed by a new Gson instance,
                        // so Hospexpert fields are filled by matching JSON key names.
                        Hospexpert hospexpert = new Gson().fromJson(jsonObject2.toString(), Hospexpert.class);
                        listItem.add(hospexpert);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                }

                // The list is posted even when empty; the handler then leaves expertinfo empty and
                // skips the redraw.
                Message msg=mUIHandler.obtainMessage(WHAT_DID_EXPERT);
                msg.obj=listItem;
                mUIHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches news linked to this hospital, maps each row to a MapListNews and posts the list as
     * WHAT_DID_NEWS.
     */
    private void loadDataNews()
    {
        new Thread(new Runnable(){
            public void run() {
                // Reused for every row; each iteration assigns a new object before adding it, so
                // list entries are distinct.
                MapListNews hashMap=null;
                ArrayList<MapListNews> listItem=new ArrayList<MapListNews>();

                RequestParams param = new RequestParams();
                param.addQueryStringParameter(getString(R.string.pp19), id);//对应编号

                StringBuffer BstrUrl = new StringBuffer()
                        .append(getString(R.string.appu))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.appename))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.u1))
                        .append(getString(R.string.ISTR1)).append(getString(R.string.ss16))
                        .append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
                String url =BstrUrl.toString();

                HttpUtils http = new HttpUtils();
                http.configCurrentHttpCacheExpiry(1000 * 10);

                try {
                    ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,
                            param);
                    String codestring = responseStream.readString();

                    if (codestring != null && codestring.startsWith("\ufeff"))
                    {
                        codestring = codestring.substring(1);
                    }
                    JSONObject jsonObject = new JSONObject(codestring);
                    JSONArray jsonArray = jsonObject.getJSONArray("rows");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = (JSONObject) jsonArray.opt(i);

                        // The sixteen keys are passed in the constructor's positional order; a row
                        // missing any of them throws JSONException, which ends the loop and keeps
                        // the rows before it.
                        hashMap = new MapListNews(
                                jsonObject2.getString("id"),
                                jsonObject2.getString("typeid"),
                                jsonObject2.getString("typename"),
                                jsonObject2.getString("title"),
                                jsonObject2.getString("keywords"),
                                jsonObject2.getString("shorttitle"),
                                jsonObject2.getString("description"),
                                jsonObject2.getString("money"),
                                jsonObject2.getString("writer"),
                                jsonObject2.getString("pubdate"),
                                jsonObject2.getString("click"),
                                jsonObject2.getString("pinglun"),
                                jsonObject2.getString("smallpic"),
                                jsonObject2.getString("province"),
                                jsonObject2.getString("city"),
                                jsonObject2.getString("status")
                        );
                        listItem.add(hashMap);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (HttpException e)
                {
                    e.printStackTrace();
                }

                // Posted after errors as well, so the handler may receive a partial or empty list.
                Message msg=mUIHandler.obtainMessage(WHAT_DID_NEWS);
                msg.obj=listItem;
                mUIHandler.sendMessage(msg);
            }
        }).start();
    }

	/**
	 * Fetches the extended detail record (directions, website, departments, insurance flag,
	 * description, coordinates) and posts it as WHAT_DID_LOAD_DATA; on any failure it posts null.
	 */
	private void loadDataDetail()
	{
		new Thread(new Runnable(){
			public void run() 
			{
				MapListImageAndText hashMap=null;
		        
				RequestParams param = new RequestParams();
		    	param.addQueryStringParameter(getString(R.string.pp19), id);
		    	
				StringBuffer BstrUrl = new StringBuffer()
				.append(getString(R.string.appu))
				.append(getString(R.string.ISTR1)).append(getString(R.string.appename))
				.append(getString(R.string.ISTR1)).append(getString(R.string.u1))
				.append(getString(R.string.ISTR1)).append(getString(R.string.ss17))
				.append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
				String url =BstrUrl.toString();

				HttpUtils http = new HttpUtils();
		        http.configCurrentHttpCacheExpiry(1000 * 10);
		        
				try {
					ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,
							  param);
					String codestring=responseStream.readString(); 
					
            		if(codestring != null && codestring.startsWith("\ufeff"))
            		{
            			codestring = codestring.substring(1);
            		}
					JSONObject jsonObject=new JSONObject(codestring);
					JSONArray jsonArray=jsonObject.getJSONArray("rows");

					// Only the first row is used; an empty rows array makes getJSONObject(0) throw
					// JSONException, which leaves hashMap null.
					JSONObject jsonObject2=jsonArray.getJSONObject(0);

                    hashMap=new MapListImageAndText(jsonObject2.getString("id"),jsonObject2.getString("jiaotongzhinan"),jsonObject2.getString("weburl")
                        	,jsonObject2.getString("keshi"),jsonObject2.getString("shifouyibao"),jsonObject2.getString("hospdescription")
                        	,jsonObject2.getString("lng"),jsonObject2.getString("lat"));

				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			    catch (JSONException e)
			    {
			    }
			    catch (HttpException e) 
			    {
					e.printStackTrace();
				}
			    
			    // The message is sent whether or not parsing worked, because the handler starts
			    // the remaining loads from it.
			    Message msg=mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
			    msg.obj=hashMap;
			    mUIHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Rebuilds the entire page from the template and the current field values and loads it into
	 * the WebView, then hides the spinner; it touches views, so it must run on the main thread, as
	 * every call from mUIHandler does.
	 */
	public void loadwebview()
	{
		 String prompt="";
	        
		 //asset folder
		 AssetManager assetManager=this.getApplicationContext().getResources().getAssets();

		 //判断并读取不同的模板
	    	try {
	    		InputStream ims;
	    		// All three width branches open the same template file, so the screen width does
	    		// not change the result.
	    		if(mApplication.getGscreenwidth()>700)
	    		{
	    			ims = assetManager.open("detail_template_320.html");
	    		}
	    		else if(mApplication.getGscreenwidth()>470 && mApplication.getGscreenwidth()<720)
	    		{
	    			ims = assetManager.open("detail_template_320.html");
	    		}
	    		else
	    		{
	    			ims = assetManager.open("detail_template_320.html");
	    		}
	    		
	    		// available() is used as the asset's full length and the bytes are read in one
	    		// call before being decoded with the platform default charset.
	    		byte[] b=new byte[ims.available()];
	    		ims.read(b);
	        	prompt=new String(b);
	        	ims.close();

	    		} catch (IOException e) {
	    			// On failure prompt stays empty, so every replace below runs on an empty
	    			// string and the WebView shows a blank page.
	    			Log.e("load html", "Couldn't open news_template.html", e);
	    		}

	    	//所有变量替换
	    	String htmlinfo=prompt.replace("[DTAG1]", hospname);
	    	htmlinfo=htmlinfo.replace("[DTAG2]", hosplevel);
	    	htmlinfo=htmlinfo.replace("[DTAG3]", shifouyibao);
	    	// Municipalities and special regions show the city alone: city "上海市" is found in this
	    	// list, so [DTAG4] becomes just the city, while any other city becomes "province
	    	// city".
	    	String zhixiashi="北京市,上海市,天津市,重庆市,香港特别行政区,澳门特别行政区";
	    	if(zhixiashi.indexOf(city)>-1)
	    		htmlinfo=htmlinfo.replace("[DTAG4]", city);
	    	else
	    		htmlinfo=htmlinfo.replace("[DTAG4]", province+" "+city);
	    	htmlinfo=htmlinfo.replace("[DTAG6]", addr);
	    	htmlinfo=htmlinfo.replace("[DTAG7]", jiaotongzhinan);
	    	htmlinfo=htmlinfo.replace("[DTAG5]", weburl);
	    	htmlinfo=htmlinfo.replace("[DTAG8]", tel);
	    	htmlinfo=htmlinfo.replace("[DTAG9]", keshi);
	    	String tempbody=hospdescription;
	    	// Descriptions longer than 60 characters are cut to their first 59 for the [DTAG15]
	    	// summary, e.g. a 100-character text gives 59 characters; one of exactly 60 is kept
	    	// whole. The full text goes to [DTAG10].
	    	if(tempbody.length()>60)
	    		tempbody=tempbody.substring(0, 59);
	    	htmlinfo=htmlinfo.replace("[DTAG15]", tempbody);
	    	htmlinfo=htmlinfo.replace("[DTAG10]", hospdescription);

	    	//评价、
	    	htmlinfo=htmlinfo.replace("[DTAG11]", pingjiainfo);

	    	//专家
	    	htmlinfo=htmlinfo.replace("[DTAG18]", expertinfo);
	    	//news
	    	htmlinfo=htmlinfo.replace("[DTAG19]", newsinfo);

	    	//图片路径
	    	String picurl=getString(R.string.appu)+xiegang+getString(R.string.appename)+xiegang+getString(R.string.ss11)+xiegang+smallpic;
	    	htmlinfo=htmlinfo.replace("[DTAG12]", picurl);
	    	htmlinfo=htmlinfo.replace("[PJCOUNT]", pjcount);
	    	// The button label follows the same test as startZixun, so the label matches where the
	    	// button leads.
	    	if(shangwutongurl!=null && !shangwutongurl.equals(""))
	    		htmlinfo=htmlinfo.replace("[ZIXUNTAG]","在线咨询");
	    	else
	    		htmlinfo=htmlinfo.replace("[ZIXUNTAG]","专家门诊");
	    	
	    	// The overall rating comes from the intent extra; a null or non-numeric value throws,
	    	// is caught, and leaves 0.0.
	    	Double zonghepjrate=0.0;
	    	try
	    	{
	    		zonghepjrate=Double.parseDouble(pingjia);
	    	}
	    	catch(Exception ex){}
	    	// Five star slots, each covering 2 points: slot k gets "1" when the rating is at least
	    	// 2k, "3" when it lies above 2k-2 but below 2k, and "2" otherwise. For 7.0, slots 1 to
	    	// 3 get "1", slot 4 gets "3" and slot 5 gets "2"; for 0.0 all five get "2".
	    	if(zonghepjrate>=2)
	    		htmlinfo=htmlinfo.replace("[PJ1]", "1");
	    	else if (zonghepjrate>0)
	    		htmlinfo=htmlinfo.replace("[PJ1]", "3");
	    	else
	    		htmlinfo=htmlinfo.replace("[PJ1]", "2");
	    	
	    	if(zonghepjrate>=4)
	    		htmlinfo=htmlinfo.replace("[PJ2]", "1");
	    	else if (zonghepjrate>2)
	    		htmlinfo=htmlinfo.replace("[PJ2]", "3");
	    	else
	    		htmlinfo=htmlinfo.replace("[PJ2]", "2");
	    	
	    	if(zonghepjrate>=6)
	    		htmlinfo=htmlinfo.replace("[PJ3]", "1");
	    	else if (zonghepjrate>4)
	    		htmlinfo=htmlinfo.replace("[PJ3]", "3");
	    	else
	    		htmlinfo=htmlinfo.replace("[PJ3]", "2");
	    		    	
	    	if(zonghepjrate>=8)
	    		htmlinfo=htmlinfo.replace("[PJ4]", "1");
	    	else if (zonghepjrate>6)
	    		htmlinfo=htmlinfo.replace("[PJ4]", "3");
	    	else
	    		htmlinfo=htmlinfo.replace("[PJ4]", "2");
	    	
	    	if(zonghepjrate>=10)
	    		htmlinfo=htmlinfo.replace("[PJ5]", "1");
	    	else if (zonghepjrate>8)
	    		htmlinfo=htmlinfo.replace("[PJ5]", "3");
	    	else
	    		htmlinfo=htmlinfo.replace("[PJ5]", "2");
     
	    	//加载到WebView
	    	webdetail.loadDataWithBaseURL("file:///android_asset/",htmlinfo, "text/html", "utf-8",null);
	    	
	    	// Called after every render; dismiss calls after the first have no further effect.
	    	mProgressDialog.dismiss();
	}

    /**
     * Page callback for the consult button, run from the WebView's JavaScript bridge. With a
     * shangwutongurl it opens SwtActivity on that URL and records a consultation with tag "1";
     * without one it opens HospkeshilistActivity and records nothing.
     */
    @JavascriptInterface
	public void startZixun()
	{
		if(shangwutongurl!=null && !shangwutongurl.equals(""))
		{
			Bundle bundle=new Bundle();
			bundle.putString("title", hospname); 
			bundle.putString("url", shangwutongurl); 
			bundle.putString("hospid", id); 
			Intent mIntent=new Intent(this,SwtActivity.class);
			mIntent.putExtras(bundle);			
			startActivity(mIntent);
			
			submitzixun(id,hospname,"1");
			
		}
		else
		{
			Bundle bundle=new Bundle();
			bundle.putString("hospid", id); 
			bundle.putString("hospname", hospname); 
			Intent intent=new Intent(this,HospkeshilistActivity.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
		}
	}

    /**
     * Page callback for an expert link; flag is the position written into expert(i) when the block
     * was rendered. An out-of-range index or empty list throws, which is caught and logged, so
     * nothing opens.
     */
    @JavascriptInterface
    public void expertdetail(int flag)
    {
        try
        {
            Hospexpert map=expertarr.get(flag);
            // The chosen expert's id is also stored on the application object before the detail
            // screen opens.
            mApplication.setGhospexpertpos(map.id);
            Bundle bundle=new Bundle();
            bundle.putString("id", map.id);
            bundle.putString("expertname", map.expertname);
            bundle.putString("hospname", map.hospname);
            bundle.putString("zhicheng", map.zhicheng);
            bundle.putString("zhichengtag", map.zhichengtag);
            bundle.putString("keshi", map.keshi);
            bundle.putString("zhiliaojibing", map.zhiliaojibing);

            Intent intent=new Intent(this,HospExpertdetailActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        catch (Exception ex)
        {
            Log.v("news to detail：", ex.getMessage());
        }
    }

    /**
     * Page callback for a news link; flag indexes newsarr in render order, and a bad index is
     * caught and logged like in expertdetail.
     */
    @JavascriptInterface
    public void newsdetail(int flag)
    {
        try
        {
            MapListNews map=newsarr.get(flag);
            Bundle bundle=new Bundle();
            bundle.putString("id", map.getId());
            bundle.putString("typeid",map.getTypeid());
            bundle.putString("typename", map.getTypename());
            // FromNM is always "NO" from this screen.
            bundle.putString("FromNM","NO");

            Intent intent=new Intent(this,NewsDetailActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        catch (Exception ex)
        {
            Log.v("news to detail：", ex.getMessage());
        }
    }

	/**
	 * Page callback for the phone button; it strips hyphens before dialing, e.g. "010-1234567"
	 * dials "0101234567", while the dialog title keeps the original text.
	 */
	@JavascriptInterface
	public void startTel()
	{
        String telstr=tel.replaceAll("-","");
        final String[] tels = {telstr};
        AlertDialog.Builder builder=new AlertDialog.Builder(this)
        .setTitle("拨打电话："+tel)
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                try
                {
                    // Starts a direct call intent and then records a consultation with tag "1";
                    // any exception from starting the call is printed and the consultation is not
                    // recorded.
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tels[0]));
                    HospDetailActivity.this.startActivity(intent);
                    submitzixun(id,hospname,"1");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).setNegativeButton("取消",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which ){
            }
        });

        AlertDialog teldialog=builder.create();
        teldialog.show();
	}

    /**
     * Page callback that opens the hospital website; weburl is empty if the detail load failed.
     */
    @JavascriptInterface
    public void gotoweb()
    {
        Bundle bundle=new Bundle();
        bundle.putString("url", weburl);
        Intent intent=new Intent(this,NaviActivity.class);
        intent.putExtras(bundle);
        this.startActivity(intent);
    }

    /**
     * Page callback that opens a rating dialog with three rating bars and a text box, and submits
     * the doubled star values and text to the server on a worker thread.
     */
    @JavascriptInterface
    public void pingjia()
    {
        final Dialog dialog=new Dialog(this,R.style.dialog);
        final View linclose= LayoutInflater.from(this).inflate(R.layout.pingjiaview, null);
        ViewGroup.LayoutParams layoutparams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.addContentView(linclose, layoutparams);
        dialog.show();

        final RatingBar rbar1=(RatingBar)linclose.findViewById(R.id.rbar1);
        final RatingBar rbar2=(RatingBar)linclose.findViewById(R.id.rbar2);
        final RatingBar rbar3=(RatingBar)linclose.findViewById(R.id.rbar3);

        final TextView txtfengshu1=(TextView)linclose.findViewById(R.id.txtfenshu1);
        final TextView txtfengshu2=(TextView)linclose.findViewById(R.id.txtfenshu2);
        final TextView txtfengshu3=(TextView)linclose.findViewById(R.id.txtfenshu3);

        rbar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser)
            {
                // The label shows the stars doubled on a 10-point scale, e.g. 3.5 stars gives
                // "7.0分"; the same doubling is used when submitting.
                double r1=2*rating;
                txtfengshu1.setText(Double.toString(r1)+"分");
            }
        });

        rbar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser)
            {
                double r1=2*rating;
                txtfengshu2.setText(Double.toString(r1)+"分");
            }
        });

        rbar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
        {
            public void onRatingChanged(RatingBar ratingBar,float rating, boolean fromUser)
            {
                double r1=2*rating;
                txtfengshu3.setText(Double.toString(r1)+"分");
            }
        });

        // Final copy of the id for use inside the nested listener and thread.
        final String hospid=id;
        ImageView imgsubmit=(ImageView)linclose.findViewById(R.id.imgsubmit);
        imgsubmit.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                EditText edtneirong=(EditText)linclose.findViewById(R.id.edtneirong);
                // Local text shadows the pingjia field; it is trimmed first, so whitespace alone
                // does not count towards the length.
                final String pingjia=edtneirong.getText().toString().trim();

                // At least two characters are required, e.g. one character plus spaces is rejected
                // and the dialog stays open.
                if(pingjia.length()<2)
                {
                    Toast.makeText(HospDetailActivity.this.getBaseContext(), "评价内容不能少于两个汉字", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    new Thread(new Runnable(){
                        public void run()
                        {
                            // Ratings are read from the bars when the thread starts, after the
                            // dialog has been dismissed.
                            String r1=Double.toString(rbar1.getRating()*2);
                            String r2=Double.toString(rbar2.getRating()*2);
                            String r3=Double.toString(rbar3.getRating()*2);

                            RequestParams param = new RequestParams();
                            param.addQueryStringParameter(getString(R.string.pp1), mApplication.getDeviceid());
                            param.addQueryStringParameter(getString(R.string.pp10), hospid);
                            param.addQueryStringParameter(getString(R.string.pp15),r1);
                            param.addQueryStringParameter(getString(R.string.pp16),r2);
                            param.addQueryStringParameter(getString(R.string.pp17),r3);
                            param.addQueryStringParameter(getString(R.string.pp18),pingjia );

                            StringBuffer BstrUrl = new StringBuffer()
                            .append(getString(R.string.appu))
                            .append(getString(R.string.ISTR1)).append(getString(R.string.appename))
                            .append(getString(R.string.ISTR1)).append(getString(R.string.u1))
                            .append(getString(R.string.ISTR1)).append(getString(R.string.ss25))
                            .append(getString(R.string.sevtag1)).append(getString(R.string.sevtag2));
                            String url =BstrUrl.toString();
                            System.out.println(url + param.getQueryStringParams() );
                            HttpUtils http = new HttpUtils();
                            http.configCurrentHttpCacheExpiry(1000 * 10);
                            String codestring=null;
                            try
                            {
                                ResponseStream responseStream = http.sendSync(HttpRequest.HttpMethod.GET, url,param);
                                codestring=responseStream.readString();
                                System.out.println(codestring);
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                            catch (HttpException e)
                            {
                                e.printStackTrace();
                            }

                            // The server reply, or null after an IO or HTTP error, goes to
                            // WHAT_DID_PINGJIA.
                            Message msg=mUIHandler.obtainMessage(WHAT_DID_PINGJIA);
                            msg.obj=codestring;
                            mUIHandler.sendMessage(msg);
                        }
                    }).start();

                    // The dialog closes and the thank-you toast shows right away, before the
                    // request finishes; the handler shows the same toast again if the server
                    // replies "ok".
                    dialog.dismiss();
                    Toast.makeText(HospDetailActivity.this.getBaseContext(), "感谢您的评价，系统审核后会自动显示！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView imgclose=(ImageView)linclose.findViewById(R.id.imgclose);
        imgclose.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

    }

    /**
     * Page callback for "more ratings"; it opens the full list only when pjcount parses to a
     * number above 0, and a missing or non-numeric count counts as 0.
     */
    @JavascriptInterface
    public void pingjiamore()
    {
        int pcount=0;
        try
        {
            pcount=Integer.parseInt(pjcount);
        }
        catch (Exception ex){}

        if(pcount>0)
        {
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            bundle.putString("hospname", hospname);

            Intent intent = new Intent(this, PingjialistActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        else
        {
            Toast.makeText(HospDetailActivity.this,"该医院暂无更多评价",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Page callback for the map; lat and lng come from the detail load and are null when it
     * failed.
     */
    @JavascriptInterface
    public void mapview()
    {
            Bundle bundle = new Bundle();
            bundle.putString("topname", hospname);
            bundle.putString("topaddr", addr);
            bundle.putString("toplat", lat);
            bundle.putString("toplng", lng);
            Intent intent = new Intent(this, NearbyMapdetialActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
    }

    /**
     * Hides the spinner when the screen is left before the first render finishes.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        mProgressDialog.dismiss();
    }

    //UI Handler 更新界面
    private Handler mUIHandler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            try
            {
                switch(msg.what)
                {
                    // Copies the detail fields before any redraw, then starts the follow-up loads;
                    // with a null result the fields keep their defaults and the loads still start.
                    case WHAT_DID_LOAD_DATA://detail in
                        if(msg.obj!=null)
                        {
                            try
                            {
                                MapListImageAndText hospmap=(MapListImageAndText)msg.obj;

                                jiaotongzhinan=hospmap.getJiaotongzhinan();
                                weburl=hospmap.getWeburl();
                                keshi=hospmap.getKeshi();
                                shifouyibao=hospmap.getShifouyibao();
                                hospdescription=hospmap.getHospdescription();
                                lng=hospmap.getLng();
                                lat=hospmap.getLat();
                            }
                            catch(Exception ex2){}
                        }
                        //单独加载评价
                        loadDataPingjia();
                        //单独加载资讯
                        loadDataNews();

                        // Experts are requested only for hospitals with a shangwutongurl;
                        // otherwise expertinfo stays empty and [DTAG18] renders nothing.
                        if(shangwutongurl!=null && !shangwutongurl.equals(""))
                        {
                            //单独加载专家
                            loadDataExperts();
                        }
                        else
                        {
                            expertinfo="";
                        }
                        break;
                    // loadDataPingjia sends a String even when the request fails, possibly empty,
                    // so this case stores the ratings HTML and redraws the page.
                    case WHAT_DID_REFRESH://评价
                        if (msg.obj != null)
                        {
                            try
                            {
                                pingjiainfo = (String)msg.obj;
                                loadwebview();
                            }
                            catch (Exception ex) {}
                        }
                        loadwebview();
                        break;
                    // Only a reply of exactly "ok" shows the toast; any other reply or null is
                    // ignored.
                    case WHAT_DID_PINGJIA:
                        if(msg.obj!=null)
                        {
                            String msgstr=(String)msg.obj;
                            if(msgstr.equals("ok")) {
                                Toast.makeText(HospDetailActivity.this.getBaseContext(), "感谢您的评价，系统审核后会自动显示！", Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    // Rebuilds expertarr and the expert HTML together, so block i links to
                    // expertarr index i; a non-empty list triggers a redraw, and an empty one
                    // leaves expertinfo empty with no redraw.
                    case WHAT_DID_EXPERT://专家
                        if (msg.obj != null)
                        {
                            expertarr.clear();
                            ArrayList<Hospexpert> templist=(ArrayList<Hospexpert>)msg.obj;
                            final Iterator<Hospexpert> it = templist.iterator();
                            expertinfo="";

                            if(templist.size()>0)
                            {
                                int i=0;
                                while (it.hasNext())
                                {
                                    final Hospexpert hash = it.next();
                                    expertarr.add(hash);

                                    // Expert photo URL: appu/appename/ss14/pageurl.
                                    String picurl=getString(R.string.appu)+xiegang+getString(R.string.appename)+xiegang+getString(R.string.ss14)+xiegang+hash.pageurl;
                                    String shanchang=hash.shanchang;
                                    // Specialties over 40 characters are cut to 39 plus "...",
                                    // e.g. 50 characters become 39 + "..."; titles over 5
                                    // characters become 4 plus "...".
                                    if(shanchang.length()>40)
                                    shanchang=shanchang.substring(0,39)+"...";
                                    String zhicheng=hash.zhicheng;
                                    if(zhicheng.length()>5)
                                        zhicheng=zhicheng.substring(0,4)+"...";

                                    expertinfo+="<div class=\"doctor\">" +
                                            " <div class=\"dpic\"><a href=\"javascript:void(0);\" onclick=\"javascript:expert("+String.valueOf(i)+");\" ><img width=\"80\" height=\"96\" src=\""+picurl+"\" /></a></div>" +
                                            "<div class=\"dinfo\">" +
                                            "<a href=\"javascript:void(0);\" style=\"color:black;\" onclick=\"javascript:expert("+String.valueOf(i)+");\" >" +
                                            "<h2>"+hash.expertname+" "+zhicheng+"</h2>" +
                                            "\t<p>擅长："+shanchang+"</p>" +
                                            "</a></div>" +
                                            "\t<div class=\"dbtn\"><a href=\"#\" onclick=\"javascript:zixun();\" >立即咨询</a></div></div>";
                                    i++;
                                }
                                loadwebview();
                            }
                        }
                        else
                        {
                            expertarr.clear();
                        }
                        break;
                    case WHAT_DID_NEWS://资讯
                        if (msg.obj != null)
                        {
                            // Same pattern for news: the list is cleared, refilled in render order
                            // and wrapped in one <ul> block; an empty list leaves newsinfo empty
                            // with no redraw.
                            newsarr.clear();
                            ArrayList<MapListNews> templist=(ArrayList<MapListNews>)msg.obj;
                            final Iterator<MapListNews> it = templist.iterator();
                            newsinfo="";

                            if(templist.size()>0)
                            {
                                int i=0;
                                newsinfo="<div class=\"yyinfo\"> <div class=\"yytitle\"></div><ul>";
                                while (it.hasNext())
                                {
                                    final MapListNews hash = it.next();
                                    newsarr.add(hash);
                                    String pubdate=hash.getPubdate();
                                    // Dates longer than 10 characters keep characters 5 to 9, so a
                                    // yyyy-MM-dd prefix shows as MM-dd; dates of 10 characters or
                                    // fewer are shown whole.
                                    if(pubdate.length()>10)
                                        pubdate=pubdate.substring(5,10);
                                    newsinfo+="<li><a href=\"javascript:void(0);\" onclick=\"javascript:news("+String.valueOf(i)+");\" >"+hash.getTitle()+"</a><span class=\"date\">"+pubdate+"</span></li>";
                                    i++;
                                }

                                newsinfo+="</ul></div>";
                                loadwebview();
                            }
                        }
                        else
                        {
                            newsarr.clear();
                        }
                        break;
                }
            }
            catch (Exception ex)
            {
            }
            // Passes the message on to the base Handler after the switch.
            super.handleMessage(msg);
        }
    };

	/**
	 * Empty: this screen does all of its setup in onCreate.
	 */
	@Override
	protected void init() 
	{
	}

}
