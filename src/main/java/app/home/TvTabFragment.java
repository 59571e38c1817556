/*
 * Shows one pager of TV pages whose tabs come from a category request for one type. The first
 * onTabShown call binds the views and reads the arguments once the view exists; loadCategories
 * then fetches the list. parseCategories builds one LiveFragment or TvScheduleFragment per usable
 * entry, and setupTabs attaches the adapter, draws the tab views and routes every page change into
 * selectTab. selectTab pauses the page that was active and starts the new one. categories,
 * fragments and tabTitles must stay the same length and order, because tab i reads all three at
 * index i.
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.adapter.FragmentTabAdapter;
import app.callback.ClickCallback;
import app.callback.HomeCategoryCallback;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemAuction;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

/**
 * The fragment does nothing until onTabShown is called; that call, not onCreateView, starts
 * loading.
 */
public class TvTabFragment extends Fragment {
    /**
     * Read from the "type" argument. It is sent as the request's "type" parameter and used inside
     * every tab tag.
     */
    String tabType;
    /**
     * Stays null until setupTabs runs with at least one page. openAuction creates it only when the
     * first load produced no pages.
     */
    FragmentTabAdapter pagerAdapter;
    TabLayout tabLayout;
    // ================ ArrayList variables ==============//
    ArrayList<ItemHomeCategory> categories;
    /**
     * Pages in tab order. The adapter gets this same list object, so pages appended later appear
     * after notifyDataSetChanged.
     */
    ArrayList<Fragment> fragments;
    // ================ String variables ==============//
    private String
            fallbackTag = "",
            lastTabKey = "",
            currentTag,
            tabTagPrefix = "TabTV_",
            tabFilter = ""
            ;
    // ================ int variables ==============//
    private int
            pageLimit = 1,
            initialTabIndex = 0;
    /**
     * Stays -1 until initFromArguments reads "TAB_POSITION". It is passed unchanged to every page
     * it creates.
     */
    int tabPosition = -1;

    // ================ Long variables ==============//
    private long lastLoadTime = 0;
    // ================ ApiClient variables ==============//
    private ApiClient apiClient;
    // ================ Fragment variables ==============//
    private Fragment currentFragment;
    // ================ View variables ==============//
    private View rootView;
    private ProgressBar progressBar;
    private TextView notifyText;
    private ViewPager viewPager;
    // ================ ClickCallback variables ==============//
    private ClickCallback viewReadyCallback;

    // ================ ItemHomeCategory variables ==============//
    private ItemHomeCategory selectedCategory;
    // ================ Boolean variables ==============//
    private boolean
            isLoading = false,
            isStarted = false
            ;
    /**
     * Titles for the pages, kept in step with fragments; the adapter is given this list as well.
     */
    private ArrayList<String> tabTitles;

