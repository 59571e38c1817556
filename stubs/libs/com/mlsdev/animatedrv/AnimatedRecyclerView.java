// Small stand-in for the AnimatedRecyclerView library (com.mlsdev.animatedrv; the real artifact is
// not served by any registry); written from how this app calls it. A RecyclerView whose items
// fade and slide in as a layout animation (run again by the inherited scheduleLayoutAnimation()).
package com.mlsdev.animatedrv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

import androidx.recyclerview.widget.RecyclerView;

public class AnimatedRecyclerView extends RecyclerView {
    public AnimatedRecyclerView(Context context) { this(context, null); }

    public AnimatedRecyclerView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * Its own XML attributes are ignored here, unlike the library, which reads them.
     */
    public AnimatedRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        AnimationSet itemAnimation = new AnimationSet(true);
        itemAnimation.addAnimation(new AlphaAnimation(0f, 1f));
        itemAnimation.addAnimation(new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0.3f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f));
        itemAnimation.setDuration(300);
        setLayoutAnimation(new LayoutAnimationController(itemAnimation, 0.15f));
    }
}
