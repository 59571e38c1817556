/*
 * Shows a photo article whose item arrives in the launching intent under "result". loadDetail
 * sends its id and content type to the article view endpoint. parseDetail checks the JSON,
 * replaces newsItem with the full article, then on the UI thread fills the text, builds the
 * gallery slider and lists related items. Tapping a related photo reloads this same screen in
 * place through openPhotoDetail. finish() is the single exit: it sets the result and calls cancel
 * on the API client. Load failures either offer a retry dialog or end the screen with a message.
 */
package vn.galnodex.longan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.animations.DescriptionAnimation;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.DefaultSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;

import app.adapter.NewsAdapter;
import app.home.ImageZoomDialogFragment;
import app.callback.ChannelActionCallback;
import app.callback.SwipeCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.NewsNewsCardInfo;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ScreenSize;
import vn.galnodex.longan.util.ShareHelper;

public class DetailPhotoActivity extends BaseActivity {
    private ImageView buttonBack;
    private TextView textActionbarTitle;
    private ImageView buttonSearch;

    private ScrollView scrollView;
    private ImageView imageThumbnail;
    private TextView textTitle;
    private TextView textDescription;
    private RelativeLayout layoutSliderLayout;
    private SliderLayout sliderLayout;
    private TextView textCategoryTitle;
    private TextView textTime;
    private RecyclerView recyclerView;

    private TextView buttonShare;
    private TextView buttonShareFb;
    private TextView buttonComment;
    private TextView buttonView;
    private TextView buttonLike;

    private LinearLayout layoutContent;
    private WebView webView;
    private ProgressBar progressBar;
    private ProgressBar progressBarWebview;

    private ApiClient apiService;
    /**
     * Starts as the item from the intent, where only its id and content type are used. parseDetail
     * then replaces it with the parsed article, and openPhotoDetail replaces it with a tapped
     * related item. Click handlers read it when clicked, so they act on whatever item is current.
     */
    private ItemNews newsItem;
    private ArrayList<ItemNews> relatedNews;
    private ShareHelper shareHelper;
    /**
     * Stays null unless the live notice's play button was pressed, and finish() puts it into the
     * result only when it is set.
     */
    private ItemChannel channel;

