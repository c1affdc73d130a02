/*
 * Drives the category tabs of IndexViewPagerActivity against a stub server holding twelve articles
 * under key "50" and two under "26". The test checks that each page shows only its own key's
 * articles, that the first page holds ten rows, that item clicks open an article by id, and that
 * the footer loads more. It then checks that a repeat tap on the shown tab refreshes, that a
 * failed refresh shows the failure layout and a later one clears it, and that moving the pager
 * checks the matching tab and scrolls the tab bar. Looper time is advanced with Robolectric's
 * shadow looper between taps, and drawAfter forces the draw pass the tab bar's scrolling needs.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eldera.android.qulishi.db.ArticleDAO;
import com.eldera.android.qulishi.fragment.ListFragmentHg;
import com.eldera.android.qulishi.fragment.ListFragmentYs;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void tabsShowTheirClassRefreshLoadMoreAndFollowThePager() throws Exception {
		String[] data = new String[14];
		// Articles 1 to 12 carry dates March 1 to 12, so sorting newest first puts "后宫12" at the
		// top.
		for (int i = 1; i <= 12; i++) {
			data[i - 1] = ServerSupport.article("" + i, "50", "后宫" + i, "2014/3/" + i + " 10:00:00");
		}
		data[12] = ServerSupport.article("100", "26", "野史一", "2014/4/1 10:00:00");
		data[13] = ServerSupport.article("101", "26", "野史二", "2014/4/2 10:00:00");
		ContentServer server = ServerSupport.start(ServerSupport.data(folder.getRoot(), data));
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.tab_content);

		ServerSupport.waitUntil(() -> ListFragmentYs.mListView.getAdapter() != null);
		// The Ys page shows only the two "26" entries out of fourteen, and the cache holds the
		// same two.
		assertEquals(2, RecommendPageTest.articleRows(ListFragmentYs.mListView));
		assertEquals(2, new ArticleDAO(activity).findById("26").size());

		// The third radio button drives the pager to item 2, whose page is the Hg list.
		tabs.getChildAt(2).performClick();
		assertEquals(2, IndexViewPagerActivity.vPager.getCurrentItem());
		ServerSupport.waitUntil(() -> ListFragmentHg.mListView != null && ListFragmentHg.mListView.getAdapter() != null);
		XListView list = ListFragmentHg.mListView;
		// Ten of the twelve come on the first page, and the cache saves only those ten under "50".
		assertEquals(10, RecommendPageTest.articleRows(list));
		assertEquals("后宫12", RecommendPageTest.titleAt(list, 1));
		assertEquals(10, new ArticleDAO(activity).findById("50").size());
		// Position 1 is the first article, so its id "12" is passed as the "id" extra; position 0
		// is not an article and starts nothing.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("12", intent.getStringExtra("id"));
		list.performItemClick(null, 0, 0);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// After the footer loads the second page, all twelve rows are shown and cached.
		RecommendPageTest.loadMore(list, 12);
		assertEquals(12, new ArticleDAO(activity).findById("50").size());

		// a tap on the tab already shown refreshes its page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// Keeping the old adapter lets the wait tell a refreshed list from the old one; the
		// refresh also drops the list back to ten rows.
		ListAdapter before = list.getAdapter();
		tabs.getChildAt(2).performClick();
		ServerSupport.waitUntil(() -> list.getAdapter() != before && RecommendPageTest.articleRows(list) == 10);

		// a refresh that fails shows the failure, and the next one runs again
		server.stop();
		// With the server stopped, the next tap's refresh fails.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		tabs.getChildAt(2).performClick();
		View failure = LoadFailureTest.page(2).findViewById(R.id.loading_fail_layout);
		ServerSupport.waitUntil(() -> failure.getVisibility() == View.VISIBLE);
		// A server answers again, so the following tap's refresh succeeds and hides the failure
		// layout.
		ServerSupport.start(folder.getRoot());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		tabs.getChildAt(2).performClick();
		ServerSupport.waitUntil(() -> failure.getVisibility() == View.GONE);

		// swiping the pager checks the tab and scrolls the tab bar
		IndexViewPagerActivity.vPager.setCurrentItem(6);
		// Without drawing, the tab bar's smooth scroll would not advance and the arrow visibility
		// would not update.
		drawAfter(activity, 500);
		assertTrue(((RadioButton) tabs.getChildAt(6)).isChecked());
		// At item 6, tabs lie on both sides, so both arrows show; at item 24, the last of the 25
		// tabs, the right arrow is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_iv_left).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_iv_right).getVisibility());
		IndexViewPagerActivity.vPager.setCurrentItem(24);
		drawAfter(activity, 500);
		assertTrue(((RadioButton) tabs.getChildAt(24)).isChecked());
		assertEquals(View.GONE, activity.findViewById(R.id.main_iv_right).getVisibility());
	}

	/** The screen as drawn a while later: the tab bar's smooth scroll runs as frames are drawn. */
	private static void drawAfter(IndexViewPagerActivity activity, long millis) {
		// Runs queued main-thread work for the given time before drawing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		View decor = activity.getWindow().getDecorView();
		// Drawing the decor view into an off-screen bitmap of its own size runs the draw pass that
		// moves the smooth scroll forward.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
