/*
 * Drives MoreActivity through its settings and actions. These are sharing with this screen's link,
 * text size saved as "textSize", clearing the cache after a confirm dialog, the feedback, rate and
 * about buttons, and going back with a slide animation. Update checks run against a stub server
 * built by updateData, which writes an apk_update.xml naming a version and a small package file.
 * One test gets the up-to-date message; the other downloads a newer package but starts no install.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.TextView;

import com.eldera.android.qulishi.db.ArticleDAO;
import com.eldera.android.qulishi.db.WheelDAO;
import com.eldera.android.qulishi.help.HelpClass;
import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.model.Wheel;
import com.eldera.android.qulishi.ui.AboutActivity;
import com.eldera.android.qulishi.ui.MoreActivity;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.ui.TicklingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreScreenTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call builds a fresh MoreActivity through create, start and resume, so a second call
	 * shows what a new screen reads from storage.
	 */
	private MoreActivity open() {
		return Robolectric.setupActivity(MoreActivity.class);
	}

	private String text(MoreActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void shareAndTextSize() {
		MoreActivity activity = open();
		activity.findViewById(R.id.more_btn1).performClick();
		// This screen saves a different link than the main screen's share button.
		assertEquals("http://m.history.example/", Storage.getString(activity, "url1"));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("看历史就上趣历史! http://m.history.example/", send.getStringExtra(Intent.EXTRA_TEXT));

		// Choosing the third size saves "big", shows the chosen button in white and the others in
		// black.
		activity.findViewById(R.id.textsize3).performClick();
		assertEquals("big", Storage.getString(activity, "textSize"));
		assertEquals(Color.WHITE, ((Button) activity.findViewById(R.id.textsize3)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((Button) activity.findViewById(R.id.textsize1)).getCurrentTextColor());
		// the screen shows the saved choice when it opens again
		assertEquals(Color.WHITE, ((Button) open().findViewById(R.id.textsize3)).getCurrentTextColor());
	}

	@Test
	public void clearCacheEmptiesTheImageCacheAndTheListsOnlyWhenConfirmed() throws Exception {
		// The image cache lives under the SD path in the app package's cache directory.
		File cache = new File(HelpClass.getSDPath() + "/Android/data/com.eldera.android.qulishi.ui/cache");
		cache.mkdirs();
		// 1536 × 1024 bytes is 1.5 × 1024 × 1024, which the screen shows as "1.5M".
		Files.write(new File(cache, "image").toPath(), new byte[1536 * 1024]);
		MoreActivity activity = open();
		// Cached rows let the test see that a confirmed clear also empties the database.
		new ArticleDAO(activity).addModel(new Article("1", "t", "", "i", "n", "1", "2014/3/1 1:00:00"), "0");
		new WheelDAO(activity).addModel(new Wheel("1", "", "t"));
		assertEquals("1.5M", text(activity, R.id.cache));

		activity.findViewById(R.id.more_btn2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要清除缓存?", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
		// Cancel closes the dialog and leaves the cache file in place.
		dialog.findViewById(R.id.dialog_cancel_btn).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(new File(cache, "image").exists());

		activity.findViewById(R.id.more_btn2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_btn).performClick();
		// The clear finishes after the click returns, so the test waits for the success toast.
		ServerSupport.waitUntil(() -> "清除缓存成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, cache.list().length);
		// After clearing, the size is read again: 0 bytes shows as "0.0M".
		assertEquals("0.0M", text(activity, R.id.cache));
		assertEquals(0, new ArticleDAO(activity).findById("0").size());
		assertEquals(0, new WheelDAO(activity).findByAll().size());
	}

	@Test
	public void feedbackRateAboutAndBack() {
		MoreActivity activity = open();
		activity.findViewById(R.id.more_btn3).performClick();
		assertEquals(TicklingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.more_btn5).performClick();
		assertEquals("market://details?id=com.eldera.android.qulishi.ui",
				shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.more_btn6).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.more_back).performClick();
		assertTrue(activity.isFinishing());
		// Going back finishes the screen and sets slide_left_in as the enter animation.
		assertEquals(R.anim.slide_left_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
	}

	/** A server whose update package is of this version. */
	static void updateData(File dir, String version) throws Exception {
		// One focus item and one article let the main lists load from the same server; the update
		// file and package sit in that data directory.
		File data = ServerSupport.data(dir, "<focus id='1' title='一' imgurl=''/>",
				ServerSupport.article("1", "26", "一", "2014/3/1 10:00:00"));
		Files.write(new File(data, "apk_update.xml").toPath(), ("<info><version>" + version + "</version><url>"
				+ "http://m.readerapp.example/app/qulishi.apk</url><description>新版本</description></info>").getBytes("UTF-8"));
		Files.write(new File(data, "qulishi.apk").toPath(), "not a package".getBytes("UTF-8"));
		ServerSupport.start(data);
	}

	@Test
	public void updateCheckSaysTheAppIsTheLatest() throws Exception {
		// With version 1.2 on the server, the check ends in the up-to-date message.
		updateData(folder.getRoot(), "1.2");
		MoreActivity activity = open();
		activity.findViewById(R.id.more_btn4).performClick();
		// The request text shows at once, before any answer arrives.
		assertEquals("正在请求...", text(activity, R.id.check_text));
		ServerSupport.waitUntil(() -> "当前为最新版本!".equals(text(activity, R.id.check_text)));
	}

	@Test
	public void aNewerVersionIsDownloadedButNotInstalledUnsigned() throws Exception {
		// Version 2.0 brings up a dialog whose message is the update file's description.
		updateData(folder.getRoot(), "2.0");
		MoreActivity activity = open();
		activity.findViewById(R.id.more_btn4).performClick();
		ServerSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		ServerSupport.waitUntil(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
		// "not a package" is 13 bytes, so the progress bar counts bytes and ends at the full file
		// size.
		assertEquals(13, progress.getProgress());
		// The package is saved under the download directory as "qulishi" plus the version plus
		// ".apk".
		File apk = new File(HelpClass.getSDPath() + "/qulishi/download/qulishi2.0.apk");
		assertEquals("not a package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// The file is not a valid package, so the failure toast shows and no install activity is
		// started.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
