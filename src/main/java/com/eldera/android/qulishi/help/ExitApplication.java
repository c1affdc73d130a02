/*
 * Keeps one process-wide registry of activities and, on exit, finishes each one still alive before
 * killing the app's own process.
 */
package com.eldera.android.qulishi.help;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 退出程序：关闭登记的Activity并结束进程
 */
public class ExitApplication {
	private static ExitApplication instance;
	/**
	 * Weak references let registered activities be garbage-collected after they are destroyed;
	 * exit skips those whose reference was cleared.
	 */
	private List<WeakReference<Activity>> activityList = new LinkedList<WeakReference<Activity>>();

	public static ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(new WeakReference<Activity>(activity));
	}

	public void exit() {
		for (WeakReference<Activity> reference : activityList) {
			Activity activity = reference.get();
			if (activity != null) {
				activity.finish();
			}
		}
		activityList.clear();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
