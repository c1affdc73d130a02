/*
 * Checks that with no active network, IndexViewPagerActivity shows the failure layout on the
 * recommend and Ys pages, hides their loading layouts and starts no service. It also checks that a
 * pull-to-refresh made offline ends, so a later one made once the network and server are back
 * loads the list.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.eldera.android.qulishi.fragment.ListFragmentYs;
import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

	@Test
	public void withoutAConnectionNothingIsRequested() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored for the online refresh.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network is what the app takes as having no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.setupActivity(IndexViewPagerActivity.class);
		assertEquals(View.VISIBLE, LoadFailureTest.page(0).findViewById(R.id.loading_fail_layout).getVisibility());
		assertEquals(View.GONE, LoadFailureTest.page(0).findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.GONE, LoadFailureTest.page(1).findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.VISIBLE, LoadFailureTest.page(1).findViewById(R.id.loading_fail_layout).getVisibility());
		// No service is started while offline.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

		// a pull made offline ends, so the next one, online, loads
		ListFragmentYs.mListView.startRefresh();
		ServerSupport.start(new File("stubs/data"));
		// Restoring the network before the second refresh lets it reach the server.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		ListFragmentYs.mListView.startRefresh();
		ServerSupport.waitUntil(() -> ListFragmentYs.mListView.getAdapter() != null);
	}
}
