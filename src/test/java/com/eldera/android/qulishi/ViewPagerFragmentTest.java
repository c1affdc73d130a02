package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldera.android.qulishi.fragment.IndexFragment;
import com.eldera.android.qulishi.fragment.ListFragment;
import com.eldera.android.qulishi.fragment.ListFragmentYs;
import com.eldera.android.qulishi.fragment.ViewPagerFragment;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerFragmentTest {

	/** An activity that hosts the fragment and takes its touch mode. */
	public static class Host extends FragmentActivity implements ViewPagerFragment.HideMenu {
		final List<Integer> touchModes = new ArrayList<Integer>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			ViewPagerFragment fragment = new ViewPagerFragment();
			fragment.hideMenu(this);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}

		@Override
		public void callBackMenu() {
		}

		@Override
		public void setTouchModeAbove(int mode) {
			touchModes.add(mode);
		}
	}

	@Test
	public void showsFourTabsOverTheRecommendAndClassPagesAndHandsOnTheTouchMode() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		Host host = Robolectric.setupActivity(Host.class);
		RadioGroup tabs = (RadioGroup) host.findViewById(R.id.tab_content);
		String[] titles = { "推荐", "人物", "野史", "更多" };
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		assertTrue(ViewPagerFragment.listViews.get(0) instanceof IndexFragment);
		for (int i = 1; i < 4; i++) {
			assertTrue(ViewPagerFragment.listViews.get(i) instanceof ListFragment);
		}
		ServerSupport.waitUntil(() -> IndexFragment.mListView.getAdapter() != null);

		ViewPagerFragment.vPager.setCurrentItem(1);
		assertTrue(((RadioButton) tabs.getChildAt(1)).isChecked());
		ViewPagerFragment.vPager.setCurrentItem(0);
		assertEquals("[2, 0]", host.touchModes.toString());
		ServerSupport.waitUntil(() -> ViewPagerFragment.listViews.get(1).getView()
				.findViewById(R.id.loading_layout).getVisibility() == android.view.View.GONE);

		// a page's results stay its own while a class tab of another kind is open too
		host.getSupportFragmentManager().beginTransaction().add(new ListFragmentYs("26"), "ys").commit();
		host.getSupportFragmentManager().executePendingTransactions();
		XListView list = (XListView) ViewPagerFragment.listViews.get(1).getView().findViewById(R.id.xListView);
		ListAdapter before = list.getAdapter();
		list.startRefresh();
		ServerSupport.waitUntil(() -> list.getAdapter() != before);

		// the fragment shown a second time builds its tabs anew
		Host again = Robolectric.setupActivity(Host.class);
		assertEquals(4, ((RadioGroup) again.findViewById(R.id.tab_content)).getChildCount());
	}
}
