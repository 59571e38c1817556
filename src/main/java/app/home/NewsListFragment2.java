/*
 * Shows a paged, pull-to-refresh list of news items in a staggered grid. The grid's column count
 * and decoration follow the category style, and the screen type passed in the arguments picks
 * where the data comes from. The host calls initWhenViewReady, which waits until the view exists,
 * then binds views, reads arguments, builds the RecyclerView and starts the first load; later
 * calls only load again. loadNews builds one request at a time and passes the reply to
 * handleResponse on the UI thread, which appends the parsed items and decides whether more pages
 * exist. Scrolling drives further pages, the end-of-list footer and a background fade, while
 * refresh and search reset the paging state these share.
 */
package app.home;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter.NewsAdapter2;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.NewsDetailBottomSheet;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.SwipeActionCallback;
import app.theme.ThemeConfig;

public class NewsListFragment2 extends Fragment {

    /**
     * Created on the first loadNews call and reused after that; cancelRequest uses it to drop a
     * pending request on refresh, search and destroy.
     */
    private ApiClient apiService;

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private ProgressBar progressBar, loadMoreProgress;

    private NewsAdapter2 adapter;
    private TextView notifyText, footerText;
    private LinearLayout loadMoreLayout, footerLayout;
    /**
     * True only when the app config has non-blank footer text; showFooter and hideFooter do
     * nothing otherwise.
     */
    private boolean hasFooter;
    private View backgroundView;

    private ItemHomeCategory category;