    /**
     * Shows a waiting dialog and fetches the category list again. It appends a page for each live,
     * tivi or radio category whose id is not already present, refreshes the tabs, and after 1000
     * ms and then another 800 ms retries selectAuctionTab.
     */
    private void openAuction(final ItemAuction auction) {
        ((BaseActivity) getActivity()).showLoadingWaiting(false, null);
        ApiHelper.fetchCategories(getActivity(), new HomeCategoryCallback() {
            @Override
            public void onCategoriesLoaded(ArrayList<ItemHomeCategory> fetched) {
                // A null categories means the first load never finished parsing, so there is no
                // list to merge into.
                if (getActivity() == null || isDetached() || fetched == null || fetched.size() == 0 || categories == null)
                    return;
                int countNew = 0;
                for (int i = 0; i < fetched.size(); i++) {
                    ItemHomeCategory item = fetched.get(i);
                    boolean exists = false;
                    for (int x = 0; x < categories.size(); x++) {
                        // Duplicates are found by id only, scanning every existing category for
                        // each fetched one.
                        if (categories.get(x).getId() == item.getId()) {
                            exists = true;
                            break;
                        }
                    }
                    // A type other than "live", "tivi" or "radio" gets no page, so it is skipped
                    // here and categories indexes keep lining up with the pager tabs.
                    if (!exists && (item.getType().equals("live") || item.getType().equals("tivi") || item.getType().equals("radio"))) {
                        countNew++;
                        Bundle bundle = new Bundle();

                        // A live entry is wrapped in an ItemChannel. Each live entry writes its
                        // key into the session, so the last one in fetched order is the one kept.
                        if (item.getType().equals("live")) {
                            ItemChannel itemChannel = new ItemChannel(
                                    item.getId(),
                                    item.getTitle(),
                                    item.getDescription(),
                                    item.getType(),
                                    item.getLink(),
                                    "" + item.getId(),
                                    item.getUrl(),
                                    item.getLink());
                            MyApplication.getInstance().getSession().setLiveKey(item.getLiveKey());
                            final LiveFragment fragment = new LiveFragment();
                            bundle.putInt("TAB_POSITION", tabPosition);
                            bundle.putString("tab_type", tabType);
                            bundle.putString("type", "live");
                            bundle.putParcelable("result", itemChannel);
                            // i is the position in the fetched list, including entries already
                            // present, not the new page's index in the pager.
                            if (i == 0) {
                                bundle.putBoolean("isTabSelected", true);
                            }
                            bundle.putBoolean("IS_RUN_PLAY", true);
                            fragment.setArguments(bundle);
                            // The page and title are posted to the UI thread, while categories.add
                            // below runs right away. The summary runnable is posted after all of
                            // these, so all three lists are the same length when it runs.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragments.add(fragment);
                                    tabTitles.add(item.getTitle());
                                }
                            });
                        } else if (item.getType().equals("tivi") || item.getType().equals("radio")) {
                            final TvScheduleFragment fragment = new TvScheduleFragment();
                            bundle.putInt("TAB_POSITION", tabPosition);
                            bundle.putString("tab_type", tabType);
                            bundle.putString("type", item.getType());
                            bundle.putParcelable("result", item);
                            if (i == 0) {
                                bundle.putBoolean("isTabSelected", true);
                            }
                            bundle.putBoolean("IS_RUN_PLAY", true);
                            fragment.setArguments(bundle);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragments.add(fragment);
                                    tabTitles.add(item.getTitle());
                                }
                            });

                        }
                        categories.add(item);
                    }
                }
                // The count is copied into a final local so the posted runnable can read it.
                final int newCount = countNew;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (newCount > 0) {
                            // The pages were added to fragments and tabTitles, which the adapter
                            // shares; when the first load gave no page, the adapter is made now.
                            if (pagerAdapter == null) setupTabs();
                            // A single page needs no tab strip, so only the loading dialog is
                            // closed.
                            if (fragments.size() == 1) {
                                tabLayout.setVisibility(View.GONE);
                                ((BaseActivity) getActivity()).dismissLoading();
                            } else {
                                // The adapter reads the shared lists, so this call is enough to
                                // make the new pages visible. The tab views are rebuilt below
                                // after a delay.
                                pagerAdapter.notifyDataSetChanged();
                                // Delay 1000ms rồi mới set tab
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Tab i is bound to categories.get(i), so this loop
                                        // depends on the three lists staying aligned.
                                        for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                            ItemHomeCategory item = categories.get(i);
                                            View tabView = tabLayout.getTabAt(i).getCustomView();
                                            TextView title;
                                            ImageView icon;

                                            // After the adapter changes, tabs may come back
                                            // without a custom view; a fresh layout is inflated
                                            // for those.
                                            if (tabView == null) {
                                                tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_tv_image, null);
                                                title = tabView.findViewById(R.id.title);
                                                icon = tabView.findViewById(R.id.icon);
                                            } else {
                                                title = tabView.findViewById(R.id.title);
                                                icon = tabView.findViewById(R.id.icon);
                                            }
                                            title.setText(item.getTitle());
                                            MyApplication.getInstance().loadImage(getActivity(), icon, item.getImage());
                                            tabLayout.getTabAt(i).setCustomView(tabView);
                                        }
                                        tabLayout.setVisibility(View.VISIBLE);
                                        ((BaseActivity) getActivity()).dismissLoading();
                                        // Delay thêm 800ms trước khi select auction tab
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Passing false means that, if the auction is still
                                                // not a live tab, no further fetch follows.
                                                selectAuctionTab(false, auction);
                                            }
                                        }, 800);
                                    }
                                }, 1000);
                            }
                        } else {
                            ((BaseActivity) getActivity()).dismissLoading();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                // On failure only the waiting dialog is closed; no pages or tabs change.
                if (getActivity() == null || isDetached()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).dismissLoading();
                    }
                });
            }
        });
    }

    // ── Sync currentTag ra MainActivity khi tab thay đổi ────────
    private void syncCurrentTag() {
        // Only a MainActivity host is told about the tag; any other host is skipped.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setCurrentTag(getCurrentTag());
        }
    }
    // ── Cancel tất cả API loading ────────────────────────────────
    private void cancelLoading() {
        // Any exception from cancel is only printed, so onDestroy always goes on to
        // super.onDestroy().
        try {
            if (apiClient != null) {
                apiClient.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ── Parse dữ liệu categories ────────────────────────────────
    private void parseCategories(String response) {
        // A blank body shows the empty-data text. The toast appears only after the tab has been
        // shown once (isStarted).
        if (MyApplication.getInstance().isBlank(response)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    if (isStarted)
                        ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        // A body that cannot be parsed only raises a toast; the notify text is left unchanged.
        JSONObject json = JsonParser.parseJsonObject(response.trim());
        if (json == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStarted)
                        ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyText.setVisibility(View.GONE);
            }
        });

        // Any status other than 200 stops here and shows the server's "msg" text, leaving the
        // earlier pages in place.
        int status = JsonParser.optInt(json, "status");
        if (status != 200) {
            final String message = JsonParser.optString(json, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isStarted)
                        ((BaseActivity) getActivity()).showToastMessage(message);
                }
            });
            return;
        }

        // categories is replaced here. fragments and tabTitles are emptied earlier, in
        // initFromArguments, before each load starts.
        categories = new ArrayList<>();
        // Entries are read from result.data. If that path is missing, the loop runs zero times and
        // setupTabs returns because there are no pages.
        JSONArray childList = JsonParser.optJsonArray(JsonParser.optJsonObject(json, "result"), "data");

        for (int x = 0; childList != null && x < childList.length(); x++) {
            try {
                ItemHomeCategory child = JsonParser.parseHomeCategory(childList.getJSONObject(x));
                if (child != null) {
                    Bundle bundle = new Bundle();
                    // fragments.size() is read before this page is added, so the tag ends with the
                    // page's own index. For example, the third page gets TabTV_ + type + _2, the
                    // same format setCurrentTag uses.
                    bundle.putString("TAB_TAG", tabTagPrefix + tabType + "_" + fragments.size());

                    if (child.getType().equals("live")) {
                        ItemChannel itemChannel = new ItemChannel(
                                child.getId(),
                                child.getTitle(),
                                child.getDescription(),
                                child.getType(),
                                child.getLink(),
                                "" + child.getId(),
                                child.getUrl(),
                                child.getLink());
                        MyApplication.getInstance().getSession().setLiveKey(child.getLiveKey());

                        Fragment fragment = new LiveFragment();
                        bundle.putInt("TAB_POSITION", tabPosition);
                        bundle.putString("tab_type", tabType);
                        bundle.putString("type", "live");
                        bundle.putParcelable("result", itemChannel);
                        // x counts response entries, including ones skipped below, so this flag
                        // follows the first response entry, not the first page.
                        if (x == 0) {
                            bundle.putBoolean("isTabSelected", true);
                        }
                        bundle.putBoolean("IS_RUN_PLAY", true);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        tabTitles.add(child.getTitle());
                    } else if (child.getType().equals("tivi") || child.getType().equals("radio")) {
                        // Bỏ qua category không khớp tab_type
                        if (!tabFilter.equals(child.getType())) {
                            continue;
                        }
                        Fragment fragment = new TvScheduleFragment();
                        bundle.putInt("TAB_POSITION", tabPosition);
                        // Schedule pages receive the item's own type as "tab_type", while live
                        // pages receive tabType.
                        bundle.putString("tab_type", child.getType());
                        bundle.putString("type", child.getType());
                        bundle.putParcelable("result", child);
                        if (x == 0) {
                            bundle.putBoolean("isTabSelected", true);
                        }
                        bundle.putBoolean("IS_RUN_PLAY", true);
                        fragment.setArguments(bundle);
                        fragments.add(fragment);
                        tabTitles.add(child.getTitle());
                    } else {
                        // Types without a page are skipped, keeping categories aligned with tabs.
                        continue;
                    }
                    // Reached only after a page was added, so categories grows in step with
                    // fragments.
                    categories.add(child);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Tabs are built on the UI thread after all pages have been created.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setupTabs();
            }
        });
    }


    private void findHeaderViews() {
        ImageView buttonSearch   = rootView.findViewById(R.id.buttonSearch);
        ImageView buttonMenu     = rootView.findViewById(R.id.buttonMenu);
        ImageView buttonNotify   = rootView.findViewById(R.id.buttonNotification);
    }

    /**
     * Stamps the load time, reads the arguments and starts a fresh load. Without arguments, or
     * with a blank type, nothing loads and fragments stays null.
     */
    private void initFromArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) return;

        // Stored in milliseconds; onTabShown divides it by 1000 to compare seconds.
        lastLoadTime = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
        tabPosition = bundle.getInt("TAB_POSITION");
        tabType = bundle.getString("type");
        tabFilter = bundle.getString("tab_type", "");

        if (MyApplication.getInstance().isBlank(tabType)) return;

        // New lists on each call, so a reload does not add pages on top of old ones.
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        // Placeholder with id -1 until selectTab picks a real category.
        selectedCategory = new ItemHomeCategory(-1, 1, "", "", "", tabType, "", "", "", "", "", "", false);
        loadCategories();
    }

    // ── Setup TabLayout & ViewPager ─────────────────────────────
    private void setupTabs() {
        // With no pages, the adapter is not created and the tab strip stays hidden.
        if (fragments.size() == 0) return;

        if (fragments.size() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            // Up to four tabs share the width; five or more scroll.
            if (fragments.size() <= 4) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }

        // The adapter is given the same list objects that later code appends to.
        pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // This creates one tab per adapter page, so the loop below covers every page.
        tabLayout.setupWithViewPager(viewPager);
        // Swipes and setCurrentItem calls both reach selectTab through onPageSelected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Relies on categories having exactly one entry per tab, in the same order.
            ItemHomeCategory item = categories.get(i);
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_tv_image, null);
            TextView title = tabView.findViewById(R.id.title);
            ImageView icon = tabView.findViewById(R.id.icon);
            title.setText(item.getTitle());
            MyApplication.getInstance().loadImage(getActivity(), icon, item.getImage());
            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        int position = viewPager.getCurrentItem();
        setCurrentTag(tabTagPrefix + tabType + "_" + position);
        syncCurrentTag();
        // The first page is started only when the session reports nothing playing; otherwise
        // currentFragment stays unset until a page change.
        if (fragments.size() > 0 && !MyApplication.getInstance().getSession().isPlaying()) {
            selectTab(0);
    }
    }

    // ── Bind views ──────────────────────────────────────────────
    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        notifyText  = rootView.findViewById(R.id.textNotify);
        tabLayout   = rootView.findViewById(R.id.tabs);
        // Hidden until setupTabs decides whether more than one page exists.
        tabLayout.setVisibility(View.GONE);
        viewPager   = rootView.findViewById(R.id.pager);
        // The spinner tint is the theme accent color at ThemeConfig.previousIndex; refreshTint
        // repeats this after a theme change.
        progressBar.setIndeterminateTintList(
                ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);
    }
    /**
     * Looks for a live category whose id matches the auction. If found, it either refreshes the
     * page already showing or jumps to that page. If none is found and fetchIfMissing is true, it
     * loads more categories through openAuction.
     */
    public void selectAuctionTab(boolean fetchIfMissing, ItemAuction auction) {
        // Before the first load finishes, it returns without fetching, even when fetchIfMissing is
        // true.
        if (auction == null || categories == null || categories.size() == 0) return;

        for (int i = 0; i < categories.size(); i++) {
            ItemHomeCategory item = categories.get(i);
            if (auction.getId() == item.getId()) {
                // Only live entries count; a tivi or radio entry with the same id is passed over
                // and the search goes on.
                if (!item.getType().equals("tivi")) {
                    if (item.getType().equals("live")) {
                        if (viewPager.getCurrentItem() == i) {
                            refreshCurrentPlayer();
                        } else {
                            // The jump has no animation. The page listener then calls
                            // selectTab(i), which pauses the old page.
                            viewPager.setCurrentItem(i, false);
                        }
                        return;
                    }
                }
            }
        }

        // Không tìm thấy tab live trong list → load thêm từ API
        if (fetchIfMissing) {
            openAuction(auction);
        }
    }

    // ── Pause fragment hiện tại khi chuyển tab ──────────────────
    public void pauseCurrentFragment() {
        // Schedule pages are hidden and live pages are stopped; then each one's PlayerFragment, if
        // any, is released.
        if (currentFragment != null) {
            if (currentFragment instanceof TvScheduleFragment) {
                TvScheduleFragment fragment = (TvScheduleFragment) currentFragment;
                fragment.onTabHidden();
                PlayerFragment player = fragment.getPlayer();
                if (player != null) player.release();
            } else if (currentFragment instanceof LiveFragment) {
                LiveFragment fragment = (LiveFragment) currentFragment;
                fragment.stopPlayer();
                PlayerFragment player = fragment.getPlayerFragment();
                if (player != null) player.release();
            }
        }
    }

    // ── Refresh player fragment hiện tại ───────────────────────
    public void refreshCurrentPlayer() {
        // Only live pages are restarted; for a schedule page this does nothing.
        if (currentFragment != null && currentFragment instanceof LiveFragment) {
            ((LiveFragment) currentFragment).selectTab();
        }
    }

    // ── Set / Get tab tag hiện tại ──
    public void setCurrentTag(String tag) {
        this.currentTag = tag;
    }

    /**
     * Format is TabTV_ + type + _ + index; null until setupTabs or selectTab first sets it.
     */
    public String getCurrentTag() {
        return currentTag;
    }

    // ── Set callback khi view đã sẵn sàng ──────────────────────
    public void setViewReadyCallback(ClickCallback callback) {
        // onCreateView calls this once the root view exists; onTabShown uses it to put off binding
        // until then.
        this.viewReadyCallback = callback;
    }

    // ── Refresh tint và background theo theme ───────────────────
    public void refreshTint() {
        // Before the first load there are no pages or views to update.
        if (rootView == null || fragments == null) return;
        if (progressBar != null) {
            progressBar.setIndeterminateTintList(
                    ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        }
        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // Only schedule pages are told about the theme; live pages are left as they are.
            if (fragment instanceof TvScheduleFragment) {
                ((TvScheduleFragment) fragment).refreshTheme();
            }
        }
    }

    // ── onCreateView ────────────────────────────────────────────
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container, no view is made and the ready callback is not called.
        if (container == null) return null;
        rootView = inflater.inflate(R.layout.fragment_tab_tv, container, false);
        // rootView is assigned first, so a callback that calls bindViews can find the child views.
        if (viewReadyCallback != null) viewReadyCallback.onClick();
        return rootView;
    }

    // ── onDestroy ───────────────────────────────────────────────
    @Override
    public void onDestroy() {
        // Stops any pending category request; the callbacks also check getActivity before touching
        // views.
        cancelLoading();
        super.onDestroy();
    }

    // ── onTabShown: resume fragment hiện tại hoặc load lần đầu ──
    public void onTabShown() {
        // The first call only schedules setup 200 ms later; every later call resumes or reloads.
        if (!isStarted) {
            isStarted = true;
            // Post init sau 200ms
            // chỉ load list lần đầu tiên
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the view does not exist yet, binding is moved into the callback that
                    // onCreateView fires.
                    if (rootView == null) {
                        setViewReadyCallback(new ClickCallback() {
                            @Override
                            public void onClick() {
                                bindViews();
                                initFromArguments();
                                findHeaderViews();
                            }
                        });
                    } else {
                        bindViews();
                        initFromArguments();
                        findHeaderViews();
                    }
                }
            }, 200);

            // The first show activates no page here; setupTabs calls selectTab(0) once the tabs
            // are built.
            return;
        }

        // Reloads only when at least 6 s have passed since the last init and no pages exist. For
        // example, a lastLoadTime of 1,000,000 ms is 1000 s, so a check at 1006 s reloads and one
        // at 1005 s does not.
        if (lastLoadTime > 0) {
            long now = Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() / 1000;
            if (now - lastLoadTime / 1000 >= 6) {
                // Chỉ reload nếu list fragments rỗng
                if (fragments == null || fragments.size() == 0) {
                    initFromArguments();
                    return;
                }
            }
        }

        // An existing page is resumed by its own kind of call, and the tag is sent to the host
        // again.
        if (currentFragment != null) {
            if (currentFragment instanceof LiveFragment) {
                ((LiveFragment) currentFragment).resumePlayer();
            } else if (currentFragment instanceof TvScheduleFragment) {
                ((TvScheduleFragment) currentFragment).onTabShown();
            }
            int position = viewPager.getCurrentItem();
            setCurrentTag(tabTagPrefix + tabType + "_" + position);
            syncCurrentTag();
        } else if (categories != null && categories.size() > 0) {
            // No page is active yet, so the first one is activated, if the load gave any.
            selectTab(0);
        }
    }


    // ── Load categories từ server ───────────────────────────────
    public void loadCategories() {
        // isLoading blocks overlapping requests; each result path clears it.
        if (isLoading) return;
        isLoading = true;

        // When offline, the spinner is hidden and isLoading is cleared right away, so a later call
        // can retry.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);

        // One client is kept so that cancelLoading can cancel the request in flight.
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        RequestParams params = new RequestParams();
        params.put("native", "1");
        params.put("type", tabType);

        // The callbacks post all view work through runOnUiThread.
        apiClient.request(false, ApiHelper.buildApiUrl("v1/category"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int errorCode) {
                if (getActivity() == null || isDetached()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        if (isStarted)
                            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                    }
                });
                isLoading = false;
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                if (getActivity() == null || isDetached()) return;
                // Parsing runs in the callback; parseCategories posts its own UI updates.
                parseCategories(response);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                isLoading = false;
            }
        });
    }

    // ── selectTab: xử lý chuyển tab ─────────────────────────────
    public void selectTab(int index) {
        // Besides the null check there is no range check; index must be valid in both categories
        // and fragments.
        if (categories == null) return;

        selectedCategory = categories.get(index);
        Fragment fragment = fragments.get(index);

        // The old page is paused before currentFragment changes; choosing the current index again
        // pauses that page and then starts it again.
        pauseCurrentFragment();

        currentFragment = fragment;
        setCurrentTag(tabTagPrefix + tabType + "_" + index);

        syncCurrentTag();

        // Live pages start through their selectTab, and schedule pages through onTabShown.
        if (fragment instanceof LiveFragment) {
            LiveFragment fragmentLive = (LiveFragment) fragment;
            fragmentLive.selectTab();
        } else if (fragment instanceof TvScheduleFragment) {
            ((TvScheduleFragment) fragment).onTabShown();
        }
    }
}
