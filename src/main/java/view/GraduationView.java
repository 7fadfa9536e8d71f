/*
 * Draws a vertical scale of numbered tick lines into an offscreen bitmap that takes its size from
 * the graduation drawable. The constructor decodes the drawable only to read its width and height,
 * then replaces it with a blank bitmap of the same size. getGraduationBitmap turns max into a
 * label range and redraws only when that range differs from the previous call. Otherwise it
 * returns the same Bitmap object again, and each redraw returns a newly allocated one.
 */
package view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.fensaro.rotate.rotate.swat.R;

import bluetooth.util.DebugLog;

/**
 *   绘制 刻度表
 */

public class GraduationView {

	private Context context;

	private  Bitmap bitmap;
	private  Canvas canvas;
	private  int height = 800;   //高
	private  int width = 100;   //宽

	private  int lineStartX = width / 2;
	private Paint linePaint ;
	private Paint clearPaint ;
	private Paint textPaint;
	
	/**
	 * Starts at 0, so a first call with max 1 (value_max 0) matches it and returns the blank
	 * bitmap without drawing anything.
	 */
	private int lastMax;

	public GraduationView(Context context){
		this.context= context;
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.graduation);
		width=bitmap.getWidth();
		height=bitmap.getHeight();
		// Tick lines begin three quarters of the way across, leaving the left side free for the
		// labels.
		lineStartX = width * 3 / 4;

		DebugLog.logWithTag("GraduationView","width:"+width+" Height:"+height);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(Color.argb(0xff, 0xd8, 0xd8, 0xd8));

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		textPaint = new Paint();
		textPaint.setColor(Color.argb(0xff, 0x99, 0x99, 0x99));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setFakeBoldText(true);
		textPaint.setTextSize(20);

		initBitmap();
	}

	private void initBitmap() {
		// A fresh bitmap is allocated on each redraw, so bitmaps handed out earlier keep their old
		// scale.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
	}

	/**
	 * Labels run from max/2 down to -max/2; with max 0 or below the range is 7 to -7. An odd max
	 * rounds down, so 1 gives value_max 0 and the single label 0.
	 */
	public Bitmap getGraduationBitmap(int max) {
		int value_max = max / 2;
		if (max <= 0) {
			value_max = 7;
		}
		DebugLog.log( "getGraduation_bitmap max:" + max
				+ " value_max:" + value_max);
		
		//刻度表不变
		if(lastMax == value_max)
		{
			return bitmap;
		}
		else
		{
			lastMax = value_max;
		}

		initBitmap();
		canvas.drawColor(Color.TRANSPARENT);
		// The CLEAR mode sets every pixel to fully transparent.
		canvas.drawPaint(clearPaint);

		int value = value_max;
		// With height 800 and value_max 5, (800 - 24) / 10 gives 77 px. Eleven lines then run from
		// y=12 to y=782, and the division's remainder is left at the bottom. Math.max avoids
		// dividing by zero when value_max is 0.
		int step = (height - 12 * 2) / Math.max(value * 2, 1);
		// The loop draws 2*value_max+1 lines, counting down from value_max to -value_max.
		for (int i = 12; value >= -value_max; i += step) {
			// Each label's baseline sits 12 px below its line, starting at the left edge.
			canvas.drawText("" + value, 0, i+12, textPaint);
    		canvas.drawLine(lineStartX, i, width, i, linePaint);
			value--;
		}
 
		return bitmap;
	}
}
