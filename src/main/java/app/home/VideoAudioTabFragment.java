/*
 * Shows a video page and an audio page, each a CategoryTabFragment, in a pager with a tab strip,
 * plus a menu button that toggles the activity drawer. Building is deferred: onViewCreated only
 * sets viewCreated, and the pager is built when initWhenReady is called. initWhenReady polls every
 * second until the view exists, then runs initialize once per view. Each page selection records
 * the page in currentFragment and asks it to initialise. selectMediaType waits in a similar way
 * until the pager has an adapter, then picks video or audio and a category within it.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import app.adapter.FragmentTabAdapter;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;

public class VideoAudioTabFragment extends Fragment {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private RelativeLayout tabContainer;
    private Fragment currentFragment;
    private View rootView;
    private boolean viewCreated;
    /**
     * The page list and titles outlive the view, since onDestroyView does not clear them, so
     * recreated views show the same two pages.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    private boolean initialized = false;

    /**
     * Runs for the first page and for each later selection, asking the newly selected page to
     * initialise.
     */
    private void selectFragment(int position) {
        currentFragment = fragments.get(position);
        if (currentFragment instanceof CategoryTabFragment) {
            ((CategoryTabFragment) currentFragment).initWhenReady();
        }
    }

    private void initialize() {
        // Guards against building the pager twice for one view, since both the polling and direct
        // calls end up here; onDestroyView clears it so a new view is set up again.
        if (initialized) return;
        initialized = true;

        // Order matters: views must be found before the adapter and the button are wired to them.
        bindViews();
        setupPagerAdapter();
        setupMenuButton();
    }

    private void setupMenuButton() {
        ImageView buttonMenu = rootView.findViewById(R.id.buttonMenu);
        buttonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity activity = ((MainActivity) requireActivity());
                activity.toggleDrawer();
            }
        });
    }

    private void setupPagerAdapter() {
        // The pages are made once; a new view's pager shows the same ones again.
        if (fragments.isEmpty()) {
            Fragment fragment = new CategoryTabFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_TAB_VIDEO_AUDIO", true);
            bundle.putString("type", "video");
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titles.add(getString(R.string.videos));
        }
        // This adds the audio page only when just the video page is present, so later calls add
        // nothing; with the check above, the list holds video at 0 and audio at 1.
        if (fragments.size() == 1) {
            Fragment fragment = new CategoryTabFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("IS_TAB_VIDEO_AUDIO", true);
            bundle.putString("type", "audio");
            fragment.setArguments(bundle);
            fragments.add(fragment);
            titles.add(getString(R.string.audio));
        }

        FragmentTabAdapter adapter = new FragmentTabAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectFragment(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // ViewPager does not send onPageSelected for its starting page, so the video page is
        // selected by hand.
        this.selectFragment(0);
    }

    private void bindViews() {
        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabContainer = rootView.findViewById(R.id.layoutTab);
    }

    public void initWhenReady() {
        // Until onViewCreated sets the flag, the check is retried every 1000 ms on the main
        // thread; retries stop once the fragment is no longer added or is detached, and a call
        // made after the view exists builds at once.
        if (!viewCreated) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (VideoAudioTabFragment.this.isAdded() && !VideoAudioTabFragment.this.isDetached())
                        initWhenReady();
                }
            }, 1000);
        } else {
            initialize();
        }
    }

    public void selectMediaType(final int position, final String type) {
        // Retries every 800 ms until initialize has attached an adapter to the pager.
        if (viewPager == null || viewPager.getAdapter() == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectMediaType(position, type);
                }
            }, 800);
        } else {
            // Any type other than video selects the audio page at 1; changing page makes ViewPager
            // call onPageSelected before returning, so currentFragment already names the new page
            // when selectCategory gets the position.
            viewPager.setCurrentItem(type.equals("video") ? 0 : 1);
            if (currentFragment instanceof CategoryTabFragment)
                ((CategoryTabFragment) currentFragment).selectCategory(position);
        }
    }

    public void refreshTheme() {
        // Without a view nothing is refreshed; otherwise only the current page is refreshed, not
        // the other one.
        if (rootView == null) return;
        if (currentFragment != null) {
            if (currentFragment instanceof CategoryTabFragment)
                ((CategoryTabFragment) currentFragment).refreshTheme();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_video_audio, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This flag is what initWhenReady polls for before building the pager.
        viewCreated = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both flags makes the next view wait for onViewCreated and then build its pager
        // again from the kept pages.
        viewCreated = false;
        initialized = false;
    }
}
