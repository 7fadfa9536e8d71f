/*
 * A ListView whose onMeasure discards the height constraint from the parent; its three
 * constructors only pass through to ListView.
 */
package com.sz.fensaro.ewaylink;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BTListView extends ListView
{
	public BTListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

	}

	public BTListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public BTListView(Context context)
	{
		super(context);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// let the list take the full height of its content
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		        MeasureSpec.AT_MOST);
		// The size is shifted right by two because MeasureSpec keeps the mode in the top two bits
		// of the int.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
