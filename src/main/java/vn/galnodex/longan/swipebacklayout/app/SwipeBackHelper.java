/*
 * Holds the swipe-back layout for one activity. setupLayout clears the window and decor
 * backgrounds, inflates the layout and registers a listener that finishes the activity when a
 * swipe completes. attachToActivity then hands the activity to that layout, so setupLayout must
 * run first.
 */
package vn.galnodex.longan.swipebacklayout.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import vn.galnodex.longan.R;
import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;

public class SwipeBackHelper {

  private Activity activity;
  private SwipeBackLayout swipeBackLayout;

  public SwipeBackHelper(Activity activity) {
    this.activity = activity;
  }

  /**
   * Finds a view inside the swipe back layout.
   *
   * @return The view if found or null otherwise.
   */
  public <T extends View> T findViewById(int id) {
    // Returns null until setupLayout has inflated the layout.
    if (swipeBackLayout != null) {
      return swipeBackLayout.findViewById(id);
    }
    return null;
  }

  /**
   * @return the SwipeBackLayout associated with this activity.
   */
  public SwipeBackLayout getSwipeBackLayout() {
    return swipeBackLayout;
  }

  @SuppressLint("InflateParams")
  public void setupLayout() {
    // Both the window and decor backgrounds are cleared, so neither paints an opaque colour behind
    // the activity content.
    activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    activity.getWindow().getDecorView().setBackground(null);
    // Inflated with a null root, so the layout has no parent when it is created.
    swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(activity).inflate(
        R.layout.swipeback_layout, null);
    swipeBackLayout.addSwipeListener(new SwipeFinishListener(activity));
  }

  public void attachToActivity() {
    // Throws NullPointerException if setupLayout has not run yet.
    swipeBackLayout.attachToActivity(activity);
  }

}
