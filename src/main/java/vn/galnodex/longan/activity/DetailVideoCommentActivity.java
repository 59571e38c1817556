/*
 * Shows one video or audio item with a player on top, its title, time and description, and a tab
 * pager that holds related items and comments. onCreate binds the views, then readArguments takes
 * the item from the "result" extra, builds the tabs and calls loadArticle. loadArticle's callback
 * parses the response and posts bindNewsInfo and bindRelatedVideos through runOnUiThread;
 * bindNewsInfo then creates or reuses the player fragment. currentNews is shared by all of these
 * and is replaced in place when reloadNews opens a related item. finish saves the favorite and
 * like marks, returns any picked channel as the result, cancels the request and restores the
 * orientation.
 */
package vn.galnodex.longan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Locale;

import app.adapter.FragmentTabAdapter;
import app.callback.ChannelActionCallback;
import app.callback.CommentNewsCallback;
import app.callback.SelectionCallback;
import app.callback.SwipeCallback;
import app.home.PlayerFragment;
import app.home.RelatedNewsFragment;
import app.home.VideoCommentFragment;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;
import vn.galnodex.longan.swipebacklayout.app.SwipeBackActivity;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.HtmlUtils;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;

public class DetailVideoCommentActivity extends SwipeBackActivity {

    private FrameLayout playerContainer;
    private ImageView buttonShare;

    /**
     * Created once by setupPlayer and then reused; later items are fed to the same fragment
     * instead of adding a new one.
     */
    private PlayerFragment videoPlayerFragment;
    private RelatedNewsFragment relatedVideoFragment;
    private VideoCommentFragment commentFragment;

    /* Adapter */
    private FragmentTabAdapter mAdapter;
    /**
     * Points at the field in the most recent comment dialog, so it is null until showCommentDialog
     * first runs; sendComment reads the message from it.
     */
    private EditText editMessage;

    private ApiClient apiService;

    /**
     * Starts as the item passed in the intent, is replaced by the parsed article in
     * handleArticleResponse, and is swapped by reloadNews.
     */
    private ItemNews currentNews;
    private ArrayList<ItemNews> relatedNews;
    /**
     * Set only when a channel is picked to play; finish puts it in the result under "result".
     */
    private ItemChannel currentChannel;

    private RecyclerView recyclerView;

    private TextView textTitle;

    private RelativeLayout likeLayout;
    private ImageView buttonLike;
    private ImageView buttonFavorite;

    private TextView textCategoryTitle;

    private TextView textTime;
    private TextView textActionbarTitle;
    private ImageView buttonSearch;
    private ImageView buttonSendMessage;
    private ProgressBar progressBar;
    private LinearLayout layoutContent;

    private TextView textDescription;

    /**
     * Orientation requested when the screen was created, restored in finish() because bindNewsInfo
     * switches the screen to sensor rotation.
     */
    private int savedOrientation;
    private TextView textLikeCount;
    private DrawerLayout drawerLayout;
    private SwipeBackLayout swipeBackLayout;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Parallel to titles: index 0 is the related tab and index 1 the comment tab, which
     * updateCommentCount relies on.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    /**
     * Flips on each tap of the info block, switching title and description between 3 and 10 max
     * lines.
     */
    private boolean expanded = false;

    private void loadArticle() {
        // With no network the retry dialog is shown and no request is made; its retry action calls
        // this method again.
        boolean networkAvailable = MyApplication.getInstance().isNetworkAvailable();
        if (!networkAvailable) {
            showNetworkError();
            return;
        }

        // The item is stored offline before the request, so it is saved even if the request fails.
        saveNewsOffline(currentNews, true);

        // The client is built lazily and then reused for every reload; finish cancels it.
        if (apiService == null) {
            apiService = new ApiClient(this);
        }

        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(currentNews.getId()));
        params.put("content_type", String.valueOf(currentNews.getContentType()));

        AppConfig config = MyApplication.getInstance().getSession().getAppConfig();
        if (config != null) {
            // The style parameter is sent only when a session config exists; otherwise the request
            // carries only id and content_type.
            params.put("style", config.getStyle());
        }

