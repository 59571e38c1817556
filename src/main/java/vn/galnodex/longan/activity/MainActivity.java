/*
 * Runs the app's main screen: a pager of five tabs (home, news, TV, video, audio) that can't be
 * swiped, a full-width left drawer with a personal/menu pager, a top action bar, and an overlay
 * container for the utility panel and the live TV/radio panel. onCreate builds the views in
 * initViews, then readIntentExtras reads the launch extras and posts setupMainTabs 200 ms later.
 * Tab selections go through selectTab, which pauses the outgoing fragment, stores currentFragment
 * and currentTag, swaps the background and action bar, and picks the screen orientation. Activity
 * results, permission results and theme refreshes are passed on to the fragments held in fragments
 * and menuFragments.
 */
package vn.galnodex.longan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import common.config.AppConfig;
import common.ui.UtilityFragment;
import app.adapter.FragmentTabAdapter;
import app.home.MenuFragment;
import app.home.PendingDialogFragment;
import app.home.PersonFragment;
import app.home.TvScheduleFragment;
import app.home.HomeFragment;
import app.home.HomeFragment2;
import app.home.TabHomeFragment;
import app.home.CategoryTabFragment;
import app.home.TvTabFragment;
import app.home.TvTabFrameFragment;
import app.home.TvTabFragment2;
import app.home.TabTvRadioFragment;
import app.home.VideoAudioTabFragment;
import app.callback.ChannelActionCallback;
import app.callback.ChannelPositionCallback;
import app.callback.ToggleCallback;
import app.theme.ThemeConfig;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.AppUtil;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemAuction;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemWeather;
import vn.galnodex.longan.service.ServiceManager;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.HtmlUtils;
import vn.galnodex.longan.util.MyViewPager;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;

@SuppressLint("SourceLockedOrientationActivity")
public class MainActivity extends BaseActivity {
    /**
     * Assigned in onCreate and joined with a tab index in selectTab to form currentTag.
     */
    private String tabTagPrefix;
    String label = "";
    private TvTabFragment auctionFragment;
    private ActionBarDrawerToggle drawerToggle;
    private ScreenSize sizeHelper;
    private MyViewPager viewPager;
    private LinearLayout weatherLayout;
    private LinearLayout castSearchLayout;
    private RelativeLayout leftLayout;
    private TextView logoutButton;
    private DrawerLayout drawerLayout;
    private Timer timer;
    private TabLayout mainTabs;
    private TextView leftMenuNotifyText;
    private LinearLayout categoryLayout;
    private LinearLayout loginLayout;
    private ImageView menuButton;
    private ImageView searchButton;
    private ImageView notificationButton;
    private ImageView liveButton;
    private ImageView castButton;
    private TextView weatherText;
    private ImageView weatherImage;
    private ItemWeather weather;
    /**
     * True from onCreate until the end of the first selectTab call. While it is true, selectTab
     * skips its early portrait lock and the TvTabFragment sensor switch, and scheduleOrientation
     * posts its delayed orientation check.
     */
    private boolean firstLaunch;
    /**
     * Null until setupMainTabs runs. The insertion order fixes the tab indices: home 0, news 1, TV
     * 2, video 3, audio 4. selectCategory, showAuction and setupTabViews all hard-code these
     * indices.
     */
    private ArrayList<Fragment> fragments;
    private View tabLine;
    private FragmentTabAdapter pagerAdapter;
    /**
     * Set to true by selectTab and exposed through isTransitioning.
     */
    private boolean transitioning;
    private ProgressBar leftMenuProgressBar;
    /**
     * Assigned in onCreate and cleared in onDestroy, so getInstance returns null outside that span
     * and callers must check for it.
     */
    private static MainActivity instance;
    /**
     * While false, onKeyUp sends every key to the superclass. The utility panel's page listener
     * sets it to true only on page 0, and closeDialog resets it to true.
     */
    private boolean backEnabled;
    /**
     * Left drawer pages: PersonFragment at 0 and MenuFragment at 1. It is created empty in
     * onCreate and is cleared and refilled by setupLeftMenu.
     */
    private ArrayList<Fragment> menuFragments;
    /**
     * Non-null only while the utility panel added by showUtilityDialog is on screen. closeDialog
     * and the back key check it.
     */
    private UtilityFragment dialogFragment;
    /**
     * The tab fragment that selectTab last switched to. Back handling, search, playChannel and the
     * result handling all branch on its type.
     */
    private Fragment currentFragment;
    private String currentTag;

