/*
 * WebView that sorts each scroll change into three cases: reaching the bottom, reaching the top,
 * or an ordinary scroll. It reports exactly one of them to the listener set by
 * setOnScrollChangeListener. With no listener it behaves like a plain WebView.
 */
package com.brinovik.bigfish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 能通知滚动到顶部、底部的WebView
 */
public class ScrollWebView extends WebView {

    private OnScrollChangeListener mOnScrollChangeListener;

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        mOnScrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangeListener == null) {
            return;
        }
        // 内容的实际高度
        float contentHeight = getContentHeight() * getScale();
        // Content height times scale gives the rendered height in pixels. The bottom counts as
        // reached when at most one pixel remains below the view: content 2000, view 800 and t 1200
        // give 0, so onPageEnd fires. Bottom is checked before top, so a page shorter than the
        // view reports onPageEnd even at t 0.
        if (contentHeight - (getHeight() + t) <= 1) {
            mOnScrollChangeListener.onPageEnd(l, t, oldl, oldt);
        } else if (t == 0) {
            mOnScrollChangeListener.onPageTop(l, t, oldl, oldt);
        } else {
            mOnScrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onPageEnd(int l, int t, int oldl, int oldt);

        void onPageTop(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
