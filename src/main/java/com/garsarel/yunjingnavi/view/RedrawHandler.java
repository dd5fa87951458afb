package com.garsarel.yunjingnavi.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs LoopView's scroll steps on the UI thread: redraw, snap to the nearest row, or report the
 * selection.
 */
final class RedrawHandler extends Handler {

	static final int REDRAW = 1000;
	static final int SNAP = 2000;
	static final int SELECTED = 3000;

	private final LoopView loopView;

	RedrawHandler(LoopView loopView) {
		super(Looper.getMainLooper());
		this.loopView = loopView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case REDRAW:
			loopView.invalidate();
			break;
		case SNAP:
			loopView.startScroll(LoopView.ACTION.FLING);
			break;
		case SELECTED:
			loopView.notifySelection();
			break;
		default:
			break;
		}
	}
}
