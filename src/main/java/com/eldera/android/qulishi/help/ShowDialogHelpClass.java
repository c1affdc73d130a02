/*
 * Builds a progress dialog from the loading layout with the MyDialog style that touches outside it
 * do not dismiss, stores it in the static field, and returns it without showing it.
 */
package com.eldera.android.qulishi.help;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.eldera.android.qulishi.ui.R;
import com.eldera.android.qulishi.view.MyProDialog;

public class ShowDialogHelpClass {
	public static MyProDialog dialog = null;
	public static MyProDialog showProDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View loadingView = inflater.inflate(R.layout.loading, null);
		dialog = new MyProDialog(context, loadingView,
				R.style.MyDialog);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
