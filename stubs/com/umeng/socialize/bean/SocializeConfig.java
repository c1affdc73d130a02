/*
 * Stand-in for the umeng social SDK (sign-in and share service), which is not
 * rebuilt here. No account is signed in unless UMSocialService.signIn is called;
 * sharing hands the content to Android's own share chooser.
 */
package com.umeng.socialize.bean;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	List<SHARE_MEDIA> platformOrder = Arrays.asList(SHARE_MEDIA.values());
	String wxTitle = "";
	String wxUrl = "";

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		platformOrder = Arrays.asList(platforms);
	}

	/** The WeiXin entry of the share board shares this title and link. */
	public void supportWXPlatform(Context context, String title, String url) {
		wxTitle = title;
		wxUrl = url;
	}

	public String getWXTitle() {
		return wxTitle;
	}

	public String getWXUrl() {
		return wxUrl;
	}
}