    /**
     * Kept so clearSlider can remove it before setupSlider adds a new one. Without that, each
     * reload would add another listener still holding an earlier count and indicator text.
     */
    private ViewPagerEx.OnPageChangeListener pageChangeListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);

        // Views must be bound before readIntent, because loadDetail and its callbacks touch the
        // progress bar and content layout.
        bindViews();
        // A channel picked to play is stored before finishing so that finish() can hand it back to the
        // caller as the result.
        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onCloseClicked(ItemChannel item) {

            }

            @Override
            public void onPlayClicked(ItemChannel item) {
                channel = item;
                finish();
            }
        });
        // May call finish() and return early when the extras are missing. onCreate still goes on
        // to setListeners.
        readIntent();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenName(getString(R.string.fa_detail_photo));
    }

    private void onRelease() {
    }

    /**
     * Every exit goes through here, including exits from readIntent, the back button and the live
     * notice's play button. The result is always RESULT_OK. It carries the channel to play under
     * "result" only when onPlayClicked has set it, and otherwise carries an empty intent.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (channel != null) {
            bundle.putParcelable("result", channel);
            intent.putExtras(bundle);
        }
        setResult(RESULT_OK, intent);

        // Cleanup errors are only logged, so super.finish() still runs and the screen always
        // closes.
        try {
            if (apiService != null) {
                apiService.cancel();
            }
            onRelease();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finish();
    }

    private void loadDetail() {
        // Without a network, no request is made and the retry dialog is shown instead.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        // The client is created once and reused for reloads, so finish() has a single instance to
        // cancel.
        if (apiService == null) {
            apiService = new ApiClient(this);
        }
        final RequestParams requestParams = new RequestParams();
        requestParams.put("id", String.valueOf(newsItem.getId()));
        requestParams.put("content_type", String.valueOf(newsItem.getContentType()));
        // The style parameter is sent only when an app config is present in the session.
        final AppConfig appConfig = MyApplication.getInstance().getSession().getAppConfig();
        if (appConfig != null) {
            requestParams.put("style", appConfig.getStyle());
        }

        final String url = ApiHelper.buildApiUrl("v1/article/view");
        apiService.request(false, url, requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, final String responseString) {
                // Results arriving after the screen has started closing are dropped. parseDetail
                // posts all of its view work through runOnUiThread, whatever thread this callback
                // runs on.
                if (!isFinishing() && !isDestroyed()) {

                    parseDetail(responseString);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the activity may start finishing between
                            // posting this runnable and running it.
                            if (!isFinishing() && !isDestroyed()) {
                                // Hiển thị nội dung
                                layoutContent.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int statusCode) {
                // Errors are reported only while the screen is still live, and the dialog offers a
                // retry with the same item.
                if (!isFinishing() && !isDestroyed()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetworkError();
                        }
                    });
                }
            }
        });
    }

    /**
     * Has four failure paths, and each ends the screen through showErrorAndFinish: a blank body,
     * unparsable JSON, a status other than 200 (which shows the server's "msg"), and a "data"
     * object that yields no news item. On success, binding is posted to the UI thread after both
     * newsItem and relatedNews are set.
     */
    private void parseDetail(String responseString) {
        if (MyApplication.getInstance().isBlank(responseString)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // Parse JSON
        JSONObject jsonResponse = JsonParser.parseJsonObject(responseString.trim());
        if (jsonResponse == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // Only an exact status of 200 counts as success. For example, a body with status 404 ends
        // the screen with its own msg text.
        int status = JsonParser.optInt(jsonResponse, "status");
        if (status != 200) {
            final String msg = JsonParser.optString(jsonResponse, "msg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(msg);
                }
            });
            return;
        }

        JSONObject result = JsonParser.optJsonObject(jsonResponse, "result");
        JSONObject data = JsonParser.optJsonObject(result, "data");
        JSONArray relate = JsonParser.optJsonArray(result, "relate");

        // Get detail news
        newsItem = JsonParser.parseNews(data, null);
        if (newsItem == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // Parse related news
        relatedNews = JsonParser.parseNewsList(relate);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bindNewsData();
                setupRelatedList();
                // Returns to the top so a related photo loaded in place starts from its title, not
                // from where the list was tapped.
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    private void readIntent() {
        // The item must be a Parcelable ItemNews under "result". Either a missing bundle or a
        // missing item closes the screen without loading.
        final Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        newsItem = bundle.getParcelable("result");
        if (newsItem == null) {
            finish();
            return;
        }
        loadDetail();
    }

    private void setListeners() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newsItem is read at click time, so after a reload the share acts on the newly
                // loaded article.
                shareNews(newsItem);
            }
        });

        buttonShareFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share helper is created on the first tap and then reused.
                if (shareHelper == null) {
                    shareHelper = new ShareHelper(DetailPhotoActivity.this);
                }
                shareHelper.shareNews(newsItem);
            }
        });

        buttonComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openComments(newsItem);
            }
        });
    }

    private void bindViews() {
        scrollView = findViewById(R.id.scrollView);
        buttonBack = findViewById(R.id.buttonBack);
        textActionbarTitle = findViewById(R.id.textActionbarTitle);
        buttonSearch = findViewById(R.id.buttonSearch);
        imageThumbnail = findViewById(R.id.imageThumbnail);
        textTitle = findViewById(R.id.textTitle);
        textDescription = findViewById(R.id.textDescription);
        layoutSliderLayout = findViewById(R.id.layoutSliderLayout);
        sliderLayout = findViewById(R.id.sliderLayout);
        textCategoryTitle = findViewById(R.id.textCategoryTitle);
        textTime = findViewById(R.id.textTime);
        buttonShare = findViewById(R.id.buttonShare);
        buttonShareFb = findViewById(R.id.buttonShareFb);
        buttonComment = findViewById(R.id.buttonComment);
        buttonView = findViewById(R.id.buttonView);
        buttonLike = findViewById(R.id.buttonLike);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);
        progressBarWebview = findViewById(R.id.progressBarWebview);
        layoutContent = findViewById(R.id.layoutContent);
        recyclerView = findViewById(R.id.recyclerView);

        // This screen shows neither search nor an action bar title.
        buttonSearch.setVisibility(View.GONE);
        textActionbarTitle.setVisibility(View.GONE);

        applyActionBarColor();
        loadBackgroundImages();
        loadActionBarLogo();
    }

    /**
     * Fills the header from newsItem and rebuilds the slider. The thumbnail image is hidden
     * because the gallery slider takes its place.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindNewsData() {
        imageThumbnail.setVisibility(View.GONE);

        textTitle.setText(newsItem.getTitle());
        // A blank description hides its view instead of leaving an empty gap.
        if (MyApplication.getInstance().isBlank(newsItem.getDescription())) {
            textDescription.setVisibility(View.GONE);
        } else {
            textDescription.setText(newsItem.getDescription());
            textDescription.setVisibility(View.VISIBLE);
        }
        textCategoryTitle.setText(newsItem.getCategory());
        textTime.setText(newsItem.getTime());
        // A blank comment count or "0" gives an empty label, and "12" stays "12". A blank view
        // count shows as "0".
        final String commentCount = (!MyApplication.getInstance().isBlank(newsItem.getComment()) && !newsItem.getComment().equals("0")) ? newsItem.getComment() : "";
        final String viewCount = !MyApplication.getInstance().isBlank(newsItem.getViews()) ? newsItem.getViews() : "0";
        buttonComment.setText(commentCount);
        buttonView.setText(viewCount);

        setupSlider();
    }

    /**
     * Hides the slider and removes old slides first, so a reload to an item without a gallery
     * shows no stale images. The gallery is a JSON array string parsed into thumbnails, and an
     * empty or unparsable list leaves the slider hidden.
     */
    private void setupSlider() {
        layoutSliderLayout.setVisibility(View.GONE);

        final String thumbnails = newsItem.getGallery();
        clearSlider();
        if (MyApplication.getInstance().isBlank(thumbnails)) {
            return;
        }

        ArrayList<NewsNewsCardInfo> listThumbnails = JsonParser.parseThumbnails(JsonParser.parseJsonArray(thumbnails));
        if (listThumbnails != null && listThumbnails.size() != 0) {
            final int count = listThumbnails.size();
            // The full list of image URLs is shared by every slide's click handler, so the zoom
            // dialog can page through the whole gallery.
            final ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                images.add(listThumbnails.get(i).getImage());
            }

            final ImageView buttonPrevSlide = findViewById(R.id.buttonPrevSlide);
            final ImageView buttonNextSlide = findViewById(R.id.buttonNextSlide);
            final TextView textIndicator = findViewById(R.id.textIndicator);
            // Starts at "1 / count" because the slider is set to position 0 below. onPageSelected
            // then updates it on each page change.
            textIndicator.setText("1" + " / " + count);

            final ScreenSize screenSize = new ScreenSize(this);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutSliderLayout.getLayoutParams();
            // 16:9 slider across the screen width
            int height = (screenSize.getWidth() * 9) / 16;
            layoutParams.width = screenSize.getWidth();
            layoutParams.height = height;
            layoutSliderLayout.setLayoutParams(layoutParams);
            layoutSliderLayout.setVisibility(View.VISIBLE);

            // Every slide uses the same center-crop option, so images of any shape fill the 16:9
            // frame.
            RequestOptions options = new RequestOptions();
            options.centerCrop();

            for (int i = 0; i < count; i++) {
                final NewsNewsCardInfo thumbnail = listThumbnails.get(i);
                BaseSliderView sliderView = new DefaultSliderView(DetailPhotoActivity.this);
                sliderView
                        .image(thumbnail.getImage())
                        .setRequestOption(options)
                        .setProgressBarVisible(true)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView baseSliderView) {
                                // A tap opens the gallery full screen at this image.
                                ImageZoomDialogFragment zoomDialog = new ImageZoomDialogFragment();
                                Bundle args = new Bundle();
                                args.putStringArrayList("result", images);
                                // "IMAGE" marks the tapped image within the "result" list so the
                                // dialog can open at it.
                                args.putString("IMAGE", thumbnail.getImage());
                                zoomDialog.setArguments(args);
                                zoomDialog.show(getSupportFragmentManager(), zoomDialog.getTag());
                            }
                        });
                sliderLayout.addSlider(sliderView);
            }

            pageChangeListener = new ViewPagerEx.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // position is zero-based. With 5 images, selecting position 2 shows "3 / 5".
                    textIndicator.setText((position + 1) + " / " + count);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            sliderLayout.addOnPageChangeListener(pageChangeListener);
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
            sliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            // Each slide stays for 5000 ms while auto-cycling.
            sliderLayout.setDuration(5000);

            // A single image does not auto-cycle. stopAutoCycle also covers a reload that goes
            // from a multi-image gallery to one image.
            if (count > 1) {
                sliderLayout.startAutoCycle();
            } else {
                sliderLayout.stopAutoCycle();
            }

            // If the slider reports a position past the first, it is set to the last index and
            // stepped forward. In every case it ends at index 0 without animation, matching the "1
            // / count" indicator.
            if (sliderLayout.getCurrentPosition() > 0) {
                sliderLayout.setCurrentPosition(listThumbnails.size() - 1, false);
                sliderLayout.moveNextPosition();
            }
            sliderLayout.setCurrentPosition(0, false);


            buttonPrevSlide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing true animates the manual step, unlike the silent position reset
                    // above.
                    sliderLayout.movePrevPosition(true);
                }
            });

            buttonNextSlide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sliderLayout.moveNextPosition(true);
                }
            });

            // With exactly one image, both arrows are disabled because there is nowhere to move.
            buttonPrevSlide.setEnabled(count != 1);
            buttonNextSlide.setEnabled(count != 1);
        }
    }

    /**
     * Used before building slides and before leaving for a related photo. Stopping the cycle first
     * keeps the old slider from advancing while the next detail loads.
     */
    private void clearSlider() {
        sliderLayout.stopAutoCycle();
        sliderLayout.removeAllSliders();
        if (pageChangeListener != null) {
            sliderLayout.removeOnPageChangeListener(pageChangeListener);
        }
    }

    private void setupRelatedList() {
        // A one-column grid with a vertical divider shows related items as a single list.
        RecyclerView.LayoutManager gridLayoutManager = new GridLayoutManager(DetailPhotoActivity.this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        final int spacing = getResources().getDimensionPixelSize(R.dimen.space_item);
        // Only the side padding is replaced by the item spacing, and the top and bottom padding
        // are kept.
        recyclerView.setPadding(spacing, recyclerView.getPaddingTop(), spacing, recyclerView.getPaddingBottom());
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(DetailPhotoActivity.this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The list comes from relatedNews as parsed. Nested scrolling is turned off so the list
        // scrolls together with the surrounding ScrollView.
        final NewsAdapter adapter = new NewsAdapter(DetailPhotoActivity.this, relatedNews, 1, 1);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setListener(new NewsAdapter.OnNewsActionListener() {
            @Override
            public void onItemClick(ItemNews item) {
                // For a photo item, stops auto-cycling and drops the old slides and page listener
                // before leaving the current item, so the old slider does not keep advancing; this
                // also happens again in setupSlider once the new detail arrives. Other items open
                // on top of this screen, which keeps its slides for the return.
                if (item.getContentType().equals("photo")) clearSlider();

                if (item.getContentType().equals("photo")) {
                    openPhotoDetail(item);
                } else if (item.getContentType().equals("news") || item.getContentType().equals("video") || item.getContentType().equals("audio")) {
                    final AppConfig appConfig = MyApplication.getInstance().getSession().getAppConfig();
                    // "news" opens DetailNewsActivity. "video" or "audio" also opens it when the
                    // category type is "news". Otherwise, style "2" in the app config picks
                    // DetailVideoBoxActivity, and any other style or a missing config picks
                    // DetailVideoActivity. For example, a video in a "clips" category with style
                    // "2" opens the box variant.
                    final Class<?> clz = item.getContentType().equals("news") ? DetailNewsActivity.class : (item.getCategoryType().equals("news") ? DetailNewsActivity.class : (appConfig != null && appConfig.getStyle().equals("2") ? DetailVideoBoxActivity.class : DetailVideoActivity.class));
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("result", item);
                    // The item is passed under "result", the same key readIntent expects here.
                    launchActivity(clz, bundle);
                }
            }

            @Override
            public void onShareClick(ItemNews item) {

            }

            @Override
            public void onCommentClick(ItemNews item) {
                // Comments open for the tapped related item, not for the article shown on this
                // screen.
                openComments(item);
            }
        });
    }

    /**
     * Reloads this screen in place for a related photo instead of starting a new activity. It does
     * nothing once the activity is being destroyed or finishing.
     */
    private void openPhotoDetail(ItemNews item) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        onRelease();

        newsItem = item;

        // Hides the old content and shows the spinner until onSuccess makes the content visible
        // again. A failure instead leads to the dialog or a finished screen.
        imageThumbnail.setVisibility(View.GONE);
        layoutContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        loadDetail();
    }

    private void showNetworkError() {
        // The close choice ends the screen through finish(). The try-again choice repeats
        // loadDetail for the current newsItem, which itself shows this dialog again if the network
        // is still down.
        showDialogByResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
                finish();
            }

            @Override
            public void onSwipeRight() {
                loadDetail();
            }
        });
    }

}
