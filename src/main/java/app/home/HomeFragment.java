/*
 * Builds a scrolling home screen from one API response: a top image slider plus a column of
 * sections, each a RecyclerView list, grid or horizontal strip, an auction strip, or a box image
 * slider. loadOnce starts the work once. It either runs initViews and fetchHome after a short
 * delay or leaves them to onCreateView through loadListener when the view does not exist yet.
 * fetchHome requests the data, handleHomeResponse checks the status and parses slide news and home
 * items, and renderHome fills the top slider and calls addSectionView for each item. sectionIndex,
 * boxSliders and liveSectionView track where sections sit in contentLayout, so refreshColors can
 * recolor them and rebuild the box sliders in place after a theme change.
 */
package app.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;

import java.util.ArrayList;

import app.adapter.AuctionAdapter;
import app.adapter.NewsAdapter;
import app.callback.ClickCallback;
import app.callback.SwipeCallback;
import app.theme.ThemeConfig;

import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.activity.NewsListActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.HomeSection;
import vn.galnodex.longan.model.ItemAuction;
import vn.galnodex.longan.model.ItemHome;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ScreenSize;

public class HomeFragment extends Fragment {

    /**
     * Set by onCreateView each time the view is created; loadOnce treats null here as "view not
     * created yet".
     */
    private View rootView;
    private ProgressBar progressBar;
    /**
     * Slides for the top slider, replaced by each successful response; setupTopSlider does nothing
     * while it is null or empty.
     */
    private ArrayList<ItemNews> newsList;
    /**
     * One entry per home section in response order; addHomeSections walks it from front to back.
     */
    private ArrayList<ItemHome> homeList;
    /**
     * Read from the IS_INTANCE_NEWS_FRAGMENT argument. When true, fetchHome needs a category, and
     * every section header opens NewsListActivity with that category.
     */
    private boolean isNewsMode;
    private SliderLayout topSlider;
    private LinearLayout footerLayout;
    private TextView footerText;
    private LinearLayout contentLayout;
    private NestedScrollView scrollView;
    private ClickCallback loadListener;
    private ApiClient homeService;
    /**
     * Makes loadOnce run once per fragment instance; nothing resets it, so later calls return at
     * once.
     */
    private boolean loadStarted = false;
    /**
     * The top slider's slides, replaced by a new list each time setupTopSlider rebuilds.
     */
    private ArrayList<TextSliderView> sliderViews = new ArrayList<>();
    private ItemHomeCategory category;
    /**
     * Non-null once a horizontal_live section has been built; together with liveSectionView it
     * decides whether a section is inserted at the top of contentLayout.
     */
    private AuctionAdapter auctionAdapter = null;
    /**
     * True only when the app config has non-blank footer text; showFooter reveals the footer only
     * then.
     */
    private boolean footerVisible;
    /**
     * The first horizontal_live section's view once it is added; while this is null, a live
     * section goes to index 0.
     */
    private View liveSectionView;
    /**
     * Index in contentLayout of the last section added, starting at -1 for an empty layout. A
     * RecyclerView section raises it after being added, while a box slider raises it first and is
     * inserted at the new value. So a list, a box and a grid land at children 0, 1 and 2.
     */
    private int sectionIndex = -1;
    /**
     * Box slider sections with the child index each was inserted at; refreshColors uses those
     * indices to replace them, and a live section inserted at 0 shifts every recorded index by
     * one.
     */
    private ArrayList<HomeSection> boxSliders = new ArrayList<>();

    /**
     * Called from onDestroy; any exception from cancel is printed and swallowed so the teardown
     * goes on.
     */
    private void cancelHomeRequest() {
        try {
            if (homeService != null) {
                homeService.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the home request. The offline check comes first and shows the retry dialog, whose
     * retry action calls this method again. One ApiClient is created on first use and reused
     * afterwards, with cancel called on it before each new request.
     */
    private void fetchHome() {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            // Posted through runOnUiThread because the dialog touches views; on the main thread it
            // runs at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRetryDialog();
                }
            });
            return;
        }

        if (homeService == null) {
            homeService = new ApiClient(getActivity());
        } else {
            homeService.cancel();
        }

        Logger.log("initHomeLayout", "-------- GET API ------");

