package com.garsarel.yunjingnavi.view;

/**
 * Moves the LoopView by a tenth of the remaining offset per tick (at least one pixel), then
 * reports the row it stopped on.
 */
final class FlingTask implements Runnable {

	private final LoopView loopView;
	private int remaining;

	FlingTask(LoopView loopView, int offset) {
		this.loopView = loopView;
		this.remaining = offset;
	}

	@Override
	public final void run() {
		if (remaining == 0) {
			loopView.stopScroll();
			loopView.handler.sendEmptyMessage(RedrawHandler.SELECTED);
			return;
		}
		int step = (int) (remaining * 0.1F);
		if (step == 0) {
			step = remaining < 0 ? -1 : 1;
		}
		loopView.scrollOffset += step;
		remaining -= step;
		loopView.handler.sendEmptyMessage(RedrawHandler.REDRAW);
	}
}
