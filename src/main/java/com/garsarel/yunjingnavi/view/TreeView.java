/*
 * Draws a pinned copy of the current group's header over an expandable list. After each layout and
 * scroll, configureHeaderView asks the adapter's ItemTypeProvider for the first visible row's
 * type, lets it fill headerView, then measures and places it. dispatchDraw paints the header above
 * the rows, and dispatchTouchEvent reserves its area. Nothing is pinned without a header view, an
 * adapter implementing ItemTypeProvider, or child rows.
 */
package com.garsarel.yunjingnavi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.garsarel.yunjingnavi.adapter.ItemTypeProvider;

/**
 * 可展开列表，顶部固定显示当前分组的标题。标题的状态由适配器的 ItemTypeProvider 决定：
 * 分组行时隐藏，子项行时固定在顶部，最后一个子项时被下一个分组推上去。点击标题收起该分组。
 */
public class TreeView extends ExpandableListView implements AbsListView.OnScrollListener {

	private ItemTypeProvider provider;
	private View headerView;
	private boolean headerVisible;
	/**
	 * The group shown in the header; it stays -1 until a header has been configured.
	 */
	private int headerGroup = -1;

	public TreeView(Context context) {
		super(context);
		setOnScrollListener(this);
	}

	public TreeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setHeaderView(View view) {
		headerView = view;
		if (view != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		provider = adapter instanceof ItemTypeProvider ? (ItemTypeProvider) adapter : null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		configureHeaderView();
	}

	private void configureHeaderView() {
		// Reset first, so every early return leaves the header hidden.
		headerVisible = false;
		if (headerView == null || provider == null || getChildCount() == 0) {
			return;
		}
		long packed = getExpandableListPosition(getFirstVisiblePosition());
		int group = getPackedPositionGroup(packed);
		int child = getPackedPositionChild(packed);
		int state = provider.getChildType(group, child);
		provider.setGroupType(group, state);
		if (state == ItemTypeProvider.TYPE_GROUP) {
			return;
		}
		provider.configureGroupView(headerView, group, child, 1);
		// Measured again now that its texts are set.
		measureChild(headerView, MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		int width = headerView.getMeasuredWidth();
		int height = headerView.getMeasuredHeight();
		int y = 0;
		if (state == ItemTypeProvider.TYPE_LAST_CHILD) {
			int bottom = getChildAt(0).getBottom();
			// While the last child's bottom is above the header's height, the header moves up with
			// it. For example, a bottom of 30 and a height of 48 put it at y = -18, so the next
			// group pushes it off.
			y = bottom < height ? bottom - height : 0;
		}
		headerView.layout(0, y, width, y + height);
		headerGroup = group;
		headerVisible = true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch inside the header's area is consumed, so rows beneath it receive nothing.
		// Only the finger's lift collapses the group.
		if (headerVisible && ev.getY() <= headerView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				collapseGroup(headerGroup);
				// After collapsing, the group is selected, so the list shows the group row the
				// header stood for.
				setSelectedGroup(headerGroup);
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		configureHeaderView();
		invalidate();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
