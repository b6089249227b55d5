// Stand-in for xUtils 2's BitmapUtils: loads an image URL off the main thread and shows it in an ImageView.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.SimpleBitmapLoadCallBack;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	// The last url asked for each view, so a recycled list row shows only its latest image.
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public void display(ImageView container, String uri) {
		display(container, uri, new BitmapDisplayConfig(), new SimpleBitmapLoadCallBack<ImageView>());
	}

	public void display(final ImageView container, final String uri, final BitmapDisplayConfig config,
			final BitmapLoadCallBack<ImageView> callBack) {
		wanted.put(container, uri);
		if (config.getLoadingDrawable() != null) container.setImageDrawable(config.getLoadingDrawable());
		pool.execute(() -> {
			Bitmap bitmap = null;
			try (InputStream in = new URL(uri).openStream()) {
				byte[] data = in.readAllBytes();
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				// shown as failed below
			}
			final Bitmap result = bitmap;
			handler.post(() -> {
				if (!uri.equals(wanted.get(container))) return;
				if (result != null) callBack.onLoadCompleted(container, uri, result, config, BitmapLoadFrom.URI);
				else if (config.getLoadFailedDrawable() != null) container.setImageDrawable(config.getLoadFailedDrawable());
			});
		});
	}
}
