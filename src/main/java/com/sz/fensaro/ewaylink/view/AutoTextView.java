package com.sz.fensaro.ewaylink.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字自适应长度的TextView
 */
@SuppressLint("AppcompatCustomView")
public class AutoTextView extends TextView {
    private Paint textPaint;
    /**当前文字大小，单位px*/
    private float currentTextSize;

    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shrinks the text size after drawing if the text is wider than the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text = getText().toString();
        int textHeight = getHeight();
        fitText(text, textHeight);
    }

    /**
     * @param text       TextView中的文字内容
     * @param textHeight TextView控件的高度
     */
    private void fitText(String text, int textHeight) {
        // A negative height is rejected, yet zero passes and an empty string measures zero width,
        // so setTextSize still runs with the unchanged size.
        if (text == null || textHeight < 0) {
            return;
        }
        // Copies the view's paint so shrinking the measuring paint does not change the drawn text
        // until setTextSize is called.
        textPaint = new Paint();
        // 将原view的画笔属性赋给自定义的paint
        textPaint.set(this.getPaint());
        // 获取View文字显示的屏幕宽度。
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Padding wider than the view leaves no room rather than a negative one, which no size
        // could reach.
        int availableWidth = Math.max(viewWidth, 0);
        // 每个文字所占的大小
        float[] widths = new float[text.length()];
        Rect bounds = new Rect();
        // 获取文字所占的大小 并赋给bounds
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // 获取文字所占的宽度
        int textWidth = bounds.width();

        // Starts from the current size; each pass lowers it by 1px and measures again as the sum
        // of per-character widths, so text 20px too wide at 30px may end near 28px.
        currentTextSize = this.getTextSize();
        // 判断是否超出父View文字显示的范围，超出，则字体变小
        while (textWidth > availableWidth) {
            currentTextSize -= 1.0f;
            textPaint.setTextSize(currentTextSize);
            // 计算新的文字所占宽度
            textPaint.getTextWidths(text, widths);
            float totalWidth = 0;
            for (float width : widths) {
                totalWidth += width;
            }
            textWidth = (int) totalWidth;
        }
        //px，字体大小
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentTextSize);
    }
}
