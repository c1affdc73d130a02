package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.eldera.android.qulishi.fragment.LeftFragment;
import com.eldera.android.qulishi.help.Storage;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	public void signInFromTheSideMenuShowsTheAccountUntilCancelled() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		activity.findViewById(R.id.qq).performClick();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.login_ok).getVisibility());

		UMSocialService.signIn(SHARE_MEDIA.QZONE, "u9", "历史迷", "http://m.readerapp.example/app/u9.png", "t9");
		activity.findViewById(R.id.qq).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_ok).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.login_no).getVisibility());
		assertEquals("历史迷", ((TextView) activity.findViewById(R.id.user_nickname)).getText().toString());
		assertEquals("http://m.readerapp.example/app/u9.png", Storage.getString(activity, "userlogo"));
		assertEquals("u9", Storage.getString(activity, "uid"));

		// the side menu of the next launch
		FragmentActivity next = Robolectric.setupActivity(FragmentActivity.class);
		next.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LeftFragment()).commit();
		next.getSupportFragmentManager().executePendingTransactions();
		assertEquals("历史迷", ((TextView) next.findViewById(R.id.user_nickname)).getText().toString());
		assertEquals(View.VISIBLE, next.findViewById(R.id.login_ok).getVisibility());

		activity.findViewById(R.id.cancel).performClick();
		assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_no).getVisibility());
		assertEquals("", Storage.getString(activity, "userName"));
		assertEquals("", Storage.getString(activity, "uid"));
	}
}
