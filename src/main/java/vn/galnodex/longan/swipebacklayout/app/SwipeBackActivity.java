/*
 * Base activity that adds swipe-to-go-back handling. onCreate builds a SwipeBackHelper and
 * inflates its layout, and onPostCreate attaches that layout to the activity. View lookups that
 * miss in the activity fall back to the swipe-back layout.
 */
package vn.galnodex.longan.swipebacklayout.app;

import android.os.Bundle;
import android.view.View;

import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;

public class SwipeBackActivity extends BaseActivity {

    private SwipeBackHelper swipeBackHelper;

    @Override
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        // The fallback only works once onCreate has built the helper; before that, a missing id
        // returns null from super.
        if (v == null && swipeBackHelper != null)
            return swipeBackHelper.findViewById(id);
        return v;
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
        // onPostCreate runs after onCreate, so the helper and its inflated layout already exist by
        // this point.
        swipeBackHelper.attachToActivity();
    }

    /**
     * @return the SwipeBackLayout associated with this activity.
     */
    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackHelper.getSwipeBackLayout();
    }
}
