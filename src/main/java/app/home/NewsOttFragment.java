/*
 * Shows a scrolling list of news items for one category, or search results, fetched page by page
 * from a JSON API. Setup starts when initialize is called: after a delay it waits for the view,
 * binds views, reads the arguments, builds the RecyclerView and starts the first load unless this
 * is a search screen. loadNews keeps one request in flight, guarded by isLoading, and each reply
 * goes through handleResponse, which appends parsed items to newsList, the same list the adapter
 * shows. Scrolling near the end and pulling to refresh both call loadNews, with page, lastUpdateAt
 * and hasMore carrying the paging state between requests.
 */
package app.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.adapter.NewsAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.GridSpacingDecoration;

public class NewsOttFragment extends Fragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    private TextView textNotify;
    private TextView textFooter;
    private LinearLayout loadMoreLayout;
    private View rootView;
    private NewsAdapter newsAdapter;
    private GridLayoutManager layoutManager;

    /**
     * Read from the TYPE_SCREEN argument, defaulting to 1; the value 2 marks a search screen,
     * which uses the search endpoint and waits for an outside loadNews call.
     */
    private int screenType;
    private ItemHomeCategory category;
    /**
     * Shared with the adapter; it is cleared on refresh and otherwise only grows by appended
     * pages.
     */
    private ArrayList<ItemNews> newsList = new ArrayList<>();
    private ApiClient apiService;

    /**
     * hasMore stops scroll loads once a page comes back shorter than the first page, or empty;
     * isLoading keeps loadNews to one request at a time.
     */
    private boolean hasMore = true, isLoading = false;
    /**
     * Counts requests sent; each callback keeps its own number so a reply can tell whether a newer
     * request has gone out since.
     */
    private int requests = 0;
    /**
     * Set once by initialize; it also gates the toasts, so none are shown for a fragment that was
     * never initialized.
     */
    private boolean isStarted = false;
    private String keyword = "";
    /**
     * Cursor for the index endpoint: the update time of the last item received, sent as update_at
     * so the next request continues after it; blank or "0" means start from the top.
     */
    private String lastUpdateAt = "";
    /**
     * Size of the first non-empty page, used as the expected page size: with 20 first, a later
     * page of 12 sets hasMore false while another 20 keeps it true.
     */
    private int firstPageSize = 0;
    /**
     * Only sent to the search endpoint; raised by scroll loads and lowered again when a load fails
     * or cannot start.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is made, rootView stays null, and the task posted by
        // initialize keeps re-posting itself every second.
        if (container == null) return null;
        rootView = inflater.inflate(R.layout.fragment_news_ott, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops the in-flight request, if any, as the fragment goes away; errors from the cancel
        // are swallowed inside cancelRequest.
        cancelRequest();
        super.onDestroy();
    }

    public void initialize() {
        // Repeated calls return here, so setup and the first load happen at most once per fragment
        // instance.
        if (isStarted) return;
        isStarted = true;

        // The work is posted to the main looper after 200 ms rather than run inline, so initialize
        // can be called before the view exists.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView == null) {
                    Logger.log("NewsFragmentOTT", "rootView = null");
                    // Waits for onCreateView without blocking the main thread, then tries again.
                    new Handler(Looper.getMainLooper()).postDelayed(this, 1000);
                    return;
                }
                // A fragment removed before the delay ran has no activity left to set up.
                if (!isAdded()) return;

                // Order matters: views must be bound before readArguments builds the RecyclerView
                // and starts loading, and before setupRefresh attaches its listener to
                // refreshLayout.
                bindViews();
                readArguments();
                setupRefresh();
            }
        }, 200);
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the cursor makes the next index request start from the newest items
                // instead of continuing after the old last one.
                lastUpdateAt = "";
                if (newsList != null) newsList.clear();
                if (newsAdapter != null) newsAdapter.notifyDataSetChanged();

                hasMore = true;
                page = 1;
                // The pending request would fill the cleared list with its older page, so it is
                // dropped and the refresh loads at once.
                cancelRequest();
                // isLoading is cleared by hand here, otherwise loadNews would still see the
                // cancelled request's flag and return without loading.
                isLoading = false;
                loadNews();
            }
        });
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // With no arguments nothing past this point runs: no category, no RecyclerView and no
        // load.
        if (bundle == null) return;

        screenType = bundle.getInt("TYPE_SCREEN", 1);
        keyword = bundle.getString("keyword", "");

        // The category under "result" drives everything later: its style picks the grid, and its
        // id and type go into each request, so without it the fragment stays empty.
        category = bundle.getParcelable("result");
        if (category == null) return;

        setupRecyclerView();

        // search screens load only on demand
        if (screenType == 2) return;

        loadNews();
    }

    private void bindViews() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshLayout = rootView.findViewById(R.id.layoutRefresh);
        progressBar = rootView.findViewById(R.id.progressBar);
        loadMoreLayout = rootView.findViewById(R.id.loadMore);
        textNotify = rootView.findViewById(R.id.textNotify);
        textFooter = rootView.findViewById(R.id.textHomeFooter);
        AppConfig info = MyApplication.getInstance().getSession().getAppConfig();
        // The footer is shown only when the app config exists and has non-blank footer text.
        if (info == null || MyApplication.getInstance().isBlank(info.getFooterText())) {
            textFooter.setVisibility(View.GONE);
        } else {
            textFooter.setText(info.getFooterText());
            textFooter.setVisibility(View.VISIBLE);
        }
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.bg_color_actionbar));

        ((BaseActivity) getActivity()).applyBackgroundColor(rootView);
    }

    private void cancelRequest() {
        try {
            // Any exception from cancelling is printed and swallowed so onDestroy and a refresh
            // carry on.
            if (apiService != null) apiService.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs on the UI thread, posted from the callback, so its runOnUiThread calls run at once.
     */
    private void handleResponse(final String response) {
        // A blank reply only shows the notice and a toast when nothing is listed yet; with items
        // on screen it is ignored and hasMore is left as it was.
        if (MyApplication.getInstance().isBlank(response)) {
            if (newsList == null || newsList.size() == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textNotify.setVisibility(View.VISIBLE);
                        if (isStarted)
                            ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                    }
                });
            }
            return;
        } else {
            // Unparseable JSON gives a toast but leaves textNotify and the list untouched.
            JSONObject object = JsonParser.parseJsonObject(response.trim());
            if (object == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isStarted)
                            ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                    }
                });
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textNotify.setVisibility(View.GONE);
                }
            });


            // Any status other than 200 shows the server's msg only while the list is empty; later
            // pages fail without notice.
            int status = JsonParser.optInt(object, "status");
            if (status != 200) {
                final String message = JsonParser.optString(object, "msg");
                if (newsList == null || newsList.size() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isStarted)
                                ((BaseActivity) getActivity()).showToastMessage(message);
                        }
                    });
                }
                return;
            }

            JSONObject result = JsonParser.optJsonObject(object, "result");
            JSONArray dataArray = JsonParser.optJsonArray(result, "data");
            // Items come from result.data; a null list is handled below in the same way as a page
            // with no entries.
            final ArrayList<ItemNews> items = JsonParser.parseNewsList(dataArray);

            if (items == null || items.size() == 0) {
                if (newsList == null || newsList.size() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textNotify.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // An empty page after earlier pages means the end was reached, which stops
                    // further scroll loads.
                    hasMore = false;
                }
            } else {
                if (firstPageSize == 0) firstPageSize = items.size();
                // The last item's update time becomes the cursor for the next index request.
                lastUpdateAt = items.get(items.size() - 1).getUpdateAt();
                hasMore = items.size() >= firstPageSize;
                if (newsList == null) newsList = new ArrayList<>();

                if (newsAdapter != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            newsList.addAll(items);
                            newsAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    private void setupRecyclerView() {
        int spanCount = 1;
        // Style 2 gives a two-column grid with spacing between cells; any other style gives one
        // column. The span count and style are also passed to the adapter.
        if (category.getStyle() == 2) {
            spanCount = 2;
        }
        layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The adapter shares newsList itself, which is why handleResponse only appends and
        // notifies, both on the UI thread.
        newsAdapter = new NewsAdapter(getActivity(), newsList, spanCount, category.getStyle());

        if (spanCount > 1) {
            int spacingPixels = getResources().getDimensionPixelOffset(R.dimen.dimen_5);
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacingPixels, spanCount));
        }

        recyclerView.setAdapter(newsAdapter);
        newsAdapter.setListener(new NewsAdapter.OnNewsActionListener() {
            @Override
            public void onItemClick(ItemNews newsItem) {
                // A click with no activity attached ends here without opening anything.
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).openNewsDetail(newsItem);
            }

            @Override
            public void onShareClick(ItemNews newsItem) {

            }

            @Override
            public void onCommentClick(ItemNews newsItem) {
                ((BaseActivity) getActivity()).openComments(newsItem);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll events are ignored while a load runs, after the last page, or before a
                // layout manager or list exists.
                if (isLoading || !hasMore || layoutManager == null || newsList == null) return;
                int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                // Loads when the last fully visible row is among the final two: with 20 items,
                // position 18 or 19 triggers the next page.
                if (lastVisibleItemPosition >= (newsList.size() - 2)) {
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    page++;
                    loadNews();
                }
            }
        });
    }

    public void loadNews() {
        // A second call while a request is pending returns at once; isLoading is cleared again by
        // the callbacks or the no-network branch.
        if (isLoading) return;
        isLoading = true;
        // With no network the load is abandoned without a message, and isLoading and the page are
        // reset so a later load can run and asks for the same page.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            isLoading = false;
            if (page > 1) page--;
            loadMoreLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // The load-more row is hidden for a first load, leaving the pull-to-refresh spinner as the
        // only indicator.
        if (newsList == null || newsList.size() == 0)
            loadMoreLayout.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);


        // One ApiClient is created on first use and kept in the field, so cancelRequest reaches
        // the client that sent the requests.
        if (apiService == null)
            apiService = new ApiClient(getActivity());
        String api = "v1/article/index";

        RequestParams params = new RequestParams();
        // Search sends keyword and page, with type "all" when the category id is below 1 and an
        // empty type otherwise; the index endpoint sends category id, type and style and pages by
        // update_at instead of page.
        if (screenType == 2) {
            api = "v1/article/search";
            params.put("keyword", keyword);
            params.put("page", String.valueOf(page));
            params.put("content_type", String.valueOf(category.getType()));
            params.put("type", category.getId() < 1 ? "all" : "");
        } else {
            params.put("category_id", String.valueOf(category.getId()));
            params.put("type", String.valueOf(category.getType()));
            params.put("style", String.valueOf(category.getStyle()));

            if (!MyApplication.getInstance().isBlank(lastUpdateAt) && !lastUpdateAt.equals("0")) {
                params.put("update_at", lastUpdateAt);
            }
        }


        // The number is captured before sending so onSuccess can compare it with requests when the
        // reply is handled.
        final int request = ++requests;
        apiService.request(false, ApiHelper.buildApiUrl(api), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int code) {
                // Lowering page here means a failed scroll load is asked for again with the same
                // page; page never drops below 1.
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
                        // The network error toast appears only while nothing is listed, so a
                        // failed later page just hides the spinners.
                        if (newsList == null || newsList.size() == 0) {
                            if (isStarted)
                                ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                        }

                    }
                });
                isLoading = false;
            }

            @Override
            public void onSuccess(int code, String response) {
                // Responses that arrive after the fragment has lost its activity are dropped, and
                // isLoading is cleared so a later load can run.
                if (getActivity() == null || isDetached()) {
                    isLoading = false;
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh has sent a newer request since: this page was for the old list.
                        if (request != requests || getActivity() == null) return;
                        // handleResponse runs before the spinners are hidden and isLoading is
                        // cleared, so no scroll load can start while this page is being appended.
                        handleResponse(response);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);
                        isLoading = false;
                    }
                });
            }
        });
    }

    /**
     * Returns null until readArguments has found a category in the arguments.
     */
    public ItemHomeCategory getCategory() {
        return category;
    }

}
