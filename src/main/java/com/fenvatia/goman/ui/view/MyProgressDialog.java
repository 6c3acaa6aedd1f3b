package com.fenvatia.goman.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.fenvatia.goman.R;

/**
 * 加载中的进度框 (myprogressdialog)。 The caller shows and dismisses it. A screen embedded in a
 * tab has no window of its own, so the dialog is attached to the hosting activity instead.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(hostOf(context), theme);
		setContentView(R.layout.myprogressdialog);
	}

	/**
	 * The outermost activity of an embedded activity, otherwise the context itself.
	 */
	private static Context hostOf(Context context) {
		while (context instanceof Activity && ((Activity) context).getParent() != null) {
			context = ((Activity) context).getParent();
		}
		return context;
	}
}
