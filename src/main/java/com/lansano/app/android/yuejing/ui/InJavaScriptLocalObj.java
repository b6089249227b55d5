/*
 * Acts as a bridge for a WebView's JavaScript. savezixuninfo takes text submitted from the page
 * and, on a new thread, sends it to the server with the device id and hospital id. It then posts
 * the server's reply back through mUIHandler, whose handler compares the reply with "ok" but takes
 * no further action.
 */
package com.lansano.app.android.yuejing.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.R;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * 提交问题到服务器中
 */
final class InJavaScriptLocalObj {
    private Context thisctx;
    private String hid = "";

    /**
     * The hospid given here is sent as the pp10 parameter with every submission.
     */
    public InJavaScriptLocalObj(Context ctx, String hospid) {
        this.thisctx = ctx;
        this.hid = hospid;
    }

    private static final int WHAT_DID_LOAD_DATA = 0;

    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * this object. Construction must therefore happen on a thread that has one, such as the UI
     * thread.
     */
    private Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DID_LOAD_DATA:
                    if (msg.obj != null) {
                        try {
                            String relstr = (String) msg.obj;
                            if (relstr != null) {
                                if (relstr.equals("ok")) {

                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called by page JavaScript on a WebView thread, so the network call runs on its own thread.
     * Null or empty input sends nothing and posts no message.
     */
    @JavascriptInterface
    public void savezixuninfo(String html) {

        final String tijiaoresult = html;
        new Thread(new Runnable() {

            @Override
            public void run() {
                String relstr = tijiaoresult;
                if (relstr != null && !"".equals(relstr)) {

                    GlobalApp globalApp = (GlobalApp) thisctx.getApplicationContext();
                    RequestParams param = new RequestParams();
                    param.addQueryStringParameter(
                            thisctx.getString(R.string.pp1),
                            globalApp.getDeviceid());
                    param.addQueryStringParameter(
                            thisctx.getString(R.string.pp10),
                            hid);
                    // The text is URL-encoded with the platform default charset before being added
                    // as a query parameter.
                    param.addQueryStringParameter(
                            thisctx.getString(R.string.pp13),
                            URLEncoder.encode(relstr));

                    StringBuffer sbUrl = new StringBuffer(
                            thisctx.getString(R.string.appu));
                    sbUrl.append(thisctx.getString(R.string.ISTR1))
                            .append(thisctx.getString(R.string.appename))
                            .append(thisctx.getString(R.string.ISTR1))
                            .append(thisctx.getString(R.string.u1))
                            .append(thisctx.getString(R.string.ISTR1))
                            .append(thisctx.getString(R.string.ss12))
                            .append(thisctx.getString(R.string.sevtag1))
                            .append(thisctx.getString(R.string.sevtag2));
                    String url = sbUrl.toString();
                    HttpUtils http = new HttpUtils();
                    http.configCurrentHttpCacheExpiry(1000 * 10);
                    try {
                        ResponseStream responseStream = http.sendSync(
                                HttpRequest.HttpMethod.GET, url, param);
                        // On success relstr becomes the server reply. On an exception it keeps the
                        // submitted text, which is then posted to the handler instead.
                        relstr = responseStream.readString();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    }

                    // Sending through the handler delivers the reply to handleMessage on the
                    // handler's own thread.
                    Message msg = mUIHandler
                            .obtainMessage(WHAT_DID_LOAD_DATA);
                    msg.obj = relstr;
                    mUIHandler.sendMessage(msg);
                }
            }
        }).start();
    }
}
