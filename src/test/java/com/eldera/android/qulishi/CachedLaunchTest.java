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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CachedLaunchTest {

	@Test
	public void listsKeptInSqliteAreShownWithoutTheServer() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new WheelDAO(context).addModel(new Wheel("9", "", "存下的焦点"));
		ArticleDAO articleDAO = new ArticleDAO(context);
		articleDAO.addModel(new Article("1", "存下的推荐", "", "简介", "野史", "3", "2014/3/1 10:00:00"), "0");
		articleDAO.addModel(new Article("2", "存下的野史", "", "简介", "野史", "5", "2014/3/2 10:00:00"), "26");
		ServerSupport.start(new File("stubs/data")).stop();

		Robolectric.setupActivity(IndexViewPagerActivity.class);
		ServerSupport.waitUntil(() -> ListFragmentYs.mListView != null && ListFragmentYs.mListView.getAdapter() != null);
		assertEquals("存下的推荐", RecommendPageTest.titleAt(IndexFragment.mListView, 2));
		assertEquals(1, RecommendPageTest.articleRows(IndexFragment.mListView));
		assertEquals("存下的焦点", ((TextView) IndexFragment.mListView.findViewById(R.id.title)).getText().toString());
		assertEquals("存下的野史", RecommendPageTest.titleAt(ListFragmentYs.mListView, 1));
		assertEquals(View.GONE, LoadFailureTest.page(1).findViewById(R.id.loading_layout).getVisibility());
	}
}
