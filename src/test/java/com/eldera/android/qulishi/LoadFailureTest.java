/*
 * Checks that when the server is unreachable, the recommend page and the Ys page both show their
 * failure layout. Tapping that layout after a server returns loads the lists and hides the failure
 * and loading layouts. The page helper, shared with other tests, gives the root view of a pager
 * page from IndexViewPagerActivity's static listViews.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.eldera.android.qulishi.fragment.IndexFragment;
import com.eldera.android.qulishi.fragment.ListFragmentYs;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoadFailureTest {

	@Test
	public void failedLoadsShowTheFailureAndATapRetries() throws Exception {
		// a server that has gone away: nothing answers on its port
		ServerSupport.start(new File("stubs/data")).stop();
		Robolectric.setupActivity(IndexViewPagerActivity.class);
		// The page views are taken once here and reused after the retry, so the retry must update
		// these same views.
		View index = page(0);
		View ys = page(1);
		ServerSupport.waitUntil(() -> index.findViewById(R.id.loading_fail_layout).isShown()
				&& ys.findViewById(R.id.loading_fail_layout).isShown());
		// A failed load leaves the recommend list without an adapter.
		assertEquals(null, IndexFragment.mListView.getAdapter());

		ServerSupport.start(new File("stubs/data"));
		// A real one-second-plus wait comes before the retry taps, as the other tests do with
		// looper time before repeat taps.
		Thread.sleep(1100);
		index.findViewById(R.id.loading_fail_layout).performClick();
		ys.findViewById(R.id.loading_fail_layout).performClick();
		ServerSupport.waitUntil(() -> IndexFragment.mListView.getAdapter() != null
				&& ListFragmentYs.mListView.getAdapter() != null);
		assertEquals(View.GONE, index.findViewById(R.id.loading_fail_layout).getVisibility());
		assertEquals(View.GONE, ys.findViewById(R.id.loading_layout).getVisibility());
		// the carousel that came after the first turn still turns
		ViewPager carousel = (ViewPager) IndexFragment.mListView.findViewById(R.id.vp);
		// The carousel turns to item 1 by itself once the list has loaded.
		ServerSupport.waitUntil(() -> carousel.getCurrentItem() == 1);
	}

	/**
	 * Position 0 is the recommend page and position 1 the Ys page in these tests; Fragment.getView
	 * returns null until the fragment has created its view.
	 */
	static View page(int position) {
		return IndexViewPagerActivity.listViews.get(position).getView();
	}
}
