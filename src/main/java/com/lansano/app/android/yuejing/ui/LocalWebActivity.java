/*
 * Shows an HTML page bundled in the app's assets inside a WebView; the caller supplies the asset
 * path and the header text as the extras "url" and "title". The file is read into a string and
 * loaded with the assets folder as base URL, so relative references inside it resolve to other
 * assets. A link that leads outside the assets opens in NaviActivity, and the WebView itself never
 * navigates. Scripts in the page reach the methods marked @JavascriptInterface through the
 * "detailui" bridge to open web pages, offer a phone call or start an email.
 */
package com.lansano.app.android.yuejing.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lansano.app.android.yuejing.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 展示本地html页面
 */
public class LocalWebActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.localweb);
		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init() {
		TextView txtback = (TextView) findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		final WebView webview = (WebView) findViewById(R.id.webid);
		// 激活代码
		webview.getSettings().setJavaScriptEnabled(true);
		// The page can call this activity's @JavascriptInterface methods as
		// window.detailui.startTel() and so on; methods without that annotation are not reachable
		// from scripts.
		webview.addJavascriptInterface(this, "detailui");
		webview.requestFocus();

		// Callers must pass "url" as a path relative to the assets folder plus "title", as
		// MoreActivity does with about_soft.html.
		Bundle extras = getIntent().getExtras();
		String url = extras.getString("url");
		String title = extras.getString("title");
		TextView txtheader = (TextView) findViewById(R.id.toptxtid);
		txtheader.setText(title);

		String prompt = "";
		AssetManager assets = getApplicationContext().getResources()
				.getAssets();
		try {
			// If the asset cannot be opened, the error is logged and prompt stays empty, so a
			// blank page is loaded.
			InputStream is = assets.open(url);
			int size = is.available();

			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			// The bytes are decoded with the platform default charset, while loadDataWithBaseURL
			// below declares the content as utf-8.
			prompt = new String(buffer);
			is.close();

		} catch (IOException e) {
			Log.e("load html", "Couldn't open news_template.html", e);
		}

		// /web 的webviewclient 事件

		webview.setWebViewClient(new WebViewClient() {

			// 打开超链接后进行的相应事件
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Any URL that does not contain the asset prefix is passed to NaviActivity as its
				// "url" extra.
				if (url.indexOf("file:///android_asset") == -1) {
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					Intent intent = new Intent(LocalWebActivity.this,
							NaviActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// Returning true for every URL stops the WebView from loading it, so links between
				// asset pages are not followed here.
				return true;
			}
		});
		// 加载本地文件
		webview.loadDataWithBaseURL("file:///android_asset/", prompt,
				"text/html", "utf-8", null);

	}

	@JavascriptInterface
	public void gotoweb() {
		Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.WEBURL));
		Intent intent = new Intent(this, NaviActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@JavascriptInterface
	public void gotoappweb() {
		Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.appu));
		Intent intent = new Intent(this, NaviActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@JavascriptInterface
	public void startTel() {
		// Dashes are stripped so only digits are dialed, for example "400-123-4567" becomes
		// "4001234567".
		final String telstr = getString(R.string.TELPHONENUM).replaceAll("-",
				"");
		final String[] telArray = { telstr };
		// Page scripts call this on the bridge thread, and a dialog must be built and shown on the
		// main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog teldialog = new AlertDialog.Builder(LocalWebActivity.this)
						.setTitle("拨打电话：" + telstr)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											// ACTION_CALL places the call directly instead of
											// opening the dialer. It needs the CALL_PHONE
											// permission, and any failure is only printed.
											Intent intent = new Intent(
													"android.intent.action.CALL", Uri
															.parse("tel:"
																	+ telArray[0]));
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									// Does nothing; the dialog closes itself when any of its
									// buttons is pressed.
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).create();// 创建对话框
				teldialog.show();// 显示对话框
			}
		});
	}

	@JavascriptInterface
	public void gotoemail() {

		try {
			// The message/rfc822 type makes mail apps the handlers. With no app able to take it,
			// startActivity throws, and the error is caught and logged.
			Intent emailIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					"关于【" + getString(R.string.app_name) + "】APP");
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "关于【"
					+ getString(R.string.app_name) + "】APP，详情访问："
					+ getString(R.string.appu));

			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
					new String[] { "contact@app.example" });

			// set the type to 'email'
			emailIntent.setType("message/rfc822");
			startActivity(emailIntent);

		} catch (Exception e) {
			Log.v("e-mail error: ", e.getMessage());
		}
	}

	@JavascriptInterface
	public void gotoweibo() {
		Bundle bundle = new Bundle();
		bundle.putString("url", getString(R.string.weibourl));
		Intent intent = new Intent(this, NaviActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
