package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.ui.TicklingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TicklingTest {
	private TicklingActivity activity;

	@Before
	public void open() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		activity = Robolectric.setupActivity(TicklingActivity.class);
	}

	private void submit(int type, String content, String contact) {
		((RadioButton) activity.findViewById(type)).setChecked(true);
		((EditText) activity.findViewById(R.id.edit_tickling)).setText(content);
		((EditText) activity.findViewById(R.id.edit_contact)).setText(contact);
		activity.findViewById(R.id.submit_btn).performClick();
	}

	@Test
	public void onlyContentWithAContactOfItsTypeIsSent() throws Exception {
		submit(R.id.radio0, "建议", "not-an-email");
		submit(R.id.radio1, "建议", "12345");
		submit(R.id.radio2, "建议", "12ab5");
		submit(R.id.radio2, "建议", "1234");
		submit(R.id.radio0, "", "me@history.example");
		submit(R.id.radio0, "建议", "");
		assertFalse(activity.isFinishing());

		submit(R.id.radio2, "希望多些老照片", "123456");
		ServerSupport.waitUntil(activity::isFinishing);
		assertEquals(5, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("邮箱格式不正确!"));
		assertTrue(ShadowToast.showedToast("您输入的不是手机号码!"));
		assertTrue(ShadowToast.showedToast("您输入的不是QQ号码!"));
		assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRefusalShowsTheServersMessage() throws Exception {
		submit(R.id.radio0, "   ", "me@history.example");
		ServerSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("反馈失败:请填写反馈内容和联系方式", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}
}
