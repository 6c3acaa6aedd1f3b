/*
 * Construction inflates waiting_dialog into a themed Dialog and displays it, so the context passed
 * in must be able to host a window.
 */
package com.fenvatia.goman.util;

import android.app.Dialog;
import android.content.Context;

import com.fenvatia.goman.R;

/**
 * 等待框 (waiting_dialog)。 It shows itself as soon as it is made; the caller only dismisses it.
 */
public class Waitingdialog extends Dialog {

	public Waitingdialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.waiting_dialog);
		show();
	}
}
