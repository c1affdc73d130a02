package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.eldera.android.qulishi.help.HelpClass;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateOnLaunchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aNewerVersionOnTheServerIsOfferedDownloadedAndInstalled() throws Exception {
		MoreScreenTest.updateData(folder.getRoot(), "2.0");
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		ServerSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent[] install = new Intent[1];
		ServerSupport.waitUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
		File apk = new File(HelpClass.getSDPath() + "/qulishi/download/qulishi2.0.apk");
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		assertEquals("not a package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
