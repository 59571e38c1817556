/*
 * Hosts two pages in a pager, a TV schedule page at index 0 and a live page at index 1, and keeps
 * the hosting activity told which page is showing. When the view is made, initViews reads the
 * optional "type" argument and builds the pager. Every page change, including the first one at
 * index 0, goes through selectTab. selectTab pauses the page being left, records the new one in
 * currentFragment and pushes a tab tag to the activity. playChannel moves the pager to the page
 * that matches the channel's description, then either hands the channel to that page directly or
 * passes it as arguments and asks the page to show itself.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.adapter.FragmentTabAdapter;
import app.callback.ClickCallback;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.util.MyViewPager;

public class TvTabFragment2 extends Fragment {
    private String type = "";
    private View rootView;

    /**
     * Start of every tag this fragment builds, joined with the page position and, in some paths,
     * the type.
     */
    private String tabPrefix = "TabTV_";
    /**
     * Page the pager last selected; null until setupViewPager runs selectTab(0), and read by
     * playChannel, pauseCurrentFragment and refreshTheme.
     */
    private Fragment currentFragment;
    private String tabTag;

    private ArrayList<Fragment> fragments;

    private MyViewPager viewPager;

    private ClickCallback readyListener;

    public void setTabTag(String tabTag) {
        this.tabTag = tabTag;
    }

    public String getTabTag() {
        return tabTag;
    }

    private void selectTab(int position) {
        // Pausing happens before currentFragment is reassigned, so it acts on the page being left;
        // on the first call currentFragment is null and nothing is paused.
        pauseCurrentFragment();
        currentFragment = fragments.get(position);

        setTabTag(tabPrefix + type + "_" + position);
        // This second call replaces the tag set on the line above, so the tag kept is prefix plus
        // position, e.g. TabTV_1 for the live page.
        setTabTag(tabPrefix + position);
        notifyActivityTab();

        // Both branches give the page the same tag and clear the activity's transitioning flag; a
        // page of any other class would get neither.
        if (currentFragment instanceof TvScheduleFragment) {
            ((TvScheduleFragment) currentFragment).setTabTag(getTabTag());
            setActivityTransitioning(false);
        } else if (currentFragment instanceof LiveFragment) {
            ((LiveFragment) currentFragment).setTabTag(getTabTag());
            setActivityTransitioning(false);
        }
    }

    private void setupViewPager() {
        fragments = new ArrayList<>();
        {
            Fragment tvScheduleFragment = new TvScheduleFragment();
            fragments.add(tvScheduleFragment);
        }
        {
            Fragment liveFragment = new LiveFragment();
            fragments.add(liveFragment);
        }

        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, null);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // ViewPager does not send onPageSelected for the page it starts on, so the first page is
        // selected here by hand.
        selectTab(0);
    }

    private void initViews() {
        viewPager = rootView.findViewById(R.id.pager);
        viewPager.setSwipeEnable(false);
        Bundle bundle = this.getArguments();
        // Without arguments, type stays at its initial value.
        if (bundle != null)
            this.type = bundle.getString("type", "");
        // viewPager must be found before setupViewPager attaches the adapter and listener to it.
        setupViewPager();
    }

    private void setActivityTransitioning(boolean transitioning) {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setTransitioning(transitioning);
        }
    }

    private void notifyActivityTab() {
        if (getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.setCurrentTag(getTabTag());
        }
    }

    public void playChannel(ItemChannel channel) {
        if (channel == null) return;
        // Unlike selectTab, this tag includes the type, e.g. TabTV_x_0 for type x on page 0; the
        // position is read before the page switch below, so it names the page shown before the
        // move.
        setTabTag(tabPrefix + type + "_" + viewPager.getCurrentItem());
        notifyActivityTab();
        Bundle bundle = new Bundle();
        {
            // TAB_POSITION is 2 here whichever page is chosen below.
            bundle.putInt("TAB_POSITION", 2);
            bundle.putString("TAB_TAG", getTabTag());
            bundle.putParcelable("result", channel);
            bundle.putString("tab_type", channel.getDescription());
            bundle.putString("type", channel.getDescription());
            bundle.putBoolean("IS_SHOW_CLOSE_BUTTON", false);
            bundle.putBoolean("IS_RUN_PLAY", true);
            bundle.putBoolean("IS_SHOW_LAYOUT_CHANNEL_LIST", false);
        }
        // The local type shadows the field; a description other than tivi, radio or live leaves
        // the pager where it is, so only the tag update above takes effect.
        String type = channel.getDescription();
        if (type.equals("tivi") || type.equals("radio")) {
            // Moving to a different page makes ViewPager call onPageSelected before returning, so
            // selectTab has already set currentFragment to the schedule page when it is cast on
            // the next line; with no page change it already is that page.
            viewPager.setCurrentItem(0, false);
            TvScheduleFragment mFragment = (TvScheduleFragment) currentFragment;
            // A page already showing takes the channel straight away; otherwise it gets the bundle
            // as arguments first and onTabShown is called after.
            if (mFragment.isTabSelectedFlag()) {
                // already in fragment
                mFragment.setVisibleFlag(true);
                mFragment.onChannelSelected(channel, -1);
            } else {
                mFragment.setArguments(bundle);
                mFragment.onTabShown();
            }
        } else if (type.equals("live")) {
            viewPager.setCurrentItem(1, false);
            LiveFragment mFragment = (LiveFragment) currentFragment;
            // Same split as the schedule branch: a selected live page gets the channel directly,
            // otherwise it gets arguments and then selectTab.
            if (mFragment.isTabSelected()) {
                // already in fragment
                mFragment.setChannel(channel);
            } else {
                mFragment.setArguments(bundle);
                mFragment.selectTab();
            }
        }
    }

    /**
     * Called from selectTab before the switch; the schedule page is hidden and its player, if it
     * has one, paused, while the live page stops its player.
     */
    public void pauseCurrentFragment() {
        if (currentFragment != null) {
            if (currentFragment instanceof TvScheduleFragment) {
                TvScheduleFragment mFragment = (TvScheduleFragment) currentFragment;
                mFragment.onTabHidden();
                PlayerFragment playerFragment = mFragment.getPlayer();
                if (playerFragment != null)
                    playerFragment.pause();
            } else if (currentFragment instanceof LiveFragment) {
                ((LiveFragment) currentFragment).stopPlayer();
            }
        }
    }

    public void refreshTheme() {
        // Before onCreateView there is no view to colour, so nothing is done; of the two pages
        // only the schedule page gets its theme refreshed.
        if (rootView == null) return;
        BaseActivity activity = (BaseActivity) getActivity();
        activity.applyBackgroundColor(rootView);
        if (currentFragment != null) {
            if (currentFragment instanceof TvScheduleFragment)
                ((TvScheduleFragment) currentFragment).refreshTheme();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container nothing is inflated and null is returned, so the framework skips
        // onViewCreated and the pager is never built.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_tab_tv_new, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener runs before initViews, so at that point the pager and its pages do not
        // exist yet.
        if (readyListener != null) readyListener.onClick();
        initViews();

    }
}
