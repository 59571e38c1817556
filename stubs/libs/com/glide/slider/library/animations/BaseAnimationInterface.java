// Small stand-in for the GlideSlider library's page-animation callback (the real artifact is not
// served by any registry); written from how this app calls it. SliderLayout calls these with the
// page views while the pager moves.
package com.glide.slider.library.animations;

import android.view.View;

public interface BaseAnimationInterface {
    void onPrepareCurrentItemLeaveScreen(View current);

    void onPrepareNextItemShowInScreen(View next);

    void onCurrentItemDisappear(View view);

    void onNextItemAppear(View view);
}
