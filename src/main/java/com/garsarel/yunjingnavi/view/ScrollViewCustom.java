package com.garsarel.yunjingnavi.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * @ClassName 自定义ScrollView
 * 
 * @declare 主要是用来完成，当滚动结束之后来的实现效果
 *          每隔100毫秒检查一次滚动是否停止，设置监听器，滚动停止及停止位置的回调事件
 */
public class ScrollViewCustom extends HorizontalScrollView {

	/**
	 * With no listener set, a detected stop is not reported.
	 */
	private OnScrollStopListener scrollStopListener;
	/** 
	 * @fieldName lastScrollX  
	 * @fieldType lastScrollX:int
	 * @Description 上次滚动的位置
	 */
	private int lastScrollX;
	/** 
	 * @fieldName checkInterval  
	 * @fieldType checkInterval:int
	 * @Description 检查滚动是否停止的间隔(毫秒)
	 */
	private int checkInterval = 100;

	/**
	 * Cached after the first non-zero sum. Later changes to child widths are not picked up.
	 */
	private int contentWidth = 0;

	/**
	 * 滚动停止检查的任务
	 */
	private Runnable scrollStopChecker = new Runnable() {
		// A stop means two samples 100 ms apart are equal. Once a stop is found the checker does
		// not repost itself, so startScrollCheck must be called again.
		@Override
		public void run() {
			//获取当前滚动到的位置
			int currentX = getScrollX();
			//判断上次滚动的位置与当前滚动的位置是不是相等
			if (lastScrollX - currentX == 0) {
				if (scrollStopListener != null) {
					//屏幕滚动结束
					scrollStopListener.onScrollStopped();

					Rect rect = new Rect();
					getDrawingRect(rect);

					//判断一下停止在左边还是右边
					if (getScrollX() == 0) {
						// The left edge is scroll position 0.
						scrollStopListener.onScrollToLeft();
					} else if (contentWidth + getPaddingLeft()
							+ getPaddingRight() == rect.right) {
						// The right edge is reached when the visible rect's right side equals
						// content width plus padding. With contentWidth still 0 this never
						// matches.
						scrollStopListener.onScrollToRight();
					} else {
						scrollStopListener.onScrollMiddle();
					}
				}
			} else {
				// Still moving, so take a new sample and check again after the interval.
				lastScrollX = getScrollX();
				postDelayed(scrollStopChecker, checkInterval);
			}
		}
	};

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置 滚动监听器
	 * 滚动的回调事件
	 * @param scrollStopListener
	 */
	public void setOnScrollStopListner(OnScrollStopListener scrollStopListener) {
		this.scrollStopListener = scrollStopListener;
	}

	/**
	 * 开始检查滚动
	 */
	public void startScrollCheck() {
		// If the view has not moved by the first check, the stop is reported right away.
		lastScrollX = getScrollX();
		// A check still pending from an earlier call is replaced, so only one chain runs.
		removeCallbacks(scrollStopChecker);
		postDelayed(scrollStopChecker, checkInterval);
		// While children have not been laid out, their widths sum to 0 and the sum is retried on
		// the next call.
		computeContentWidth();
	}

	/**
	 * @declare 用来计算ScrollView要滚动的整个长度
	 */
	private void computeContentWidth() {
		//宽度尚未计算时才计算
		if (contentWidth <= 0) {
			//循环遍历加载容器的子View
			for (int i = 0; i < this.getChildCount(); i++) {
				//累加子View的宽度
				contentWidth += getChildAt(i).getWidth();
			}
		}
	}

	/**
	 * @ClassName ScrollView滚动监听
	 */
	public interface OnScrollStopListener {
		/**
		 * 滚动结束事件
		 */
		public void onScrollStopped();

		/**
		 * 滚动到最左边时
		 */
		public void onScrollToLeft();

		/**
		 * 滚动到最右边时
		 */
		public void onScrollToRight();

		/**
		 * 滚动没有到最左边或者最右边
		 */
		public void onScrollMiddle();

	}
}
