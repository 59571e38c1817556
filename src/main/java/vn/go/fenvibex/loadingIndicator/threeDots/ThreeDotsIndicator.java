/*
 * Draws three dots in a row across the centre of the bounds, each one scaled by its entry in
 * scales. onCreateAnimators makes three endlessly repeating animators with staggered starts that
 * write those scales and request a redraw, so the dots pulse one after another.
 */
package vn.go.fenvibex.loadingIndicator.threeDots;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import vn.go.fenvibex.loadingIndicator.BaseLoadingIndicator;

/**
 * Loading indicator with three dots that shrink and grow one after another.
 */
public class ThreeDotsIndicator extends BaseLoadingIndicator {

    /**
     * Each dot's scale factor, written by the animators and read by draw. All three start at full
     * size.
     */
    private float[] scales = new float[]{1, 1, 1};

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Six radii plus two 4px gaps fit the shorter side. Example: a 100x50 view gives (50-8)/6
        // = 7, a diameter of 14, and centres at x = 32, 50 and 68.
        float dotRadius = (Math.min(getWidth(), getHeight()) - 8f) / 6;
        float dotDiameter = dotRadius * 2;
        float gap = 4f;
        // first dot sits one dot width plus one gap left of the centre
        float x = getWidth() / 2 - (dotDiameter + gap);
        float y = getHeight() / 2;

        for (int i = 0; i < 3; i++) {
            canvas.save();
            canvas.translate(x + i * dotDiameter + i * gap, y);
            canvas.scale(scales[i], scales[i]);
            canvas.drawCircle(0, 0, dotRadius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // Staggered start delays so the dots shrink in sequence from left to right.
        int[] delays = new int[]{120, 240, 360};
        for (int i = 0; i < 3; i++) {
            final int index = i;

            // Each dot goes from 1 to 0.3 and back over 750 ms, and a repeat count of -1 repeats
            // it indefinitely.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.3f, 1);
            scaleAnim.setDuration(750);
            scaleAnim.setRepeatCount(-1);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                    postInvalidate();
                }
            });
            animators.add(scaleAnim);
        }

        return animators;
    }
}
