/*
 * Shows a panel listing the comments of one news item and lets the user post comments and replies
 * to it. onCreateView binds the views, reads the item from the arguments, builds the list and
 * schedules the first load. loadComments fetches a page, and handleCommentsResponse appends it to
 * the comments list that the adapter displays. sendComment posts both kinds: a blank parentId
 * marks a top-level comment, which drives the panel's own send button and spinner and, once
 * accepted, goes to the top of the list, while replies report back through a SendCallback.
 * updateNews swaps the item and reloads, and a request counter drops responses from older loads.
 */
package app.home;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.CommentAdapter;
import app.theme.ThemeConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.AppUtil;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import app.callback.VisibilityCallback;

public class CommentFragment extends Fragment {

    private View rootView;
    private RelativeLayout actionBarLayout;
    private TextView titleText;
    private ImageView closeButton;
    private ImageView avatarImage;
    private EditText commentInput;
    private TextView sendButton;
    private TextView totalCommentText;
    private ProgressBar sendProgress;
    private ProgressBar loadProgress;
    private RecyclerView recyclerView;

    /**
     * The item whose comments are shown; every load and send reads its id and content type, and
     * updateNews replaces it.
     */
    private ItemNews news;
    /**
     * Signed-in user, read again from the session on each send and after login; sendComment adds
     * its access token only when this is set.
     */
    private ItemUser user;
    /**
     * Backing list shared with the adapter, so every add or clear must be followed by a notify
     * call; setupRecyclerView creates it.
     */
    private ArrayList<ItemComment> comments;
    /**
     * Package-private so CommentItemListener can refresh the list; it stays null until
     * setupRecyclerView runs.
     */
    CommentAdapter adapter;

