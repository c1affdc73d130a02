/*
 * Checks the main screen's layout and its recreation against the stub data in stubs/data. The
 * first test checks the 25 tabs labelled from MyApplication.rb_pageStr, the recommend fragment on
 * page 0, and the LeftFragment sliding menu. The menu opens from the Toggle button or from a drag
 * at the left edge, but only while the recommend page is current. The second test recreates the
 * activity through its ActivityController and checks that the Ys page again loads its own
 * articles.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldera.android.qulishi.fragment.IndexFragment;
import com.eldera.android.qulishi.fragment.LeftFragment;
import com.eldera.android.qulishi.fragment.ListFragmentYs;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.MyApplication;
import com.eldera.android.qulishi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launchShowsTabsRecommendPageAndSideMenu() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);

		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.tab_content);
		// Tab labels must match rb_pageStr in order, one button per entry.
		assertEquals(25, tabs.getChildCount());
		for (int i = 0; i < 25; i++) {
			assertEquals(MyApplication.rb_pageStr[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals(0, IndexViewPagerActivity.vPager.getCurrentItem());
		assertTrue(IndexViewPagerActivity.listViews.get(0) instanceof IndexFragment);
		// The page must be attached to the activity, not just created.
		assertTrue(((Fragment) IndexViewPagerActivity.listViews.get(0)).isAdded());
		Fragment left = activity.getSupportFragmentManager().findFragmentById(R.id.left_frame);
		assertTrue(left instanceof LeftFragment);

		assertFalse(activity.findViewById(R.id.left_frame).isShown());
		// The Toggle button opens the menu and toggle() closes it again.
		activity.findViewById(R.id.Toggle).performClick();
		assertTrue(activity.findViewById(R.id.left_frame).isShown());
		activity.getSlidingMenu().toggle();
		assertFalse(activity.findViewById(R.id.left_frame).isShown());

		// a drag from the content's left edge opens the menu on the recommend page only
		ServerSupport.drag(activity.getSlidingMenu(), 5, 200, 200, 200);
		assertTrue(activity.findViewById(R.id.left_frame).isShown());
		activity.getSlidingMenu().toggle();
		// On page 3 the same edge drag leaves the menu shut.
		IndexViewPagerActivity.vPager.setCurrentItem(3);
		ServerSupport.drag(activity.getSlidingMenu(), 5, 200, 200, 200);
		assertFalse(activity.findViewById(R.id.left_frame).isShown());
	}

	@Test
	public void aRecreatedScreenRestoresItsPagesWithTheirClasses() throws Exception {
		ServerSupport.start(new File("stubs/data"));
		// Keeping the controller lets recreate() destroy and rebuild the activity as on a
		// configuration change.
		ActivityController<IndexViewPagerActivity> controller = Robolectric.buildActivity(IndexViewPagerActivity.class).setup();
		ServerSupport.waitUntil(() -> ListFragmentYs.mListView.getAdapter() != null);
		controller.recreate();
		assertEquals(25, ((RadioGroup) controller.get().findViewById(R.id.tab_content)).getChildCount());
		// The static list field is replaced on recreation, so the wait runs again for the new one.
		ServerSupport.waitUntil(() -> ListFragmentYs.mListView.getAdapter() != null);
		assertEquals(4, RecommendPageTest.articleRows(ListFragmentYs.mListView));
		// The restored Ys page still holds articles of its own class, as the name of item 1 shows.
		assertEquals("野史", ((Article) ListFragmentYs.mListView.getAdapter().getItem(1)).getName());
	}
}
