/*
 * Shows a list of news items, passed in as a parcelable list under the "result" argument, as an
 * auto-cycling image slider whose slides open a detail screen when tapped. onCreateView inflates
 * the layout, then readArguments looks up the slider view inside it and hands off to setupSlider,
 * which rebuilds every slide from the list. Each slide overrides getView to size its image area
 * and swap the library's description for a themed title, category and time block. onResume
 * reapplies the slider's transformer once the slider exists.
 */
package app.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.slidertypes.BaseSliderView;

import java.util.ArrayList;

import app.callback.ClickCallback;
import app.theme.ThemeConfig;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.MySliderLayout;
import vn.galnodex.longan.util.ScreenSize;
import vn.galnodex.longan.util.SliderImageView;

public class SliderFragment extends Fragment {

    private ArrayList<ItemNews> mListItemNews;
    private MySliderLayout slider;
    private View rootView;
    private ClickCallback mCallback;

    /**
     * Only items whose type is exactly "video" or "news" reach the activity's detail screen, and
     * any other type gets an invalid-data toast. The hosting activity must be a BaseActivity for
     * either cast to succeed.
     */
    private void openNews(ItemNews item) {
        String type = item.getType();
        if (type.equals("video") || type.equals("news")) {
            ((BaseActivity) getActivity()).openNewsDetail(item);
        } else {
            ((BaseActivity) getActivity()).showToast(R.string.msg_data_invalid);
        }
    }

    /**
     * If the arguments or the "result" list are absent, slider is left null, which is what makes
     * onResume skip its work. This must run after rootView is inflated, because the slider is
     * looked up inside it.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        if ((mListItemNews = bundle.getParcelableArrayList("result")) == null) {
            return;
        }

        slider = rootView.findViewById(R.id.sliderLayout);
        setupSlider();
    }

    /**
     * Returns early on a null or empty list and leaves any existing slides in place. Otherwise it
     * clears and re-adds every slide, so calling it again reflects the current list. It needs
     * slider to be assigned first.
     */
    public void setupSlider() {
        if (mListItemNews == null || mListItemNews.size() == 0) {
            return;
        }
        slider.removeAllSliders();
        final ScreenSize size = new ScreenSize(getActivity());

        // The color is read once per call, so every slide uses the theme index that is active when
        // setupSlider runs.
        final String colorTextSlider = ThemeConfig.lightTextColors[ThemeConfig.previousIndex];

        for (int i = 0; i < mListItemNews.size(); i++) {
            // news is final so that each anonymous slide and its click listener capture this
            // iteration's item.
            final ItemNews news = mListItemNews.get(i);

            SliderImageView sliderView = new SliderImageView(getActivity()) {
                @Override
                public View getView() {
                    View v = super.getView();
                    // image area keeps a 16:9 ratio of the screen width
                    RelativeLayout background = v.findViewById(R.id.glide_slider_background);
                    RelativeLayout.LayoutParams photolayoutParam = (RelativeLayout.LayoutParams) background.getLayoutParams();
                    // Integer arithmetic: a screen 1080 px wide gives 1080 * 9 / 16 = 607 px.
                    photolayoutParam.height = size.getWidth() * 9 / 16;
                    background.setLayoutParams(photolayoutParam);

                    LinearLayout descriptionLayout = v.findViewById(R.id.glide_slider_description_layout);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) descriptionLayout.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    descriptionLayout.setLayoutParams(params);
                    // Full width plus zero horizontal padding, with the vertical padding kept,
                    // lets the description span edge to edge.
                    descriptionLayout.setPadding(0, descriptionLayout.getPaddingTop(), 0, descriptionLayout.getPaddingBottom());

                    // Clearing the library's default children first means that repeated getView
                    // calls do not stack description blocks.
                    descriptionLayout.removeAllViews();
                    descriptionLayout.setBackgroundColor(Color.TRANSPARENT);

                    // Because a parent is passed, inflate attaches the layout to descriptionLayout
                    // and returns descriptionLayout itself, so the lookups below search inside it.
                    View infoView = LayoutInflater.from(getContext()).inflate(R.layout.layout_description_slide, descriptionLayout);
                    TextView tvTitle = infoView.findViewById(R.id.textTitle);
                    TextView tvCategoryTitle = infoView.findViewById(R.id.textCategoryTitle);
                    TextView tvTime = infoView.findViewById(R.id.textTime);

                    tvTitle.setText(news.getTitle());
                    tvCategoryTitle.setText(news.getCategoryTitle());
                    tvTime.setText(news.getTime());
                    // Only the title takes the theme color, and parseColor throws if the theme
                    // string is not a valid color.
                    tvTitle.setTextColor(Color.parseColor(colorTextSlider));

                    LinearLayout infoLayout = infoView.findViewById(R.id.layoutInfo);
                    infoLayout.setBackgroundResource(ThemeConfig.infoOverlayDrawables[ThemeConfig.previousIndex]);

                    return v;
                }
            };

            sliderView
                    .image(news.getImageUrl())
                    .setProgressBarVisible(true).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                @Override
                public void onSliderClick(BaseSliderView slider) {
                    openNews(news);
                }
            });

            slider.addSlider(sliderView);
        }
        slider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);

        slider.getPagerIndicator().setDefaultIndicatorColor(
                ContextCompat.getColor(getActivity(), R.color.indicator_selected),
                ContextCompat.getColor(getActivity(), R.color.indicator_unselected)
        );
        slider.setCustomAnimation(new DescriptionAnimation());
        slider.setDuration(4000L);
        slider.stopCyclingWhenTouch(false);
        // A single slide is not auto-cycled, since cycling would only repeat it.
        if (mListItemNews.size() == 1) {
            slider.stopAutoCycle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_slide, container, false);
        if (mCallback != null)
            mCallback.onClick();

        readArguments();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // slider stays null when no list was supplied, so there is nothing to refresh.
        if (slider != null) {
            slider.invalidate();
            slider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
        }
    }
}
