/*
 * A GridView whose measured height covers every row instead of scrolling. It does this by
 * replacing the parent's height limit with a very large AT_MOST bound.
 */
package com.fenvatia.goman.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that measures all its rows, so it can sit inside the home page's ScrollView.
 */
public class ChooseGridView extends GridView {

	public ChooseGridView(Context context) {
		super(context);
	}

	public ChooseGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChooseGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with the largest size lets the grid take the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The shift keeps the size inside the spec's 30 size bits, clear of the two mode bits; the
		// width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
