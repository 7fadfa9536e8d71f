package com.fensaro.rotate.rotate.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

/**
 * Custom ListView. Upgraded Features: 1.Pull up to load more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private float lastY = -1; // save event's y
    private Scroller scroller; // used for scroll back
    private AbsListView.OnScrollListener outerScrollListener; // outer OnScrollListener
    private LoadMoreListener xListViewListener;

    // 显示header
    private RelativeLayout headerView;
    // footer view
    private XListViewFooter footer;

    private int totalItemCount;

    // is the view loading more
    private boolean isLoadingMore;

    // enable or disable load more
    private boolean pullLoadEnabled;

    // disable or enable pull refresh
    private boolean pullRefreshEnabled = true;
    private boolean isRefreshing = false;

    // is footerView add to ListView
    private boolean footerAdded = false;

    private int footerScrollingBack;

    public XListView(final Context context) {
        super(context);
        init(context);
    }

    public XListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // The footer must be added before the adapter is set, and the flag stops it being added
        // twice.
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer);
        }
        super.setAdapter(adapter);
    }

    private void init(final Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());
        // XListView need the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);
        footer = new XListViewFooter(context);
    }

    @Override
    public void setOnScrollListener(final OnScrollListener l) {
        outerScrollListener = l;

    }

    /**
     * enable or disable pull up load more feature.
     *
     * @param enable
     */
    public void setPullLoadEnable(final boolean enable) {
        pullLoadEnabled = enable;
        if (!pullLoadEnabled) {
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            isLoadingMore = false;
            footer.show();
            footer.setState(0);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!isLoadingMore) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    /**
     * enable or disable pull down refresh feature.
     *
     * @param enable
     */
    public void setPullRefreshEnable(final boolean enable) {
        pullRefreshEnabled = enable;
        // This list builds no header (it only loads more at the bottom), so with none there is
        // nothing to show or hide.
        if (headerView == null) {
            return;
        }
        if (!pullRefreshEnabled) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * stop refresh, reset header view.
     */
    public void stopRefresh() {
        if (isRefreshing == true) {
            isRefreshing = false;
        }


    }

    /**
     * stop load more, reset footer view.
     */
    public void stopLoadMore() {
        if (isLoadingMore == true) {
            isLoadingMore = false;
            footer.setState(0);
        }
    }

    private void updateFooterHeight(final float delta) {
        int height = footer.getBottomMargin() + (int) delta;
        if (pullLoadEnabled && !isLoadingMore) {
            // A 50 px pull is the threshold: past it the footer shows the release-to-load state,
            // and a release then starts loading.
            if (height > 50) {
                footer.setState(XListViewFooter.STATE_READY);
            } else {
                footer.setState(0);
            }
        }
        footer.setBottomMargin(height);

    }


    private void startLoadMore() {
        isLoadingMore = true;
        footer.setState(XListViewFooter.STATE_LOADING);
        if (xListViewListener != null) {
            xListViewListener.onLoadMore();
        }
    }

    private void resetFooter() {
        int bottomMargin = footer.getBottomMargin();
        if (bottomMargin > 0) {
            footerScrollingBack = 1;
            // Animates the margin back to 0; computeScroll applies each step.
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (lastY == -1) {
            lastY = ev.getRawY();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Only a pull on the last item, or a footer that is already open, grows the
                // footer. The drag distance is divided by OFFSET_RADIO, so it feels resistant.
                if (getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // the last item is showing, footer has shown or pull up.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // On UP or CANCEL the next event has to reset the reference y, so -1 marks it as
                // unset.
                lastY = -1; // reset

                if (getLastVisiblePosition() == totalItemCount - 1) {
                    // invoke load more.
                    if (pullLoadEnabled && !isLoadingMore && footer.getBottomMargin() > 50) {
                        startLoadMore();
                    }
                    resetFooter();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {

            // Only the footer scroll-back uses the scroller, so its current y is the footer
            // margin.
            if (footerScrollingBack != 0) {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
            onScrollEnd();
        }
        super.computeScroll();
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
        // send to user's listener
        this.totalItemCount = totalItemCount;
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * called on each step of the scroll-back animation.
     */
    private void onScrollEnd() {
    }

    private static final int SCROLL_DURATION = 400; // scroll back duration
    private static final float OFFSET_RADIO = 1.8f; // support iOS like pull
    // feature.

    public void setXListViewListener(final LoadMoreListener l) {
        xListViewListener = l;
    }

    public interface LoadMoreListener {
        /**
         * onLoadMore
         */
        void onLoadMore();
    }

}
