/*
 * WebView subclass whose scroll overrides all delegate straight to WebView, so it scrolls exactly
 * like its parent class.
 */
package vn.galnodex.longan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebview extends WebView {

    /**
     * Both flags start false; only topReached has a setter.
     */
    private boolean topReached = false;
    private boolean bottomReached = false;

    public MyWebview(Context context) {
        super(context);
    }

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Returns the same range WebView itself computes.
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Forwards the over-scroll position and clamp flags unchanged.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Forwards the new and old scroll offsets unchanged.
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setTopReached(boolean topReached) {
        this.topReached = topReached;
    }
}
