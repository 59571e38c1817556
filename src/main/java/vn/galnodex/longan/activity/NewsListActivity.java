/*
 * Shows the news list of one home category, passed as the "result" parcelable in the launching
 * intent, under an action bar titled with that category. showCategoryFragment adds
 * NewsListFragment2 with the whole extras bundle and calls its initWhenViewReady after a 200 ms
 * delay on the main looper. The back button, a tap on the title, or playing a channel from a live
 * notice all close the screen through finish, which returns the chosen channel if there is one.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.NewsListFragment2;
import app.callback.ChannelActionCallback;
import app.theme.ThemeConfig;

import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;
import vn.galnodex.longan.swipebacklayout.app.SwipeBackActivity;
import vn.galnodex.longan.util.ScreenSize;

public class NewsListActivity extends SwipeBackActivity {

    private ItemHomeCategory category;
    private ImageView backButton;
    private TextView titleText;
    private ImageView searchButton;
    private ItemChannel selectedChannel;
    private NewsListFragment2 contentFragment;

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.textActionbarTitle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showCategoryFragment() {
        Bundle bundle = getIntent().getExtras();

        // Without extras or a category the screen stays open with an empty title and no fragment.
        if (bundle == null) {
            return;
        }

        category = bundle.getParcelable("result");
        if (category == null) {
            return;
        }

        titleText.setText(category.getTitle());

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        contentFragment = new NewsListFragment2();

        // The fragment gets the full extras bundle, so it reads the same "result" category.
        contentFragment.setArguments(bundle);

        fragmentTransaction.add(R.id.frameLayout, contentFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // give the fragment time to create its view before initialising it
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // contentFragment is always set by the time this runs, since the runnable is
                // posted only after it is created; the check skips initialisation if the screen
                // closed during the delay.
                if (isDestroyed() || isFinishing()) return;

                contentFragment.initWhenViewReady();
            }
        }, 200);
    }

    private void setupSwipeBack() {
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        ScreenSize screenSize = new ScreenSize(this);
        // Swipe-back is tracked only from the left fifth of the screen, for example 1080 / 5 = 216
        // px on a screen 1080 px wide.
        swipeBackLayout.setEdgeSize(screenSize.getWidth() / 5);
    }

    private void initViews() {
        setupTransparentStatusBar();
        loadBackgroundImages();

        View frameLayout = findViewById(R.id.frameLayout);
        // Both backgrounds take their colour from ThemeConfig arrays, indexed by
        // ThemeConfig.previousIndex.
        setViewBackgroundColor(frameLayout, ThemeConfig.dividerColors[ThemeConfig.previousIndex]);

        searchButton = findViewById(R.id.buttonSearch);
        searchButton.setVisibility(View.GONE);

        backButton = findViewById(R.id.buttonBack);
        titleText = findViewById(R.id.textActionbarTitle);

        setViewBackgroundColor(findViewById(R.id.layoutBackground),
                ThemeConfig.settingsHighlightColors[ThemeConfig.previousIndex]);

        setupSwipeBack();
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK, with the live-notice channel attached as "result" only when
        // one was picked.
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        if (selectedChannel != null) {
            bun.putParcelable("result", selectedChannel);
            intent.putExtras(bun);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);

        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onPlayClicked(ItemChannel item) {
                selectedChannel = item;
                finish();
            }

            @Override
            public void onCloseClicked(ItemChannel item) {
            }
        });

        // initViews must run first, since showCategoryFragment and setupListeners use the views it
        // looks up.
        initViews();
        showCategoryFragment();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is set again on every resume, not only when the activity is created.
        setScreenName(getString(R.string.fa_news_list));
    }
}
