/*
 * Builds a horizontal bar in code holding, from left to right, a back button, a title, a pair of
 * tabs and a right button; setVisibilities chooses which of them show. A disabled tab draws white
 * text on the title color, and an enabled tab draws title-colored text on white. The two tabs
 * share one row, so hiding the row hides both.
 */
package com.garsarel.yunjingnavi.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yunjingnavi.R;

/**
 * 标题栏：返回按钮、标题、左右两个选项卡和右侧按钮。选项卡不可用表示已选中。
 */
public class TitleBarView extends LinearLayout {

	private final ImageButton backButton;
	private final TextView titleText;
	private final LinearLayout tabLayout;
	private final TextView titleLeft;
	private final TextView titleRight;
	private final Button rightButton;

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// This one color is both a disabled tab's background and an enabled tab's text color.
		int selected = getResources().getColor(R.color.title_bar_bg);

		backButton = new ImageButton(context);
		backButton.setImageResource(R.drawable.base_action_bar_back_bg_selector);
		addView(backButton);

		titleText = new TextView(context);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(titleText);

		tabLayout = new LinearLayout(context);
		titleLeft = newTab(context, selected);
		titleRight = newTab(context, selected);
		tabLayout.addView(titleLeft);
		tabLayout.addView(titleRight);
		addView(tabLayout);

		rightButton = new Button(context);
		addView(rightButton);
	}

	private TextView newTab(Context context, int selected) {
		TextView tab = new TextView(context);
		// Padding is 8 dp in pixels, truncated, with twice that horizontally: 32 px by 16 px at
		// density 2.0.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		tab.setPadding(padding * 2, padding, padding * 2, padding);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// State lists match in order. The disabled entry must come first, because the empty state
		// set matches every state and would otherwise always win.
		tab.setTextColor(new ColorStateList(
				new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
				new int[]{Color.WHITE, selected}));
		StateListDrawable background = new StateListDrawable();
		// The same order rule applies to the background: the disabled color first, then the
		// catch-all white.
		background.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(selected));
		background.addState(new int[0], new ColorDrawable(Color.WHITE));
		tab.setBackground(background);
		return tab;
	}

	/**
	 * Sets the back button, the plain title, the tab pair and the right button, in that order,
	 * to View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setVisibilities(int back, int title, int tabs, int right) {
		backButton.setVisibility(back);
		titleText.setVisibility(title);
		tabLayout.setVisibility(tabs);
		rightButton.setVisibility(right);
	}

	public void setTitleLeft(int resId) {
		titleLeft.setText(resId);
	}

	public void setTitleRight(int resId) {
		titleRight.setText(resId);
	}

	/**
	 * The tab views are returned so callers can set their enabled state and click listeners.
	 */
	public TextView getTitleLeft() {
		return titleLeft;
	}

	public TextView getTitleRight() {
		return titleRight;
	}
}
