/*
 * Loads the comments for an article from the "v1/comment" endpoint by article id and content type,
 * and shows them in a single-column list. Each load is stamped with an incrementing counter, and a
 * response is applied only if its stamp is still the latest. This lets refresh switch to another
 * article without the old article's comments showing up. Tapping a row's reply hands that comment
 * to the listener. The row's more action opens a bottom sheet with the same article, comment and
 * theme. When the host is a DetailVideoCommentActivity, the comment count shown there follows the
 * loaded total and is reset to 0 on refresh.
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
import vn.galnodex.longan.activity.NewsDetailBottomSheet;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

public class VideoCommentFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private CommentNewAdapter adapter;
    private ItemUser user;
    private RelativeLayout rootLayout;

    private TextView messageText;
    private ProgressBar progressBar;

    private ClickCallback viewReadyListener;

    private ItemNews news;
    private ArrayList<ItemComment> comments;
    private boolean isLightTheme;

    private CommentNewsCallback listener;

    /**
     * Kept so refresh can update the sheet's contents while it is still showing.
     */
    private NewsDetailBottomSheet replyDialog;

    private ApiClient httpClient;
    /**
     * Incremented for every load. Only the response whose stamp matches the current value is
     * applied.
     */
    private int requests = 0;

    /**
     * Unlike the reply paging, this has no in-flight flag, so overlapping loads are resolved by
     * the request counter instead.
     */
    private void loadComments() {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            progressBar.setVisibility(View.GONE);
            return;
        }

        if (httpClient == null)
            httpClient = new ApiClient(getActivity());

        RequestParams params = new RequestParams();
        params.put("article_id", news.getId());
        params.put("content_type", news.getContentType());

        String url = ApiHelper.buildApiUrl("v1/comment");
        // Example: a load for article A gets stamp 1, then refresh to B starts stamp 2. When A's
        // response arrives late, 1 does not equal 2, so it is dropped.
        final int request = ++requests;
        httpClient.request(false, url, params, new ApiClient.ApiCallback() {

            @Override
            public void onError(int statusCode) {
                if (getActivity() == null || isDetached()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (getActivity() == null || isDetached()) return;
                // The stamp is compared inside the posted runnable, so a refresh that runs between
                // the response arriving and the UI update still discards it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Another article was picked since: these comments were for the old one.
                        if (request != requests || getActivity() == null) return;
                        handleCommentsResponse(content);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Called on the UI thread. It shows the empty-data toast for a blank or unparsable body and
     * the server's "msg" for any status other than 200.
     */
    private void handleCommentsResponse(String response) {
        if (MyApplication.getInstance().isBlank(response)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        JSONObject json = JsonParser.parseJsonObject(response.trim());
        if (json == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        int status = JsonParser.optInt(json, "status");
        if (status != 200) {
            final String message = JsonParser.optString(json, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastMessage(message);
                }
            });
            return;
        }

        JSONObject resultJson = JsonParser.optJsonObject(json, "result");
        // The count comes from "total_comment", not from the size of the returned list.
        final int total = JsonParser.optInt(resultJson, "total_comment");

        JSONArray dataArray = JsonParser.optJsonArray(resultJson, "data");
        ArrayList<ItemComment> listComment = JsonParser.parseComments(dataArray);
        // When the list is empty, nothing is added and the host's comment count is left unchanged,
        // so after a refresh it stays at 0.
        if (listComment == null || listComment.size() == 0)
            return;

        // Appends rather than replaces, on the UI thread; refresh clears the list first so a reload
        // does not duplicate rows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                comments.addAll(listComment);
                if (getActivity() instanceof DetailVideoCommentActivity) {
                    ((DetailVideoCommentActivity) getActivity()).updateCommentCount(total);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A row's reply tap is forwarded to the listener, and its more tap opens the bottom sheet for
     * that comment.
     */
    private void setupRecyclerView() {
        if (comments == null)
            comments = new ArrayList<>();

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new CommentNewAdapter(getActivity(), comments);
        adapter.setDarkTheme(isLightTheme);
        adapter.setListener(new CommentNewAdapter.OnCommentNewActionListener() {
            @Override
            public void onReplyClick(ItemComment comment, int position, LinearLayout layout) {
                dispatchReply(comment);
            }

            @Override
            public void onMoreClick(ItemComment comment, int position) {
                showReplyDialog(comment);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * The message text passes null as the comment, unlike row taps, which pass the row's comment.
     */
    private void setupClickListener() {
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchReply(null);
            }
        });
    }

    /**
     * A missing news item means no list and no load, so adapter stays null until the view is
     * created again.
     */
    private void readArguments() {
        final Bundle bundle = getArguments();
        if (bundle == null) return;

        news = bundle.getParcelable("result");
        if (news == null)
            return;

        isLightTheme = bundle.getBoolean("IS_LIGHT_THEME", false);
        applyTheme();
        setupRecyclerView();
        loadComments();
    }

    private void applyTheme() {
        if (isLightTheme) {
            final String bgColor = ThemeConfig.inputTextBackgroundColors[ThemeConfig.selectedIndex];
            ((BaseActivity) getActivity()).setViewBackgroundColor(rootLayout, bgColor);
        }
    }

    private void bindViews() {
        rootLayout = rootView.findViewById(R.id.layoutFragmentDialogRoot);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        messageText = rootView.findViewById(R.id.textMessage);
        progressBar = rootView.findViewById(R.id.progressBar);

        user = MyApplication.getInstance().getSession().getUser();
    }

    /**
     * The sheet gets the same argument keys this fragment and NewsCommentFragment read. Comments
     * picked inside the sheet are forwarded to this fragment's listener.
     */
    private void showReplyDialog(ItemComment comment) {
        replyDialog = new NewsDetailBottomSheet(new CommentNewsCallback() {
            @Override
            public void onCommentClicked(ItemComment comment, ItemNews news) {
                dispatchReply(comment);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putParcelable("result", news);
        bundle.putParcelable("comment", comment);
        bundle.putBoolean("IS_LIGHT_THEME", isLightTheme);
        replyDialog.setArguments(bundle);
        replyDialog.show(getChildFragmentManager(), replyDialog.getTag());
    }

    /**
     * Does nothing when no listener has been set.
     */
    private void dispatchReply(ItemComment comment) {
        if (listener != null) {
            listener.onCommentClicked(comment, news);
        }
    }

    public void setListener(CommentNewsCallback listener) {
        this.listener = listener;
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

            if (getActivity() instanceof DetailNewsActivity) {
                ((DetailNewsActivity) getActivity()).initExtras();
            } else if (getActivity() instanceof DetailVideoActivity) {
                ((DetailVideoActivity) getActivity()).loadUserAvatar();
            } else if (getActivity() instanceof DetailVideoBoxActivity) {
            } else if (getActivity() instanceof DetailVideoCommentActivity) {
                ((DetailVideoCommentActivity) getActivity()).onContentReady();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container no view is created, so the setup in onViewCreated never runs.
        if (container == null)
            return null;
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
     * bindViews has to run before readArguments, because the theme, list and first load use the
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
        setupClickListener();
    }

    /**
     * Switches the fragment to a new article.
     */
    public void refresh(ItemNews item) {
        if (getActivity() == null || isDetached()) return;
        // Dropping the previous article's load still running, then clearing and notifying before
        // the new load, keeps the adapter from showing the previous article's rows.
        if (httpClient != null)
            httpClient.cancel();
        if (comments != null)
            comments.clear();
        if (adapter  != null)
            adapter.notifyDataSetChanged();
        // news must be replaced before loadComments, which reads the article id and content type
        // from it.
        news = item;

        // The count is zeroed before the new load and stays at 0 if the new article returns no
        // comments.
        if (getActivity() instanceof DetailVideoCommentActivity) {
            ((DetailVideoCommentActivity) getActivity()).updateCommentCount(0);
        }

        // An open sheet is told to update its fragments so it reflects the refreshed article.
        if (replyDialog != null && replyDialog.isShowing()) {
            replyDialog.updateFragments();
        }

        loadComments();
    }
}
