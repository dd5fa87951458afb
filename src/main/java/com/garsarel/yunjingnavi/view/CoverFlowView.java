/*
 * Draws the adapter's bitmaps as a vertical stack around a fractional index, position, and lets
 * the user drag and fling through them. onDraw takes the items within PRELOAD_RANGE of the rounded
 * position and places each by its offset from position, scaling, fading and shifting it down the
 * view. Touch input converts vertical movement into a position change. On release, a fling
 * decelerates at a constant rate toward a whole index, and stopFling snaps and clamps the result.
 * The adapter must be set before the view draws or is touched, because drawing, clamping and
 * clicks all query it.
 */
package com.garsarel.yunjingnavi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Vertically scrolling cover flow of bitmaps supplied by a CoverFlowAdapter
 */
@SuppressLint("DrawAllocation")
public class CoverFlowView extends View {
    /**
     * itemHeight is the view height divided by this number.
     */
    private final static int VISIBLE_SECTIONS = 5;      /* count of visible sections */
    /**
     * Only items within this distance of the rounded position are drawn.
     */
    private final static int PRELOAD_RANGE = 2;         /* count of bitmap preload */
    /**
     * An item's base scale is 1 minus 0.1 per unit of offset, so offset 2 gives 0.8.
     */
    private final static float SCALE_DECAY = 0.1f;      /* scale decay per unit of offset */
    private final static float MIN_SCALE = 1.0f;        /* base scale of bitmap */
    private final static float MAX_FLING = 6f;          /* max fling velocity */
    private final static float FRICTION = 10;           /* friction force on flinging */
    /**
     * Scales how many positions a drag covers: with 3, dragging the full view height moves 1.5
     * positions.
     */
    private static float SENSITIVITY = 3f;              /* touch sensitivity */
    static final int INVALID_INDEX = -1;

    protected final int minOffset = -200;
    protected final int defaultIndex = -1;


    private Runnable flingTask;
    private int coverWidth;
    private int leftMargin;
    private int lastSelected;
    /**
     * A fractional item index, kept between 0 and count-1 by clampPosition. The whole part is the
     * selection reported to callers.
     */
    private float position;
    /**
     * The touch-down y, converted into position units by the same formula onTouchMove and
     * onTouchUp apply.
     */
    private float dragOffset;
    /**
     * The position at touch-down. It becomes the committed position on release and the starting
     * point of the fling.
     */
    private float dragStartPosition;
    private float downX;
    private float downY;
    private boolean isDragging;
    private long animStartTime;
    private float flingSpeed;
    private float flingDuration;
    private Rect paddingRect;
    private Matrix matrix;
    private Paint paint;
    private PaintFlagsDrawFilter drawFilter;
    private VelocityTracker velocityTracker;
    private CoverFlowAdapter adapter;
    private int viewHeight;
    private int itemHeight;
    private RectF clickArea;                            /* click area reacting on touch-no-movement event,
                                                        if touched outside of this area, will not handled*/


    public interface CoverFlowAdapter {
        /**
         * getBitmap may return null, and that item is then simply skipped. onPageChanged is called
         * from onDraw.
         */
        Bitmap getBitmap(int pageNum);
        int getCount();
        void onPageChanged(int pageNum);
        void onItemClick(int clickPage);
    }

