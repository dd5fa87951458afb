/*
 * Builds a title bar in code: a hidden left icon, a centred single-line title and a right-hand row
 * of icon actions, on the title_bar_bg color. The bar's minimum height is 48 dp. Setting a left
 * image makes the icon visible, and each addAction call appends another tappable icon to the right
 * row.
 */
package com.garsarel.yunjingnavi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsarel.yunjingnavi.R;

/**
 * 标题栏：左侧按钮、居中标题和右侧的图标动作
 */
public class TitleBar extends RelativeLayout {

	private final ImageView leftView;
	private final TextView titleView;
	private final LinearLayout actionLayout;
	private int actionTextColor;

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(getResources().getColor(R.color.title_bar_bg));
		// This is 48 dp in pixels; at density 2.0 it is 96 px. It sizes the left icon's square,
		// the action row's height and the bar's minimum height.
		int size = dp(48);

		leftView = new ImageView(context);
		leftView.setScaleType(ImageView.ScaleType.CENTER);
		// The left icon stays hidden until setLeftImageResource is called, so a bar without a left
		// image leaves that corner empty.
		leftView.setVisibility(View.GONE);
		LayoutParams leftParams = new LayoutParams(size, size);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		leftParams.addRule(CENTER_VERTICAL);
		addView(leftView, leftParams);

		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleView.setSingleLine(true);
		titleView.setGravity(Gravity.CENTER);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred in the whole bar, not between the side views, so a long title can
		// overlap the icons.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);

		actionLayout = new LinearLayout(context);
		actionLayout.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams actionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
		actionParams.addRule(ALIGN_PARENT_RIGHT);
		actionParams.addRule(CENTER_VERTICAL);
		addView(actionLayout, actionParams);
		setMinimumHeight(size);
	}

	private int dp(int value) {
		// The result is truncated toward zero: 48 at density 1.5 gives 72, and at 1.33 gives 63.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	public void setLeftImageResource(int resId) {
		leftView.setImageResource(resId);
		leftView.setVisibility(View.VISIBLE);
	}

	public void setLeftClickListener(OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	public CharSequence getTitle() {
		return titleView.getText();
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public void setActionTextColor(int color) {
		actionTextColor = color;
	}

	/**
	 * Adds the action's icon at the right end; a tap runs performAction. Returns the icon view.
	 */
	public ImageView addAction(final TitleBarAction action) {
		ImageView view = new ImageView(getContext());
		view.setImageResource(action.getDrawable());
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				action.performAction(v);
			}
		});
		// Each icon gets a 48 dp wide slot the full height of the row. Later actions appear to the
		// right of earlier ones.
		actionLayout.addView(view, new LinearLayout.LayoutParams(dp(48), LayoutParams.MATCH_PARENT));
		return view;
	}

	/**
	 * 标题栏右侧的图标动作
	 */
	public abstract static class TitleBarAction {
		private final int drawable;

		public TitleBarAction(int drawable) {
			this.drawable = drawable;
		}

		public int getDrawable() {
			return drawable;
		}

		public abstract void performAction(View view);
	}
}
