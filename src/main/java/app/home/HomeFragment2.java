/*
 * Builds a scrolling home screen from a server response: a top image slider plus a vertical stack
 * of sections, each inflated into contentLayout in a layout chosen by the section's subtitle code.
 * Nothing loads until onTabShown first runs. It then waits 200 ms, sets up the views and requests
 * v1/home/main, deferring that setup to onCreateView through readyListener if the view does not
 * exist yet. Each successful response is parsed on the UI thread and its sections appended, and
 * reaching the bottom of the scroll view requests the next batch with the update_at value from the
 * previous response. countOrder, headerCategoryLiveOrder and sliderHomeSectionList record child
 * indexes in contentLayout so the live section and slider sections can later be replaced in place.
 */
package app.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.glide.slider.library.SliderLayout;
import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.slidertypes.TextSliderView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.adapter.AuctionAdapter;
import app.adapter.ChannelAdapter;
import app.adapter.NewsAdapter;
import app.adapter.NewsAdapter2;
import app.callback.ClickCallback;
import app.theme.ThemeConfig;

import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.HomeSection;
import vn.galnodex.longan.model.ItemAuction;
import vn.galnodex.longan.model.ItemHome;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.MyViewPager;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;

/**
 * Views are set up and data is loaded only through onTabShown; onCreateView alone just inflates
 * the layout and fires readyListener.
 */
@SuppressLint("SourceLockedOrientationActivity")
public class HomeFragment2 extends Fragment {

    /**
     * Null until onCreateView runs; onTabShown uses this to decide whether setup must wait for the
     * view, and updateLiveSection does nothing while it is null.
     */
    private View rootView;
    /**
     * Set on the first onTabShown call, so later calls take the refresh branch instead of setting
     * up views again; updateLiveSection also does nothing until it is set.
     */
    private boolean isLoaded = false;
    private LinearLayout footerLayout;
    private LinearLayout loadMoreLayout;
    private LinearLayout contentLayout;
    private ArrayList<Fragment> childFragments;
    private ChannelAdapter channelAdapter;
    private NestedScrollView scrollView;
    private RelativeLayout stickyLayout;
    private TabLayout tabLayout;
    private String tagPrefix = "TabHome_";
    /**
     * Wall-clock millis when initViews ran; 0 means views were never set up, which makes
     * onTabShown skip its timed reload.
     */
    private long loadTime = 0;
    /**
     * Chooses between keepScreenOn and allowScreenSleep in onTabShown, and gates
     * updateOrientation.
     */
    private boolean isFullScreen;
    /**
     * Child screen whose playback this fragment pauses and resumes; only TvScheduleFragment and
     * LiveFragment are handled.
     */
    private Fragment currentFragment;
    /**
     * Runs at the end of onCreateView, letting onTabShown postpone setup until rootView exists.
     */
    private ClickCallback readyListener;
    private SliderLayout topSlider;
    /**
     * Null until initViews creates it; addScrollListener and removeScrollListener return early
     * while it is null.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private String title;
    private TextView notifyText;
    private TextView footerText;
    private ProgressBar progressBar;
    private ApiClient apiClient;
    private MyViewPager viewPager;
    /**
     * Cleared by pauseChildren and set again by resumeChildren.
     */
    private boolean isActive = true;
    /**
     * Keeps loadHome to one request at a time; cleared in onError, and on success only after the
     * response has been parsed.
     */
    private boolean isLoading;
    // Index of the last section view added to contentLayout
    private int countOrder = -1;
    /**
     * -1 until the first response is parsed, then the response's update_at, which the next request
     * sends back; showNotify and the first-load scroll in addSections only act while it is -1.
     */
    private int lastUpdateAt;
    /**
     * Adapter of the horizontal_live section, filled from the section's auctions.
     */
    private AuctionAdapter liveAuctionAdapter = null;
    /**
     * RecyclerView of the first section whose footer is "live"; updateLiveSection swaps its items
     * when its adapter is a NewsAdapter2.
     */
    private RecyclerView liveRecyclerView;
    /**
     * Child index of the live section in contentLayout, or -1 when none is recorded.
     */
    private int headerCategoryLiveOrder = -1;
    /**
     * True when the app config has non-blank footer text; showFooter reveals the footer only then.
     */
    private boolean hasFooter;
    /**
     * Cleared when a batch comes back empty or larger than the first batch, which stops the scroll
     * listener from requesting more.
     */
    private boolean canLoadMore = true;
    /**
     * Section count of the first non-empty batch, used as the page size to compare later batches
     * against.
     */
    private int firstSectionCount;
    /**
     * Top slider items from the latest response.
     */
    private ArrayList<ItemNews> sliderItems;
    /**
     * One entry per boxview section, pairing its child index with its data, so refreshTheme can
     * rebuild each slider in its slot.
     */
    private ArrayList<HomeSection> sliderHomeSectionList = new ArrayList<>();
    /**
     * True once any batch brought sections; it enables loading more on scroll and suppresses the
     * 20-second reload in onTabShown.
     */
    private boolean hasData;
    /**
     * Live section handed in while the fragment may not be resumed; onResume applies it once and
     * clears it.
     */
    public ItemHome pendingHome;


