/*
 * Draws inside the largest centred square: the face drawable inset within the arc, a grey
 * 270-degree track, and the progress as one blue arc or as short marks. Touch down and move turn
 * the finger's angle round the view centre into a progress value through progressAt. A value that
 * differs from the current one redraws the view and reaches the listener; up or cancel always
 * reports the end of tracking. The setters keep max at 1 or more and progress in 0..max.
 * progressAt's result also stays in that range.
 */
package com.sz.fensaro.ewaylink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotary knob of the floating volume panel: a face image with a 270-degree scale round it, from
 * the lower left (0) clockwise to the lower right (max). Turning a finger round the centre sets the
 * progress; the listener hears each change made by the finger and the end of the touch.
 * setProgress from code redraws without telling the listener.
 */
public class Croller extends View {

    public interface OnProgressChangedListener {
        /** The progress was changed by the user's turning. */
        void onProgressChanged(View croller, int progress);

        /** The touch ended. */
        void onStopTrackingTouch(View croller);
    }

    /**
     * Canvas angles start at 3 o'clock and run clockwise, so 135 is the lower left and 135 + 270
     * ends at the lower right.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private int max = 100;
    private int progress = 0;
    private boolean continuous = false;
    private Drawable backCircle;
    private OnProgressChangedListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public Croller(Context context) {
        super(context);
        init();
    }

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A 6 dp stroke, for example 18 px at density 3, shared by track and progress.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
    }

    /** true draws the progress as one smooth arc, false as one mark per step. */
    public void setIsContinuous(boolean continuous) {
        this.continuous = continuous;
        invalidate();
    }

    public void setBackCircle_src(Drawable drawable) {
        backCircle = drawable;
        invalidate();
    }

    public void setMax(int max) {
        // A max below 1 becomes 1, so onDraw and progressAt never divide by zero; progress is
        // clipped down if the new max is smaller.
        this.max = Math.max(max, 1);
        if (progress > this.max) {
            progress = this.max;
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float inset = progressPaint.getStrokeWidth();
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        // The arc is inset by the stroke width so its stroke stays inside the view; a 300x400 view
        // with an 18 px stroke gives the box 18,68 to 282,332.
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        if (backCircle != null) {
            // The face sits a further two stroke widths inside the arc's box, clear of the ring.
            int faceInset = (int) (2 * inset);
            backCircle.setBounds((int) arcBounds.left + faceInset, (int) arcBounds.top + faceInset,
                    (int) arcBounds.right - faceInset, (int) arcBounds.bottom - faceInset);
            backCircle.draw(canvas);
        }
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (continuous) {
            // The sweep scales with progress: 25 of 100 sweeps 67.5 degrees.
            canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE * progress / max, false, progressPaint);
        } else {
            // One 2-degree mark per step, centred on step times i; with max 30 the marks are 9
            // degrees apart, and progress 0 draws none.
            float step = SWEEP_ANGLE / max;
            for (int i = 1; i <= progress; i++) {
                canvas.drawArc(arcBounds, START_ANGLE + step * i - 1, 2, false, progressPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture while the finger turns the
                    // knob.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                int touched = progressAt(event.getX(), event.getY());
                // An unchanged value neither redraws nor calls the listener, so the listener hears
                // only real changes.
                if (touched != progress) {
                    progress = touched;
                    invalidate();
                    if (listener != null) {
                        listener.onProgressChanged(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                // Every other action is consumed as well, so the view keeps receiving the gesture.
                return true;
        }
    }

    /** The progress at a touch point; the gap at the bottom snaps to the nearer end. */
    private int progressAt(float x, float y) {
        // atan2 with y growing downwards gives the clockwise angle from 3 o'clock in -180..180,
        // matching the canvas angles; straight up is -90.
        double angle = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        double offset = angle - START_ANGLE;
        // Wraps the offset into 0..360; straight up gives -225 + 360 = 135, which maps to progress
        // 50 of 100.
        while (offset < 0) {
            offset += 360;
        }
        if (offset > SWEEP_ANGLE) {
            // The 90-degree gap is split at 315: an offset of 300 snaps to max and 330 snaps to 0.
            offset = offset > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
        }
        // Rounds to the nearest step rather than truncating, so a finger just short of a step
        // still reaches it.
        return (int) Math.round(offset / SWEEP_ANGLE * max);
    }
}