        apiService.request(false, ApiHelper.buildApiUrl("v1/article/view"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
                // The screen may have closed while the request ran, so the callback stops early
                // rather than touch finished views.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String responseString) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // Runs before the visibility change is posted, so any binding or error that it
                // posts through runOnUiThread runs before the content is shown.
                handleArticleResponse(responseString);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        layoutContent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void handleArticleResponse(String responseString) {
        // Each failure path posts showErrorAndFinish and returns: a blank body, a body that does
        // not parse, a status other than 200 (the server's "msg" is shown), or no item parsed from
        // result.data.
        if (MyApplication.getInstance().isBlank(responseString)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
        } else {
            JSONObject jResponse = JsonParser.parseJsonObject(responseString.trim());
            if (jResponse == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorAndFinish(getString(R.string.msg_empty_data));
                    }
                });
                return;
            }

            int status = JsonParser.optInt(jResponse, "status");
            if (status != 200) {
                final String message = JsonParser.optString(jResponse, "msg");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorAndFinish(message);
                    }
                });
                return;
            }

            JSONObject result = JsonParser.optJsonObject(jResponse, "result");
            // Expected shape: {"status":200,"result":{"data":{...},"relate":[...]}}; data becomes
            // currentNews and relate fills the related tab.
            JSONObject articleInfo = JsonParser.optJsonObject(result, "data");
            JSONArray newsList = JsonParser.optJsonArray(result, "relate");

            // parse article info
            currentNews = JsonParser.parseNews(articleInfo, null);
            // currentNews has already been overwritten with null here; finish checks for null
            // before saving marks, so closing from this path is still handled.
            if (currentNews == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorAndFinish(getString(R.string.msg_empty_data));
                    }
                });
                return;
            }

            // parse relate videos
            relatedNews = JsonParser.parseNewsList(newsList);

            // Both binds touch views, so they are posted to the UI thread after all parsing is
            // done.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindNewsInfo();
                    bindRelatedVideos();
                }
            });
        }
    }

    private void setupListeners() {
        LinearLayout layoutVideoInfo = findViewById(R.id.layoutVideoInfo);
        layoutVideoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expanded = !expanded;
                // For example, the first tap sets expanded to true and 10 lines; the next tap
                // restores 3.
                int maxLines = 3;
                if (expanded) maxLines = 10;

                textTitle.setMaxLines(maxLines);
                textDescription.setMaxLines(maxLines);
            }
        });

        textActionbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareNews(currentNews);
            }
        });

        // While a side fragment is selected the drawer is locked open; clearing the selection
        // unlocks it.
        setSideFragmentListener(
            new SelectionCallback() {
                @Override
                public void onSelectionChanged(boolean selected) {
                drawerLayout.setDrawerLockMode(selected? DrawerLayout.LOCK_MODE_LOCKED_OPEN: DrawerLayout.LOCK_MODE_UNLOCKED);
                }
            }
        );

        // Only flips the button; the mark is saved later from this state by reloadNews or finish.
        buttonFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean selected = buttonFavorite.isSelected();
                buttonFavorite.setSelected(!selected);
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A like can only be added: once the button is selected, further taps do nothing.
                boolean oldSelected = buttonLike.isSelected();
                if (oldSelected) return;

                buttonLike.setSelected(!oldSelected);
            }
        });
    }

    private void readArguments() {
        Bundle bundle = getIntent().getExtras();
        // With no extras or no item there is nothing to show, so the screen closes at once.
        if (bundle == null) {
            finish();
            return;
        }

        // Get data from intent news
        currentNews = bundle.getParcelable("result");
        if (currentNews == null) {
            finish();
            return;
        }

        textActionbarTitle.setText(currentNews.getCategory());

        // setupTabs needs currentNews before loadArticle runs, because the comment fragment gets
        // it in its arguments.
        onContentReady();

        setupTabs();

        loadArticle();
    }

    private void setupTabs() {
        relatedVideoFragment = new RelatedNewsFragment();
        fragments.add(relatedVideoFragment);
        titles.add(getString(R.string.tab_relate_video));

        commentFragment = new VideoCommentFragment();
        // The comment tab reports taps on a comment here, and the comment is passed on as the one
        // to reply to.
        commentFragment.setListener(new CommentNewsCallback() {
            @Override
            public void onCommentClicked(ItemComment itemComment, ItemNews itemNews) {
                showCommentDialog(itemComment, itemNews);
            }
        });
        Bundle bundle = new Bundle();
        bundle.putParcelable("result", currentNews);
        commentFragment.setArguments(bundle);
        fragments.add(commentFragment);

        titles.add(getString(R.string.tab_comment));

        // The tabs are fixed at two entries in this order, and the adapter gets both lists.
        mAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void bindRelatedVideos() {
        // Called only after a successful parse, so relatedNews holds the list from the latest
        // response.
        relatedVideoFragment.setNewsList(relatedNews);
    }

    private void showNetworkError() {
        // The dialog's right action retries the load and the left one closes the screen.
        SwipeCallback listener = new SwipeCallback() {
            @Override
            public void onSwipeRight() {
                loadArticle();
            }

            @Override
            public void onSwipeLeft() {
                finish();
            }
        };

        showDialogByResIds(false, R.string.notification, R.string.msg_network_error, R.string.close, R.string.try_again, listener);
    }

    /**
     * A null itemComment means a top-level comment; otherwise the text is sent as a reply to that
     * comment.
     */
    private void showCommentDialog(final ItemComment itemComment, final ItemNews currentNews) {
        final View view = getLayoutInflater().inflate(R.layout.layout_send_comment_dialog, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialog);
        dialog.setContentView(view);

        final ImageView buttonCloseCommentBottomSwipe = dialog.findViewById(R.id.buttonCloseCommentBottomSwipe);
        TextView buttonSendCommentBottomSwipe = dialog.findViewById(R.id.buttonSendCommentBottomSwipe);
        // Overwrites the shared field, so sendComment and hideKeyboard act on this dialog's input.
        editMessage = dialog.findViewById(R.id.editMessage);

        if (itemComment != null) {
            // The reply hint is filled with the author's name of the comment being answered.
            String replyHint = String.format(Locale.ENGLISH, getString(R.string.comment_send_reply_hint), itemComment.getUser().getName());
            editMessage.setHint(replyHint);
        }

        buttonCloseCommentBottomSwipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        buttonSendCommentBottomSwipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(itemComment, currentNews);
            }
        });

        // The dialog is not dismissed on send; it stays open until its close button is tapped.
        dialog.show();
    }

    private void sendComment(ItemComment itemComment, final ItemNews currentNews) {
        // The text is trimmed first, so a message of only spaces counts as blank and is rejected
        // with a toast.
        String message = editMessage.getText().toString().trim();
        if (MyApplication.getInstance().isBlank(message)) {
            showToast(R.string.msg_comment_empty);
            return;
        }

        boolean networkAvailable = MyApplication.getInstance().isNetworkAvailable();
        if (!networkAvailable) {
            showToast(R.string.msg_network_error);
            return;
        }

        // Reply comment
        String replyId = null;
        if (itemComment != null) {
            replyId = String.valueOf(itemComment.getId());
        }

        showLoadingWaiting(true, null);

        ApiHelper.addComment(this, currentNews, message, replyId, new ApiHelper.CommentCallback() {
            @Override
            public void onResult(int status, final String message, ItemComment itemComment) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        editMessage.setText("");
                        hideKeyboard(editMessage);
                        dismissLoading();

                        showToastMessage(message);

                        // refresh Comment List
                        if (commentFragment != null) {
                            commentFragment.refresh(currentNews);
                        }
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        hideKeyboard(editMessage);
                        // Error code -1010 opens the login screen with request code 401;
                        // onActivityResult forwards that result to the comment tab. Every other
                        // error is shown in a dialog.
                        if (errorCode == -1010) {
                            showToastMessage(errorMessage);
                            launchActivityForResult(UserLoginActivity.class, 401);
                        } else {
                            showNotificationDialog(errorMessage);
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindNewsInfo() {
        // Favorite marks are stored under mark type 3, the same type that reloadNews uses.
        boolean isMarked = PrefsHelper.isNewsIdMarked(this, currentNews, 3);
        buttonFavorite.setSelected(isMarked);

        boolean liked = PrefsHelper.isLikedNews(this, currentNews);
        buttonLike.setSelected(liked);

        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.dimen_5);
        int paddingRight = getResources().getDimensionPixelSize(R.dimen.dimen_5);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) likeLayout.getLayoutParams();
        // With zero likes the count is hidden and the button gets even padding plus a right
        // margin; otherwise the count is shown and the button keeps only left padding, for example
        // "12" next to it with no right margin.
        if (currentNews.getLikeCount() == 0) {
            textLikeCount.setVisibility(View.GONE);
            likeLayout.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft);
            layoutParams.rightMargin = paddingRight;
        } else {
            textLikeCount.setText(String.valueOf(currentNews.getLikeCount()));
            textLikeCount.setVisibility(View.VISIBLE);
            likeLayout.setPadding(paddingLeft, 0, 0, 0);
            layoutParams.rightMargin = 0;
        }
        likeLayout.setLayoutParams(layoutParams);

        textTitle.setText(currentNews.getTitle());

        textCategoryTitle.setText(currentNews.getCategory());
        textActionbarTitle.setText(currentNews.getCategory());
        textTime.setText(currentNews.getTime());

        // The description is hidden when it only repeats the title; otherwise it is rendered as
        // HTML.
        if (currentNews.getTitle().equals(currentNews.getDescription())) {
            textDescription.setVisibility(View.GONE);
        } else {
            HtmlUtils.setHtmlText(currentNews.getDescription(), textDescription);
            textDescription.setVisibility(View.VISIBLE);
        }

        setupPlayer();

        // Rotation follows the sensor only once content is bound; finish restores
        // savedOrientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    private void setupPlayer() {
        // When the fragment exists, it is pointed at the new item and restarted from position 0
        // instead of being recreated.
        if (videoPlayerFragment != null) {
            playerContainer.setVisibility(View.VISIBLE);

            // Play new media
            videoPlayerFragment.setPlayLink(currentNews.getUrl());
            videoPlayerFragment.setYoutubeUrl(currentNews.getYoutubeUrl());
            videoPlayerFragment.setThumbnail(currentNews.getImageUrl());
            videoPlayerFragment.setAudioMode(currentNews.getContentType().equals("audio"));
            videoPlayerFragment.seekTo(0L);
            videoPlayerFragment.play();

        } else {
            // Sizes the container to a 16:9 box across the screen width, for example a width of
            // 1080 gives 1080 * 9 / 16 = 607 px with integer division.
            int playerHeight = new ScreenSize(this).getWidth() * 9 / 16;

            LinearLayout.LayoutParams params;
            params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
            params.height = playerHeight;

            playerContainer.setLayoutParams(params);
            playerContainer.setVisibility(View.VISIBLE);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            videoPlayerFragment = new PlayerFragment();
            Bundle args = new Bundle();
            args.putString("result", currentNews.getUrl());
            args.putString("YOUTUBE_URL", currentNews.getYoutubeUrl());
            args.putString("type", "video");
            args.putBoolean("isTabSelected", true);
            args.putBoolean("IS_RUN_PLAY", true);
            args.putBoolean("isLiveStream", false);
            args.putInt("FRAME_PLAYER_HEIGHT", playerHeight);
            args.putLong("TIME_START_POSITION", 0L);

            // Audio items pass their image and the audio flag, so the player can show a still
            // picture instead of video.
            if (currentNews.getContentType().equals("audio")) {
                args.putString("IMAGE", currentNews.getImageUrl());
                args.putBoolean("IS_AUDIO", true);
            }

            videoPlayerFragment.setArguments(args);
            transaction.add(playerContainer.getId(), videoPlayerFragment);
            // This runs from a posted network callback, possibly after the activity state was
            // saved, where a plain commit would throw.
            transaction.commitAllowingStateLoss();
        }
    }

    private void setupSwipeBack() {
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-back starts only from the left edge, within a fifth of the screen width (216 px on
        // a 1080 px wide screen).
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        swipeBackLayout.setEdgeSize(new ScreenSize(this).getWidth() / 5);
    }

    private void initViews() {
        setupTransparentStatusBar();
        loadBackgroundImages();

        likeLayout = findViewById(R.id.layoutButtonActionbarLike);
        textLikeCount = findViewById(R.id.textActionbarTotalLike);
        buttonLike = findViewById(R.id.buttonActionbarLike);
        buttonFavorite = findViewById(R.id.buttonActionbarFavorite);
        buttonShare = findViewById(R.id.buttonActionbarShare);
        buttonShare.setVisibility(View.VISIBLE);

        likeLayout.setVisibility(View.VISIBLE);
        buttonFavorite.setVisibility(View.VISIBLE);

        textActionbarTitle = findViewById(R.id.textActionbarTitle);
        buttonSearch = findViewById(R.id.buttonSearch);
        textTitle = findViewById(R.id.textTitle);
        textDescription = findViewById(R.id.textDescription);
        textCategoryTitle = findViewById(R.id.textCategoryTitle);
        textTime = findViewById(R.id.textTime);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);
        progressBar = findViewById(R.id.progressBar);
        layoutContent = findViewById(R.id.layoutContent);
        recyclerView = findViewById(R.id.recyclerView);

        playerContainer = findViewById(R.id.frameLayout);
        drawerLayout = findViewById(R.id.drawerLayout);

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.pager);

        // The drawer callbacks use swipeBackLayout, which onCreate sets in setupSwipeBack before
        // this method runs.
        setupDrawerListener();

        // ThemeConfig.previousIndex selects the entry in each theme color array used for the
        // progress bar, background and title.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));

        buttonSearch.setVisibility(View.GONE);

        View backgroundLayout = findViewById(R.id.layoutBackground);
        setViewBackgroundColor(backgroundLayout, ThemeConfig.replyTextColors[ThemeConfig.previousIndex]);
        setTextViewColor(textTitle, ThemeConfig.replyBackgroundColors[ThemeConfig.previousIndex]);

        onAfterAction();
    }

    private void reloadNews(ItemNews itemNews) {
        if (isDestroyed() || isFinishing()) return;

        // The fragment is used without a null check, so this path expects a player created by an
        // earlier bind.
        videoPlayerFragment.stopPlayer();

        // The marks shown belong to the item being left, so they are saved for it, and the buttons
        // show the new item's saved marks while it loads.
        saveNews(currentNews, buttonFavorite.isSelected());
        toggleNewsFavorite(currentNews, buttonLike.isSelected());
        this.currentNews = itemNews;
        buttonFavorite.setSelected(PrefsHelper.isNewsIdMarked(this, currentNews, 3));
        buttonLike.setSelected(PrefsHelper.isLikedNews(this, currentNews));

        // Content and player are hidden until loadArticle's callback binds the new item and shows
        // them again.
        layoutContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        playerContainer.setVisibility(View.GONE);
        loadArticle();

        if (commentFragment != null) {
            // The comment tab is pointed at the new item at once, without waiting for the article
            // to load.
            commentFragment.refresh(itemNews);
        }
    }

    private void setupDrawerListener() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Swipe-back is turned off while the drawer is open so the two gestures do not
                // compete, and back on when it closes.
                swipeBackLayout.setEnableGesture(false);
                hideKeyboard(editMessage);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                swipeBackLayout.setEnableGesture(true);
                hideKeyboard(editMessage);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
    }

    public void onContentReady() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video_comment);

        // setupSwipeBack must run before initViews, and savedOrientation is read before
        // readArguments can lead to bindNewsInfo changing the orientation.
        setupSwipeBack();

        initViews();

        savedOrientation = getRequestedOrientation();

        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onCloseClicked(ItemChannel channel) {

            }

            @Override
            public void onPlayClicked(ItemChannel channel) {
                // When a channel is picked to play, it is returned to the caller through finish().
                currentChannel = channel;
                finish();
            }
        });

        // readArguments may call finish and return early; setupListeners still runs, and its
        // handlers read currentNews only when tapped.
        readArguments();

        setupListeners();
    }

    public void openNews(ItemNews itemNews) {
        // Video or audio in the "news" category opens the news detail screen; other video or audio
        // is reloaded in place. Photo opens the photo screen, news opens the news screen, and any
        // other type is ignored.
        if (itemNews.getContentType().equals("video") || itemNews.getContentType().equals("audio")) {
            if (itemNews.getCategoryType().equals("news")) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("result", itemNews);
                launchActivity(DetailNewsActivity.class, bundle);
            } else {
                reloadNews(itemNews);
            }
        } else if (itemNews.getContentType().equals("photo") || itemNews.getContentType().equals("news")) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("result", itemNews);

            Class<?> cls = DetailNewsActivity.class;
            if (itemNews.getContentType().equals("photo")) {
                cls = DetailPhotoActivity.class;
            }

            launchActivity(cls, bundle);
        }
    }

    /**
     * For example, 5 gives the comment title followed by " (5)"; zero or a negative count shows
     * the plain title.
     */
    public void updateCommentCount(int commentCount) {
        if (mAdapter == null) return;

        String title = getString(R.string.tab_comment);
        if (commentCount > 0) {
            title += " (" + commentCount + ")";
        }

        // Index 1 is the comment tab added second in setupTabs.
        mAdapter.updateTitle(1, title);
    }

    @Override
    public void finish() {
        hideKeyboard(editMessage);

        // The checks allow finish to run when readArguments closed the screen before an item
        // loaded, or after a failed parse set currentNews to null.
        if (currentNews != null && buttonFavorite != null) {
            // Update Mark (Favorite) old and new Info
            saveNews(currentNews, buttonFavorite.isSelected());
        }

        if (currentNews != null && buttonLike != null) {
            toggleNewsFavorite(currentNews, buttonLike.isSelected());
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (currentChannel != null) {
            bundle.putParcelable("result", currentChannel);
            intent.putExtras(bundle);
        }

        // RESULT_OK is always set, with no extras when no channel was picked.
        setResult(RESULT_OK, intent);

        // Each cleanup step is wrapped separately so that a failure in one still lets super.finish
        // run.
        try {
            if (apiService != null) {
                apiService.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            setRequestedOrientation(savedOrientation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenName(getString(R.string.fa_detail_video));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back first closes a shown side fragment, then an open end drawer; only when neither is
        // open does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSideFragmentShown && sideFragment != null) {
                closeSideFragment();
                return true;
            }

            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawers();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded so the comment tab receives results such as the login started with request
        // code 401 in sendComment.
        if (commentFragment != null) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
