/*
 * Draws a ring from a sweep gradient of the given colours, a centre disc in the chosen colour, and
 * a white indicator point, all around the centre of a fixed square. A touch's angle becomes a
 * fraction of a turn, and interpolateColor maps that fraction onto the same colours and reports
 * the result through ColorListener. setColor works the other way and places the point from a
 * colour's hue. radius, pointRadius and canvas are static and shared by all instances.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import app.eq.DeviceManager;
import app.hlp.DeviceStatus;
import log.AppLog;

public class ColorPickerView extends View {
    public static int radius = 300;
    public static int radiusY = 300;
    public static int pointRadius = 15;
    public static Canvas canvas;
    /**
     * This is computed once at class load from pointRadius 15, giving a 60 px centre pad.
     */
    private final static int centerRadius = pointRadius * 4;
    public int trackRadius = 70;
    int rawX;
    int rawY;
    private ColorListener listener;
    private final int[] colors;

    /**
     * The point starts 300 * 2 / 3 = 200 px right of centre.
     */
    private float circleX = radius * 2 / 3;
    private float circleY;

    private Paint ringPaint;        // 颜色环
    private Paint pointPaint;       // 指示点
    private Paint centerPaint;      // 中心圆

    private boolean centerPressed;
    private boolean centerHighlighted;

    /**
     * Rounded linear step from a to b; for example, 0 to 255 at t 0.5 gives 128.
     */
    private int lerp(int a, int b, float t) {
        return a + Math.round(t * (b - a));
    }

    private int interpolateColor(int[] palette, float stop) {
        // Stops at or past either end return the end colour without calling onColorComponents.
        if (stop <= 0) {
            return palette[0];
        }
        if (stop >= 1) {
            return palette[palette.length - 1];
        }
        // Stops are spread evenly over the gaps between colours. With 7 colours, 0.25 maps to 1.5,
        // which lies halfway between palette[1] and palette[2].
        float mappedStop = stop * (palette.length - 1);
        int startIndex = (int) mappedStop;
        float remainder = mappedStop - startIndex;

        int startColor = palette[startIndex];
        int endColor = palette[startIndex + 1];

        int A = lerp(Color.alpha(startColor), Color.alpha(endColor), remainder);
        int R = lerp(Color.red(startColor), Color.red(endColor), remainder);
        int G = lerp(Color.green(startColor), Color.green(endColor), remainder);
        int B = lerp(Color.blue(startColor), Color.blue(endColor), remainder);

        listener.onColorComponents(A, R, G, B);

        return Color.argb(A, R, G, B);
    }

    // 更新角度并设置颜色
    public void updateAngle(float y, float x) {
        // atan2 over 2π gives -0.5 to 0.5 of a turn, shifted into 0 to 1. Because y grows
        // downward, a touch straight below centre at (0, 100) gives 0.25, following the gradient's
        // clockwise sweep.
        float angle = (float) Math.atan2(y, x) / 6.283185f;
        if (angle < 0) angle += 1;
        centerPaint.setColor(interpolateColor(colors, angle));
        listener.onColorChanged(centerPaint.getColor());
        invalidate();
    }

    // 构造函数，接受监听器和颜色数组
    public ColorPickerView(Context context, ColorListener listener, int trackRadius, int[] colors) {
        super(context);
        this.listener = listener;
        this.colors = colors;
        // The gradient is centred at the origin because onDraw translates the canvas to the
        // centre. Null positions space the colours evenly, as interpolateColor assumes.
        SweepGradient gradient = new SweepGradient(0, 0, colors, null);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setShader(gradient);
        ringPaint.setStyle(Paint.Style.STROKE);
        // A stroke as wide as radius, drawn on an oval of radius 300 - 150 = 150, covers 0 to 300
        // px from the centre.
        ringPaint.setStrokeWidth(radius);

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(6666);
        centerPaint.setStrokeWidth(3);

        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeWidth(2);
        pointPaint.setStyle(Paint.Style.STROKE);
    }

    // 是否展示指示点
    public boolean getPointShow() {
        DeviceManager.refresh();
        DeviceStatus status;
        status = DeviceManager.getStatus().getDeviceStatus();
        // The point is hidden only when treble, bass and balance are all 0 or all 255. Status is
        // refreshed on every call, including each onDraw.
        return (status.getTreble() != 0 || status.getBass() != 0 || status.getBalance() != 0)
                && (status.getTreble() != 255 || status.getBass() != 255 || status.getBalance() != 255);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorPickerView.canvas = canvas;

        float r = radius - ringPaint.getStrokeWidth() * 0.5f;
        canvas.translate(radius, radius);

        RectF rectF = new RectF(-r, -r, r, r);
        canvas.drawOval(rectF, ringPaint);
        canvas.drawCircle(0, 0, centerRadius, centerPaint);

        // A pressed centre gets an outline one stroke width outside the disc, opaque while
        // highlighted and half opaque otherwise. Restoring the saved colour also restores its
        // alpha.
        if (centerPressed) {
            int color = centerPaint.getColor();
            centerPaint.setStyle(Paint.Style.STROKE);
            if (centerHighlighted) {
                centerPaint.setAlpha(0xFF);
            } else {
                centerPaint.setAlpha(0x80);
            }
            canvas.drawCircle(0, 0,
                    centerRadius + centerPaint.getStrokeWidth(),
                    centerPaint);
            centerPaint.setStyle(Paint.Style.FILL);
            centerPaint.setColor(color);
        }

        if (getPointShow()) {
            float dis = (float) Math.sqrt(circleX * circleX + circleY * circleY);
            // Inside the band from 60 px to 293 px (300 - 15 / 2 in integers), the point sits at
            // the touch. Beyond the band it is pulled to 285 px, and inside the pad it is pushed
            // out to trackRadius. A point on either axis outside the band is drawn at the centre.
            if (dis < radius - pointRadius / 2 && dis > pointRadius * 4) {
                canvas.drawCircle(circleX, circleY, pointRadius, pointPaint);
            } else {
                float xpos = 0;
                float ypos = 0;
                if (circleY != 0 && circleX != 0) {
                    if (dis > (radius - pointRadius / 2)) {
                        xpos = circleX * (radius - pointRadius) / dis;
                        ypos = circleY * (radius - pointRadius) / dis;
                    } else if (dis < pointRadius * 4) {
                        xpos = circleX * trackRadius / dis;
                        ypos = circleY * trackRadius / dis;
                    }
                }
                canvas.drawCircle(xpos, ypos, pointRadius, pointPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed at 600 x 600 with the defaults, whatever the parent's specs.
        setMeasuredDimension(radius * 2, radiusY * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        AppLog.debug("onTouch:" + isEnabled());
        if (isEnabled()) {
            boolean isPad = false;
            circleX = event.getX() - radius;
            circleY = event.getY() - radiusY;

            float x = event.getX() - radius;
            float y = event.getY() - radiusY;
            double len = Math.sqrt(x * x + y * y);
            // Touches within 60 px of the centre count as the pad.
            if (len <= centerRadius) {
                isPad = true;
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    rawX = (int) event.getRawX();
                    rawY = (int) event.getRawY();
                    // A DOWN on the pad only highlights it, while elsewhere it picks a colour at
                    // once. MOVE always picks by angle, even after a press on the pad.
                    centerPressed = isPad;
                    if (isPad) {
                        centerHighlighted = true;
                        invalidate();
                    } else {
                        updateAngle(y, x);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateAngle(y, x);
                    break;
                case MotionEvent.ACTION_UP:
                    listener.onTouchReleased();
                    break;
            }
            // update view
            invalidate();
        }
        // Events are consumed even while disabled.
        return true;
    }

    public interface ColorListener {
        void onColorChanged(int color);

        void onColorComponents(int A, int R, int G, int B);

        void onTouchReleased();
    }

    public void setCircleX(int circleX) {
        this.circleX = circleX;
    }

    public void setCircleY(int circleY) {
        this.circleY = circleY;
    }

    public void setColor(int ARGB) {
        float[] hsv = {0, 0, 1};
        Color.colorToHSV(ARGB, hsv);

        // The hue is negated and placed on the 150 px mid-ring circle, so hue 90 gives (0, -150),
        // straight above the centre and inside the band where the point is drawn as is.
        float angle = (float) Math.toRadians(-hsv[0]);
        float r = radius - ringPaint.getStrokeWidth() * 0.5f;

        circleX = (float) (r * Math.cos(angle));
        circleY = (float) (r * Math.sin(angle));

        centerPaint.setColor(ARGB);
        invalidate();
    }

    public void redraw() {
        invalidate();
    }
}
