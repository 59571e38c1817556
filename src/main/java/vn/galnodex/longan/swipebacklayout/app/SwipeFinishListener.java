/*
 * Swipe listener that finishes its activity when a swipe completes and converts the activity to
 * translucent when an edge is touched. It holds the activity only weakly, so both callbacks do
 * nothing once the activity has been collected.
 */
package vn.galnodex.longan.swipebacklayout.app;

import android.app.Activity;

import java.lang.ref.WeakReference;

import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;
import vn.galnodex.longan.swipebacklayout.SwipeBackUtils;

public class SwipeFinishListener implements SwipeBackLayout.SwipeListener {

    /**
     * A weak reference keeps the listener from holding the activity alive.
     */
    private final WeakReference<Activity> activityRef;

    public SwipeFinishListener(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onSwipeFinished() {
        Activity activity = activityRef.get();
        // The isFinishing check stops a second finish call if the swipe completes again while the
        // activity is already closing.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            // Passing 0 for both animation resources disables the system close transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onScrollStateChange(int state, float scrollPercent) {
    }

    @Override
    public void onScrollOverThreshold() {
    }

    @Override
    public void onEdgeTouch(int edgeFlag) {
        Activity activity = activityRef.get();
        if (activity != null) {
            SwipeBackUtils.convertActivityToTranslucent(activity);
        }
    }
}
