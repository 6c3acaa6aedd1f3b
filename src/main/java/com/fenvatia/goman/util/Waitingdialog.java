package com.fenvatia.goman.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.fenvatia.goman.R;

/**
 * 等待框 (waiting_dialog)。 It shows itself as soon as it is made; the caller only dismisses it.
 * A screen embedded in a tab has no window of its own, so the dialog is attached to the hosting
 * activity instead.
 */
public class Waitingdialog extends Dialog {

	public Waitingdialog(Context context, int theme) {
		super(hostOf(context), theme);
		setContentView(R.layout.waiting_dialog);
		show();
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
