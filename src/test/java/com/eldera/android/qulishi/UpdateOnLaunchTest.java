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
		File data = ServerSupport.data(folder.getRoot(), "<focus id='1' title='一' imgurl=''/>",
				ServerSupport.article("1", "26", "一", "2014/3/1 10:00:00"));
		Files.write(new File(data, "apk_update.xml").toPath(), ("<info><version>2.0</version><url>"
				+ "http://m.readerapp.example/app/qulishi.apk</url><description>新版本</description></info>").getBytes("UTF-8"));
		Files.write(new File(data, "qulishi.apk").toPath(), "package".getBytes("UTF-8"));
		ServerSupport.start(data);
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
		assertEquals("package", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
