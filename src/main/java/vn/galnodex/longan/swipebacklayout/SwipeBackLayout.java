/*
 * Wraps an activity's window content so that a drag starting at the left edge slides the content
 * to the right. attachToActivity moves the decor view's first child into this layout. A
 * ViewDragHelper then takes the touch stream through onInterceptTouchEvent and onTouchEvent, and
 * DragCallback decides capture, clamps the position and settles on release. computeScroll drives
 * the settle animation. contentLeft and scrollPercent are updated on every move; onLayout uses
 * contentLeft to keep the offset, and the listeners receive scrollPercent. When the content
 * reaches its full width, the activity is finished.
 */
package vn.galnodex.longan.swipebacklayout;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;

/**
 * Root that takes over an activity's content; dragging the content from the tracked edge slides it
 * away, and letting go past the threshold finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Edge flag is passed straight to ViewDragHelper; drag range and clamping below only handle
     * rightward movement from this edge.
     */
    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /** Share of the width the content must be dragged past to close the screen on release. */
    private static final float SCROLL_THRESHOLD = 0.3f;

    /**
     * Created in the constructor with this layout as parent, so it drives the children of this
     * layout, in practice contentView.
     */
    private final ViewDragHelper dragHelper;
    private final ArrayList<SwipeListener> listeners = new ArrayList<>();
    private Activity activity;
    private View contentView;
    private int edgeFlag;
    /**
     * Last horizontal offset of contentView, kept so that onLayout can restore it after a
     * relayout.
     */
    private int contentLeft;
    /**
     * Offset as a share of content width, from 0 to 1.
     */
    private float scrollPercent;
    /**
     * overThresholdArmed makes onScrollOverThreshold fire once per crossing. It is cleared when
     * the crossing is reported and set again when the drag drops back below the threshold or a new
     * edge capture starts.
     */
    private boolean enableGesture = true, overThresholdArmed = true;

    public interface SwipeListener {
        void onSwipeFinished();

        void onScrollStateChange(int state, float scrollPercent);

        void onScrollOverThreshold();

        void onEdgeTouch(int edgeFlag);
    }

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // Defaults to left-edge tracking; setEdgeTrackingEnabled can replace it later.
        setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /** Moves the activity's decor content into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // Reads the theme's windowBackground resource id, which is 0 when the theme sets none.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // Gives the moved content the window background, so it stays opaque while the window
        // behind it is revealed during the slide.
        if (background != 0) decorChild.setBackgroundResource(background);
        // The child must leave the decor before addView, because a view can have only one parent.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        // Puts this layout in the decor, so the activity's whole content now sits inside it. Until
        // this method runs, contentView is null and both touch handlers return false.
        decor.addView(this);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        edgeFlag = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEdgeSize(int size) {
        dragHelper.setEdgeSize(size);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) return false;
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // a pointer id ViewDragHelper has not seen (multi-touch started elsewhere)
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture || contentView == null) return false;
        dragHelper.processTouchEvent(event);
        // Returning true keeps the following events of the gesture coming here after the helper
        // has captured the view.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // super.onLayout puts the child back at its laid-out position, so the drag offset is
        // applied again. For example, contentLeft 300 with getLeft 0 shifts the content by 300.
        if (contentView != null && contentLeft != 0) contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
    }

    @Override
    public void computeScroll() {
        // Advances one step of the settle started in onViewReleased and schedules the next frame
        // until continueSettling reports the animation done.
        if (dragHelper.continueSettling(true)) ViewCompat.postInvalidateOnAnimation(this);
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the content, only from the tracked edge, and not when the move is mostly vertical.
            boolean edgeTouched = child == contentView && dragHelper.isEdgeTouched(edgeFlag, pointerId)
                    && !dragHelper.checkTouchSlop(ViewDragHelper.DIRECTION_VERTICAL, pointerId);
            if (edgeTouched) {
                overThresholdArmed = true;
                for (SwipeListener listener : listeners) listener.onEdgeTouch(edgeFlag);
            }
            return edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A nonzero range tells ViewDragHelper the child can move horizontally, which its
            // touch-slop checks need before interception. The value 1 is used only as that marker.
            return (edgeFlag & EDGE_LEFT) != 0 ? 1 : 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and its own width. With a width of 1080, a left of -20
            // becomes 0 and a left of 1200 becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // With a width of 1080 and a left of 324, this gives 0.3, exactly the threshold. A
            // zero width yields 0 rather than dividing by zero.
            scrollPercent = changedView.getWidth() == 0 ? 0 : Math.abs((float) left / changedView.getWidth());
            invalidate();
            if (scrollPercent < SCROLL_THRESHOLD) overThresholdArmed = true;
            // Reports the crossing only during an active drag, so settling past the threshold
            // after release does not fire it.
            if (overThresholdArmed && scrollPercent >= SCROLL_THRESHOLD
                    && dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                overThresholdArmed = false;
                for (SwipeListener listener : listeners) listener.onScrollOverThreshold();
            }
            // Fires when the content has slid its full width, whether by dragging or by settling.
            // The isFinishing check keeps repeated callbacks at full width from calling finish
            // again.
            if (scrollPercent >= 1f) {
                for (SwipeListener listener : listeners) listener.onSwipeFinished();
                if (activity != null && !activity.isFinishing()) activity.finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any rightward fling closes the screen and any leftward fling returns the content.
            // With no velocity, the position decides: at a width of 1080, a left of 400 (0.37)
            // settles to 1080, and a left of 300 (0.28) settles back to 0.
            boolean close = xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD);
            dragHelper.settleCapturedViewAt(close ? releasedChild.getWidth() : 0, 0);
            // Starts the frame loop that computeScroll continues.
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Passes the current percent with each state change, so listeners can tell an idle
            // state at 0 from one at full width.
            for (SwipeListener listener : listeners) listener.onScrollStateChange(state, scrollPercent);
        }
    }
}
