/*
 * A ListView that measures itself against a very large AT_MOST height, so it reports a height tall
 * enough for all of its rows rather than the height its parent offers.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BTListView extends ListView {
    public BTListView(Context context) {
        super(context);
    }

    public BTListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BTListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see ListView#onMeasure(int, int)
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because a MeasureSpec keeps its mode in the top two
        // bits and the size in the rest.
        int expandSpec = MeasureSpec.makeMeasureSpec(
                Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
