/*
 * Applies the same swipe-back wiring as SwipeBackActivity to a PreferenceActivity. The helper is
 * created and its layout inflated in onCreate and attached in onPostCreate. Ids not found in the
 * activity are then looked up in the swipe-back layout.
 */
package vn.galnodex.longan.swipebacklayout.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

public class SwipeBackPreferenceActivity extends PreferenceActivity {

  private SwipeBackHelper swipeBackHelper;

  @Override
  public View findViewById(int id) {
    View view = super.findViewById(id);
    if (view == null && swipeBackHelper !=  null) {
      return swipeBackHelper.findViewById(id);
    }
    return view;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    swipeBackHelper = new SwipeBackHelper(this);
    swipeBackHelper.setupLayout();
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    swipeBackHelper.attachToActivity();
  }

}
