/*
 * Horizontal scroll view with a polling runnable that, while the scroll x keeps changing, records
 * it and reposts itself every checkDelay milliseconds; it stops reposting once two reads match.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ScrollViewCustom extends HorizontalScrollView {

	private int lastScrollX;
	private int checkDelay = 100;
	
	public interface OnScrollStopListener {
	}
	private int scrollOffset = 0;


	public void setOnScrollStopListner(OnScrollStopListener onScrollStopListener) {
		
	}
	

	public ScrollViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	private Runnable scrollStopChecker = new Runnable() {
			public void run(){
			int newPosition = getScrollX();
				if(lastScrollX - newPosition == 0){
				}else{
					lastScrollX = getScrollX();
					postDelayed(scrollStopChecker, checkDelay);
				}
		}
	};
}
