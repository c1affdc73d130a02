/*
 * Reports the installed app's version name and downloads an update package over HTTP into a
 * download folder on external storage, advancing the given progress dialog as bytes arrive.
 */
package com.eldera.android.qulishi.help;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：当前版本号与新版本的下载
 */
public class CheckUpdateHelpClass {

	public static String getVersionName(Context context) throws Exception {
		return context.getPackageManager().getPackageInfo(
				context.getPackageName(), 0).versionName;
	}

	/**
	 * 下载新版本到 SD卡/qulishi/download/qulishi+版本号.apk，并显示进度
	 */
	public static File getFileFromServer(String path, ProgressDialog pd,
			String version) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path)
				.openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		try {
			// getContentLength is -1 when the server sends no length, and then the bar's maximum
			// does not reflect the real size.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File dir = new File(HelpClass.getSDPath() + "/qulishi/download");
			dir.mkdirs();
			// The file name embeds the version, so version 2.1 gives qulishi2.1.apk; an existing
			// file with that name is overwritten.
			File file = new File(dir, "qulishi" + version + ".apk");
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			// Runs whether the copy succeeds or throws, so the connection is released and any
			// exception still reaches the caller.
			conn.disconnect();
		}
	}
}
