/*
 * Robolectric tests that the about screen shows its about text and that its back button finishes
 * it with the slide_right_out exit animation. They also check that the loading dialog from
 * ShowDialogHelpClass shows and contains a ProgressBar. Both tests find views with a recursive
 * search over the view tree using a predicate.
 */
package com.eldera.android.qulishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldera.android.qulishi.help.ShowDialogHelpClass;
import com.eldera.android.qulishi.ui.AboutActivity;
import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.MyProDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsTheAboutTextAndBackClosesIt() {
		AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
		String about = activity.getString(R.string.about_text);
		// Searches the whole decor view, so the text may sit anywhere in the layout.
		assertTrue(find(activity.getWindow().getDecorView(),
				view -> view instanceof TextView && ((TextView) view).getText().toString().equals(about)));
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(R.anim.slide_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void theProgressDialogShowsTheLoadingView() {
		AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
		MyProDialog dialog = ShowDialogHelpClass.showProDialog(activity);
		dialog.show();
		assertTrue(dialog.isShowing());
		// Only the presence of a ProgressBar is checked, not its place or state.
		assertTrue(find(dialog.getWindow().getDecorView(), view -> view instanceof ProgressBar));
	}

	/**
	 * Depth-first search that tests the view itself and then recurses into each child of a
	 * ViewGroup; for any other view the loop ends at once because the instanceof check fails.
	 */
	private static boolean find(View view, Predicate<View> wanted) {
		if (wanted.test(view)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (find(((ViewGroup) view).getChildAt(i), wanted)) {
				return true;
			}
		}
		return false;
	}
}
