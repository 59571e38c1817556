package vn.galnodex.longan.swipebacklayout;

import android.app.Activity;
import android.os.Build;

public class SwipeBackUtils {

    private SwipeBackUtils() {
    }

    /**
     * Lets the activity below show through while this one is dragged away; the swipe-back window
     * background is already transparent, this makes the window itself translucent.
     */
    public static void convertActivityToTranslucent(Activity activity) {
        // setTranslucent exists from API 30; on older releases the window is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.setTranslucent(true);
        }
    }
}
