/*
 * Draws a vertical picker wheel of floor names on a simulated cylinder and lets the user drag,
 * fling or tap it to pick one. Touch moves add to scrollOffset, and onDraw turns scrollOffset and
 * initPosition into currentIndex. It then picks the rows around that index, wrapping in loop mode
 * and using blank floors otherwise, and projects each row with sine and cosine. Text inside the
 * band between selectionTop and selectionBottom gets the selected colour. Snapping after release
 * runs as periodic tasks on a single-thread scheduler. computeLayout needs the measure specs saved
 * by onMeasure and a non-null item list.
 */
package com.garsarel.yunjingnavi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.garsarel.yunjingnavi.bean.Floor;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 
 * 3D滚轮控件
 */
public class LoopView extends View {

	/**
	 * One worker thread runs the snap and smooth-scroll tasks; startScroll and startSmoothScroll
	 * call stopScroll first, so only one task they started runs at a time.
	 */
	ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> scheduledFuture;
	private GestureDetector gestureDetector;

	Handler handler;
	OnFloorChangeListener listener;

	Context context;
	Paint normalPaint;
	Paint selectedPaint;
	Paint dividerPaint;

	/**
	 * 中间选中文字颜色
	 */
	int selectedColor;
	/**
	 * 其它项文字颜色
	 */
	int normalColor;
	/**
	 * 选项文字大小
	 */
	int textSize;
	/**
	 * 每行选项间距
	 */
	float lineSpacing;

	int dividerColor;

	/**
	 * 控件的总高度和总宽度
	 */
	int totalHeight, totalWidth;
	/**
	 * Derived in computeLayout: the arc spans visibleItems - 1 row pitches and the radius is that
	 * length over pi; itemHeight 40, lineSpacing 2 and 5 rows give circumference 320 and radius
	 * 101.
	 */
	int radius;
	int circumference;
	int itemHeight, maxItemWidth;
	/**
	 * 选中部分的上下分界线
	 */
	int selectionTop, selectionBottom;

	private float lastTouchY;
	/**
	 * 滑动的跟随手指的距离
	 */
	int scrollOffset;
	/**
	 * 初始的位置
	 */
	int initPosition;
	/**
	 * 当前的滑动到的位置
	 */
	int currentIndex;
	/**
	 * 滚过的items个数
	 */
	int scrolledItems;
	/**
	 * 可见的items个数
	 */
	int visibleItems;
	/**
	 * 在手指松开手时之后的偏移量
	 */
	private int flingOffset = 0;
	/**
	 * 是否循环滚动
	 */
	boolean loop;

	/**
	 * Saved by onMeasure so computeLayout can rerun from setItems or refresh; both stay 0 until
	 * the first measure pass, which means zero available size.
	 */
	private int widthMeasureSpec;
	private int heightMeasureSpec;
	/**
	 * 距离左边的距离
	 */
	int leftPadding = 0;
	/**
	 * 距离右边的距离
	 */
	int rightPadding = 0;

	/**
	 * item的内容
	 */
	List<Floor> items;

	public LoopView(Context context) {
		super(context);
		init(context);
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		handler = new RedrawHandler(this);
		gestureDetector = new GestureDetector(context,
				new GestureListener(this));
		gestureDetector.setIsLongpressEnabled(false);
		this.lineSpacing = 2.0f;
		this.loop = true;
		this.visibleItems = 5;
		this.textSize = 0;
		this.normalColor = 0xffafafaf;
		this.selectedColor = 0xff313131;
		this.dividerColor = 0xffd2d2d2;
		this.scrollOffset = 0;
		// -1 means no start position was set, so computeLayout picks a default.
		this.initPosition = -1;
		initPaints();
		// Runs after initPaints because textSize is still 0 there; it scales 16 by display density
		// and updates both text paints.
		setTextSize(16);
	}

