/*
 * Reads and writes string values in a single private SharedPreferences file used across the app.
 */
package com.eldera.android.qulishi.help;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的设置与用户信息
 */
public class Storage {
	private static final String NAME = "qulishi";

	public static void saveString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is stored when the call returns.
		sp.edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences(NAME,
				Context.MODE_PRIVATE);
		// A missing key gives an empty string rather than null.
		return sp.getString(key, "");
	}
}
