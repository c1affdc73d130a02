/*
 * Checks the back-key exit of IndexViewPagerActivity. The first press shows a toast, and a second
 * press after more than a second and a half only shows it again. A second press soon after
 * finishes the activity, clears the stored "currentItemId" and kills the process, as seen through
 * Robolectric's ShadowProcess.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

	@Test
	public void aSecondBackWithinASecondAndAHalfExits() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		// A stored value lets the test see that exiting empties it.
		Storage.saveString(activity, "currentItemId", "7");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Sleeping 1600 ms in real time passes the 1.5 s window, so the next press counts as a
		// first press again and shows a second toast.
		Thread.sleep(1600);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());

		// This press comes right after the last one, inside the window, so it exits.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("", Storage.getString(activity, "currentItemId"));
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
