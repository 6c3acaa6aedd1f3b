/*
 * A banner that shows one adapter view at a time inside a FrameLayout. The owner feeds raw touches
 * to onGalleryTouchEvent, and its GestureDetector turns taps into onItemClick and flings into
 * moveNext or movePrevious. Each move updates mCurrent; show then swaps in that position's view,
 * slides it in and reports the position through OnChanged. The count and width are fixed by the
 * constructor, and mViews is sized by the count.
 */
package com.fenvatia.goman.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * The home page's ad banner. It shows the adapter's view for one position at a time; a fling moves
 * one ad on or back, and a tap reports the shown ad through onItemClick.
 */
public class FlingGallery extends FrameLayout {

	/** Told the shown position after every move, and which position was tapped. */
	public interface OnChangedListener {
		void OnChanged(int value);

		void onItemClick(int position);
	}

	private OnChangedListener mListener;
	/**
	 * Fixed at construction; it bounds every move and sizes mViews, whatever the adapter's own
	 * count is.
	 */
	private int mCount;
	/**
	 * Pixel distance of the slide: the view starts this far to one side and moves to 0.
	 */
	private int mWidth;
	private Adapter mAdapter;
	/** One view per position, handed back to getView so its image callback keeps the shown view. */
	private View[] mViews;
	private int mCurrent = 0;
	private boolean mIsGalleryCircular = false;
	private GestureDetector mGestureDetector;

	public FlingGallery(Context context, OnChangedListener listener, int count, int width) {
		super(context);
		mListener = listener;
		mCount = count;
		mWidth = width;
		mViews = new View[count];
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mAdapter != null && mCount > 0) {
					mListener.onItemClick(mCurrent);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A leftward fling shows the next ad, a rightward one the previous ad.
				if (velocityX < 0) {
					moveNext();
				} else {
					// A zero horizontal velocity also lands here and shows the previous ad.
					movePrevious();
				}
				return true;
			}
		});
	}

	/** When true, moving past the last ad shows the first again, and back from the first the last. */
	public void setIsGalleryCircular(boolean isGalleryCircular) {
		mIsGalleryCircular = isGalleryCircular;
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		// Resets to the first ad and shows it without a slide, reporting position 0 when there is
		// something to show.
		mCurrent = 0;
		show(0);
	}

	public void moveNext() {
		int next = mCurrent + 1;
		if (next >= mCount) {
			if (!mIsGalleryCircular) {
				// At either end of a non-circular banner, nothing changes and no OnChanged is
				// sent.
				return;
			}
			// Example: with a count of 3, current 2 and circular on, next is 3, which wraps to 0,
			// and that ad slides in from the right.
			next = 0;
		}
		mCurrent = next;
		show(1);
	}

	public void movePrevious() {
		int previous = mCurrent - 1;
		if (previous < 0) {
			if (!mIsGalleryCircular) {
				return;
			}
			previous = mCount - 1;
		}
		mCurrent = previous;
		show(-1);
	}

	/** Passed the banner's touch events by its owner; always consumes them. */
	public boolean onGalleryTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Shows mCurrent. direction 1 slides it in from the right, -1 from the left, 0 without a slide.
	 */
	private void show(int direction) {
		// If the adapter is shorter than the constructor's count, the later positions still become
		// mCurrent but show nothing and send no OnChanged.
		if (mAdapter == null || mCount <= 0 || mCurrent >= mAdapter.getCount()) {
			return;
		}
		View view = mAdapter.getView(mCurrent, mViews[mCurrent], this);
		mViews[mCurrent] = view;
		// Only the current view stays attached, so the previous ad disappears before the slide
		// starts.
		removeAllViews();
		addView(view);
		if (direction != 0) {
			TranslateAnimation slide = new TranslateAnimation(direction * mWidth, 0, 0, 0);
			slide.setDuration(300);
			view.startAnimation(slide);
		}
		mListener.OnChanged(mCurrent);
	}
}
