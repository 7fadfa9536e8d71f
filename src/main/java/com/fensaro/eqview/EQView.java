/*
 * Draws an interactive equalizer chart on a SurfaceView: a grid pre-rendered into a bitmap, a
 * response curve taken from Native.eq_get_freqresponse, and one draggable point per band.
 * surfaceChanged records the size and orientation and calls drawBackground, which sets margin and
 * grid steps before band positions and curve points are computed from them. A DrawThread renders a
 * frame each time it is woken on the "EqView" string lock, stepping currentPoints toward
 * targetPoints until they settle, then waits again. Touch input either drags a selected band
 * point, which needs a listener, or traces a finger path that marks bands; both push parameters to
 * Native.eq_set_sect and refresh the curve targets.
 */
package com.fensaro.eqview;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.text.DecimalFormat;

import view.chart.BandParams;
import view.chart.ChartStyleable;
import view.chart.DensityUtil;
import view.chart.EqPointListener;

public class EQView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Static, so every EQView instance shares one selection. The draw loop and setEqFilterTyp,
     * setQFactor and applyBand index bands with it, so it must stay within 0..bands.length-1.
     */
    public static int selectedPoint = 0;
    /**
     * Starting frequency of each band, paired by index with Native.freqPoints in createBands; it
     * must have one entry per band.
     */
    private static final int[] BAND_FREQUENCIES = {20, 30, 39, 55, 87, 146, 257, 467, 863, 1607, 3010, 5664, 10635, 20000};
    private Paint debugPaint = new Paint();
    private Paint labelPaint;
    private SurfaceHolder surfaceHolder;
    /**
     * The 50 is only an initial value: drawBackground sets it to 7/62 of the view height in
     * landscape or of the width in portrait, before any layout math uses it.
     */
    private int margin = 50;
    private int tickLength = 10;
    /**
     * One grid column (landscape) or row (portrait) per band point.
     */
    private int bandCount = 14;
    /**
     * Gain rows. Row gridRows/2 = 12 is gain 0, so the axis is labelled from -12 to +12.
     */
    private int gridRows = 24;
    /**
     * 0 puts frequency along x and gain up y; 1 puts frequency down y and gain across x.
     * surfaceChanged sets it from the device configuration.
     */
    private int orientation = 0;
    /**
     * Sized from bandCount when the field is initialized; createBands fills it by index from
     * Native.freqPoints.
     */
    private BandPoint[] bands = new BandPoint[bandCount];
    private Path touchPath;
    private float lastX, lastY;
    private boolean dragging;
    private boolean pointSelected;
    private Paint hintPaint;
    /**
     * Filled by Native.eq_get_freqresponse, one value per Native frequency sample, in the gain
     * units of the grid rows.
     */
    private float[] frequencyResponse = new float[Native.getFreqCount()];
    /**
     * The curve as drawn in the current frame, in pixels, [i][0] = x and [i][1] = y. The draw
     * thread moves these toward targetPoints.
     */
    private float[][] currentPoints;
    /**
     * Where each curve sample should end up, recomputed from the native response by
     * updateTargetPoints.
     */
    private float[][] targetPoints;
    private DrawThread drawThread;
    // Set under the "EqView" lock when a redraw is asked for, cleared when a frame starts, so a
    // request made while a frame is being drawn is not lost.
    private boolean redrawPending;
    private int viewWidth;
    private int viewHeight;
    private Context context;
    private int textColor;
    private int lineColor;
    private int pointColor;
    private int gridColor;
    private int pointRadius;
    private Path curvePath;
    private Paint gridLinePaint;
    private Paint linePaint;
    private Paint textPaint;
    private Paint pointFillPaint;
    private Paint pointStrokePaint;
    private float gridStepX;
    private float gridStepY;
    /**
     * Grid and axes pre-rendered by drawBackground. The draw thread draws nothing while it is
     * null.
     */
    private Bitmap backBitmap;
    /**
     * Receives selection (false) and commit (true) callbacks. Without it, band points cannot be
     * selected by touch.
     */
    private EqPointListener pointClickListener;

    /**
     * Recomputes each band's screen position from its stored frequency and gain. It must run after
     * margin and the grid steps are set, or the positions use stale layout.
     */
    private void resetBands() {
        for (int i = 0; i < bands.length; i++) {
            bands[i].updateFromFrequency();
        }
    }


    /**
     * Renders frames on its own thread so that animation and drawing stay off the UI thread. All
     * shared view state is read under the "EqView" lock.
     */
    private class DrawThread extends Thread {
        /**
         * Checked at the top of each loop pass and before waiting. stopThread clears it.
         */
        private boolean running = true;

        /**
         * Clears the flag, wakes a thread blocked in wait(), then joins, so the caller blocks
         * until run() has returned and no further canvas is locked.
         */
        public void stopThread() {
            running = false;
            log("stop thread");
            synchronized ("EqView") {
                "EqView".notifyAll();
            }

            try {
                this.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Marks the end of the previous frame, used to pace animation frames about 30 ms
            // apart.
            long startTime = 0;
            long elapsed = 0;
            boolean needsMoreFrames = false;
            startTime = System.currentTimeMillis();
            while (running) {
                Canvas canvas = null;

                // Lock order is surfaceHolder, then "EqView". drawBackground takes only "EqView",
                // so a layout change cannot interleave with the middle of a frame.
                try {
                    // 获取和锁定画布
                    synchronized (surfaceHolder) {
                        canvas = surfaceHolder.lockCanvas();
                        // 在同步块内部进行所有的绘图操作
                        synchronized ("EqView") {
                            // Cleared as the frame starts. Any request made after this point sets
                            // it again and prevents the wait below from sleeping through it.
                            redrawPending = false;
                            if (backBitmap != null) {
                                // Set true again if any curve sample still has to move, which
                                // keeps the loop producing frames instead of waiting.
                                needsMoreFrames = false;  // 重置标志位

                                // 清空画布并绘制背景
                                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                canvas.drawBitmap(backBitmap, 0, 0, null);

                                // The path is rebuilt each frame from currentPoints, after the
                                // background bitmap has replaced the previous frame.
                                curvePath.reset();

                                if (orientation == 0) {
                                    // 横屏模式的绘制
                                    curvePath.moveTo(currentPoints[0][0], clampY(currentPoints[0][1]));

                                    // 更新所有点位置
                                    boolean outOfRange = false;
                                    // Each sample closes 1/8 of its gap per frame, at least 3 px,
                                    // and snaps once within 3 px. Example: current y 300, target
                                    // 200: the diff of 100 gives a step of 12.5 to 287.5, then
                                    // 10.94, and so on; a diff of 2 snaps straight to the target.
                                    float gainDiff = 0;
                                    for (int i = 0; i < Native.getFreqCount(); i++) {
                                        gainDiff = currentPoints[i][1] - targetPoints[i][1];
                                        float moveY = Math.abs(gainDiff / 8);
                                        if (moveY < 3) {
                                            moveY = 3;
                                        }
                                        if (gainDiff > 3) {
                                            currentPoints[i][1] -= moveY;
                                            needsMoreFrames = true;
                                        } else if (gainDiff < -3) {
                                            currentPoints[i][1] += moveY;
                                            needsMoreFrames = true;
                                        } else {
                                            currentPoints[i][1] = targetPoints[i][1];
                                        }

                                        // 检查超出范围
                                        if (currentPoints[i][1] > viewHeight - margin || currentPoints[i][1] < margin) {
                                            // On entering the range violation, the path so far is
                                            // stroked and a new one starts at the previous sample
                                            // so the segments join. Index 0 has no previous
                                            // sample, so an out-of-range first sample is only
                                            // clamped.
                                            if (!outOfRange && i != 0) {
                                                canvas.drawPath(curvePath, linePaint);
                                                curvePath = new Path();
                                                linePaint.setColor(Color.parseColor("#ff0000"));
                                                curvePath.moveTo(currentPoints[i - 1][0], clampY(currentPoints[i - 1][1]));
                                                outOfRange = true;
                                            }
                                            curvePath.lineTo(currentPoints[i][0], clampY(currentPoints[i][1]));
                                        } else {
                                            // Leaving the violation: the red part is stroked, the
                                            // colour is restored and the new path again starts
                                            // from the previous sample for continuity.
                                            if (outOfRange) {
                                                canvas.drawPath(curvePath, linePaint);
                                                curvePath = new Path();
                                                linePaint.setColor(lineColor);
                                                curvePath.moveTo(currentPoints[i - 1][0], clampY(currentPoints[i - 1][1]));
                                                outOfRange = false;
                                            }
                                            // In-range samples need no clamping, so the raw y is
                                            // used.
                                            curvePath.lineTo(currentPoints[i][0], currentPoints[i][1]);
                                        }
                                    }
                                } else {
                                    // 竖屏模式的绘制
                                    curvePath.moveTo(clampX(currentPoints[0][0]), currentPoints[0][1]);

                                    // 更新所有点位置
                                    boolean outOfRange = false;
                                    float gainDiff = 0;
                                    // Portrait mirror of the loop above: gain runs along x, so x
                                    // is animated and checked against the left and right margins
                                    // with the same 1/8 step, 3 px minimum and 3 px snap.
                                    for (int i = 0; i < Native.getFreqCount(); i++) {
                                        gainDiff = currentPoints[i][0] - targetPoints[i][0];
                                        float moveX = Math.abs(gainDiff / 8);
                                        if (moveX < 3) {
                                            moveX = 3;
                                        }
                                        if (gainDiff > 3) {
                                            currentPoints[i][0] -= moveX;
                                            needsMoreFrames = true;
                                        } else if (gainDiff < -3) {
                                            currentPoints[i][0] += moveX;
                                            needsMoreFrames = true;
                                        } else {
                                            currentPoints[i][0] = targetPoints[i][0];
                                        }

                                        // 检查超出范围
                                        if (currentPoints[i][0] > viewWidth - margin || currentPoints[i][0] < margin) {
                                            if (!outOfRange && i != 0) {
                                                canvas.drawPath(curvePath, linePaint);
                                                curvePath = new Path();
                                                linePaint.setColor(Color.parseColor("#ff0000"));
                                                curvePath.moveTo(clampX(currentPoints[i - 1][0]), currentPoints[i - 1][1]);
                                                outOfRange = true;
                                            }
                                            curvePath.lineTo(clampX(currentPoints[i][0]), currentPoints[i][1]);
                                        } else {
                                            if (outOfRange) {
                                                canvas.drawPath(curvePath, linePaint);
                                                curvePath = new Path();
                                                linePaint.setColor(lineColor);
                                                curvePath.moveTo(clampX(currentPoints[i - 1][0]), currentPoints[i - 1][1]);
                                                outOfRange = false;
                                            }
                                            curvePath.lineTo(currentPoints[i][0], currentPoints[i][1]);
                                        }
                                    }
                                }

                                // 在所有绘制操作完成后进行统一的绘制和渲染
                                linePaint.setColor(lineColor);
                                canvas.drawPath(curvePath, linePaint);  // 绘制曲线

                                // 绘制交互提示信息
                                if (dragging) {
                                    canvas.drawPath(touchPath, linePaint);
                                    canvas.drawCircle(lastX, lastY, pointRadius, pointFillPaint);
                                    canvas.drawCircle(lastX, lastY, pointRadius, pointStrokePaint);
                                }

                                // Header text with the selected band's label and gain, at fixed
                                // pixel positions per orientation.
                                if (pointSelected) {
                                    if (orientation == 0) {
                                        canvas.drawText(bands[selectedPoint].getLabel() + "_Gain:" + bands[selectedPoint].getGainText(), 150, 50, textPaint);
                                    } else {
                                        canvas.drawText(bands[selectedPoint].getLabel() + "_Gain:" + bands[selectedPoint].getGainText(), 100, 120, textPaint);
                                    }
                                }

                                // 绘制所有的控制点
                                for (int i = 0; i < bands.length; i++) {
                                    if (i != selectedPoint) {
                                        canvas.drawCircle(bands[i].getX(), bands[i].getY(), pointRadius, pointFillPaint);
                                        canvas.drawCircle(bands[i].getX(), bands[i].getY(), pointRadius, pointStrokePaint);
                                        // Numbers 1 to 9 are shifted left by half a radius and 10
                                        // to 14 by a full radius, roughly centring one or two
                                        // digits in the circle.
                                        if (i < 9) {
                                            canvas.drawText((i + 1) + "", bands[i].getX() - (pointRadius / 2), bands[i].getY() + (pointRadius / 2), textPaint);
                                        } else {
                                            canvas.drawText((i + 1) + "", bands[i].getX() - pointRadius, bands[i].getY() + (pointRadius / 2), textPaint);
                                        }
                                    }
                                }

                                // 绘制当前选中的点
                                canvas.drawCircle(bands[EQView.selectedPoint].getX(), bands[EQView.selectedPoint].getY(), pointRadius + 2, pointFillPaint);
                                // The selected point is drawn 2 px larger, with its frequency
                                // label above the circle.
                                canvas.drawCircle(bands[EQView.selectedPoint].getX(), bands[EQView.selectedPoint].getY(), pointRadius + 2, pointStrokePaint);
                                canvas.drawText(bands[EQView.selectedPoint].getLabel(), bands[EQView.selectedPoint].getX(), bands[EQView.selectedPoint].getY() - pointRadius, textPaint);
                                if (selectedPoint < 9) {
                                    canvas.drawText((selectedPoint + 1) + "", bands[selectedPoint].getX() - (pointRadius / 2), bands[selectedPoint].getY() + (pointRadius / 2), textPaint);
                                } else {
                                    canvas.drawText((selectedPoint + 1) + "", bands[selectedPoint].getX() - pointRadius, bands[selectedPoint].getY() + (pointRadius / 2), textPaint);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any drawing error is only printed. The finally block still posts the canvas
                    // and the loop continues with the next frame.
                    e.printStackTrace();
                } finally {
                    // 确保画布内容被绘制到屏幕上
                    if (surfaceHolder != null) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }

                // 动画处理
                if (needsMoreFrames) {
                    // Frame pacing: if a frame took 12 ms since the last timestamp, the thread
                    // sleeps the remaining 18 ms so that animation frames come about 30 ms apart.
                    elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed < 30) {
                        try {
                            Thread.sleep(30 - elapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    startTime = System.currentTimeMillis();  // 更新时间戳
                } else {
                    // 如果不需要更多帧，等待外部触发的 notifyAll
                    // A stop or redraw asked for while the frame was drawn has already notified,
                    // so the thread does not wait for it.
                    synchronized ("EqView") {
                        try {
                            // Waits only if no stop and no redraw was requested since the frame
                            // began. A notifyAll from notifyDrawThread, drawBackground or
                            // stopThread ends the wait.
                            if (running && !redrawPending) {
                                "EqView".wait();
                            }
                        } catch (InterruptedException e) {
                            log("stop draw thread interrupted...");
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }


    /**
     * Rebuilds the layout for the current size and orientation: margin, text size, grid steps and
     * the background bitmap. It then resets the bands and curve points and wakes the draw thread.
     * Skipped while the width is still 0.
     */
    private void drawBackground() {
        log("start drawBackGround width:" + this.viewWidth);
        if (this.viewWidth == 0) {
            return;
        }

        synchronized ("EqView") {
            log("drawBackGround start:");
            // A new bitmap is allocated on each call, sized to the whole view.
            this.backBitmap = Bitmap.createBitmap(this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
            this.backBitmap.eraseColor(Color.argb(0, 0, 0, 0));  // 使用透明色初始化
            Canvas canvas = new Canvas(this.backBitmap);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint paint = new Paint();
            if (this.orientation == 0) {
                // Example: a height of 620 gives a margin of 70, and the text size below becomes
                // 70*3/7 = 30.
                this.margin = this.viewHeight * 7 / 62;
            } else {
                this.margin = this.viewWidth * 7 / 62;
            }

            this.textPaint.setTextSize(this.margin * 3 / 7);

            float gridX;
            //绘制横屏或竖屏背景
            if (orientation == 0) {
                //横屏
                this.curvePath.reset();
                // L-shaped axes: a vertical line at x = margin and a baseline at viewHeight -
                // margin running to the right edge.
                this.curvePath.moveTo(margin, 0);
                this.curvePath.lineTo(margin, this.viewHeight - this.margin);
                this.curvePath.lineTo(this.viewWidth, this.viewHeight - this.margin);
                canvas.drawPath(this.curvePath, linePaint);
                // Example: width 1240 and margin 70 give a column of 1100/14 ≈ 78.57 px; height
                // 620 gives rows of (620-140)/24 = 20 px.
                int width = this.viewWidth - this.margin * 2;
                this.gridStepX = (float) width / bandCount;
                this.gridStepY = (float) (this.viewHeight - this.margin * 2) / this.gridRows;

                for (int i = 0; i < bandCount; i++) {
                    // Band i's line lies i+1 columns in, so band 0 sits one column right of the
                    // axis and the last band at viewWidth - margin.
                    gridX = this.margin + gridStepX * (i + 1);
                    canvas.drawLine(gridX, margin, gridX, this.viewHeight - this.margin, this.gridLinePaint);
                    canvas.drawLine(gridX, this.viewHeight - this.margin - this.tickLength, gridX, this.viewHeight - this.margin, linePaint);
                    int freq = Native.freqPoints[i];
                    int digits = ("" + freq).length();
                    // Shifts the label left by a third of the text size per digit of the
                    // frequency. For example, a 5-digit frequency at text size 30 moves it 50 px.
                    int textOffset = (int) (this.textPaint.getTextSize() / 3);
                    int spanEx = digits * textOffset;
                    canvas.drawText(formatFrequency(Native.freqPoints[i], 2), gridX - spanEx, this.viewHeight - this.textPaint.getTextSize(), this.textPaint);
                }
                log("drawBack end0 " + this.textPaint.getTextSize());
                //绘制gain+12格数
                for (int i = 0; i < gridRows + 1; i++) {
                    float gridY = this.viewHeight - margin - gridStepY * i;
                    canvas.drawLine(margin, gridY, this.viewWidth, gridY, gridLinePaint);
                    if (i % 6 == 0)//绘制主格数字
                    {
                        canvas.drawLine(margin, gridY, margin + tickLength * 2, gridY, linePaint);
                        canvas.drawText(String.valueOf(i - gridRows / 2), 0, gridY + this.textPaint.getTextSize() / 2, this.textPaint);
                    } else {
                        canvas.drawLine(margin, gridY, margin + tickLength, gridY, linePaint);
                        canvas.drawText("", 0, gridY + this.textPaint.getTextSize() / 2, this.textPaint);
                    }
                }
            } else  //竖屏
            {
                this.curvePath.reset();
                // Portrait axes run along the left edge and the top margin. Here the gain rows
                // become columns and the band columns become rows.
                this.curvePath.moveTo(this.margin, this.viewHeight);
                this.curvePath.lineTo(this.margin, this.margin);
                this.curvePath.lineTo(this.viewWidth - this.margin, this.margin);
                canvas.drawPath(this.curvePath, linePaint);
                this.gridStepX = (float) (this.viewWidth - this.margin * 2) / gridRows;
                this.gridStepY = (float) (this.viewHeight - this.margin * 2) / bandCount;
                for (int i = 0; i < bandCount; i++) {
                    // Holds a y coordinate here: band i's row is viewHeight - margin - stepY*(13 -
                    // i), so band 0 sits one row below the top margin and band 13 at viewHeight -
                    // margin.
                    gridX = this.viewHeight - this.margin - gridStepY * (bandCount - 1 - i);
                    canvas.drawLine(this.margin, gridX, this.viewWidth - this.margin, gridX, this.gridLinePaint);
                    canvas.drawLine(margin, gridX, margin + this.tickLength * 2, gridX, this.linePaint);
                    int freq = Native.freqPoints[i];
                    canvas.drawText(formatFrequency(freq, 0), 0, gridX, this.textPaint);
                    // The unit is drawn one text line below the value, offset by descent minus
                    // ascent.
                    canvas.drawText(formatFrequency(freq, 1), 0, gridX + this.textPaint.descent() - this.textPaint.ascent(), this.textPaint);
                }

                log("drawBack end0 " + this.textPaint.getTextSize());

                for (int i = 0; i < gridRows + 1; i++) {
                    // Gain columns run leftward from viewWidth - margin, labelled +12 at i = 0
                    // down to -12 at the left margin.
                    float gridY = this.viewWidth - this.margin - this.gridStepX * i;
                    canvas.drawLine(gridY, this.viewHeight, gridY, this.margin, this.gridLinePaint);
                    if (i % 6 == 0)//绘制主格数字
                    {
                        canvas.drawLine(gridY, margin + tickLength * 2, gridY, margin, linePaint);
                        canvas.drawText(String.valueOf(gridRows / 2 - i), gridY - this.textPaint.getTextSize() / 4, margin - 20, this.textPaint);
                    } else {
                        canvas.drawLine(gridY, margin + tickLength, gridY, margin, linePaint);
                    }
                }
            }

            log("drawBack notiry");
            // Order matters: bands are placed with the new steps, the drawn curve is reset to flat
            // so that it animates up to the fresh targets, and setting redrawPending keeps the
            // thread from sleeping through this notify.
            resetBands();
            updateCurrentPoints();
            updateTargetPoints();
            redrawPending = true;
            "EqView".notifyAll();
        }

    }

    // part: 0 = 数值, 1 = 单位, 2 = 数值加单位
    private static String formatFrequency(int freq, int part) {
        String result = "";
        if (freq < 1000) {
            StringBuilder builder;
            if (part == 0) {
                builder = (new StringBuilder()).append(freq);
                result = builder.append("").toString();
            } else if (part == 1) {
                result = "Hz";
            } else if (part == 2) {
                result = freq + "";
                builder = (new StringBuilder()).append(result);
                result = builder.append("Hz").toString();
            }
        } else if (part == 0) {
            result = (new StringBuilder()).append(freq / 1000).append("K").toString();
        } else if (part == 1) {
            result = "Hz";
        } else if (part == 2) {
            result = "" + freq / 1000;
            result = result + "k";
            result = (new StringBuilder()).append(result).append("Hz").toString();
        }

        return result;
    }


    private void log(String msg) {
    }

    /**
     * Keeps x within the plot, between margin and viewWidth - margin. Used to draw out-of-range
     * portrait curve samples at the edge.
     */
    private float clampX(float x) {
        if (x > this.viewWidth - this.margin) {
            x = this.viewWidth - this.margin;
        } else if (x < this.margin) {
            x = this.margin;
        }

        return x;
    }

    /**
     * Same as clampX for y, bounded by the top margin and viewHeight - margin.
     */
    private float clampY(float y) {
        if (y > this.viewHeight - this.margin) {
            y = this.viewHeight - this.margin;
        } else if (y < this.margin) {
            y = this.margin;
        }

        return y;
    }

    private void createBands() {
        this.log("init all point");

        // Band i gets Native.freqPoints[i] as axisFrequency and BAND_FREQUENCIES[i] as its starting
        // frequency. Both arrays and bands must have the same length, which is 14 here.
        for (int i = 0; i < Native.freqPoints.length; i++) {
            this.bands[i] = new BandPoint(Native.freqPoints[i], BAND_FREQUENCIES[i]);
        }

    }

    /**
     * Puts every curve sample on the minimum-gain edge (the baseline in landscape, the left margin
     * in portrait), spaced 20 samples per band column starting at the first band's line. Example:
     * a 78.57 px column gives about 3.93 px between samples.
     */
    private void updateCurrentPoints() {
        float sampleStep;
        int i;
        if (orientation == 0) {
            sampleStep = this.gridStepX / 20.0F;

            for (i = 0; i < Native.getFreqCount(); i++) {
                this.currentPoints[i][0] = this.margin + sampleStep * i + this.gridStepX;
                this.currentPoints[i][1] = this.viewHeight - this.margin;
            }
        } else {
            sampleStep = this.gridStepY / 20.0F;

            for (i = 0; i < Native.getFreqCount(); i++) {
                this.currentPoints[i][0] = this.margin;
                this.currentPoints[i][1] = this.margin + sampleStep * i + this.gridStepY;
            }
        }

    }

    /**
     * Sets the flag before notifying, so a request that arrives while a frame is in progress is
     * still honoured once that frame ends.
     */
    private void notifyDrawThread() {
        synchronized ("EqView") {
            redrawPending = true;
            "EqView".notifyAll();
        }

    }

    /**
     * Converts the native response into pixel targets: y = viewHeight - margin - (response +
     * 12)*stepY. Example: height 620, margin 70, row 20 and a response of 3 give 620 - 70 - 15*20
     * = 250. Portrait maps the same value onto x.
     */
    private void updateTargetPoints() {
        int freqCount;
        float sampleStep;
        if (orientation == 0) {
            freqCount = Native.getFreqCount();
            // Refills the shared buffer, which holds one slot per Native frequency sample.
            Native.eq_get_freqresponse(this.frequencyResponse);
            sampleStep = this.gridStepX / 20.0F;

            for (int i = 0; i < freqCount; i++) {
                this.targetPoints[i][0] = this.margin + sampleStep * i + this.gridStepX;

                this.targetPoints[i][1] = this.viewHeight - this.margin - (this.frequencyResponse[i] + this.gridRows / 2) * this.gridStepY;
            }
        } else {
            freqCount = Native.getFreqCount();
            Native.eq_get_freqresponse(this.frequencyResponse);
            sampleStep = this.gridStepY / 20.0F;

            for (int i = 0; i < freqCount; i++) {
                this.targetPoints[i][0] = this.margin + (this.frequencyResponse[i] + this.gridRows / 2) * this.gridStepX;

                this.targetPoints[i][1] = this.margin + sampleStep * i + this.gridStepY;
            }
        }

    }

    /**
     * Copies the parameters into band id, moves its point to match and sends them to the native
     * equalizer. The curve targets and the draw thread are not touched, so a call to refresh() is
     * needed to show the new response.
     */
    public void setBandParams(int id, BandParams p) {
        this.bands[id].copyFrom(p);
        this.bands[id].updateFromFrequency();
        Native.eq_set_sect(id, this.bands[id].getType(), this.bands[id].getFrequency(), this.bands[id].getGain(), this.bands[id].getQ());
    }

    /**
     * Reloads the response curve from the native equalizer and wakes the draw thread so the curve
     * animates to it.
     */
    public void refresh() {
        updateTargetPoints();
        notifyDrawThread();
    }

    public void setOnPointClickListener(EqPointListener listener) {
        this.pointClickListener = listener;
    }

    public EQView(Context context) {
        this(context, null);
    }

    public EQView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Allocates the curve buffers from the native sample count, reads the colours from the styled
     * attributes, falling back to the packed ARGB defaults shown, builds the paints and creates
     * the bands. No layout exists yet; positions are set later by drawBackground.
     */
    public EQView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        this.currentPoints = new float[Native.getFreqCount()][2];
        this.targetPoints = new float[Native.getFreqCount()][2];
        this.touchPath = new Path();
        this.pointSelected = false;
        this.context = context;
        this.debugPaint.setColor(Color.RED);
        this.debugPaint.setStrokeWidth(3.0F);
        this.labelPaint = new Paint();
        this.labelPaint.setColor(Color.WHITE);
        this.labelPaint.setStyle(Paint.Style.STROKE);
        this.labelPaint.setTextSize(35.0F);
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ChartStyleable.LineChartView, defStyleAttr, 0);
        this.textColor = typedArray.getColor(ChartStyleable.LineChartView_textColor, -13100455);
        this.lineColor = typedArray.getColor(ChartStyleable.LineChartView_lineColor, -7460358);
        this.pointColor = typedArray.getColor(ChartStyleable.LineChartView_pointColor, -44800);
        this.gridColor = typedArray.getColor(ChartStyleable.LineChartView_gridColor, -8156277);
        // Radius of the drawn circles only. Hit testing uses a fixed 30 px half-width box in
        // BandPoint.
        this.pointRadius = DensityUtil.dpToPx(context, 6.0F);
        typedArray.recycle();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(this.textColor);
        this.textPaint.setTextSize(30.0F);
        this.linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.linePaint.setStyle(Paint.Style.STROKE);
        this.linePaint.setColor(this.lineColor);
        this.linePaint.setStrokeWidth(DensityUtil.dpToPx(context, 2.0F));
        this.linePaint.setStrokeCap(Paint.Cap.ROUND);
        this.gridLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.gridLinePaint.setStyle(Paint.Style.STROKE);
        this.gridLinePaint.setColor(this.gridColor);
        this.gridLinePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0F));
        this.gridLinePaint.setStrokeCap(Paint.Cap.ROUND);
        this.curvePath = new Path();
        this.pointFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pointFillPaint.setStyle(Paint.Style.FILL);
        this.pointFillPaint.setColor(this.pointColor);
        this.pointStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.pointStrokePaint.setStyle(Paint.Style.STROKE);
        this.pointStrokePaint.setStrokeWidth(DensityUtil.dpToPx(context, 1.0F));
        this.pointStrokePaint.setColor(this.lineColor);
        this.createBands();
        this.debugPaint.setColor(Color.RED);
        this.debugPaint.setStrokeWidth(3.0F);
        this.labelPaint = new Paint();
        this.labelPaint.setColor(Color.WHITE);
        this.labelPaint.setStyle(Paint.Style.STROKE);
        this.labelPaint.setTextSize(15.0F);
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setDither(true);
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        this.hintPaint = new Paint();
        this.hintPaint.setColor(Color.RED);
        this.hintPaint.setStyle(Paint.Style.STROKE);
        this.hintPaint.setTextSize(20.0F);
        this.hintPaint.setAntiAlias(true);
        this.hintPaint.setDither(true);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setClickable(true);
    }

    private int getOrientation() {
        return this.orientation;
    }

    private void setOrientation(int orientation) {
        // Only records the value. Callers rely on the drawBackground call that follows in
        // surfaceChanged to re-lay out the view.
        if (orientation != this.orientation) {
            this.orientation = orientation;
        }

    }

    /**
     * DOWN first tries to select a band point. If none is hit, it starts a freehand trace that
     * marks the bands it passes. MOVE drags the selection or extends the trace. UP makes a final
     * drag and clears the selection, or ends the trace and commits the marked bands. It returns
     * true so the view receives the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.selectPointAt(event.getX(), event.getY());
                if (!this.pointSelected) {
                    // A new trace forgets which bands earlier traces marked, so that only bands
                    // under this gesture are committed on release.
                    this.clearTouchFlags();
                    this.hitTestNeighbor(event.getX(), event.getY());
                    this.touchPath.reset();   //移动前，先重置
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    this.touchPath.moveTo(this.lastX, this.lastY); //起点
                    this.dragging = true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (this.pointSelected) {
                    this.dragSelected(event.getX(), event.getY());
                    this.pointSelected = false;
                } else {
                    dragging = false;
                    commitBands();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pointSelected) {
                    // Ignores jitter: the point is moved only once the finger is 5 px or more from
                    // it, measured as |dx|+|dy|.
                    if (bands[selectedPoint].isFarFrom(event.getX(), event.getY())) {
                        dragSelected(event.getX(), event.getY());
                    }
                } else {
                    float dx = Math.abs(event.getX() - lastX);
                    float dy = Math.abs(event.getY() - lastY);
                    //当移动距离大于3个像素，才设置贝塞尔曲线
                    if (dx >= 3F || dy >= 3F) {
                        // A quadratic through the previous point to the midpoint smooths the
                        // trace. Moves under 3 px on both axes are skipped entirely.
                        touchPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);//设置贝塞尔曲线
                        lastX = event.getX();
                        lastY = event.getY();
                        this.hitTestNeighbor(lastX, lastY);
                        notifyDrawThread();
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Called at the start of each trace, and the only place touched flags are reset; commitBands
     * leaves them set.
     */
    private void clearTouchFlags() {
        for (int i = 0; i < Native.freqPoints.length; i++) {
            bands[i].clearTouched();
        }

    }

    /**
     * Moves each band marked during the trace to its recorded touch point, sends it to the native
     * equalizer and reports it with true. The curve is then refreshed once for all bands.
     */
    private void commitBands() {
        for (int i = 0; i < Native.freqPoints.length; i++) {
            if (bands[i].touched) {
                bands[i].reapplyPosition();
                Native.eq_set_sect(i, bands[i].getType(), bands[i].getFrequency(), bands[i].getGain(), bands[i].getQ()); //设置参数
                if (pointClickListener != null) {
                    pointClickListener.onPointChanged(true, i, bands[i].getData());
                }
            }
        }

        updateTargetPoints();
        notifyDrawThread();
    }

    /**
     * Selects the first band whose hit box contains the point. Selection happens only when a
     * listener is set; otherwise the touch falls through to tracing. The listener is told with
     * false.
     */
    private void selectPointAt(float x, float y) {
        for (int i = 0; i < bands.length; i++) {

            if (bands[i].hitTest(x, y)) {
                //有事件注册
                if (pointClickListener != null) {
                    pointSelected = true;
                    selectedPoint = i;
                    notifyDrawThread();
                    //回调
                    pointClickListener.onPointChanged(false, selectedPoint, bands[selectedPoint].getData());
                    break;
                }
            }
        }
    }

    /**
     * pointSelected is set only by selectPointAt, and only when a listener exists, so the listener
     * is non-null on this path.
     */
    private void dragSelected(float x, float y) {
        bands[selectedPoint].setPosition(x, y); //拖动选中点
        //实时不断回调
        pointClickListener.onPointEditStart(bands[selectedPoint].getData());
        applyBand(bands[selectedPoint]);
    }

    /**
     * Uses selectedPoint as the native section index rather than b's own index, so callers must
     * pass bands[selectedPoint].
     */
    private void applyBand(BandPoint b) {
        Native.eq_set_sect(selectedPoint, b.getType(), b.getFrequency(), b.getGain(), b.getQ()); //设置参数
        updateTargetPoints();
        notifyDrawThread();
    }

    private void hitTestNeighbor(float x, float y) {
        // Any band can convert coordinates, since toIndex reads only layout fields. Truncation
        // maps x = margin + 2.5 columns (1.5) to band 1 and maps values between -1 and 0 to band
        // 0.
        int index = (int) bands[0].toIndex(x, y);
        if (index >= 0 && index < Native.freqPoints.length) {
            // If the band keeps an earlier, closer touch, the next band to the right (or below, in
            // portrait) gets the chance instead.
            if (!bands[index].touch(x, y)) { //如果第一个点touch失败
                index += 1;
                if (index < Native.freqPoints.length) {
                    bands[index].touch(x, y);
                }
            }
        }
    }


    public void setEqFilterTyp(int type) {
        // Changes the selected band and sends it to the native equalizer at once, redrawing the
        // curve.
        bands[selectedPoint].setType(type); //设置滤波器类型
        applyBand(bands[selectedPoint]);
    }

    public void setQFactor(int q) {
        bands[selectedPoint].setQ(q); //设置Q值
        applyBand(bands[selectedPoint]);
    }

    public void setSelectedPoint(int selectedPoint) {
        // Changes which point is highlighted but leaves pointSelected unset, so dragging still
        // needs a touch on the point.
        EQView.selectedPoint = selectedPoint;
        notifyDrawThread();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Starts one thread per surface lifetime. It draws nothing until drawBackground has
        // created the bitmap, then waits for a request.
        if (this.drawThread == null) {
            this.drawThread = new DrawThread();
            this.drawThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Reads the size from the view rather than from w and h, then picks orientation from the
        // device configuration: portrait gives 1, anything else 0.
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();
        int configOrientation = this.getResources().getConfiguration().orientation;
        if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setOrientation(1);
        } else {
            this.setOrientation(0);
        }

        log("surfaceChanged:" + viewWidth + "h:" + viewHeight);
        drawBackground();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Blocks until the thread exits, so nothing draws on a destroyed surface. A fresh thread
        // is created on the next surfaceCreated.
        if (this.drawThread != null) {
            this.drawThread.stopThread();
            this.drawThread = null;
        }

    }

    /**
     * Inner class, so every position calculation reads the enclosing view's margin, grid steps and
     * orientation. It pairs a BandParams with the point's screen position, hit box and trace
     * state.
     */
    public class BandPoint {
        /**
         * Two decimals, used for gain text and for kHz labels, so 1607 becomes "1.61kHz".
         */
        DecimalFormat gainFormat = new DecimalFormat("0.00");
        /**
         * A 60 by 60 px hit box around the point, rebuilt by setX and setY.
         */
        float hitLeft;
        float hitRight;
        float hitTop;
        float hitBottom;
        private BandParams data;
        private String label;
        private float posX = 0;
        private float posY = 0;
        // 按 axisFrequency 计算出的坐标缓存，供 touch() 比较距离
        private float cachedX;
        private float cachedY;
        private String freqLabel;
        /**
         * Last touch accepted from a trace. reapplyPosition moves the point there on commit.
         */
        private float touchX;
        private float touchY;
        private String gainText;
        /**
         * The band's fixed grid frequency, used only for computePosition and freqLabel; the
         * editable frequency lives in data.
         */
        private int axisFrequency;
        /**
         * Set by touch(), cleared by clearTouched, read by commitBands.
         */
        private boolean touched;

        /**
         * Screen position of this band's axisFrequency on the frequency axis, cached after the first
         * call. A cached value of 0 counts as not yet computed. The cache is never cleared, so a
         * later layout change keeps the old value.
         */
        private float computePosition() {
            if (orientation == 0) {
                //横屏
                if (cachedX != 0) {
                    return cachedX;
                }
            } else {
                if (cachedY != 0) {
                    return cachedY;
                }
            }

            // Finds the grid segment holding the frequency and its fraction across it. Example:
            // exactly freqPoints[3] matches segment 2..3 with percent 1 and band 3, giving margin
            // + 4 columns, which is band 3's grid line. Below freqPoints[0] it interpolates from
            // 0; above the last entry nothing matches and band and percent stay 0.
            float percent = 0;
            int band = 0;
            for (int i = 0; i < Native.freqPoints.length; i++) {
                if (i >= 1) {
                    if (axisFrequency >= Native.freqPoints[i - 1] && axisFrequency <= Native.freqPoints[i]) {
                        percent = (float) (axisFrequency - Native.freqPoints[i - 1]) / (Native.freqPoints[i] - Native.freqPoints[i - 1]);
                        band = i;
                        break;
                    }

                } else {
                    if (axisFrequency < Native.freqPoints[0]) {
                        percent = (axisFrequency - 0.0F) / Native.freqPoints[0];
                        break;
                    }
                }
            }

            if (EQView.this.orientation == 0) {
                //横屏
                cachedX = EQView.this.margin + EQView.this.gridStepX * band + EQView.this.gridStepX * percent;
                return cachedX;
            } else {
                // Portrait: row band+percent counted from the top, giving viewHeight - margin -
                // stepY*(14 - 4) for freqPoints[3], which matches its grid row in drawBackground.
                cachedY = EQView.this.viewHeight - margin - EQView.this.gridStepY * (EQView.this.bandCount - (band + percent));
                return cachedY;
            }
        }

        private String formatLabel(int frequency) {
            String tmp;
            if (frequency < 1000) {
                tmp = frequency + "";
                tmp = tmp + "Hz";
            } else {
                tmp = gainFormat.format((float) frequency / 1000) + "kHz";
            }
            return tmp;
        }

        private boolean isFarFrom(float x, float y) {
            // Manhattan distance from the current point, with a 5 px threshold.
            return Math.abs(posX - x) + Math.abs(posY - y) >= 5;
        }

        private void setGain(float gain) {
            // Converts rows above the minimum into gain: 15 rows become 3 and 12 become 0.
            gain -= EQView.this.gridRows / 2;
            this.data.gain = gain;
            this.gainText = gainFormat.format(gain);
        }

        public void setPosition(float x, float y) {
            // Clamps first, so the frequency and gain below come from the clamped posX and posY,
            // not the raw touch.
            setY(y);
            setX(x);

            float percent_x = 0, percent_y = 0;
            if (EQView.this.orientation == 0) {
                //横屏
                percent_x = (posX - margin - gridStepX) / gridStepX;
                percent_y = (EQView.this.viewHeight - posY - EQView.this.margin) / EQView.this.gridStepY;
            } else {
                percent_x = (posY - margin - gridStepY) / gridStepY;
                percent_y = (posX - margin) / gridStepX;
            }
            int index = (int) (percent_x * 20);
            // Keeps the index inside the native sample range before asking for its frequency.
            if (index < 0) {
                index = 0;
            } else if (index >= Native.getFreqCount()) {
                index = Native.getFreqCount() - 1;
            }

            //更新点的频率及标签
            this.setFrequency(Native.getFrequency(index));

            //更新增益
            this.setGain(percent_y);
        }

        public void reapplyPosition() {
            this.setPosition(this.touchX, this.touchY);
        }

        /**
         * Places the point from data.frequency and data.gain with the same interpolation as
         * computePosition. Landscape example: gain 3, row 20, height 620 and margin 70 give y =
         * 620 - 300 = 320, then setY(320 - 70) = 250, matching the curve target for a response of
         * 3.
         */
        public void updateFromFrequency() {
            int band = 0;
            float percent = 0;
            for (int i = 0; i < Native.freqPoints.length; i++) {
                if (i >= 1) {
                    if (this.data.frequency >= Native.freqPoints[i - 1] && this.data.frequency <= Native.freqPoints[i]) {
                        percent = (float) (this.data.frequency - Native.freqPoints[i - 1]) / (Native.freqPoints[i] - Native.freqPoints[i - 1]);
                        band = i;
                        break;
                    }
                } else if (this.data.frequency < Native.freqPoints[0]) {
                    percent = (this.data.frequency - 0.0F) / Native.freqPoints[0];
                    break;
                }
            }

            float x, y;
            if (EQView.this.orientation == 0) {
                //设置位置，通过频率值快速设置
                x = EQView.this.margin + EQView.this.gridStepX * band + EQView.this.gridStepX * percent;
                y = EQView.this.viewHeight - EQView.this.gridStepY * Math.abs(this.data.gain + EQView.this.gridRows / 2);
            } else {
                x = EQView.this.margin + EQView.this.gridStepX * (this.data.gain + EQView.this.gridRows / 2);
                y = EQView.this.viewHeight - EQView.this.gridStepY * (EQView.this.bandCount - (band + percent));
            }
            setX(x);
            // The margin is subtracted here for both orientations. In portrait, y already equals
            // computePosition's value plus margin.
            setY(y - EQView.this.margin);

            log(band + "currentX:" + this.posX + "_" + this.posY + " freq:" + this.data.frequency + " percent:" + percent + " w_divide:" + EQView.this.gridStepX + " h_devide:" + EQView.this.gridStepY);

        }

        public int getFrequency() {
            return this.data.frequency;
        }

        public String getLabel() {
            return this.label;
        }

        public float getX() {
            return this.posX;
        }

        public float getY() {
            return this.posY;
        }

        public BandParams getData() {
            return this.data;
        }

        public int getType() {
            return this.data.type;
        }

        public float getGain() {
            return this.data.gain;
        }

        public int getQ() {
            return this.data.q;
        }

        /**
         * Position along the frequency axis in band columns, with 0 at the first band's line;
         * setPosition multiplies the same quantity by 20 to get sample indexes.
         */
        public float toIndex(float x, float y) {
            if (EQView.this.orientation == 0) {
                return (x - margin - gridStepX) / gridStepX;
            } else {
                return (y - margin - gridStepY) / gridStepY;
            }

        }

        public String getGainText() {
            return this.gainText;
        }

        public boolean hitTest(float x, float y) {
            // Left and top edges are inclusive, right exclusive and bottom inclusive.
            return x >= this.hitLeft && x < this.hitRight && y >= this.hitTop && y <= this.hitBottom;
        }

        public void clearTouched() {
            this.touched = false;
        }

        public void setFrequency(int frequency) {
            // Keeps the label in step with the frequency; every frequency change goes through
            // here.
            this.data.frequency = frequency;
            this.label = this.formatLabel(frequency);
        }

        public void setX(float x) {
            this.posX = x;
            // In landscape x is frequency, bounded by the first band line and viewWidth - margin.
            // In portrait x is gain, bounded by the two margins.
            if (EQView.this.orientation == 0) {
                //横屏
                if (x > EQView.this.viewWidth - EQView.this.margin) {
                    this.posX = EQView.this.viewWidth - EQView.this.margin;
                } else if (x < EQView.this.margin + EQView.this.gridStepX) {
                    this.posX = EQView.this.margin + EQView.this.gridStepX;
                }
            } //当竖屏时候，需要限制x左右不能大于margin
            else {
                if (x > EQView.this.viewWidth - EQView.this.margin) {
                    this.posX = EQView.this.viewWidth - EQView.this.margin;
                } else if (x < EQView.this.margin) {
                    this.posX = EQView.this.margin;
                }
            }

            this.hitLeft = this.posX - 30.0F;
            this.hitRight = this.posX + 30.0F;
        }

        public void setY(float y) {
            this.posY = y;
            //横屏时候限制y轴不能小于margin
            if (EQView.this.orientation == 0) {
                if (y > (EQView.this.viewHeight - EQView.this.margin)) {
                    this.posY = (EQView.this.viewHeight - EQView.this.margin);
                } else if (y < EQView.this.margin) {
                    this.posY = EQView.this.margin;
                }
            } else {
                if (y > (EQView.this.viewHeight - EQView.this.margin)) {
                    this.posY = (EQView.this.viewHeight - EQView.this.margin);
                } else if (y < EQView.this.margin + EQView.this.gridStepY) {
                    this.posY = EQView.this.margin + EQView.this.gridStepY;
                }
            }

            this.hitTop = this.posY - 30.0F;
            this.hitBottom = this.posY + 30.0F;
        }

        /**
         * Copies type, frequency with its label, gain with its text, and q. The gain is stored as
         * given, with no 12-row offset, and the position is not moved; setBandParams follows with
         * updateFromFrequency.
         */
        public void copyFrom(BandParams p) {
            this.data.type = p.type;
            this.setFrequency(p.frequency);
            this.data.gain = p.gain;
            this.gainText = gainFormat.format(p.gain);
            this.data.q = p.q;
        }

        public void setType(int type) {
            this.data.type = type;
        }

        public void setQ(int q) {
            this.data.q = q;
        }

        /**
         * The first touch in a trace is always accepted. Later ones win only if they lie at least
         * as close to the band's grid line along the frequency axis. Example: line at 300 with a
         * stored x of 310: x 295 is accepted (5 ≤ 10) and x 320 is refused (20 > 10).
         */
        public boolean touch(float x, float y) {
            if (this.touched) {
                float bandPosition;
                if (EQView.this.orientation == 0) {
                    bandPosition = this.computePosition();
                    if (Math.abs(x - bandPosition) > Math.abs(touchX - bandPosition)) {
                        return false;
                    }
                } else {
                    bandPosition = this.computePosition();
                    if (Math.abs(y - bandPosition) > Math.abs(touchY - bandPosition)) {
                        return false;
                    }
                }
            }

            this.touched = true;
            this.touchX = x;
            this.touchY = y;
            log(this.freqLabel + " setTouch x y:" + x + "_" + y);
            return true;
        }

        /**
         * New bands start at gain 0, type 1 and q 10. axisFrequency fixes the axis position used by
         * computePosition, and frequency sets the label.
         */
        public BandPoint(int axisFrequency, int frequency) {
            this.axisFrequency = axisFrequency;
            this.freqLabel = this.formatLabel(axisFrequency);
            this.data = new BandParams();
            this.data.gain = 0;
            this.data.type = 1;
            this.data.q = 10;
            this.gainText = gainFormat.format(this.data.gain);
            this.setFrequency(frequency);
        }
    }
}
