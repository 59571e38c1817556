// Small stand-in for the GlideSlider library's PagerIndicator (the real artifact is not served by
// any registry); written from how this app calls it. A horizontal row of dots, one per slide,
// that follows the pager it is attached to; dots come from two drawables or two colours.
package com.glide.slider.library.indicators;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.tricks.ViewPagerEx;

public class PagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    public enum IndicatorVisibility {
        Visible, Invisible
    }

    private ViewPagerEx pager;
    private PagerAdapter adapter;
    private int selectedRes;
    private int unselectedRes;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = 0x88FFFFFF;
    private IndicatorVisibility indicatorVisibility = IndicatorVisibility.Visible;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() { redraw(); }
    };

    public PagerIndicator(Context context) { this(context, null); }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /** Follows pager (pages and selection); passing null detaches. */
    public void setViewPager(ViewPagerEx viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(this);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter = null;
        }
        pager = viewPager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            adapter = pager.getAdapter();
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }
        redraw();
    }

    public void setIndicatorStyleResource(int selected, int unselected) {
        selectedRes = selected;
        unselectedRes = unselected;
        redraw();
    }

    public void setDefaultIndicatorColor(int selected, int unselected) {
        selectedColor = selected;
        unselectedColor = unselected;
        selectedRes = 0;
        unselectedRes = 0;
        redraw();
    }

    public void setIndicatorVisibility(IndicatorVisibility visibility) {
        indicatorVisibility = visibility;
        setVisibility(visibility == IndicatorVisibility.Visible ? VISIBLE : INVISIBLE);
    }

    public IndicatorVisibility getIndicatorVisibility() { return indicatorVisibility; }

    /** Rebuilds one dot per page and marks the current one. */
    public void redraw() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            addView(dot, lp);
        }
        select(pager == null ? 0 : pager.getCurrentItem());
    }

    private void select(int position) {
        int size = (int) (7 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = (ImageView) getChildAt(i);
            boolean on = i == position;
            int res = on ? selectedRes : unselectedRes;
            if (res != 0) {
                dot.setImageResource(res);
            } else {
                GradientDrawable d = new GradientDrawable();
                d.setShape(GradientDrawable.OVAL);
                d.setColor(on ? selectedColor : unselectedColor);
                d.setSize(size, size);
                dot.setImageDrawable(d);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) { select(position); }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
