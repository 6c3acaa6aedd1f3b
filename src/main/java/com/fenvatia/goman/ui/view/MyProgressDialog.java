/*
 * A themed Dialog with the myprogressdialog layout as its content; unlike Waitingdialog, making
 * one does not show it.
 */
package com.fenvatia.goman.ui.view;

import android.app.Dialog;
import android.content.Context;

import com.fenvatia.goman.R;

/**
 * 加载中的进度框 (myprogressdialog)。 The caller shows and dismisses it.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.myprogressdialog);
	}
}
