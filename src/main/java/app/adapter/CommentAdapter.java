/*
 * Shows comments with their replies nested beneath them, plus an inline reply box that one row at
 * a time is meant to open. Replies arrive as JSON text on each comment and are parsed and inflated
 * into the row on every bind. Shared adapter state decides at bind time whether a row shows its
 * reply box and reply button. That state is selectedPosition, the open row, and loggedIn, which is
 * read from the session at construction or set later. Sending, cancelling and loading more are
 * handed to the listener along with the row's views, so the listener owns progress display and
 * button state.
 */
package app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.util.JsonParser;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private ArrayList<ItemComment> items;
    private Context context;
    /**
     * The single row whose reply box should be open when it is bound, or -1 for none. Reply clicks
     * set it, cancel clears it, and every holder reads it.
     */
    private int selectedPosition = -1;
    private boolean loggedIn = false;
    private OnCommentActionListener listener;

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks get the row's views as well as the comment, so the listener can update the reply
     * list and box in place.
     */
    public interface OnCommentActionListener {
        void onReplyClick(ItemComment comment, int position, LinearLayout replyList, LinearLayout replyBox);
        /**
         * Besides the trimmed reply text, the listener gets the progress bar, input and both
         * buttons so it can show sending state on that row.
         */
        void onSendClick(ItemComment comment, int position, LinearLayout replyList, LinearLayout replyBox, String replyText, ProgressBar progress, EditText editText, TextView cancelButton, TextView sendButton);
        void onCancelClick(ItemComment comment, int position, LinearLayout replyList, LinearLayout replyBox, String replyText, ProgressBar progress, EditText editText, TextView cancelButton, TextView sendButton);
        void onMoreClick(ItemComment comment, int position);
    }

    /**
     * The new value only affects rows bound after the call.
     */
    public void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public CommentAdapter(Context context, ArrayList<ItemComment> items) {
        this.context = context;
        this.items = items;

        // A user in the session means logged in. With none, reply buttons and boxes stay hidden.
        loggedIn = MyApplication.getInstance().getSession().getUser() != null;
    }

    /**
     * Rebuilds the nested reply rows for one comment. The list is hidden when the stored reply
     * text is blank or parses to no comments.
     */
    private void bindReplies(final CommentViewHolder holder,  final int position, final ItemComment comment) {
        String replies = comment.getSubData();

        if (MyApplication.getInstance().isBlank(replies)) {
            holder.replyList.setVisibility(View.GONE);
            return;
        }

        // The JSON is parsed again on each bind; nothing is cached between binds.
        ArrayList<ItemComment> items = JsonParser.parseComments(JsonParser.parseJsonArray(replies));

        if (items == null || items.size() == 0) {
            holder.replyList.setVisibility(View.GONE);
            return;
        }

        // Drops rows left from the comment this recycled holder showed before, so replies never
        // accumulate across items.
        holder.replyList.removeAllViews();

        LayoutInflater inflater;

        for (int i = 0; i < items.size(); i++) {
            final ItemComment reply = items.get(i);
            // If the inflater service is unavailable, the method returns at once. Rows already
            // added stay, and the list's visibility is left as it was.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(inflater == null)
            {
                return;
            }
            // Each reply reuses the full comment layout. Only avatar, name, message, time and
            // reply button are filled in; the nested row's own reply box and buttons keep their
            // inflated state.
            View view = inflater.inflate(R.layout.item_comment, holder.replyList, false);

            SimpleDraweeView  imageAvatar = view.findViewById(R.id.imageAvatar);
            TextView textName = view.findViewById(R.id.textName);
            TextView textMessage = view.findViewById(R.id.textMessage);
            TextView textTime = view.findViewById(R.id.textTime);
            TextView replyButton = view.findViewById(R.id.buttonReply);

            LinearLayout.LayoutParams avatarParams = (LinearLayout.LayoutParams) imageAvatar.getLayoutParams();
            // Converts the reply-avatar dimension from pixels to whole dp, truncating, and then
            // back to pixels with dpToPx. For example, 110 px at density 2.75 is 40 dp.
            int dpSize = (int) (context.getResources().getDimension(R.dimen.comment_avatar_reply) / context.getResources().getDisplayMetrics().density);
            avatarParams.width = (int) MyApplication.getInstance().dpToPx(context, dpSize);
            // The avatar is made square.
            avatarParams.height = avatarParams.width;
            imageAvatar.setLayoutParams(avatarParams);

            // Without a user, the name is empty and an empty avatar string is passed to the
            // loader.
            String avatar = "", name = "";
            ItemUser user = reply.getUser();
            if (user != null) {
                name = user.getName();
                avatar = user.getAvatar();
            }
            MyApplication.getInstance().loadFrescoUri(context, imageAvatar, avatar);
            textName.setText(name);

            textMessage.setText(reply.getMessage());
            textTime.setText(reply.getTimeAgo());
            holder.replyList.addView(view);

            // A reply's button acts on the parent comment: it reports the parent comment and
            // position and opens the parent row's reply box.
            replyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onReplyClick(comment, position, holder.replyList, holder.replyBox);

                    selectedPosition = position;
                    holder.replyBox.setVisibility(View.VISIBLE);
                }
            });
        }

        holder.replyList.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        final ItemComment comment = items.get(position);

        String avatar = "", name = "";
        ItemUser user = comment.getUser();
        if (user != null) {
            name = user.getName();
            avatar = user.getAvatar();
        }

        MyApplication.getInstance().loadFrescoUri(context, holder.avatar, avatar);
        holder.nameText.setText(name);
        holder.messageText.setText(comment.getMessage());
        holder.timeText.setText(comment.getTimeAgo());
        bindReplies(holder, position, comment);

        // A comment with more replies than the ones shown links to all of them.
        holder.moreButton.setVisibility(comment.isMore() ? View.VISIBLE : View.GONE);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMoreClick(comment, position);
            }
        });

        // The box is visible only for a logged-in user on the row equal to selectedPosition, so a
        // recycled holder never keeps a box opened for another row.
        holder.replyBox.setVisibility((loggedIn && selectedPosition == position) ? View.VISIBLE : View.GONE);

        holder.replyButton.setVisibility(loggedIn? View.VISIBLE : View.GONE);
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onReplyClick(comment, position, holder.replyList, holder.replyBox);

                // Only this row's box is shown here. A different row whose box was already open
                // keeps it visible until that row is bound again.
                selectedPosition = position;
                holder.replyBox.setVisibility(View.VISIBLE);
                holder.replyInput.requestFocus();
            }
        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the listener runs, so a rebind triggered from the listener leaves
                // the box closed.
                selectedPosition = -1;
                holder.replyBox.setVisibility(View.GONE);

                if (listener != null) {
                    // Text is trimmed before being passed, so whitespace-only input arrives as an
                    // empty string.
                    String replyText = holder.replyInput.getText().toString().trim();
                    listener.onCancelClick(comment, position, holder.replyList, holder.replyBox, replyText, holder.progressBar, holder.replyInput, holder.cancelButton, holder.sendButton);
                }
            }
        });

        holder.sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String replyText = holder.replyInput.getText().toString().trim();
                    listener.onSendClick(comment, position, holder.replyList, holder.replyBox, replyText, holder.progressBar, holder.replyInput, holder.cancelButton, holder.sendButton);
                }
            }
        });


        // The watcher is attached only when the box is visible after the step above. On each edit
        // it enables send only while the trimmed input is non-empty.
        if (holder.replyBox.getVisibility() == View.VISIBLE) {
            holder.replyInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String replyText = holder.replyInput.getText().toString().trim();
                    holder.sendButton.setEnabled(!replyText.isEmpty());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view);
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView messageText;
        private TextView timeText;
        private TextView replyButton;
        private TextView cancelButton;
        private TextView sendButton;
        private TextView moreButton;
        private LinearLayout replyList;
        private LinearLayout replyBox;
        private SimpleDraweeView avatar;
        private EditText replyInput;
        private ProgressBar progressBar;

        public CommentViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imageAvatar);
            nameText = itemView.findViewById(R.id.textName);
            messageText = itemView.findViewById(R.id.textMessage);
            timeText = itemView.findViewById(R.id.textTime);
            replyButton = itemView.findViewById(R.id.buttonReply);
            cancelButton = itemView.findViewById(R.id.buttonCancel);
            sendButton = itemView.findViewById(R.id.buttonSend);
            moreButton = itemView.findViewById(R.id.textViewMore);
            replyList = itemView.findViewById(R.id.layoutReplyList);
            replyBox = itemView.findViewById(R.id.layoutReply);
            replyInput = itemView.findViewById(R.id.editReply);
            progressBar = itemView.findViewById(R.id.progressBarSendComment);
        }
    }
}
