/*
 * Supplies slides for the Glide slider library. Each getView call inflates my_slider_view, puts
 * the slide's description into its text view, and passes the view and its image view to the base
 * class's bindEventAndShow to finish binding.
 */
package vn.galnodex.longan.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.glide.slider.library.slidertypes.BaseSliderView;

import vn.galnodex.longan.R;

public class SliderImageView extends BaseSliderView {

    public SliderImageView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.my_slider_view, null);
        AppCompatImageView target = v.findViewById(R.id.glide_slider_image);
        AppCompatTextView description = v.findViewById(R.id.glide_slider_description);
        description.setText(getDescription());
        bindEventAndShow(v, target);
        return v;
    }
}
