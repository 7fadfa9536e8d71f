/*
 * Draws a row of volume-driven bars, each stacked from short segments rising from a baseline at
 * two thirds of the view height, with a fading reflection 30px below. onMeasure sets the sizes
 * that drawing uses, so it must run before the first useful draw. setVolume and setMaxVolume both
 * divide by 4 to stay on one scale. Each frame picks a random height scaled by volume/maxVolume. A
 * Handler message loop redraws every 200ms until stopRefresh removes it.
 */
package com.sz.fensaro.ewaylink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import bluetooth.util.DebugLog;

/**
 * 音频频谱显示控件
 */
public class MusicDanceView extends View {
    int viewWidth; // 画布的宽度控件宽度
    int viewHeight; // 画布的高度控件高度
    int barGap; // 2个柱形的间隔
    int barWidth; // 柱形的宽度
    Paint barPaint;
    Paint shadowPaint;//阴影条目
    /**
     * Set at the start of each onDraw so drawBar can paint on it; it is only meaningful during
     * that draw.
     */
    Canvas canvas;
    // 声音值
    public double volume = 0.0;
    //最大频谱的声音值
    private int maxVolume = 10;
    // 频谱数量
    private int barCount = 40;
    // 是否开启频谱效果
    public boolean spectrumSwitch = false;
    // 上一次测量的宽高，测量结果为0时使用
    public static int lastWidth;
    /**
     * Static, so every instance shares the last nonzero size measured by any of them.
     */
    public static int lastHeight;

    // 设置最大声音值
    public void setMaxVolume(int volume) {
        // Stores a quarter of the given maximum, matching setVolume, which also divides by 4, so
        // the two stay on the same scale.
        maxVolume = volume / 4;
    }

    /**
     * Each message invalidates the view and posts the next one 200ms later, giving a steady redraw
     * loop until stopRefresh removes message 0: the switch going off or the view leaving its
     * window.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            postInvalidate();
            sendEmptyMessageDelayed(0, 200);
        }
    };

    public MusicDanceView(Context context) {
        super(context);

    }

    public MusicDanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns early on an unchanged value, so repeated calls neither restart nor stop the loop
     * twice.
     */
    public void setSpectrumSwitch(boolean sc) {
        DebugLog.log("====setSpectrumSwitch==" + sc);
        if (spectrumSwitch == sc) {
            return;
        }
        spectrumSwitch = sc;
        if (spectrumSwitch) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    /**
     * Positive inputs below 4 give values in (0,1), which become 1 so quiet input still draws. For
     * example, v=2 gives 0.5, which becomes 1. With the switch off this only starts redraws, and
     * the bars stay flat.
     */
    public void setVolume(double v) {
        volume = v / 4;
        if (volume < 1 && volume > 0) {
            volume = 1;
        }
        if (!spectrumSwitch) {
            startRefresh();
        }
    }

    public boolean getSpectrumSwitch() {
        return spectrumSwitch;
    }

    public double getVolume() {
        return volume;
    }

    // 频谱的高度
    int[] barHeights = new int[barCount - 1];

    // 频谱的颜色值
    String[] spectrumColors = {"#03FC6C", "#02FD27", "#1BFE01", "#80FD02",
            "#C5FE01", "#FCE903", "#FDA502", "#FD6602", "#FD3A02", "#FF1300"};

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // New paints are made each frame; drawBar reassigns their colors and alpha before every
        // rectangle.
        barPaint = new Paint();
        shadowPaint = new Paint();
        this.canvas = canvas;
        barPaint.setColor(0xff0000FF);
        shadowPaint.setColor(0xff0000FF);

        drawAllBars();
    }

    private void drawAllBars() {
        // 只绘制能完全放入控件宽度的柱形
        for (int i = 0; i <= barCount - 2; i++) {
            // Example: viewWidth 800 gives barWidth 20, barGap 2 and a stride of 22. Bar i fits
            // while 22*(i+1) <= 800, so 36 of the 39 indices are drawn.
            if ((barGap + barWidth) * (i + 1) <= viewWidth) {
                drawBar(i);
            }
        }
    }

