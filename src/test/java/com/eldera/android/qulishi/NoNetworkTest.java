package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.eldera.android.qulishi.ui.IndexViewPagerActivity;
import com.eldera.android.qulishi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkTest {

	@Test
	public void withoutAConnectionNothingIsRequested() {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.setupActivity(IndexViewPagerActivity.class);
		assertEquals(View.VISIBLE, LoadFailureTest.page(0).findViewById(R.id.loading_fail_layout).getVisibility());
		assertEquals(View.GONE, LoadFailureTest.page(0).findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.GONE, LoadFailureTest.page(1).findViewById(R.id.loading_layout).getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
