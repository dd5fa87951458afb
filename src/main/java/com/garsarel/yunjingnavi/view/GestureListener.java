/*
 * Turns a fling into a LoopView scroll by passing only the vertical velocity, ignoring the
 * horizontal one. Returning true marks the fling as consumed.
 */
package com.garsarel.yunjingnavi.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A fling on the LoopView starts its decelerating scroll.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener {

	private final LoopView loopView;

	GestureListener(LoopView loopView) {
		this.loopView = loopView;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		loopView.startSmoothScroll(velocityY);
		return true;
	}
}
