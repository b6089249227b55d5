/*
 * Shows a server chat page in a WebView and lets that page save consultation content through a
 * JavaScript bridge. onCreate reads the extras, builds the page address from string resources plus
 * the "url" extra, and calls init. init configures the WebView, registers the bridge and creates
 * the progress dialog, which onCreate then shows and onPageFinished dismisses. Links that do not
 * start with the app server prefix open in NaviActivity instead. The header back button and the
 * back key both ask for confirmation before finishing, and onPause pushes page HTML to the bridge.
 */
package com.lansano.app.android.yuejing.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;

public class SwtActivity extends BaseActivity {

	private WebView mWebView;
	private TextView txtheader, txtback;
	/**
	 * Handed to the JavaScript bridge in init, so it must be read from the extras before init
	 * runs.
	 */
	private String hospid;
	/**
	 * Separator and query marker joined between resource strings when building the page address
	 * and the same-server prefix.
	 */
	private String xiegang = "/";
	private String wenhao = "?";
	/**
	 * Created in init, shown in onCreate, dismissed when a page finishes loading and again in
	 * onDestroy.
	 */
	private ProgressDialog mProgressDialog;

	public static final int PROGRESS = 0;
	public static final int WEBVIEW = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swtweb);

		// The launching intent must carry extras with "url", "title" and "hospid".
		Bundle myBundle = this.getIntent().getExtras();
		String url = myBundle.getString("url");
		String title = myBundle.getString("title");
		hospid = myBundle.getString("hospid");
		String getstr = xiegang + getString(R.string.u1) + xiegang
				+ getString(R.string.ss13) + getString(R.string.sevtag1)
				+ getString(R.string.sevtag2);
		// The address has the form appu + "/" + appename + "/" + u1 + "/" + ss13 + sevtag1 +
		// sevtag2 + "?" + pp14 + url, so the url extra is appended as is at the end of the query
		// string.
		String articeUrl = getString(R.string.appu) + xiegang
				+ getString(R.string.appename) + getstr + wenhao
				+ getString(R.string.pp14) + url;

		txtback = (TextView) findViewById(R.id.imgfanhuiid);
		txtback.setOnClickListener(new View.OnClickListener() {
			// 点击返回
			public void onClick(View v) {
				createDialog();
			}
		});
		txtheader = (TextView) findViewById(R.id.toptxtid);
		txtheader.setText(title);

		// Must run before the two calls below, because it creates mProgressDialog and sets up the
		// WebView that loadUrl uses.
		init();

		mProgressDialog.show();
		mWebView.loadUrl(articeUrl);
	}

	/**
	 * Custom confirmation built from exitview2: the yes image dismisses it and finishes the
	 * activity, and the no image only dismisses it.
	 */
	protected void createDialog() {
		final Dialog dialog = new Dialog(SwtActivity.this, R.style.dialog);
		View linclose = LayoutInflater.from(SwtActivity.this).inflate(
				R.layout.exitview2, null);
		ImageView imgyes = (ImageView) linclose
				.findViewById(R.id.close_bottom_yes);
		imgyes.setOnClickListener(new View.OnClickListener() {
			// 点击退出
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		ImageView imgno = (ImageView) linclose
				.findViewById(R.id.close_bottom_no);
		imgno.setOnClickListener(new View.OnClickListener() {
			// 点击取消
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(linclose, layout);
		dialog.show();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		mWebView = (WebView) findViewById(R.id.webid);
		// 设置可以支持缩放
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setSupportZoom(true);
		// 扩大比例的缩放
		mWebView.getSettings().setUseWideViewPort(true);
		// 自适应屏幕
		mWebView.getSettings().setLoadWithOverviewMode(true);

		// Maps screen density to a default zoom: low gives CLOSE, medium gives MEDIUM and high
		// gives FAR; any other density, such as 320 dpi, keeps the MEDIUM default.
		int mDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (mDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		mWebView.getSettings().setDefaultZoom(zoomDensity);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		// 向网页提供保存咨询内容的接口
		mWebView.addJavascriptInterface(new InJavaScriptLocalObj(SwtActivity.this, hospid), "savezixun");
		mWebView.setWebViewClient(new WebViewClient() {

			// 接口只留给本应用服务器的网页，其他网址在不带接口的NaviActivity中打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView load same-server pages itself, with the bridge
				// attached; returning true cancels the load here after NaviActivity has been
				// started with the URL.
				if (url.startsWith(getString(R.string.appu) + xiegang)) {
					return false;
				}
				Intent intent = new Intent(SwtActivity.this, NaviActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressDialog.dismiss();
			}

		});

		// The dialog only has to exist before onCreate shows it and before any page can finish
		// loading, which is after init returns.
		mProgressDialog = new ProgressDialog(this, R.style.dialog);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage("与在线医生连线中，请稍候...");
	}

	// 与javascript通信
	final class TelJavaScript {
		/**
		 * Passes the string to phone, which asks before placing the call.
		 */
		public void clickOnAndroid(String str) {
			phone(str);
		}
	}

	/**
	 * 屏蔽手机自带的返回（后退）键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both branches do the same thing, so the back key never walks back through web history;
		// it always opens the confirmation and is consumed, while other keys go to the default
		// handling.
		if ((mWebView.canGoBack()) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			createDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			createDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 呼叫
	public void phone(String tel) {
		// The list has one item, so the only index that can be tapped is 0 and tels[which] is the
		// number given; tapping it starts a CALL intent with "tel:" + number.
		final String[] tels = new String[1];
		tels[0] = tel;
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("拨打电话");
		DialogInterface.OnClickListener callListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.CALL");
				String number = "tel:" + tels[which];
				Uri data = Uri.parse(number);
				intent.setData(data);
				startActivity(intent);
			}
		};
		builder.setItems(tels, callListener).show();
	}

	// 咨询详情保存
	@Override
	public void onPause() {
		super.onPause();
		GlobalApp app = (GlobalApp) getApplication();
		// Uses the element id "scroller" unless the application holds a non-empty frame name; the
		// two script URLs then pass the innerHTML of that element, and of the chatwordsFrame
		// iframe body, to savezixuninfo.
		String keygjbx = "scroller";
		if (app.getGframename() != null && !"".equals(app.getGframename())) {
			keygjbx = app.getGframename();
		}
		mWebView.loadUrl("javascript:window.savezixun.savezixuninfo(document.getElementById('"
				+ keygjbx + "').innerHTML);");
		mWebView.loadUrl("javascript:window.savezixun.savezixuninfo(document.getElementById('chatwordsFrame').contentDocument.body.innerHTML);");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog in case loading never finished, then releases the WebView.
		mProgressDialog.dismiss();
		mWebView.destroy();
	}

}