    private ArrayList<ItemNews> newsList = new ArrayList<>();
    private StaggeredGridLayoutManager staggeredLayoutManager;
    private String contentType;
    /**
     * Cleared when a page is shorter than pageSize, when an empty page follows earlier items, or
     * when the saved ids run out; refresh and search set it again.
     */
    private boolean hasMore = true;
    /**
     * Stays set for the life of one request, so scroll events, retries and re-entry cannot start a
     * second one.
     */
    private boolean isLoading = false;
    /**
     * Counts sent requests; a success handler applies its reply only if no newer request was sent
     * after it.
     */
    private int requests = 0;
    /**
     * Set by the first initialize call, so views are bound and listeners added only once.
     */
    private boolean initialized = false;
    /**
     * Set in onViewCreated; until then initWhenViewReady keeps waiting.
     */
    private boolean viewCreated;
    private String keyword = "";
    /**
     * Update time of the last item received, sent as update_at so the search, pending and category
     * endpoints carry on after it; blank or "0" means start from the top.
     */
    private String lastUpdateAt = "";
    /**
     * Size of the first non-empty page received, used as the full-page size when deciding hasMore;
     * neither refresh nor search resets it.
     */
    private int pageSize = 0;
    private int screenType;
    /**
     * page numbers pages for search and for slicing saved ids, offset counts saved items swiped
     * away since the last refresh, and previousCount is the list length before the latest append.
     */
    private int page = 1, offset = 0, previousCount = 0;
    /**
     * Running sum of vertical scroll deltas in pixels, which drives the background fade.
     */
    int scrollOffset = 0;
    private NewsDetailBottomSheet commentSheet;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view; onViewCreated then does not run, so viewCreated
        // stays false.
        if (container == null) {
            return null;
        }
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_news_multiple_view_type, container, false);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the comment sheet only while it is set and showing; otherwise they stop
        // here.
        if (commentSheet != null && commentSheet.isShowing()) {
            commentSheet.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Any pending request is cancelled before the fragment is destroyed; cancelRequest logs
        // errors from cancelling.
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
    }

    /**
     * Safe to call before the view exists: it retries every second on the main thread until
     * onViewCreated has run, and stops quietly once the fragment is no longer added or is
     * detached.
     */
    public void initWhenViewReady() {
        if (!viewCreated) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override public void run() {
                    if (!isAdded() || isDetached()) return;
                    initWhenViewReady();
                }
            }, 1000);
            return;
        }
        initialize();

    }

    private void initialize() {
        // Later calls only reload, and only when no message is on screen; loadNews's own guard
        // blocks a reload while a request runs, and handleResponse appends what comes back.
        if (initialized) {
            if (notifyText != null && notifyText.getVisibility() != View.VISIBLE) {
                loadNews();
            }
            return;
        }
        initialized = true;

        // Order matters: readArguments builds the RecyclerView and may start a load, so the views
        // must be bound first, and the listeners use those same views.
        bindViews();
        readArguments();
        setupListeners();
    }

    private void setupRecyclerView() {
        // Style 2 uses two columns, style 5 three, every other style one.
        int maxColumns = 2;

        if (category.getStyle() != 2) {
            if (category.getStyle() == 5) {
                maxColumns = 3;
            } else {
                maxColumns = 1;
            }
        }

        // Vertical staggered grid; the scroll listener reads the first span's positions from this
        // manager.
        staggeredLayoutManager = new StaggeredGridLayoutManager(maxColumns, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(staggeredLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // newsList is changed in place, and the adapter is refreshed or notified after each
        // change.
        adapter = new NewsAdapter2(getActivity(), newsList, maxColumns, category.getStyle());

        int spacing = getContext().getResources().getDimensionPixelSize(R.dimen.space_item);

        // Swipe-to-delete is added only for style 1 on screenType 3, the saved list.
        if (category.getStyle() == 1) {
            if (screenType == 3) {
                setupSwipeToDelete();
            }

            // Style 1 turns off the adapter's own spacing and uses rounded corners, and style 3
            // hides the category label; every style gets the same grid spacing decoration.
            adapter.setUseSpacing(false);
            adapter.setUseRoundedCorners(true);
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, maxColumns));
        } else if (category.getStyle()  == 3) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, maxColumns));
            adapter.setShowCategory(false);
        } else if (category.getStyle() == 5) {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, maxColumns));
        } else {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, maxColumns));
        }

        recyclerView.setAdapter(adapter);
        recyclerView.clearFocus();

        adapter.setClickListener(new NewsAdapter2.OnItemClickListener() {
            @Override
            public void onItemClick(ItemNews item) {
                // Clicks are ignored once the activity is gone, and always on screenType 5.
                if (getActivity() == null || isDetached()) return;
                if (screenType == 5) return;

                // The host activity must be a BaseActivity, or this cast throws.
                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.openNewsDetail(item);
            }

        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // While more pages remain, the footer stays hidden; it appears only once the list
                // has ended and the bottom is reached.
                if (hasMore) return;

                if (!recyclerView.canScrollVertically(1)) {
                    showFooter();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // dy is positive when scrolling down and negative when scrolling up, so
                // scrollOffset tracks the distance from the top.
                scrollOffset += dy;
                updateBackgroundAlpha();

                // Any upward scroll hides the footer; the checks below bring it back at the
                // bottom.
                if (dy < 0) hideFooter();

                if (!hasMore) {
                    if (!recyclerView.canScrollVertically(1)) {
                        showFooter();
                        // At the bottom of a finished list, each scroll event also jumps to the
                        // last item.
                        recyclerView.scrollToPosition(newsList.size() - 1);
                    }
                }

                if (newsList == null) return;

                // Positions are given per span; only the first span's value is used.
                int firstVisibleItem = staggeredLayoutManager.findFirstVisibleItemPositions(null)[0];

                // Pull-to-refresh is allowed only while the first span's first visible position is
                // 0.
                refreshLayout.setEnabled(firstVisibleItem == 0);

                if (!isLoading && hasMore) {
                    int lastVisibleItem = staggeredLayoutManager.findLastVisibleItemPositions(null)[0];
                    int visibleItemCount = staggeredLayoutManager.getChildCount();

                    // Paging begins once the last visible position reaches the item count minus
                    // the visible count. page is increased before loadNews, which steps it back
                    // when the page cannot be loaded.
                    if (lastVisibleItem >= (staggeredLayoutManager.getItemCount() - visibleItemCount)) {
                        loadMoreLayout.setVisibility(View.VISIBLE);
                        page++;

                        loadNews();
                    }
                }
            }
        });
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                hideFooter();

                // An empty cursor makes the next request start from the top.
                lastUpdateAt = "";

                if (newsList != null) newsList.clear();
                if (adapter != null) adapter.refresh();
                // The refresh spinner is dismissed at once, and the centre progress bar shows
                // instead until the first page arrives.
                refreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.VISIBLE);
                hasMore = true;
                page = 1;
                offset = 0;
                // A page request still in flight would fill the cleared list with its older page,
                // so it is dropped and the refresh loads at once.
                cancelRequest();
                // Cleared here so the loadNews below is not blocked by the cancelled request.
                isLoading = false;

                loadNews();
            }
        });

        // Tapping the message retries the load, with the spinner shown until a reply or a new
        // message.
        notifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                loadNews();
            }
        });
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args == null) return;

        // Defaults to 1, which takes loadNews's category branch.
        screenType = args.getInt("TYPE_SCREEN", 1);

        // A null category is allowed only for screenType 5, which then lists in the pending
        // screen's plain one-column style. Any other screen stops here, with no adapter and no load.
        category = args.getParcelable("result");
        if (category == null && screenType != 5) return;
        if (category == null) category = new ItemHomeCategory(0, 1, "", "", "", "news", "", "", "", "", "", "", false);

        contentType = args.getString("type");
        setupRecyclerView();

        // The search and saved screens show the message in the dark text color.
        if (screenType == 2 || screenType == 3) {
            notifyText.setTextColor(androidx.core.content.ContextCompat.getColor(requireContext(), R.color.dark_text));
        }

        // The search screen starts idle, with no spinner and no request.
        if (screenType == 2) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Every other screen loads its first page at once.
        loadNews();
    }

    private void setupSwipeToDelete() {
        SwipeActionCallback swipeToDeleteCallback = new SwipeActionCallback(getActivity(), 0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's position indexes newsList directly, so list and adapter
                // positions must match.
                final int adapterPosition = viewHolder.getBindingAdapterPosition();
                final ItemNews item = newsList.get(adapterPosition);

                if (direction == ItemTouchHelper.LEFT) {
                    // The row leaves the list at once; the saveNewsWithType call and the offset
                    // count follow 100 ms later on the main thread.
                    newsList.remove(item);
                    adapter.refresh();

                    android.os.Handler uiHandler = new Handler(Looper.getMainLooper());
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            BaseActivity baseActivity = (BaseActivity) getActivity();
                            baseActivity.saveNewsWithType(item, false, category.getId());
                            // offset counts these removals, so loadNews moves its next saved-id
                            // slice back by one for each.
                            offset++;
                        }
                    }, 100);
                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeToDeleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void bindViews() {
        backgroundView = rootView.findViewById(R.id.viewBackground);
        // The background starts transparent, and updateBackgroundAlpha fades it in as the list
        // scrolls.
        backgroundView.setAlpha(0f);
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.setViewBackgroundColor(backgroundView, ThemeConfig.dividerColors[ThemeConfig.previousIndex]);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.layoutRefresh);
        progressBar = rootView.findViewById(R.id.progressBar);
        loadMoreProgress = rootView.findViewById(R.id.progressBarLoadMore);
        loadMoreLayout = rootView.findViewById(R.id.loadMore);
        notifyText = rootView.findViewById(R.id.textNotify);
        footerText = rootView.findViewById(R.id.textHomeFooter);
        footerLayout = rootView.findViewById(R.id.layoutHomeFooter);

        AppConfig appConfig = MyApplication.getInstance().getSession().getAppConfig();
        // The footer is used only when the app config has non-blank footer text, and it starts
        // hidden either way.
        if (appConfig == null || MyApplication.getInstance().isBlank(appConfig.getFooterText( ))) {
            footerLayout.setVisibility(View.GONE);
            hasFooter = false;
        } else {
            applyThemeColors();
            footerText.setText(appConfig.getFooterText());

            hasFooter = true;
            footerLayout.setVisibility(View.GONE);
        }

        // Every accent tint comes from the current theme index; onThemeChanged applies them again.
        refreshLayout.setColorSchemeColors(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex]));
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        loadMoreProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
    }

    private void showMessage(String message) {
        // Messages show only while the list is empty; with items on screen the text is dropped and
        // the list stays.
        if (isDetached()) return;

        if (newsList == null || newsList.size() == 0) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(View.VISIBLE);
                    notifyText.setText(message);
                }
            });
        }
    }

    private void showFooter() {
        if (hasFooter && footerLayout != null) {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideFooter() {
        if (hasFooter && footerLayout != null) {
            footerLayout.setVisibility(View.GONE);
        }
    }

    private void showEndOfList() {
        // Also clears isLoading, because the saved branch of loadNews returns here without sending
        // a request.
        hasMore = false;
        isLoading = false;

        loadMoreLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // An empty list gets the empty-data message; otherwise any old message is hidden.
        if (newsList == null || newsList.size() == 0) {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.msg_empty_data);
        } else {
            notifyText.setVisibility(View.GONE);
        }
    }

    private void applyThemeColors() {
        // Does nothing until bindViews has found both footer views.
        if (footerLayout == null || footerText == null) return;

        String bgHex = ThemeConfig.emptyColors[ThemeConfig.previousIndex];
        String textHex = ThemeConfig.placeholderColors[ThemeConfig.previousIndex];

        footerLayout.setBackgroundColor(Color.parseColor(bgHex));
        footerText.setTextColor(Color.parseColor(textHex));
    }

    private void cancelRequest() {
        try {
            // An exception from cancelling is only logged, so callers go on with their reset.
            if (apiService != null) apiService.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateBackgroundAlpha() {
        // For example, scrollOffset 100 gives alpha 0.25 and 400 gives 1; from 401 to 499 alpha is
        // held at 1, and at 500 or more it is left as last set.
        if (scrollOffset <= 400) {
            float alpha = (float) scrollOffset / 400;
            backgroundView.setAlpha(alpha);
        } else if (scrollOffset < 500) {
            backgroundView.setAlpha(1f);
        }
    }

    public void loadNews() {
        // Only one request at a time: a call while loading returns at once.
        if (isLoading) return;

        isLoading = true;
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            isLoading = false;
            // Steps back the page that the scroll listener moved forward, so the same page is
            // asked for on the next try.
            if (page > 1) page--;
            loadMoreLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            showMessage(getString(R.string.msg_network_error));
            return;
        }

        // With nothing listed, the load-more row is hidden and the centre progress bar shows
        // instead.
        if (newsList == null || newsList.size() == 0) {
            loadMoreLayout.setVisibility(View.GONE);
        }

        if (apiService == null) apiService = new ApiClient(getActivity());

        RequestParams params = new RequestParams();
        String requestUrl;

        // screenType selects the endpoint. 2 is search, 5 is pending articles with the user's
        // token, 3 is saved ids paged locally, and any other value is the category index.
        switch (screenType) {
            case 2:
                params.put("keyword", keyword);
                params.put("page", String.valueOf(page));

                // For example, category id 0 sends content_type "all", type "all" and category_id
                // 0, while id 7 with type 2 sends content_type "2", an empty type and category_id
                // 7.
                String contentTypeValue = category.getId() < 1 ? "all" : String.valueOf(category.getType());
                String categoryValue = category.getId() < 1 ? "all" : "";
                int categoryId = category.getId();

                params.put("content_type", contentTypeValue);
                params.put("type", categoryValue);
                params.put("category_id", String.valueOf(categoryId));

                // update_at is sent only when the cursor is neither blank nor "0", so a fresh list
                // asks for its first items.
                if (!(MyApplication.getInstance().isBlank(lastUpdateAt) || lastUpdateAt.equals("0"))) {
                    params.put("update_at", lastUpdateAt);
                }

                requestUrl = ApiHelper.buildApiUrl("v1/article/search");
                break;
            case 5:
                ItemUser user = MyApplication.getInstance().getSession().getUser();
                // Without a signed-in user, the request goes without access_token.
                if (user != null) params.put("access_token", user.getAccessToken());
                if (!(MyApplication.getInstance().isBlank(lastUpdateAt) || lastUpdateAt.equals("0"))) {
                    params.put("update_at", lastUpdateAt);
                }

                requestUrl = ApiHelper.buildApiUrl("v1/article/pending");
                break;
            case 3:
                // Ids saved under this category id; with none, the list ends with the empty-data
                // message. The local pageSize below hides the field that handleResponse uses.
                ArrayList<String> ids = PrefsHelper.getNewsIds(getActivity(), category.getId());
                if (ids == null || ids.size() == 0) {
                    showEndOfList();
                    return;
                }

                // Saved news ids are requested ten per page.
                int pageSize = 10;
                // Saved ids are sliced locally. For example, page 3 with 25 ids gives start 20,
                // and end 30 is clipped to 25, so 5 ids are sent. Page 4 gives start 30, which is
                // at least the clipped end, so the list ends. The ids a swipe has removed since
                // page 1 (offset) move the start back, as the later ids moved up.
                int startIndex = (page - 1) * pageSize - offset;
                int endIndex = startIndex + pageSize;
                if (endIndex > ids.size()) endIndex = ids.size();

                // A start at or past the clipped end means every saved id has already been sent.
                if (startIndex >= endIndex) {
                    showEndOfList();
                    return;
                }

                List<String> pageIds = ids.subList(startIndex, endIndex);
                // A second end-of-list check, for an empty slice.
                if (pageIds.size() == 0) {
                    showEndOfList();
                    return;
                }

                // The ids go as one comma-separated news_id value, for example "4,9,12".
                String joinedIds = TextUtils.join(",", pageIds);
                if (joinedIds == null) joinedIds = "";

                params.put("news_id", joinedIds);

                requestUrl = ApiHelper.buildApiUrl("v1/article/listsave");
                break;
            default:
                // The category branch sends no page number; the update_at cursor alone moves it
                // forward.
                params.put("category_id", String.valueOf(category.getId()));
                params.put("type", String.valueOf(category.getType()));
                params.put("style", String.valueOf(category.getStyle()));

                if (!(MyApplication.getInstance().isBlank(lastUpdateAt) || lastUpdateAt.equals("0"))) {
                    params.put("update_at", lastUpdateAt);
                }

                requestUrl = ApiHelper.buildApiUrl("v1/article/index");
                break;
        }

        // Numbering each request lets the success handler spot replies that a refresh or search
        // has made stale.
        final int request = ++requests;
        apiService.request(false, requestUrl, params, new ApiClient.ApiCallback() {

            @Override
            public void onFailure(int resultCode) {
                // The failed page is stepped back, so the next scroll asks for it again.
                if (page > 1) page--;
                if (getActivity() == null || isDetached()) {
                    isLoading = false;
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);
                        // The error text appears only when the list is empty.
                        showMessage(getString(R.string.msg_network_error));
                    }
                });

                // Cleared on the callback thread, without waiting for the posted UI work.
                isLoading = false;
            }

            @Override
            public void onSuccess(int resultCode, String result) {
                // With no activity, or while detached, the response is dropped but isLoading is
                // still cleared, so the next load runs.
                if (getActivity() == null || isDetached()) {
                    isLoading = false;
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh or search has sent a newer request since: this page was for the old list.
                        if (request != requests || getActivity() == null) return;
                        handleResponse(result);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);
                        // Only a current reply clears isLoading here; a refresh or search that
                        // made an older reply stale has already cleared it before starting its own
                        // request.
                        isLoading = false;
                    }
                });
            }
        });
    }

    /**
     * This runs on the UI thread, posted from the ApiClient callback, so its runOnUiThread calls
     * run at once.
     */
    private void handleResponse(String responseString) {
        // A blank body and one that does not parse as a JSON object both count as no data.
        if (MyApplication.getInstance().isBlank(responseString)) {
            showMessage(getString(R.string.msg_empty_data));
            return;
        }

        JSONObject jsonResponse = JsonParser.parseJsonObject(responseString.trim());
        if (jsonResponse == null) {
            showMessage(getString(R.string.msg_empty_data));
            return;
        }

        // Any parsed reply hides the old message, even one whose status then brings a new message.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyText.setVisibility(View.GONE);
            }
        });

        int status = JsonParser.optInt(jsonResponse, "status");
        // A non-200 status shows the server's msg text, but only while the list is empty.
        if (status != 200) {
            showMessage(JsonParser.optString(jsonResponse, "msg"));
            return;
        }

        JSONObject resultObj = JsonParser.optJsonObject(jsonResponse, "result");
        // The items are read from result.data.
        JSONArray dataArray = JsonParser.optJsonArray(resultObj, "data");

        ArrayList<ItemNews> parsedList = JsonParser.parseNewsList(dataArray);
        if (parsedList == null || parsedList.size() == 0) {
            // An empty page after earlier items marks the end; with nothing listed, it shows the
            // empty-data message and hasMore stays set.
            if (newsList != null && newsList.size() != 0) {
                hasMore = false;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideFooter();
                        showMessage(getString(R.string.msg_empty_data));
                    }
                });
            }

            return;
        }

        // The first non-empty page sets the full-page size: if it held 10 items, a later page of 7
        // clears hasMore and stops scroll paging.
        if (pageSize == 0) pageSize = parsedList.size();
        // The last item's update time becomes the cursor for the next request.
        lastUpdateAt = parsedList.get(parsedList.size() - 1).getUpdateAt();

        hasMore = parsedList.size() >= pageSize;
        // Only a null list is replaced; otherwise the items are appended to the list the adapter
        // was given.
        if (newsList == null) newsList = new ArrayList<>();

        // The list grows on the UI thread, just before the adapter is told; its length before
        // appending tells a first fill (0) from an appended page.
        if (adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    previousCount = newsList.size();
                    newsList.addAll(parsedList);
                    if (previousCount == 0) {
                        hideFooter();
                        adapter.refresh();

                        // After a first fill, the footer is shown when the list can still scroll
                        // down.
                        if (recyclerView.canScrollVertically(1)) showFooter();
                    } else {
                        // Appended pages are announced as an inserted range; for example, 10 old
                        // and 7 new items give start 10 and count 7.
                        adapter.notifyItemRangeInserted(previousCount, newsList.size() - previousCount);
                    }
                }
            });
        }
    }

    /**
     * Resets the list, cursor and paging for a new keyword and shows the spinner, but sends no
     * request itself; offset and pageSize are kept.
     */
    public void search(String query) {
        keyword = query;
        lastUpdateAt = "";

        // The pending request is cancelled and isLoading is cleared, so the next loadNews is not
        // blocked.
        cancelRequest();

        isLoading = false;
        hasMore = true;
        page = 1;

        if (newsList != null) newsList.clear();
        if (adapter != null) adapter.refresh();

        hideFooter();
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the theme colors again to the adapter, spinners and footer; does nothing before the
     * view exists or once the fragment is no longer added.
     */
    public void onThemeChanged() {
        if (rootView == null || !isAdded()) return;

        if (adapter != null) adapter.refresh();
        if (refreshLayout != null) refreshLayout.setColorSchemeColors(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex]));
        // bindViews sets loadMoreProgress together with progressBar, so this one null check covers
        // both.
        if (progressBar != null) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
            loadMoreProgress.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        }

        applyThemeColors();
    }
}
