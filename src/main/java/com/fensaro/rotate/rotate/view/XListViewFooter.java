/*
 * Footer view that inflates the footer layout into itself. It lets its owner collapse or expand
 * the content, adjust its bottom margin and switch between a hint text and a progress indicator.
 * Every method acts on the views found in initView, so both constructors call it first.
 */
package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensaro.rotate.rotate.swat.R;

/**
 * XListView脚
 * 
 */
public class XListViewFooter extends LinearLayout {
	private Context context;
	private View contentView;
	private View progressBar;
	private TextView hintView;

	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 初始化
	 * @param context
     */
	private void initView(Context context) {
		this.context = context;
		// Inflated without a parent and then added, so its layout params are set explicitly
		// afterwards to fill the width.
		LinearLayout moreView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


		contentView = moreView.findViewById(R.id.xlistview_footer_content);
		progressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView)moreView.findViewById(R.id.xlistview_footer_hint_textview);
	}
	
	
	/**
	* 隐藏此View
	*/
	public void hide(){
		// Height 0 keeps the footer in place while it takes no space; show restores wrap height.
		// The cast expects the content's params to be LinearLayout params.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}
	

	/**
	* 显示此View
	*/
	public void show(){
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	/**
	 * 构造方法
	 * @param context
	 * @param attrs
     */
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		
	}
	
	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		return lp.bottomMargin;
	}
	
    /**
     * 设置底部的间距值
     * @param height - 底部间距值
     */
	public void setBottomMargin(int height) {
		// Negative heights are ignored, leaving the previous margin.
		if (height < 0) return ;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}
	
	/**
	 * 设置View的状态
	 *
	 * @param state - View的状态
     */
	public void setState(int state) {
		// Both views are hidden first, so each state shows only its own view; any value other than
		// the two constants shows the normal hint.
		hintView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintView.setVisibility(View.INVISIBLE);
		if (state == STATE_READY) {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.VISIBLE);
			hintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}
	
	
}
