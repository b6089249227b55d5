/*
 * Base class for the app's screens. onCreate registers the activity with AppManager and, while
 * GlobalApp has no gkeshi value yet, stores the screen size, default values and the device id
 * there. It then restores city and coordinates from the "CITY" preferences and shows a blocking
 * dialog when no network is active. onResume and onPause keep isCanceled and the MobclickAgent
 * session in step with the activity, and onDestroy removes it from AppManager. Subclasses also get
 * toast and dialog helpers; showAlertDialog() or showConfirmDialog must run before
 * closeAlertDialog.
 */
package com.lansano.app.android.yuejing.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lansano.app.android.yuejing.AppManager;
import com.lansano.app.android.yuejing.GlobalApp;
import com.lansano.app.android.yuejing.Installation;
import com.lansano.app.android.yuejing.R;
import com.umeng.analytics.MobclickAgent;

/**
 * BaseActivity
 * 
 */
public abstract class BaseActivity extends Activity {

    /** 全局Application */
    protected GlobalApp mApplication;

    /** AlertDialog */
    protected AlertDialog alertDialog;

    /**
     * False from onResume until onPause and true after it, so subclass callbacks can check it
     * before touching the UI. It is also false before the first onResume.
     */
    protected boolean isCanceled;

    /**
     * Not used in this class; it is a per-instance constant for subclasses.
     */
    protected final int PAGE_SIZE = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application class to be GlobalApp; any other Application throws
        // ClassCastException here.
        mApplication = (GlobalApp) getApplicationContext();
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);

        // A null gkeshi means these values are not set yet. Setting it to "" below makes later
        // activities skip this block, so the screen size is measured only once.
        if (mApplication.getGkeshi() == null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mApplication.setGscreenwidth(dm.widthPixels); // 获取屏幕分辨率宽度
            mApplication.setGscreenheight(dm.heightPixels);
            mApplication.setGkeshi("");
            mApplication.setGhospkeshipos("0");
            mApplication.setGhospexpertpos("0");
            mApplication.setGframename("");
            mApplication.setGdingcids("");
            mApplication.setGnewspos("");

            // Hyphens and spaces are removed, so "ab-12 cd" becomes "ab12cd".
            String deviceId = Installation.id(this).replaceAll("-", "")
                    .replaceAll(" ", "");
            mApplication.setDeviceid(deviceId);
        }

        // 获取城市和经纬度
        if (mApplication.getGcity() == null || "".equals(mApplication.getGcity())) {
            SharedPreferences sp = getSharedPreferences("CITY", MODE_PRIVATE);
            String city = sp.getString("city", "");
            mApplication.setGcity(city);
            mApplication.setGprovince(sp.getString("province", ""));
            // Missing coordinates default to "0.0", which gives 0.0. A stored value that is not
            // numeric text makes parseDouble throw, and onCreate fails.
            mApplication.setLatitude(Double.parseDouble(sp.getString("latitude", "0.0")));
            mApplication.setLongitude(Double.parseDouble(sp.getString("longitude", "0.0")));
        }

        ConnectivityManager cm = (ConnectivityManager) getSystemService(
            Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the check below treats
        // that like an unavailable network.
        NetworkInfo info = cm.getActiveNetworkInfo();

        // 网络连接不可用
        if (info == null || !info.isAvailable()) {
            // The dialog is not cancelable, so only its buttons close it, and both buttons end
            // this activity through cls. onCreate itself carries on, so subclass setup still runs.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setInverseBackgroundForced(true);
            builder.setTitle("联网失败");
            builder.setMessage("联网失败，请检查您的网络连接")
                .setCancelable(false)
                .setPositiveButton("返回", cls)
                .setNegativeButton("打开网络", cls);
            builder.show();
        }
    }

    /**
     * As a field initializer, this listener is created with the object, so it already exists when
     * onCreate runs even though it is declared below it.
     */
    private DialogInterface.OnClickListener cls = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) { // 根据which来判断按下哪个按钮
                // Opens the wireless settings and also finishes this activity, so returning from
                // settings does not resume this screen.
                case DialogInterface.BUTTON_NEGATIVE:
                    Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                    BaseActivity.this.startActivityForResult(intent, 0);
                    BaseActivity.this.finish();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    BaseActivity.this.finish();
                    break;
            }
        }
    };

    /**
     * 弹出短暂的Toast
     * 
     * @param msg
     */
    protected void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出对话框
     * 
     */
    protected void showAlertDialog() {
        // Shows a dialog with no message or buttons that ignores touches outside it. It stays open
        // until closeAlertDialog is called or the back key is pressed.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * 弹出对话框
     * 
     * @param msg
     */
    protected void showConfirmDialog(String msg) {
        // Replaces any earlier alertDialog reference. With a null listener the button still
        // dismisses the dialog.
        alertDialog = new AlertDialog.Builder(this).setMessage(msg)
            .setPositiveButton("确定", null).create();
        alertDialog.show();
    }

    /**
     * 确认后直接关闭Activity
     * 
     * @param msg
     */
    protected void showAlertDialog(String okAction, String msg) {
        // okAction becomes the title. This dialog is not stored in alertDialog, so
        // closeAlertDialog cannot dismiss it.
        new AlertDialog.Builder(this).setTitle(okAction).setMessage(msg)
            .setIcon(R.drawable.ic_launcher)
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseActivity.this.finish();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
    }

    protected void closeAlertDialog() {
        // Throws NullPointerException if neither showAlertDialog() nor showConfirmDialog has run
        // in this activity.
        alertDialog.dismiss();
    }
    
    /**
     * 初始化
     */
    protected abstract void init();

    @Override
    protected void onPause() {
        super.onPause();
        // Each onResume call to MobclickAgent is matched here by an onPause call, which keeps the
        // analytics session paired.
        isCanceled = true;
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isCanceled = false;
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 结束Activity&从堆栈中移除
        AppManager.getAppManager().finishActivity(this);
    }

}
