/*
 * Shows a row of category tabs over a ViewPager, with one child page for each category returned by
 * the v1/category endpoint. A caller starts setup through initWhenReady, which waits for
 * onViewCreated. initialize then finds the views, reads the type argument and calls loadData. The
 * response goes to parseData, which builds the child fragments and titles and then posts
 * setupViewPager to the UI thread. Page changes go through loadPage, which starts the shown child
 * lazily; selectCategory and pendingCategoryId let a caller pick a tab before or after the data
 * arrives, and refreshTheme re-colours everything from ThemeConfig.
 */
package app.home;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.adapter.FragmentTabAdapter;
import app.callback.ClickCallback;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ApiHelper;

public class CategoryTabFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView textNotify;
    private TabLayout tabLayout;
    private RelativeLayout layoutTab;
    private ViewPager viewPager;
    private FragmentTabAdapter adapter;
    private ArrayList<Fragment> fragments;
    private ArrayList<String> titles;
    private Fragment currentFragment;
    private boolean isVideoAudioTab;
    /**
     * Read from the arguments; sent as the request's type parameter and copied into every child
     * page's arguments.
     */
    private String type;
    private View mView;
    private ArrayList<ItemHomeCategory> mCategoryItems;
    /**
     * Starts as the placeholder built in readFromBundle and is replaced by the category of each
     * page loadPage handles; getSelectedCategory returns it.
     */
    private ItemHomeCategory mItemCategory;
    private ImageView menuCategory;

    /**
     * Guards loadData against overlapping requests and tells selectCategory whether to defer its
     * choice to parseData through pendingCategoryId.
     */
    private boolean loading = false;
    private String keyCache = "";
    private String content = "";

    private ApiClient api;
    private int retryCount = 0;
    private int step = 1;
    /**
     * -1 means no deferred choice; only selectCategory sets it while a load runs, and parseData
     * matches it against item ids.
     */
    private int pendingCategoryId = -1;
    /**
     * Index of the page setupViewPager opens first; stays 0 unless a pending id matched an item.
     */
    private int currentPageIndex = 0;

    // Callback để báo khi view đã được tạo
    private ClickCallback onViewCreatedCallback;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container nothing is inflated, onViewCreated does not run and viewCreated stays
        // false, so initWhenReady keeps waiting.
        if (container == null) {
            return null;
        }
        mView = inflater.inflate(R.layout.fragment_tab_news, container, false);
        return mView;
    }

    @Override
    public void onDestroy() {
        // Stops a request loadData may have started before the fragment goes away; the callbacks
        // also check getActivity and isDetached before touching views.
        cancelRequest();
        super.onDestroy();
    }

    /**
     * Cancel request
     */
    private void cancelRequest() {
        try {
            if (api != null) api.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Xử lý dữ liệu tabs
    private void parseData(String string) {
        // Every view change here is posted with runOnUiThread, so the parsing itself can run on
        // the request callback's thread. A blank body shows textNotify, which doubles as a retry
        // button because a tap calls loadData.
        if (MyApplication.getInstance().isBlank(string)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textNotify.setVisibility(View.VISIBLE);
                    if (initialized) ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        JSONObject object = JsonParser.parseJsonObject(string.trim());
        // Unparseable JSON only shows a toast; textNotify keeps its previous visibility.
        if (object == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (initialized) ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textNotify.setVisibility(View.GONE);
            }
        });

        int status = JsonParser.optInt(object, "status");
        // Any status other than 200 puts the server's msg into textNotify and stops before any tab
        // is built.
        if (status != 200) {
            final String msg = JsonParser.optString(object, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textNotify.setVisibility(View.VISIBLE);
                    textNotify.setText(msg);
                    if (initialized) ((BaseActivity) getActivity()).showToastMessage(msg);
                }
            });
            return;
        }

        // Items are appended to fragments and titles, which are never cleared
        // here. A second successful load adds a second copy of every tab after the first.
        mCategoryItems = new ArrayList<>();
        JSONObject result = JsonParser.optJsonObject(object, "result");
        JSONArray jArray = JsonParser.optJsonArray(result, "data");
        // Each usable entry adds one item, one child fragment and one title in the same order, so
        // within a load page i, title i and mCategoryItems entry i describe the same category.
        // Entries that parse to null or throw JSONException are skipped and the loop goes on.
        for (int i = 0; i < jArray.length(); i++) {
            try {
                ItemHomeCategory item = JsonParser.parseHomeCategory(jArray.getJSONObject(i));
                if (item != null) {
                    mCategoryItems.add(item);

                    Bundle bundle = new Bundle();
                    Fragment fragment;
                    // Items of type "home" get a HomeFragment and every other type gets a
                    // NewsListFragment2; both receive the item under "result" and this fragment's
                    // type.
                    if (item.getType().equals("home")) {
                        fragment = new HomeFragment();
                    } else {
                        fragment = new NewsListFragment2();
                    }
                    bundle.putParcelable("result", item);
                    bundle.putString("type", type);
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    titles.add(item.getTitle());
                    // If pendingCategoryId matches an item, its index among the added fragments
                    // becomes the page to open. For example, with pendingCategoryId 7 and the matching item
                    // added third, the index is 2.
                    if (pendingCategoryId == item.getId()) {
                        currentPageIndex = fragments.size() - 1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // setupViewPager touches views, so it is posted to the UI thread only after the lists are
        // filled.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupViewPager();
            }
        });
    }

    /**
     * Child pages are started only when reached: the selected page gets its start call and the
     * next page is warmed up as well, but a HomeFragment is started only when it is the selected
     * page. For example, selecting page 2 of 5 starts pages 2 and 3; selecting the last page
     * starts only that page.
     */
    private void loadPage(int position) {
        // Cập nhật tab được chọn
        mItemCategory = mCategoryItems.get(position);
        currentFragment = fragments.get(position);
        if (currentFragment instanceof NewsListFragment) {
            ((NewsListFragment) currentFragment).initOnce();
        } else if (currentFragment instanceof NewsListFragment2) {
            ((NewsListFragment2) currentFragment).initWhenViewReady();
        } else if (currentFragment instanceof HomeFragment) {
            ((HomeFragment) currentFragment).loadOnce();
        }
        int nextPosition = position + 1;
        if (fragments.size() > nextPosition) {
            Fragment nextFragment = fragments.get(nextPosition);
            if (nextFragment instanceof NewsListFragment) {
                ((NewsListFragment) nextFragment).initOnce();
            } else if (nextFragment instanceof NewsListFragment2) {
                ((NewsListFragment2) nextFragment).initWhenViewReady();
            }
        }
    }

    private void setupViewPager() {
        // Returns quietly when the response produced no categories, leaving layoutTab hidden or as
        // it was.
        if (fragments.size() == 0) return;
        layoutTab.setVisibility(View.VISIBLE);
        applyTabColors();
        // Built on getChildFragmentManager, so the category pages are children of this fragment.
        adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Each call adds another listener without removing the old ones, so a repeated setup makes
        // loadPage run more than once per page change.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Không cần làm gì
            }

            @Override
            public void onPageSelected(int position) {
                loadPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Không cần làm gì
            }
        });
        // Switching to a page other than 0 fires onPageSelected, which calls loadPage. Page 0 is
        // already current and fires no change, so loadPage is called for it directly.
        if (currentPageIndex>0){
            viewPager.setCurrentItem(currentPageIndex, false);
        }else{
            loadPage(currentPageIndex);
        }
    }

    /**
     * initialize some variables
     */
    private void bindViews() {
        ((BaseActivity) requireActivity()).loadBackgroundNew(ThemeConfig.backgroundImagesAlt[ThemeConfig.previousIndex]);
        // Background and progress tint come from the current theme index before any data is shown.
        progressBar = mView.findViewById(R.id.progressBar);
        textNotify = mView.findViewById(R.id.textNotify);
        tabLayout = mView.findViewById(R.id.tabs);
        layoutTab = mView.findViewById(R.id.layoutTab);
        viewPager = mView.findViewById(R.id.pager);
        menuCategory = mView.findViewById(R.id.buttonMenu);

        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
    }

    private boolean initialized = false;

    /**
     * The flag makes setup run once however often initWhenReady is called; it is set before
     * loadData starts, so the toast checks in parseData and the callbacks pass.
     */
    private void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        // bindViews must come first because readFromBundle ends with loadData, which uses
        // progressBar and textNotify.
        bindViews();
        readFromBundle();
        addEventListeners();
    }

    /**
     * listener(s)
     */
    private void addEventListeners() {
        menuCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).toggleDrawer();
            }
        });
        textNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the notice retries the request; loadData ignores the tap while a request
                // is running.
                loadData();
            }
        });
    }

    /**
     * getting arguments
     */
    private void readFromBundle() {

        Bundle bundle = getArguments();
        // Without arguments or with a blank type, the lists stay null and no request is made, so
        // refreshTheme stops at its null check.
        if (bundle == null) return;

        type = bundle.getString("type");
        if (MyApplication.getInstance().isBlank(type)) return;

        isVideoAudioTab = bundle.getBoolean("IS_TAB_VIDEO_AUDIO", false);
        fragments = new ArrayList<>();
        titles = new ArrayList<>();
        // Placeholder with id -1 and the argument type, so getSelectedCategory has a value before
        // any page is loaded.
        mItemCategory = new ItemHomeCategory(-1, 1, "", "", "", type, "", "", "", "", "", "", false);
        loadData();
    }
    private boolean viewCreated = false;

    /**
     * Polls every 1000 ms on the main looper until onViewCreated has set viewCreated, then
     * initializes; polling stops once the fragment is no longer added or is detached.
     */
    public void initWhenReady() {

        if (!viewCreated) {
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (isAdded() && !isDetached()) {
                    initWhenReady();
                }
            }, 1000);
            return;
        }

        initialize();
    }

    /**
     * chọn tab
     */
    public void selectCategory(int cateId) {

        // While a load runs the id is only remembered, and parseData turns it into
        // currentPageIndex; only the latest id is kept.
        if (loading) {
            // Data chưa tải xong - lưu lại category cần chọn
            pendingCategoryId = cateId;
            return;
        }

        // Kiểm tra xem đã khởi tạo xong chưa
        if (!initialized || viewPager == null || viewPager.getAdapter() == null) {
            // Chưa khởi tạo xong, đợi tiếp
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                selectCategory(cateId);
            }, 800);
            return;
        }

        if (mCategoryItems == null || mCategoryItems.size() == 0) return;

        // Moves to the first item with the id, without animation. For example, with ids 3, 7 and 9
        // and cateId 7 the pager moves to page 1 and onPageSelected runs loadPage(1); an unknown
        // id leaves the page unchanged.
        for (int i = 0; i < mCategoryItems.size(); i++) {
            if (mCategoryItems.get(i).getId() == cateId) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    /**
     * Holds the placeholder from readFromBundle until loadPage has handled a page.
     */
    public ItemHomeCategory getSelectedCategory() {
        return mItemCategory;
    }

    /**
     * load data
     */
    public void loadData() {

        // Skip while a request is in progress
        if (loading) return;
        // The flag is set before the network check; the no-network path below clears it again so a
        // later call can proceed.
        loading = true;

        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            textNotify.setVisibility(View.VISIBLE);
            textNotify.setText(R.string.msg_network_error);

            loading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // Created once and reused for later loads and by cancelRequest.
        if (api == null) {
            api = new ApiClient(getActivity());
        }
        RequestParams postParams = new RequestParams();
        postParams.put("native", "1");
        postParams.put("type", type);

        // Posts native=1 and this fragment's type to the v1/category endpoint built by ApiHelper.
        api.request(false, ApiHelper.buildApiUrl("v1/category"), postParams, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int responseCode) {
                if (getActivity() == null || isDetached()) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        textNotify.setVisibility(View.VISIBLE);
                        textNotify.setText(R.string.msg_network_error);
                        if (initialized) ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                    }
                });

                loading = false;
            }

            @Override
            public void onSuccess(int rspCode, String result) {
                if (getActivity() == null || isDetached()) return;

                // parseData runs while loading is still true, so selectCategory calls made while
                // the tabs are being built are stored as pending.
                parseData(result);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });

                loading = false;
            }
        });
    }

    // Áp dụng màu cho tabs
    private void applyTabColors() {
        String backgroundColor, textColor, selectedTextColor;

        // The video/audio variant uses the icon-tint, hint-text and tag palettes; the default uses
        // the transparent-background, button-text and tab-text palettes, all indexed by
        // ThemeConfig.previousIndex.
        if (isVideoAudioTab) {
            backgroundColor = ThemeConfig.iconTintColors[ThemeConfig.previousIndex];
            textColor = ThemeConfig.hintTextColors[ThemeConfig.previousIndex];
            selectedTextColor = ThemeConfig.tagColors[ThemeConfig.previousIndex];
        } else {
            backgroundColor = ThemeConfig.transparentBackgroundColors[ThemeConfig.previousIndex];
            textColor = ThemeConfig.buttonTextColors[ThemeConfig.previousIndex];
            selectedTextColor = ThemeConfig.tabTextColors[ThemeConfig.previousIndex];
        }

        // Tạo ColorStateList cho tab text colors
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected}, // unselected
                new int[]{android.R.attr.state_selected}   // selected
        };
        // The first state set matches any tab without state_selected, since a negative attribute
        // means the state is absent, and the second matches selected tabs; colours pair with
        // states by position.
        int[] colors = new int[]{
                Color.parseColor(textColor),
                Color.parseColor(selectedTextColor)
        };
        ColorStateList tabTextColors = new ColorStateList(states, colors);

        // Apply màu cho tab text
        tabLayout.setTabTextColors(tabTextColors);

        // Apply màu nền và màu cho tab indicator
        tabLayout.setBackgroundColor(Color.parseColor(backgroundColor));
        // The indicator uses the accent colour in both variants.
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex]));
    }
    /**
     * Returns until readFromBundle has created the lists; then reapplies tab, progress and
     * background colours and asks each child page to refresh through the method its class
     * provides.
     */
    public void refreshTheme() {
        // Kiểm tra xem fragment đã được khởi tạo chưa
        if (mView == null || fragments == null) return;
        applyTabColors();
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        ((BaseActivity) requireActivity()).loadBackgroundNew(ThemeConfig.backgroundImagesAlt[ThemeConfig.previousIndex]);
        // Refresh từng tab fragment
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof NewsListFragment) {
                ((NewsListFragment) fragment).refreshContent();
            } else if (fragment instanceof NewsListFragment2) {
                ((NewsListFragment2) fragment).onThemeChanged();
            } else if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshColors();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The callback fires before viewCreated is set; initWhenReady reads only the flag, so it
        // picks up the view on its next one-second check.
        if (onViewCreatedCallback != null) {
            onViewCreatedCallback.onClick();
        }
        viewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }
}
