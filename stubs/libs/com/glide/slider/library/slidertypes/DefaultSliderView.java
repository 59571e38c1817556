// Small stand-in for the GlideSlider library's DefaultSliderView (the real artifact is not served
// by any registry); written from how this app calls it. The page is built in code: an image area
// (ImageView + loading ProgressBar) filling the slide, no description.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class DefaultSliderView extends BaseSliderView {
    public DefaultSliderView(Context context) { super(context); }

    @Override
    public View getView() {
        FrameLayout root = new FrameLayout(getContext());
        RelativeLayout area = buildImageArea();
        root.addView(area, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        bindEventAndShow(root, (ImageView) findLibView(area, "glide_slider_image"));
        return root;
    }
}
