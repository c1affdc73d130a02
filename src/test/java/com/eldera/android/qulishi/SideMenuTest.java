package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

	@Test
	public void shortcutsSelectTheirRowSwitchThePagerAndCloseTheMenu() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		int[] rows = { R.id.left_layout1, R.id.left_layout2, R.id.left_layout3, R.id.left_layout4,
				R.id.left_layout5, R.id.left_layout6, R.id.left_layout7 };
		// 推荐, 风云人物, 解密, 战史风云, 野史, 文史百科, 老照片 in MyApplication.rb_pageStr
		int[] pages = { 0, 4, 3, 5, 1, 6, 7 };
		for (int i = rows.length - 1; i >= 0; i--) {
			activity.findViewById(R.id.Toggle).performClick();
			assertTrue(activity.findViewById(R.id.left_frame).isShown());
			activity.findViewById(rows[i]).performClick();
			assertEquals(pages[i], IndexViewPagerActivity.vPager.getCurrentItem());
			for (int row : rows) {
				assertEquals(row == rows[i], activity.findViewById(row).isSelected());
			}
			assertFalse(activity.findViewById(R.id.left_frame).isShown());
		}
	}
}
