/*
 * Draws a horizontal track with one or two round thumbs and lets the user drag them to pick an
 * integer value or a min-max pair in 0..range. Thumb positions are kept as fractions of the track;
 * getMinValue and getMaxValue round them to integers, and valueToX snaps drawing to those integer
 * steps. Touch handling picks the thumb under the finger and waits for the touch slop before
 * dragging. moveThumb then updates the fractions and invalidates, while the listener receives
 * start, change and stop callbacks. In single-thumb mode only the max thumb is drawn and moved.
 */
package ru.prilevex.composers_quiz_free;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class RangeSlider extends AppCompatImageView {
    public static final Integer DEFAULT_MAX = 100;
    private enum Thumb {MIN, MAX};
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RangeSliderListener listener;
    private Resources resources = getResources();
    private final float thumbRadius = resources.getDimension(R.dimen.thumb) / 2.0f;
    private final float ringWidth = resources.getDimension(R.dimen.circ) / 2.0f;
    private RectF trackRect;
    private boolean dragging,singleThumb;
    private float padding,trackStart, downX, density;
    private int range, touchSlop;
    /**
     * Thumb positions as fractions of the track width; moveThumb keeps them in 0..1 with
     * minFraction never above maxFraction.
     */
    private float minFraction = 0f;
    private float maxFraction = 1f;
    private Thumb pressedThumb = null;
    /**
     * Id of the pointer that moves the thumb; it is replaced on each down and pointer-down event.
     */
    private int activePointerId = 255;

    public RangeSlider(Context context) {
        this(context,null,0);
    }

    public RangeSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs == null) {
            setRange(DEFAULT_MAX);
        } else {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RangeBar, 0, 0);
            setRange(typedArray.getInt(R.styleable.RangeBar_range, DEFAULT_MAX));
            singleThumb = typedArray.getBoolean(R.styleable.RangeBar_singleThumb, false);
            typedArray.recycle();
        }
        // density is the horizontal dpi over the 160 dpi baseline, and it scales the padding, the
        // bar height and the desired height.
        density = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        padding = Math.round(8.0f * density);
        float halfBarHeight = Math.round(resources.getDimension(R.dimen.bar) * density)/2;
        // trackStart and the width are still zero here, so only the vertical bounds count: a bar
        // centred on the thumb centre line. onDraw resets left and right each frame.
        trackRect = new RectF(trackStart, thumbRadius-halfBarHeight, getWidth() - trackStart, thumbRadius+halfBarHeight);
        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int colors[] = ThemeHelper.getColors(context);
        activePaint.setColor(colors[1]);
        inactivePaint.setColor(colors[0]);
        activePaint.setStyle(Paint.Style.FILL);
        inactivePaint.setStyle(Paint.Style.FILL);
    }

    private float valueToX(float normalizedCoord) {
        // Rounds the fraction to a whole step before mapping: with range 10, width 300 and
        // trackStart 20, the usable width is 260, so fraction 0.33 becomes step 3 and x = 20 + 3 *
        // 260 / 10 = 98.
        return trackStart + (Math.round(normalizedCoord * range) * (getWidth() - trackStart * 2f) / range);
    }

    private void drawThumb(float x, boolean pressed, Canvas canvas) {
        // Each thumb is a translucent disc, lighter while pressed, with an opaque centre dot that
        // shrinks when disabled and a ring while pressed; activePaint is shared with the track, so
        // its alpha and style are restored afterwards.
        activePaint.setAlpha(pressed ? 0x6f : 0xa0);
        inactivePaint.setAlpha(0x56);
        canvas.drawCircle(x, thumbRadius, thumbRadius, isEnabled() ? activePaint : inactivePaint);
        activePaint.setAlpha(0xff);
        canvas.drawCircle(x, thumbRadius, isEnabled() ? thumbRadius/3 : thumbRadius/5, activePaint);
        if (isEnabled() && pressed) {
            activePaint.setStyle(Paint.Style.STROKE);
            activePaint.setStrokeWidth(ringWidth*2);
            canvas.drawCircle(x, thumbRadius, thumbRadius-ringWidth, activePaint);
            activePaint.setStyle(Paint.Style.FILL);
        }
    }

    private void moveThumb(MotionEvent event) {
        final int width = (int) (getWidth() - trackStart * 2f);
        // Converts the active pointer's x to a fraction clamped to 0..1; a usable width of zero or
        // less yields 0.
        final float normalizedCoord = width > 0 ? Math.min(1f, Math.max(0f, (event.getX(event.findPointerIndex(activePointerId)) - trackStart) / width)) : 0f;
        // The min thumb cannot pass the max thumb and the max cannot go below the min; in
        // single-thumb mode a MIN press moves nothing.
        if (Thumb.MIN.equals(pressedThumb) && !singleThumb) {
            minFraction = Math.max(0f, Math.min(1f, Math.min(normalizedCoord, maxFraction)));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            maxFraction = Math.max(0f, Math.min(1f, Math.max(normalizedCoord,minFraction)));
        }
        invalidate();
    }

    private void beginDrag(MotionEvent event) {
        setPressed(true);
        invalidate();
        startDrag();
        moveThumb(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    int getMinValue() {
        return Math.round(minFraction*range);
    }

    /**
     * Only the step count changes and the fractions are kept, so the integer values read back
     * scale with it: fraction 0.5 reads 5 at range 10 and 10 at range 20.
     */
    void setRange(int range) {this.range = range;}

    void setListener(RangeSlider.RangeSliderListener rangeSliderListener) {
        this.listener = rangeSliderListener;
    }

    void setSingleThumb(boolean singleThumb) {this.singleThumb = singleThumb;}

    int getMaxValue() {
        return Math.round(maxFraction*range);
    }

    /**
     * Stores value/range as the min fraction, so setRange must come first; in single-thumb mode
     * the call does nothing.
     */
    void setMinValue(int value) {
        if(singleThumb)return;
        minFraction=(float)value/range;
        if (listener != null) {
            listener.onRangeChanged(this, getMinValue(), getMaxValue());
        }
    }

    void startDrag() {
        dragging = true;
        if (listener != null) {
            listener.onStartTrackingTouch(this);
        }
    }

    void setMaxValue(int value){
        maxFraction = (float) value/range;
        if (listener != null) {
            listener.onRangeChanged(this,getMinValue(),getMaxValue());
        }
    }

    void stopDrag() {
        dragging = false;
        if (listener != null) {
            listener.onStopTrackingTouch(this);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        inactivePaint.setAlpha(0xff);
        // trackStart is first set here and keeps the thumbs inside the view with padding; valueToX
        // and moveThumb read 0 until the first draw.
        trackStart = padding + thumbRadius;
        trackRect.left = trackStart;
        trackRect.right = getWidth() - trackStart;
        canvas.drawRect(trackRect, inactivePaint);
        trackRect.left = valueToX(minFraction);
        trackRect.right = valueToX(maxFraction);
        canvas.drawRect(trackRect, isEnabled() ? activePaint : inactivePaint);
        if(!singleThumb) drawThumb(valueToX(minFraction), Thumb.MIN.equals(pressedThumb), canvas);
        drawThumb(valueToX(maxFraction), Thumb.MAX.equals(pressedThumb), canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired height is the thumb diameter plus 30 density-scaled pixels, capped by the
        // parent's size unless unspecified; the width is the parent's size, or 200 pixels when
        // unspecified.
        int desiredHeight = (int) (2.0f * thumbRadius + Math.round(30.0f * density));
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? desiredHeight : Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec));
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                downX = event.getX(event.findPointerIndex(activePointerId));
                boolean pressedMin = Math.abs(downX - valueToX(minFraction)) <= thumbRadius;
                boolean pressedMax = Math.abs(downX - valueToX(maxFraction)) <= thumbRadius;
                if (pressedMin && pressedMax) {
                    // When both thumbs are hit, a touch right of the view's centre takes the min
                    // thumb so it can be pulled left: width 400, both thumbs at 380 and downX 385
                    // give 770 > 400, so MIN.
                    pressedThumb = downX * 2.0f > getWidth() ? Thumb.MIN : Thumb.MAX;
                } else if (pressedMin) {
                    pressedThumb = Thumb.MIN;
                } else if (pressedMax) {
                    pressedThumb = Thumb.MAX;
                } else pressedThumb = null;
                // Touches that miss both thumbs go to the default handling and start no drag.
                if(pressedThumb == null) return super.onTouchEvent(event);
                beginDrag(event);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int index = event.getPointerCount() - 1;
                downX = event.getX(index);
                activePointerId = event.getPointerId(index);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                if(event.getPointerId(pointerIndex) == activePointerId){
                    // If the active finger lifts, control passes to pointer 0, or to pointer 1
                    // when pointer 0 is the one lifting.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    downX = event.getX(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    // Until dragging starts, movement from downX must exceed the touch slop; the
                    // listener gets the current values on each move while a thumb is held.
                    if (dragging)
                        moveThumb(event);
                    else if (Math.abs(event.getX(event.findPointerIndex(activePointerId))-downX)>touchSlop)
                        beginDrag(event);
                    if(listener!=null) listener.onRangeChanged(this,getMinValue(),getMaxValue());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveThumb(event);
                    stopDrag();
                    setPressed(false);
                } else {
                    // A tap on a thumb without a drag still runs start, move and stop, so the
                    // thumb jumps to where the finger lifts and the listener gets both tracking
                    // callbacks.
                    startDrag();
                    moveThumb(event);
                    stopDrag();
                }
                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    listener.onRangeChanged(this, getMinValue(), getMaxValue());
                }
                performClick();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stopDrag();
                    setPressed(false);
                }
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public interface RangeSliderListener {
        void onStartTrackingTouch(RangeSlider rangeSlider);
        void onRangeChanged(RangeSlider rangeSlider, int minThumbValue, int maxThumbValue);
        void onStopTrackingTouch(RangeSlider rangeSlider);
    }
}
