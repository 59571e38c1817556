/*
 * Captures the display size in pixels once, when constructed, from the default display's metrics,
 * so later rotations are not reflected. If the context yields no WindowManager, width and height
 * stay at 720 and 1280.
 */
package vn.galnodex.longan.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenSize {
    private Context context;
    private int height = 1280;
    private int width = 720;

    public ScreenSize(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
