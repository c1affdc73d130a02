/*
 * Same as MyDialog with nothing added; the tests expect the loading dialog built from it to
 * contain a ProgressBar.
 */
package com.eldera.android.qulishi.view;

import android.content.Context;
import android.view.View;

/**
 * 加载中的对话框
 */
public class MyProDialog extends MyDialog {
	public MyProDialog(Context context, View view, int style) {
		super(context, view, style);
	}
}
