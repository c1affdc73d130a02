/*
 * A Dialog created with the given theme style whose whole content is the view passed in.
 */
package com.eldera.android.qulishi.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 显示指定视图的对话框
 */
public class MyDialog extends Dialog {
	public MyDialog(Context context, View view, int style) {
		super(context, style);
		setContentView(view);
	}
}
