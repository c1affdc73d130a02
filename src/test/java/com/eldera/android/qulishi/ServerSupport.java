package com.eldera.android.qulishi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/**
 * Starts the stand-in content server for a test and points the app's http
 * requests at it; waits on the main looper for what the screen should show.
 */
public class ServerSupport {

	public static ContentServer start(File dataDir) throws Exception {
		ContentServer server = new ContentServer(dataDir);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start()));
		return server;
	}

	/** A data folder of the test's own, whose articles.xml holds these elements. */
	public static File data(File dir, String... elements) throws Exception {
		StringBuilder xml = new StringBuilder("<data>");
		for (String element : elements) {
			xml.append(element);
		}
		Files.write(new File(dir, "articles.xml").toPath(),
				xml.append("</data>").toString().getBytes(StandardCharsets.UTF_8));
		return dir;
	}

	public static String article(String id, String classid, String title, String addtime) {
		return "<article id='" + id + "' classid='" + classid + "' classname='类" + classid + "' editer='e' hits='" + id
				+ "' imgurl='' addtime='" + addtime + "'><title>" + title + "</title><intro>" + title
				+ "</intro><content>&lt;p&gt;" + title + "&lt;/p&gt;</content></article>";
	}

	/** A finger drawn across the view. */
	public static void drag(View view, float fromX, float fromY, float toX, float toY) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("the screen did not change in time");
			}
			Thread.sleep(20);
		}
	}
}