        // In news mode with a category the path stays empty, so the request goes to
        // ApiHelper.buildApiUrl of an empty path. Without a category nothing is requested and the
        // progress bar is left as it is.
        String path = "";
        if (isNewsMode) {
            if (category == null) {
                return;
            }
        } else {
            path = "v1/home/main";
        }

        homeService.request(false, ApiHelper.buildApiUrl(path), null, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int statusCode) {
                // Responses may arrive after the fragment has left its activity, so both callbacks
                // stop when getActivity is null or the fragment is detached; on failure the
                // progress bar stays visible.
                if (getActivity() == null || isDetached()) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).showNotificationDialog(getString(R.string.msg_network_error));
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, final String data) {
                Logger.log("initHomeLayout", "-------- onSuccess ------");
                if (getActivity() == null || isDetached()) return;

                // Parsing and view updates run on the UI thread, and the progress bar is hidden
                // after handleHomeResponse returns, whichever way it returned.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleHomeResponse(data);

                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Checks the raw body in three steps before rendering. A blank body offers a retry, text that
     * does not parse to a JSON object shows the empty-data notice, and a status other than 200
     * shows the server's msg field. Only a 200 response reaches renderHome, with slide news and
     * home sections both taken from its result object.
     */
    private void handleHomeResponse(String data) {
        if (MyApplication.getInstance().isBlank(data)) {
            showRetryDialog();
            return;
        }

        JSONObject json = JsonParser.parseJsonObject(data.trim());
        if (json == null) {
            ((BaseActivity) getActivity()).showNotificationDialog(getString(R.string.msg_empty_data));
            return;
        }

        // GET STATUS
        int status = JsonParser.optInt(json, "status");

        // STATUS FAILED
        if (status != 200) {
            String msg = JsonParser.optString(json, "msg");
            ((BaseActivity) getActivity()).showNotificationDialog(msg);
            return;
        }

        JSONObject result = JsonParser.optJsonObject(json, "result");

        // Slide news
        newsList = JsonParser.parseSlideNews(result);

        // Home list
        homeList = JsonParser.parseHomeData(result);

        renderHome();
    }

    /**
     * Shared by both kinds of slider. Only the types video and news open the detail screen; any
     * other value, including an empty one, shows the invalid-data toast.
     */
    private void onNewsClicked(ItemNews news) {
        String type = news.getType();

        // valid type
        if (type.equals("video") || type.equals("news")) {
            ((BaseActivity) getActivity()).openNewsDetail(news);
        }
        // invalid
        else {
            ((BaseActivity) getActivity()).showToast(R.string.msg_data_invalid);
        }
    }

    /**
     * Returns when the fragment has no activity, since the builders below call getActivity. The
     * top slider is filled first, and sections are added only when homeList has entries.
     */
    private void renderHome() {
        if (getActivity() == null) return;

        // render top slide
        setupTopSlider();

        // render home content
        if (homeList != null && homeList.size() > 0) {
            addHomeSections();
        }
    }

    /**
     * Add home sections
     */
    private void addHomeSections() {
        // One inflater is fetched here and passed to every addSectionView call.
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < homeList.size(); i++) {
            addSectionView(homeList.get(i), inflater);
        }

        // After 300 ms on the main looper, the scroll view goes back to the top and the footer
        // appears, so the footer shows only after all sections have been added.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
                showFooter();
            }
        }, 300);
    }

    /**
     * Add home section
     */
    private void addSectionView(ItemHome item, LayoutInflater inflater) {
        // A null inflater is replaced with the activity's, so callers may pass null.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // get params
        String viewType = item.getSubtitle();
        // viewType comes from the item's subtitle and selects the layout below; this local list
        // shadows the newsList field.
        ArrayList<ItemNews> newsList = item.getNews();

        // CHECK EXIST
        if (newsList == null || newsList.size() == 0) {
            // Items without news are skipped entirely, with no view and no change to sectionIndex;
            // this applies to horizontal_live too, even though its rows come from getAuctions.
            return;
        }

        // Get layout slide
        if (viewType.equals("boxview")) {
            // The index is raised first, so the box slider is inserted directly after the last
            // section added.
            sectionIndex++;

            addSliderSection(sectionIndex, item, inflater);
            return;
        }


        // Inflated without attaching; the view joins contentLayout only if an adapter is chosen
        // below.
        View layoutView = inflater.inflate(R.layout.layout_header_recycler_view, contentLayout, false);
        TextView textTitle = layoutView.findViewById(R.id.textTitle);
        RecyclerView recyclerView = layoutView.findViewById(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);

        // Title
        textTitle.setText(item.getTitle());
        // Colors come from ThemeConfig arrays indexed by selectedIndex, so every such array needs
        // an entry at that index or the lookup throws.
        textTitle.setTextColor(Color.parseColor(ThemeConfig.titleTextColors[ThemeConfig.selectedIndex]));
        // The header row is made visible only for a non-blank title; otherwise it keeps the
        // visibility set in the layout.
        if (!MyApplication.getInstance().isBlank(item.getTitle())) layoutView.findViewById(R.id.layoutCategoryHeader).setVisibility(View.VISIBLE);

        // listen to click
        if (isNewsMode) {
            // In news mode every section header shows the right arrow and opens NewsListActivity
            // with the fragment's own category under the result key, using request code 189,
            // whichever section was tapped.
            LinearLayout layoutCategoryHeader = layoutView.findViewById(R.id.layoutCategoryHeader);
            ImageView imageCategoryRight = layoutView.findViewById(R.id.imageCategoryRight);
            imageCategoryRight.setVisibility(View.VISIBLE);

            layoutCategoryHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("result", category);
                    ((BaseActivity) getActivity()).launchActivityWithBundleForResult(NewsListActivity.class, bundle, 189);
                }
            });
        }

        // define adapter
        NewsAdapter newsAdapter = null;
        ArrayList<ItemAuction> auctionList = item.getAuctions();
        final GridLayoutManager layoutManager;
        int space = getContext().getResources().getDimensionPixelSize(R.dimen.space_item);
        // Default one-span decoration; listviewbox keeps it and the other branches replace it.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(space, 1);

        // list view
        if (viewType.equals("listview")) {
            // 1 row
            layoutManager = new GridLayoutManager(getContext(), 1);

            // item decoration
            itemDecoration = new GridSpacingDecoration(space, 1);

            // item
            newsAdapter = new NewsAdapter(getContext(), newsList, 1, 1);
        }

        // grid view
        else if (viewType.equals("gridview")) {
            // 2 rows
            layoutManager = new GridLayoutManager(getContext(), 2);
            // item decoration
            itemDecoration = new GridSpacingDecoration(space, 2);

            // item
            newsAdapter = new NewsAdapter(getContext(), newsList, 2, 2);
        }

        // horizontal view
        else if (viewType.equals("horizontal")) {
            // item decoration
            itemDecoration = new GridSpacingDecoration(space, 1, true);

            // item
            newsAdapter = new NewsAdapter(getContext(), newsList, 2, 4);

            // layout manager
            layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
        }

        // horizontal large views
        else if (viewType.equals("horizontal_vertical")) {
            // item decoration
            itemDecoration = new GridSpacingDecoration(space, 1, true);

            // item
            newsAdapter = new NewsAdapter(getContext(), newsList, 2, 5);

            // layout manager
            layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);
        }

        // Horizontal Live Streaming
        else if (viewType.equals("horizontal_live")) {
            // layout manager
            layoutManager = new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false);

            // item decoration
            itemDecoration = new GridSpacingDecoration(space, 1, true);

            // hide
            if (auctionList == null) {
                // With no auctions the section is still built and added but hidden, and the
                // adapter gets an empty list instead of null.
                auctionList = new ArrayList<>();
                layoutView.setVisibility(View.GONE);
            }

            // init for auction
            auctionAdapter = new AuctionAdapter(getActivity(), auctionList);
        }

        // list box view
        else if (viewType.equals("listviewbox")) {
            // 1 row
            layoutManager = new GridLayoutManager(getContext(), 1);

            // item
            newsAdapter = new NewsAdapter(getContext(), newsList, 1, 3);
        }

        // default view
        else {
            // An unknown view type gets no layout manager and no adapter, so validAdapter becomes
            // false and nothing is added.
            layoutManager = null;
        }

        // ---------- RECYCLER VIEW ----------
        boolean validAdapter = true;

        // NEWS ADAPTER
        if (newsAdapter != null) {
            if (newsList.size() == 0) {
                return;
            }

            newsAdapter.setShowButtons(false);

            recyclerView.setAdapter(newsAdapter);

            /**
             * Listen to item click
             */
            newsAdapter.setListener(new NewsAdapter.OnNewsActionListener() {
                @Override
                public void onItemClick(ItemNews news) {
                    // A click can arrive after the fragment has lost its activity, so the item
                    // click returns in that case.
                    if (getActivity() == null) return;

                    ((BaseActivity) getActivity()).openNewsDetail(news);
                }

                // comment
                @Override
                public void onCommentClick(ItemNews news) {
                    ((BaseActivity) getActivity()).openComments(news);
                }

                // action
                @Override
                public void onShareClick(ItemNews news) {

                }
            });
        }

        // AUCTION ADAPTER
        else if (viewType.equals("horizontal_live")) {
            // Reached only for horizontal_live, because that branch leaves newsAdapter null;
            // auction clicks cast the activity to MainActivity, so this section needs that host.
            recyclerView.setAdapter(auctionAdapter);

            // on click item
            auctionAdapter.setListener(new AuctionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ItemAuction item, int position) {
                    ((MainActivity) getActivity()).showAuction(item);
                }
            });
        } else {
            // Only the default branch ends up here.
            validAdapter = false;
        }

        // ---------- RECYCLER VIEW ----------

        if (validAdapter) {
            // layout manager
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // item decoration
            recyclerView.addItemDecoration(itemDecoration);

            // colors
            String headerBgColor = ThemeConfig.headerBackgroundColors[ThemeConfig.selectedIndex];
            // refreshColors repaints both of these with the same header color when the theme
            // changes.
            layoutView.setBackgroundColor(Color.parseColor(headerBgColor));
            recyclerView.setBackgroundColor(Color.parseColor(headerBgColor));

            // ========== ADD VIEW ==========
            if (auctionAdapter != null && liveSectionView == null) {
                // Inserted at index 0 only for the first live section: auctionAdapter was just set
                // and liveSectionView is still null. Every box slider already placed now sits one
                // child lower, so its recorded index is raised by one.
                contentLayout.addView(layoutView, 0);
                // the box sliders already added move down one place
                for (int i = 0; i < boxSliders.size(); i++)
                    boxSliders.set(i, new HomeSection(boxSliders.get(i).getSectionType() + 1, boxSliders.get(i).getHome()));
            } else {
                // Other sections are appended, which puts them at the child index that
                // sectionIndex reaches just below.
                contentLayout.addView(layoutView);
            }

            // live streaming section
            if (viewType.equals("horizontal_live")) {
                // Recording the view ends the insert-at-top case for later sections, since
                // auctionAdapter stays non-null.
                liveSectionView = layoutView;
            }
            // ========== ADD VIEW ==========

            // ========== INCREASE ==========
            sectionIndex++;
            // ========== INCREASE ==========
        }
    }

    /**
     * Builds one box slider section and inserts it at sectionIndex in contentLayout. It also
     * records the section in boxSliders; refreshColors drops the old entry before a rebuild.
     */
    private void addSliderSection(final int sectionIndex, ItemHome item, LayoutInflater inflater) {
        // The parameter shadows the field. The recorded index is the same child position used by
        // the insert at the end, for example 1 after one earlier section, and refreshColors
        // removes that child before rebuilding.
        boxSliders.add(new HomeSection(sectionIndex, item));

        // init layout
        View layoutView = inflater.inflate(R.layout.layout_header_slider, contentLayout, false);

        TextView textTitle = layoutView.findViewById(R.id.textTitle);
        SliderLayout sliderLayout = layoutView.findViewById(R.id.sliderLayout);
        RelativeLayout layoutPagerIndicator = layoutView.findViewById(R.id.layoutPagerIndicator);

        PagerIndicator pagerIndicator = layoutView.findViewById(R.id.pagerIndicator);

        // Title
        textTitle.setText(item.getTitle());
        textTitle.setTextColor(Color.parseColor(ThemeConfig.titleTextColors[ThemeConfig.selectedIndex]));
        if (!MyApplication.getInstance().isBlank(item.getTitle())) layoutView.findViewById(R.id.layoutCategoryHeader).setVisibility(View.VISIBLE);

        // add slider
        final ArrayList<ItemNews> newsSliderList = item.getNews();

        sliderLayout.removeAllSliders();

        final ScreenSize screenSize = new ScreenSize(getActivity());
        ViewGroup.LayoutParams params = sliderLayout.getLayoutParams();
        // Slider height is 7/9 of the screen width with integer division, so 1080 px wide gives
        // 840 px.
        params.height = screenSize.getWidth() * 7 / 9;
        sliderLayout.setLayoutParams(params);

        // Colors and the shadow drawable are read once here; each slide's getView captures the
        // color.
        final String colorWhiteStr = ThemeConfig.lightTextColors[ThemeConfig.selectedIndex];

        // get drawable
        int drawShadow = ThemeConfig.infoOverlayDrawables[ThemeConfig.selectedIndex];
        layoutView.findViewById(R.id.viewLayoutShadow).setBackgroundResource(drawShadow);

        final ArrayList<BaseSliderView> sliderList = new ArrayList<>();
        for (int i = 0; i < newsSliderList.size(); i++) {
            final ItemNews news = newsSliderList.get(i);
            // Each slide overrides getView to resize and refill the view the library builds.
            final BaseSliderView sliderView = new TextSliderView(getActivity()) {
                @Override
                public View getView() {
                    View view = super.getView();

                    final RelativeLayout layoutBackground = view.findViewById(R.id.glide_slider_background);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
                    // The image area is 16:9 of the screen width: 1080 * 9 / 16 = 607 px, leaving
                    // the rest of the 840 px slider below the image.
                    layoutParams.height = screenSize.getWidth() * 9 / 16;

                    layoutBackground.setLayoutParams(layoutParams);

                    LinearLayout layoutDescription = view.findViewById(R.id.glide_slider_description_layout);
                    LinearLayout.LayoutParams paddingParams = (LinearLayout.LayoutParams) layoutDescription.getLayoutParams();
                    paddingParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    layoutDescription.setLayoutParams(paddingParams);
                    layoutDescription.setPadding(0, layoutDescription.getPaddingTop(), 0, layoutDescription.getPaddingBottom());
                    // The description stretches to full width with no side padding, and its own
                    // children are removed before the custom layout goes in.
                    layoutDescription.removeAllViews();
                    // Fully transparent, so the description area has no background band of
                    // its own.
                    layoutDescription.setBackgroundColor(Color.TRANSPARENT);

                    LayoutInflater inflaterNews = LayoutInflater.from(getContext());
                    // With a root given, inflate attaches the layout to layoutDescription and
                    // returns that root, so the lookups below search inside it.
                    View sliderNewsView = inflaterNews.inflate(R.layout.layout_description_slide, layoutDescription);

                    TextView textTitle = sliderNewsView.findViewById(R.id.textTitle);
                    TextView textCategoryTitle = sliderNewsView.findViewById(R.id.textCategoryTitle);
                    TextView textTime = sliderNewsView.findViewById(R.id.textTime);

                    textTitle.setText(news.getTitle());
                    textCategoryTitle.setText(news.getCategoryTitle());
                    textTime.setText(news.getTime());

                    // Only the title takes the theme's light text color; category and time keep
                    // the colors from the layout.
                    textTitle.setTextColor(Color.parseColor(colorWhiteStr));

                    return view;
                }
            };

            // Tapping a slide sends its news item to onNewsClicked, which filters by type.
            sliderView.image(news.getImage())
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            onNewsClicked(news);
                        }
                    });

            sliderLayout.addSlider(sliderView);
            sliderList.add(sliderView);
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
        // Uses the pager indicator inside this section's own layout.
        sliderLayout.setCustomIndicator(pagerIndicator);
        sliderLayout.getPagerIndicator().setIndicatorStyleResource(R.drawable.slide_indicator_rectang_selected, R.drawable.slide_indicator_rectang);

        int imageHeight = screenSize.getWidth() * 9 / 16;
        int valMarginHeight = getResources().getDimensionPixelSize(R.dimen.dimen_50);
        // The indicator sits over the lower part of the image: its top margin is the image height
        // minus dimen_50 in pixels, so with a 607 px image it starts dimen_50 above the image's
        // bottom edge.
        int topOffset = imageHeight - valMarginHeight;

        // layout parameters
        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) layoutPagerIndicator.getLayoutParams();
        indicatorParams.topMargin = topOffset;

        layoutPagerIndicator.setLayoutParams(indicatorParams);
        layoutPagerIndicator.setVisibility(View.VISIBLE);

        // Slides advance every 4000 ms.
        sliderLayout.setDuration(4000);
        sliderLayout.stopCyclingWhenTouch(false);

        // slider with 1 item
        if (newsSliderList.size() == 1) {
            // With exactly one slide, auto cycling stops and the indicator is hidden.
            sliderLayout.stopAutoCycle();

            // hide indicator
            pagerIndicator.setVisibility(View.GONE);
        }

        // ========== ADD VIEW ==========
        contentLayout.addView(layoutView, sectionIndex);
        // ========== ADD VIEW ==========
    }

    /**
     * Load data to top slider
     */
    private void setupTopSlider() {
        // Rebuilds the top slider from newsList. It runs after each response and again from
        // refreshColors, so old slides are removed first; with no slide news it returns and the
        // slider keeps what it showed.
        if (newsList == null || newsList.size() == 0) {
            return;
        }

        // clear old slider
        topSlider.removeAllSliders();

        final ScreenSize screenSize = new ScreenSize(getActivity());
        // The cast expects RelativeLayout params on the top slider; the height is again width * 7
        // / 9.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topSlider.getLayoutParams();
        params.height = screenSize.getWidth() * 7 / 9;
        topSlider.setLayoutParams(params);

        final String colorWhiteStr = ThemeConfig.lightTextColors[ThemeConfig.selectedIndex];

        // A new list replaces the field's previous value on every rebuild.
        sliderViews = new ArrayList<>();
        for (int i = 0; i < newsList.size(); i++) {
            final ItemNews news = newsList.get(i);
            // Slide views match those in addSliderSection: a 16:9 image, a full-width transparent
            // description using the custom layout, and the title in the light theme color.
            final TextSliderView sliderView = new TextSliderView(getActivity()) {
                @Override
                public View getView() {
                    View view = super.getView();

                    final RelativeLayout layoutBackground = view.findViewById(R.id.glide_slider_background);

                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layoutBackground.getLayoutParams();
                    layoutParams.height = screenSize.getWidth() * 9 / 16;

                    layoutBackground.setLayoutParams(layoutParams);

                    LinearLayout layoutDescription = view.findViewById(R.id.glide_slider_description_layout);
                    LinearLayout.LayoutParams paddingParams = (LinearLayout.LayoutParams) layoutDescription.getLayoutParams();
                    paddingParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    layoutDescription.setLayoutParams(paddingParams);
                    layoutDescription.setPadding(0, layoutDescription.getPaddingTop(), 0, layoutDescription.getPaddingBottom());
                    layoutDescription.removeAllViews();
                    layoutDescription.setBackgroundColor(Color.TRANSPARENT);

                    LayoutInflater inflaterNews = LayoutInflater.from(getContext());
                    View sliderNewsView = inflaterNews.inflate(R.layout.layout_description_slide, layoutDescription);

                    TextView textTitle = sliderNewsView.findViewById(R.id.textTitle);
                    TextView textCategoryTitle = sliderNewsView.findViewById(R.id.textCategoryTitle);
                    TextView textTime = sliderNewsView.findViewById(R.id.textTime);

                    textTitle.setText(news.getTitle());
                    textCategoryTitle.setText(news.getCategoryTitle());
                    textTime.setText(news.getTime());

                    textTitle.setTextColor(Color.parseColor(colorWhiteStr));

                    return view;
                }
            };

            sliderView.image(news.getImage())
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            onNewsClicked(news);
                        }
                    });

            topSlider.addSlider(sliderView);
            sliderViews.add(sliderView);
        }

        topSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);

        // The indicator, shadow and indicator container here come from rootView, not from a
        // section layout.
        PagerIndicator pagerIndicator = rootView.findViewById(R.id.pagerIndicator);

        // get drawable
        int drawShadow = ThemeConfig.infoOverlayDrawables[ThemeConfig.selectedIndex];
        // The shadow drawable follows the current theme, which is why refreshColors calls this
        // method again.
        rootView.findViewById(R.id.viewLayoutShadow).setBackgroundResource(drawShadow);

        topSlider.setCustomIndicator(pagerIndicator);
        topSlider.getPagerIndicator().setIndicatorStyleResource(R.drawable.slide_indicator_rectang_selected, R.drawable.slide_indicator_rectang);


        RelativeLayout layoutPagerIndicator = rootView.findViewById(R.id.layoutPagerIndicator);

        int imageHeight = screenSize.getWidth() * 9 / 16;
        int valMarginHeight = getResources().getDimensionPixelSize(R.dimen.dimen_50);
        // Same offset as the box sliders: 9/16 of the width minus dimen_50.
        int topOffset = imageHeight - valMarginHeight;

        // layout parameters
        RelativeLayout.LayoutParams indicatorParams = (RelativeLayout.LayoutParams) layoutPagerIndicator.getLayoutParams();
        indicatorParams.topMargin = topOffset;

        layoutPagerIndicator.setLayoutParams(indicatorParams);
        layoutPagerIndicator.setVisibility(View.VISIBLE);

        topSlider.setDuration(4000);
        topSlider.stopCyclingWhenTouch(false);

        // slider with 1 item
        if (newsList.size() == 1) {
            // A single slide gets no auto cycling and no indicator.
            topSlider.stopAutoCycle();

            // hide indicator
            pagerIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views and resets per-layout state. It runs before every fetchHome started by loadOnce
     * or onCreateView, so each new view starts with no sections recorded.
     */
    private void initViews() {
        Bundle bundle = getArguments();

        // initialize
        if (bundle != null) {
            // Without arguments, isNewsMode and category keep their earlier values.
            isNewsMode = bundle.getBoolean("IS_INTANCE_NEWS_FRAGMENT", false);
            category = bundle.getParcelable("result");
        }

        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);

        progressBar = rootView.findViewById(R.id.progressBar);
        topSlider = rootView.findViewById(R.id.sliderLayout);
        contentLayout = rootView.findViewById(R.id.layoutHomeContent);
        // A new view's layout has no sections yet
        sectionIndex = -1;
        // Recorded box slider indices and the live section refer to the old layout's children, so
        // they are dropped as well.
        boxSliders.clear();
        liveSectionView = null;
        auctionAdapter = null;
        scrollView = rootView.findViewById(R.id.nestedScrollView);

        footerText = rootView.findViewById(R.id.textHomeFooter);
        footerLayout = rootView.findViewById(R.id.layoutHomeFooter);

        // APP CONFIG
        AppConfig appConfig = MyApplication.getInstance().getSession().getAppConfig();

        // no footer text
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getFooterText())) {
            // No config or blank text: the footer stays hidden and showFooter will not reveal it,
            // and returning here skips coloring it.
            footerLayout.setVisibility(View.GONE);
            footerVisible = false;
            return;
        }

        // Footer
        applyFooterColors();
        footerText.setText(appConfig.getFooterText());
        footerVisible = true;
        // Hidden even when there is text; the delayed step in addHomeSections shows it once the
        // sections are in place.
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * Show footer after render section view
     */
    private void showFooter() {
        if (footerVisible) {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Show retry dialog
     */
    private void showRetryDialog() {
        ((BaseActivity) getActivity()).showDialogByResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
                // Retry is wired to the right callback and reruns fetchHome, including its offline
                // check; the left callback does nothing.
                fetchHome();
            }
        });
    }

    /**
     * Apply footer colors to views
     */
    private void applyFooterColors() {
        // Returns quietly if the footer views are not bound yet.
        if (footerLayout == null || footerText == null) return;

        String emptyColor = ThemeConfig.emptyColors[ThemeConfig.selectedIndex];
        String placeholderColor = ThemeConfig.placeholderColors[ThemeConfig.selectedIndex];

        footerLayout.setBackgroundColor(Color.parseColor(emptyColor));
        footerText.setTextColor(Color.parseColor(placeholderColor));
    }

    /**
     * Load the home content once, waiting for the root view if it is not created yet
     */
    public void loadOnce() {
        if (loadStarted) {
            return;
        }

        loadStarted = true;

        final Handler handler = new Handler(Looper.getMainLooper());
        // Delayed by 200 ms. If the view still is not created, the load is deferred to
        // onCreateView through loadListener, which also loads into a view made again later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Without a listener, one is installed that runs initViews and fetchHome, and
                // onCreateView calls it for every new view. If the view already exists, the load
                // also runs right away below.
                if (loadListener == null) {
                    setLoadListener(new ClickCallback() {
                        @Override
                        public void onClick() {
                            initViews();
                            fetchHome();
                        }
                    });
                    // No view yet: the installed listener will do the load from onCreateView.
                    if (rootView == null) return;
                }

                // Reached when the view exists or when setLoadListener had already provided a
                // listener.
                initViews();

                // CHECK CONNECTION
                fetchHome();
            }
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tab_home, container, false);

        // Runs the load requested by loadOnce, now that this view's rootView is set.
        if (loadListener != null) {
            // The listener stays set, so each later view creation repeats initViews and fetchHome
            // and rebuilds the sections.
            loadListener.onClick();
        }

        // Return
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending home request before the base class teardown.
        cancelHomeRequest();

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Replaces the deferred-load callback; loadOnce installs its own only when this is null.
     */
    public void setLoadListener(ClickCallback listener) {
        this.loadListener = listener;
    }

    /**
     * Reapplies the current theme without a new request. Sections built around a RecyclerView are
     * recolored in place, while the top slider and each box slider are rebuilt because their
     * colors are set when they are built.
     */
    public void refreshColors() {
        // Views not ready
        if (rootView == null || contentLayout == null) {
            return;
        }

        // change footer colors
        applyFooterColors();

        // colors
        String headerBgColor = ThemeConfig.headerBackgroundColors[ThemeConfig.selectedIndex];
        String headerTxtColor = ThemeConfig.titleTextColors[ThemeConfig.selectedIndex];

        // Section count
        int count = contentLayout.getChildCount();
        RecyclerView recyclerView;
        View layoutHeader;
        for (int i = 0; i < count; i++) {
            layoutHeader = contentLayout.getChildAt(i);

            // Set section bg
            layoutHeader.setBackgroundColor(Color.parseColor(headerBgColor));

            // get child
            View titleView = layoutHeader.findViewById(R.id.textTitle);
            View listView = layoutHeader.findViewById(R.id.recyclerView);

            // text views
            if (titleView instanceof TextView) {
                ((TextView) titleView).setTextColor(Color.parseColor(headerTxtColor));
            }

            // recycler view
            if (listView instanceof RecyclerView) {
                recyclerView = (RecyclerView) listView;
                recyclerView.setBackgroundColor(Color.parseColor(headerBgColor));

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                // NewsAdapter has its own refreshTheme; other adapters, such as the auction one,
                // are rebound with notifyDataSetChanged.
                if (adapter != null) {
                    if (adapter instanceof NewsAdapter) {
                        ((NewsAdapter) adapter).refreshTheme();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        // slide news
        setupTopSlider();

        // refresh layout
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        HomeSection section;
        int sectionIndex;
        // Walks boxSliders backwards. Each pass removes the child at the recorded index and its
        // entry, then addSliderSection inserts a new slider at that index and appends a new entry
        // past i, so each old entry is rebuilt exactly once. For [A, B, C] the list ends as [C',
        // B', A'] with the same indices.
        for (int i = boxSliders.size() - 1; i >= 0; i--) {
            section = boxSliders.get(i);
            // getSectionType returns the child index passed to HomeSection in addSliderSection;
            // this local shadows the sectionIndex field.
            sectionIndex = section.getSectionType();

            // remove sections; addSliderSection records the rebuilt one again
            contentLayout.removeViewAt(sectionIndex);
            boxSliders.remove(i);

            // add slide
            addSliderSection(sectionIndex, section.getHome(), inflater);
        }

        // apply background
        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);
    }
}
