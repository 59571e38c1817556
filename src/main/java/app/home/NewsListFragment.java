/*
 * Shows a paged, pull-to-refresh list of news items for one category, loaded in one of three modes
 * chosen by the screen type argument. The modes are a category feed paged by the update time of
 * the last item, a keyword search paged by page number, and a saved list whose stored ids are
 * paged on the device. Setup runs once through initOnce, which binds views, reads arguments,
 * builds the grid and starts the first load, waiting for the view if needed. Scrolling to the
 * bottom raises the page and calls loadNews, whose callback hands the body to handleResponse,
 * which appends items on the UI thread to the list the adapter shares. The isLoading and hasMore
 * flags gate every load, and comments are read in a bottom sheet and written through a separate
 * dialog.
 */
package app.home;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.adapter.NewsAdapter;
import app.callback.ClickCallback;
import app.callback.CommentNewsCallback;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.NewsDetailBottomSheet;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.SwipeActionCallback;

public class NewsListFragment extends Fragment {

    /**
     * Set by initOnce when the view is not yet created; onViewCreated runs it to finish setup.
     */
    private ClickCallback readyListener;
    /**
     * Faded from 0 toward full opacity by updateBackgroundAlpha as the list scrolls.
     */
    private View backgroundView;
    private View rootView;

    /**
     * Shared by reference with newsAdapter, so every add, clear or remove here changes what the
     * adapter shows; the code changes it on the UI thread and then tells the adapter.
     */
    private ArrayList<ItemNews> newsList = new ArrayList<>();
    private NewsAdapter          newsAdapter;
    private ItemHomeCategory     category;
    /**
     * Latest comment sheet opened from the main list, kept so a sent comment and login results can
     * reach it while it shows.
     */
    private NewsDetailBottomSheet commentSheet;

    /**
     * Input of the most recently opened send dialog; sendComment reads and clears this one.
     */
    private EditText commentInput;

    /**
     * 1, the default, loads the category feed, 2 the keyword search and 3 the saved list; see
     * loadNews.
     */
    private int     screenType;
    private String  categoryType;
    /**
     * hasMore stops load-more once a page comes back short or empty, isLoading blocks a second
     * request while one is pending, and initialized, set by initOnce, lets error toasts show.
     */
    private boolean hasMore = true, isLoading, initialized;
    /**
     * True only when the settings give a non-blank footer text; showFooter and hideFooter do
     * nothing otherwise.
     */
    private boolean hasFooter;

    private String  keyword       = "";
    /**
     * Feed cursor: the update time of the last item received, sent as update_at on the next feed
     * request; empty or "0" sends none.
     */
    private String  lastUpdateAt  = "";
    /**
     * Item count of the first non-empty batch; later batches shorter than this end paging. The
     * saved-list branch in loadNews uses its own local value of 10 instead.
     */
    private int     pageSize      = 0;
    /**
     * Next page to request; load-more raises it first and a failed or offline load lowers it
     * again, never below 1.
     */
    private int     page          = 1;
    private int     pendingCount  = 0;
    /**
     * List size before the latest batch was appended; zero marks the first batch.
     */
    private int     previousCount = 0;
    /**
     * Number of saved items swiped away since the last refresh; it moves back where the next saved
     * page starts.
     */
    private int     offset        = 0;

    private ProgressBar   progressBar;
    private TextView      notifyText;
    private TextView      footerText;
    private LinearLayout  footerLayout, loadMoreLayout;
    private RecyclerView  recyclerView;
    private RecyclerView  featureRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ApiClient apiClient;

     /**
      * Sum of every vertical scroll delta, so how far the list has scrolled from the top in
      * pixels; drives the background alpha.
      */
     int totalScrollY = 0;

    /**
     * Opens a dialog for writing a comment. With a comment given, the hint names its author and
     * the send goes out as a reply to it; with null it is a top-level comment on news. Each call
     * makes a new dialog and replaces commentInput.
     */
    public void showCommentDialog(ItemComment comment, ItemNews news) {
        View sheet = getLayoutInflater().inflate(R.layout.layout_send_comment_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
        dialog.setContentView(sheet);

        ImageView closeButton = dialog.findViewById(R.id.buttonCloseCommentBottomSwipe);
        TextView sendButton = dialog.findViewById(R.id.buttonSendCommentBottomSwipe);
        commentInput = dialog.findViewById(R.id.editMessage);

        if (comment != null) {
            String hint = String.format(Locale.ENGLISH, getString(R.string.comment_send_reply_hint), comment.getUser().getName());
            commentInput.setHint(hint);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after sending; the input is cleared only when the server
                // call returns a result.
                sendComment(comment, news);
            }
        });

