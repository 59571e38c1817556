/*
 * Base class for drawables that animate through ValueAnimators supplied by a subclass. draw moves
 * the canvas to the bounds' top-left corner and hands the subclass a shared paint, whose colour,
 * alpha and filter the Drawable setters change. A subclass registers update listeners with
 * addUpdateListener. start creates the animators on its first call, attaches those listeners and
 * starts each animator. stop removes all update listeners and cancels the animators, so the next
 * start attaches them again.
 */
package vn.go.fenvibex.loadingIndicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An animated indicator drawable. A subclass draws one frame in its own 0..width x 0..height
 * space and makes the animators; their update listeners are attached only while it runs.
 */
public abstract class BaseLoadingIndicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the listener for each animator separately from the animator, so start can attach it
     * again after stop has removed it.
     */
    private final HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    /**
     * Remains null until the first start; stop and isRunning do nothing useful before then.
     */
    private ArrayList<ValueAnimator> animators;

    public BaseLoadingIndicator() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Saving and restoring by count undoes the translation, so a subclass draws from 0,0
        // wherever the bounds sit.
        int saveCount = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        draw(canvas, paint);
        canvas.restoreToCount(saveCount);
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    @Override
    public void start() {
        if (animators == null) {
            // Created once and reused by every later start and stop.
            animators = onCreateAnimators();
        }
        // If any animator is already started, the call returns here without adding listeners a
        // second time.
        if (isRunning()) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // Looks up by animator instance, so only the animators this drawable holds get their
            // registered listener. An animator with none still starts.
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            if (listener != null) {
                animator.addUpdateListener(listener);
            }
            animator.start();
        }
        // Requests a first frame straight away instead of waiting for an animator update.
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            // Removes every update listener on the animator, including any attached outside
            // addUpdateListener.
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        // Running means at least one animator is started. A started animator still waiting out its
        // start delay also counts.
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always TRANSLUCENT, because the frames are drawn with an anti-aliased paint over what
        // lies beneath.
        return PixelFormat.TRANSLUCENT;
    }
}
