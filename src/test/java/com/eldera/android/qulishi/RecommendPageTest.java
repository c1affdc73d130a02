/*
 * Checks the recommend page's list, whose first items are not articles, with the carousel of focus
 * items among them. Articles follow, newest first. The test checks the carousel's dots, title and
 * clicks, the article clicks by id, the cache under key "0" and in WheelDAO, the footer's load
 * more, pull-to-refresh, and the failure layout when the server stops. A second test checks the
 * list still shows articles with no focus items. The static helpers loadMore, tapFooter,
 * articleRows and titleAt are also used by the other test classes.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.eldera.android.qulishi.db.ArticleDAO;
import com.eldera.android.qulishi.db.WheelDAO;
import com.eldera.android.qulishi.fragment.IndexFragment;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.ui.ArticleInfoActivity;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import contentserver.ContentServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendPageTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void carouselAndArticlesAreShownKeptRefreshedAndLoadedMore() throws Exception {
		String[] data = new String[14];
		// Two focus items come first, then twelve articles whose keys alternate: even ids get
		// "26", odd ids "50".
		data[0] = "<focus id='5' title='焦点五' imgurl=''/>";
		data[1] = "<focus id='7' title='焦点七' imgurl=''/>";
		for (int i = 1; i <= 12; i++) {
			data[i + 1] = ServerSupport.article("" + i, i % 2 == 0 ? "26" : "50", "文章" + i, "2014/3/" + i + " 10:00:00");
		}
		ContentServer server = ServerSupport.start(ServerSupport.data(folder.getRoot(), data));
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		XListView list = IndexFragment.mListView;
		ServerSupport.waitUntil(() -> list.getAdapter() != null);

		ViewPager carousel = (ViewPager) list.findViewById(R.id.vp);
		// The dot container under the carousel holds one child per focus item.
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.tishi)).getChildCount());
		// The title follows whichever carousel page is current, since it may already have turned.
		assertEquals(carousel.getCurrentItem() == 0 ? "焦点五" : "焦点七",
				((TextView) list.findViewById(R.id.title)).getText().toString());
		// Tapping the first carousel page opens the article of focus id 5.
		carousel.getChildAt(0).performClick();
		assertOpened(activity, "5");

		// The first article is at position 2; newest first, that is "文章12", so position 3 is id
		// 11.
		assertEquals("文章12", titleAt(list, 2));
		assertEquals(10, articleRows(list));
		// The recommend page caches its ten rows under "0" whatever key each article carries, and
		// both focus items go to WheelDAO.
		assertEquals(10, new ArticleDAO(activity).findById("0").size());
		assertEquals(2, new WheelDAO(activity).findByAll().size());
		list.performItemClick(null, 3, 0);
		assertOpened(activity, "11");
		// Position 1 is not an article, so clicking it starts nothing.
		list.performItemClick(null, 1, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());

		loadMore(list, 12);
		// After the second page, positions 2 to 13 hold the twelve articles, oldest last.
		assertEquals("文章1", titleAt(list, 13));
		assertEquals(12, new ArticleDAO(activity).findById("0").size());

		list.setSelection(0);
		ServerSupport.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		ListAdapter before = list.getAdapter();
		// Dragging down from the top of the list starts a refresh, which replaces the adapter and
		// drops the list back to ten rows.
		ServerSupport.drag(list, 50, 10, 50, 400);
		ServerSupport.waitUntil(() -> list.getAdapter() != before && articleRows(list) == 10);

		// a page that fails to come shows the failure
		server.stop();
		// With the server stopped, the footer's next-page request fails and the page shows its
		// failure layout.
		tapFooter(list);
		ServerSupport.waitUntil(() -> LoadFailureTest.page(0).findViewById(R.id.loading_fail_layout).isShown());
	}

	@Test
	public void withoutFocusItemsTheArticlesStillShow() throws Exception {
		// A single article and no focus entries.
		ServerSupport.start(ServerSupport.data(folder.getRoot(), ServerSupport.article("1", "26", "文章一", "2014/3/1 10:00:00")));
		Robolectric.setupActivity(IndexViewPagerActivity.class);
		ServerSupport.waitUntil(() -> IndexFragment.mListView.getAdapter() != null);
		assertEquals("文章一", titleAt(IndexFragment.mListView, 2));
	}

	private static void assertOpened(IndexViewPagerActivity activity, String id) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ArticleInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id, intent.getStringExtra("id"));
	}

	/** Scrolls to the list's footer, taps it and waits for the rows of the next page. */
	static void loadMore(XListView list, int rows) throws InterruptedException {
		// The wait compares article rows only, so it ends as soon as the list holds the expected
		// count.
		tapFooter(list);
		ServerSupport.waitUntil(() -> articleRows(list) == rows);
	}

	/** Scrolls to the list's footer and taps it, which asks for the next page. */
	static void tapFooter(XListView list) throws InterruptedException {
		// The footer is only found once it is laid out, so the list scrolls to its last position
		// and waits for it.
		list.setSelection(list.getCount() - 1);
		ServerSupport.waitUntil(() -> list.findViewById(R.id.xlistview_footer_content) != null);
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/**
	 * Counts only Article items, skipping the other rows before them; an empty adapter gives 0,
	 * and the list must already have an adapter.
	 */
	static int articleRows(XListView list) {
		int rows = 0;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows += list.getAdapter().getItem(i) instanceof Article ? 1 : 0;
		}
		return rows;
	}

	static String titleAt(XListView list, int position) {
		// Fails with a ClassCastException if the item at that position is not an Article.
		return ((Article) list.getAdapter().getItem(position)).getTitle();
	}
}
