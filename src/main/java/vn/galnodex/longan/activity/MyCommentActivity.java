/*
 * Shows the logged-in user's own comments as a paged list fetched from the "v1/user/comment"
 * endpoint, and opens the commented news item on tap. onCreate builds the views, then
 * loadInitialData either starts loadComments or sends a guest to the login screen, whose result in
 * onActivityResult resumes loading or closes this screen. loadComments sends one request at a
 * time, and its reply is passed to handleCommentResponse on the UI thread, which appends each page
 * to the comments list shown by the adapter. The loading, hasMore, lastUpdateAt and requests
 * fields coordinate paging: scrolling to the end asks for the next page, and pull-to-refresh
 * resets them and starts over from the first page.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.adapter.CommentAdapter2;
import app.callback.ChannelActionCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.Comment;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;
import vn.galnodex.longan.swipebacklayout.app.SwipeBackActivity;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ScreenSize;

public class MyCommentActivity extends SwipeBackActivity {

    private ImageView backButton;
    private TextView titleView;
    private ImageView searchButton;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout loadMoreLayout;
    private TextView notifyText;
    private ProgressBar progressBar;

    private ApiClient apiClient;
    private CommentAdapter2 adapter;
    private RecyclerView recyclerView;
    private ArrayList<Comment> comments = new ArrayList<>();

    /**
     * Set to false when a page comes back shorter than the first one, or empty while items are
     * already listed; the scroll listener then stops asking for more.
     */
    private boolean hasMore = true;
    /**
     * Lets loadComments run only one request at a time; set when a request starts and cleared once
     * its reply has been handled or has failed.
     */
    private boolean loading = false;
    /**
     * Counts the requests sent so far; each callback compares its own number with this one to drop
     * a reply that a later request has replaced.
     */
    private int requests = 0;
    /**
     * Paging cursor holding the update time of the last comment received; while it is empty or
     * "0", loadComments asks for the first page.
     */
    private String lastUpdateAt = "";
    /**
     * Length of the first non-empty page, taken as the full page length for later pages; it stays
     * zero until that page arrives.
     */
    private int pageSize = 0;
    /**
     * Reset to zero by a refresh; while it is zero, an appended page redraws the whole list.
     */
    private int itemOffset = 0;
    private ItemUser user;
    /**
     * Channel picked from a live notice; finish returns it to the caller.
     */
    private ItemChannel selectedChannel;

    /**
     * Runs on the UI thread, posted from the ApiClient callback, so its runOnUiThread calls run at
     * once.
     */
    private void handleCommentResponse(String response) {
        // An empty body shows the empty-data message only when nothing is listed yet, so comments
        // already on screen stay visible.
        if (MyApplication.getInstance().isBlank(response)) {
            if (comments == null || comments.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyText.setText(R.string.msg_empty_data);
                        notifyText.setVisibility(View.VISIBLE);
                    }
                });
            }
            return;
        }

        // A body that does not parse as a JSON object is handled the same way as an empty one.
        JSONObject jsonObj = JsonParser.parseJsonObject(response.trim());
        if (jsonObj == null) {
            if (comments == null || comments.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyText.setText(R.string.msg_empty_data);
                        notifyText.setVisibility(View.VISIBLE);
                    }
                });
            }
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyText.setVisibility(View.GONE);
            }
        });

        int status = JsonParser.optInt(jsonObj, "status");
        // For any status other than 200, the server's "msg" text is shown, but only on an empty
        // list; the cursor and hasMore stay as they were.
        if (status != 200) {
            final String msg = JsonParser.optString(jsonObj, "msg");

            if (comments == null || comments.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyText.setText(msg);
                        notifyText.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else {
            JSONArray arrComment = JsonParser.optJsonArray(jsonObj, "result");
            ArrayList<Comment> results = JsonParser.parseCommentNews(arrComment);
            // An empty page on an empty list shows the empty-data message; on a list that already
            // has items it ends paging.
            if (results == null || results.size() == 0) {
                if (comments == null || comments.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyText.setText(R.string.msg_empty_data);
                            notifyText.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    hasMore = false;
                }

            } else {
                // Example: a first page of 20 sets pageSize to 20; a later page of 20 keeps
                // hasMore true, while a page of 7 sets it false.
                if (pageSize == 0) pageSize = results.size();

                // cursor sent as "update_at" on the next request
                lastUpdateAt = results.get(results.size() - 1).getUpdateAt();

                // a page shorter than the first one means nothing more to load
                hasMore = results.size() >= pageSize;

                // Recreated if null so that the addAll below always has a list to append to.
                if (comments == null) {
                    comments = new ArrayList<>();
                }

                // The page is appended inside the posted runnable, so the list changes in the same
                // step as the adapter is notified; setupRecyclerView creates the adapter before
                // any request can be sent.
                if (adapter != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comments.addAll(results);
                            if (itemOffset == 0) {
                                adapter.notifyDataSetChanged();
                            } else {
                                itemOffset = comments.size();
                                adapter.notifyItemRangeChanged(itemOffset, comments.size() - 1);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a one-column grid whose adapter is given the comments field, so later clear and
     * addAll calls on that list change what the adapter draws.
     */
    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);

        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);

        adapter = new CommentAdapter2(this, comments);
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        adapter.setOnCommentClickListener(new CommentAdapter2.OnCommentClickListener() {
            @Override
            public void onCommentClick(Comment comment, int position) {
                // Builds a minimal ItemNews from the comment, with the news id also placed in the
                // description, and opens it in the news detail screen.
                ItemNews itemNews = new ItemNews();
                itemNews.setTitle(comment.getTitle());
                itemNews.setDescription(comment.getNewsId());
                itemNews.setType(comment.getType());
                itemNews.setId(comment.getNewsId());
                openNewsDetail(itemNews);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The loading guard and hasMore keep repeated scroll events from sending extra
                // requests.
                if (loading || !hasMore) return;
                if (comments == null) return;

                int lastItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItems = layoutManager.getItemCount();
                // Fires once the last item is fully visible, for example position 19 of 20 items.
                // On an empty list, RecyclerView.NO_POSITION (-1) equals totalItems - 1 (-1), so
                // it fires as well.
                if (lastItemPosition >= totalItems - 1) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    loadComments();
                }
            }
        });
    }

    private void setupListeners() {
        // The back button and a tap on the title both close the screen through finish, which
        // returns any selected channel.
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

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the cursor, the offset and the list so that the next request fetches the
                // first page into an empty list.
                lastUpdateAt = "";
                itemOffset = 0;
                if (comments != null) {
                    comments.clear();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                progressBar.setVisibility(View.VISIBLE);
                // A request still in flight (the next page) is dropped, so loadComments sends the
                // first page and the old page is not appended to the freshly cleared list.
                hasMore = true;
                if (apiClient != null) apiClient.cancel();
                loading = false;
                loadComments();
            }
        });
    }

    private void loadInitialData() {
        // setupRecyclerView runs before the guest check, so the adapter already exists when a
        // successful login later resumes loading.
        user = MyApplication.getInstance().getSession().getUser();
        setupRecyclerView();
        // The list belongs to the logged-in user, so a guest is asked to log in first.
        if (user == null) {
            // Request code 401 is the one matched in onActivityResult.
            launchActivityForResult(UserLoginActivity.class, 401);
            return;
        }
        loadComments();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login result is handled here, and the user is read again from the session.
        if (requestCode != 401) return;
        user = MyApplication.getInstance().getSession().getUser();
        // Leaving the login screen without logging in closes this screen too.
        if (resultCode == RESULT_OK && user != null) {
            loadComments();
        } else {
            finish();
        }
    }

    private void setupSwipeBack() {
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();
        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        ScreenSize screenSize = new ScreenSize(this);
        // The tracked edge is set to the whole screen width.
        swipeBackLayout.setEdgeSize(screenSize.getWidth());
    }

    /**
     * Must run before loadInitialData, because loadComments writes to the views looked up here.
     */
    private void initViews() {
        setupTransparentStatusBar();
        loadBackgroundImages();

        refreshLayout = findViewById(R.id.layoutRefresh);
        loadMoreLayout = findViewById(R.id.loadMore);
        notifyText = findViewById(R.id.textNotify);
        searchButton = findViewById(R.id.buttonSearch);
        searchButton.setVisibility(View.GONE);
        progressBar = findViewById(R.id.progressBar);

        backButton = findViewById(R.id.buttonBack);
        titleView = findViewById(R.id.textActionbarTitle);
        recyclerView = findViewById(R.id.recyclerView);

        titleView.setText(R.string.item_comment);
        onAfterAction();
        setupSwipeBack();
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bg_color_actionbar));
    }

    public void loadComments() {
        if (loading) return;
        loading = true;

        // When offline, the guard is released at once, both spinners are stopped and the network
        // error is shown in place of the list.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showToast(R.string.msg_network_error);
            loading = false;
            loadMoreLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.msg_network_error);
            refreshLayout.setRefreshing(false);
            return;
        }

        // The footer spinner is used only for later pages; the first page relies on progressBar.
        if (comments == null || comments.size() == 0) {
            loadMoreLayout.setVisibility(View.GONE);
        }

        // A single ApiClient is kept for the whole screen so that a refresh can cancel the request
        // it still has in flight.
        if (apiClient == null) {
            apiClient = new ApiClient(this);
        }

        RequestParams params = new RequestParams();
        // The token selects whose comments are returned; update_at is left out for the first page,
        // when the cursor is empty or "0".
        params.put("access_token", user.getAccessToken());
        if (!MyApplication.getInstance().isBlank(lastUpdateAt)
                && !lastUpdateAt.equals("0")) {
            params.put("update_at", lastUpdateAt);
        }

        String url = ApiHelper.buildApiUrl("v1/user/comment");
        // Each request gets its own number so that its callback can tell whether it is still the
        // newest one.
        final int request = ++requests;
        apiClient.request(false, url, params, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Replies that arrive while the screen is closing are ignored.
                if (isDestroyed() || isFinishing()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh has sent a newer request since: this page was for the old list.
                        if (request != requests) return;
                        handleCommentResponse(response);
                        loadMoreLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        // Cleared last, on the UI thread once the page posted above is in the
                        // list, so a scroll or layout event before that cannot start a request.
                        loading = false;
                    }
                });
            }

            @Override
            public void onError(int statusCode) {
                if (isDestroyed() || isFinishing()) return;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreLayout.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);

                        // On error, the network message replaces the list only when it is empty;
                        // comments already shown are kept.
                        if (comments == null || comments.size() == 0) {
                            notifyText.setText(R.string.msg_network_error);
                            notifyText.setVisibility(View.VISIBLE);
                        }

                        progressBar.setVisibility(View.GONE);
                    }
                });

                loading = false;
            }
        });
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK; the channel from a live notice is attached as the "result"
        // parcelable only when one was picked, otherwise the intent has no extras.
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
        setContentView(R.layout.activity_my_comment);

        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            // The channel the live notice asks to play is stored before finish so that finish can
            // hand it back to the caller.
            @Override
            public void onPlayClicked(ItemChannel item) {
                selectedChannel = item;
                finish();
            }

            @Override
            public void onCloseClicked(ItemChannel item) {
            }
        });

        // Views are set up first, then data loading, which needs those views; setupListeners runs
        // last.
        initViews();
        loadInitialData();
        setupListeners();
    }
}
