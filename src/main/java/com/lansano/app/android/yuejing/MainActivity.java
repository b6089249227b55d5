/*
 * Splash screen run at startup: it hides the title and status bars, derives a device ID, and seeds
 * the bundled SQLite database before choosing the next screen. onCreate copies the packaged
 * database on first run, opens it, and makes sure one memberinfo row (mid '0') holds the device ID
 * and a few keshiitem rows exist. In parallel, AppSetsTask fetches settings JSON into GlobalApp
 * and preferences, and submitdata reports the device ID to the server. UpdateTask then reads a
 * remote XML version number into newVerCode. If that number is newer, the shared cls listener
 * either downloads and installs the APK or skips ahead; otherwise the news list opens after a
 * short delay.
 */
package com.lansano.app.android.yuejing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Xml;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lansano.app.android.yuejing.db.DBHelper;
import com.lansano.app.android.yuejing.entity.UpdateInfo;
import com.lansano.app.android.yuejing.ui.NewsListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MainActivity extends Activity {
    /**
     * Set by UpdateTask.doInBackground from the <version> element and read in its onPostExecute;
     * stays 0 until a parse succeeds.
     */
    private int newVerCode = 0;
    /**
     * Created while the activity is constructed on the main thread, so down and downFailed can
     * post UI work back to it from the download thread.
     */
    private Handler handler = new Handler();
    /**
     * Only assigned in the positive-button branch of cls, just before downFile calls show() on it,
     * so downFile depends on that order.
     */
    public ProgressDialog pBar; // 定义进度条对象
    /**
     * One listener serves both buttons of the update dialog and tells them apart by the which
     * argument.
     */
    private DialogInterface.OnClickListener cls; // 定义内部类对象
    private GlobalApp app;
    private DBHelper dbHelper;
    private String ideviceid;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android requires requestWindowFeature to be
        // called before content is added.
        HideTitle();
        setContentView(R.layout.splash);
        AppManager.getAppManager().addActivity(this);

        cls = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // "Not now" skips the update, opens the news list and closes the splash.
                    case DialogInterface.BUTTON_NEGATIVE:
                        Intent i = new Intent(MainActivity.this, NewsListActivity.class);
                        startActivity(i);
                        MainActivity.this.finish();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        pBar = new ProgressDialog(MainActivity.this); // 创建进度条对象
                        pBar.setTitle("正在下载");
                        pBar.setMessage("请稍候...");
                        pBar.setCanceledOnTouchOutside(false);
                        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // 下载APK
                        downFile("http://app.download.example/apkdownload/yuejing_apk/yuejing.apk");
                        break;
                    default:
                        break;
                }
            }
        };
        // Strips hyphens and spaces from the installation ID, so "ab-cd ef" becomes "abcdef".
        String deviceId = Installation.id(this).replaceAll("-", "")
                .replaceAll(" ", "");
        ideviceid = deviceId;

        app = (GlobalApp) getApplication();
        // Set before AppSetsTask starts, because its request reads the ID back from GlobalApp.
        app.setDeviceid(ideviceid);
        new AppSetsTask().execute();

        // Must precede opening DBHelper on the same path so the bundled file is in place before
        // SQLite opens it.
        this.copyDataBase();

        dbHelper = new DBHelper(this, "/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // "0" is the fixed mid of the single row that records this device.
        String[] paras = {"0"};
        Cursor cursor = null;
        try {
            SharedPreferences settings = this.getSharedPreferences("AskdocPREF", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("deviceID", deviceId);
            editor.commit();

            // Rows whose mid is NULL are purged first, so they never survive alongside the mid '0'
            // row.
            db.execSQL("delete from memberinfo where mid IS NULL ");
            cursor = db.rawQuery("SELECT mid FROM memberinfo where mid= ? ", paras);
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Creation time is always formatted in GMT+8 as yyyy-MM-dd HH:mm:ss, whatever the
            // device's time zone.
            sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String nowdt = sDateFormat.format(new Date());
            // On first run there is no mid '0' row, so one is inserted with the device ID and
            // creation time; later runs only refresh muid and keep the original createTime.
            if (cursor.getCount() == 0) {
                db.execSQL("INSERT INTO memberinfo(mid,muid,createTime) VALUES('0',?,?) ", new Object[]{deviceId, nowdt});
            } else {
                db.execSQL("update memberinfo set muid=? where mid='0' ", new Object[]{deviceId});
            }
            cursor.close();
            // itemcode '803' acts as a marker: if it is absent, the three rows 803–805 are
            // inserted together, and once it exists relaunches add no duplicates.
            String[] paras1 = {"803"};
            cursor = db.rawQuery("SELECT itemid FROM keshiitem where itemcode= ? ", paras1);
            if (cursor.getCount() == 0) {
                db.execSQL("INSERT INTO keshiitem(keshicode,keshiname,itemcode,itemname) VALUES('8','皮肤性病科','803','白癜风') ");
                db.execSQL("INSERT INTO keshiitem(keshicode,keshiname,itemcode,itemname) VALUES('8','皮肤性病科','804','牛皮癣') ");
                db.execSQL("INSERT INTO keshiitem(keshicode,keshiname,itemcode,itemname) VALUES('8','皮肤性病科','805','性病科') ");
            }
            cursor.close();
            // The database is closed before the report, and submitdata is reached only when every
            // statement above succeeded.
            db.close();

            //推送设备信息给服务器
            //推送到服务器
            submitdata();
        } catch (SQLException ex) {
            // On SQLException the device report is skipped, but the cursor and database are still
            // released.
            Log.i("err", "insert failed :" + ex.getLocalizedMessage());
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        // The update check runs whether or not the database work succeeded.
        new UpdateTask().execute();
    }


    private void HideTitle() {
        // 隐去标题栏（应用程序的名字）
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 隐去状态栏部分(电池等图标和一切修饰部分)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 下载方法
    void downFile(final String url) {
        // The dialog is shown on the main thread before the worker thread starts.
        pBar.show();
        // Network and file I/O run on a plain thread; results reach the UI only through handler
        // posts in down or downFailed.
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    // A non-200 status is turned into an IOException so it follows the same
                    // downFailed path as network errors.
                    if (response.getStatusLine().getStatusCode() != 200) {
                        throw new IOException("download failed: " + response.getStatusLine());
                    }
                    HttpEntity entity = response.getEntity();
                    entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        // 存在本应用自己的目录，其他应用无法替换；安装程序只需读取
                        File file = new File(getFilesDir(), "tempaskdoc.apk");
                        fileOutputStream = new FileOutputStream(file);
                        // Readable by all users, so the system package installer can open the file
                        // from this private directory.
                        file.setReadable(true, false);
                        byte[] b = new byte[1024];
                        int ch = -1;
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        while ((ch = is.read(b)) != -1) {
                            fileOutputStream.write(b, 0, ch);
                        }
                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // The installer is started only after the stream is fully written and closed.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed();
                }
            }

        }.start();
    }

    // 取消下载对话框显示
    void down() {
        handler.post(new Runnable() {
            public void run() {
                // Dismisses the spinner on the main thread, then hands the file to the installer.
                pBar.cancel();
                update();
            }
        });
    }

    // 下载失败：关闭进度框，提示后进入资讯列表
    void downFailed() {
        handler.post(new Runnable() {
            public void run() {
                // On failure the user sees a short toast and continues to the news list instead of
                // staying on the splash.
                pBar.cancel();
                Toast.makeText(MainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, NewsListActivity.class));
                MainActivity.this.finish();
            }
        });
    }

    void update() {
        // ACTION_VIEW with the APK MIME type asks the system package installer to open the
        // downloaded file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(getFilesDir(), "tempaskdoc.apk")),
                "application/vnd.android.package-archive");

        startActivity(intent);
    }

    /**
     * 用pull解析器解析服务器返回的xml文件 (xml封装了版本号)
     */
    public static UpdateInfo getUpdateInfo(InputStream is) throws Exception {
        // Walks every parse event and reacts only to start tags named version, url or description,
        // wherever they appear. Other tags are ignored, a missing tag leaves that field unset, and
        // a repeated tag keeps its last text.
        XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
        parser.setInput(is, "UTF-8"); // 设置输入流 并指明编码方式
        int type = parser.getEventType();
        UpdateInfo info = new UpdateInfo(); // 实体
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    if ("version".equals(parser.getName())) {
                        info.setVersion(parser.nextText()); // 获取版本号
                    } else if ("url".equals(parser.getName())) {
                        info.setUrl(parser.nextText()); // 获取要升级的APK文件
                    } else if ("description".equals(parser.getName())) {
                        info.setDescription(parser.nextText()); // 获取该文件的信息
                    }
                    break;
            }
            // Advances to the next event; the loop ends at END_DOCUMENT.
            type = parser.next();
        }
        return info;
    }

    class UpdateTask extends AsyncTask<Void, Void, Boolean> {    //版本更新

        @Override
        protected Boolean doInBackground(Void... params) {
            String path = "http://app.download.example/apkdownload/yuejing_apk/updateinfo.xml";
            try {
                URL url = new URL(path);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is bounded, at 3000 ms.
                conn.setConnectTimeout(3000);
                InputStream is = conn.getInputStream();
                UpdateInfo info = getUpdateInfo(is);
                is.close();
                conn.disconnect();
                // The version text must be a plain integer: "12" gives 12, while non-numeric or
                // absent text throws and is caught below.
                newVerCode = Integer.parseInt(info.getVersion());
            } catch (Exception e) {
                // Any failure here (network, XML or number format) sends the user straight to the
                // news list and returns false, so onPostExecute does nothing.
                Intent i = new Intent(MainActivity.this, NewsListActivity.class);
                startActivity(i);
                MainActivity.this.finish();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // A server version of 5 against a current Config.getVerCode of 4 shows the prompt;
                // 4 against 4 takes the delayed branch.
                if (newVerCode > Config.getVerCode(MainActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("软件更新").setMessage("发现新版本，现在就下载新版本并更新吗？")
                            .setCancelable(false).setPositiveButton("马上更新", cls)
                            .setNegativeButton("暂不更新", cls);
                    builder.show();
                } else {
                    // When no update is needed, the splash stays visible for 1500 ms before the
                    // news list opens.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            Intent i = new Intent(MainActivity.this, NewsListActivity.class);
                            startActivity(i);
                            MainActivity.this.finish();
                        }
                    }, 1500);
                }
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Fetches app settings with a GET whose URL is joined from string resources and whose query
     * carries the device ID under pp1 and the fixed value "15" under pp4.
     */
    class AppSetsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpUtils http = new HttpUtils();
            String result = null;

            RequestParams rp = new RequestParams();
            rp.addQueryStringParameter(MainActivity.this.getString(R.string.pp1), app.getDeviceid());
            rp.addQueryStringParameter(MainActivity.this.getString(R.string.pp4), "15");

            String urlstr = new StringBuffer(MainActivity.this.getString(R.string.appu))
                    .append(MainActivity.this.getString(R.string.ISTR1))
                    .append(MainActivity.this.getString(R.string.appename))
                    .append(MainActivity.this.getString(R.string.ISTR1))
                    .append(MainActivity.this.getString(R.string.u1))
                    .append(MainActivity.this.getString(R.string.ISTR1))
                    .append(MainActivity.this.getString(R.string.ss22))
                    .append(MainActivity.this.getString(R.string.sevtag1))
                    .append(MainActivity.this.getString(R.string.sevtag2)).toString();

            // Cached responses for this client expire after 10,000 ms.
            http.configCurrentHttpCacheExpiry(1000 * 10);
            try {
                // sendSync blocks, which is acceptable here because doInBackground runs off the
                // main thread; on HttpException or IOException, result stays null.
                ResponseStream responeStream = http.sendSync(HttpRequest.HttpMethod.GET, urlstr, rp);
                result = responeStream.readString();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result leaves the settings untouched.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // getString throws if "keshi" or "jumptag" is missing, so the raw response is
                    // saved under "appsets" only after both values have been read.
                    app.setKeshi(jsonObject.getString("keshi"));
                    app.setJumptag(jsonObject.getString("jumptag"));

                    SharedPreferences sp = getSharedPreferences("APPSETS", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("appsets", result);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Copies the raw database resource to the app's databases directory only when the target file
     * is missing, so an existing database is never replaced. On any exception the partly written
     * file is deleted so the next launch copies it again.
     */
    private void copyDataBase() {

        try {
            String outFileName = "/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db";
            File f = new File("/data/data/com.lansano.app.android.yuejing/databases");
            // mkdir creates only this last directory level.
            if (!f.exists()) {
                f.mkdir();
            }

            File f1 = new File(outFileName);
            if (!f1.exists()) {
                InputStream is = this.getResources().openRawResource(R.raw.iaskdocnew);
                FileOutputStream fos = new FileOutputStream(outFileName);
                // Copies in 7168-byte chunks until read returns a non-positive count.
                byte[] buf = new byte[7168];

                int i;
                while ((i = is.read(buf)) > 0) {
                    fos.write(buf, 0, i);
                }

                fos.close();
                is.close();
            }

        } catch (Exception e) {
            // 复制失败时删除不完整的文件，下次启动重新复制
            new File("/data/data/com.lansano.app.android.yuejing/databases/iaskdocnew.db").delete();
        }
    }


    /**
     * Reports the device ID to the server on a new thread. The URL is built from the same resource
     * pieces as AppSetsTask except ss21 in place of ss22, and the reply is only logged.
     */
    private void submitdata() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                RequestParams params = new RequestParams();

                // ideviceid is assigned in onCreate before this method can run.
                params.addQueryStringParameter(MainActivity.this.getString(R.string.pp1), ideviceid);

                String urlstr = new StringBuffer(MainActivity.this.getString(R.string.appu))
                        .append(MainActivity.this.getString(R.string.ISTR1))
                        .append(MainActivity.this.getString(R.string.appename))
                        .append(MainActivity.this.getString(R.string.ISTR1))
                        .append(MainActivity.this.getString(R.string.u1))
                        .append(MainActivity.this.getString(R.string.ISTR1))
                        .append(MainActivity.this.getString(R.string.ss21))
                        .append(MainActivity.this.getString(R.string.sevtag1))
                        .append(MainActivity.this.getString(R.string.sevtag2)).toString();

                HttpUtils httpUtils = new HttpUtils();

                httpUtils.configCurrentHttpCacheExpiry(1000 * 10);

                try {
                    // Blocking call on the worker thread; each exception type is only logged, with
                    // no retry.
                    ResponseStream responeStream = httpUtils.sendSync(HttpRequest.HttpMethod.GET, urlstr, params);
                    String response = responeStream.readString();
                    System.out.println(response);

                    Log.i("starttoweb:", response);

                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

}