        dialog.show();
    }

    /**
     * Checks input and then network, each failing with a toast and no request, then shows a
     * waiting indicator and posts the comment. Both callbacks return early once the fragment has
     * no activity or is detached, and otherwise switch to the UI thread to touch views.
     */
    private void sendComment(ItemComment reply, ItemNews news) {

        String contents = commentInput.getText().toString().trim();
        if (MyApplication.getInstance().isBlank(contents)) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_comment_empty);
            return;
        }

        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            return;
        }

        ((BaseActivity) getActivity()).showLoadingWaiting(true, null);

            // A null parent id makes the comment top-level.
            String parentId = reply != null ? String.valueOf(reply.getId()):null;

        ApiHelper.addComment(getActivity(), news, contents, parentId, new ApiHelper.CommentCallback() {
            @Override
            public void onResult(int status, String msg, ItemComment itemComment) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears the input and shows the server message for every status.
                        commentInput.setText("");
                        ((BaseActivity) getActivity()).hideKeyboard(commentInput);
                        ((BaseActivity) getActivity()).dismissLoading();
                        ((BaseActivity) getActivity()).showToastMessage(msg);
                        // Only status 200 with an open sheet and a returned comment refreshes the
                        // sheet, 200 ms later; any other result leaves it as it was.
                        if (status == 200 && commentSheet != null) {
                            if (commentSheet.isShowing() && itemComment != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentSheet.updateFragments();
                                    }
                                }, 200);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int status, String msg) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).dismissLoading();
                        ((BaseActivity) getActivity()).hideKeyboard(commentInput);
                        // Status -1010 shows a toast and opens the login screen with request code
                        // 401, whose result comes back through onActivityResult; any other error
                        // shows a dialog with the message.
                        if (status != -1010) {
                            ((BaseActivity) getActivity()).showNotificationDialog(msg);
                        } else {
                            ((BaseActivity) getActivity()).showToastMessage(msg);
                            ((BaseActivity) getActivity()).launchActivityForResult(UserLoginActivity.class, 401);
                        }
                    }
                });

            }
        });
    }

    /**
     * Drops every pending request of the shared client; used on refresh and on destroy. Any
     * exception is printed and swallowed so neither caller fails.
     */
    private void cancelRequests() {

        try {
            if (apiClient != null) {
                apiClient.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps scroll distance to background alpha. The limit is 400 px, or 30 when the feature list
     * shows. Up to the limit alpha is distance over limit: 200 with the feature list hidden gives
     * 0.5, 15 with it shown gives 0.5. Past the limit and below 500 alpha is 1. From 500 on no
     * branch runs and the last alpha stays.
     */
    private void updateBackgroundAlpha() {

        Logger.log("recyclerView_onScrolled_A", " scrollDyTotal = " + totalScrollY);

        int scrollDyMaxAlpha = 400;

        if (featureRecyclerView.getVisibility() == View.VISIBLE) {
            scrollDyMaxAlpha = 30;
        }

        if (totalScrollY <= scrollDyMaxAlpha) {

            float alpha = (float) totalScrollY / scrollDyMaxAlpha;

            Logger.log("recyclerView_onScrolled_A2", " alpha = " + alpha + " _ scrollDyTotal = " + totalScrollY);

            backgroundView.setAlpha(alpha);

        } else if (totalScrollY < 200) {

            Logger.log("recyclerView_onScrolled_A3", " alpha = " + 1.0f + " _ scrollDyTotal = " + totalScrollY);

            backgroundView.setAlpha(1.0F);



        } else if (totalScrollY < 300) {

            Logger.log("recyclerView_onScrolled_A4", " alpha = " + 1.0f + " _ scrollDyTotal = " + totalScrollY);

            backgroundView.setAlpha(1.0F);


        } else if (totalScrollY < 500) {

            Logger.log("recyclerView_onScrolled_A5", " alpha = " + 1.0f + " _ scrollDyTotal = " + totalScrollY);

            backgroundView.setAlpha(1.0F);


        }
    }

    /**
     * Re-applies the current theme colors to the feature list, the main list and the footer; does
     * nothing before the view exists or without an activity.
     */
    public void refreshContent() {

        if (rootView == null || getActivity() == null) {
            return;
        }

        if (featureRecyclerView != null) {
            RecyclerView.Adapter featureAdapter = featureRecyclerView.getAdapter();
            if (featureAdapter != null) {
                if (featureAdapter instanceof NewsAdapter) {
                    ((NewsAdapter) featureAdapter).refreshTheme();
                } else {
                    // Adapters other than NewsAdapter just rebind all items.
                    featureAdapter.notifyDataSetChanged();
                }
            }
        }

        if (newsAdapter != null) {
            newsAdapter.refreshTheme();
        }

        applyFooterColors();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commentSheet != null && commentSheet.isShowing()) {
            commentSheet.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Parses one page on a background thread and posts every view and list change to the UI thread. An
     * empty body, text that is not JSON, or a status other than 200 only shows a message when the
     * list is still empty.
     */
    private void handleResponse(String result) {

        // Blank body: an empty list shows the empty message; a non-empty list and hasMore are left
        // as they are.
        if (MyApplication.getInstance().isBlank(result)) {
            if (newsList == null || newsList.size() == 0) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyText.setVisibility(View.VISIBLE);
                        notifyText.setText(R.string.msg_empty_data);
                        if (initialized) {
                            ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                        }
                    }
                });
            }
        } else {

            JSONObject apiResponse = JsonParser.parseJsonObject(result.trim());
            // Text that does not parse only toasts, and leaves the notify text as it was.
            if (apiResponse == null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (initialized) {
                            ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                        }
                    }
                });

            } else {

                // Any parsed response hides the notify text before the status is checked.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyText.setVisibility(View.GONE);
                    }
                });

                boolean isSuccess = JsonParser.optInt(apiResponse, "status") == 200;

                // A failure keeps the list; the server message is shown only when nothing has
                // loaded yet.
                if (!isSuccess) {
                    String msg = JsonParser.optString(apiResponse, "msg");
                    if (newsList == null || newsList.size() == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyText.setVisibility(View.VISIBLE);
                                notifyText.setText(msg);
                                if (initialized) {
                                    ((BaseActivity) getActivity()).showToastMessage(msg);
                                }
                            }
                        });
                    }
                    return;
                }

                JSONObject resultObject = JsonParser.optJsonObject(apiResponse, "result");
                JSONArray results = JsonParser.optJsonArray(resultObject, "data");

                ArrayList<ItemNews> itemNewsList = JsonParser.parseNewsList(results);

                // An empty batch on an empty list shows the empty message; on a non-empty list it
                // just ends paging.
                if (itemNewsList == null || itemNewsList.size() == 0) {

                    if (newsList == null || newsList.size() == 0) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideFooter();
                                notifyText.setVisibility(View.VISIBLE);
                                notifyText.setText(R.string.msg_empty_data);
                            }
                        });
                    } else {
                        hasMore = false;
                    }

                } else {

                    // on the first page of a news screen, a leading "feature" item is shown separately
                    if (newsList.size() == 0) {
                        if (screenType == 1) {
                            // Style 3 never splits off a feature item; for other styles only a
                            // first item whose content type is feature moves to the feature list,
                            // and its update time becomes the cursor.
                            if (category.getStyle() != 3) {

                                if (itemNewsList.get(0).getContentType().equals("feature")) {
                                    final ItemNews feature = itemNewsList.get(0);
                                    lastUpdateAt = feature.getUpdateAt();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFeatureNews(feature);
                                        }
                                    });
                                    // Removed before pageSize is taken, so the feature item does
                                    // not count toward a full page: a first page of 21 with a
                                    // feature item sets pageSize to 20.
                                    itemNewsList.remove(0);
                                }
                            }
                        }
                    }

                    if (pageSize == 0) {
                        pageSize = itemNewsList.size();
                    }

                    if (itemNewsList.size() > 0) {
                        // The cursor moves to the last item of this batch, replacing any feature
                        // item's time.
                        lastUpdateAt = itemNewsList.get(itemNewsList.size() - 1).getUpdateAt();
                    }

                    // Example: with pageSize 20, a later batch of 12 sets hasMore false and
                    // load-more stops; a batch of 20 keeps it true.
                    hasMore = itemNewsList.size() >= pageSize;

                    if (newsList == null) {
                        newsList = new ArrayList<>();
                    }

                    // previousCount and the growth of the newsList the adapter shares are set on the
                    // UI thread, just before the adapter is told. Zero means this was the first
                    // batch.
                    if (newsAdapter != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                previousCount = newsList.size();
                                newsList.addAll(itemNewsList);
                                // First batch: the adapter is refreshed in full and the footer
                                // shows only if the list can already scroll down. Later batches
                                // insert just the new range: 20 old plus 12 new inserts positions
                                // 20 to 31.
                                if (previousCount == 0) {
                                    hideFooter();
                                    newsAdapter.refreshTheme();
                                    if (recyclerView.canScrollVertically(1)) {
                                        showFooter();
                                    }
                                } else {
                                    newsAdapter.notifyItemRangeInserted(previousCount, newsList.size() - previousCount);
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    private void hideFooter() {
        if (hasFooter && footerLayout != null) {
            footerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the main grid from the category style: style 2 uses two columns, style 5 three, every
     * other style one. The adapter gets newsList itself, so later list changes show once the
     * adapter is notified. The scroll listener drives the background fade, the footer and
     * load-more.
     */
    private void setupRecyclerView() {

        int spanCount = 1;
        if (category.getStyle() == 2) {
            spanCount = 2;
        } else if (category.getStyle() == 5) {
            spanCount = 3;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);


        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);


        newsAdapter = new NewsAdapter(getActivity(), newsList, spanCount, category.getStyle());
        int spacingPx = getContext().getResources().getDimensionPixelSize(R.dimen.space_item);
        // Style 1 drops item padding and rounds corners, and on the saved screen also allows swipe
        // to delete; style 3 hides item buttons. Every style gets the same spacing decoration.
        if (category.getStyle() == 1) {
            if (screenType == 3) {
                setupSwipeToDelete();
            }
            newsAdapter.setHasPadding(false);
            newsAdapter.setRoundedCorners(true);

            recyclerView.addItemDecoration(new GridSpacingDecoration(spacingPx, spanCount));
        } else if (category.getStyle() == 3) {

            recyclerView.addItemDecoration(new GridSpacingDecoration(spacingPx, spanCount));
            newsAdapter.setShowButtons(false);
        } else if (category.getStyle() == 5) {

            recyclerView.addItemDecoration(new GridSpacingDecoration(spacingPx, spanCount));

        } else {
            recyclerView.addItemDecoration(new GridSpacingDecoration(spacingPx, spanCount));

        }
        recyclerView.setAdapter(newsAdapter);
        recyclerView.clearFocus();

        // Item taps open the detail through the host activity; comment taps open the comment sheet
        // in this fragment.
        newsAdapter.setListener(new NewsAdapter.OnNewsActionListener() {
            @Override
            public void onItemClick(ItemNews item) {
                // start detail
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).openNewsDetail(item);
            }

            @Override
            public void onCommentClick(ItemNews item) {
                // show comment sheet
                showCommentSheet(item);
            }

            @Override
            public void onShareClick(ItemNews item) {

            }
        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // When scrolling settles at the bottom with no more pages, the footer shows.
                if (!hasMore && !recyclerView.canScrollVertically(1)) {
                    showFooter();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalScrollY += dy;
                updateBackgroundAlpha();

                // Scrolling up hides the footer; reaching the bottom with no more pages shows it
                // and jumps to the last item.
                if (dy < 0) {
                    hideFooter();
                }
                if (!hasMore && !recyclerView.canScrollVertically(1)) {
                    showFooter();
                    recyclerView.scrollToPosition(newsList.size() - 1);
                }

                if (isLoading || !hasMore || newsList == null) {
                    return;
                }

                int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();

                // When the last item is fully visible, the next page is requested under the small
                // loading row; page is raised before loadNews, which lowers it again if the load
                // fails.
                if (lastVisiblePosition >= totalItemCount - 1) {

                    loadMoreLayout.setVisibility(View.VISIBLE);
                    page++;
                    loadNews();
                }
            }


        });
    }

    /**
     * Pull-to-refresh resets every paging value (cursor, page, offset, hasMore), empties the
     * shared list and hides the feature list before loading page one.
     */
    private void setupRefresh() {

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                hideFooter();
                lastUpdateAt = "";

                if (newsList != null) {
                    newsList.clear();
                }

                if (featureRecyclerView != null) {
                    featureRecyclerView.setVisibility(View.GONE);
                }

                if (newsAdapter != null) {
                    newsAdapter.refreshTheme();
                }

                progressBar.setVisibility(View.VISIBLE);
                hasMore = true;
                page = 1;
                offset = 0;
                // A pending page request would fill the cleared list with its older page, so it
                // is dropped and page 1 loads at once.
                cancelRequests();
                isLoading = false;
                loadNews();
            }
        });

        // The pull gesture can start only while the feature list is hidden or fully on screen; the
        // main list's own scroll position is not checked.
        refreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {

                // Hỗ trợ trường hợp có RecyclerView ở trên (ví dụ featureRecyclerView)
                // Nếu có RecyclerView trên đó mà nó chưa được cuộn hết, thì cho phép cuộn ngược lại
                if (featureRecyclerView != null && featureRecyclerView.isShown()) {
                    return !isFullyVisible(featureRecyclerView);
                }

                return false;
            }
        });

    }

    /**
     * Reads screen type, keyword, category and type, then builds the grid and, except for screen
     * type 2, starts the first load under the big spinner. Without arguments or a category nothing
     * is set up and no load starts; screen type 2 waits for a later loadNews call.
     */
    private void readArguments() {

        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }

        screenType = arguments.getInt("TYPE_SCREEN", 1);
        keyword = arguments.getString("keyword", "");
        category = arguments.getParcelable("result");
        if (category == null) {
            return;
        }


        categoryType = arguments.getString("type");

        setupRecyclerView();

        if (screenType == 2) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);

            loadNews();
        }

    }

    /**
     * Shows one item in the feature list through its own one-column adapter in style 3, with
     * buttons hidden and a shadow only for the home type. Its comment tap goes to the host
     * activity, not to the sheet.
     */
    private void showFeatureNews(ItemNews item) {

        ArrayList<ItemNews> featureNewsList = new ArrayList<>();
        featureNewsList.add(item);
        featureRecyclerView.setVisibility(View.VISIBLE);

        NewsAdapter featureAdapter = new NewsAdapter(getContext(), featureNewsList, 1, 3);

        if (categoryType.equals("home")) {
            featureAdapter.setShowShadow(true);
        }
        featureAdapter.setShowButtons(false);

        int spanCount = 1;
        int spacingPx = getContext().getResources().getDimensionPixelSize(R.dimen.space_item);

        // The spacing decoration is added once and kept in featureDecoration, so showing a new
        // feature item after a refresh does not stack spacing.
        if (featureDecoration == null) {
            featureDecoration = new GridSpacingDecoration(spacingPx, spanCount);
            featureRecyclerView.addItemDecoration(featureDecoration);
        }

        GridLayoutManager featureLayoutManager = new GridLayoutManager(getContext(), spanCount);

        featureRecyclerView.setLayoutManager(featureLayoutManager);
        featureRecyclerView.setAdapter(featureAdapter);

        featureAdapter.setListener(new NewsAdapter.OnNewsActionListener() {
            @Override
            public void onItemClick(ItemNews item) {
                // start detail
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).openNewsDetail(item);
            }

            @Override
            public void onCommentClick(ItemNews item) {
                ((BaseActivity) getActivity()).openComments(item);
            }

            @Override
            public void onShareClick(ItemNews item) {

            }
        });

    }

    private GridSpacingDecoration featureDecoration;

    /**
     * A left swipe on the saved list removes the item from the shared list at once and, 100 ms
     * later, passes it with false and the category id to the activity's saveNewsWithType, then
     * raises offset so the next saved page starts one id earlier.
     */
    private void setupSwipeToDelete() {

        SwipeActionCallback swipeCallback = new SwipeActionCallback(getActivity(), 0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                int position = viewHolder.getBindingAdapterPosition();
                ItemNews newsItem = newsList.get(position);

                if (direction == ItemTouchHelper.LEFT) {
                    // Xử lý xóa
                    newsList.remove(newsItem);
                    newsAdapter.refreshTheme();

                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) getActivity()).saveNewsWithType(newsItem, false, category.getId());
                            offset++;
                        }
                    }, 100);

                }
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Must run after the view exists and before readArguments, which uses the views found here.
     * Colors come from the theme arrays at ThemeConfig.previousIndex.
     */
    private void bindViews() {

        backgroundView = rootView.findViewById(R.id.viewBackground);
        backgroundView.setAlpha(0f);
        ((BaseActivity) getActivity()).setViewBackgroundColor(backgroundView, ThemeConfig.dividerColors[ThemeConfig.previousIndex]);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        featureRecyclerView = rootView.findViewById(R.id.recyclerViewFeature);

        refreshLayout = rootView.findViewById(R.id.layoutRefresh);

        progressBar = rootView.findViewById(R.id.progressBar);
        loadMoreLayout = rootView.findViewById(R.id.loadMore);
        notifyText = rootView.findViewById(R.id.textNotify);
        footerText = rootView.findViewById(R.id.textHomeFooter);
        footerLayout = rootView.findViewById(R.id.layoutHomeFooter);

        // The footer is enabled only with a non-blank footer text in the session settings, and
        // starts hidden either way until the bottom is reached.
        AppConfig settings = MyApplication.getInstance().getSession().getSettings();
        if ((settings == null) || MyApplication.getInstance().isBlank(settings.getFooterText())) {
            footerLayout.setVisibility(View.GONE);
            hasFooter = false;
        } else {
            applyFooterColors();
            footerText.setText(settings.getFooterText());
            hasFooter = true;
            footerLayout.setVisibility(View.GONE);
        }

        refreshLayout.setColorSchemeColors(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex]));

    }

    /**
     * True only when the view's on-screen part has its full width and height, so a clipped or
     * scrolled-away view gives false.
     */
    private boolean isFullyVisible(View view) {
        Rect rect = new Rect();
        boolean isVisible = view.getGlobalVisibleRect(rect);
        return isVisible && view.getHeight() == rect.height() && view.getWidth() == rect.width();
    }

    private void showFooter() {
        if (hasFooter && footerLayout != null) {
            footerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs setup once: the flag is set at the first call, so later calls return at once. After 200
     * ms it binds views, reads arguments and sets up refresh in that order; if the view does not
     * exist yet, the same steps wait in readyListener for onViewCreated.
     */
    public void initOnce() {

        if (initialized) {
            return;
        }
        initialized = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootView == null) {
                    setReadyListener(new ClickCallback() {
                        @Override
                        public void onClick() {
                            bindViews();
                            readArguments();
                            setupRefresh();
                        }
                    });
                    return;
                }

                bindViews();
                readArguments();
                setupRefresh();
            }
        }, 200);
    }

    /**
     * Sends one request for the current page, with the form chosen by screen type; isLoading
     * blocks overlapping calls and is cleared on every exit. Offline, it undoes the page raise and
     * shows the network message without a request.
     */
    public void loadNews() {

        if (isLoading) {
            return;
        }
        isLoading = true;

        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            isLoading = false;
            if (page > 1) page--;
            loadMoreLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.msg_network_error);
            return;
        }

        // On an empty list the big spinner shows instead of the load-more row.
        if (newsList == null || newsList.size() == 0) {
            loadMoreLayout.setVisibility(View.GONE);
        }

        // One client is made on first use and reused, so cancelRequests can drop all its requests.
        if (apiClient == null) {
            apiClient = new ApiClient(getActivity());
        }

        String urlRequest;
        RequestParams params = new RequestParams();

        // Search: a category id below 1 sends content_type and type as all; otherwise it sends the
        // category's type and an empty type.
        if (screenType == 2) {

            params.put("keyword", keyword);
            params.put("page", String.valueOf(page));
            params.put("content_type",
                    (category.getId() < 1)
                            ? "all"
                            : String.valueOf(category.getType()));
            params.put("type",
                    (category.getId() < 1)
                            ? "all" : "");
            params.put("category_id", String.valueOf(category.getId()));

            urlRequest = ApiHelper.buildApiUrl("v1/article/search");

        } else if (screenType == 3) {

            // Saved news is paged on the device: ten stored ids per page are sent as a
            // comma-separated news_id list. Page 2 of 25 ids sends ids 10 to 19. Page 3 sends ids
            // 20 to 24. The ids a swipe has removed since page 1 (offset) move the start back, as
            // the later ids moved up.
            ArrayList<String> idList = PrefsHelper.getNewsIds(getActivity(), category.getId());
            if (idList == null || idList.size() == 0) {
                showEmptyState();
                return;
            }

            int pageSize = 10;
            // Example from the comment above with two ids swiped away: page 2 starts at 8 and ends
            // at 18.
            int start = (page - 1) * pageSize - offset;
            int end = start + pageSize;
            if (end > idList.size()) {
                end = idList.size();
            }
            // A start at or past the end means no ids are left, which ends paging with the empty
            // state.
            if (start >= end) {
                showEmptyState();
                return;
            }

            List<String> pageIds = idList.subList(start, end);
            if (pageIds.size() == 0) {
                showEmptyState();
                return;
            }

            String idsString = TextUtils.join(",", pageIds);
            params.put("news_id", idsString != null ? idsString : "");

            urlRequest = ApiHelper.buildApiUrl("v1/article/listsave");

        } else {

            // The feed sends no page number; its paging relies on update_at alone.
            params.put("category_id", String.valueOf(category.getId()));
            params.put("type", String.valueOf(category.getType()));
            params.put("style", String.valueOf(category.getStyle()));
            if (!MyApplication.getInstance().isBlank(lastUpdateAt)
                    && !lastUpdateAt.equals("0")) {
                params.put("update_at", lastUpdateAt);
            }

            urlRequest = ApiHelper.buildApiUrl("v1/article/index");
        }

        apiClient.request(false, urlRequest, params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code) {
                // Undoes the page raise first so the next scroll retries the same page.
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
                        // The network toast shows only when nothing has loaded yet and setup has
                        // run.
                        if (newsList == null || newsList.size() == 0) {
                            if (initialized) {
                                ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                            }
                        }
                    }
                });
                isLoading = false;
            }

            @Override
            public void onSuccess(int code, String response) {
                // The response is not handled once the fragment has lost its activity or is
                // detached, since handleResponse calls getActivity without checking; isLoading is
                // still cleared so a later load can run.
                if (getActivity() == null || isDetached()) {
                    isLoading = false;
                    return;
                }
                handleResponse(response);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.setRefreshing(false);
                        loadMoreLayout.setVisibility(View.GONE);
                    }
                });
                isLoading = false;
            }
        });


    }

    /**
     * Paints the footer from the theme arrays; does nothing until bindViews has found the footer
     * views.
     */
    private void applyFooterColors() {
        if (footerLayout == null || footerText == null) {
            return;
        }

        String bgColor = ThemeConfig.emptyColors[ThemeConfig.previousIndex];
        String textColor = ThemeConfig.placeholderColors[ThemeConfig.previousIndex];
        footerLayout.setBackgroundColor(Color.parseColor(bgColor));
        footerText.setTextColor(Color.parseColor(textColor));

    }

    /**
     * Ends paging when the saved list has no ids left, clearing isLoading because no request is
     * made; the empty message shows only when nothing is listed.
     */
    private void showEmptyState() {
        hasMore = false;
        isLoading = false;
        loadMoreLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (newsList == null || newsList.size() == 0) {
            notifyText.setVisibility(View.VISIBLE);
            notifyText.setText(R.string.msg_empty_data);
        } else {
            notifyText.setVisibility(View.GONE);
        }
    }

    /**
     * Each call makes a new sheet for news and replaces commentSheet; a comment tapped in it opens
     * the send dialog as a reply.
     */
    private void showCommentSheet(ItemNews news) {
        commentSheet = new NewsDetailBottomSheet(new CommentNewsCallback() {
            @Override
            public void onCommentClicked(ItemComment comment, ItemNews news) {
                showCommentDialog(comment, news);
            }
        });
        Bundle args = new Bundle();
        args.putParcelable("result", news);
        commentSheet.setArguments(args);
        commentSheet.show(getChildFragmentManager(), commentSheet.getTag());
    }


    public void setReadyListener(ClickCallback readyListener) {
        this.readyListener = readyListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is made and rootView stays null.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Finishes a setup that initOnce left waiting because the view did not exist yet.
        if (readyListener != null) {
            readyListener.onClick();
        }
    }

    @Override
    public void onDestroy() {
        // Pending requests are dropped before the fragment is destroyed.
        cancelRequests();
        super.onDestroy();
    }
}