    /**
     * -1 marks "nothing loaded yet" for update_at and "page size unknown" for the section count.
     */
    public HomeFragment2() {
        lastUpdateAt = -1;
        firstSectionCount = -1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflation happens here, but view lookup and loading wait for initViews, run by onTabShown
     * directly or through readyListener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tab_home_new_load_more, container, false);

        // Completes a setup that onTabShown postponed because rootView was still null.
        if (readyListener != null) {
            readyListener.onClick();
        }
        return rootView;
    }


    /**
     * Cancels any in-flight home request before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Turns off the schedule player's flag so it is not treated as active while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (currentFragment != null && currentFragment instanceof TvScheduleFragment) {
            ((TvScheduleFragment) currentFragment).setPlayerFlag(false);
        }
    }

    /**
     * Applies a live section that arrived while the fragment was not resumed, then re-reads the
     * pin-player preference and resumes child playback.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.log("TabHomeNewFrg_updateLiveEventLayout", "onResume");
        if (pendingHome!=null){
            updateLiveSection(pendingHome);
            pendingHome = null;
            Logger.log("TabHomeNewFrg__updateLiveEventLayout","onResume update");
        }
        else{
            Logger.log("TabHomeNewFrg__updateLiveEventLayout","onResume not_update");
        }
        // The tag becomes "sticky" when the pin-player preference is on and an empty string
        // otherwise.
        if (stickyLayout != null) {
            stickyLayout.setTag(PrefsHelper.isPinPlayerTab(getActivity()) ? "sticky" : "");
        }
        resumeChildren();
    }

    /**
     * Does nothing before initViews has created the listener; callers can use it to reattach after
     * removeScrollListener.
     */
    public void addScrollListener() {
        if (scrollListener == null) {
            return;
        }
        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    /**
     * The first call sets up views and loads; later calls only reload if the earlier load left no
     * data, and then re-sync the title, orientation and screen-on state.
     */
    public void onTabShown() {

        if (!isLoaded) {
            isLoaded = true;
            // If the view is not created yet, set it up once onCreateView runs
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (rootView == null) {
                        setReadyListener(new ClickCallback() {
                            @Override
                            public void onClick() {
                                initViews();
                                setRetryListener();
                                loadHome();
                            }
                        });
                    } else {
                        initViews();
                        setRetryListener();
                        loadHome();
                    }
                }
            }, 200);
        } else {
            // loadTime stays 0 until initViews has run, so no reload is attempted before setup.
            if (loadTime > 0) {
                long time = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
                // Seconds are truncated separately, so loading at 100000 ms and showing at 125000
                // ms gives 125 - 100 = 25, which triggers a reload only if no sections were
                // received yet.
                if (time / 1000L - loadTime / 1000L >= 20L && !hasData) {
                    loadHome();
                }
            }
            syncActivityTitle();
            updateOrientation();
            if (isFullScreen) {
                // The activity cast and call are wrapped so a failure only prints a stack trace.
                try {
                    ((BaseActivity) getActivity()).keepScreenOn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    ((BaseActivity) getActivity()).allowScreenSleep();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initViews() {

        // Stored for the 20-second check in onTabShown, which only compares times when this is
        // non-zero.
        this.loadTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();

        ((BaseActivity) getActivity()).loadBackgroundNew(ThemeConfig.backgroundImages[ThemeConfig.previousIndex]);
        // Header
        viewPager = rootView.findViewById(R.id.viewPagerTV);
        tabLayout = rootView.findViewById(R.id.tabsTV);
        progressBar = rootView.findViewById(R.id.progressBar);
        topSlider = rootView.findViewById(R.id.sliderLayout);
        contentLayout = rootView.findViewById(R.id.layoutHomeContent);
        notifyText = rootView.findViewById(R.id.textNotify);
        loadMoreLayout = rootView.findViewById(R.id.loadMore);

        scrollView = rootView.findViewById(R.id.nestedScrollView);
        // Reaching the bottom loads the next sections, sent with the last update_at
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // canScrollVertically(1) is false only at the bottom edge, and hasData keeps this
                // from firing before the first page has arrived.
                if (hasData && canLoadMore && !isLoading && !scrollView.canScrollVertically(1)) {
                    // The load-more row is hidden again in both loadHome callbacks.
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadHome();
                }
            }
        };
        addScrollListener();

        // Footer
        footerText = rootView.findViewById(R.id.textHomeFooter);
        footerLayout = rootView.findViewById(R.id.layoutHomeFooter);

        AppConfig appConfig = MyApplication.getInstance().getSession().getAppConfig();
        // The footer starts hidden in both branches. hasFooter only records whether
        // showFooter may reveal it after the first load.
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getFooterText())) {
            footerLayout.setVisibility(View.GONE);
            hasFooter = false;
        } else {
            // Colours are applied before the text is set; the footer then stays hidden until
            // showFooter runs after the first batch.
            applyFooterColors();
            footerText.setText(appConfig.getFooterText());
            hasFooter = true;
            footerLayout.setVisibility(View.GONE);
        }


        // Theme
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));

        // Corner
        float arc = 7;
        // Rounds the main content's corners to 7 dp and clips children to that outline.
        RelativeLayout layoutMainContent = rootView.findViewById(R.id.layoutMainContent);
        // The outline is computed from the view's current size whenever it is requested, so it
        // follows layout changes; at density 2.0 the 7 dp radius becomes 14 px.
        layoutMainContent.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Lấy bán kính bo góc từ DP
                float arcDp = arc;
                // Chuyển đổi từ DP sang pixel
                float arcPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, arcDp,
                        getResources().getDisplayMetrics());
                // Tạo hình dạng bo góc tùy chỉnh dựa trên bán kính bo góc từ DP
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), arcPixel);
            }
        });
        layoutMainContent.setClipToOutline(true);
    }

    /**
     * Only shows anything before the first successful parse, so errors while loading more stay
     * silent; posting through runOnUiThread lets callers on any thread use it.
     */
    private void showNotify(final String message) {
        if (lastUpdateAt == -1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    notifyText.setText(message);
                }
            });
        }
    }

    /**
     * Tapping the notice hides it, shows the spinner and starts a new request.
     */
    private void setRetryListener() {

        notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadHome();
            }
        });
    }

    /**
     * Requests the home data; later pages send update_at, and both outcomes return to the UI
     * thread before touching views.
     */
    private void loadHome() {
        // A load in flight wins; scroll events and retries during it are dropped.
        if (isLoading) return;

        // Without network only the message appears; isLoading is not set, so a later call can try
        // again.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNotify(getString(R.string.msg_network_error));
            return;
        }
        isLoading = true;
        // One client is reused; cancelling it first drops any earlier request still attached to
        // it.
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        } else {
            apiClient.cancel();
        }

        RequestParams requestParams = new RequestParams();
        String url = ApiHelper.buildApiUrl("v1/home/main");
        // The first request carries no update_at, which is how the server-side paging starts.
        if (lastUpdateAt > -1) {
            requestParams.put("update_at", String.valueOf(lastUpdateAt));
        }
        apiClient.request(false, url, requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
                // The callback is ignored when the fragment has lost its activity or been
                // detached.
                if (getActivity() != null && !isDetached()) {
                    isLoading = false;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreLayout.setVisibility(View.GONE);
                            showNotify(getString(R.string.msg_network_error));
                        }
                    });

                }
            }

            @Override
            public void onSuccess(int statusCode, final String content) {
                // isLoading is cleared only after parseHomeData, so the scroll listener cannot ask
                // for the next page before this one's sections are in place.
                if (getActivity() != null && !isDetached()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyText.setVisibility(View.GONE);
                            parseHomeData(content);
                            isLoading = false;
                            loadMoreLayout.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds one section from itemHome and places it at child index order, or appends it when
     * order is -1; countOrder tracks the last index used.
     */
    private void addSection(ItemHome itemHome, LayoutInflater inflater, final int order) {
        LinearLayout header;
        TextView tvTitle;
        RecyclerView categoryRecyclerView;
        View viewLineBottom;

        // updateLiveSection passes an inflater, but this fallback covers a null one.
        if (inflater == null) {
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        String subTitle = itemHome.getSubtitle(); // style code

        ArrayList<ItemNews> newsList = itemHome.getNews();
        // Sections without news add nothing, including horizontal_live ones that would otherwise
        // show auctions, and countOrder stays unchanged.
        if (newsList == null || newsList.size() == 0) return;
        // Slider and ads sections are placed at ++countOrder, the next index after the last
        // section, regardless of the order argument.
        if (subTitle.equals("boxview")) {
            addSliderSection(++countOrder, itemHome, inflater);
            return;
        }
        if (subTitle.equals("ads")) {
            addAdsSection(++countOrder, itemHome, inflater);
            return;
        }
        // Inflated without attaching, so the view can be inserted at a chosen index further down.
        View view = inflater.inflate(R.layout.layout_header_recycler_view, contentLayout, false);
        header = view.findViewById(R.id.layoutCategoryHeader);
        tvTitle = view.findViewById(R.id.textTitle);
        categoryRecyclerView = view.findViewById(R.id.recyclerView);
        viewLineBottom = view.findViewById(R.id.viewLineBottom);

        // Nested scrolling is turned off so the outer NestedScrollView handles all vertical
        // scrolling.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(categoryRecyclerView, false);
        categoryRecyclerView.setHasFixedSize(true);
        categoryRecyclerView.setItemViewCacheSize(10);

        categoryRecyclerView.setDrawingCacheEnabled(true);
        categoryRecyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);

        // The header row stays in its inflated visibility unless the section has a non-blank
        // title.
        if (!MyApplication.getInstance().isBlank(itemHome.getTitle())) {
            tvTitle.setText(itemHome.getTitle());
            tvTitle.setTextColor(Color.parseColor(ThemeConfig.titleTextColors[ThemeConfig.previousIndex]));
            header.setVisibility(View.VISIBLE);
        }
        NewsAdapter2 adapter = null;
        ArrayList<ItemAuction> items = null;
        // Defaults to one vertical column; the style branches below replace the manager,
        // decoration and adapter.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        int spacing = 0;
        RecyclerView.ItemDecoration itemDecoration = null;
        // Auctions are only used by the horizontal_live style.
        items = itemHome.getAuctions();
        spacing = getContext().getResources().getDimensionPixelSize(R.dimen.space_item);

        itemDecoration = new GridSpacingDecoration(spacing, 1);
        // Each style picks a span count, orientation and NewsAdapter2 arguments; an unmatched
        // style leaves adapter null and is dropped further down.
        if (subTitle.equals("listview")) {
            itemDecoration = new GridSpacingDecoration(spacing, 1, true);
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL); //1 cot
            adapter = new NewsAdapter2(getContext(), newsList, 1, 1);

        } else if (subTitle.equals("listviewbox")) {
            viewLineBottom.setVisibility(View.VISIBLE);
            itemDecoration = new GridSpacingDecoration(spacing, 1, false);
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL); //1 cot
            adapter = new NewsAdapter2(getContext(), newsList, 1, 3);
            adapter.setBackgroundOverride(true);
        } else if (subTitle.equals("gridview")) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL); //2 cot
            adapter = new NewsAdapter2(getContext(), newsList, 2, 2);
            itemDecoration = new GridSpacingDecoration(spacing, 2);
        } else if (subTitle.equals("horizontal")) {
            viewLineBottom.setVisibility(View.VISIBLE);
            layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
            adapter = new NewsAdapter2(getContext(), newsList, 2, 4);
            itemDecoration = new GridSpacingDecoration(spacing, 1, true);
        } else if (subTitle.equals("horizontal_box")) {
            viewLineBottom.setVisibility(View.VISIBLE);
            layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
            adapter = new NewsAdapter2(getContext(), newsList, 2, 6);
            itemDecoration = new GridSpacingDecoration(spacing, 1, true);
        } else if (subTitle.equals("horizontal_vertical")) {
            viewLineBottom.setVisibility(View.VISIBLE);
            layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
            adapter = new NewsAdapter2(getContext(), newsList, 2, 5);
            itemDecoration = new GridSpacingDecoration(spacing, 1, true);

            ((BaseActivity) getActivity()).setViewBackgroundColor(view, "#000000");
        } else if (subTitle.equals("horizontal_live")) {
            layoutManager = new StaggeredGridLayoutManager(1, RecyclerView.HORIZONTAL);
            itemDecoration = new GridSpacingDecoration(spacing, 1, true);
            // With no auctions the section is still added but hidden, so it still holds an index
            // and keeps the live adapter set.
            if (items == null) {
                items = new ArrayList<ItemAuction>();
                view.setVisibility(View.GONE);
            }
            liveAuctionAdapter = new AuctionAdapter(getActivity(), items);
        } else if (subTitle.equals("horizontal_three")) {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            adapter = new NewsAdapter2(getContext(), newsList, 1, 7);
            itemDecoration = new GridSpacingDecoration(spacing, 1, true);
        } else if (subTitle.equals("text")) {
            layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
            adapter = new NewsAdapter2(getContext(), newsList, 1, 8);
            itemDecoration = new GridSpacingDecoration(spacing, 1, true);
        }

        // News styles get a NewsAdapter2 click handler; horizontal_live gets the auction handler,
        // and any other style returns without adding a view.
        if (adapter != null) {
            adapter.setShowCategory(false);
            categoryRecyclerView.setAdapter(adapter);
            adapter.setClickListener(new NewsAdapter2.OnItemClickListener() {
                @Override
                public void onItemClick(ItemNews news) {
                    // Clicks can arrive after the fragment has left its activity; they are ignored
                    // then.
                    if (getActivity() == null) return;
                    // Neu la section live event thi xu ly rieng, play trong header
                    if (itemHome.getFooter().equals("live") && (news.getType().equals("video") || news.getType().equals("audio") && !news.getCategoryType().equals("news"))
                            && currentFragment != null && currentFragment instanceof TvScheduleFragment) {
                        // The 300 ms delay scrolls back to the top so the header player is in view
                        // when the item starts playing.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        }, 300);
                        ((TvScheduleFragment) currentFragment).setPlayerFlag(true);
                        ((TvScheduleFragment) currentFragment).playNews(news);
                        // Clears the channel highlight, since the header now plays a news item
                        // rather than a channel.
                        if (channelAdapter != null) {
                            channelAdapter.setSelectedPosition(-1);
                            channelAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // Other clicks leave the screen, so child playback is paused before opening
                    // the detail view.
                    pauseChildren();
                    ((BaseActivity) getActivity()).openNewsDetail(news);
                }
            });
        } else if (subTitle.equals("horizontal_live")) {
            categoryRecyclerView.setAdapter(liveAuctionAdapter);
            liveAuctionAdapter.setListener(new AuctionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ItemAuction item, final int position) {
                    ((MainActivity) getActivity()).showAuction(item);
                }
            });
        } else {
            return;
        }

        // Only sections that produced an adapter reach this point.
        categoryRecyclerView.setLayoutManager(layoutManager);
        categoryRecyclerView.addItemDecoration(itemDecoration);
        view.setBackgroundColor(Color.parseColor("#ffffff"));
        // Inserting at order shifts every later child down by one; updateLiveSection resets
        // countOrder afterwards to keep it aligned.
        if (order != -1) {
            contentLayout.addView(view, order);
        } else {
            contentLayout.addView(view);
        }

        // When views are appended in sequence, countOrder now equals the index of the view just
        // added.
        countOrder++;
        // Only the first live section is recorded; later ones leave the stored index and
        // RecyclerView unchanged.
        if (itemHome.getFooter().equals("live") && headerCategoryLiveOrder == -1) {
            headerCategoryLiveOrder = countOrder;
            liveRecyclerView = categoryRecyclerView; // store for update
        }
    }

    /**
     * Adds a titled block whose images arrive through asynchronous bitmap callbacks; the block
     * itself is inserted at order straight away and images are appended as each callback fires.
     */
    private void addAdsSection(int order, ItemHome itemHome, LayoutInflater inflater) {

        View view = inflater.inflate(R.layout.layout_header_ads, contentLayout, false);
        TextView textTitleView = view.findViewById(R.id.textTitle);
        LinearLayout adsContent = view.findViewById(R.id.layoutAdsContent);
        ArrayList<ItemNews> newsList = itemHome.getNews();
        if (!MyApplication.getInstance().isBlank(itemHome.getTitle())) {
            textTitleView.setText(itemHome.getTitle());
            textTitleView.setTextColor(Color.parseColor(ThemeConfig.titleTextColors[ThemeConfig.previousIndex]));
            textTitleView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < newsList.size(); i++) {
            final ItemNews news = newsList.get(i);
            final String imgUrl = news.getImageUrl();
            // Items without an image URL are skipped, so an ads section can end up with no images.
            if (MyApplication.getInstance().isBlank(imgUrl)) {
                continue;
            }
            MyApplication.getInstance().loadBitmap(getActivity(), imgUrl, new MyApplication.BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    // A bitmap that arrives after the fragment has left its activity is dropped.
                    if (getActivity() == null || isDetached()) return;
                    addAdsImage(bitmap, news, adsContent);
                }
            });
        }
        contentLayout.addView(view, order);
    }

    /**
     * Scales the ad to full screen width while keeping its aspect ratio: a 1200 x 600 bitmap gives
     * ratio 2.0, so on a 1080 px wide screen it is shown at 1080 x 540.
     */
    private void addAdsImage(Bitmap bitmap, ItemNews news, LinearLayout adsContent) {
        // A failed load gives a null bitmap, which adds nothing.
        if (bitmap == null) return;
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        float ratio = (float) originWidth / originHeight;
        ScreenSize screenSize = new ScreenSize(getActivity());
        // new Size
        int displayWidth = screenSize.getWidth();
        int displayHeight = (int) (displayWidth / ratio);

        Logger.log("showAds_A1_" + ratio, originWidth + " X " + originHeight);
        Logger.log("showAds_A2", displayWidth + " X " + displayHeight);

        // The themed wrapper gives the new ImageView the ItemImageAds style.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), R.style.ItemImageAds);
        ImageView imageView = new ImageView(contextWrapper, null, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(displayWidth, displayHeight);

        imageView.setLayoutParams(params);
        imageView.setImageBitmap(bitmap);
        // Tapping the ad opens the item's URL through the activity.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).openUrl(news.getUrl());
            }
        });
        adsContent.addView(imageView);
    }

    /**
     * Records the section's index and data before building it, so refreshTheme can remove and
     * rebuild this slider at the same index.
     */
    private void addSliderSection(int order, ItemHome itemHome, LayoutInflater inflater) {

        sliderHomeSectionList.add(new HomeSection(order, itemHome));
        View view = inflater.inflate(R.layout.layout_header_slider, contentLayout, false);
        LinearLayout headerLayout = view.findViewById(R.id.layoutCategoryHeader);
        TextView textTitle = view.findViewById(R.id.textTitle);

        // Slider
        SliderLayout sliderLayout = view.findViewById(R.id.sliderLayout);

        if (!MyApplication.getInstance().isBlank(itemHome.getTitle())) {
            textTitle.setText(itemHome.getTitle());
            headerLayout.setVisibility(View.VISIBLE);
        }

        ArrayList<ItemNews> newsList = itemHome.getNews();

        sliderLayout.removeAllSliders();

        LinearLayout.LayoutParams slidePrams;
        ScreenSize screenSize = new ScreenSize(getActivity());
        slidePrams = (LinearLayout.LayoutParams) sliderLayout.getLayoutParams();

        // Each slide's background is 5/8 of the screen width; the slider itself is 8/9 of the
        // width minus dimen_5, so on a 1080 px screen the background is 675 px and the slider is
        // 960 px less that offset.
        int pBackGroundSliderHeight = screenSize.getWidth() * 5 / 8;
        int pBackSlider = screenSize.getWidth() * 8 / 9 - getResources().getDimensionPixelOffset(R.dimen.dimen_5);
        slidePrams.height = pBackSlider;

        String primaryColor = ThemeConfig.primaryAccentColors[ThemeConfig.previousIndex];

        for (int i = 0; i < newsList.size(); i++) {
            final ItemNews news = newsList.get(i);

            // getView is overridden to swap the slide's stock description for a custom layout with
            // title, category and time, and to tint the category in the primary accent colour.
            BaseSliderView slideView = new TextSliderView(getActivity()) {
                @Override
                public View getView() {
                    View v = super.getView();

                    LinearLayout.LayoutParams paramsBack = (LinearLayout.LayoutParams)
                            ((RelativeLayout) v.findViewById(R.id.glide_slider_background)).getLayoutParams();
                    LinearLayout descLayout = v.findViewById(R.id.glide_slider_description_layout);
                    LinearLayout.LayoutParams descParam = (LinearLayout.LayoutParams) descLayout.getLayoutParams();
                    paramsBack.height = pBackGroundSliderHeight;
                    descParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    descLayout.setLayoutParams(descParam);
                    descLayout.setPadding(0, descLayout.getPaddingTop(), 0, descLayout.getPaddingBottom());
                    // The stock description children are removed before the custom layout is
                    // inflated into the same container.
                    descLayout.removeAllViews();

                    View descSlide = LayoutInflater.from(getContext()).inflate(R.layout.layout_description_slide, descLayout);
                    TextView textTile = descSlide.findViewById(R.id.textTitle);
                    TextView catTile = descSlide.findViewById(R.id.textCategoryTitle);
                    TextView textTileTime = descSlide.findViewById(R.id.textTime);

                    textTile.setText(news.getTitle());
                    catTile.setText(news.getCategoryTitle());
                    textTileTime.setText(news.getTime());

                    catTile.setTextColor(Color.parseColor(primaryColor));
                    return v;
                }
            };

            slideView
                    .image(news.getImageUrl())
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slideView) {
                            openNews(news);
                        }
                    });

            sliderLayout.addSlider(slideView);
        }
        // Slides zoom out, the indicator sits bottom-right, the slide changes every 4000 ms, and
        // touching does not stop cycling.
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        sliderLayout.setDuration(4000);
        sliderLayout.stopCyclingWhenTouch(false);

        // With one item there is nothing to cycle through, so auto-cycling stops and the indicator
        // is hidden.
        if (newsList.size() == 1) {
            sliderLayout.stopAutoCycle();
            sliderLayout.getPagerIndicator().setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        }


        contentLayout.addView(view, order);
    }

    /**
     * Only "video" and "news" items open a detail view; any other type shows an invalid-data
     * toast.
     */
    private void openNews(ItemNews news) {
        String newsType = news.getType();
        if (!newsType.equals("video") && !newsType.equals("news")) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_data_invalid);
            return;
        }
        ((BaseActivity) getActivity()).openNewsDetail(news);
    }

    /**
     * Parses one response: rejects blank, unparseable or non-200 data with a notice, replaces the
     * top slider, appends the sections, then updates the paging state.
     */
    private void parseHomeData(String data) {
        if (MyApplication.getInstance().isBlank(data)) {
            showNotify(getString(R.string.msg_empty_data));
            return;
        }
        // Trimmed before parsing so surrounding whitespace does not break the JSON parse.
        JSONObject jsonObject = JsonParser.parseJsonObject(data.trim());
        if (jsonObject == null) {
            showNotify(getString(R.string.msg_empty_data));
            return;
        }
        if (JsonParser.optInt(jsonObject, "status") != 200) {
            // Shows the server's own msg text, though showNotify only displays it before the first
            // successful load.
            showNotify(JsonParser.optString(jsonObject, "msg"));
            return;
        }
        JSONObject resultObject = JsonParser.optJsonObject(jsonObject, "result");
        // Every response, including later pages, replaces the top slider; an empty slide list
        // hides it.
        sliderItems = JsonParser.parseSlideNews(resultObject);
        updateTopSlider();

        final ArrayList<ItemHome> sectionList = JsonParser.parseHomeData(resultObject);
        if (sectionList != null && sectionList.size() > 0) {
            // The first batch sets the page size; a later batch larger than it ends paging, so
            // with a first batch of 8, a batch of 5 keeps loading on while a batch of 9 stops it.
            if (firstSectionCount == -1) {
                firstSectionCount = sectionList.size();
            } else {
                canLoadMore = sectionList.size() > firstSectionCount ? false : true;
            }
            addSections(sectionList);
        } else {
            canLoadMore = false;
        }

        // Set only after addSections, which relies on lastUpdateAt still being -1 to detect the
        // first load and reveal the footer.
        this.lastUpdateAt = JsonParser.optInt(resultObject, "update_at");
        if (sectionList != null && sectionList.size() > 0) {
            this.hasData = true;
        }
    }

    /**
     * Rebuilds the top slider from sliderItems, hiding it when there are none; refreshTheme calls
     * it again to re-read the accent colour.
     */
    private void updateTopSlider() {
        ArrayList<ItemNews> slideNewsList = sliderItems;
        if (slideNewsList == null || slideNewsList.size() == 0) {
            topSlider.setVisibility(View.GONE);
            return;
        }
        topSlider.setVisibility(View.VISIBLE);
        topSlider.removeAllSliders();

        LinearLayout.LayoutParams slidePrams;
        ScreenSize screenSize = new ScreenSize(getActivity());
        slidePrams = (LinearLayout.LayoutParams) topSlider.getLayoutParams();

        // Same sizing as addSliderSection: background 5/8 of the width, slider 8/9 of the width
        // minus dimen_5.
        int pBackGroundSliderHeight = screenSize.getWidth() * 5 / 8;
        int pBackSlider = screenSize.getWidth() * 8 / 9 - getResources().getDimensionPixelOffset(R.dimen.dimen_5);
        slidePrams.height = pBackSlider;

        String primaryColor = ThemeConfig.primaryAccentColors[ThemeConfig.previousIndex];


        for (int i = 0; i < slideNewsList.size(); i++) {
            final ItemNews news = slideNewsList.get(i);

            BaseSliderView slideView = new TextSliderView(getActivity()) {
                @Override
                public View getView() {
                    View v = super.getView();

                    LinearLayout.LayoutParams paramsBack = (LinearLayout.LayoutParams)
                            ((RelativeLayout) v.findViewById(R.id.glide_slider_background)).getLayoutParams();
                    LinearLayout descLayout = v.findViewById(R.id.glide_slider_description_layout);
                    LinearLayout.LayoutParams descParam = (LinearLayout.LayoutParams) descLayout.getLayoutParams();
                    paramsBack.height = pBackGroundSliderHeight;
                    descParam.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    descLayout.setLayoutParams(descParam);
                    descLayout.setPadding(0, descLayout.getPaddingTop(), 0, descLayout.getPaddingBottom());
                    descLayout.removeAllViews();

                    View descSlide = LayoutInflater.from(getContext()).inflate(R.layout.layout_description_slide, descLayout);
                    TextView textTile = descSlide.findViewById(R.id.textTitle);
                    TextView catTile = descSlide.findViewById(R.id.textCategoryTitle);
                    TextView textTileTime = descSlide.findViewById(R.id.textTime);

                    textTile.setText(news.getTitle());
                    catTile.setText(news.getCategoryTitle());
                    textTileTime.setText(news.getTime());

                    catTile.setTextColor(Color.parseColor(primaryColor));
                    return v;
                }
            };

            slideView
                    .image(news.getImageUrl())
                    .setProgressBarVisible(true)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slideView) {
                            openNews(news);
                        }
                    });

            topSlider.addSlider(slideView);
        }
        topSlider.setPresetTransformer(SliderLayout.Transformer.ZoomOut);
        topSlider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        topSlider.setDuration(4000);
        topSlider.stopCyclingWhenTouch(false);

        // A single slide stops auto-cycling and hides the indicator.
        if (slideNewsList.size() == 1) {
            topSlider.stopAutoCycle();
            topSlider.getPagerIndicator().setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
        }
    }

    /**
     * Appends every section in response order; on the first load it also scrolls to the top and
     * reveals the footer after a 300 ms delay.
     */
    private void addSections(ArrayList<ItemHome> sectionList) {

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < sectionList.size(); i++) {
            ItemHome itemHome = sectionList.get(i);
            addSection(itemHome, inflater, -1);
        }
        // Still -1 here on the first load, because parseHomeData stores update_at only after this
        // returns.
        if (lastUpdateAt == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                    showFooter();
                }
            }, 300);
        }
    }

    /**
     * Does nothing when the config had no footer text.
     */
    private void showFooter() {
        if (hasFooter) {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the live section. Nothing happens until the view exists and onTabShown has run. If
     * a live RecyclerView with a NewsAdapter2 is known, its items are replaced in place. Otherwise
     * the view at the stored index is removed, and a non-null itemHome is re-added there, or at
     * index 0 when none was stored; the index is kept only when a view was added.
     */
    public void updateLiveSection(ItemHome itemHome) {
        if (rootView == null) return;
        if (!isLoaded) return;

        Logger.log("updateLiveEventLayout_A", "headerCategoryLiveOrder = " + headerCategoryLiveOrder);

        // The in-place path needs a NewsAdapter2; a live section using the auction adapter, or no
        // recorded live list, falls through to remove-and-rebuild.
        if (itemHome != null && liveRecyclerView != null && liveRecyclerView.getAdapter() instanceof NewsAdapter2) {
            ArrayList<ItemNews> newsList = itemHome.getNews();
            NewsAdapter2 adapter2 = (NewsAdapter2) liveRecyclerView.getAdapter();
            adapter2.setItems(newsList);
        } else {
            if (headerCategoryLiveOrder != -1) {
                // Removing first frees the slot, so addSection can insert the new view at the same
                // index.
                contentLayout.removeViewAt(headerCategoryLiveOrder);
            }
            if (itemHome == null) {
                // A null section clears the stored index and list, so the next non-null update
                // inserts at the top.
                headerCategoryLiveOrder = -1;
                liveRecyclerView = null;
            } else {
                if (headerCategoryLiveOrder == -1) {
                    headerCategoryLiveOrder = 0;
                }
                Logger.log("updateLiveEventLayout_B", "headerCategoryLiveOrder = " + headerCategoryLiveOrder);
                int count = contentLayout.getChildCount();
                addSection(itemHome, (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                        headerCategoryLiveOrder);
                // A section that added no view holds no slot
                if (contentLayout.getChildCount() == count) headerCategoryLiveOrder = -1;
            }
            // Later sections go after the last view, wherever this one went
            countOrder = contentLayout.getChildCount() - 1;
        }
    }

    /**
     * Stops the child's playback: a schedule child is hidden and its player paused, a live child
     * stops its player and pauses it, and the screen may then sleep.
     */
    public void pauseChildren() {
        isActive = false;

        if (currentFragment != null) {
            if (currentFragment instanceof TvScheduleFragment) {
                TvScheduleFragment fragment = (TvScheduleFragment) currentFragment;
                fragment.onTabHidden();

                PlayerFragment playerFragment = fragment.getPlayer();
                if (playerFragment != null) {
                    playerFragment.pause();
                }
            } else if (currentFragment instanceof LiveFragment) {
                LiveFragment fragment = (LiveFragment) currentFragment;
                fragment.stopPlayer();

                PlayerFragment playerFragment = fragment.getPlayerFragment();
                if (playerFragment != null) {
                    playerFragment.pause();
                }
            }
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).allowScreenSleep();
            }

        }
    }

    /**
     * Mirror of pauseChildren: resumes the child's player and keeps the screen on, but only when a
     * child fragment is set.
     */
    public void resumeChildren() {
        isActive = true;
        if (currentFragment != null) {
            if (currentFragment instanceof TvScheduleFragment) {
                ((TvScheduleFragment) currentFragment).resumePlayback();
            } else if (currentFragment instanceof LiveFragment) {
                ((LiveFragment) currentFragment).resumePlayer();
            }
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).keepScreenOn();
            }
        }
    }

    /**
     * Stored for onCreateView, which runs it once the view is inflated.
     */
    public void setReadyListener(ClickCallback readyListener) {
        this.readyListener = readyListener;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Detaches the bottom-of-scroll loader; does nothing before initViews has created it.
     */
    public void removeScrollListener() {
         if (scrollListener == null) return;
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
    }

    /**
     * Unselected tabs use the button text colour and the selected tab the tab text colour, both
     * from the current theme index.
     */
    private void applyTabColors() {
        String normal = ThemeConfig.buttonTextColors[ThemeConfig.previousIndex];
        String selected = ThemeConfig.tabTextColors[ThemeConfig.previousIndex];
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_selected},
                        new int[]{android.R.attr.state_selected}
                },
                new int[]{
                        Color.parseColor(normal),
                        Color.parseColor(selected),
                }
        );
        tabLayout.setTabTextColors(colorStateList);
        tabLayout.setBackgroundColor(Color.parseColor("#1f1f1f"));
    }

    /**
     * Returns without change if either footer view has not been resolved yet.
     */
    private void applyFooterColors() {
        if (footerLayout == null || footerText == null) return;
        String bgColor = ThemeConfig.emptyColors[ThemeConfig.previousIndex];
        String textColor = ThemeConfig.placeholderColors[ThemeConfig.previousIndex];
        footerLayout.setBackgroundColor(Color.parseColor(bgColor));
        footerText.setTextColor(Color.parseColor(textColor));
    }

    /**
     * Re-reads every colour from the current theme index and reapplies it to the tabs, footer,
     * section titles, adapters, top slider, slider sections, background and the first
     * SliderFragment child.
     */
    public void refreshTheme() {

        // Nothing can be themed before initViews has found the views.
        if (rootView == null || contentLayout == null) return;

        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));

        applyTabColors();
        applyFooterColors();

        String headerBgColor = ThemeConfig.headerBackgroundColors[ThemeConfig.previousIndex];
        String titleTextColor = ThemeConfig.titleTextColors[ThemeConfig.previousIndex];
        // Every section gets its title recoloured; only sections holding a RecyclerView get the
        // white background and an adapter refresh.
        for (int i = 0; i < contentLayout.getChildCount(); i++) {
            View child = contentLayout.getChildAt(i);
            View tvTitleView = child.findViewById(R.id.textTitle);
            View recyclerView = child.findViewById(R.id.recyclerView);
            if (tvTitleView instanceof TextView)
                ((TextView) tvTitleView).setTextColor(Color.parseColor(titleTextColor));
            if (recyclerView instanceof RecyclerView) {
                child.setBackgroundColor(Color.parseColor("#ffffff"));
                RecyclerView.Adapter adapter = ((RecyclerView) recyclerView).getAdapter();
                if (adapter != null) {
                    if (adapter instanceof NewsAdapter) {
                        ((NewsAdapter) adapter).refreshTheme();
                    } else if (adapter instanceof NewsAdapter2) {
                        ((NewsAdapter2) adapter).refresh();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        updateTopSlider();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Rebuild slider sections from the last one so earlier indexes stay valid
        for (int i = sliderHomeSectionList.size() - 1; i >= 0; i--) {
            HomeSection section = sliderHomeSectionList.get(i);
            // getSectionType returns the child index that addSliderSection stored for this slider.
            int order = section.getSectionType();
            contentLayout.removeViewAt(order);
            // The entry is removed before addSliderSection appends a new one for the same index,
            // so the list keeps one entry per slider; re-added entries land at the end, which the
            // descending loop does not visit again.
            sliderHomeSectionList.remove(i);
            addSliderSection(order, section.getHome(), inflater);
        }
        ((BaseActivity) requireActivity()).loadBackgroundNew(ThemeConfig.backgroundImages[ThemeConfig.previousIndex]);

        // Only the first SliderFragment among the child fragments is re-set up.
        if (childFragments == null) return;
        for (int i = 0; i < childFragments.size(); i++) {
            Fragment fragment = childFragments.get(i);
            if (fragment instanceof SliderFragment) {
                ((SliderFragment) fragment).setupSlider();
                break;
            }
        }
    }

    /**
     * Reports this tab's title to MainActivity as its current tag; other activities are left
     * alone.
     */
    private void syncActivityTitle() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setCurrentTag(getTitle());
        }
    }

    /**
     * Applies only in full screen with a child set: live and schedule children follow the sensor,
     * anything else is locked to portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private void updateOrientation() {
        if (currentFragment != null && isFullScreen) {
            if (currentFragment instanceof LiveFragment) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else if (currentFragment instanceof TvScheduleFragment) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * A failure while cancelling is printed and not rethrown, so onDestroy always goes on to the
     * superclass call.
     */
    private void cancelRequest() {
        try {
            if (apiClient != null) {
                apiClient.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
