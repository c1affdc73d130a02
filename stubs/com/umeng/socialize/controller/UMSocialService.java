/*
 * Stand-in for the umeng social SDK (sign-in and share service), which is not
 * rebuilt here. No account is signed in unless UMSocialService.signIn is called;
 * sharing hands the content to Android's own share chooser.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static final Map<SHARE_MEDIA, Map<String, Object>> accounts = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	private final SocializeConfig config = new SocializeConfig();
	private String shareContent = "";

	/** Signs an account in on a platform, as its own sign-in page would. */
	public static void signIn(SHARE_MEDIA platform, String uid, String screenName,
			String profileImageUrl, String accessToken) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid);
		info.put("screen_name", screenName);
		info.put("profile_image_url", profileImageUrl);
		info.put("access_token", accessToken);
		accounts.put(platform, info);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	/** The share board: the content goes to the system's share chooser. */
	public void openShare(Activity activity, boolean forceLogin) {
		String url = config.getWXUrl();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, config.getWXTitle());
		send.putExtra(Intent.EXTRA_TEXT, url.equals("") ? shareContent : shareContent + " " + url);
		activity.startActivity(Intent.createChooser(send, "分享到"));
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		Map<String, Object> info = accounts.get(platform);
		if (info != null) {
			value.putString("uid", (String) info.get("uid"));
			value.putString("access_token", (String) info.get("access_token"));
		}
		listener.onComplete(value, platform);
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = accounts.get(platform);
		listener.onComplete(info == null ? 401 : 200, info == null ? null : new HashMap<String, Object>(info));
	}

	public void loginout(Context context, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(200, new SocializeEntity());
	}
}
