/*
 * Launches the main screen under Robolectric against a local content server serving the folder
 * named by the qulishi.data system property, and waits for the recommend list to load. It then
 * prints the tab labels, the title found in the list and each article row as title, name and hits.
 * It makes no assertions; its output is meant to be read.
 */
package com.eldera.android.qulishi;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldera.android.qulishi.fragment.IndexFragment;
import com.eldera.android.qulishi.model.Article;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Starts the app as a user would, against the stand-in content server with the
 * data folder of -Dqulishi.data (stubs/data by default), and prints the main
 * screen once the recommend page has loaded. Run by `mvn test -Pstart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// A relative path resolves against the working directory; stubs/data is used when the
		// property is unset.
		File data = new File(System.getProperty("qulishi.data", "stubs/data"));
		System.out.println("content server on 127.0.0.1:" + ServerSupport.start(data).getPort() + ", data " + data);
		IndexViewPagerActivity activity = Robolectric.setupActivity(IndexViewPagerActivity.class);
		// Reaches the list through IndexFragment's static mListView field, which must already be
		// set when setupActivity returns.
		View page = IndexFragment.mListView.getRootView();
		// Loaded means the list has an adapter and its page's loading_layout is gone.
		ServerSupport.waitUntil(() -> IndexFragment.mListView.getAdapter() != null
				&& page.findViewById(R.id.loading_layout).getVisibility() == View.GONE);

		StringBuilder tabs = new StringBuilder("tabs:");
		RadioGroup group = (RadioGroup) activity.findViewById(R.id.tab_content);
		for (int i = 0; i < group.getChildCount(); i++) {
			tabs.append(' ').append(((TextView) group.getChildAt(i)).getText());
		}
		System.out.println(tabs);
		System.out.println("carousel: " + ((TextView) IndexFragment.mListView.findViewById(R.id.title)).getText());
		ListAdapter rows = IndexFragment.mListView.getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Header and footer rows added by the list are not Article items, so only article rows
			// are printed.
			if (rows.getItem(i) instanceof Article) {
				Article article = (Article) rows.getItem(i);
				System.out.println("  " + article.getTitle() + " | " + article.getName() + " | " + article.getHits());
			}
		}
	}
}
