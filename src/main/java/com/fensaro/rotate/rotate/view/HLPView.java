/*
 * Plots filter gain curves on a SurfaceView, with a log-frequency axis spanning three decades from
 * 20 Hz to 20 kHz and a dB axis from +20 down to -30. surfaceChanged derives every layout value
 * from the surface size. drawBackground then renders the labelled grid once into gridBitmap, and
 * updateView locks the surface, copies that grid and draws the curve on top. The curve comes
 * either from BiquadFilter responses of HlpData read from DeviceManager or, when response curves
 * are off, from a drawn cosine roll-off beside the current cutoff. The setters and refresh methods
 * change or reload hlpConfig and then redraw.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fensaro.rotate.rotate.swat.R;

import app.dsp.BiquadFilter;
import app.eq.DeviceManager;
import app.hlp.HlpData;
import log.AppLog;

public class HLPView extends SurfaceView implements SurfaceHolder.Callback{

    private Context context;
    private int viewWidth;
    private int viewHeight;
    private int topMargin;
    private int bottomMargin;
    private int leftMargin;
    private int rightMargin;
    private float zeroLineY;
    private float plotLeft;
    private float plotRight;
    private float bottomY;
    private float plotHeight;
    private float dbScale;
    /**
     * Frequencies of the vertical grid lines; all are multiples of 10, so the integer division in
     * freqToX loses nothing for them.
     */
    private int[] freqTicks = {20, 30, 40, 50, 60, 70, 80, 90, 100, 200, 300, 400, 500, 600, 700, 800, 900, 1000, 2000, 3000,
            4000, 5000, 6000, 7000, 8000, 9000, 10000, 20000};
    private Paint textPaint;
    private Paint activePaint;
    /**
     * Subtracted in freqToX so that 20 Hz, where log10(20/10) equals log10(2), lands exactly on
     * leftMargin.
     */
    private double log10Two = Math.log10(2.0);
    private boolean wideLayout;
    private Bitmap gridBitmap;


    private float dbStep;
    private float decadeWidth;
    private float ampStep;
    private Paint yellowPaint;
    private Paint purplePaint;
    private Paint greenPaint;
    private SurfaceHolder holder;
    /**
     * One entry per horizontal grid line, top to bottom, 5 dB apart; the blank entries leave every
     * other line unlabelled, so only multiples of 10 dB get text.
     */
    private static final String[] DB_LABELS = {
            "20",
            "",
            "10",
            "",
            "0",
            "",
            "-10",
            "",
            "-20",
            "",
            "-30"
    };
    private BiquadFilter responseCurve;
    private BiquadFilter compareCurve;
    private Path curvePath;
    private HlpData hlpConfig;
    public HLPView(final Context context) {
        this(context, null);
    }

    /**
     * Renders the static grid and labels into a new bitmap sized to the surface, so updateView
     * only has to copy it on each redraw; it must run after surfaceChanged has set the layout
     * values.
     */
    private void drawBackground() {
        int n;
        Canvas canvas;
        int gain_y;
        int freq;
        float freq_x;
        int suffix_n;
        String label;
        AppLog.log("start drawBackGround width:"+viewWidth);
        if(viewWidth == 0)//没有初始化尺寸，不作处理
            return;
        AppLog.log("drawBackGround start:");
        gridBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        gridBitmap.eraseColor(Color.argb(0, 0, 0, 0));
        canvas = new Canvas(gridBitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //  Draw ylabel dB
        canvas.drawText("Gain", 5,15, textPaint);
        // Eleven lines give ten gaps of dbStep each, from +20 dB at topMargin down to -30 dB at
        // the bottom of the plot.
        for (n = 0; n < 11; n++) {
            gain_y = (int) (topMargin + n * dbStep);
            canvas.drawLine(leftMargin, gain_y, viewWidth - rightMargin, gain_y, textPaint);
            canvas.drawText(DB_LABELS[n], 10, gain_y +15, textPaint);
        }
        //Draw unit of db
        final String dbstr = "[dB]";
        canvas.drawText(dbstr, 5, viewHeight - 5, textPaint);
        //Draw xlabel frequency
        //Vertical
        canvas.drawLine(leftMargin, topMargin, leftMargin, viewHeight - bottomMargin, textPaint);
        for (n = 0; n < freqTicks.length; n++) {
            freq_x = freqToX(freqTicks[n]);
            canvas.drawLine(freq_x, topMargin, freq_x, viewHeight - bottomMargin, textPaint);
            /*  Vertical axes labels  */
            suffix_n = (freqTicks[n] / 10);
            // Reduces the tick to its leading part so that only 20, 50, 100, 200, 500, 1K, 2K, 5K,
            // 10K and 20K get labels; for example 2000 gives 200, then 20, then 2.
            while (suffix_n > 10)
                suffix_n = suffix_n / 10;
            if ((suffix_n == 2) || (suffix_n == 5) || (suffix_n == 10)) {
                freq = freqTicks[n];
                if (freq >= 1000) {
                    label = "" + freq / 1000 + "K";
                } else {
                    label = "" + freq;
                }
                // wideLayout is set in surfaceChanged when the width exceeds twice the height,
                // leaving room for the unit after the 500 label.
                if (wideLayout && (freq == 500))
                    label += " [Hz]";

                canvas.drawText(label, freq_x-20, viewHeight - 5, textPaint);
            }
        }
        // Paints the grid and the current curve onto the surface right away.
        updateView();
    }
    //设置响应曲线hz与type
    private void drawResponse(HlpData config, Canvas canvas, Paint paint){
        // Loads both filters from the high and low settings of the given config and adds the
        // second into the first, so the drawn response is their sum.
        responseCurve.update(config.getHzHigh(), config.getHlpTypeHigh());
        compareCurve.update(config.getHz(), config.getHlpType());
        responseCurve.addResponse(compareCurve);

        /* Reset path prior to use. */
        curvePath.reset();
        // getScaledGain(n) is used as the x coordinate of response sample n; its scale comes from
        // BiquadFilter.setScale in surfaceChanged.
        curvePath.moveTo(BiquadFilter.getScaledGain(0), dbToY(responseCurve.getResponse(0)));
        boolean inPlot = false;
        // Points below -30 dB, the bottom grid line, are skipped with moveTo until the first
        // visible one; after that, the first point that falls below -30 dB ends the path, so only
        // the first visible run is drawn.
        for (int n = 1; n < 600; n++) {
            float response = responseCurve.getResponse(n);
            if (!inPlot) {
                if (response < -30) {
                    //低于-30dB的部分只移动，不画线
                    curvePath.moveTo(BiquadFilter.getScaledGain(n), dbToY(responseCurve.getResponse(n)));
                } else {
                    curvePath.lineTo(BiquadFilter.getScaledGain(n), dbToY(responseCurve.getResponse(n)));
                    inPlot = true;
                }
            } else if (response < -30) {
                break;
            } else {
                curvePath.lineTo(BiquadFilter.getScaledGain(n), dbToY(responseCurve.getResponse(n)));
            }
        }
        canvas.drawPath(curvePath, paint);
    }
    //db转换为Y坐标
    private float dbToY(double value) {
        // 20 dB maps to topMargin and each dB adds dbScale pixels; with dbScale 8.7, 0 dB gives
        // topMargin + 174, which is the fifth grid line.
        return (float) (topMargin + (20 - value) * dbScale);
    }


    //频率转换为X坐标
    private float freqToX(int frequency) {
        // Each factor of ten in frequency adds decadeWidth pixels; 1000 Hz gives log10(100) -
        // log10(2) ≈ 1.70 decades, and 20000 Hz gives exactly 3, which is the right edge.
        return (float) (leftMargin + decadeWidth * (Math.log10(frequency / 10) - log10Two));
    }
    /**
     * Full redraw of the surface; it returns early until surfaceChanged has supplied a size.
     */
    private void updateView() {
        AppLog.log("updateView width:"+viewWidth);
        if(viewWidth == 0)//没有初始化尺寸，不作处理
            return;
        //用lockCanvas()来获得SurfaceView 上的Canvas，而不是使用onDraw 传递的Canvas参数。
        Canvas canvas = holder.lockCanvas();
        // lockCanvas can return null while the surface is not ready, in which case nothing is
        // drawn and nothing has to be unlocked.
        if(canvas == null)
            return;
        //1、清除背景
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        //2、绘制网格背景
        if(gridBitmap != null)
            canvas.drawBitmap(gridBitmap, 0, 0, null);
        //分频所在点：
        float limiterX = freqToX(hlpConfig.getHz());
        // Start of the drawn roll-off: one sixth of a decade left of the cutoff when speakType is
        // 2, otherwise one sixth to the right.
        float x0 = limiterX;
        if(hlpConfig.getSpeakType() == 2){
            x0 -= decadeWidth/6;
        }else{
            x0 += decadeWidth/6;
        }
        //进行曲线绘制；
        curvePath.reset();
        float y0 = zeroLineY;

        // Real filter responses are drawn when enabled; otherwise the shape is drawn from the
        // cutoff and hlpType alone.
        if(DeviceManager.isResponseCurveEnabled()){
            //保证当前滤波器绘制在最上面
            if(DeviceManager.hasMultipleSpeakers()) {
                //绘制其他滤波器，黄色
                DeviceManager.init();
                // Each of the three configs is drawn in its own colour unless it has the current
                // speakType, in which case its colour is kept in activePaint for the current
                // curve.
                final HlpData config0 = DeviceManager.getInstance().getHlpData(0);
                if(config0.getSpeakType() != hlpConfig.getSpeakType()){//排除自己
                    drawResponse(config0, canvas, yellowPaint);
                }else{
                    activePaint = yellowPaint;
                }
                //紫色
                DeviceManager.init();
                final HlpData config1 = DeviceManager.getInstance().getHlpData(1);
                if(config1.getSpeakType() != hlpConfig.getSpeakType()){//排除自己
                    drawResponse(config1, canvas, purplePaint);
                }else{
                    activePaint = purplePaint;
                }
                //绿色
                DeviceManager.init();
                final HlpData config2 = DeviceManager.getInstance().getHlpData(2);
                if(config2.getSpeakType() != hlpConfig.getSpeakType()){//排除自己
                    drawResponse(config2, canvas, greenPaint);
                }else{
                    activePaint = greenPaint;
                }
                // The current config is drawn last so it sits on top of the others; activePaint
                // keeps its value between calls.
                drawResponse(hlpConfig, canvas, activePaint);
            }else{
                drawResponse(hlpConfig, canvas, yellowPaint);
            }
        }else{
            // hlpType 0 draws a flat line at 0 dB across the plot.
            if(hlpConfig.getHlpType() == 0){
                //直线
                curvePath.moveTo(leftMargin, y0);
                curvePath.lineTo(viewWidth - rightMargin, y0);
            }else if (hlpConfig.getSpeakType() == 2){
                if(x0 > leftMargin) {
                    curvePath.moveTo(leftMargin, y0);
                    curvePath.lineTo(x0, y0);
                }
                // A higher hlpType shortens each step and so steepens the slope; the 157 steps
                // cover about 157/52 ≈ 3 decades at type 1 and about 1.5 at type 2.
                float intervalX = decadeWidth/(52*hlpConfig.getHlpType());
                for(int i = 0; i < 157; i++){
                    x0 += intervalX;
                    // Each step drops by more than the one before, since 1 - cos(i/100) grows as
                    // i/100 runs from 0 to 1.56; points left of the plot only move the pen.
                    y0 += ampStep * (1-Math.cos((double)i/100));//余弦函数
                    //生成曲线
                    if (x0 < leftMargin){//x在原点以左
                        curvePath.moveTo(x0, y0);
                    }else{
                        curvePath.lineTo(x0, y0);
                    }
                    //越界退出
                    if(y0 > bottomY || x0 > plotRight)
                        break;
                }
            }else{
                // Mirror of the branch above: flat from the right edge to x0, then falling to the
                // left until it leaves the plot.
                if(x0 < plotRight) {
                    curvePath.moveTo(plotRight, y0);
                    curvePath.lineTo(x0, y0);
                }
                float intervalX = decadeWidth/(52*hlpConfig.getHlpType());
                for(int i = 0; i < 157; i++){
                    x0 -= intervalX;
                    y0 += ampStep * (1-Math.cos((double)i/100));//余弦函数
                    //生成曲线
                    if (x0 > plotRight){//x在绘图区以右
                        curvePath.moveTo(x0, y0);
                    }else{
                        curvePath.lineTo(x0, y0);
                    }
                    //越界退出
                    if(y0 > bottomY || x0 < leftMargin)
                        break;
                }
            }
            canvas.drawPath(curvePath, yellowPaint);
        }
        // Posts what was drawn since lockCanvas; every path that locked the canvas reaches this
        // line.
        holder.unlockCanvasAndPost(canvas);
    }

    /**
     * Re-reads the current HlpData from DeviceManager before redrawing, so a config that has been
     * replaced there is picked up.
     */
    public void refresh() {
        DeviceManager.init();
        hlpConfig = DeviceManager.getInstance().getCurrentHlpData();
        updateView();
    }
    public void onSpeakTypeChange() {
        DeviceManager.init();
        hlpConfig = DeviceManager.getInstance().getCurrentHlpData();
        AppLog.log("speakTypeChange:"+hlpConfig);
        updateView();
    }

    public HLPView(final Context context, final AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    public HLPView(final Context context, final AttributeSet attributeSet, final int defaultStyle) {
        super(context, attributeSet);
        this.context = context;
        DeviceManager.init();
        hlpConfig = DeviceManager.getInstance().getCurrentHlpData();
        responseCurve = new BiquadFilter(8, 20, 0, 0);
        compareCurve = new BiquadFilter(7, 20, 0, 0);
        //measure original point
        topMargin = 25;
        // Margins in pixels leave room for the dB labels on the left and the frequency labels
        // below.
        bottomMargin = 40;
        leftMargin = 70;
        rightMargin = 15;
        // *是用于绘制网格点以及字符

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(20);
        //曲线画笔颜色设置
        yellowPaint = new Paint();
        yellowPaint.setStrokeWidth(4);
        yellowPaint.setColor(context.getResources().getColor(R.color.coloryellow));
        yellowPaint.setStyle(Paint.Style.STROKE);
        yellowPaint.setTextSize(35);
        purplePaint = new Paint();
        purplePaint.setStrokeWidth(4);
        purplePaint.setColor(context.getResources().getColor(R.color.colorpurple));
        purplePaint.setStyle(Paint.Style.STROKE);
        purplePaint.setTextSize(35);
        greenPaint = new Paint();
        greenPaint.setStrokeWidth(4);
        greenPaint.setColor(context.getResources().getColor(R.color.colorgreen));
        greenPaint.setStyle(Paint.Style.STROKE);
        greenPaint.setTextSize(35);
        activePaint = yellowPaint;//初始为黄色
        curvePath = new Path();


        //构造surfaceHolder实例 顾名思义，它是用来处理surfaceView事件的
        holder = this.getHolder();
        // A translucent format lets the cleared, transparent areas show whatever lies behind the
        // view.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // Registers this view so surfaceChanged delivers the size that all drawing depends on.
        holder.addCallback(this);
    }

    //surface的创建周期前后都会调用这个方法
    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        // Example: 1000 by 500 gives dbStep (500 - 40 - 25) / 10 = 43.5, decadeWidth 915 / 3 = 305
        // in integer division, dbScale 8.7 and zeroLineY 199.
        viewWidth = width;
        viewHeight = height;

        dbStep = (viewHeight - bottomMargin -topMargin)/10.0f;//分为10格，每格5dB
        decadeWidth = (width - leftMargin - rightMargin) / 3;
        ampStep = dbStep/2;//半格
        wideLayout = (width > (height + height));
        // 0 dB is the fifth line from the top, where DB_LABELS and dbToY put it.
        zeroLineY = topMargin + dbStep*4;
        plotLeft = leftMargin;
        plotRight = width -rightMargin;
        bottomY = viewHeight - bottomMargin;
        plotHeight  = viewHeight - bottomMargin -topMargin;
        dbScale = dbStep/5;
        // Passes the same horizontal scale to BiquadFilter so that its getScaledGain x values line
        // up with freqToX.
        BiquadFilter.setScale(decadeWidth, leftMargin);
        AppLog.log("surfaceChanged:"+width+"h:"+height+" height_space:"+dbStep);
        // Rebuilds the grid bitmap for the new size and then redraws the whole view.
        drawBackground();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
    /**
     * Changes the current config in place and redraws without going back to DeviceManager.
     */
    public void setHlpHz(int hz){
        hlpConfig.setHz(hz);
        updateView();
    }
    public void setHlptype(int hlpType){
        hlpConfig.setHlpType(hlpType);
        updateView();
    }
    /**
     * DeviceManager switches its current speaker first, so the getCurrentHlpData that follows
     * returns the config for the new type.
     */
    public void setSpeakType(int speakType) {
        DeviceManager.init();
        DeviceManager.getInstance().setSpeakType(speakType);
        DeviceManager.init();
        hlpConfig = DeviceManager.getInstance().getCurrentHlpData();
        AppLog.log("setSpeakType:"+hlpConfig);
        updateView();
    }

}
