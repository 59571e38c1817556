/*
 * Shows a single-column list of video and audio items fetched page by page from the article view
 * endpoint, and plays one item at a time in a player fragment placed inside that row. onCreate
 * binds views, then readIntentData builds the list and calls loadNews; handleResponse appends each
 * page to newsList and, on the first page, starts item 0 after a short delay. Scrolling decides
 * what plays: a drag pauses the player, and when scrolling stops the most visible row (or the last
 * row at the bottom) replaces the current one through stopCurrentVideo and playCurrentVideo.
 * currentPosition, currentHolder and playerFragment are shared state that these methods update
 * together, and stopCurrentVideo saves the playback time so a row resumes where it left off.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.NewsAdapter4;
import app.callback.PagerCallback;
import app.home.PlayerFragment;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemAuction;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ScreenSize;

public class DetailVideoBoxActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView notifyText;
    private RecyclerView recyclerView;
    private NewsAdapter4 adapter;
    private GridLayoutManager layoutManager;
    private ApiClient apiService;
    private ArrayList<ItemNews> newsList = new ArrayList<>();
    /**
     * hasMore turns false once a page comes back empty or shorter than the first page; loading is
     * set by loadNews and cleared in its callbacks so that only one request runs at a time.
     */
    private boolean hasMore = true, loading = false;
    /**
     * updateAt of the last item received, sent as update_at on the next request; while it is blank
     * the parameter is left out.
     */
    private String lastUpdate = "";
    /**
     * Size of the first non-empty page, zero until then. For example, a first page of 10 sets it
     * to 10, and a later page of 7 sets hasMore to false.
     */
    private int pageSize = 0;
    private ItemAuction auction;
    private ItemNews news;
    private int originalOrientation;
    private ImageView backButton;
    /**
     * -1 means no row has been chosen yet; handleResponse auto-starts row 0 only in this state,
     * and selectPlayingItem puts it back to -1 when a row has no holder tag.
     */
    private int currentPosition = -1; // Lưu vị trí của video hiện tại
    private ArrayList<NewsAdapter4.NewsHolder> playedHolders = new ArrayList<>();
    private PlayerFragment playerFragment;
    /**
     * Row whose playerFrame hosts playerFragment; stopCurrentVideo and playCurrentVideo both act
     * on it, so it must match currentPosition.
     */
    private NewsAdapter4.NewsHolder currentHolder;

    private void cancelApiRequest() {
        try {
            if (apiService != null)
                apiService.cancel();
        } catch (Exception e) {
            // Exceptions from cancelling are only printed so that onDestroy still goes on to allow
            // sleep and call super.
            e.printStackTrace();
        }
    }

    /**
     * Fades over 150 ms. Visibility is applied only when the animation ends, so a view fading out
     * stays visible until the fade is over.
     */
    private void fadeView(final View view, final boolean visible) {
        Animation animation = visible ? new AlphaAnimation(0.0f, 1.0f) : new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(visible ? new DecelerateInterpolator() : new AccelerateInterpolator());
        animation.setDuration(150);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(animation);
    }

    /**
     * Estimates how many pixels of the row at an adapter position are on screen. getChildAt
     * indexes attached children, so the adapter position is shifted by the first visible position.
     * A row whose top lies above the window returns its top plus the screen width (top -300 with
     * width 1080 gives 780); otherwise it returns screen height minus top (height 2000, top 1400
     * gives 600). A detached row gives 0.
     */
    private int getVisibleOffset(int position) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int childIndex = position - firstVisiblePosition;
        View view = recyclerView.getChildAt(childIndex);
        if (view == null)
            return 0;
        int[] location = new int[2];
        view.getLocationInWindow(location);
        ScreenSize screenSize = new ScreenSize(this);
        int screenWidth = screenSize.getWidth();
        int screenHeight = screenSize.getHeight();
        if (location[1] < 0) {
            return location[1] + screenWidth;
        }
        return screenHeight - location[1];
    }

    /**
     * Called from the request callback; every view change here is posted through runOnUiThread.
     * Blank or unparsable data only shows the empty message.
     */
    private void handleResponse(String rawData) {
        if (MyApplication.getInstance().isBlank(rawData)) {
            showMessage(getString(R.string.msg_empty_data));
            return;
        }

        JSONObject json = JsonParser.parseJsonObject(rawData.trim());
        if (json == null) {
            showMessage(getString(R.string.msg_empty_data));
            return;
        }
        // Check status
        int status = JsonParser.optInt(json, "status");
        // A status other than 200 shows the server's msg, which showMessage displays only while
        // the list is still empty.
        if (status != 200)
            showMessage(JsonParser.optString(json, "msg"));
        else {
            JSONObject result = JsonParser.optJsonObject(json, "result");
            JSONArray data = JsonParser.optJsonArray(result, "data");
            ArrayList<ItemNews> newList = JsonParser.parseNewsList(data);
            // An empty page after earlier pages just ends paging; an empty first page shows the
            // empty message instead.
            if (newList == null || newList.size() == 0) {
                if (newsList != null && newsList.size() != 0) {
                    hasMore = false;
                } else {
                    showMessage(getString(R.string.msg_empty_data));
                }
                return;
            }
            if (pageSize == 0)
                pageSize = newList.size();
            // The last item's updateAt becomes the cursor for the next page.
            lastUpdate = newList.get(newList.size() - 1).getUpdateAt();
            hasMore = (newList.size() >= pageSize);
            if (newsList == null)
                newsList = new ArrayList<>();
            newsList.addAll(newList);
            if (adapter != null)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (currentPosition == -1) {
                                    currentHolder = (NewsAdapter4.NewsHolder) recyclerView.findViewHolderForAdapterPosition(0);
                                    if (currentHolder != null) {
                                        currentPosition = 0;
                                        playedHolders.add(currentHolder);
                                        playCurrentVideo();
                                    }
                                }
                            }
                        }, 500);
                    }
                });
        }
    }

    /**
     * One-column grid. The adapter is created with newsList, and handleResponse appends to that
     * field and then notifies the adapter.
     */
    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new NewsAdapter4(this, newsList, 1, 3);
        recyclerView.setAdapter(adapter);

        adapter.setOnNewsActionListener(new NewsAdapter4.OnNewsActionListener() {
            @Override
            public void onNewsClick(ItemNews item) {
            }

            @Override
            public void onNewsComment(ItemNews item) {
                openComments(item);
            }

            @Override
            public void onNewsShare(ItemNews item) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A drag pauses the current player. When scrolling stops, a list that cannot
                // scroll further down selects its last row, so the final item can play even though
                // it never becomes the top row.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && playerFragment != null) {
                    playerFragment.onPause();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        selectPlayingItem(true);
                    } else {
                        selectPlayingItem(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();

                // Prefetches once the last fully visible row is within three of the end; with 10
                // items, index 7 or more triggers loadNews.
                if (!loading && hasMore) {
                    if (layoutManager == null || newsList == null)
                        return;
                    int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastCompletelyVisible >= newsList.size() - 3) {
                        loadNews();
                    }
                }
            }
        });
    }

    private void setupClickListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the message hides it, shows the spinner and retries the load.
        notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadNews();
            }
        });
    }

    /**
     * Without extras the method returns and no list is built. The "result" item supplies the id
     * and content type for every request, and if it is missing the activity closes. Sensor
     * orientation is requested here and undone in finish.
     */
    private void readIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        news = bundle.getParcelable("result");
        if (news == null) {
            finish();
            return;
        }
        setupRecyclerView();
        loadNews();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Needs currentHolder and currentPosition to point at the same row. It removes the row's
     * dimmer, shows its frame, stops any previous fragment and adds a new PlayerFragment for
     * newsList[currentPosition] into that frame.
     */
    private void playCurrentVideo() {
        if (isDestroyed() || isFinishing())
            return;
        fadeView(currentHolder.dimmer, false);
        currentHolder.playerFrame.setVisibility(View.VISIBLE);
        if (playerFragment != null) {
            playerFragment.stopPlayer();
        }

        ItemNews item = newsList.get(currentPosition);
        // Get screen size
        ScreenSize screenSize = new ScreenSize(this);
        int width = screenSize.getWidth();

        // 16:9 height from the screen width, with integer division: 1080 gives 1080*9/16 = 607.
        int videoHeight = width * 9 / 16;
        FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
        playerFragment = new PlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("result", item.getUrl());
        bundle.putString("YOUTUBE_URL", item.getYoutubeUrl());
        bundle.putString("type", "video");
        bundle.putBoolean("isTabSelected", true);
        bundle.putBoolean("isLiveStream", false);
        bundle.putBoolean("IS_RUN_PLAY", true);
        // Starts at the time stopCurrentVideo saved for this item, so a row played earlier resumes
        // there.
        bundle.putLong("TIME_START_POSITION", item.getTimeStartPosition());
        bundle.putInt("FRAME_PLAYER_HEIGHT", videoHeight);
        bundle.putString("YOUTUBE_URL", item.getYoutubeUrl());
        // Audio items also pass their image and the IS_AUDIO flag to the fragment.
        if (item.getContentType().equals("audio")) {
            bundle.putString("IMAGE", item.getImage());
            bundle.putBoolean("IS_AUDIO", true);
        }
        playerFragment.setArguments(bundle);
        // The onPagePrevious callback moves playback forward: it stops the current row, increments
        // currentPosition, smooth-scrolls and plays the new row 500 ms later. If that row is not
        // attached, currentPosition has still advanced and no player starts.
        playerFragment.setPagerCallback(new PagerCallback() {
            @Override
            public void onPageNext() {
            }

            @Override
            public void onPagePrevious() {
                if (isDestroyed() || isFinishing())
                    return;
                // At the last item the callback does nothing.
                if (currentPosition + 1 >= newsList.size())
                    return;

                stopCurrentVideo();
                currentPosition++;
                currentHolder = (NewsAdapter4.NewsHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                if (currentHolder != null) {
                    playedHolders.add(currentHolder);

                    // Xử lý với tốc độ cuộn
                    RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            // calculateSpeedPerPixel returns milliseconds per pixel, so
                            // multiplying by 3 makes this scroll three times slower than the
                            // default.
                            return super.calculateSpeedPerPixel(displayMetrics) * 3f;
                        }
                    };

                    smoothScroller.setTargetPosition(currentPosition+1);
                    layoutManager.startSmoothScroll(smoothScroller);
                    // Sau đó gọi trì hoãn hàm playCurrentVideo()
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playCurrentVideo();
                        }
                    }, 500); // Trì hoãn 500ms
                }
            }
        });
        tr.add(currentHolder.playerFrame.getId(), playerFragment);
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, instead of throwing.
        tr.commitAllowingStateLoss();
    }

    private void bindViews() {
        backButton = findViewById(R.id.buttonBack);
        recyclerView = findViewById(R.id.recyclerView);
        notifyText = findViewById(R.id.textNotify);
        progressBar = findViewById(R.id.progressBar);
        // Tints the spinner with the accent colour at ThemeConfig.previousIndex.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
    }

    /**
     * Compares at most the first two visible rows and picks the one with the larger visible
     * offset, with ties going to the second. For example, offsets 300 and 900 select the second
     * row. At the bottom of the list the last index is chosen directly.
     */
    private void selectPlayingItem(boolean isLastItem) {
        int playingIndex;
        if (!isLastItem) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

            if (lastVisibleItemPosition - firstVisibleItemPosition > 1)
                lastVisibleItemPosition = firstVisibleItemPosition + 1;

            // A negative position, which the layout manager reports when no row is visible, aborts
            // the selection.
            if (firstVisibleItemPosition < 0 || lastVisibleItemPosition < 0)
                return;

            if (firstVisibleItemPosition == lastVisibleItemPosition)
                playingIndex = firstVisibleItemPosition;
            else
                playingIndex = getVisibleOffset(firstVisibleItemPosition) > getVisibleOffset(lastVisibleItemPosition) ? firstVisibleItemPosition : lastVisibleItemPosition;
        } else {
            playingIndex = newsList.size() - 1;
        }

        // Still playing same video
        if (playingIndex == currentPosition) {
            if (playerFragment != null) {
                playerFragment.onResume();
                playerFragment.resumePlayer();
            }

            return;
        }
        // The old row is stopped before currentPosition moves, so its saved time is stored on the
        // right item. If the new row's view is not attached, the method returns with the position
        // moved and nothing playing.
        stopCurrentVideo();
        currentPosition = playingIndex;

        int childIndex = currentPosition - layoutManager.findFirstVisibleItemPosition();
        View view = recyclerView.getChildAt(childIndex);
        if (view == null)
            return;
        // Resume this
        NewsAdapter4.NewsHolder holder = (NewsAdapter4.NewsHolder) view.getTag();
        if (holder == null) {
            currentPosition = -1;
            return;
        }
        String title = holder.titleText.getText().toString();

        currentHolder = holder;
        playedHolders.add(currentHolder);
        playCurrentVideo();
    }

    /**
     * Does nothing while the activity is closing or before any row has played. Otherwise it dims
     * the row, stops and removes the fragment, stores its playback time on the item for the next
     * playCurrentVideo, and empties the frame.
     */
    private void stopCurrentVideo() {
        if (isDestroyed() || isFinishing() || currentHolder == null)
            return;
        fadeView(currentHolder.dimmer, true);

        if (playerFragment != null) {
            playerFragment.stopPlayer();
            long time = playerFragment.getCurrentPosition();

            FragmentTransaction tr = getSupportFragmentManager().beginTransaction();
            tr.remove(playerFragment);
            tr.commitAllowingStateLoss();
            if (currentPosition >= 0)
                newsList.get(currentPosition).setTimeStartPosition(time);
        }

        currentHolder.playerFrame.setVisibility(View.GONE);
        currentHolder.playerFrame.removeAllViews();
    }

    private void showMessage(final String message) {
        // Messages appear only while the list is empty, so errors on later pages do not cover
        // items that are already loaded.
        if (newsList == null || newsList.size() == 0)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    notifyText.setText(message);
                }
            });

    }

    /**
     * The loading flag blocks overlapping calls. When offline, it shows the network error and
     * clears the flag so a tap on the message can retry.
     */
    public void loadNews() {
        if (loading)
            return;
        loading = true;

        if (!MyApplication.getInstance().isNetworkAvailable()) {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(getString(R.string.msg_network_error));
            loading = false;
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (apiService == null)
            apiService = new ApiClient(this);

        RequestParams params = new RequestParams();
        // id and content_type come from the intent item; update_at is added only after the first
        // page.
        params.put("id", news.getId());
        params.put("content_type", news.getContentType());
        params.put("style", "2");
        if (!MyApplication.getInstance().isBlank(lastUpdate))
            params.put("update_at", lastUpdate);

        apiService.request(false, ApiHelper.buildApiUrl("v1/article/view"),
                params, new ApiClient.ApiCallback() {
                    @Override
                    public void onFailure(int status) {
                        // Both callbacks return early when the activity is finishing, which also
                        // skips clearing the loading flag.
                        if (isFinishing() || isDestroyed())
                            return;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                notifyText.setVisibility(View.VISIBLE);
                                notifyText.setText(getString(R.string.msg_network_error));
                            }
                        });
                        loading = false;
                    }

                    @Override
                    public void onSuccess(int status, String rawData) {
                        if (isFinishing() || isDestroyed())
                            return;
                        // handleResponse runs before the spinner is hidden and the flag cleared,
                        // so a scroll cannot start another load until this page has been appended.
                        handleResponse(rawData);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        loading = false;
                    }
                });
    }

    /**
     * Forwards the active state to the player; onPause passes false.
     */
    public void setPlayerActive(boolean isPlaying) {
        if (playerFragment != null) {
            playerFragment.setPlayerActive(isPlaying);
        }
    }

    /**
     * Returns RESULT_OK with a bundle that holds auction only when that field is set, and restores
     * the orientation captured in onCreate before closing.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        //	Return auction
        if (auction != null)
            bundle.putParcelable("result", auction);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        setRequestedOrientation(originalOrientation);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindViews must run before readIntentData, which uses the list and message views. The
        // orientation is captured before readIntentData switches to sensor orientation.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_video_box);
        bindViews();
        originalOrientation = getRequestedOrientation();
        readIntentData();
        setupClickListeners();
        keepScreenOn();
    }

    @Override
    protected void onPause() {
        setPlayerActive(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setScreenName(getString(R.string.fa_detail_video));
    }

    @Override
    public void onDestroy() {
        // Cancels any pending request and undoes the keepScreenOn call made in onCreate.
        cancelApiRequest();
        allowScreenSleep();
        super.onDestroy();
    }
}
