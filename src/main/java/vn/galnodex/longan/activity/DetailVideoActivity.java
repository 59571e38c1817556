/*
 * Shows one video or audio item in a swipe-back screen, with a player, its details, a
 * related-items list and a comment drawer on the right. onCreate sets up swipe-back, binds the
 * views and the drawer, and records the requested orientation. It then reads the item from the
 * intent's "result" extra, requests its details from the article view endpoint and attaches the
 * comment fragment. A successful response replaces the current item, fills the texts, starts or
 * reuses the player fragment and rebuilds the related list. Tapping a related video or audio item
 * switches in place through the same load path. finish persists the favorite toggle, cancels
 * pending requests, restores the orientation and returns a picked channel.
 */
package vn.galnodex.longan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.adapter.NewsAdapter;
import app.callback.ChannelActionCallback;
import app.callback.SelectionCallback;
import app.callback.SwipeCallback;
import app.callback.VisibilityCallback;
import app.home.CommentFragment;
import app.home.PlayerFragment;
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
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;
import vn.galnodex.longan.swipebacklayout.app.SwipeBackActivity;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;

/**
 * Detail Video Activity
 */
public class DetailVideoActivity extends SwipeBackActivity {

    private ImageView buttonBack, buttonSearch, imageAvatar;
    private ImageView buttonLike, buttonFavorite, buttonComment, buttonShare, buttonSendMessage;
    private TextView textActionbarTitle, textTitle, textCategoryTitle, textTime, viewCount, textTotalComment;
    private EditText editMessage;

    private RecyclerView recyclerView;
    /**
     * Kept across calls so setupRelatedList adds the spacing decoration only once, even though the
     * list is rebuilt after every reload.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    private FrameLayout playerFrame;

    private ProgressBar progressBar;
    private LinearLayout layoutContent;
    private RelativeLayout layoutCommentBottom;

    /**
     * Null until the first successful load; setupVideoPlayer creates it once and later loads reuse
     * it with new links.
     */
    private PlayerFragment playerFragment;
    private CommentFragment commentFragment;

    private int orientation;

    /**
     * Created lazily by loadNewsDetail and reused for retries and in-place switches; finish
     * cancels its pending calls.
     */
    private ApiClient apiService;
    /**
     * The item being shown: first the intent's parcel, then replaced by the parsed response, and
     * by switchToNews when a related item is tapped.
     */
    private ItemNews news;
    /**
     * Filled from the response's "relate" array and handed to a new adapter on each load.
     */
    private ArrayList<ItemNews> relatedNews;

    /**
     * Set only by the live-notify play callback; finish returns it as the "result" extra when it
     * is not null.
     */
    private ItemChannel channel;

    private DrawerLayout drawerLayout;
    /**
     * Must be assigned before the drawer listener fires, because the listener toggles its gesture.
     */
    private SwipeBackLayout swipeBackLayout;

    /**
     * Load News Detail
     */
    private void loadNewsDetail() {
        // Without a network, the retry dialog is shown and no request is made; its retry button
        // comes back here, so the check repeats on every try.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showNetworkError();
            return;
        }

        // save news offline
        saveNewsOffline(news, true);

