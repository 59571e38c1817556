/*
 * A SliderLayout whose swiping can be switched off. When swiping is disabled, it intercepts every
 * touch and consumes it in onTouchEvent. Neither the slider logic nor its children then react.
 */
package vn.galnodex.longan.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.glide.slider.library.SliderLayout;

public class MySliderLayout extends SliderLayout {
    /**
     * Defaults to true, so the view behaves as a plain SliderLayout until setSwipeEnable(false) is
     * called.
     */
    private boolean swipeEnabled = true;

    public MySliderLayout(Context context) {
        super(context);
    }

    public MySliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning true sends the rest of the gesture to this view's onTouchEvent, which also
            // swallows it.
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return true;
        }
    }

    public void setSwipeEnable(boolean isEnable) {
        swipeEnabled = isEnable;
    }
}
