// Small stand-in for the GlideSlider library's SliderLayout (the real artifact is not served by any
// registry); written from how this app calls it. A FrameLayout holding a ViewPagerEx of slide pages
// and a dot indicator. It auto-cycles (on by default) with a main-looper Handler at the set
// duration, wraps around at both ends, applies a preset page transformer and a description
// animation on page change.
package com.glide.slider.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.glide.slider.library.animations.BaseAnimationInterface;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Slides live in an inner PagerAdapter whose getItemPosition answers POSITION_NONE, so each add or
 * clear rebuilds every page, and whose views map lets animatePageChange find the leaving and the
 * entering page by position. Auto-cycling rests on one Runnable that moves to the next slide and
 * then posts itself again through schedule(). schedule() first removes any pending post, so only
 * one is queued. stopAutoCycle and detaching from the window remove that post, and so does a
 * touch-down while stopCyclingWhenTouch is set. Touch-up, attaching and setDuration post it again.
 * With three slides, moving next from position 2 gives (2 + 1) % 3 = 0.
 */
public class SliderLayout extends FrameLayout {
    public enum Transformer {
        Default, Fade, ZoomOut
    }

    public enum PresetIndicators {
        Center_Bottom(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL),
        Right_Bottom(Gravity.BOTTOM | Gravity.END),
        Left_Bottom(Gravity.BOTTOM | Gravity.START),
        Center_Top(Gravity.TOP | Gravity.CENTER_HORIZONTAL),
        Right_Top(Gravity.TOP | Gravity.END),
        Left_Top(Gravity.TOP | Gravity.START);

        final int gravity;

        PresetIndicators(int gravity) {
            this.gravity = gravity;
        }
    }

    private final ViewPagerEx pager;
    private final SliderAdapter adapter = new SliderAdapter();
    private final PagerIndicator presetIndicator;
    private PagerIndicator indicator;
    private BaseAnimationInterface animation;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long duration = 4000;
    private boolean autoCycle = true;
    private boolean stopCyclingWhenTouch = true;
    private int lastPosition;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            moveNextPosition(true);
            schedule();
        }
    };

    public SliderLayout(Context context) { this(context, null); }

    public SliderLayout(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SliderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPagerEx(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(adapter);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { animatePageChange(position); }
        });
        presetIndicator = new PagerIndicator(context);
        int margin = (int) (8 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                PresetIndicators.Center_Bottom.gravity);
        lp.setMargins(margin, margin, margin, margin);
        addView(presetIndicator, lp);
        setCustomIndicator(presetIndicator);
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        adapter.sliders.add(slider);
        adapter.notifyDataSetChanged();
    }

    public void removeAllSliders() {
        adapter.sliders.clear();
        adapter.notifyDataSetChanged();
        lastPosition = 0;
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener l) { pager.addOnPageChangeListener(l); }

    public void removeOnPageChangeListener(ViewPagerEx.OnPageChangeListener l) { pager.removeOnPageChangeListener(l); }

    // ---- auto cycling ----

    public void startAutoCycle() {
        autoCycle = true;
        schedule();
    }

    public void stopAutoCycle() {
        autoCycle = false;
        handler.removeCallbacks(cycle);
    }

    public void setDuration(long period) {
        duration = period;
        if (autoCycle) {
            schedule();
        }
    }

    public void stopCyclingWhenTouch(boolean stop) { stopCyclingWhenTouch = stop; }

    private void schedule() {
        handler.removeCallbacks(cycle);
        if (autoCycle) {
            handler.postDelayed(cycle, duration);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopCyclingWhenTouch && autoCycle) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(cycle);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                schedule();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    // ---- position ----

    public int getCurrentPosition() { return pager.getCurrentItem(); }

    public void setCurrentPosition(int position) { setCurrentPosition(position, true); }

    public void setCurrentPosition(int position, boolean smooth) { pager.setCurrentItem(position, smooth); }

    public void moveNextPosition() { moveNextPosition(true); }

    /** Next slide; from the last one it wraps to the first. */
    public void moveNextPosition(boolean smooth) {
        int count = adapter.getCount();
        if (count > 0) {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % count, smooth);
        }
    }

    public void movePrevPosition() { movePrevPosition(true); }

    /** Previous slide; from the first one it wraps to the last. */
    public void movePrevPosition(boolean smooth) {
        int count = adapter.getCount();
        if (count > 0) {
            pager.setCurrentItem((pager.getCurrentItem() - 1 + count) % count, smooth);
        }
    }

    // ---- look ----

    public void setPresetTransformer(Transformer transformer) {
        ViewPager.PageTransformer t = null;
        if (transformer == Transformer.ZoomOut) {
            t = (page, pos) -> {
                float a = Math.min(1f, Math.abs(pos));
                float scale = 1f - 0.15f * a;
                page.setScaleX(scale);
                page.setScaleY(scale);
                page.setAlpha(1f - 0.5f * a);
            };
        } else if (transformer == Transformer.Fade) {
            t = (page, pos) -> {
                page.setTranslationX(-pos * page.getWidth());
                page.setAlpha(Math.max(0f, 1f - Math.abs(pos)));
            };
        } else {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                page.setScaleX(1f);
                page.setScaleY(1f);
                page.setAlpha(1f);
                page.setTranslationX(0f);
            }
        }
        pager.setPageTransformer(true, t);
    }

    public void setPresetIndicator(PresetIndicators preset) {
        LayoutParams lp = (LayoutParams) presetIndicator.getLayoutParams();
        lp.gravity = preset.gravity;
        presetIndicator.setLayoutParams(lp);
        setCustomIndicator(presetIndicator);
    }

    /** Makes indicator follow this slider's pager; the built-in indicator is hidden while another is used. */
    public void setCustomIndicator(PagerIndicator newIndicator) {
        if (indicator != null && indicator != newIndicator) {
            indicator.setViewPager(null);
        }
        indicator = newIndicator;
        presetIndicator.setVisibility(newIndicator == presetIndicator
                && presetIndicator.getIndicatorVisibility() == PagerIndicator.IndicatorVisibility.Visible
                ? View.VISIBLE : newIndicator == presetIndicator ? View.INVISIBLE : View.GONE);
        newIndicator.setViewPager(pager);
    }

    public PagerIndicator getPagerIndicator() { return indicator; }

    public void setIndicatorVisibility(PagerIndicator.IndicatorVisibility v) { indicator.setIndicatorVisibility(v); }

    public void setCustomAnimation(BaseAnimationInterface animation) { this.animation = animation; }

    private void animatePageChange(int position) {
        View old = adapter.views.get(lastPosition);
        View next = adapter.views.get(position);
        lastPosition = position;
        if (animation == null || old == next) {
            return;
        }
        if (old != null) {
            animation.onPrepareCurrentItemLeaveScreen(old);
            animation.onCurrentItemDisappear(old);
        }
        if (next != null) {
            animation.onPrepareNextItemShowInScreen(next);
            animation.onNextItemAppear(next);
        }
    }

    /** One page per slide, built by the slide's getView(); rebuilt on every data change. */
    private static final class SliderAdapter extends PagerAdapter {
        final List<BaseSliderView> sliders = new ArrayList<>();
        final SparseArray<View> views = new SparseArray<>();

        @Override
        public int getCount() { return sliders.size(); }

        @Override
        public boolean isViewFromObject(View view, Object object) { return view == object; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = sliders.get(position).getView();
            container.addView(v);
            views.put(position, v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (views.get(position) == object) {
                views.remove(position);
            }
        }

        @Override
        public int getItemPosition(Object object) { return POSITION_NONE; }
    }
}
