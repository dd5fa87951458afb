/*
 * Receives a floor picker's selected row position; SelectionNotifier calls it.
 */
package com.garsarel.yunjingnavi.view;

/**
 * 楼层选择回调
 */
public interface OnFloorChangeListener {
	void onFloorChange(int position);
}
