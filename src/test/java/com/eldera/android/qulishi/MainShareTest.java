/*
 * Checks that the main screen's share button saves a title, content and link through Storage. It
 * then starts a chooser whose wrapped Intent.EXTRA_INTENT sends that title as the subject and the
 * content, a space and the link as the text.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainShareTest {

	@Test
	public void theMainScreensShareButtonSharesTheApp() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		activity.findViewById(R.id.index_share_btn).performClick();
		assertEquals("趣历史", Storage.getString(activity, "title"));
		assertEquals("看历史就上趣历史!", Storage.getString(activity, "content"));
		assertEquals("http://m.history-share.example/", Storage.getString(activity, "url1"));
		// The started activity carries the send intent inside EXTRA_INTENT, the way
		// Intent.createChooser wraps it.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("趣历史", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("看历史就上趣历史! http://m.history-share.example/", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
