// Small stand-in for the GlideSlider library's BaseSliderView (the real artifact is not served by
// any registry); written from how this app calls it. A slide holds its description, image url,
// bundle and options, builds its page view in getView(), and bindEventAndShow() loads the image
// with Glide 4 and wires the click listener.
package com.glide.slider.library.slidertypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

public abstract class BaseSliderView {
    public interface OnSliderClickListener { void onSliderClick(BaseSliderView slider); }

    private final Context context;
    private String description;
    private String url;
    private Bundle bundle;
    private RequestOptions requestOptions;
    private boolean progressBarVisible;
    private Integer backgroundColor;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) { this.context = context; }

    public Context getContext() { return context; }

    public BaseSliderView description(String description) { this.description = description; return this; }

    public String getDescription() { return description; }

    public BaseSliderView image(String url) { this.url = url; return this; }

    public String getUrl() { return url; }

    public BaseSliderView bundle(Bundle bundle) { this.bundle = bundle; return this; }

    public Bundle getBundle() { return bundle; }

    public BaseSliderView setRequestOption(RequestOptions options) { requestOptions = options; return this; }

    public BaseSliderView setProgressBarVisible(boolean visible) { progressBarVisible = visible; return this; }

    public BaseSliderView setBackgroundColor(int color) { backgroundColor = color; return this; }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        onSliderClickListener = listener;
        return this;
    }

    /** Builds a new page view for this slide each time it is called. */
    public abstract View getView();

    /** Wires the page click to the listener and loads the image url into target with Glide. */
    protected void bindEventAndShow(final View v, ImageView target) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (backgroundColor != null) {
            v.setBackgroundColor(backgroundColor);
        }
        final View progress = findLibView(v, "glide_slider_loading_bar");
        if (progress != null) {
            progress.setVisibility(progressBarVisible && url != null ? View.VISIBLE : View.GONE);
        }
        if (target == null || url == null) {
            return;
        }
        try {
            RequestBuilder<Drawable> request = Glide.with(context).load(url);
            if (requestOptions != null) {
                request = request.apply(requestOptions);
            }
            request.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> t, boolean first) {
                    hide(progress);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable r, Object model, Target<Drawable> t, DataSource s, boolean first) {
                    hide(progress);
                    return false;
                }
            }).into(target);
        } catch (IllegalArgumentException destroyedHost) {
            hide(progress);
        }
    }

    private static void hide(View progress) {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /** The app's resource id for one of the library's view names, or 0 when the app has none. */
    protected int libId(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** Gives a view built in code the app's id for name (when it exists) and name as its tag. */
    protected <T extends View> T mark(T view, String name) {
        int id = libId(name);
        if (id != 0) {
            view.setId(id);
        }
        view.setTag(name);
        return view;
    }

    protected View findLibView(View root, String name) {
        int id = libId(name);
        View v = id != 0 ? root.findViewById(id) : null;
        return v != null ? v : root.findViewWithTag(name);
    }

    /** RelativeLayout "glide_slider_background" holding the ImageView "glide_slider_image" and a centred ProgressBar. */
    protected RelativeLayout buildImageArea() {
        RelativeLayout area = mark(new RelativeLayout(context), "glide_slider_background");
        ImageView image = mark(new ImageView(context), "glide_slider_image");
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        area.addView(image, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ProgressBar bar = mark(new ProgressBar(context), "glide_slider_loading_bar");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        area.addView(bar, lp);
        return area;
    }
}