    // 绘制第n个频谱柱及其倒影
    private void drawBar(int n) {
        // Bars start at multiples of the stride, with the gap on each bar's right.
        int baseX = (barWidth + barGap) * n;//每个频谱的一点x距离
        // Each segment step is three quarters of the bar width, at least 1 so a view narrower than
        // 80px still divides by it; with barWidth 20 it is 15 (5 + 10).
        int mBarWidth = Math.max(barWidth / 4 + barWidth / 2, 1);
        //计算出频谱最大高度可以显示多少个频谱
        int barTotalCount = viewHeight * 2 / mBarWidth / 3;
        //计算出目前高度会显示多少个频谱
        int showRateBarCount = (int) (viewHeight * 2 * (Math.random() * (volume / maxVolume)) / 3) / mBarWidth;
        // The idle state draws one block, half a bar width tall, in the first color just above the
        // baseline. Its reflection is 30px lower at alpha 140.
        if (volume <= 0 || !spectrumSwitch) {
            barPaint.setColor(Color.parseColor(spectrumColors[0]));
            canvas.drawRect(baseX, viewHeight * 2 / 3 - barWidth / 2, baseX
                    + barWidth, viewHeight * 2 / 3, barPaint);
            shadowPaint.setColor(Color.parseColor(spectrumColors[0]));
            shadowPaint.setAlpha(140);
            canvas.drawRect(baseX, viewHeight * 2 / 3 - barWidth / 2 + 30, baseX
                    + barWidth, viewHeight * 2 / 3 + 30, shadowPaint);
        } else {
            // Segment i sits mBarWidth*i above the baseline and is barWidth/2 tall. With barWidth
            // 20 that is a 10px segment every 15px, leaving 5px gaps.
            for (int i = 0; i < showRateBarCount; i++) {
                // The color is picked by the segment's fraction of the full height, in tenths.
                // With viewHeight 300 and barTotalCount 13, segments 0-1 get color 0, segment 2
                // (0.15) gets color 1, and segment 12 (0.92) gets color 9.
                if (i / (float) barTotalCount < 0.1) {
                    barPaint.setColor(Color.parseColor(spectrumColors[0]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[0]));
                } else if (i / (float) barTotalCount < 0.2) {
                    barPaint.setColor(Color.parseColor(spectrumColors[1]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[1]));
                } else if (i / (float) barTotalCount < 0.3) {
                    barPaint.setColor(Color.parseColor(spectrumColors[2]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[2]));
                } else if (i / (float) barTotalCount < 0.4) {
                    barPaint.setColor(Color.parseColor(spectrumColors[3]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[3]));
                } else if (i / (float) barTotalCount < 0.5) {
                    barPaint.setColor(Color.parseColor(spectrumColors[4]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[4]));
                } else if (i / (float) barTotalCount < 0.6) {
                    barPaint.setColor(Color.parseColor(spectrumColors[5]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[5]));
                } else if (i / (float) barTotalCount < 0.7) {
                    barPaint.setColor(Color.parseColor(spectrumColors[6]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[6]));
                } else if (i / (float) barTotalCount < 0.8) {
                    barPaint.setColor(Color.parseColor(spectrumColors[7]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[7]));
                } else if (i / (float) barTotalCount < 0.9) {
                    barPaint.setColor(Color.parseColor(spectrumColors[8]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[8]));
                } else {
                    barPaint.setColor(Color.parseColor(spectrumColors[9]));
                    shadowPaint.setColor(Color.parseColor(spectrumColors[9]));
                }
                canvas.drawRect(baseX,
                        (viewHeight * 2 / 3) - (mBarWidth * i) - barWidth / 2, baseX
                                + barWidth, (viewHeight * 2 / 3 - (mBarWidth * i)),
                        barPaint);//画矩形
                //alpha的步伐值
                int alphaSpace = (viewHeight / 3) / mBarWidth - 2;
                // The reflection fades by alphaSpace per segment. With viewHeight 300 and step 15,
                // alphaSpace is 100/15-2 = 4, giving alpha 150, 146, 142 and so on.
                shadowPaint.setAlpha(150 - alphaSpace * i);
                canvas.drawRect(baseX,
                        (viewHeight * 2 / 3) + (mBarWidth * i) - barWidth / 2 + 30, baseX
                                + barWidth, (viewHeight * 2 / 3 + (mBarWidth * i)) + 30,
                        shadowPaint);//画矩形
            }
            //进入声音减弱状态
            if (showRateBarCount >= barHeights[n]) {
                // A new high count is taken at once.
                barHeights[n] = showRateBarCount;
            } else {
                // Otherwise the stored count falls by one per drawn frame.
                barHeights[n] = barHeights[n] - 1;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used whatever the mode. A 0x0 pass, as happens before layout, falls
        // back to the shared last size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (viewHeight == 0 && viewWidth == 0) {
            viewWidth = lastWidth;
            viewHeight = lastHeight;
        } else {
            lastWidth = viewWidth;
            lastHeight = viewHeight;
        }
        barGap = viewWidth / barCount / 10;
        // Integer division by 40 bars: width 800 gives barWidth 20 and barGap 2. Widths under 40
        // give 0 for both.
        barWidth = viewWidth / barCount;
    }

    private void stopRefresh() {
        // Message 0 is the only message the handler posts, so this ends the loop.
        handler.removeMessages(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The redraw loop ends with the view, whether the switch is on or setVolume started it.
        stopRefresh();
        super.onDetachedFromWindow();
    }

    public void startRefresh() {
        // Removing first keeps a single message chain, so repeated calls never speed up the 200ms
        // rate.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }
}
