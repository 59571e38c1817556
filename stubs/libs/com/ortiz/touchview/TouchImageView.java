// Small stand-in for the TouchImageView library (com.ortiz.touchview; the real artifact is not
// served by any registry); written from how this app calls it. An AppCompatImageView that fits
// its image, zooms by pinch (ScaleGestureDetector) and double tap (GestureDetector), pans when
// zoomed, keeps the zoom within min/max, and tells a parent ViewPager when it can still pan.
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    private Matrix matrix;
    private float currentZoom = 1f;
    private float minZoom = 1f;
    private float maxZoom = 3f;
    private float doubleTapZoom = 2.5f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) { this(context, null); }

    public TouchImageView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        matrix = new Matrix();
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) { return true; }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) { return performClick(); }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = currentZoom > minZoom ? minZoom : Math.min(doubleTapZoom, maxZoom);
                zoomBy(target / currentZoom, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (isZoomed()) {
                    matrix.postTranslate(-dx, -dy);
                    fixTranslation();
                }
                return true;
            }
        });
        fitImage();
    }

    /**
     * Any scale type passed in is dropped in this stub and the image is always fitted whole and
     * centred, whereas the library's TouchImageView keeps the requested scale type (CENTER_CROP,
     * for one) and fits the image by it.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The view always draws through its own matrix.
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Fits the whole image centred in the view (zoom 1). */
    private void fitImage() {
        if (matrix == null) {
            return; // called from the super constructor
        }
        currentZoom = 1f;
        matrix.reset();
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            matrix.setScale(scale, scale);
            matrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        setImageMatrix(matrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(minZoom, Math.min(maxZoom, currentZoom * factor));
        float applied = target / currentZoom;
        currentZoom = target;
        matrix.postScale(applied, applied, focusX, focusY);
        fixTranslation();
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        matrix.mapRect(r);
        return r;
    }

    /** Centres the image on an axis where it is smaller than the view, else keeps the view covered. */
    private void fixTranslation() {
        RectF r = imageRect();
        matrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if ((scaleDetector.isInProgress() || event.getPointerCount() > 1) && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    /** Lets a parent pager swipe only once the zoomed image has reached its edge. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed()) {
            return false;
        }
        RectF r = imageRect();
        return direction < 0 ? r.left < -1f : r.right > getWidth() + 1f;
    }

    public boolean isZoomed() { return currentZoom > minZoom + 0.001f; }

    public float getCurrentZoom() { return currentZoom; }

    public void setZoom(float zoom) { zoomBy(zoom / currentZoom, getWidth() / 2f, getHeight() / 2f); }

    public void resetZoom() { fitImage(); }

    public float getMinZoom() { return minZoom; }

    public void setMinZoom(float min) {
        minZoom = min;
        if (currentZoom < min) {
            setZoom(min);
        }
    }

    public float getMaxZoom() { return maxZoom; }

    public void setMaxZoom(float max) {
        maxZoom = max;
        if (currentZoom > max) {
            setZoom(max);
        }
    }
}
