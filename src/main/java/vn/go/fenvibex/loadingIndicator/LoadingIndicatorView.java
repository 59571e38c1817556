/*
 * Wraps a BaseLoadingIndicator drawable in a View. The constructor colours the drawable and
 * registers this view as its callback, onSizeChanged gives it square bounds centred in the padded
 * area, and onDraw paints it. Attach, detach and visibility events all feed the animation state:
 * updateAnimation starts the indicator only while the view is both attached and shown, and stops
 * it in every other case.
 */
package vn.go.fenvibex.loadingIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import vn.go.fenvibex.loadingIndicator.threeDots.ThreeDotsIndicator;

/**
 * Shows a loading indicator (three pulsing dots) centred in a square inside its padding. It
 * animates only while it is attached and shown, so setting it GONE also stops the animators.
 */
public class LoadingIndicatorView extends View {

    private final BaseLoadingIndicator indicator;

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicator = new ThreeDotsIndicator();
        indicator.setColor(Color.parseColor("#1E88E5"));
        // With this view as the callback, the drawable's redraw requests come back here, and
        // verifyDrawable below must accept the drawable or those invalidations are dropped.
        indicator.setCallback(this);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        // Example: a 300x200 view with 10 px padding on every side gives width 280, height 180,
        // size 180, left 10 + 50 = 60, top 10, so the bounds are 60,10 to 240,190.
        int size = Math.min(width, height);
        int left = getPaddingLeft() + (width - size) / 2;
        int top = getPaddingTop() + (height - size) / 2;
        indicator.setBounds(left, top, left + size, top + size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        indicator.draw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops directly instead of going through updateAnimation, so the indicator halts however
        // the attach and shown checks report during detaching.
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // This runs when this view or any ancestor changes visibility, and isShown checks the
        // whole parent chain, so hiding a parent also stops the animation.
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    private void updateAnimation() {
        // Called from the super constructor too, before the indicator exists.
        if (indicator == null) {
            return;
        }
        if (isAttachedToWindow() && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }
}