    /**
     * Static access to the live activity. It returns null before onCreate and after onDestroy.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void selectTab(int tabIndex) {
        // On the first call the lock is skipped, although the unconditional portrait request a few
        // lines below still runs.
        if (!firstLaunch) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        setTransitioning(true);

        // This branch acts on the previous tab, before currentFragment is replaced, so its
        // playback or scroll listeners stop before the new tab starts.
        if (currentFragment instanceof TvTabFragment) {
            ((TvTabFragment) currentFragment).pauseCurrentFragment();
        } else if (currentFragment instanceof TvTabFragment2) {
            ((TvTabFragment2) currentFragment).pauseCurrentFragment();

        } else if (currentFragment instanceof TabHomeFragment) {
            ((TabHomeFragment) currentFragment).ensureScrollListener();
            ((TabHomeFragment) currentFragment).onTabHidden();

        } else if (currentFragment instanceof HomeFragment2) {
            ((HomeFragment2) currentFragment).removeScrollListener();
            ((HomeFragment2) currentFragment).pauseChildren();
        }
        // For example, tabIndex 2 gives the tag "TabMainActivity_2".
        setCurrentTag(tabTagPrefix + tabIndex);
        // Throws if tabIndex is outside 0..4, the range of fragments built in setupMainTabs.
        Fragment currentFragment = fragments.get(tabIndex);
        this.currentFragment = currentFragment;


        setActionBarVisible(true);
        // Every switch starts in portrait. Only the TV branches below may relax this to sensor
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (currentFragment instanceof VideoAudioTabFragment) {
            setActionBarVisible(true);
            // Each background array is indexed by ThemeConfig.previousIndex, so every array must
            // hold an entry for each theme position.
            loadBackgroundNew(ThemeConfig.backgroundImagesAlt[ThemeConfig.previousIndex]);
            ((VideoAudioTabFragment) currentFragment).initWhenReady();

        } else if (currentFragment instanceof CategoryTabFragment) {
            setActionBarVisible(true);
            loadBackgroundNew(ThemeConfig.backgroundImagesAlt[ThemeConfig.previousIndex]);
            ((CategoryTabFragment) currentFragment).initWhenReady();

        } else if (currentFragment instanceof TvTabFragment) {
            ((TvTabFragment) currentFragment).onTabShown();
            if (!firstLaunch) {
                // TvTabFragment only rotates with the sensor after the first launch. On the first
                // launch scheduleOrientation decides instead.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else if (currentFragment instanceof TvScheduleFragment) {

        } else if (currentFragment instanceof HomeFragment) {
            setActionBarVisible(true);
            ((HomeFragment) currentFragment).loadOnce();
        } else if (currentFragment instanceof TabHomeFragment) {
            setActionBarVisible(true);
            loadBackgroundNew(ThemeConfig.backgroundImages[ThemeConfig.previousIndex]);
            ((TabHomeFragment) currentFragment).onTabVisible();
            ((TabHomeFragment) currentFragment).clearScrollListener();


        } else if (currentFragment instanceof HomeFragment2) {
            setActionBarVisible(true);
            loadBackgroundNew(ThemeConfig.backgroundImages[ThemeConfig.previousIndex]);
            ((HomeFragment2) currentFragment).onTabShown();
            ((HomeFragment2) currentFragment).addScrollListener();

        } else if (currentFragment instanceof PersonFragment) {
            setActionBarVisible(false);
            loadBackgroundNew(ThemeConfig.backgroundImagesDark[ThemeConfig.previousIndex]);
            ((PersonFragment) currentFragment).initOnce();
        } else if (currentFragment instanceof TvTabFrameFragment) {
        } else if (currentFragment instanceof TvTabFragment2) {
            // The main TV tab built in setupMainTabs is a TvTabFragment2, so selecting it always
            // allows sensor rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        } else if (currentFragment instanceof UtilityFragment) {
            setActionBarVisible(false);
            loadBackgroundNew(ThemeConfig.menuIcons[ThemeConfig.previousIndex]);

        }
        // Must run before firstLaunch is cleared on the next line, because scheduleOrientation
        // does nothing once firstLaunch is false.
        scheduleOrientation();
        firstLaunch = false;
    }

    /**
     * Needs initViews to have run first, because setupActionButtons dereferences the button fields
     * that initViews assigns.
     */
    private void setupTopButtons() {
        findViewById(R.id.buttonUtility).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showUtilityDialog();
            }
        });
        ImageView buttonTabLive = findViewById(R.id.buttonTabLive);
        buttonTabLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the BaseActivity channel picker anchored to the live button, and plays the
                // chosen channel through playChannel so the home tab pauses first.
                showChannelListDialog(true, buttonTabLive, new ChannelPositionCallback() {
                    @Override
                    public void onChannelSelected(ItemChannel channel, int position) {
                        playChannel(channel);
                    }
                });
            }
        });
        setupActionButtons();
    }

    /**
     * Reads the launch extras: an optional pending-card dialog, the weather for the header and the
     * home tab, and an optional news item to open. It also schedules the main tabs to be built.
     */
    private void readIntentExtras() {
        Bundle extras;
        extras = getIntent().getExtras();
        // With no extras the method returns at once, so none of the steps below, including the
        // delayed setupMainTabs post, are run.
        if (extras == null) {
            return;
        }

        String type = extras.getString("card_type", "");
        Logger.log("My_Check_Bundle_A", "type = " + type);
        // A card_type of "pending" shows the pending dialog straight away, before the tabs exist.
        if (type.equals("pending")) {
            Logger.log("My_Check_Bundle_B", "type = " + type);
            PendingDialogFragment dialogFragment = PendingDialogFragment.Companion.newInstance();
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getTag());
        }


        sizeHelper = new ScreenSize(this);
        // Must be read before setupMainTabs runs, because that method copies this field into the
        // home fragment's arguments.
        weather = extras.getParcelable("WEATHER");
        ItemNews item = extras.getParcelable("result");

        showWeather();

        if (item != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The runnable may fire after the activity has finished, so it quits rather
                    // than opening a screen from a dead activity.
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    // Marks the detail screen as opened from a notification before openNewsDetail
                    // runs. Any exception from opening the detail is caught and printed, so the
                    // main screen stays up.
                    setFromNotification(true);
                    try {
                        openNewsDetail(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 1000);
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // The tabs are built on a later main-looper turn, after onCreate has finished
                // initViews, readIntentExtras and setupTopButtons.
                setupMainTabs();
            }
        }, 200);

        afterIntentRead();
    }

    /**
     * Builds the drawer's two-page pager, with personal at 0 and menu at 1, and keeps the two
     * header buttons' selected state and tint in step with the visible page.
     */
    private void setupLeftMenu() {
        // Clearing first keeps repeated calls from adding a second pair of pages.
        menuFragments.clear();
        loadLeftBackground();
        RelativeLayout layoutMenuTab = findViewById(R.id.layoutMenuTab);
        RelativeLayout.LayoutParams paramsMenuTab = (RelativeLayout.LayoutParams) layoutMenuTab.getLayoutParams();
        // Pushes the drawer header below the status bar, since initViews makes the status bar
        // transparent.
        paramsMenuTab.topMargin = AppUtil.INSTANCE.getStatusBarHeight(this);
        findViewById(R.id.buttonBackMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        TextView leftMenuTabPersonal = findViewById(R.id.buttonTabPersonal);
        TextView leftMenuTabCategory = findViewById(R.id.buttonTabCategory);

        AppUtil.INSTANCE.setRoundedCorners(this, leftMenuTabPersonal, R.dimen.dimen_20);
        AppUtil.INSTANCE.setRoundedCorners(this, leftMenuTabCategory, R.dimen.dimen_20);
        leftMenuTabPersonal.setSelected(true);
        // Tints the buttons after the personal button is marked selected, so personal starts white
        // and category starts gray.
        updateTabColors(leftMenuTabPersonal, leftMenuTabCategory);

        menuFragments.add(new PersonFragment());
        menuFragments.add(new MenuFragment());
        ViewPager pagerMenuLeft = findViewById(R.id.pagerMenuLeft);
        FragmentTabAdapter leftMenuAdapter = new FragmentTabAdapter(
                getSupportFragmentManager(),
                menuFragments, null);
        pagerMenuLeft.setAdapter(leftMenuAdapter);

        pagerMenuLeft.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Exactly one button is selected for page 0 or 1, and updateTabColors re-tints
                // both buttons to match.
                leftMenuTabPersonal.setSelected(position == 0);
                leftMenuTabCategory.setSelected(position == 1);
                updateTabColors(leftMenuTabPersonal, leftMenuTabCategory);

                Fragment fragment = menuFragments.get(position);
                // Only MenuFragment is told it became visible. The personal page needs no call
                // here.
                if (fragment instanceof MenuFragment) {
                    ((MenuFragment) fragment).onPageShown();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        leftMenuTabPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerMenuLeft.setCurrentItem(0);
            }
        });
        leftMenuTabCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerMenuLeft.setCurrentItem(1);

            }
        });
    }

    private void loadLeftBackground() {
        ImageView imageBackgroundLeftMenu = findViewById(R.id.imageBackgroundLeftMenu);
        MyApplication.getInstance().loadResource(this, ThemeConfig.backgroundImagesDark[ThemeConfig.previousIndex], imageBackgroundLeftMenu);
    }

    /**
     * Creates the five tab fragments in index order, attaches them to the pager and TabLayout, and
     * selects tab 0. The "type" argument tells the three CategoryTabFragment instances apart.
     */
    private void setupMainTabs() {
        fragments = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();

        Fragment fragmentHome = new HomeFragment2();
        Bundle args = new Bundle();
        args.putParcelable("WEATHER", weather);
        args.putString("type", "home");
        fragmentHome.setArguments(args);
        fragments.add(fragmentHome);
        titles.add(getString(R.string.home));


        Fragment fragmentNews = new CategoryTabFragment();
        args = new Bundle();
        args.putString("type", "news");
        fragmentNews.setArguments(args);
        fragments.add(fragmentNews);
        titles.add(getString(R.string.news));


        Fragment fragmentTV = new TvTabFragment2();
        args = new Bundle();
        // fragments holds two entries at this point, so TAB_POSITION is 2, which matches the TV
        // tab's index.
        args.putInt("TAB_POSITION", fragments.size());
        args.putString("type", "live");
        fragmentTV.setArguments(args);
        fragments.add(fragmentTV);
        titles.add(getString(R.string.tv));


        Fragment fragmentVideo = new CategoryTabFragment();
        args = new Bundle();
        args.putString("type", "video");
        fragmentVideo.setArguments(args);
        fragments.add(fragmentVideo);
        titles.add(getString(R.string.videos));


        Fragment fragmentAudio = new CategoryTabFragment();
        args = new Bundle();
        args.putString("type", "audio");
        fragmentAudio.setArguments(args);
        fragments.add(fragmentAudio);
        titles.add(getString(R.string.audio));

        mainTabs.setVisibility(View.VISIBLE);
        // The same titles list feeds the adapter, and setupTabViews then replaces each tab's view
        // with a custom icon and title.
        pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        mainTabs.setupWithViewPager(viewPager);
        // A limit of 5 with five pages keeps every tab fragment alive, so the instances in
        // fragments stay the ones on screen.
        viewPager.setOffscreenPageLimit(5);
        mainTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int tabIndex = tab.getPosition();
                // Jumps without animation because swiping is turned off. selectTab then does the
                // per-tab work.
                viewPager.setCurrentItem(tabIndex, false);

                selectTab(tabIndex);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setupTabViews();
        // Applies the home tab's setup on first build, because adding the listener after
        // setupWithViewPager means the initial selection of tab 0 never reached it.
        selectTab(0);
    }

    /**
     * Caches the view references the rest of the class uses, sets up the drawer toggle, and fills
     * the left menu. It must run before setupTopButtons, and before any delayed task reads these
     * fields.
     */
    private void initViews() {
        setupTransparentStatusBar();
        loadBackgroundNew(ThemeConfig.backgroundImages[ThemeConfig.previousIndex]);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setSwipeEnable(false);

        mainTabs = findViewById(R.id.tabMain);
        leftLayout = findViewById(R.id.layoutMainLeft);
        leftMenuNotifyText = findViewById(R.id.textNotifyLeftMenu);
        loginLayout = findViewById(R.id.layoutLogin);
        leftMenuProgressBar = findViewById(R.id.progressBarLeftMenu);
        drawerLayout = findViewById(R.id.drawerLayout);
        logoutButton = findViewById(R.id.buttonLogout);

        categoryLayout = findViewById(R.id.layoutCategory);
        weatherLayout = findViewById(R.id.layoutWeather);
        castSearchLayout = findViewById(R.id.layoutCastSearch);

        weatherText = findViewById(R.id.textWeather);

        searchButton = findViewById(R.id.buttonSearch);
        castButton = findViewById(R.id.buttonCast);
        menuButton = findViewById(R.id.buttonMenu);
        notificationButton = findViewById(R.id.buttonNotification);
        liveButton = findViewById(R.id.buttonLive);
        tabLine = findViewById(R.id.viewLineTabMain);
        applyTabBackground();
        loadActionBarLogo();
        drawerToggle = new ActionBarDrawerToggle(
                this,  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.string.app_name,  /* nav drawer open - description for accessibility */
                R.string.app_name) {  /* nav drawer close - description for accessibility */

            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int i) {
                super.onDrawerStateChanged(i);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Syncs the drawer indicator now, and again in onPostCreate once any restored drawer state
        // is applied.
        drawerToggle.syncState();

        updateLeftWidth();

        // menuFragments is still empty here because setupLeftMenu runs next, so this call has no
        // fragments to update yet.
        refreshUserInfo();
        setupLeftMenu();

        // Auto-login runs asynchronously. On success its callback updates the first PersonFragment
        // it finds in menuFragments and stops there.
        if (PrefsHelper.isAutoLogin(this)) {
            ApiHelper.autoLogin(this, new ToggleCallback() {
                @Override
                public void onToggled(boolean isLoggedIn) {
                    if (isLoggedIn && menuFragments != null) {
                        for (Fragment fragment : menuFragments) {
                            if (fragment instanceof PersonFragment) {
                                ((PersonFragment) fragment).updateLoginState();
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Does nothing when no weather arrived in the extras, leaving the layout's defaults in place.
     */
    private void showWeather() {
        if (weather != null) {
            // The city goes on one line, and the temperature and description go on the next,
            // joined by " - ".
            HtmlUtils.setHtmlText(weather.getCity()+"<br/>"+weather.getTemperature()+" - "+weather.getDescription(), weatherText);

            weatherImage = findViewById(R.id.imgWeather);
            // The icon is hidden when it is blank, so an empty icon never leaves a stale image
            // visible.
            if (!MyApplication.getInstance().isBlank(weather.getIcon())) {
                MyApplication.getInstance().loadImageImmediate(this, weatherImage, weather.getIcon());
                weatherImage.setVisibility(View.VISIBLE);
            } else {
                weatherImage.setVisibility(View.GONE);
            }
        }
    }

    private void updateTabColors(TextView personal, TextView category) {
        // Posting queues the tint on each view, so isSelected is read when the runnable runs
        // rather than when updateTabColors is called.
        personal.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.INSTANCE.tintCompoundDrawablesByResource(MainActivity.this, personal, personal.isSelected() ? R.color.white : R.color.gray7);

            }
        });
        category.post(new Runnable() {
            @Override
            public void run() {
                AppUtil.INSTANCE.tintCompoundDrawablesByResource(MainActivity.this, category, category.isSelected() ? R.color.white : R.color.gray7);
            }
        });
    }

    /**
     * Makes the drawer as wide as the screen. onConfigurationChanged calls it again because the
     * width changes on rotation.
     */
    private void updateLeftWidth() {
        if (leftLayout == null)
            leftLayout = findViewById(R.id.layoutMainLeft);
        DrawerLayout.LayoutParams leftParam;
        leftParam = (DrawerLayout.LayoutParams) leftLayout.getLayoutParams();
        leftParam.width = new ScreenSize(this).getWidth();
        leftLayout.setLayoutParams(leftParam);
    }

    /**
     * Parses the hex color string for the current theme position, and throws if that string is
     * malformed.
     */
    private void applyTabBackground() {
        mainTabs.setBackgroundColor(Color.parseColor(ThemeConfig.darkTextColors[ThemeConfig.previousIndex]));
    }

    /**
     * Both arrays below are indexed by tab position, so they must have one entry for each of the
     * five tabs built in setupMainTabs.
     */
    private void setupTabViews() {
        int[] tabIcons = new int[]{
                R.drawable.ic_tab_home,
                R.drawable.ic_tab_home_news,
                R.drawable.ic_tab_home,
                R.drawable.ic_tab_home_video,
                R.drawable.ic_tab_home_audio,
        };
        int[] tabTitles = new int[]{
                R.string.home,
                R.string.news,
                R.string.tv,
                R.string.videos,
                R.string.audio
        };
        Logger.log("My_Check", "ThemeList.CURRENT_POSITION = " + ThemeConfig.previousIndex);
        String colorDisable = ThemeConfig.mutedTextColors[ThemeConfig.previousIndex];
        String colorActive = ThemeConfig.whiteColors[ThemeConfig.previousIndex];

        // The first state spec matches tabs that are not selected and the second matches selected
        // ones, giving the muted color and the white color of the current theme.
        ColorStateList tabColor = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_selected}, new int[]{android.R.attr.state_selected}},
                new int[]{
                        Color.parseColor(colorDisable),
                        Color.parseColor(colorActive)
                });

        TextView title;
        ImageView icon;
        View customTab;
        for (int i = 0; i < mainTabs.getTabCount(); i++) {
            TabLayout.Tab tab = mainTabs.getTabAt(i);
            View customView = tab.getCustomView();
            // An existing custom view is reused, so refreshAll can call this again without
            // inflating new tab views.
            if (customView == null) {
                customView = LayoutInflater.from(this).inflate(R.layout.item_tab_home, null);
                title = customView.findViewById(R.id.title);
                icon = customView.findViewById(R.id.icon);
            } else {
                title = customView.findViewById(R.id.title);
                icon = customView.findViewById(R.id.icon);
            }
            title.setTextColor(tabColor);
            title.setText(getResources().getString(tabTitles[i]));
            customTab = customView;
            icon.setImageResource(tabIcons[i]);
            icon.setImageTintList(tabColor);

            // the TV tab keeps its place but its view is hidden
            if (i == 2) {
                customTab.setVisibility(View.INVISIBLE);
            }
            mainTabs.getTabAt(i).setCustomView(customTab);
        }

    }

    /**
     * Returns quietly when the layout has no action bar view.
     */
    private void setActionBarVisible(boolean visible) {
        View view = findViewById(R.id.layoutActionbar);
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides the utility panel into the overlay container and locks the drawer until closeDialog
     * unlocks it. It returns without changes if the container is missing.
     */
    private void showUtilityDialog() {
        FrameLayout layoutContent = findViewById(R.id.frameLayoutDialog);
        if (layoutContent == null) {
            return;
        }

        // The utility panel is always created with the same title, and its page changes drive
        // backEnabled through the listener below.
        dialogFragment = UtilityFragment.Companion.newInstance(null, "TI\u1ec6N \u00cdCH", true, true, null);
        dialogFragment.setOnPageChangedListener(new UtilityFragment.OnPageChangedListener() {
            @Override
            public void onPageChanged(int position) {
                backEnabled = position == 0;
            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        transaction.add(R.id.frameLayoutDialog, dialogFragment);
        transaction.commitAllowingStateLoss();
        lockDrawer();
    }

    /**
     * Cancels the timer and purges its queue, then drops the reference, so a second call does
     * nothing. Errors from cancelling are printed and ignored.
     */
    private void cancelTimer() {
        if (timer != null) {
            try {
                timer.cancel();
                timer.purge();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timer = null;
        }
    }

    /**
     * Runs only during the first selectTab. After 1500 ms it sets sensor rotation if the current
     * tab is a TvTabFragment, and portrait otherwise.
     */
    private void scheduleOrientation() {
        if (!firstLaunch) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentFragment == null) {
                    return;
                }

                if (currentFragment instanceof TvTabFragment) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }, 1500);
    }

    /**
     * Maps a category type to its tab: "news" to 1, "video" to 3 and "audio" to 4. Any other type,
     * such as "radio" or "live", keeps -1 and returns without changes.
     */
    public void selectCategory(ItemHomeCategory category) {
        if (viewPager == null || viewPager.getAdapter() == null || category == null || MyApplication.getInstance().isBlank(category.getType())) {
            return;
        }
        int tabIndex = -1;
        if (category.getType().equals("news")) {
            tabIndex = 1;
        } else if (category.getType().equals("video")) {
            tabIndex = 3;
        } else if (category.getType().equals("audio")) {
            tabIndex = 4;
        } else if (category.getType().equals("radio")) {
        } else if (category.getType().equals("live")) {
        }
        // Rejects indices beyond the adapter's page count. For example, "audio" maps to 4 and
        // passes when all five pages exist.
        if (tabIndex < 0 || tabIndex >= viewPager.getAdapter().getCount()) {
            return;
        }
        viewPager.setCurrentItem(tabIndex, false);
        // currentFragment is whatever selectTab last stored. The category is passed on only when
        // that fragment is a category or video/audio tab.
        if (currentFragment == null) {
            return;
        }
        if (currentFragment instanceof CategoryTabFragment) {
            ((CategoryTabFragment) currentFragment).selectCategory(category.getId());
        } else if (currentFragment instanceof VideoAudioTabFragment) {
            ((VideoAudioTabFragment) currentFragment).selectMediaType(category.getId(), category.getType());
        }
    }

    /**
     * Returns -1 when the pager is not set up yet. onKeyUp relies on this value being greater than
     * 0 to detect a tab other than home.
     */
    public int getCurrentTabIndex() {
        if (viewPager == null) {
            return -1;
        }
        return viewPager.getCurrentItem();
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    public TvTabFragment getAuctionFragment() {
        return auctionFragment;
    }

    public MyViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Assigns the top-bar click handlers. Notification and search are both started with request
     * code 189, so a channel chosen in either screen comes back through onActivityResult and
     * plays.
     */
    public void setupActionButtons() {
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchActivityForResult(NotificationActivity.class, 189);
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();

                ItemHomeCategory category = null;
                // Search is scoped to the category selected in the current category tab, when
                // there is one.
                if (currentFragment instanceof CategoryTabFragment) {
                    category = ((CategoryTabFragment) currentFragment).getSelectedCategory();
                }
                if (category == null) {
                    // With no selected category, a placeholder category whose first constructor
                    // argument is -1 is sent instead, so the search screen always receives a
                    // non-null result.
                    category = new ItemHomeCategory(-1, 1, "", "", "", "", "", "", "", "", "", "", false);
                }

                bundle.putInt("TYPE_SCREEN", 2);
                bundle.putParcelable("result", category);

                launchActivityWithBundleForResult(SearchActivity.class, bundle, 189);
            }
        });
        liveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLiveFragment();
            }
        });
    }

    public boolean isTransitioning() {
        return transitioning;
    }

    /**
     * Pauses the home tab's content before the channel starts, so two players don't run at once.
     */
    public void playChannel(ItemChannel item) {
        if (currentFragment instanceof TabHomeFragment) {
            ((TabHomeFragment) currentFragment).onTabHidden();
        } else if (currentFragment instanceof HomeFragment2) {
            ((HomeFragment2) currentFragment).pauseChildren();
        }

        openChannel(item);
    }

    /**
     * Jumps to tab 2 before passing the auction on. It does nothing while auctionFragment or
     * auction is null.
     */
    public void showAuction(ItemAuction auction) {
        if (auctionFragment == null || auction == null) {
            return;
        }
        viewPager.setCurrentItem(2, false);
        auctionFragment.selectAuctionTab(true, auction);
    }

    /**
     * Slides the utility panel out, clears dialogFragment, unlocks the drawer and turns back
     * handling on again. Calling it with no panel open does nothing.
     */
    public void closeDialog() {
        if (dialogFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down);
        transaction.remove(dialogFragment);
        // Uses commit, unlike the commitAllowingStateLoss in showUtilityDialog.
        transaction.commit();
        dialogFragment = null;
        unlockDrawer();
        backEnabled = true;
    }

    public void setCurrentTag(String currentTag) {
        this.currentTag = currentTag;
    }

    public void setTransitioning(boolean transitioning) {
        this.transitioning = transitioning;
    }

    /**
     * Adds a new TabTvRadioFragment to the overlay container on each call. The panel goes on the
     * back stack, so the back key in onKeyUp pops it.
     */
    public void openLiveFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        int enterAnim = R.anim.fragment_right_to_left_util; // Enter animation when opening the new fragment
        int exitAnim = R.anim.fragment_left_to_right_util;  // Exit animation when closing the current fragment
        int popEnterAnim = R.anim.fragment_left_to_right_util;    // Enter animation for when pressing back to return
        int popExitAnim = R.anim.fragment_left_to_right_util;     // Exit animation for when pressing back

        transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);

        Fragment fragment = new TabTvRadioFragment();

        // Show the new fragment in the dialog container
        transaction.add(R.id.frameLayoutDialog, fragment, TabTvRadioFragment.class.getSimpleName());

        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens or closes the start drawer, and does nothing before initViews has found it.
     */
    public void toggleDrawer() {
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
    }

    /**
     * Asks every PersonFragment in the drawer to reload its login state. onResume calls it when
     * the session reports a user change.
     */
    public void refreshUserInfo() {
        if (menuFragments != null) {
            for (Fragment fragment : menuFragments) {
                if (fragment instanceof PersonFragment) {
                    ((PersonFragment) fragment).updateLoginState();
                }
            }
        }
    }

    /**
     * Reapplies the current theme: first to the activity's own backgrounds and tab views, then to
     * each tab fragment through its refresh method. The tab fragments are skipped when the tabs
     * haven't been built yet.
     */
    public void refreshAll() {
        loadLeftBackground();
        refreshLeftMenu();
        loadBackgroundImages();
        applyTabBackground();
        setupTabViews();
        if (fragments == null) {
            return;
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // The branch order matters when one fragment class extends another, because only the
            // first matching instanceof branch runs.
            if (fragment instanceof CategoryTabFragment) {
                ((CategoryTabFragment) fragment).refreshTheme();
            } else if (fragment instanceof TvTabFragment) {
                ((TvTabFragment) fragment).refreshTint();
            } else if (fragment instanceof TvScheduleFragment) {
                ((TvScheduleFragment) fragment).refreshTheme();
            } else if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshColors();
            } else if (fragment instanceof TabHomeFragment) {
                ((TabHomeFragment) fragment).refreshColors();

            } else if (fragment instanceof HomeFragment2) {
                ((HomeFragment2) fragment).refreshTheme();

            } else if (fragment instanceof PersonFragment) {
            } else if (fragment instanceof TvTabFrameFragment) {
                ((TvTabFrameFragment) fragment).refreshChildren();

            } else if (fragment instanceof TvTabFragment2) {
                ((TvTabFragment2) fragment).refreshTheme();

            } else if (fragment instanceof VideoAudioTabFragment) {
                ((VideoAudioTabFragment) fragment).refreshTheme();
            }
        }

    }

    private void afterIntentRead() {

    }

    private void refreshLeftMenu() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        if (menuFragments != null) {
            for (Fragment fragment : menuFragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }

        switch (requestCode) {
            case 102:
                if (resultCode == RESULT_OK) {
                    // Code 102 refreshes the theme only when the other screen reports RESULT_OK.
                    refreshAll();
                }
                break;
            case 188:
                // Code 188 refreshes the schedule tab only if the session flags a data change, and
                // then clears the flag so the refresh runs once.
                if (currentFragment instanceof TvScheduleFragment) {
                    if (MyApplication.getInstance().getSession().isDataChanged()) {
                        ((TvScheduleFragment) currentFragment).onTabShown();
                        MyApplication.getInstance().getSession().setDataChanged(false);
                    }
                }
                break;
            case 189: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                if (data == null) {
                    break;
                }
                Bundle extras = data.getExtras();
                if (extras == null) {
                    break;
                }
                ItemChannel channel = extras.getParcelable("result");
                if (channel != null) {
                    // Code 189 plays the returned channel only when its id is positive, so
                    // placeholder or empty results are ignored.
                    if (channel.getId() > 0) {
                        playChannel(channel);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Depends on drawerToggle from initViews. The drawer width is recomputed because the
        // screen width changes with orientation.
        drawerToggle.onConfigurationChanged(newConfig);
        updateLeftWidth();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timer = null;
        fragments = null;
        firstLaunch = true;
        tabTagPrefix = "TabMainActivity_";
        menuFragments = new ArrayList<>();
        backEnabled = true;
        setContentView(R.layout.activity_main);
        instance = this;
        AppConfig.INSTANCE.init(this, "longan");
        initViews();
        readIntentExtras();
        setupTopButtons();
        ServiceManager serviceManager = new ServiceManager(this);
        try {
            // A failure to start the service is printed and ignored, so it can't stop the activity
            // from being created.
            serviceManager.start(null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Live notification actions route the play action through playChannel. The close action is
        // ignored here.
        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onCloseClicked(ItemChannel item) {

            }

            @Override
            public void onPlayClicked(ItemChannel item) {
                playChannel(item);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Clearing instance first keeps getInstance from handing out this destroyed activity.
        instance = null;
        cancelTimer();
        MyApplication.getInstance().clearInstance();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While the utility panel is past its first page, the back key is left to the superclass
        // so the panel's own pages can handle it.
        if (!backEnabled) {
            return super.onKeyUp(keyCode, event);
        }
        // Back closes the first open layer in this order: drawer, back-stack panel, BaseActivity
        // panels, comment panel, utility panel. Then it returns to the home tab from any other
        // tab, and only on home does it show the exit dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawers();
                return true;
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                return true;
            } else if (isPanelShown && (panelFragment != null || secondaryPanelFragment != null)) {
                // A secondary panel that can collapse its bottom sheet uses up the press without
                // closing the panels.
                if (secondaryPanelFragment != null && secondaryPanelFragment.collapseBottomSheet()) {
                    return true;
                }
                closePanelFragments();
                return true;
            } else if (isCommentPanelShown && commentPanelFragment != null) {
                closeCommentPanel();
                return true;
            } else if (dialogFragment != null) {
                closeDialog();
                return true;
            } else if (getCurrentTabIndex() > 0) {
                viewPager.setCurrentItem(0, false);
                return true;
            }
            showExitDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to every fragment the manager holds, including overlay panels, not
        // just the tab fragments.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        // The user-changed flag is cleared once it is handled, so the drawer's login state is
        // reloaded once per change.
        if (MyApplication.getInstance().getSession().isUserChanged()) {
            refreshUserInfo();
            MyApplication.getInstance().getSession().setUserChanged(false);
        }
        super.onResume();
        setScreenName(getString(R.string.fa_home));
    }
}
