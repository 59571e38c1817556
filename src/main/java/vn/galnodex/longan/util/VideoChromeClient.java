/*
 * Shows WebView video full screen inside an activity. When the page requests a custom view, that
 * view is laid over the whole decor view, the system bars are hidden and orientation follows the
 * sensor. When the view is hidden, it is removed, the saved UI flags and orientation are put back,
 * and the page's callback is told. The saved fields connect the two calls, so onHideCustomView
 * relies on an earlier onShowCustomView having stored the view and callback.
 */
package vn.galnodex.longan.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import vn.galnodex.longan.R;

@SuppressLint("SourceLockedOrientationActivity")
public class VideoChromeClient extends WebChromeClient {
    private View customView;
    private int originalUiVisibility;
    private CustomViewCallback customViewCallback;
    private int originalOrientation;
    private Activity activity;

    public VideoChromeClient(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        // A poster bitmap is decoded only while a custom view is showing; at any other time, or if
        // decoding throws, this returns null.
        if (customView == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeResource(activity.getResources(), R.drawable.glide_custom_view_default_video_poster);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onHideCustomView() {
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(customView);
        customView = null;
        // Restore the previous system UI visibility
        activity.getWindow().getDecorView().setSystemUiVisibility(originalUiVisibility);
        activity.setRequestedOrientation(originalOrientation);
        // The page's callback is notified only after the view is removed and the UI flags are
        // restored.
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onHideCustomView();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show request while a view is already displayed ends the current one and does
        // not display the new view.
        if (customView != null) {
            onHideCustomView();
            return;
        }

        customView = view;
        // UI flags and the requested orientation are saved before they are changed, so
        // onHideCustomView can restore them.
        originalUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        originalOrientation = activity.getRequestedOrientation();
        customViewCallback = callback;

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        // Adding the view to the decor view with MATCH_PARENT makes it cover the whole window,
        // above the activity's own content.
        decor.addView(customView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // Hide the system bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_IMMERSIVE);
        // Let the sensor decide the orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        super.onShowCustomView(view, callback);
    }
}