	private void initPaints() {
		normalPaint = new Paint();
		normalPaint.setColor(normalColor);
		normalPaint.setAntiAlias(true);
		normalPaint.setTypeface(Typeface.MONOSPACE);
		normalPaint.setTextSize(textSize);

		selectedPaint = new Paint();
		selectedPaint.setColor(selectedColor);
		selectedPaint.setAntiAlias(true);
		selectedPaint.setTextScaleX(1.05f);
		selectedPaint.setTypeface(Typeface.MONOSPACE);
		selectedPaint.setTextSize(textSize);

		dividerPaint = new Paint();
		dividerPaint.setColor(dividerColor);
		dividerPaint.setAntiAlias(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	private void computeLayout() {
		if (items != null) {
			Rect padding = new Rect();
			padding.left = this.getPaddingLeft();
			padding.right = this.getPaddingRight();
			padding.top = this.getPaddingTop();
			padding.bottom = this.getPaddingBottom();

			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			// 测量每个item的大小
			measureItems(widthSize - padding.left - padding.right, heightSize
					- padding.top - padding.bottom);
			// 测量整个控件（包括padding在内）到底多大
			circumference = (int) (itemHeight * lineSpacing * (visibleItems - 1));
			// With the numbers above, totalHeight is 2*320/pi truncated to 203, the wheel's
			// diameter.
			totalHeight = (int) (2 * circumference / Math.PI);
			radius = (int) (circumference / Math.PI);
			// 自定义padding的值
			int minRightPadding = (int) (0.05 * maxItemWidth);
			// 自定义右边padding的值不得小于该值
			if (rightPadding <= minRightPadding) {
				// Keeps right padding above 5% of the widest item: maxItemWidth 200 gives a
				// minimum of 10, so any value up to 10 becomes 11.
				rightPadding = minRightPadding + 1;
			}
			totalWidth = maxItemWidth + leftPadding + rightPadding;

			// The selection band is one row pitch tall and centred: totalHeight 203 and pitch 80
			// give selectionTop 61 and selectionBottom 141.
			selectionTop = (int) ((totalHeight - lineSpacing * itemHeight) / 2.0F);// 第一分界线
			selectionBottom = (int) ((totalHeight + lineSpacing * itemHeight) / 2.0F);// 第二分界线

			// 未设置初始位置时使用默认位置
			if (initPosition == -1) {
				if (loop) {
					// Loop mode starts mid-list: 5 items give 3, and 4 items give 2.
					initPosition = (items.size() + 1) / 2;//初始化的时候的第一个位置
				} else {
					initPosition = 0;
				}
			}
			currentIndex = initPosition;
		}
	}

	/**
	 * 
	 * 测量每个item的大小
	 * 
	 * @methodName measureItems
	 * @Param widthSize：控件的宽度
	 * @Param heightSize：控件的高度
	 */
	private void measureItems(int widthSize, int heightSize) {
		// maxItemWidth starts at the full available width and only grows for wider text;
		// itemHeight starts at height over visibleItems minus 1 (500 gives 99) and grows only if a
		// fixed sample string measures taller.
		Rect rect = new Rect();
		maxItemWidth = widthSize;
		itemHeight = heightSize / visibleItems - 1;
		for (int i = 0; i < items.size(); i++) {
			String name = items.get(i).getFloorName();
			selectedPaint.getTextBounds(name, 0, name.length(), rect);
			int textWidth = rect.width();
			if (textWidth > maxItemWidth) {
				maxItemWidth = textWidth;
			}
			selectedPaint.getTextBounds("星期", 0, 2, rect);
			int textHeight = rect.height();
			if (textHeight > itemHeight) {
				itemHeight = textHeight;
			}
		}
	}

	/**
	 * For FLING and DAGGLE, the snap distance comes from scrollOffset's remainder modulo the
	 * pitch, normalised to 0..pitch even when negative. With pitch 80, offset 130 leaves 50 and
	 * moves +30, -100 leaves 60 and moves +20, and 30 moves -30.
	 */
	void startScroll(ACTION action) {
		stopScroll();
		if (action == ACTION.FLING || action == ACTION.DAGGLE) {
			float d = lineSpacing * itemHeight;// 每个item的高度像素
			flingOffset = (int) ((scrollOffset % d + d) % d);// 超过部分
			//超过一半直接滑动整个item
			if (flingOffset > d / 2.0F) {
				flingOffset = (int) (d - flingOffset);
			} else {
				flingOffset = -flingOffset;
			}
		}
		//每10毫秒触发一次
		scheduledFuture = scheduler.scheduleWithFixedDelay(new FlingTask(this,
				flingOffset), 0L, 10L, TimeUnit.MILLISECONDS);
	}

	protected final void startSmoothScroll(float velocityY) {
		stopScroll();
		scheduledFuture = scheduler.scheduleWithFixedDelay(
				new SmoothScrollTask(this, velocityY), 0L, 20,
				TimeUnit.MILLISECONDS);
	}

	public void stopScroll() {
		if (scheduledFuture != null) {
			if (!scheduledFuture.isCancelled()) {
				scheduledFuture.cancel(true);
				scheduledFuture = null;
			}
		}
	}

	public final void disableLoop() {
		loop = false;
	}

	public final void setTextSize(float size) {
		if (size > 0.0F) {
			textSize = (int) (context.getResources()
					.getDisplayMetrics().density * size);
			normalPaint.setTextSize(textSize);
			selectedPaint.setTextSize(textSize);
		}
	}

	public final void setInitPosition(int initPosition) {
		this.initPosition = initPosition;
	}

	public final void setListener(OnFloorChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Lays out from the last stored measure specs, which are 0 before the first measure;
	 * invalidate redraws without requesting a new measure.
	 */
	public final void setItems(List<Floor> list) {
		items = list;
		computeLayout();
		invalidate();
	}

	/**
	 * Recomputes the layout from the items and the last measure specs, then redraws.
	 */
	public void refresh() {
		computeLayout();
		requestLayout();
		invalidate();
	}

	/**
	 * computeLayout reads horizontal padding through these overrides, so it uses leftPadding and
	 * rightPadding while top and bottom come from the view's real padding.
	 */
	@Override
	public int getPaddingLeft() {
		return leftPadding;
	}

	@Override
	public int getPaddingRight() {
		return rightPadding;
	}

	/**
	 * @declare 设置左右两边的自定义padding
	 */
	public void setPaddingHorizontal(int left, int top, int right, int bottom) {
		leftPadding = left;
		rightPadding = right;
	}

	private boolean getLoop() {
		return loop;
	}

	public void setSelected(int index) {
		loop = this.getLoop();
		//不设置手动滑动的偏移量
		scrollOffset = 0;
		//初始化位置为设置的位置
		initPosition = index;
		//重画该布局
		invalidate();
	}

	/**
	 * Written by onDraw when a row lies wholly inside the selection band; it is found with
	 * items.indexOf, so it depends on Floor's equality.
	 */
	private int selectedItem;

	public final int getSelectedItem() {
		return selectedItem;
	}

	protected final void notifySelection() {
		if (listener != null) {
			postDelayed(new SelectionNotifier(this), 200L);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items == null || items.isEmpty()) { // no data, do nothing
			return;
		}

		// 当前出现在屏幕上的item
		Floor[] drawnItems = new Floor[visibleItems];
		// Truncates toward zero.
		scrolledItems = (int) (scrollOffset / (lineSpacing * itemHeight));// 滑动的item个数
		// Pitch 80 and scrollOffset -170 give scrolledItems -2; with initPosition 1 and 5 items,
		// currentIndex is -1, which becomes 4 in loop mode and 0 otherwise.
		currentIndex = initPosition + scrolledItems % items.size();
		//不是循环的
		if (!loop) {
			if (currentIndex < 0) {
				currentIndex = 0;
			}
			if (currentIndex > items.size() - 1) {
				currentIndex = items.size() - 1;
			}
		}
		//是循环的
		else {
			if (currentIndex < 0) {
				currentIndex = items.size() + currentIndex;
			}
			if (currentIndex > items.size() - 1) {
				currentIndex = currentIndex - items.size();
			}
		}
		// Sub-row remainder that shifts every row; it keeps the sign of scrollOffset, so -170
		// gives -10.
		int start = (int) (scrollOffset % (lineSpacing * itemHeight));
		for (int row = 0; row < visibleItems; row++) {
			// With 5 visible rows, row = 0..4 maps to currentIndex-2 .. currentIndex+2.
			int i = currentIndex - (visibleItems / 2 - row);
			if (loop) {
				if (i < 0) {
					i = i + items.size();
				}
				if (i > items.size() - 1) {
					i = i - items.size();
				}
				drawnItems[row] = items.get(i);
			} else if (i < 0) {
				drawnItems[row] = new Floor();
			} else if (i > items.size() - 1) {
				drawnItems[row] = new Floor();
			} else {
				drawnItems[row] = items.get(i);
			}
		}

		int left = leftPadding;
		//绘制两端水平线
		canvas.drawLine(0.0f, selectionTop, totalWidth, selectionTop,
				dividerPaint);
		canvas.drawLine(0.0f, selectionBottom, totalWidth, selectionBottom,
				dividerPaint);

		dividerPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(0.0f, 0.0f, totalWidth, selectionTop, dividerPaint);// 第一分界线以上区域
		canvas.drawRect(0.0f, selectionTop, totalWidth, selectionBottom,
				dividerPaint);// 选中区域
		canvas.drawRect(0.0f, selectionBottom, totalWidth, totalHeight,
				dividerPaint);// 第二分界线以下区域

		for (int i = 0; i < visibleItems; i++) {
			canvas.save();
			float itemHeight = lineSpacing * this.itemHeight;
			// Maps the row's position along the arc to 0..pi: with circumference 320, pitch 80 and
			// start 0, rows 0 to 4 get 0, pi/4, pi/2, 3pi/4 and pi. Angles 90 and -90 are skipped,
			// so only rows 1 to 3 are drawn.
			double radian = ((i * itemHeight - start) * Math.PI) / circumference;
			float angle = (float) (90D - (radian / Math.PI) * 180D);

			if (angle >= 90F || angle <= -90F) {
				canvas.restore();
			} else {
				// Position on the projected cylinder, less half the scaled text height: radius 101
				// at pi/2 gives 101 - 0 - 20 = 81. With itemHeight 40, that row lies between 61
				// and 141 and is drawn selected.
				int translateY = (int) (radius - Math.cos(radian) * radius - (Math
						.sin(radian) * this.itemHeight) / 2D);
				canvas.translate(0.0F, translateY);
				canvas.scale(1.0F, (float) Math.sin(radian));

				Rect rect = new Rect();
				selectedPaint.getTextBounds(
						drawnItems[i].getFloorName(), 0,
						drawnItems[i].getFloorName().length(), rect);
				int textWidth = rect.width();
				selectedPaint.getTextBounds("星期", 0, 2, rect);
				int textHeight = rect.height();
				// A row crossing the top line is drawn twice with complementary clips, in the
				// normal colour above the line and the selected colour below it.
				if (translateY <= selectionTop
						&& this.itemHeight + translateY >= selectionTop) {// 第一条分界线
					// item1:
					canvas.save();
					canvas.clipRect(0, 0, totalWidth, selectionTop
							- translateY);
					canvas.drawText(drawnItems[i].getFloorName(),
							(totalWidth - textWidth) / 2,
							this.itemHeight - textHeight / 2, normalPaint);
					canvas.restore();
					canvas.save();
					canvas.clipRect(0, selectionTop - translateY, totalWidth,
							(int) (itemHeight));
					canvas.drawText(drawnItems[i].getFloorName(),
							(totalWidth - textWidth) / 2,
							this.itemHeight - textHeight / 2, selectedPaint);
					canvas.restore();
				} else if (translateY <= selectionBottom
						&& this.itemHeight + translateY >= selectionBottom) {// 第二条分界线
					// item2:
					canvas.save();
					canvas.clipRect(0, 0, totalWidth, selectionBottom
							- translateY);
					canvas.drawText(drawnItems[i].getFloorName(),
							(totalWidth - textWidth) / 2,
							this.itemHeight - textHeight / 2, selectedPaint);
					canvas.restore();
					canvas.save();
					canvas.clipRect(0, selectionBottom - translateY,
							totalWidth, (int) (itemHeight));
					canvas.drawText(drawnItems[i].getFloorName(),
							(totalWidth - textWidth) / 2,
							this.itemHeight - textHeight / 2, normalPaint);
					canvas.restore();
				} else if (translateY >= selectionTop
						&& translateY + this.itemHeight <= selectionBottom) {
					// item3: 完全位于选中区域内
					canvas.clipRect(0, 0, totalWidth, (int) (itemHeight));
					canvas.drawText(drawnItems[i].getFloorName(),
							(totalWidth - textWidth) / 2,
							this.itemHeight - textHeight / 2, selectedPaint);
					selectedItem = items.indexOf(drawnItems[i]);
				} else {
					// item4:
					canvas.clipRect(0, 0, totalWidth, (int) (itemHeight));
					canvas.drawText(drawnItems[i].getFloorName(),
							(totalWidth - textWidth) / 2,
							this.itemHeight - textHeight / 2, normalPaint);
				}
				canvas.restore();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.widthMeasureSpec = widthMeasureSpec;
		this.heightMeasureSpec = heightMeasureSpec;
		computeLayout();
		setMeasuredDimension(totalWidth, totalHeight);
	}

	/**
	 * The screen that shows the wheel is gone, and so is the need for its worker thread.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		scheduler.shutdownNow();
	}

	long touchDownTime = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the gesture detector first; its return value decides whether a
		// release is handled in the default branch.
		boolean eventConsumed = gestureDetector.onTouchEvent(event);
		float d = lineSpacing * itemHeight;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = System.currentTimeMillis();
			stopScroll();
			lastTouchY = event.getRawY();
			break;

		case MotionEvent.ACTION_MOVE:
			float move = lastTouchY - event.getRawY();
			lastTouchY = event.getRawY();
			scrollOffset = (int) (move + scrollOffset);
			if (!loop) {
				// Without looping, the offset is clamped so currentIndex stays in the list;
				// initPosition 2, 5 items and pitch 80 allow -160 to 160.
				float top = -initPosition * d;
				float bottom = (items.size() - 1 - initPosition) * d;
				if (scrollOffset < top) {
					scrollOffset = (int) top;
				} else if (scrollOffset > bottom) {
					scrollOffset = (int) bottom;
				}
			}
			break;
		default:
			if (!eventConsumed) {
				float y = event.getY();
				// Arc length from the wheel's top to the touch, turned into a row slot. At y 101,
				// l is about 159 and circlePosition (159+40)/80 = 2, the middle row, so
				// flingOffset is 0; at y 0, flingOffset is -160.
				double l = Math.acos((radius - y) / radius) * radius;
				int circlePosition = (int) ((l + d / 2) / d);
				float extraOffset = (scrollOffset % d + d) % d;
				flingOffset = (int) ((circlePosition - visibleItems / 2) * d - extraOffset);
				// 按下时间超过120毫秒视为拖动，否则视为点击
				if ((System.currentTimeMillis() - touchDownTime) > 120) {
					//执行自动滚动效果
					startScroll(ACTION.DAGGLE);
				} else {
					// A quick tap keeps the flingOffset just computed and brings the tapped row to
					// the centre; a longer press goes through DAGGLE, where startScroll replaces
					// it with the snap distance.
					startScroll(ACTION.CLICK);
				}

			}
			break;
		}
		invalidate();

		return true;
	}

	public enum ACTION {
		CLICK, FLING, DAGGLE;
	}
}