    public CoverFlowView(Context context) {
        super(context);
        init();
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CoverFlowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize view
     */
    private void init() {
        // A plain View skips onDraw unless this flag is cleared.
        setWillNotDraw(false);
        setClickable(true);
        matrix = new Matrix();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        lastSelected = -1;

        position = 0;
        paddingRect = new Rect();
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        paddingRect.left = getPaddingLeft();
        paddingRect.right = getPaddingRight();
        paddingRect.top = getPaddingTop();
        paddingRect.bottom = getPaddingBottom();

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Covers take 90 percent of the content width and are centered. With w 1000 and no
        // padding, coverWidth is 900 and leftMargin is 50.
        coverWidth = (int) ((w - paddingRect.left - paddingRect.right) * 0.9);
        leftMargin = (w >> 1) - (coverWidth >> 1);

        setMeasuredDimension(w, h);

        viewHeight = h;
        // With h 1000, each section is 200 pixels high and clickArea spans y 250 to 750.
        itemHeight = viewHeight/VISIBLE_SECTIONS;

        clickArea = new RectF(leftMargin, h/4,w - leftMargin, h*3/4);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);

        float position = this.position;
        // Rounds to the nearest index: position 2.6 gives centerIndex 3, so items 1 to 5 are
        // drawn, capped at the last index.
        int centerIndex = (int) Math.floor(position + 0.5);
        int n = adapter.getCount() - 1;
        int max = centerIndex + PRELOAD_RANGE;
        int min = centerIndex - PRELOAD_RANGE;

        if (min < 0) {
            min = 0;
        }
        if (max > n) {
            max = n;
        }

        /* draw items with small index first */
        for (int i = min; i <= max; ++i) {
            float offset = position - i;
            drawItem(canvas, i, offset);
        }

        // Uses truncation, not rounding, so position 2.6 reports page 2. The initial lastSelected
        // of -1 makes the first draw report page 0.
        if (lastSelected != (int) position) {
            adapter.onPageChanged((int) position);
            lastSelected = (int) position;
        }

        super.onDraw(canvas);
    }

    protected final void drawItem(Canvas canvas, int position, float offset) {
        Bitmap bitmap = adapter.getBitmap(position);
        // Null or recycled bitmaps are skipped, so the adapter may release bitmaps that are far
        // from the current position.
        if (bitmap == null)
            return;

        if (bitmap.isRecycled()) {
            return;
        }
        if (canvas == null){
            return;
        }

        /* re-calculate scale, position and transparency of the bitmap here */
        transformItem(bitmap, position, offset);

        canvas.drawBitmap(bitmap, matrix, paint);
    }

    private void transformItem(Bitmap bitmap, int position, float offset) {
        matrix.reset();

        // Decays with distance from the current position: offset 0 gives 1.0, and offset 1.5 gives
        // 0.85.
        float scale = MIN_SCALE - Math.abs(offset)*SCALE_DECAY;
        float scaleSection, scaleImage;
        int actualWidth = bitmap.getWidth();

        int actualHeight = bitmap.getHeight();

        scaleSection = (float) coverWidth / bitmap.getWidth();
        // The final scale is the smaller of the width fit times the decay and the height fit. For
        // a 400x300 bitmap with coverWidth 900 and itemHeight 200 at offset 0, the candidates are
        // 2.25 and 0.667, so 0.667 is used.
        scaleImage = scaleSection * scale;

        // The height the bitmap would have at the width-fitting scale. Items above offset -1 slide
        // by this amount per unit.
        int scaleH = (int) (bitmap.getHeight() * scaleSection);

        scaleSection = (float) itemHeight / bitmap.getHeight();
        if (scaleSection < scaleImage){
            scale = scaleSection;
        } else {
            scale = scaleImage;
        }

        int scaleW = (int) (bitmap.getHeight() * scale);

        float alpha = 255;
        float translateY = 0;

        // translateY is piecewise linear in item heights and continuous at the joins: offset -1
        // gives 0, 0 gives 1.4, 1 gives 2.8, 2 gives 3.8. Items below -1 slide up by their scaled
        // height per unit, e.g. -2 gives -scaleH.
        if (offset <= -1.0) {
            translateY = (float) (-scaleH * (-1.0f - offset) / 1.0);
        } else if(offset <= 0){
            double section = 1.4;
            translateY = (float) (itemHeight * 0.0 + itemHeight * section * (offset - -1.0) / 1.0);
        } else if(offset <= 1.0){
            double section = 1.4;
            translateY = (float) (itemHeight * 1.4 + itemHeight * section * (offset - 0.0) / 1.0);
        } else if (offset <= 2.0) {
            translateY = (float) (itemHeight * 2.8 + itemHeight * (offset - 1.0) / 1.0);
        } else {
            translateY = (float) (itemHeight * 3.8 + itemHeight * (offset - 2.0f) / 1.0);
        }

        if (Math.abs(offset) > 0.4) {
            // Any item more than 0.4 away from the current position is drawn semi-transparent.
            alpha = 150;
        }

        // Holds alpha between 0 and 254, so the centered item is drawn at 254 rather than 255.
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 254) {
            alpha = 254;
        }
        paint.setAlpha((int)alpha);

