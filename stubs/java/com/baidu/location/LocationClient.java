// Stand-in for the Baidu location SDK's LocationClient: reports the position set on this machine
// (system properties yuejing.location.lat/lon/city/province) to its listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The option is ignored in this stub, unlike the Baidu SDK, which applies it to the fixes that
	 * follow.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public int requestLocation() {
		handler.post(() -> {
			if (!started) return;
			BDLocation location = new BDLocation(
					Double.parseDouble(System.getProperty("yuejing.location.lat", "39.915")),
					Double.parseDouble(System.getProperty("yuejing.location.lon", "116.404")),
					System.getProperty("yuejing.location.city", "北京"),
					System.getProperty("yuejing.location.province", "北京"));
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) l.onReceiveLocation(location);
		});
		return 0;
	}
}
