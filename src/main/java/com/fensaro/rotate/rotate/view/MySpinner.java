package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import log.AppLog;

/**
 * A Spinner that fires onItemSelected even when the chosen position is already selected.
 */
public class MySpinner extends AppCompatSpinner {
    public MySpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MySpinner(Context context) {
        super(context);
    }

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // The check must be made before super.setSelection changes the selected position.
        boolean sameSelected = position == getSelectedItemPosition();

        super.setSelection(position);
        //重写setSelection，当设置位置的item不变化时回调onItemSelected事件
        if (sameSelected && getOnItemSelectedListener() != null) {
            // Spinner does not call the OnItemSelectedListener if the same item is selected in SpinnerDialog, so do it manually now
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {

        boolean sameSelected = position == getSelectedItemPosition();

        super.setSelection(position, animate);

        if (sameSelected && getOnItemSelectedListener() != null) {

            // Spinner does not call the OnItemSelectedListener if the same item is selected in SpinnerDialog, so do it manually now

            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());

        }

    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        AppLog.log("gainFocus:"+focused+" direction:"+direction+previouslyFocusedRect);
    }
}
