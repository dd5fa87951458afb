package com.garsarel.yunjingnavi.view;

/**
 * Scrolls the LoopView after a fling, slowing down every 20 ms tick; once slow it snaps to the
 * nearest row. Without looping it stops at either end of the list.
 */
final class SmoothScrollTask implements Runnable {

	private static final float MAX_VELOCITY = 2000F;
	private final LoopView loopView;
	private float velocity;

	SmoothScrollTask(LoopView loopView, float velocityY) {
		this.loopView = loopView;
		this.velocity = Math.max(-MAX_VELOCITY, Math.min(MAX_VELOCITY, velocityY));
	}

	@Override
	public final void run() {
		if (Math.abs(velocity) <= 20F) {
			loopView.stopScroll();
			loopView.handler.sendEmptyMessage(RedrawHandler.SNAP);
			return;
		}
		// A downward fling (positive velocity) moves back to earlier rows.
		loopView.scrollOffset -= (int) (velocity / 50F);
		if (!loopView.loop) {
			float slot = loopView.lineSpacing * loopView.itemHeight;
			float top = -loopView.initPosition * slot;
			float bottom = (loopView.items.size() - 1 - loopView.initPosition) * slot;
			if (loopView.scrollOffset <= top || loopView.scrollOffset >= bottom) {
				loopView.scrollOffset = (int) Math.max(top, Math.min(bottom, loopView.scrollOffset));
				velocity = 0;
			}
		}
		velocity = velocity * 0.8F;
		loopView.handler.sendEmptyMessage(RedrawHandler.REDRAW);
	}
}
