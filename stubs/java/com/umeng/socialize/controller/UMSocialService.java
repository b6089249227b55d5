// Stand-in for Umeng's share controller: hands the share text to Android's own share chooser.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

public class UMSocialService {
	private final Config config = new Config();
	private String shareContent;

	UMSocialService() {
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public Config getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		activity.startActivity(Intent.createChooser(send, "分享"));
	}

	/** The platforms offered; the chooser offers whatever the device has, so these keep nothing. */
	public static class Config {
		public void supportWXPlatform(Activity activity, String appId, String contentUrl) {
		}

		public void supportWXCirclePlatform(Activity activity, String appId, String contentUrl) {
		}
	}
}
