/*
 * Shows one encyclopedia entry by id. On creation it shows a spinner dialog, sets up the WebView
 * and starts WikiTask with the "id" extra from the launching Intent. The task sends a synchronous
 * GET built from string resources, parses the reply's "rows" field into Wiki objects with Gson,
 * and hands the list to onPostExecute on the UI thread. There each entry's content is cleaned,
 * merged with the "title" extra into an HTML template from assets, and loaded into the WebView.
 * The dialog is then dismissed, and a toast is shown if no rows came back.
 */
package com.lansano.app.android.yuejing.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lansano.app.android.yuejing.R;
import com.lansano.app.android.yuejing.entity.Wiki;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description：月经百科详细信息
 */

public class WikiDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_common_title)
	private TextView tvTitle;// 页面标题
	@ViewInject(R.id.webv_wiki_detail)
	private WebView webView;
	private ProgressDialog mProgressDialog;// 进度条等待

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wiki_detail);
		ViewUtils.inject(this);// 初始化注解视图
		init();
	}

	@SuppressLint("JavascriptInterface")
	@Override
	protected void init() {
		tvTitle.setText(getString(R.string.ISTR20));

		mProgressDialog = new ProgressDialog(WikiDetailActivity.this,// 进度条
				R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("正在加载，请稍候...");
		mProgressDialog.show();// 显示等待

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(false);// 服务器送来的百科内容不执行脚本，页面也就够不到detailui接口
		webSettings.setBuiltInZoomControls(true);// 设置出现缩放工具
		webSettings.setSupportZoom(true);// 设置可以支持缩放
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus();// 触摸焦点起作用

		webView.addJavascriptInterface(this, "detailui");// 设置js调用该对象的方法,第2个参数是js中的代表名字
		// The dialog shown above stays up until onPostExecute dismisses it, whether or not the
		// request succeeds.
		new WikiTask().execute(getIntent().getStringExtra("id"));// 访问网络
	}

	class WikiTask extends AsyncTask<String, Void, List<Wiki>> {

		@Override
		protected List<Wiki> doInBackground(String... params) {

			RequestParams para = new RequestParams();
			// The entry id goes out as the query parameter named by the pp19 resource.
			para.addQueryStringParameter(getString(R.string.pp19), params[0]);// 设置请求参数
			// The endpoint URL is built only from string resources, with ISTR1 appended between
			// the first segments.
			StringBuffer sb = new StringBuffer(getString(R.string.appu))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.appename))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.u1))
					.append(getString(R.string.ISTR1))
					.append(getString(R.string.ss27))
					.append(getString(R.string.sevtag1))
					.append(getString(R.string.sevtag2));
			String url = sb.toString();
			String data = null;
			HttpUtils http = new HttpUtils();
			http.configCurrentHttpCacheExpiry(10 * 1000);// 设置缓存10s
			try {
				ResponseStream stream = http.sendSync(HttpRequest.HttpMethod.GET, url, para);
				data = stream.readString();// 将返回的数据转换为string类型
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// On a network or parse failure this empty list is returned instead of null, so
			// onPostExecute still dismisses the dialog and shows the not-found toast.
			List<Wiki> temps = Collections.emptyList();// 单例空集合
			if (data != null) {
				try {
					JSONObject obj = new JSONObject(data);// 将str字符转化为json对象
					String rows = obj.getString("rows");// 获取json中指定的json对象的key
					Gson gson = new Gson();
					temps = gson.fromJson(rows,
							new TypeToken<List<Wiki>>() {
							}.getType());// 此类的好处是：如何知道数组中的元素的数据类型，并将其转化为实体对象列表
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return temps;
		}

		@Override
		protected void onPostExecute(List<Wiki> result) {
			super.onPostExecute(result);

			if (result != null) {
				for (Wiki wiki : result) {

					// 1.读取模版html文件
					String htmlinfo = "";
					AssetManager am = getApplicationContext().getResources()
							.getAssets();
					try {
						InputStream is = am.open("news_template.html");
						// The template is read in one call into a buffer sized by available(), and
						// decoded with the platform default charset.
						byte[] b = new byte[is.available()];
						is.read(b);
						htmlinfo = new String(b);
						is.close();// 关闭输入流
					} catch (IOException e) {
						Log.e("load html", "Couldn't open news_template.html",
								e);
					}
					
					// 2.预处理模版
					 String regEx="<p(.+?)</p>";
					 // Strips the body of the first one-line paragraph in the template. For
					 // example, "<p class=x>Hi</p>" captures " class=x>Hi", and String.replace
					 // removes every copy of that text, leaving "<p</p>".
					 Pattern p=Pattern.compile(regEx);
					 Matcher m=p.matcher(htmlinfo);
					 if(m.find()){
					 htmlinfo=htmlinfo.replace(m.group(1),"");
					 }

					// 3.替换模版中的指定标签为相关数据"[DTAG1]"
					htmlinfo = htmlinfo.replace("[DTAG1]", getIntent()
							.getStringExtra("title"));
					// The longer marker must be replaced first. "a&&&&b&&c" becomes a"b'c, whereas
					// replacing "&&" first would turn "&&&&" into two single quotes.
					String data2 = wiki.content.replace("&&&&", "\"").replace(
							"&&", "'");
					// Same stripping as in the template, applied to the first one-line paragraph
					// in the content that starts with "<p style=".
					Pattern p2 = Pattern.compile("<p style=(.+?)</p>");
					Matcher m2 = p2.matcher(data2);
					if (m2.find()) {
						data2 = data2.replace(m2.group(1), "");
					}
					htmlinfo = htmlinfo.replace("[DTAG4]", data2);

					// With the assets folder as base URL, relative links in the template resolve
					// to files in assets.
					webView.loadDataWithBaseURL("file:///android_asset/",
							htmlinfo, "text/html", "utf-8", null);
				}
			}
			mProgressDialog.dismiss();// 关闭等待
			if (result == null || result.isEmpty()) {
				showShortToast("抱歉，未找到结果");
			}
		}
	}

	@OnClick(R.id.iv_common_back)
	public void back(View v) {
		finish();
	}
}
