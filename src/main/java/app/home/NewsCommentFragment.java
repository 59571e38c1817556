/*
 * Shows the replies under a single comment and pages through them from the "v1/comment/getsub"
 * endpoint. onViewCreated binds the views and reads the news item and parent comment from the
 * arguments. When both are present, it applies the theme, builds the list and starts the first
 * load. The first successful response becomes the list's only row, and later pages are merged into
 * that row's stored reply data. Scrolling to the bottom requests the next page using the last
 * reply's creation time as a cursor. isLoading and hasMore keep two requests from overlapping and
 * stop paging once the data runs out.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.CommentNewAdapter;
import app.callback.ClickCallback;
import app.callback.CommentNewsCallback;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.DetailNewsActivity;
import vn.galnodex.longan.activity.DetailVideoActivity;
import vn.galnodex.longan.activity.DetailVideoBoxActivity;
import vn.galnodex.longan.activity.DetailVideoCommentActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

public class NewsCommentFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private CommentNewAdapter adapter;
    private ItemUser user;
    private RelativeLayout rootLayout;
    private TextView messageText;
    private ProgressBar progressBar;
    private ProgressBar loadMoreProgressBar;
    private ClickCallback viewReadyListener;

    /**
     * Parent comment whose replies are fetched. Its id is sent as "id", and tapping the message
     * text hands it to the reply listener.
     */
    private ItemComment comment;
    private ItemNews news;
    private ArrayList<ItemComment> comments;
    private boolean isLightTheme;

    private CommentNewsCallback listener;
    /**
     * Paging cursor. It is empty on the first request, then holds the createdAt of the last reply
     * in the most recent non-empty page.
     */
    private String lastTime = "";
    /**
     * Cleared when a page is empty, shorter than the first page, or has no result. refresh sets it
     * back to true.
     */
    private boolean hasMore = true;
    /**
     * Set before the network check so a second scroll event cannot start a parallel request. It is
     * cleared on the no-network path and once a completed response has been handled.
     */
    private boolean isLoading = false;
    private ApiClient httpClient;
    /**
     * Null until the first successful page. After that it is the single row the adapter shows, and
     * later pages are appended inside it.
     */
    private ItemComment rootComment = null;
    /**
     * -1 means no page has been seen yet. The first non-empty page fixes it, and later pages are
     * compared against it to decide hasMore.
     */
    private int pageSize = -1;

    private void loadSubComments() {
        if (isLoading) return;
        isLoading = true;

        // With no network the spinners are hidden and the flag is released, so a later scroll or
        // refresh can try again.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) requireActivity()).showToast(R.string.msg_network_error);
            progressBar.setVisibility(View.GONE);
            loadMoreProgressBar.setVisibility(View.GONE);
            isLoading = false;
            return;
        }

        // Created once and reused, so the cancel in onDestroy reaches whichever request is in
        // flight.
        if (httpClient == null)
            httpClient = new ApiClient(requireActivity());

        RequestParams params = new RequestParams();
        params.put("id", String.valueOf(comment.getId()));
        params.put("last_time", lastTime);

        String url = ApiHelper.buildApiUrl("v1/comment/getsub");
        httpClient.request(false, url, params, new ApiClient.ApiCallback() {

            @Override
            public void onError(int statusCode) {
                // The response can arrive after the fragment has left its activity, and
                // requireActivity would then throw.
                if (getActivity() == null || isDetached()) return;

                isLoading = false;
                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadMoreProgressBar.setVisibility(View.GONE);
                        ((BaseActivity) requireActivity()).showToast(R.string.msg_network_error);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (getActivity() == null || isDetached()) return;

                // Parsing runs on the callback thread and isLoading is only cleared afterwards. A
                // scroll that happens while the response is being handled therefore cannot start
                // the next page early.
                handleSubCommentsResponse(content);
                isLoading = false;

                requireActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loadMoreProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Checks the response in order. A blank body or unparsable JSON shows the empty-data toast, a
     * status other than 200 shows the server's "msg", and a missing result stops paging without a
     * message.
     */
    private void handleSubCommentsResponse(String response) {
        if (MyApplication.getInstance().isBlank(response)) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) requireActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        JSONObject json = JsonParser.parseJsonObject(response.trim());
        if (json == null) {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) requireActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        int status = JsonParser.optInt(json, "status");
        if (status != 200) {
            final String message = JsonParser.optString(json, "msg");
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) requireActivity()).showToastMessage(message);
                }
            });
            return;
        }

        JSONObject resultJson = JsonParser.optJsonObject(json, "result");
        // The result is itself a comment whose sub data holds its replies as a JSON array string.
        ItemComment result = JsonParser.parseComment(resultJson);
        if (result == null) {
            hasMore = false;
            return;
        }

        String data = result.getSubData();
        ArrayList<ItemComment> listComment = parseCommentList(data);

        if (listComment != null && listComment.size() > 0) {
            // The last reply in the page sets the cursor, so the next request continues after it.
            lastTime = listComment.get(listComment.size() - 1).getCreatedAt();

            // Example: a first page of 10 sets pageSize to 10. A later page of 10 keeps hasMore
            // true, while a page of 4 sets it false.
            if (pageSize == -1) pageSize = listComment.size();
            hasMore = listComment.size() >= pageSize;
        } else {
            hasMore = false;
        }

        // The row and its stored replies change on the UI thread, just before the adapter is
        // notified.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the first page the whole result becomes the row. On later pages only the new
                // replies are added to that row.
                if (rootComment == null) {
                    rootComment = result;
                    comments.add(result);
                } else {
                    // Replies are stored as a JSON string, so the existing ones are parsed,
                    // extended and written back through toJson for the adapter to read.
                    ArrayList<ItemComment> subList = parseCommentList(rootComment.getSubData());
                    if (subList != null && listComment != null) {
                        subList.addAll(listComment);

                        JSONArray arrayJson = new JSONArray();
                        for (int i = 0, size = subList.size(); i < size; i++) {
                            arrayJson.put(subList.get(i).toJson());
                        }
                        rootComment.setSubData(arrayJson.toString());
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the one-column list over the shared comments list. Reply actions are disabled and the
     * row callbacks do nothing.
     */
    private void setupRecyclerView() {
        if (comments == null)
            comments = new ArrayList<>();

        // A span count of 1 makes the grid behave as a vertical list.
        final GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new CommentNewAdapter(requireActivity(), comments);
        adapter.setDarkTheme(isLightTheme);
        adapter.setReplyEnabled(false);
        adapter.setListener(new CommentNewAdapter.OnCommentNewActionListener() {
            @Override
            public void onReplyClick(ItemComment comment, int position, LinearLayout layout) {

            }

            @Override
            public void onMoreClick(ItemComment comment, int position) {

            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Nothing is requested while a load is running, after the last page, or before the
                // list exists.
                if (isLoading || !hasMore || comments == null) return;

                final int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                final int lastItem = layoutManager.getItemCount() - 1;
                // Passing 1 asks about downward scrolling, so false means the bottom of the list
                // has been reached.
                boolean canScroll = recyclerView.canScrollVertically(1);

                Logger.log("raddOnScrollListener_" + canScroll, lastVisibleItem + " _ " + lastItem);

                // reached the bottom: load the next page of replies
                if (!canScroll) {
                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                    loadSubComments();
                }
            }
        });
    }

    private void setupReplyClick() {
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchReply(comment);
            }
        });
    }

    /**
     * If either the news item or the comment is missing, no list is built and nothing loads, so
     * adapter stays null.
     */
    private void readArguments() {
        final Bundle bundle = getArguments();
        if (bundle == null) return;

        news = bundle.getParcelable("result");
        comment = bundle.getParcelable("comment");

        if (news == null || comment == null) {
            return;
        }

        isLightTheme = bundle.getBoolean("IS_LIGHT_THEME", false);
        applyTheme();
        setupRecyclerView();
        loadSubComments();
    }

    private void applyTheme() {
        if (isLightTheme) {
            String bgColor = ThemeConfig.inputTextBackgroundColors[ThemeConfig.selectedIndex];
            ((BaseActivity) requireActivity()).setViewBackgroundColor(rootLayout, bgColor);
        }
    }

    private void bindViews() {
        rootLayout = rootView.findViewById(R.id.layoutFragmentDialogRoot);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        messageText = rootView.findViewById(R.id.textMessage);
        progressBar = rootView.findViewById(R.id.progressBar);
        loadMoreProgressBar = rootView.findViewById(R.id.progressBarLoadMore);

        // The user is read from the session when the views are bound and read again after a
        // successful login result.
        user = MyApplication.getInstance().getSession().getUser();
    }

    /**
     * Turns a JSON array string into comments. It is used both for a fresh page and for the
     * replies already stored on the row.
     */
    private ArrayList<ItemComment> parseCommentList(String listData) {
        JSONArray jsonArray = JsonParser.parseJsonArray(listData);
        return JsonParser.parseComments(jsonArray);
    }

    /**
     * Does nothing when no reply listener has been set.
     */
    private void dispatchReply(ItemComment comment) {
        if (listener != null) {
            listener.onCommentClicked(comment, news);
        }
    }

    /**
     * On an OK result for request code 401, the session is marked logged in, the adapter redraws
     * in logged-in state, and the host activity refreshes according to its type.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            MyApplication.getInstance().getSession().setLoggedIn(true);
            user = MyApplication.getInstance().getSession().getUser();

            if (adapter != null) {
                adapter.setLoggedIn(true);
                adapter.notifyDataSetChanged();
            }

            if (requireActivity() instanceof DetailNewsActivity) {
                ((DetailNewsActivity) requireActivity()).initExtras();
            } else if (requireActivity() instanceof DetailVideoActivity) {
                ((DetailVideoActivity) requireActivity()).loadUserAvatar();
            } else if (requireActivity() instanceof DetailVideoBoxActivity) {
            } else if (requireActivity() instanceof DetailVideoCommentActivity) {
                ((DetailVideoCommentActivity) requireActivity()).onContentReady();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container no view is created, so the setup in onViewCreated never runs.
        if (container == null) return null;
        rootView = inflater.inflate(R.layout.fragment_comment_new, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (httpClient != null) {
            httpClient.cancel();
        }
        super.onDestroy();
    }

    /**
     * bindViews has to run before readArguments, because the theme, list and loading steps use the
     * bound views.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewReadyListener != null) {
            viewReadyListener.onClick();
        }
        bindViews();
        readArguments();
        setupReplyClick();
    }

    public void setReplyListener(CommentNewsCallback callback) {
        this.listener = callback;
    }

    /**
     * The item is not used. This re-enables paging and fetches the next page from the current
     * cursor, appending to the existing row.
     */
    public void refresh(ItemNews item) {
        if (getActivity() == null || isDetached()) return;
        hasMore = true;
        loadSubComments();
    }
}
