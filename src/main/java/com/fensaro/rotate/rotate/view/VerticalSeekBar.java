package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

/**
 * SeekBar that runs vertically when it is taller than wide, otherwise horizontally. It does this
 * by swapping measure specs, sizes and the drawing canvas so the base class lays out a horizontal
 * bar. onTouchEvent handles all touches itself: it maps the touch position to progress in
 * updateProgressFromTouch and reports start, stop and progress changes to one SeekBarListener.
 * Inside a scrolling container, a drag begins only after the touch moves past touchSlop.
 */
public class VerticalSeekBar extends SeekBar {

	public interface SeekBarListener {
        public void onStartTracking(VerticalSeekBar VSeekbar);

		public void onStopTracking(VerticalSeekBar VSeekbar);

        public void onProgressChanged(VerticalSeekBar vseekBar, int progress,
                                      boolean fromUser);

	}

	/** The name most screens implement: the same listener as SeekBarListener. */
	public interface OnSeekBarChangeVerticalListener extends SeekBarListener {
	}

	private boolean dragging;
	private int touchSlop;

	private float touchStart;

	private boolean inScrollingContainer = false;

	private SeekBarListener seekListener;



	/**
	 * Stops the parent, such as a scroll view, from taking over the rest of the gesture once a
	 * drag has begun.
	 */
	private void disallowParentIntercept() {
		final ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/**
	 * 实现分段进度条允许操作
	 * 根据进度的比例实现
	 */
	float baseProgress;//基准进度位置
	/**
	 * Converts the touch coordinate along the long side into a progress value. Example in vertical
	 * mode: height 500 with 20 px top and bottom padding gives trackLength 460, and a touch at y
	 * 135 gives (460 - 135 + 20) / 460 = 0.75, so progress is 75 of a max of 100, plus
	 * baseProgress.
	 */
	private void updateProgressFromTouch(final MotionEvent event) {
		int trackLength = 0;//表示当前显示的高度
		int pos = 0;
		int padding_top = getPaddingTop();
		int padding_bottom = getPaddingBottom();

		final float p = getHeight() > getWidth()? event.getY(): event.getX();
		final float progressPercent;
		//只有在拖动范围内才叠加基准进度
		float base = 0;

		if (getHeight() > getWidth()){
			//竖向模式
			trackLength = (getHeight()-padding_top-padding_bottom);//length
			pos = (int) p;
			if (pos > getHeight()-padding_bottom){
				// Below the track the value is 0, and above the view it is the full max;
				// baseProgress is added only for touches on the track.
				progressPercent = 0;
			}else if (pos >= 0){//0~trackLength 为显示进度条位置，否拖动范围左侧小于0为最小值，右侧大于view宽度为最大值
				// With pos measured from the top, pos = padding_top gives 100% and pos = trackLength +
				// padding_top gives 0%.
				progressPercent = (float)((trackLength-pos+padding_top))/(float)(trackLength);
				base = baseProgress;
			}else{
				progressPercent = 1;
			}
			setProgress((int) (base+(getMax() * progressPercent)));
		}else{
			//横向模式
			trackLength = (getWidth()-getPaddingLeft()-getPaddingRight());
			pos = (int) p;
			if (pos > getWidth() - getPaddingRight()) {//1，后空格
				// In horizontal mode the ends are reversed: past the right padding gives max and a
				// negative x gives 0.
				progressPercent = 1;
			} else if (pos >= 0) {
				// The track runs between the side paddings, so pos = padding left gives 0% and
				// pos = trackLength + padding left gives 100%.
				progressPercent = (float)(pos-getPaddingLeft())/(float)trackLength;
				base = baseProgress;
			}else{//前空格
				progressPercent = 0;
			}
			setProgress((int) (base+(getMax() * progressPercent)));

		}
	}



	public boolean isInScrollingContainer() {
		return inScrollingContainer;
	}

	public void setInScrollingContainer(final boolean inScrollingContainer) {
		this.inScrollingContainer = inScrollingContainer;
	}

    public void startDragging() {
        this.dragging = true;
        if (this.seekListener != null)
            this.seekListener.onStartTracking(this);
	}

	public void stopDragging() {
		this.dragging = false;
		if (this.seekListener != null)
			this.seekListener.onStopTracking(this);
	}

	public void setOnSeekBarChangeListener(final SeekBarListener l) {
		this.seekListener = l;
	}

	public VerticalSeekBar(final Context context) {
		super(context);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public VerticalSeekBar(final Context context, final AttributeSet attrs,
						   final int defStyle) {
		super(context, attrs, defStyle);
		// Inside a scrolling container a drag starts only once the touch has moved past
		// touchSlop, which every constructor sets.
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected synchronized void onDraw(final Canvas c) {
		// Rotating by -90 degrees and shifting by the height makes the horizontally drawn bar fill
		// from bottom to top.
		if (getHeight() > getWidth()) {//竖向
			/**
			 * Translate the canvas so the progress indicator will fill up from
			 * the bottom to the top.
			 */
			c.rotate(-90);
			c.translate(-getHeight(), 0);
		}
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(final int widthMeasureSpec,
										  final int heightMeasureSpec) {
		// The specs are passed swapped and the result swapped back, so the base class measures
		// along the long side.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
								 final int oldh) {
		// When vertical, the base class is given the sizes swapped, matching the rotated drawing
		// in onDraw.
		if (getHeight() > getWidth()) {
			super.onSizeChanged(h, w, oldh, oldw);
		} else {
			super.onSizeChanged(w, h, oldh, oldw);
		}

	}

	private float getTouchPosition(final MotionEvent event) {
		return (getHeight() > getWidth() ? event.getY() : event.getX());
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (!isEnabled())
			return false;

		// Every action returns true, so this view consumes all touch events while enabled.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// In a scrolling container, only the start point is recorded here; the drag begins
				// in ACTION_MOVE.
				if (isInScrollingContainer())
					this.touchStart = getTouchPosition(event);
				else {
					setPressed(true);
					invalidate();
					startDragging();
					updateProgressFromTouch(event);
					disallowParentIntercept();
					// Re-running onSizeChanged with the current size makes the base class
					// reposition the thumb for the new progress.
					onSizeChanged(getWidth(), getHeight(), 0, 0);
				}
			break;

			case MotionEvent.ACTION_MOVE:
				if (this.dragging) {
					updateProgressFromTouch(event);
				} else if (Math.abs(getTouchPosition(event) - this.touchStart) > this.touchSlop) {
					setPressed(true);
					invalidate();
					startDragging();
					updateProgressFromTouch(event);
					disallowParentIntercept();
				}
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				// The listener is told on every move with fromUser true, even before a drag has
				// started; setProgress has already reported once during updateProgressFromTouch.
				if (this.seekListener != null)
					this.seekListener.onProgressChanged(this, getProgress(),
							true);
				break;

			case MotionEvent.ACTION_UP:
				if (this.dragging) {
					updateProgressFromTouch(event);
					stopDragging();
					setPressed(false);
				} else {
					// A tap without a drag still runs a full start, update and stop cycle, so the
					// tapped position sets the progress.
					startDragging();
					updateProgressFromTouch(event);
					stopDragging();
				}
				onSizeChanged(getWidth(), getHeight(), 0, 0);
				invalidate();
				if (this.seekListener != null)
					this.seekListener.onProgressChanged(this, getProgress(),
							true);
				break;
		}
		return true;
	}

	@Override
	public synchronized void setProgress(final int progress) {
		super.setProgress(progress);
		// 刷新seekbar显示
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (this.seekListener != null)
			this.seekListener.onProgressChanged(this, getProgress(),
					isPressed());

	}

}