    /**
     * Created on the first load and then reused, so updateNews and onDestroy can cancel the load
     * in flight.
     */
    private ApiClient loadRequest;
    /**
     * Counts the loads started; each load keeps its own number and applies its response only if no
     * later load has begun. Example: loads 1 and 2 are started, and when the response to 1 arrives
     * requests is 2, so it is dropped.
     */
    private int requests = 0;
    /**
     * One client serves every send, top-level and reply alike.
     */
    private ApiClient sendRequest;
    private VisibilityCallback listener;
    /**
     * Main-thread handler for the delayed first load, kept in a field so onDestroy can remove what
     * it posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CommentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built, and none of the setup below runs.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_comment, container, false);
        // Views are bound before readArguments, which loads the avatar into them and changes the
        // action bar margin.
        bindViews();
        readArguments();
        setupListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Cancelling both requests and the first load still waiting keeps them from running
        // against this fragment once it is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (loadRequest != null) {
            loadRequest.cancel();
        }

        if (sendRequest != null) {
            sendRequest.cancel();
        }

        super.onDestroy();
    }

    public void setCloseListener(VisibilityCallback listener) {
        this.listener = listener;
    }

    private void bindViews() {
        actionBarLayout = rootView.findViewById(R.id.layoutActionbar);
        titleText = rootView.findViewById(R.id.textActionbarTitle);
        closeButton = rootView.findViewById(R.id.buttonClose);
        avatarImage = rootView.findViewById(R.id.imageAvatar);
        commentInput = rootView.findViewById(R.id.editComment);
        sendButton = rootView.findViewById(R.id.buttonSendComment);
        totalCommentText = rootView.findViewById(R.id.textTotalComment);
        sendProgress = rootView.findViewById(R.id.progressBarSendComment);
        loadProgress = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        titleText.setText(R.string.comment);
        // The count reads zero until a load returns a non-empty page.
        String commentText = "0 " + getActivity().getString(R.string.number_comment);
        totalCommentText.setText(commentText);

        // Both spinners take the accent colour at ThemeConfig.previousIndex; Color.parseColor
        // throws IllegalArgumentException if that string is not a colour.
        loadProgress.setIndeterminateTintList(
                ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        sendProgress.setIndeterminateTintList(
                ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments the list and adapter are never set up and no load is scheduled.
        if (args == null) {
            return;
        }

        news = args.getParcelable("result");
        user = MyApplication.getInstance().getSession().getUser();

        // With no item to comment on, the panel is closed at once and nothing else is set up.
        if (news == null) {
            ((BaseActivity) getActivity()).closeCommentPanel();
            ((BaseActivity) getActivity()).hideKeyboard(commentInput);
            return;
        }

        if (user != null) {
            MyApplication.getInstance().loadImage(getActivity(), avatarImage, user.getAvatar());
        }

        boolean topMargin = args.getBoolean("TOP_MARGIN", false);
        if (topMargin) {
            // The cast requires the action bar to sit in a LinearLayout; the action bar is pushed
            // down by the status bar height.
            LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) actionBarLayout.getLayoutParams();
            layoutParams.topMargin = AppUtil.INSTANCE.getStatusBarHeight(requireActivity());
        }

        // The adapter must exist before any load, because a load's response writes into comments
        // and notifies the adapter.
        setupRecyclerView();

        // The first load runs 600 ms after setup, on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadComments();
            }
        }, 600);
    }

    private void setupListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).closeCommentPanel();
                ((BaseActivity) getActivity()).hideKeyboard(commentInput);
                // The host is told only if it registered through setCloseListener.
                if (listener != null) {
                    listener.onVisibilityChanged(true);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getActivity()).hideKeyboard(commentInput);

                // Read again on each tap, because the user may have logged in since the panel
                // opened.
                user = MyApplication.getInstance().getSession().getUser();
                // A guest is sent to login with request code 401, which onActivityResult matches
                // to pick up the new user.
                if (user == null) {
                    ((BaseActivity) getActivity()).launchActivityForResult(
                            UserLoginActivity.class, 401);
                    return;
                }

                // Trimming turns whitespace-only input into an empty string, which sendComment
                // rejects.
                String message = commentInput.getText().toString().trim();
                // A null parentId and a null callback mark this as a top-level comment.
                sendComment(message, null, null);
            }
        });
    }

    private void loadComments() {
        // When offline, the spinner is hidden and nothing is fetched; the request counter is left
        // as it is.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            loadProgress.setVisibility(View.GONE);
            return;
        }

        if (loadRequest == null) {
            loadRequest = new ApiClient(getActivity());
        }

        RequestParams params = new RequestParams();
        params.put("article_id", news.getId());
        params.put("content_type", news.getContentType());

        String url = ApiHelper.buildApiUrl("v1/comment");
        // The number is taken before the call so the callback can compare it with requests when
        // the response arrives.
        final int request = ++requests;
        loadRequest.execute(false, url, params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int responseCode) {
                // If the fragment has lost its activity or been detached, the result is dropped.
                if (getActivity() == null || isDetached()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load leaves the existing rows and the count as they were.
                        loadProgress.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                    }
                });
            }

            @Override
            public void onResponse(int responseCode, String response) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // Parsing runs on the UI thread, so handleCommentsResponse's own UI updates run at once.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Another article was picked since: these comments were for the old one.
                        if (request != requests || getActivity() == null) return;
                        handleCommentsResponse(response);
                        // The spinner is hidden after the list update, also when the response was
                        // empty or rejected.
                        loadProgress.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    // Replies are kept on the parent comment as a JSON array string.
    final void appendReply(ItemComment comment, int position, LinearLayout replyList,
            LinearLayout replyBox, ItemComment reply) {
        // A null parent or a null reply, as when an accepted reply's result did not parse, leaves
        // the stored replies unchanged.
        if (comment == null || reply == null) {
            return;
        }
        String repliesJson = comment.getSubData();
        ArrayList<ItemComment> allReplies = new ArrayList<>();
        ArrayList<ItemComment> savedReplies = new ArrayList<>();
        // A blank subData starts from an empty list, and so does JSON that parses to nothing.
        if (!MyApplication.getInstance().isBlank(repliesJson)) {
            savedReplies = JsonParser.parseComments(JsonParser.parseJsonArray(repliesJson));
            if (savedReplies == null || savedReplies.size() == 0) {
                savedReplies = new ArrayList<>();
            }
        }
        // The new reply goes last, after those already stored.
        savedReplies.add(reply);
        allReplies.addAll(savedReplies);

        // Example: a subData holding two replies becomes an array of three, each written back with
        // its toJson.
        JSONArray array = new JSONArray();
        for (int i = 0; i < allReplies.size(); i++) {
            array.put(allReplies.get(i).toJson());
        }
        comment.setSubData(array.toString());
        // The whole adapter is notified so that the parent's row is redrawn with the new subData.
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the UI thread, called from loadComments; a blank, unparsable or non-200 response
     * only shows a toast and leaves the list untouched.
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

        JSONObject jsonObject = JsonParser.parseJsonObject(response.trim());
        if (jsonObject == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        // Only status 200 counts as success; any other status shows the server's msg text.
        int status = JsonParser.optInt(jsonObject, "status");
        if (status != 200) {
            final String msg = JsonParser.optString(jsonObject, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastMessage(msg);
                }
            });
            return;
        }

        JSONObject result = JsonParser.optJsonObject(jsonObject, "result");
        // The label shows the server's total_comment, not the size of the list; example: a total
        // of 12 gives "12 " followed by the number_comment string.
        final int total = JsonParser.optInt(result, "total_comment");
        JSONArray data = JsonParser.optJsonArray(result, "data");
        ArrayList<ItemComment> items = JsonParser.parseComments(data);
        // An empty page returns early, so the count label keeps its previous value.
        if (items == null || items.size() == 0) {
            return;
        }

        // The list is appended to and the adapter notified together on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are appended, not replaced; updateNews is what clears the list between
                // items.
                comments.addAll(items);
                String commentText = total + " " + getActivity().getString(R.string.number_comment);
                totalCommentText.setText(commentText);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Creates comments only if it is null, so a second call keeps the existing rows and wraps them
     * in a new adapter.
     */
    private void setupRecyclerView() {
        if (comments == null) {
            comments = new ArrayList<>();
        }

        // A GridLayoutManager with one column lays the rows out as a single vertical list.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(true);

        // The adapter gets the same list object, so later changes to comments show after a notify.
        adapter = new CommentAdapter(getActivity(), comments);
        // Row actions such as send, reply and more come back to this fragment through
        // CommentItemListener.
        adapter.setListener(new CommentItemListener(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posts a comment, or a reply when parentId is not blank. callback, if given, gets onError for
     * every local rejection; for network failures and responses it is only called while the panel
     * is still added to its host.
     */
    final void sendComment(final String message, final String parentId, final SendCallback callback) {
        // The network is checked before the message, so when offline an empty message gets the
        // network error.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            if (callback != null) {
                callback.onError(getString(R.string.msg_network_error));
            }
            return;
        }

        // message must not be null; it is not trimmed here, only by the panel's send button.
        if (message.isEmpty()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_comment_empty);
            if (callback != null) {
                callback.onError(getString(R.string.msg_comment_empty));
            }
            return;
        }

        // Only a top-level comment locks the panel's own button and spinner; a reply uses its
        // row's spinner instead.
        if (MyApplication.getInstance().isBlank(parentId)) {
            sendProgress.setVisibility(View.VISIBLE);
            sendButton.setEnabled(false);
        }

        // Any earlier send still pending on this client is cancelled before the client is reused.
        if (sendRequest == null) {
            sendRequest = new ApiClient(getActivity());
        } else {
            sendRequest.cancel();
        }

        RequestParams params = new RequestParams();
        params.put("article_id", news.getId());
        params.put("content_type", news.getContentType());
        params.put("message", message);

        // Without a session user no access token is sent.
        if (user != null) {
            params.put("access_token", user.getAccessToken());
        }
        // parent_id is sent only for replies; example: a reply to comment 57 sends parent_id "57".
        if (!MyApplication.getInstance().isBlank(parentId)) {
            params.put("parent_id", parentId);
        }

        String url = ApiHelper.buildApiUrl("v1/comment/add");
        sendRequest.execute(true, url, params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int responseCode) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // A panel that is closed but still added (a drawer) gets its main button back.
                if (isAdded()) {
                    if (callback != null) {
                        callback.onError(getString(R.string.msg_network_error));
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only a top-level send re-enables the panel button here; a reply's
                            // row is reset by its callback through ErrorTask.
                            if (MyApplication.getInstance().isBlank(parentId)) {
                                sendButton.setEnabled(true);
                                sendProgress.setVisibility(View.GONE);
                            }
                            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                        }
                    });
                }
            }

            @Override
            public void onResponse(int responseCode, String response) {
                if (getActivity() == null || isDetached()) {
                    return;
                }
                // Outside isAdded the response is neither parsed nor passed to the callback.
                if (isAdded()) {
                    // Parsed off the UI thread; the input is kept when the comment was not
                    // accepted.
                    final boolean sent = handleReplyResponse(message, parentId, response, callback);
                    // The input field and button change only for a top-level comment; replies
                    // reset their own row through SuccessTask or ErrorTask.
                    if (MyApplication.getInstance().isBlank(parentId)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (sent) {
                                    commentInput.setText("");
                                }
                                sendButton.setEnabled(true);
                                sendProgress.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Returns whether the server accepted the comment with status 200; every view change is posted
     * with runOnUiThread, and the outcome is also passed to callback when one is given.
     */
    private boolean handleReplyResponse(String message, String parentId, String response, SendCallback callback) {
        if (MyApplication.getInstance().isBlank(response)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            if (callback != null) {
                callback.onError(getString(R.string.msg_empty_data));
            }
            return false;
        }

        JSONObject jsonObject = JsonParser.parseJsonObject(response.trim());
        if (jsonObject == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            if (callback != null) {
                callback.onError(getString(R.string.msg_empty_data));
            }
            return false;
        }

        int status = JsonParser.optInt(jsonObject, "status");
        // The server's msg is shown for any status, before the status is checked.
        final String msg = JsonParser.optString(jsonObject, "msg");
        JSONObject result = JsonParser.optJsonObject(jsonObject, "result");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BaseActivity) getActivity()).showToastMessage(msg);
            }
        });
        // A comment the server rejects is reported as an error, with the server's message.
        if (status != 200) {
            if (callback != null) {
                callback.onError(msg);
            }
            return false;
        }

        final ItemComment comment = JsonParser.parseComment(result);
        if (comment == null) {
            if (callback != null) {
                // An accepted comment is reported with a null comment when result did not parse.
                callback.onSuccess(msg, comment);
            }
            return true;
        } else {
            // The new comment carries the text the user typed, not what result held.
            comment.setMessage(message);
            if (callback != null) {
                callback.onSuccess(msg, comment);
            }
        }

        // Only a top-level comment goes into this list, at index 0 with a scroll to the top; a
        // reply reaches its parent through the callback.
        if (MyApplication.getInstance().isBlank(parentId)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastMessage(msg);
                    comments.add(0, comment);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                }
            });
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the guest login started by the send button, the new session user posts and replies.
        if (requestCode == 401 && resultCode == Activity.RESULT_OK) {
            user = MyApplication.getInstance().getSession().getUser();
            if (user != null && avatarImage != null) {
                MyApplication.getInstance().loadImage(getActivity(), avatarImage, user.getAvatar());
            }
            if (adapter != null) {
                // The adapter is given the new login state and redrawn so its rows reflect it.
                adapter.setLoggedIn(user != null);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens the reply thread of one comment in the host activity's side fragment, passing the
     * current item along.
     */
    final void showReplies(ItemComment comment) {
        ((BaseActivity) getActivity()).showSideFragment(news, comment);
    }

    public void updateNews(ItemNews item) {
        // A load still running for the old article is dropped, so its rows don't join the new ones.
        if (loadRequest != null) {
            loadRequest.cancel();
        }
        if (comments != null) {
            comments.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        // news is swapped even when the fragment is detached, so a later load uses the new item.
        news = item;

        if (getActivity() == null || isDetached()) {
            return;
        }
        // The count is reset to zero until the new item's comments arrive.
        String commentText = "0 " + getActivity().getString(R.string.number_comment);
        totalCommentText.setText(commentText);
        // loadComments raises requests, so a response from an older load that still arrives is
        // ignored.
        loadComments();
    }

    /**
     * Outcome of one sendComment call; onSuccess can receive a null comment, and onError gets
     * either a resource string or the server's msg.
     */
    interface SendCallback {
        void onSuccess(String message, ItemComment comment);

        void onError(String error);
    }
}
