/*
 * A ViewPager whose paging can be switched off with setSwipeEnable. When paging is disabled, it
 * neither intercepts nor handles touches. Returning false lets events reach child views or go back
 * to the parent instead of turning pages.
 */
package vn.galnodex.longan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    /**
     * Starts enabled, so the view acts as a normal ViewPager by default.
     */
    private boolean swipeEnabled = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setSwipeEnable(boolean isEnable) {
        swipeEnabled = isEnable;
    }
}
