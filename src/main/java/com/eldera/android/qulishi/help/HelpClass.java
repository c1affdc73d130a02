/*
 * Static helpers for screen size, the external storage path, folder size and emptying, string
 * filtering and format checks, time text for display and relative age, and WeChat share setup from
 * saved preferences.
 */
package com.eldera.android.qulishi.help;

import android.content.Context;
import android.os.Environment;

import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HelpClass {
	/**
	 * 分享文章时附在标题后的文字
	 */
	public static final String SHARESTRING = " (分享自趣历史)";

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().toString();
	}

	/**
	 * @return 文件夹大小(M)
	 */
	public static float getFolderSize(File file) {
		// Bytes to megabytes, for example 3,145,728 bytes gives 3.0.
		return getFolderBytes(file) / 1024f / 1024f;
	}

	private static long getFolderBytes(File file) {
		long size = 0;
		// listFiles returns null for a plain file or an unreadable folder, so such a path counts
		// as 0 bytes.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderBytes(f) : f.length();
			}
		}
		return size;
	}

	public static boolean setFileExists(String path) {
		return new File(path).exists();
	}

	/**
	 * 删除文件夹中的全部内容
	 */
	public static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are emptied first because File.delete only removes an empty directory;
				// the folder passed in is itself kept.
				deleteFile(f);
				f.delete();
			}
		}
	}

	/**
	 * 只保留字母和数字
	 */
	public static String StringFilter(String str) {
		return str.replaceAll("[^0-9A-Za-z]", "");
	}

	/**
	 * 显示用的时间：2014/5/6 12:30:45 -> 2014-5-6 12:30
	 */
	public static String toShowTime(String time) {
		// Only a trailing seconds field is removed, because the pattern needs three
		// colon-separated numbers, so a time already without seconds such as 9:15 is left as it
		// is.
		return toDiffTime(time).replaceAll("(\\d+:\\d+):\\d+$", "$1");
	}

	/**
	 * 2014/5/6 12:30:45 -> 2014-5-6 12:30:45 (dateDiff 的格式)
	 */
	public static String toDiffTime(String time) {
		return time.replace("/", "-");
	}

	public static String delHTMLTag(String htmlStr) {
		return htmlStr.replaceAll("<[^>]*>", "").trim();
	}

	/**
	 * @return 两个时间(yyyy-MM-dd HH:mm:ss)相差的天、小时、分钟或秒
	 */
	public static String dateDiff(String startTime, String endTime) {
		SimpleDateFormat sd = new SimpleDateFormat(TIME_FORMAT);
		long diff;
		try {
			// Difference in whole seconds; an unparsable string lands in the catch and yields an
			// empty string.
			diff = (sd.parse(endTime).getTime() - sd.parse(startTime).getTime()) / 1000;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// Picks the largest unit that fits and truncates: 90,000 seconds gives 1 day, 7,200 gives
		// 2 hours, 150 gives 2 minutes, and a negative difference, when the start is later, shows
		// as 0 seconds.
		if (diff >= 24 * 3600) {
			return diff / (24 * 3600) + "天";
		} else if (diff >= 3600) {
			return diff / 3600 + "小时";
		} else if (diff >= 60) {
			return diff / 60 + "分钟";
		}
		return Math.max(diff, 0) + "秒";
	}

	public static String getTime() {
		return new SimpleDateFormat(TIME_FORMAT).format(new Date());
	}

	public static boolean isEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	public static boolean isMobileNO(String mobiles) {
		return mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean isNumeric(String str) {
		return str.matches("\\d+");
	}

	/**
	 * 微信分享：标题与链接取自保存的分享信息
	 */
	public static void addWXPlatform(UMSocialService mController, Context context) {
		// Reads the title and url1 keys from Storage; either is an empty string if it was never
		// saved.
		mController.getConfig().supportWXPlatform(context,
				Storage.getString(context, "title"),
				Storage.getString(context, "url1"));
	}
}
