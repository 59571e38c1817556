/*
 * Inflates a frame layout for TV content and calls a ready listener once the view is created.
 * refreshChildren reapplies the activity background and the schedule child's theme.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.callback.ClickCallback;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;

public class TvTabFrameFragment extends Fragment {

    private View rootView;
    private ClickCallback viewReadyListener;

    private LiveFragment liveFragment = null;
    private TvScheduleFragment scheduleFragment = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) return null;
        rootView = inflater.inflate(R.layout.fragment_tab_tv_frame_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener runs before initChildren, as soon as the view exists.
        if (viewReadyListener != null) viewReadyListener.onClick();
        initChildren();
    }

    private void initChildren() {
    }

    public void refreshChildren() {
        // Before the view is created there is nothing to recolor, so the call returns.
        if (rootView == null) return;
        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);
        if (scheduleFragment != null) scheduleFragment.refreshTheme();
    }
}