        // Moving the bitmap's center to the origin before scaling makes the scale act about the
        // center.
        float moveX = (actualWidth >> 1);
        float moveY = (actualHeight >> 1);

        // translate image to the left-top of the view
        matrix.preTranslate(-moveX, -moveY);

        // scale image
        matrix.postScale(scale, scale);

        // if picture not at left-top, translate to proper place by dy
        moveX = 0;
        moveY = 0;

        // doesn't need translation if scale is 1.0
        // else translate to proper position
        if (scale != 1.0f) {
            // Uses the unscaled size, halved by shifting: a 400-pixel-wide bitmap with coverWidth
            // 900 gives moveX 250.
            moveX = (coverWidth - actualWidth) >> 1;
            moveY = (itemHeight - actualHeight) >> 1;
        }
        moveX += leftMargin;
        moveY += translateY;
        matrix.postTranslate(moveX, moveY);

        // translate to proper position
        matrix.postTranslate(actualWidth >> 1, actualHeight >> 1);

        onPrepareItem(matrix, paint, bitmap, position, offset);

    }

    /**
     * A hook for subclasses to adjust the matrix or paint after the standard transform and before
     * drawing.
     */
    protected void onPrepareItem(Matrix matrix, Paint paint, Bitmap bitmap, int position, float offset) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;

            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;

            // A parent took the gesture: only the tracker from the touch-down is released.
            case MotionEvent.ACTION_CANCEL:
                // The gesture was taken elsewhere, so only the tracker obtained at touch-down is
                // released.
                velocityTracker.recycle();
                handled = false;
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    private void onTouchDown(MotionEvent event) {
        stopFling();

        float y = event.getY();
        downX = event.getX();
        downY = event.getY();
        animStartTime = AnimationUtils.currentAnimationTimeMillis();
        dragStartPosition = position;
        isDragging = false;

        /* calculate drag offset here */
        dragOffset = y / viewHeight * SENSITIVITY - VISIBLE_SECTIONS;
        dragOffset /= 2;

        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void onTouchMove(MotionEvent event) {
        float y = event.getY();

        y = y / viewHeight * SENSITIVITY;
        y = y - VISIBLE_SECTIONS;
        y /= 2;

        if (!isDragging) {
            float ax = Math.abs(event.getX() - downX);
            float ay = Math.abs(event.getY() - downY);

            // A 5-pixel slop keeps taps from moving the view. Until it is exceeded, no position
            // change happens and the tracker gets no move events.
            if (ax < 5 && ay < 5) {
                return;
            }

            isDragging = true;
        }

        // Adds the change from the touch-down mapping. Moving from y 500 to 700 with h 1000 turns
        // -1.75 into -1.45, so the position grows by 0.3 and dragging down increases it.
        position = y + dragStartPosition - dragOffset;
        position = clampPosition(position);

        invalidate();
        velocityTracker.addMovement(event);
    }

    private void onTouchUp(MotionEvent event) {
        float y = event.getY();
        y = y / viewHeight * SENSITIVITY;
        y = y - VISIBLE_SECTIONS;
        y /= 2;


        if (isDragging) {
            // Commits the drag into dragStartPosition, because startFling measures its target from
            // that value.
            this.dragStartPosition += (y - dragOffset);
            this.dragStartPosition = clampPosition(this.dragStartPosition);
            position = this.dragStartPosition;

            velocityTracker.addMovement(event);
            velocityTracker.computeCurrentVelocity(1000);
            // Velocity in pixels per second. It is negated, divided by the view height, clamped to
            // ±6 and negated back, so a 3000 px/s downward swipe on a 1000-pixel view becomes +3.
            double vy = -velocityTracker.getYVelocity();

            vy /= viewHeight;

            if (vy > MAX_FLING) {
                vy = MAX_FLING;
            } else if (vy < -MAX_FLING) {
                vy = -MAX_FLING;
            }

            /* invert velocity */
            vy = -vy;

            startFling(vy);
        } else if (clickArea.contains(event.getX(), event.getY())) {
            /* if the touch event is a click event, call item's on click listener */
            adapter.onItemClick(((int)(position + 0.01)));
        }

        // The tracker is released on every release; the next touch-down obtains a fresh one.
        velocityTracker.clear();
        velocityTracker.recycle();
    }

    private void startFling(double velocity) {
        // Does nothing while a fling task exists. Touch-down always calls stopFling first, so this
        // blocks only overlapping calls.
        if (flingTask == null) {
            int direction = velocity < 0 ? -1 : 1;
            // Stopping distance v²/(2·FRICTION) with the sign of v. Velocity 6 from position 2
            // gives 1.8, which rounds to target 4.
            double distance = direction * velocity * velocity / (2 * FRICTION);

            float targetPosition = (float) Math.floor(distance + dragStartPosition + 0.5);
            targetPosition = clampPosition(targetPosition);


            // Recomputes the speed so that constant deceleration stops exactly on the target: a
            // distance of 2 needs speed √40 ≈ 6.32 and lasts 0.632 s. A target equal to the start
            // gives duration 0, and the first frame stops at once.
            flingSpeed = (float) Math.sqrt(Math.abs((double) targetPosition - dragStartPosition) * FRICTION * 2);
            if (targetPosition < dragStartPosition) {
                flingSpeed = -flingSpeed;
            }
            flingDuration = Math.abs(flingSpeed / FRICTION);
            animStartTime = AnimationUtils.currentAnimationTimeMillis();

            flingTask = new Runnable() {
                @Override
                public void run() {
                    onFlingFrame();
                }
            };

            // Each frame reposts itself until the duration has passed.
            post(flingTask);
        }
    }

    private void onFlingFrame() {
        long now = AnimationUtils.currentAnimationTimeMillis();
        float t = (now - animStartTime) / 1000f;

        // At the end, stopFling snaps the position to the nearest index and removes the task.
        if (t >= flingDuration) {
            stopFling();
        } else {
            moveFlingFrame(t);
            post(flingTask);
        }
    }

    private void stopFling() {
        if (flingTask != null) {
            // Rounds to the nearest whole index, so an interrupted drag or fling always rests on
            // one item.
            position = (float) Math.floor(position + 0.5);
            position = clampPosition(position);

            invalidate();
            removeCallbacks(flingTask);
            flingTask = null;
        }
    }

    private void moveFlingFrame(float t) {
        if (t > flingDuration) {
            t = flingDuration;
        }

        // Decelerated motion, speed·t minus FRICTION·t²/2. With speed 6.32 at t 0.632, this gives
        // 2, the planned distance.
        float distance = Math.abs(flingSpeed) * t - FRICTION * t * t / 2;
        distance = flingSpeed < 0 ? -distance : distance;
        position = dragStartPosition + distance;
        position = clampPosition(position);

        invalidate();
    }

    /**
     * Stops any fling, then jumps directly. An index outside 0 to count-1 throws, and
     * onPageChanged fires on the next draw.
     */
    public void setSelection(int pos) {
        stopFling();

        int len = adapter.getCount();
        if (pos < 0 || pos >= len) {
            throw new IllegalArgumentException("Position want to select can not less than 0 or larger than " +
                    "max of adapter provide!");
        }

        this.position = pos;
        invalidate();
    }

    public int getSelection() {
        // Truncates the fractional position, matching what onPageChanged reports.
        return (int)position;
    }

    /**
     * clamp position into the range of 0 and the last bitmap index
     * @return valid position
     */
    private float clampPosition(float rawPosition) {
        float correctPos = rawPosition;
        // Clamps to the last index of the adapter as it is now, so a change in count takes effect
        // on the next clamp.
        int n = adapter.getCount() - 1;

        if (rawPosition < 0)
            correctPos = 0;
        else if (rawPosition > n)
            correctPos = n;

        return correctPos;
    }

    /**
     * set cover flow listener
     */
    public void setCoverFlowListener(CoverFlowAdapter listener) {
        // The adapter must be set before the view is drawn or touched.
        adapter = listener;
    }

}
