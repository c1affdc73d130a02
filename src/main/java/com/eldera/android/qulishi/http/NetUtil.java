/*
 * Returns the active network's ConnectivityManager type, or -1 when there is none or it is not
 * connected; checkNet turns that into a yes or no answer.
 */
package com.eldera.android.qulishi.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

	/**
	 * @return 当前网络类型(ConnectivityManager.TYPE_*)，没有网络时为-1
	 */
	public static int getAPNType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	public static boolean checkNet(Context context) {
		return getAPNType(context) != -1;
	}
}
