/*
 * Checks that the main screen fills its lists from rows kept in SQLite through WheelDAO and
 * ArticleDAO when no server answers. It also checks that loading more carries on after the cached
 * rows, and that the DAOs update and delete one row at a time. The first two tests seed the
 * database, then set up the stub server through ServerSupport, then build IndexViewPagerActivity.
 * That order matters because the activity reads the cache and the server as it is set up. Lists
 * are reached through static fields on the fragment classes, so assertions wait until those fields
 * and their adapters are set.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.eldera.android.qulishi.db.ArticleDAO;
import com.eldera.android.qulishi.db.WheelDAO;
import com.eldera.android.qulishi.fragment.IndexFragment;
import com.eldera.android.qulishi.fragment.ListFragmentYs;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.model.Wheel;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.XListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CachedLaunchTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsKeptInSqliteAreShownWithoutTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The carousel reads this wheel row, so its title is what the recommend page's title view
		// shows below.
		new WheelDAO(context).addModel(new Wheel("9", "", "存下的焦点"));
		ArticleDAO articleDAO = new ArticleDAO(context);
		// Rows saved under key "0" appear on IndexFragment's list and rows under "26" on
		// ListFragmentYs's list, as the assertions below read them.
		articleDAO.addModel(new Article("1", "存下的推荐", "", "简介", "野史", "3", "2014/3/1 10:00:00"), "0");
		articleDAO.addModel(new Article("2", "存下的野史", "", "简介", "野史", "5", "2014/3/2 10:00:00"), "26");
		// Starting and at once stopping the server leaves nothing answering, so only the cached
		// rows can fill the lists.
		ServerSupport.start(new File("stubs/data")).stop();

		Robolectric.setupActivity(IndexViewPagerActivity.class);
		// Waits for both the static field and its adapter, since the field stays null until the
		// fragment builds its view.
		ServerSupport.waitUntil(() -> ListFragmentYs.mListView != null && ListFragmentYs.mListView.getAdapter() != null);
		// Position 2 is the first article on the recommend list because the items before it are
		// not Article objects; articleRows counts only Article items, so the single cached article
		// gives 1.
		assertEquals("存下的推荐", RecommendPageTest.titleAt(IndexFragment.mListView, 2));
		assertEquals(1, RecommendPageTest.articleRows(IndexFragment.mListView));
		assertEquals("存下的焦点", ((TextView) IndexFragment.mListView.findViewById(R.id.title)).getText().toString());
		// On the Ys list the first article sits at position 1.
		assertEquals("存下的野史", RecommendPageTest.titleAt(ListFragmentYs.mListView, 1));
		// The loading layout of page 1 is hidden once cached rows are shown, even though the
		// network load failed.
		assertEquals(View.GONE, LoadFailureTest.page(1).findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void loadingMoreGoesOnAfterTheCachedPages() throws Exception {
		String[] data = new String[12];
		ArticleDAO articleDAO = new ArticleDAO(RuntimeEnvironment.getApplication());
		// Counting down puts article 12, the newest date, in data[0], so the server entries and
		// the cached rows hold the same twelve ids.
		for (int i = 12; i >= 1; i--) {
			data[12 - i] = ServerSupport.article("" + i, "26", "野史" + i, "2014/3/" + i + " 10:00:00");
			articleDAO.addModel(new Article("" + i, "野史" + i, "", "", "野史", "1", "2014/3/" + i + " 10:00:00"), "26");
		}
		ServerSupport.start(ServerSupport.data(folder.getRoot(), data));
		Robolectric.setupActivity(IndexViewPagerActivity.class);
		XListView list = ListFragmentYs.mListView;
		// The footer tap asks for the page after the cached ones; the wait ends when the footer
		// hint shows its idle text again.
		RecommendPageTest.tapFooter(list);
		TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
		ServerSupport.waitUntil(() -> hint.getText().toString().equals("查看更多"));
		// The list and the cache each end with exactly twelve articles, so rows the server sends
		// with ids already cached add no second copy.
		assertEquals(12, RecommendPageTest.articleRows(list));
		assertEquals(12, articleDAO.findById("26").size());
	}

	@Test
	public void aRowIsUpdatedOrDeletedAlone() {
		Context context = RuntimeEnvironment.getApplication();
		WheelDAO wheelDAO = new WheelDAO(context);
		wheelDAO.addModel(new Wheel("1", "", "焦点一"));
		wheelDAO.addModel(new Wheel("2", "", "焦点二"));
		// updateModel finds the row by its id "2" and leaves row "1" alone; findByAll keeps
		// insertion order, so index 0 is still the first wheel.
		wheelDAO.updateModel(new Wheel("2", "", "改过的焦点"));
		assertEquals("焦点一", wheelDAO.findByAll().get(0).getTitle());
		// deleteModel takes the id as a string and removes only that row, so the updated wheel
		// moves to index 0.
		wheelDAO.deleteModel("1");
		assertEquals("改过的焦点", wheelDAO.findByAll().get(0).getTitle());
		assertEquals(1, wheelDAO.findByAll().size());

		ArticleDAO articleDAO = new ArticleDAO(context);
		articleDAO.addModel(new Article("1", "一", "", "", "野史", "1", "2014/3/1 10:00:00"), "26");
		articleDAO.addModel(new Article("2", "二", "", "", "野史", "1", "2014/3/2 10:00:00"), "26");
		// The article update takes the same key "26" as the insert and changes only the row with
		// id "2".
		articleDAO.updateModel(new Article("2", "改过的二", "", "", "野史", "1", "2014/3/2 10:00:00"), "26");
		assertEquals("一", articleDAO.findById("26").get(0).getTitle());
		assertEquals("改过的二", articleDAO.findById("26").get(1).getTitle());
	}
}
