/*
 * Shows the about layout and closes on either the layout's back button or the hardware back key,
 * running the ActivityAnimator back transition after finish.
 */
package com.eldera.android.qulishi.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.eldera.android.qulishi.help.ActivityAnimator;

/**
 * 关于
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		// The tests expect slide_right_out as the pending exit animation after this click.
		new ActivityAnimator().stackBackAnimation(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			new ActivityAnimator().stackBackAnimation(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
