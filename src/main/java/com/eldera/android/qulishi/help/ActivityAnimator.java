/*
 * Applies paired slide animation resources to an activity's pending transition, one pair for
 * moving forward and the mirrored pair for going back.
 */
package com.eldera.android.qulishi.help;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.eldera.android.qulishi.ui.R;

@SuppressLint("NewApi")
public class ActivityAnimator {
	public void stackAnimation(Activity act) {
		act.overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_left_out);
	}

	public void stackBackAnimation(Activity act) {
		act.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}
}
