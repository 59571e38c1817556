/*
 * Shows a category screen built from sub-category tabs. It reads the parent category from the
 * launching intent, fetches its sub-categories from the v1/category endpoint, and turns each
 * news/video, live or tivi entry into a pager tab. A network failure offers retry or close, and a
 * blank, unparsable or non-200 response shows an error and closes. Switching tabs stops the
 * outgoing live tab's player, or tells a tivi tab it is hidden, before activating the new tab.
 * finish cancels any pending request and returns RESULT_OK, carrying a channel only when the live
 * notice's play action closed the screen.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.adapter.FragmentTabAdapter;
import app.callback.ChannelActionCallback;
import app.callback.SwipeCallback;
import app.home.LiveFragment;
import app.home.NewsOttFragment;
import app.home.TvScheduleFragment;

import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

public class CategoryNewsActivity extends BaseActivity {
    private ApiClient apiRequester;
    private ProgressBar progressBar;

    private ImageView backButton;
    private ImageView searchButton;

    private TextView titleText;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private ItemHomeCategory category;
    /**
     * Category handed to search. It starts as the first category of the response and is refreshed
     * only from news/video tabs, so live and tivi tabs reuse whatever value it last held.
     */
    private ItemHomeCategory selectedCategory;
    private ArrayList<ItemHomeCategory> categories;
    /**
     * Starts empty so onActivityResult can loop over it before any tabs exist. setupTabs replaces
     * it rather than adding to it.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private FragmentTabAdapter pagerAdapter;

    private Fragment currentFragment;
    private ItemChannel selectedChannel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Views must be bound before readIntentData, because that method writes the category title
        // into titleText.
        initViews();

        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onCloseClicked(ItemChannel result) {

            }

            @Override
            public void onPlayClicked(ItemChannel result) {
                // The channel the live notice asks to play is stored so that finish() can hand it
                // back to the caller as the result.
                selectedChannel = result;
                finish();
            }
        });

        // readIntentData may call finish, but onCreate carries on, so the click listeners are
        // still attached. The request is sent only when a category was read.
        readIntentData();
        setClickListeners();

    }

    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        // The parent category under key result is what the request is built from, so without it
        // the screen closes.
        category = bundle.getParcelable("result");
        if (category == null) {
            finish();
            return;
        }

        titleText.setText(category.getTitle());
        requestCategories();
    }


    private void initViews() {
        backButton = findViewById(R.id.buttonBack);
        titleText = findViewById(R.id.textActionbarTitle);
        searchButton = findViewById(R.id.buttonSearch);

        progressBar = findViewById(R.id.progressBar);

        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.pager);

        applyActionBarColor();
        onAfterAction();
    }


    private void setClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("TYPE_SCREEN", 2);
                bundle.putParcelable("result", getCurrentCategory());
                // Request code 189. The search result comes back through onActivityResult, which
                // hands it to every tab fragment.
                launchActivityWithBundleForResult(SearchActivity.class, bundle, 189);
            }
        });
    }


    private void showNetworkError() {
        // The left-swipe callback closes the screen and the right-swipe callback repeats the same
        // request, so the dialog can loop until the network is back.
        showDialogByResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
                finish();
            }

            @Override
            public void onSwipeRight() {
                requestCategories();
            }
        });
    }

    private void requestCategories() {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        // The client is created once and reused for retries, and finish cancels it.
        if (apiRequester == null) {
            apiRequester = new ApiClient(this);
        }

        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(category.getId()));
        params.put("type", String.valueOf(category.getType()));
        // Every request sends the parent's id and type, with native fixed at 1.
        params.put("native", String.valueOf(1));

        apiRequester.request(false, ApiHelper.buildApiUrl("v1/category"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int status) {
                // Callbacks that arrive after the screen started closing are dropped, so no dialog
                // opens on a finishing activity.
                if (isFinishing() || isDestroyed()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });
            }

            @Override
            public void onSuccess(int status, final String response) {
                // handleCategoryResponse is called directly from the client callback, which is why
                // it posts all UI work with runOnUiThread.
                if (isFinishing() || isDestroyed()) return;
                handleCategoryResponse(response);
            }
        });

    }


    /**
     * Checks run in this order: blank body, unparsable JSON, status other than 200 (showing the
     * server's msg), then an empty data list. Each failure shows an error and closes the screen,
     * and only a non-empty list reaches setupTabs.
     */
    private void handleCategoryResponse(String response) {
        if (MyApplication.getInstance().isBlank(response)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        final JSONObject mainObject = JsonParser.parseJsonObject(response.trim());
        if (mainObject == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        int status = JsonParser.optInt(mainObject, "status");
        if (status != 200) {
            final String msg = JsonParser.optString(mainObject, "msg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(msg);
                }
            });
            return;
        }

        // The list comes from result.data. A null or empty result is caught on the UI thread just
        // below.
        categories = JsonParser.parseHomeCategories(JsonParser.optJsonArray(JsonParser.optJsonObject(mainObject, "result"), "data"));

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (categories == null || categories.size() == 0) {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                } else {
                    setupTabs();
                }
            }
        });
    }

    private void setupTabs() {
        tabLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        fragments = new ArrayList<>();

        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < categories.size(); i++) {
            Fragment fragment;
            Bundle bundle = new Bundle();

            ItemHomeCategory category = categories.get(i);
            // The first category seeds selectedCategory whatever its type, even when it produces
            // no tab.
            if (i == 0) selectedCategory = category;
            // Other types get no tab. fragments and titles grow together, so their positions stay
            // aligned. Example: [news, hidden live, tivi] gives two tabs, with tivi at position 1.
            if (category.getType().equals("news") || category.getType().equals("video")) {
                fragment = new NewsOttFragment();
                bundle.putParcelable("result", category);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                titles.add(category.getTitle());
            } else if (category.getType().equals("live")) {
                // live tabs are only added when the category allows it
                if (category.isVisible()) {
                    fragment = new LiveFragment();
                    bundle.putParcelable("result", category);
                    // The flags follow the category index, so only a fragment built from the first
                    // category receives them.
                    if (i == 0) {
                        bundle.putBoolean("IS_RUN_PLAY", true);
                        bundle.putBoolean("isTabSelected", true);
                    }
                    fragment.setArguments(bundle);
                    fragments.add(fragment);
                    titles.add(category.getTitle());
                }
            } else if (category.getType().equals("tivi")) {
                fragment = new TvScheduleFragment();
                bundle.putParcelable("result", category);
                bundle.putString("tab_type", category.getType());
                if (i == 0) {
                    bundle.putBoolean("IS_RUN_PLAY", true);
                    bundle.putBoolean("isTabSelected", true);
                }
                fragment.setArguments(bundle);
                fragments.add(fragment);
                titles.add(category.getTitle());
            }
        }

        // Here category is the activity's parent category again, since the loop variable is out of
        // scope.
        if (category.getType().equals("category") || category.getType().equals("auction")) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        }

        // With a single tab, the tab bar is hidden but the pager still shows that tab.
        if (fragments.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectFragment(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The page-change listener does not fire for the starting page, so the first tab is
        // activated explicitly.
        if (fragments.size() > 0) {
            selectFragment(0);
        }
    }

    private void selectFragment(int position) {
        // The outgoing tab is deactivated before the new one is looked up, so a live player stops
        // or a tivi tab is told it is hidden.
        if (currentFragment != null) {
            if (currentFragment instanceof LiveFragment)
                ((LiveFragment) currentFragment).stopPlayer();
            else if (currentFragment instanceof TvScheduleFragment)
                ((TvScheduleFragment) currentFragment).onTabHidden();
        }

        currentFragment = pagerAdapter.getItem(position);
        if (currentFragment instanceof NewsOttFragment) {
            ((NewsOttFragment) currentFragment).initialize();
        } else if (currentFragment instanceof LiveFragment) {
            ((LiveFragment) currentFragment).selectTab();
        } else if (currentFragment instanceof TvScheduleFragment) {
            ((TvScheduleFragment) currentFragment).onTabShown();
        }
    }


    /**
     * Returns null until a tab has been selected. Only news/video tabs update the returned
     * category.
     */
    public ItemHomeCategory getCurrentCategory() {
        if (currentFragment == null) return null;

        if (currentFragment instanceof LiveFragment) {
            // live tabs keep the last selected category
        } else if (currentFragment instanceof TvScheduleFragment) {
            // tv tabs keep the last selected category
        } else if (currentFragment instanceof NewsOttFragment)
            selectedCategory = ((NewsOttFragment) currentFragment).getCategory();

        return selectedCategory;
    }


    @Override
    public void finish() {
        try {
            // Any pending request is cancelled so its callbacks do nothing. An exception here is
            // printed and ignored so closing still goes ahead.
            if (apiRequester != null) apiRequester.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent output = new Intent();
        Bundle bundle = new Bundle();
        if (selectedChannel != null) {
            bundle.putParcelable("result", selectedChannel);
            output.putExtras(bundle);
        }
        // RESULT_OK is always returned. The extras hold a channel only when the live notice's play
        // button triggered the close.
        setResult(RESULT_OK, output);
        super.finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all tab fragments, whatever the request code. Before the tabs
        // exist, the list is empty and nothing is forwarded.
        for (Fragment f : fragments) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
