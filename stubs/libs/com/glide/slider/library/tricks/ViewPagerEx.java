// Small stand-in for the GlideSlider library's ViewPagerEx (the real artifact is not served by any
// registry); written from how this app calls it. ViewPagerEx.OnPageChangeListener is the inherited
// androidx ViewPager.OnPageChangeListener.
package com.glide.slider.library.tricks;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerEx extends ViewPager {
    public ViewPagerEx(Context context) { super(context); }

    public ViewPagerEx(Context context, AttributeSet attrs) { super(context, attrs); }
}