        // init service
        if (apiService == null) {
            // One client is shared by every load, so finish can cancel all of them with one call.
            apiService = new ApiClient(this);
        }

        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(news.getId()));
        params.put("content_type", String.valueOf(news.getContentType()));

        AppConfig appConfig = MyApplication.getInstance().getSession().getSettings();
        // "style" is sent only when session settings exist; otherwise the request carries just id
        // and content_type.
        if (appConfig != null)
            params.put("style", appConfig.getStyle());

        // The endpoint receives the current item's id and content type, so the same call serves
        // the first load, retries and related-item switches.
        apiService.request(false, ApiHelper.buildApiUrl("v1/article/view"), params, new ApiClient.ApiCallback() {

            @Override
            public void onFailure(int webStatusCode) {
                // A response can arrive after the screen has started closing; returning here
                // avoids showing a dialog on a finishing activity.
                if (isFinishing() || isDestroyed()) return;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showNetworkError();
                    }
                });
            }

            @Override
            public void onSuccess(int webStatusCode, String rawResult) {
                if (isFinishing() || isDestroyed()) return;

                // Parsing runs on the callback's thread, and parseNewsResponse posts each UI
                // change through runOnUiThread.
                parseNewsResponse(rawResult);

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again because the runnable may run later, after finish has been
                        // called.
                        if (isFinishing() || isDestroyed()) return;

                        // This runnable is queued after the bind task posted by parseNewsResponse,
                        // so the content is already filled when it becomes visible. When parsing
                        // failed, it still runs and reveals the layout while the error dialog
                        // closes the screen.
                        layoutContent.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Parse news detail response
     *
     * @param rawResult raw response body
     */
    private void parseNewsResponse(String rawResult) {
        // check error message
        if (MyApplication.getInstance().isBlank(rawResult)) {
            // A blank body counts as empty data: an error is shown and the screen closes, so no
            // partial binding happens.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // init json object
        JSONObject jsonObject = JsonParser.parseJsonObject(rawResult.trim());
        // Null means the trimmed body did not parse as a JSON object; this is handled the same way
        // as a blank body.
        if (jsonObject == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // parse info
        int status = JsonParser.optInt(jsonObject, "status");
        // Any "status" other than 200 shows the server's "msg" text instead of a local string,
        // then closes the screen.
        if (status != 200) {
            final String message = JsonParser.optString(jsonObject, "msg");

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showErrorAndFinish(message);
                }
            });
            return;
        }

        // The payload sits under result.data, and related items sit under result.relate.
        JSONObject result = JsonParser.optJsonObject(jsonObject, "result");
        JSONObject dataObject = JsonParser.optJsonObject(result, "data");
        JSONArray relateArray = JsonParser.optJsonArray(result, "relate");

        // parse news
        news = JsonParser.parseNews(dataObject, null);
        // The parsed item replaces the intent's parcel, so later shares, comments and favorites
        // use the server's copy; if it cannot be built, the screen closes.
        if (news == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showErrorAndFinish(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // parse relate news
        relatedNews = JsonParser.parseNewsList(relateArray);

        // Binding and the related list are both posted in one runnable, so the list is rebuilt
        // only after the player has been set up for the new item.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // bind data
                bindNewsData();

                // setup related list
                setupRelatedList();
            }
        });
    }

    /**
     * Setup Comment Fragment
     */
    private void setupCommentFragment() {
        // replace fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Created once with the intent's item; later in-place switches do not rebuild it, but call
        // updateNews on it instead.
        commentFragment = new CommentFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("result", news);
        commentFragment.setArguments(bundle);

        // commitAllowingStateLoss lets the add go through even after the activity state has been
        // saved, rather than throwing.
        fragmentTransaction.add(R.id.frameLayoutCommentRight, commentFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // set action listener for comment fragment
        commentFragment.setCloseListener(new VisibilityCallback() {

            @Override
            public void onVisibilityChanged(boolean isHide) {
                // The fragment's close action shuts every open drawer, which fires onDrawerClosed
                // and re-enables swipe-back.
                if (drawerLayout != null)
                    drawerLayout.closeDrawers();
            }
        });
    }

    /**
     * Setup Click Event
     */
    private void setupClickListeners() {
        // Goes through the overridden finish, so the favorite state and the channel result are
        // handled the same as for the back key.
        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shares whatever news holds at tap time, which is the parsed copy once loading has
        // finished.
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // share
                shareNews(news);
            }
        });

        buttonComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // show comment
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        // While the side fragment is shown, the drawer is locked open; once it is hidden, the
        // drawer is unlocked again.
        setSideFragmentListener(new SelectionCallback() {

            @Override
            public void onSelectionChanged(boolean isShown) {
                // disable swipe menu when show side fragment
                drawerLayout.setDrawerLockMode(isShown ? DrawerLayout.LOCK_MODE_LOCKED_OPEN : DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        });

        // Only the button's selected state flips here; it is written out by saveNews in finish or
        // when a related item is opened.
        buttonFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isSave = buttonFavorite.isSelected();
                buttonFavorite.setSelected(!isSave);
            }
        });

        buttonSendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // send comment
                sendComment();
            }
        });

        editMessage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send action posts the comment like the send button does, and
                // returns true to consume the event.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // send comment
                    sendComment();
                    return true;
                }
                // Other actions return false so the text field's default handling still applies.
                return false;
            }
        });
    }

    /**
     * Handle Intent Data
     */
    private void handleIntentData() {
        // Without extras there is nothing to show, so the screen closes before any request is
        // made.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        // The item arrives as the parcel under "result", the same key used when opening other
        // detail screens.
        news = bundle.getParcelable("result");
        if (news == null) {
            finish();
            return;
        }

        // load user avatar
        loadUserAvatar();

        // set keyboard listener
        addKeyboardListener(new BaseActivity.KeyboardStateListener() {

            // While the keyboard is up, the comment, favorite and share buttons are hidden and the
            // send button is shown; when it goes down, they swap back.
            @Override
            public void onKeyboardStateChanged(boolean isShown) {
                // hide/show comment button
                buttonComment.setVisibility(isShown ? View.GONE : View.VISIBLE);
                // hide/show favorite button
                buttonFavorite.setVisibility(isShown ? View.GONE : View.VISIBLE);
                // hide/show share button
                buttonShare.setVisibility(isShown ? View.GONE : View.VISIBLE);
                // hide/show - send message button
                buttonSendMessage.setVisibility(isShown ? View.VISIBLE : View.GONE);

                // When the keyboard hides, the badge follows the same rule as bindNewsData: "0" or
                // a blank count stays INVISIBLE, and "12" shows. INVISIBLE keeps the badge's space
                // in the layout.
                if (news != null && !isShown) {
                    if (!MyApplication.getInstance().isBlank(news.getTotalComment())
                            && !news.getTotalComment().equals("0"))
                        textTotalComment.setVisibility(View.VISIBLE);
                    else
                        textTotalComment.setVisibility(View.INVISIBLE);
                } else {
                    // hide/show - total comment text
                    textTotalComment.setVisibility(View.INVISIBLE);
                }
            }
        });

        // load news detail
        loadNewsDetail();

        // setup comment fragment
        setupCommentFragment();
    }

    /**
     * Setup Video Player
     */
    private void setupVideoPlayer() {
        // On later loads the fragment already exists, so the new links, the thumbnail and the
        // audio flag are pushed into it, and playback restarts.
        if (playerFragment != null) {
            // show player frame
            playerFrame.setVisibility(View.VISIBLE);

            playerFragment.setPlayLink(news.getUrl());
            playerFragment.setYoutubeUrl(news.getYoutubeUrl());
            playerFragment.setThumbnail(news.getImage());
            // Audio mode is on only when the content type is exactly "audio".
            playerFragment.setAudioMode(news.getContentType().equals("audio"));
            // Seeking to 0 makes a switched item start from the beginning instead of resuming the
            // previous item's position.
            playerFragment.seekTo(0L);
            playerFragment.play();
        } else {
            // init player height
            int playerHeight = new ScreenSize(this).getWidth() * 9 / 16;

            // The frame is sized 16:9 from the screen width with integer math; for example, 1080 ×
            // 9 / 16 = 607 px. The same height is passed to the fragment.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerFrame.getLayoutParams();
            layoutParams.height = playerHeight;
            playerFrame.setLayoutParams(layoutParams);

            // show player frame
            playerFrame.setVisibility(View.VISIBLE);

            // replace fragment
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            // The first load builds the fragment from arguments, so it starts playing with the
            // right URL, height and start position of 0.
            playerFragment = new PlayerFragment();

            Bundle bundle = new Bundle();
            bundle.putString("result", news.getUrl());
            bundle.putString("YOUTUBE_URL", news.getYoutubeUrl());
            bundle.putString("type", "video");
            bundle.putBoolean("isTabSelected", true);
            bundle.putBoolean("IS_RUN_PLAY", true);
            bundle.putBoolean("isLiveStream", false);
            bundle.putInt("FRAME_PLAYER_HEIGHT", playerHeight);
            bundle.putLong("TIME_START_POSITION", 0L);

            // Audio items also get the image and the IS_AUDIO flag; video items leave both out.
            if (news.getContentType().equals("audio")) {
                bundle.putString("IMAGE", news.getImage());
                bundle.putBoolean("IS_AUDIO", true);
            }

            playerFragment.setArguments(bundle);

            // Added into playerFrame, so the fragment's view fills the 16:9 frame sized above.
            fragmentTransaction.add(playerFrame.getId(), playerFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Setup SwipeBackLayout
     */
    private void setupSwipeBack() {
        // init SwipeBackLayout
        swipeBackLayout = getSwipeBackLayout();
        // Swipe-back reacts only to drags from the left edge; the right edge belongs to the
        // comment drawer.
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
        // The tracked edge zone is two thirds of the width, for example 1080 × 2 / 3 = 720 px, so
        // most of the screen can start a swipe-back.
        swipeBackLayout.setEdgeSize(new ScreenSize(this).getWidth() * 2 / 3);
    }

    /**
     * Setup Views
     */
    private void bindViews() {
        // Status bar and background setup run before the views are looked up.
        setupTransparentStatusBar();
        loadBackgroundImages();

        buttonBack = findViewById(R.id.buttonBack);
        textActionbarTitle = findViewById(R.id.textActionbarTitle);
        buttonSearch = findViewById(R.id.buttonSearch);

        textTitle = findViewById(R.id.textTitle);
        textCategoryTitle = findViewById(R.id.textCategoryTitle);
        textTime = findViewById(R.id.textTime);
        buttonShare = findViewById(R.id.buttonShare);
        buttonComment = findViewById(R.id.buttonComment);
        viewCount = findViewById(R.id.buttonView);
        buttonLike = findViewById(R.id.buttonLike);

        textTotalComment = findViewById(R.id.textTotalComment);
        imageAvatar = findViewById(R.id.imageAvatar);
        editMessage = findViewById(R.id.editMessage);
        buttonFavorite = findViewById(R.id.buttonFavorite);
        buttonSendMessage = findViewById(R.id.buttonSendMessage);

        progressBar = findViewById(R.id.progressBar);
        layoutContent = findViewById(R.id.layoutContent);
        recyclerView = findViewById(R.id.recyclerView);
        playerFrame = findViewById(R.id.frameLayout);
        // drawerLayout must be found before setupDrawerLayout, which also reads the swipe-back
        // layout set up earlier in onCreate.
        drawerLayout = findViewById(R.id.drawerLayout);

        // setup for drawer layout
        setupDrawerLayout();

        // tint progressbar
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));

        buttonSearch.setVisibility(View.GONE);
        textActionbarTitle.setVisibility(View.GONE);

        // set color
        setViewBackgroundColor(findViewById(R.id.layoutBackground), ThemeConfig.settingsHighlightColors[ThemeConfig.previousIndex]);
        // Each theme array is indexed by ThemeConfig.previousIndex, so colors follow the selected
        // theme.
        setTextViewColor(textTitle, ThemeConfig.commentNameColors[ThemeConfig.previousIndex]);
        layoutCommentBottom = findViewById(R.id.layoutCommentBottom);
        setViewBackgroundColor(layoutCommentBottom, ThemeConfig.commentDividerColors[ThemeConfig.previousIndex]);
        // The comment input text is white when PrefsHelper.isPinPlayerTab returns true, and black
        // otherwise.
        editMessage.setTextColor(ContextCompat.getColor(this,
                (PrefsHelper.isPinPlayerTab(this) ?
                        R.color.white : R.color.black)));

        loadUserAvatar();

        onAfterAction();
    }

    /**
     * Open detail when click on thumbnail
     */
    private void switchToNews(ItemNews itemNews) {
        // Nothing happens once the screen is closing. Otherwise the current player is released
        // before news is replaced, so the old stream stops before the new item loads.
        if (isDestroyed() || isFinishing()) return;

        // release player
        playerFragment.release();

        // set data
        news = itemNews;
        // The comment fragment switches to the new item right away, before its details arrive.
        if (commentFragment != null) commentFragment.updateNews(itemNews);

        // The view goes back to the loading state that the success runnable in loadNewsDetail
        // later reverses.
        layoutContent.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // hide player frame
        playerFrame.setVisibility(View.GONE);
        // Hiding the bottom bar also means finish skips saveNews until bindNewsData shows the bar
        // again.
        layoutCommentBottom.setVisibility(View.GONE);

        loadNewsDetail();
    }

    /**
     * Send Comment
     */
    private void sendComment() {
        // check message
        String message = editMessage.getText().toString().trim();
        // Whitespace-only input is trimmed to blank and rejected with a toast, without any
        // request.
        if (MyApplication.getInstance().isBlank(message)) {
            showToast(R.string.msg_comment_empty);
            return;
        }

        // The network check comes before the loading dialog, so no dialog is left open when
        // offline.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showToast(R.string.msg_network_error);
            return;
        }

        // show pending progress
        showLoadingWaiting(true, null);

        // send comment
        ApiHelper.addComment(this, news, message, null, new ApiHelper.CommentCallback() {

            @Override
            public void onResult(final int status, final String result, ItemComment itemComment) {
                // The result path clears the input, hides the keyboard and shows the server's
                // message, whatever the status is.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // clear message text
                        editMessage.setText("");

                        hideKeyboard(editMessage);

                        // hide pending progress
                        dismissLoading();

                        showToastMessage(result);

                        // Only status 200 refreshes the comment fragment, and only after a 500 ms
                        // delay on the main looper.
                        if (status == 200 && commentFragment != null) {
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    commentFragment.updateNews(news);
                                }
                            }, 500);
                        }
                    }
                });
            }

            @Override
            public void onError(final int status, final String message) {
                // Errors arriving after the screen started closing are dropped.
                if (isDestroyed() || isFinishing()) return;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // hide pending progress
                        dismissLoading();

                        hideKeyboard(editMessage);

                        // -1010: login required
                        if (status != -1010) {
                            showNotificationDialog(message);
                        } else {
                            showToastMessage(message);
                            // The login screen is started for a result with request code 401; its
                            // result comes back through onActivityResult, which forwards it to the
                            // comment fragment.
                            launchActivityForResult(UserLoginActivity.class, 401);
                        }
                    }
                });
            }
        });
    }

    /**
     * Bind News Info
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindNewsData() {
        // show bottom layout
        layoutCommentBottom.setVisibility(View.VISIBLE);

        // mark state
        boolean isMarked = PrefsHelper.isNewsIdMarked(this, news, 3);
        // Runs on the UI thread after each successful parse. It shows the bottom bar, so finish
        // will save the favorite state. It sets the favorite button from the saved marks, starts
        // the player and then allows sensor orientation, which finish later resets.
        buttonFavorite.setSelected(isMarked);

        // bind info
        textTitle.setText(news.getTitle());
        textCategoryTitle.setText(news.getCategoryTitle());
        textTime.setText(news.getTime());
        // bind total comment
        if (!MyApplication.getInstance().isBlank(news.getTotalComment())
                && !news.getTotalComment().equals("0")) {

            // A count such as "12" is shown as-is; a blank count or "0" leaves the badge invisible
            // but keeps its space.
            textTotalComment.setText(news.getTotalComment());
            textTotalComment.setVisibility(View.VISIBLE);
        } else {
            textTotalComment.setVisibility(View.INVISIBLE);
        }

        // setup player
        setupVideoPlayer();

        // enable all orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Setup Drawer Layout
     */
    private void setupDrawerLayout() {
        // Opening or closing the comment drawer toggles swipe-back and hides the keyboard, so the
        // drawer drag and swipe-back do not both respond at once.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerClosed(View drawerView) {
                // Swipe-back is re-enabled only when the drawer is fully closed.
                swipeBackLayout.setEnableGesture(true);
                hideKeyboard(editMessage);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Swipe-back is turned off while the drawer is open, so drags inside the comment
                // panel do not close the screen.
                swipeBackLayout.setEnableGesture(false);
                hideKeyboard(editMessage);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        ScreenSize screenSize = new ScreenSize(DetailVideoActivity.this);

        // make the comment drawer full width
        FrameLayout layout = findViewById(R.id.frameLayoutCommentRight);
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) layout.getLayoutParams();
        // The right drawer panel takes the full screen width, so comments cover the video page
        // when the drawer is open.
        params.width = screenSize.getWidth();
        layout.setLayoutParams(params);

        // replace drag right actions
        Field rightDraggerField = null;
        try {
            // Reflection reads DrawerLayout's private right-edge drag helper to widen the zone
            // where a drag opens the drawer; each step returns quietly if a field is missing.
            rightDraggerField = drawerLayout.getClass().getDeclaredField("mRightDragger");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // Without the field, the drawer keeps its default edge size.
        if (rightDraggerField == null) return;

        rightDraggerField.setAccessible(true);

        ViewDragHelper rightDragger = null;
        try {
            rightDragger = (ViewDragHelper) rightDraggerField.get(drawerLayout);
        } catch (IllegalArgumentException e) {

            e.printStackTrace();
        } catch (IllegalAccessException e) {

            e.printStackTrace();
        }

        if (rightDragger == null) return;

        Field rightEdgeSizeField = null;
        try {
            // mEdgeSize is the helper's private width of the touch zone at the edge.
            rightEdgeSizeField = rightDragger.getClass().getDeclaredField("mEdgeSize");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if (rightEdgeSizeField == null) return;

        rightEdgeSizeField.setAccessible(true);

        try {
            rightEdgeSizeField.getInt(rightDragger);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            // The zone becomes a third of the width, for example 1080 / 3 = 360 px; together with
            // swipe-back's 720 px zone on the left, this splits the screen between the two
            // gestures.
            rightEdgeSizeField.setInt(rightDragger, screenSize.getWidth() / 3);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup List Related
     */
    private void setupRelatedList() {
        // One span makes the grid a single column of related items.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);

        // set item decoration
        if (itemDecoration == null) {
            // The spacing is read from dimen.space_item and applied with a span count of 1.
            int spaceItem = getResources().getDimensionPixelSize(R.dimen.space_item);
            itemDecoration = new GridSpacingDecoration(spaceItem, 1, true);
            recyclerView.addItemDecoration(itemDecoration);
        }

        recyclerView.setHasFixedSize(true);

        // set adapter
        final NewsAdapter newsAdapter = new NewsAdapter(this, relatedNews, 1, 1);
        // A new adapter is built on each load, so the list shows only the latest related items.
        recyclerView.setAdapter(newsAdapter);

        // set listener
        newsAdapter.setListener(new NewsAdapter.OnNewsActionListener() {

            @Override
            public void onCommentClick(ItemNews itemNews) {
                // Comment taps on a related item go to openComments with that item, not the
                // current one.
                openComments(itemNews);
            }

            @Override
            public void onShareClick(ItemNews itemNews) {

            }

            // The current item's favorite state is saved first, because it is about to be replaced
            // in place or left behind.
            @Override
            public void onItemClick(ItemNews item) {
                // save state
                saveNews(news, buttonFavorite.isSelected());

                // open detail
                if (item.getContentType().equals("video")
                        || item.getContentType().equals("audio")) {

                    // Video or audio items in the "news" category open DetailNewsActivity; other
                    // video or audio items replace this screen's content through switchToNews.
                    if (item.getCategoryType().equals("news")) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("result", item);

                        launchActivity(DetailNewsActivity.class, bundle);
                    } else {
                        // switch to detail video
                        switchToNews(item);
                    }

                } else if (item.getContentType().equals("photo")
                        || item.getContentType().equals("news")) {

                    // Photo items open DetailPhotoActivity and news items open DetailNewsActivity;
                    // any other content type does nothing.
                    Class classActivity = item.getContentType().equals("photo")
                            ? DetailPhotoActivity.class : DetailNewsActivity.class;

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("result", item);

                    launchActivity(classActivity, bundle);
                }
            }
        });
    }

    /**
     * Show Network Error
     */
    private void showNetworkError() {
        // The close button's callback finishes the screen, and the try-again callback reruns
        // loadNewsDetail, which repeats the network check.
        showDialogByResIds(false, R.string.notification, R.string.msg_network_error,
                R.string.close, R.string.try_again, new SwipeCallback() {

                    @Override
                    public void onSwipeLeft() {
                        finish();
                    }

                    @Override
                    public void onSwipeRight() {
                        loadNewsDetail();
                    }
                });
    }

    /**
     * Load User Avatar
     */
    public void loadUserAvatar() {
        // With no logged-in user, the theme's default avatar icon is shown; otherwise the user's
        // avatar URL is loaded with that icon passed along.
        ItemUser itemUser = MyApplication.getInstance().getSession().getUser();
        int avatarId = ThemeConfig.commentAvatarIcons[ThemeConfig.previousIndex];

        if (itemUser == null) {
            imageAvatar.setImageResource(avatarId);
        } else {
            MyApplication.getInstance().loadImageSizedNormal(this, imageAvatar, itemUser.getAvatar(), avatarId, true);
        }
    }

    @Override
    public void finish() {
        // The keyboard is hidden before the screen closes.
        hideKeyboard(editMessage);

        // The favorite state is saved only when the bottom bar is visible, meaning the current
        // item finished binding; during loading or after a failed switch, nothing is written.
        if (news != null && layoutCommentBottom != null && buttonFavorite != null) {
            if (layoutCommentBottom.getVisibility() == View.VISIBLE)
                // save state
                saveNews(news, buttonFavorite.isSelected());
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        // The "result" extra is set only when a channel was picked to play; the result code is RESULT_OK
        // either way.
        if (channel != null) {
            bundle.putParcelable("result", channel);
            intent.putExtras(bundle);
        }

        // The result code is set before super.finish, so the caller receives it along with any
        // channel.
        setResult(Activity.RESULT_OK, intent);

        try {
            if (apiService != null) {
                // Pending calls from apiService are cancelled, so their callbacks do not run
                // against a closed screen; any failure is only logged.
                apiService.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // orientation holds the orientation requested when onCreate ran.
            setRequestedOrientation(orientation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The parent's finish runs last, after the result and the orientation have been set.
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are forwarded to the comment fragment, so results from screens started here,
        // such as login with code 401, also reach it.
        if (commentFragment != null)
            commentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: swipe-back is set up before bindViews because the drawer listener uses
        // it, and intent handling comes before the click listeners, which read news.
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.activity_detail_video);

        // setup swipe back
        setupSwipeBack();

        // bind views
        bindViews();

        // Read after the views are bound but before bindNewsData switches to sensor orientation,
        // so finish restores the orientation the screen started with.
        orientation = getRequestedOrientation();

        // When a channel is picked to play, that channel is kept so finish can send it back in the
        // result.
        registerLiveNotifyReceiver(false, new ChannelActionCallback() {

            @Override
            public void onCloseClicked(ItemChannel channel) {

            }

            @Override
            public void onPlayClicked(ItemChannel channel) {
                // The picked channel is stored before finish, so finish can put it into the
                // result.
                DetailVideoActivity.this.channel = channel;
                finish();
            }
        });

        // handle intent data
        handleIntentData();

        // setup click event
        setupClickListeners();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open side fragment, then the comment drawer, and only then
            // falls through to the default back handling.
            if (isSideFragmentShown && sideFragment != null) {

                closeSideFragment();
                return true;
            } else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawers();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen name is set on every resume, including after returning from login or another
        // detail screen.
        setScreenName(getString(R.string.fa_detail_video));
    }
}
