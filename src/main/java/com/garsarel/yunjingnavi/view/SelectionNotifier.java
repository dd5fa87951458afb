package com.garsarel.yunjingnavi.view;

/**
 * Tells the LoopView's listener which row is selected.
 */
final class SelectionNotifier implements Runnable {

	private final LoopView loopView;

	SelectionNotifier(LoopView loopView) {
		this.loopView = loopView;
	}

	@Override
	public final void run() {
		if (loopView.listener != null) {
			loopView.listener.onFloorChange(loopView.getSelectedItem());
		}
	}
}
