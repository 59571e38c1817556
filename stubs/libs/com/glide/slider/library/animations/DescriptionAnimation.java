// Small stand-in for the GlideSlider library's DescriptionAnimation (the real artifact is not
// served by any registry); written from how this app calls it. It hides a page's description
// block while the page leaves and slides/fades it in when the page is shown.
package com.glide.slider.library.animations;

import android.view.View;

public class DescriptionAnimation implements BaseAnimationInterface {
    static final String DESCRIPTION_LAYOUT = "glide_slider_description_layout";

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        View d = find(current);
        if (d != null) {
            d.animate().cancel();
            d.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        View d = find(next);
        if (d != null) {
            d.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCurrentItemDisappear(View view) {
    }

    @Override
    public void onNextItemAppear(View view) {
        View d = find(view);
        if (d == null) {
            return;
        }
        d.animate().cancel();
        d.setVisibility(View.VISIBLE);
        d.setAlpha(0f);
        d.setTranslationY(d.getHeight() > 0 ? d.getHeight() : 40f);
        d.animate().alpha(1f).translationY(0f).setDuration(400).start();
    }

    /** The description block: by the app's resource id if it has one, else by the tag the page views set. */
    static View find(View page) {
        if (page == null) {
            return null;
        }
        int id = page.getResources().getIdentifier(DESCRIPTION_LAYOUT, "id", page.getContext().getPackageName());
        View v = id != 0 ? page.findViewById(id) : null;
        return v != null ? v : page.findViewWithTag(DESCRIPTION_LAYOUT);
    }
}
