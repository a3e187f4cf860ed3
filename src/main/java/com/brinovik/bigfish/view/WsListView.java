/*
 * ListView that raises two events on a listener. A pull refresh fires when the user drags down far
 * enough from the top and releases. A load-more fires when scrolling stops with the last row
 * visible. mState lets only one of these run at a time, and the caller must call completeRefresh
 * when its work ends, or no further event fires.
 */
package com.brinovik.bigfish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滚动到底部加载更多的ListView
 */
public class WsListView extends ListView implements AbsListView.OnScrollListener {

    private static final int STATE_IDLE = 0;
    private static final int STATE_REFRESHING = 1;
    private static final int STATE_LOADING_MORE = 2;

    /**
     * Stays at refreshing or loading more until completeRefresh sets it back to idle.
     */
    private int mState = STATE_IDLE;
    private OnRefreshListener mOnRefreshListener;

    // 按下时的位置，不在顶部按下时为-1
    private float mDownY = -1;
    // 触发刷新的下拉距离
    private int mPullDistance;

    public WsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60 dp in pixels; for example, 180 px on a screen with density 3.
        mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 刷新或加载更多结束
     */
    public void completeRefresh() {
        mState = STATE_IDLE;
    }

    /**
     * The list is at the top when position 0 is the first visible row and its top is not above the
     * top padding. An empty list also counts as at the top.
     */
    private boolean isAtTop() {
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull is tracked only when the press starts with the list at the top; otherwise
                // -1 blocks the release check.
                mDownY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                // Distance is measured at release. A drag that goes down 70 dp and comes back to
                // 50 dp does not refresh, and the list must still be at the top when the finger
                // lifts.
                if (mDownY >= 0 && ev.getY() - mDownY > mPullDistance && isAtTop()
                        && mState == STATE_IDLE && mOnRefreshListener != null) {
                    mState = STATE_REFRESHING;
                    mOnRefreshListener.onPullRefresh();
                }
                mDownY = -1;
                break;
        }
        // The touch event is always passed on, so normal scrolling still works during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount() > 0 keeps an empty list from asking for more. Loading starts only after
        // scrolling has stopped, not while the user is still flinging.
        if (scrollState == SCROLL_STATE_IDLE && mState == STATE_IDLE && mOnRefreshListener != null
                && getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
            mState = STATE_LOADING_MORE;
            mOnRefreshListener.onLoadingMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface OnRefreshListener {
        void onPullRefresh();

        void onLoadingMore();
    }
}
