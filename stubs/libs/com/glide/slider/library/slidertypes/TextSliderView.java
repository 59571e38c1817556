// Small stand-in for the GlideSlider library's TextSliderView (the real artifact is not served by
// any registry); written from how this app calls it. The page is built in code as a vertical
// LinearLayout: the image area "glide_slider_background" (RelativeLayout with LinearLayout params,
// taking the free height) above the LinearLayout "glide_slider_description_layout" holding the
// description TextView. The app's subclasses resize and refill these two blocks.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextSliderView extends BaseSliderView {
    public TextSliderView(Context context) { super(context); }

    @Override
    public View getView() {
        Context c = getContext();
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout area = buildImageArea();
        root.addView(area, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout descriptionLayout = mark(new LinearLayout(c), "glide_slider_description_layout");
        descriptionLayout.setOrientation(LinearLayout.VERTICAL);
        descriptionLayout.setBackgroundColor(0x77000000);
        int pad = (int) (8 * c.getResources().getDisplayMetrics().density);
        descriptionLayout.setPadding(pad, pad, pad, pad);
        TextView description = mark(new TextView(c), "glide_slider_description");
        description.setTextColor(Color.WHITE);
        description.setText(getDescription());
        descriptionLayout.addView(description, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(descriptionLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        bindEventAndShow(root, (ImageView) findLibView(area, "glide_slider_image"));
        return root;
    }
}
