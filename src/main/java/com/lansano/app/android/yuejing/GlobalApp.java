/*
 * Application subclass that starts process-wide services once and holds state shared between
 * screens. onCreate installs the crash handler, creates the image loader and share service,
 * initialises the map engine with its key and a status listener, and then starts a location
 * client. The location client's callback writes each fix to the "CITY" preferences. The remaining
 * private fields are plain in-memory values that activities read and write through the getters and
 * setters, so they reset whenever the process restarts.
 */
package com.lansano.app.android.yuejing;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.lidroid.xutils.BitmapUtils;
import com.lansano.app.android.yuejing.utils.MyCrashHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 全局Application：保存各界面共用的状态和第三方组件
 */
public class GlobalApp extends Application {

    public UMSocialService mController;
    public String appID = "wx0000000000000000";
    public BitmapUtils bitmapUtils;
    public BMapManager mBMapManager = null;
    public String mStrKey = "yuejing-map-key";
    public LocationClient mLocationClient = null;

    /**
     * Set through setDeviceid; HospListActivity sends it as a request parameter.
     */
    private String deviceid;
    private String keshi;
    private String jumptag;
    private String gkeshi;
    /**
     * HospListActivity reads this as the current city for its title and query, and replaces it
     * with the city returned from SelectDiqu.
     */
    private String gcity;
    private String gprovince;
    /**
     * Kept only in memory; the location callback writes fixes to preferences, not to these fields.
     */
    private double latitude;
    private double longitude;
    private int gscreenwidth;
    private int gscreenheight;
    private String ghospkeshipos;
    private String ghospexpertpos;
    /**
     * -1 means no hospital row is selected. HospListActivity sets it to the tapped row index and
     * back to -1 in onDestroy.
     */
    private int ghospposition = -1;
    /**
     * Starts at -1, the same no-selection value as ghospposition.
     */
    private int gcommonposition = -1;
    private String gframename;
    private String gdingcids;
    private String gnewspos;

    @Override
    public void onCreate() {
        super.onCreate();
        // Installed before the other services are created, so an uncaught exception on any thread
        // without its own handler, including one thrown during the setup below, reaches
        // MyCrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler());
        bitmapUtils = new BitmapUtils(this);
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mBMapManager = new BMapManager(this);
        // The map engine is initialised with mStrKey. Its network and authorisation results arrive
        // in MyGeneralListener, which only logs the codes.
        mBMapManager.init(mStrKey, new MyGeneralListener());
        mLocationClient = new LocationClient(this);
        // Each fix overwrites all four "CITY" keys. Latitude and longitude are stored as strings,
        // so readers must parse them back to numbers. commit writes before returning.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // BaseActivity读取这里保存的城市和经纬度
                getSharedPreferences("CITY", MODE_PRIVATE).edit()
                        .putString("city", location.getCity())
                        .putString("province", location.getProvince())
                        .putString("latitude", String.valueOf(location.getLatitude()))
                        .putString("longitude", String.valueOf(location.getLongitude()))
                        .commit();
            }
        });
        // Started here, so location updates begin with the process, before any activity is shown.
        mLocationClient.start();
    }

    /** 地图引擎的网络和授权状态 */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {
            Log.w("GlobalApp", "map network state: " + iError);
        }

        @Override
        public void onGetPermissionState(int iError) {
            Log.w("GlobalApp", "map permission state: " + iError);
        }
    }

    /**
     * Static helper that asks the package manager whether the device reports multitouch; it uses
     * no application state.
     */
    public static boolean isSupportMultiTouch(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }

    public String getDeviceid() { return deviceid; }
    public void setDeviceid(String deviceid) { this.deviceid = deviceid; }
    public String getKeshi() { return keshi; }
    public void setKeshi(String keshi) { this.keshi = keshi; }
    public String getJumptag() { return jumptag; }
    public void setJumptag(String jumptag) { this.jumptag = jumptag; }
    public String getGkeshi() { return gkeshi; }
    public void setGkeshi(String gkeshi) { this.gkeshi = gkeshi; }
    public String getGcity() { return gcity; }
    public void setGcity(String gcity) { this.gcity = gcity; }
    public String getGprovince() { return gprovince; }
    public void setGprovince(String gprovince) { this.gprovince = gprovince; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public int getGscreenwidth() { return gscreenwidth; }
    public void setGscreenwidth(int gscreenwidth) { this.gscreenwidth = gscreenwidth; }
    public int getGscreenheight() { return gscreenheight; }
    public void setGscreenheight(int gscreenheight) { this.gscreenheight = gscreenheight; }
    public String getGhospkeshipos() { return ghospkeshipos; }
    public void setGhospkeshipos(String ghospkeshipos) { this.ghospkeshipos = ghospkeshipos; }
    public String getGhospexpertpos() { return ghospexpertpos; }
    public void setGhospexpertpos(String ghospexpertpos) { this.ghospexpertpos = ghospexpertpos; }
    public int getGhospposition() { return ghospposition; }
    public void setGhospposition(int ghospposition) { this.ghospposition = ghospposition; }
    public int getGcommonposition() { return gcommonposition; }
    public void setGcommonposition(int gcommonposition) { this.gcommonposition = gcommonposition; }
    public String getGframename() { return gframename; }
    public void setGframename(String gframename) { this.gframename = gframename; }
    public String getGdingcids() { return gdingcids; }
    public void setGdingcids(String gdingcids) { this.gdingcids = gdingcids; }
    public String getGnewspos() { return gnewspos; }
    public void setGnewspos(String gnewspos) { this.gnewspos = gnewspos; }
}
