/*
 * Shows one comment with its replies in a side panel, lets the user reply from the bottom input
 * box or from a reply box inside a row, and pages in more replies from the server. The arguments
 * supply the news item and the comment. After the views are bound, a delayed first load asks for
 * the comment's replies. Each page's replies are merged into the JSON sub data of one root
 * comment, which is the only entry in the adapter's list. Paging uses the created time of the last
 * reply received as its cursor. It stops when a page is shorter than the first page, is empty, or
 * the server reports a non-200 status. Sends go through sendComment, whose optional callback lets
 * row reply boxes update their own views. Without a callback, sendComment adds the reply to the
 * root comment itself. A login started with request code 401 refreshes the session user, the
 * adapter and the avatar.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import vn.galnodex.longan.activity.DetailNewsActivity;
import vn.galnodex.longan.activity.DetailVideoBoxActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;
import vn.galnodex.longan.util.PrefsHelper;

public class CommentReplyFragment extends Fragment {

    private View rootView;
    private RelativeLayout actionBarLayout;
    private TextView titleText;
    private ImageView closeButton, avatarImage, sendButton;

    private EditText messageInput;
    private ProgressBar sendProgressBar, loadingProgressBar, loadMoreProgressBar;

    private RecyclerView recyclerView;

    /**
     * Holds at most one item: the root comment from the first page. Replies are not separate
     * entries; they live as JSON inside that item's sub data.
     */
    private ArrayList<ItemComment> comments;
    private CommentAdapter adapter;
    private ApiClient commentsApi,sendApi;

    private ItemNews news;
    /**
     * Cursor sent as last_time. It starts empty and becomes the created-at value of the last reply
     * in the most recent non-empty page.
     */
    private String lastTime = "";
    /**
     * hasMore set to false stops both the scroll trigger and the "more" link. isLoading is set in
     * loadComments and cleared when a response or failure arrives, so requests never overlap.
     */
    private boolean hasMore = true, isLoading = false;
    /**
     * commentItem is the argument comment; its replies are loaded and bottom-box replies are sent
     * to it. parentComment stays null until the first successful page sets it, and until then the
     * send button does nothing.
     */
    private ItemComment commentItem, parentComment = null;

    /**
     * Size of the first non-empty page, or -1 before one arrives. For example, if the first page
     * has 10 replies, a later page of 4 sets hasMore to false, while a later page of 10 keeps it
     * true.
     */
    private int initialListSize = -1;
    private ItemUser currentUser;
    /**
     * Created only when the arguments are usable. It delays the first load and is cleared in
     * onDestroy.
     */
    private Handler handler;

    /**
     * Lets sendComment report back to a row reply box. onSuccess may receive a null comment when
     * the server accepted the reply but returned none. The implementations here post their view
     * changes through runOnUiThread.
     */
    interface ReplyCallback {
        void onSuccess(String message, ItemComment comment);

        void onError(String message);
    }

    /**
     * Callers treat a null result as sub data that could not be parsed.
     */
    private ArrayList<ItemComment> parseComments(String response) {
        JSONArray array = JsonParser.parseJsonArray(response);
        return JsonParser.parseComments(array);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view means onViewCreated does not run, so no binding or loading takes
        // place.
        if (container == null)
            return null;
        return rootView = inflater.inflate(R.layout.fragment_comment_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before the arguments are read, because readArguments uses messageInput
        // and the recycler view, and the listeners need the buttons.
        bindViews();
        readArguments();
        setupClickListeners();
    }

    @Override
    public void onDestroy() {
        // Cancels both clients and the first load still waiting, so none of them runs after the
        // fragment is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (commentsApi != null) {
            commentsApi.cancel();
        }
        if (sendApi != null) {
            sendApi.cancel();
        }
        super.onDestroy();
    }

    private void bindViews() {
        actionBarLayout = rootView.findViewById(R.id.layoutActionbar);
        titleText = rootView.findViewById(R.id.textActionbarTitle);
        closeButton = rootView.findViewById(R.id.buttonClose);
        avatarImage = rootView.findViewById(R.id.imageAvatar);
        messageInput = rootView.findViewById(R.id.editMessage);
        sendButton = rootView.findViewById(R.id.buttonSendMessage);
        sendProgressBar = rootView.findViewById(R.id.progressBarSendComment);
        loadingProgressBar = rootView.findViewById(R.id.progressBar);
        loadMoreProgressBar = rootView.findViewById(R.id.progressBarLoadMore);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        titleText.setText(R.string.reply_title);

        // The spinners use the accent colour at ThemeConfig.previousIndex, while the backgrounds
        // and title text below use defaultIndex.
        loadingProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        sendProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        loadMoreProgressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(ThemeConfig.accentColors[ThemeConfig.previousIndex])));
        messageInput.setTextColor(ContextCompat.getColor(getActivity(), PrefsHelper.isDarkMode(requireActivity()) ? R.color.white : R.color.black));
        // The session user is read once here and again after login. Null means nobody is logged
        // in: the send button then starts a login, and loadAvatar shows the placeholder.
        currentUser = MyApplication.getInstance().getSession().getUser();
        RelativeLayout rootLayout = rootView.findViewById(R.id.layoutFragmentDialogRoot);

        ((BaseActivity) getActivity()).setViewBackgroundColor(rootLayout, ThemeConfig.reactionBackgroundColors[ThemeConfig.defaultIndex]);
        ((BaseActivity) getActivity()).setTextViewColor(titleText, ThemeConfig.reactionTextColors[ThemeConfig.defaultIndex]);

        int statusBarHeight = ((BaseActivity) getActivity()).getStatusBarHeight();
        // Only the top padding changes; it is set to the status bar height so the action bar sits
        // below the status bar.
        rootLayout.setPadding(rootLayout.getPaddingStart(), statusBarHeight, rootLayout.getPaddingEnd(), rootLayout.getPaddingBottom());

        loadAvatar();
    }

    private void loadAvatar() {
        // The themed placeholder is shown when there is no user, and is also passed to the loader
        // along with the user's avatar URL.
        int placeholderResId = ThemeConfig.commentAvatarIcons[ThemeConfig.defaultIndex];
        if (currentUser == null) {
            avatarImage.setImageResource(placeholderResId);
        } else {
            MyApplication.getInstance().loadImageSizedNormal(getActivity(), avatarImage, currentUser.getAvatar(), placeholderResId, true);
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        // The news item is read under "result" and the comment under "comment".
        news = bundle.getParcelable("result");
        commentItem = bundle.getParcelable("comment");

        // Without a news item the panel closes itself. No adapter is set and no load is scheduled.
        if (news == null) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_process_error);
            ((BaseActivity) getActivity()).closeSideFragment();
            ((BaseActivity) getActivity()).hideKeyboard(messageInput);
            return;
        }
        setupRecyclerView();
        handler = new Handler(Looper.getMainLooper());
        // The first load runs 600 ms later. If the fragment is destroyed first, onDestroy removes
        // it.
        handler.postDelayed(this::loadComments, 600);
    }

    private void setupClickListeners() {
        closeButton.setOnClickListener(v -> {
            ((BaseActivity) getActivity()).closeSideFragment();
            ((BaseActivity) getActivity()).hideKeyboard(messageInput);
        });

        sendButton.setOnClickListener(v -> {
            // Sending from the bottom box does nothing until the first page has produced
            // parentComment.
            if (parentComment == null)
                return;
            ((BaseActivity) getActivity()).hideKeyboard(messageInput);
            if(currentUser == null) {
                ((BaseActivity) getActivity()).launchActivityForResult(UserLoginActivity.class, 401);
                return;
            }
            String message = messageInput.getText().toString().trim();
            // A bottom-box reply goes to the argument comment with no callback, so sendComment
            // adds the returned reply to parentComment itself.
            sendComment(message, String.valueOf(commentItem.getId()), null);
        });
    }

    /**
     * Checks the network, then checks for empty text, before any request. Each failure is reported
     * as a toast and also to the callback if there is one. Otherwise it shows the send spinner and
     * disables the bottom send button until the result or the error handler enables it again.
     * commentId chooses which comment the reply belongs to.
     */
    final void sendComment(final String message, String commentId, final ReplyCallback callback) {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            if (callback != null) {
                callback.onError(getString(R.string.msg_network_error));
            }
            return;
        }
        if (message.isEmpty()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_comment_empty);
            if (callback != null) {
                callback.onError(getString(R.string.msg_comment_empty));
            }
            return;
        }

        sendProgressBar.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);

        // sendApi is created on the first send and cancelled before each later one. onDestroy
        // cancels it as well.
        if (sendApi == null) {
            sendApi = new ApiClient(getActivity());
        } else {
            sendApi.cancel();
        }

        ApiHelper.addComment(getActivity(), news, message, commentId, new ApiHelper.CommentCallback() {
            @Override
            public void onResult(int result, String msg, ItemComment itemComment) {
                // A result that arrives after the fragment has gone stops here, before any view or
                // callback is touched.
                if (getActivity() == null || isDetached())
                    return;

                // The server's message is shown for every result, whether accepted or not.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) getActivity()).showToastMessage(msg);
                    }
                });

                // A rejected reply is passed to the callback as an error, an accepted one without
                // a comment as a success with a null comment; either way sending is possible again.
                if (result != 200 || itemComment == null) {
                    if (callback != null && result != 200) {
                        callback.onError(msg);
                    } else if (callback != null) {
                        callback.onSuccess(msg, itemComment);
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only an accepted result clears the input; after a rejection the
                            // typed text stays in the box.
                            if (result == 200) {
                                messageInput.setText("");
                            }
                            sendButton.setEnabled(true);
                            sendProgressBar.setVisibility(View.GONE);
                        }
                    });
                    return;
                }

                // The callback receives the reply before the local sub data is changed.
                if (callback != null) {
                    callback.onSuccess(msg, itemComment);
                }
                // A reply from the bottom box is appended to the parent's JSON sub data, so the
                // adapter renders it without a reload (a row reply is added by its own callback).
                // If the old sub data can't be parsed, it is left unchanged.
                if (callback == null && parentComment != null) {
                    String replies = parentComment.getSubData();
                    ArrayList<ItemComment> listRepliesOld = parseComments(replies);
                    if (listRepliesOld != null) {
                        listRepliesOld.add(itemComment);
                        JSONArray array = new JSONArray();
                        // The whole array is rebuilt from the parsed items. For example, 3 stored
                        // replies plus the new one give a 4-element array.
                        for (int i = 0; i < listRepliesOld.size(); i++) {
                            array.put(listRepliesOld.get(i).toJson());
                        }
                        parentComment.setSubData(array.toString());
                    }
                }

                // Input, button, spinner and adapter all change on the UI thread, after the sub
                // data has been updated.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageInput.setText("");
                        sendButton.setEnabled(true);
                        sendProgressBar.setVisibility(View.GONE);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                if (getActivity() == null || isDetached())
                    return;

                // For a transport error, the callback always gets the network-error text, whatever
                // code and msg arrived.
                if (callback != null) {
                    callback.onError(getString(R.string.msg_network_error));
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendButton.setEnabled(true);
                        sendProgressBar.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                    }
                });
            }
        });
    }


    /**
     * Sets up a one-column grid. The listener's send and "more" handlers are filled in; cancel and
     * reply are empty. A scroll listener loads the next page.
     */
    private void setupRecyclerView() {
        if (comments == null) {
            comments = new ArrayList<>();
        }

        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new CommentAdapter(getActivity(), comments);
        adapter.setListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCancelClick(ItemComment itemComment, int position, LinearLayout mainLayout, LinearLayout frameInputBox, String replyText, ProgressBar progressBar, EditText editWrite, TextView replyCancelButton, TextView replySendButton) {

            }

            @Override
            public void onSendClick(ItemComment itemComment, int position, LinearLayout mainLayout, LinearLayout frameInputBox, String replyText, ProgressBar progressBar, EditText editWrite, TextView replyCancelButton, TextView replySendButton) {
                // This is the row's own spinner. sendComment also shows the bottom spinner and
                // disables the bottom send button while the request runs.
                progressBar.setVisibility(View.VISIBLE);
                sendComment(replyText, String.valueOf(itemComment.getId()), new ReplyCallback() {
                    @Override
                    public void onSuccess(String msg, ItemComment comment) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                replyCancelButton.setEnabled(true);
                                // After success, cancel stays usable and send is disabled while
                                // the row's input is cleared. The reply is then added under the
                                // row's comment.
                                replySendButton.setEnabled(false);
                                editWrite.setText("");
                                progressBar.setVisibility(View.GONE);
                                // If the server returned no comment, addReplyToComment returns
                                // without changing anything.
                                addReplyToComment(itemComment, position, mainLayout, frameInputBox, comment);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                ((BaseActivity) getActivity()).hideKeyboard(editWrite);
            }

            @Override
            public void onReplyClick(ItemComment itemComment, int position, LinearLayout mainLayout, LinearLayout frameInputBox) {

            }

            @Override
            public void onMoreClick(ItemComment itemComment, int position) {
                // The root's "more" link loads the next page, as reaching the end of the list does.
                if (isLoading || !hasMore)
                    return;
                loadMoreProgressBar.setVisibility(View.VISIBLE);
                loadComments();
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // These are the same guards as the "more" link, so scrolling while a page is
                // loading, or after paging ended, requests nothing.
                if (isLoading || !hasMore)
                    return;
                if (comments == null)
                    return;

                final int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();
                final int numItems = layoutManager.getItemCount() - 1;
                final boolean canScroll = recyclerView.canScrollVertically(1);
                Logger.log("raddOnScrollListener_" + canScroll, lastPos + " _ " +numItems);
                // Only the bottom edge decides. When canScrollVertically(1) is false the list
                // shows its end; lastPos and numItems are only logged.
                if (!canScroll) {
                    loadMoreProgressBar.setVisibility(View.VISIBLE);
                    loadComments();
                }
            }
        });
    }


    /**
     * Adds the reply to itemComment's stored replies. If the sub data is blank, unparsable or
     * empty, it starts from an empty list, so blank sub data becomes a one-element array. It then
     * redraws the whole list.
     */
    final void addReplyToComment(ItemComment itemComment, int position, LinearLayout mainLayout, LinearLayout frameInputBox, ItemComment replyComment) {
        ArrayList<ItemComment> commentReplies = new ArrayList<>();
        if (itemComment == null || replyComment == null)
            return;
        String replies = itemComment.getSubData();
        ArrayList<ItemComment> listRepliesOld = new ArrayList<>();
        if (!MyApplication.getInstance().isBlank(replies)) {
            listRepliesOld = parseComments(replies);
            if (listRepliesOld == null || listRepliesOld.size() == 0) {
                listRepliesOld = new ArrayList<>();
            }
        }
        listRepliesOld.add(replyComment);
        commentReplies.addAll(listRepliesOld);

        JSONArray array = new JSONArray();
        for (int i = 0; i < commentReplies.size(); i++) {
            array.put(commentReplies.get(i).toJson());
        }
        itemComment.setSubData(array.toString());
        adapter.notifyDataSetChanged();
    }

    private void loadComments() {
        // isLoading is set before the network check so that a second call made while a request is
        // running returns at once. The no-network path clears the flag again.
        if (isLoading)
            return;
        isLoading = true;

        if (!MyApplication.getInstance().isNetworkAvailable()) {
            ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
            loadingProgressBar.setVisibility(View.GONE);
            loadMoreProgressBar.setVisibility(View.GONE);
            isLoading = false;
            return;
        }

        // One client is reused for every page and cancelled in onDestroy.
        if (commentsApi == null) {
            commentsApi = new ApiClient(getActivity());
        }

        final RequestParams requestParams = new RequestParams();
        // Requests the replies of commentItem that are newer than the cursor. An empty last_time
        // asks for the first page.
        requestParams.put("id", String.valueOf(commentItem.getId()));
        requestParams.put("last_time", lastTime);

        commentsApi.request(false, ApiHelper.buildApiUrl("v1/comment/getsub"), requestParams, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(int code) {
                if (getActivity() == null || isDetached())
                    return;
                isLoading = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgressBar.setVisibility(View.GONE);
                        loadMoreProgressBar.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).showToast(R.string.msg_network_error);
                    }
                });
            }

            @Override
            public void onSuccess(int code, String json_response) {
                if (getActivity() == null || isDetached())
                    return;
                // Parsing runs before isLoading is cleared, so the next load already sees the new
                // lastTime and hasMore.
                parseCommentsResponse(json_response);
                isLoading = false;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgressBar.setVisibility(View.GONE);
                        loadMoreProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void parseCommentsResponse(String json_response) {
        // A blank or non-object response shows a toast and leaves hasMore and lastTime unchanged,
        // so a later scroll asks for the same page again.
        if (MyApplication.getInstance().isBlank(json_response)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        JSONObject objJson = JsonParser.parseJsonObject(json_response.trim());
        if (objJson == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToast(R.string.msg_empty_data);
                }
            });
            return;
        }

        int status = JsonParser.optInt(objJson, "status");
        // Any status other than 200 ends paging and shows the server's msg.
        if (status != 200) {
            hasMore = false;
            final String message = JsonParser.optString(objJson, "msg");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) getActivity()).showToastMessage(message);
                }
            });
            return;
        }

        // The result object is the root comment, with this page's replies inside its sub data.
        final ItemComment item = JsonParser.parseComment(JsonParser.optJsonObject(objJson, "result"));
        if(item == null) {
            hasMore = false;
            return;
        }
        ArrayList<ItemComment> list = parseComments(item.getSubData());
        if(list != null && list.size() > 0) {
            // The cursor advances to the created time of the last reply in this page.
            lastTime = list.get(list.size() - 1).getCreatedAt();
            if (initialListSize == -1) {
                initialListSize = list.size();
            }
            // a page shorter than the first one means there is nothing more to load
            hasMore = list.size() < initialListSize ? false : true;
        } else {
            hasMore = false;
        }
        // The root row and its stored replies change on the UI thread, just before the adapter is
        // notified.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On the first page, the root item becomes parentComment and the list's only
                // entry; its sub data already holds the first page. On later pages only the
                // replies are appended, and the later root fields are not used.
                if(parentComment == null) {
                    parentComment = item;
                    comments.add(item);
                } else {
                    ArrayList<ItemComment> listOld = parseComments(parentComment.getSubData());
                    // If either side cannot be parsed, the stored replies stay as they were,
                    // though lastTime already points past this page.
                    if(listOld != null && list != null) {
                        listOld.addAll(list);
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < listOld.size(); i++) {
                            array.put(listOld.get(i).toJson());
                        }
                        parentComment.setSubData(array.toString());
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result of the 401 login request is handled.
        if(requestCode == 401 && resultCode == Activity.RESULT_OK) {
            MyApplication.getInstance().getSession().setLoggedIn(true);
            currentUser = MyApplication.getInstance().getSession().getUser();
            if (adapter != null) {
                // The adapter is told the user is logged in and the rows are redrawn.
                adapter.setLoggedIn(true);
                adapter.notifyDataSetChanged();
            }
            loadAvatar();
            // A DetailNewsActivity host gets initExtras. A DetailVideoBoxActivity host is left as
            // it is.
            if (getActivity() instanceof DetailNewsActivity) {
                ((DetailNewsActivity) getActivity()).initExtras();
            } else if (getActivity() instanceof DetailVideoBoxActivity) {
                // nothing to refresh here
            }
        }
    }
}
