/*
 * Receives the action events of comment rows from CommentAdapter and routes them to the owning
 * CommentFragment. A send from a row's reply box becomes a reply through sendComment, with a
 * ReplyCallback holding that row's views so the outcome lands on the same row; a more click opens
 * the full thread.
 */
package app.home;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.adapter.CommentAdapter;

import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.model.ItemComment;

class CommentItemListener implements CommentAdapter.OnCommentActionListener {
    final CommentFragment fragment;

    CommentItemListener(CommentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReplyClick(
            ItemComment comment,
            int position,
            LinearLayout replyList,
            LinearLayout replyBox
    ) {
        // A reply tap only redraws the list.
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onSendClick(
            ItemComment comment,
            int position,
            LinearLayout replyList,
            LinearLayout replyBox,
            String message,
            ProgressBar progressBar,
            EditText editText,
            TextView cancelButton,
            TextView sendButton
    ) {
        // The row spinner shows before sending; a local rejection in sendComment hides it again
        // through ErrorTask.
        progressBar.setVisibility(View.VISIBLE);
        // The comment's id as text becomes parent_id, which makes this a reply rather than a
        // top-level comment.
        fragment.sendComment(
                message,
                String.valueOf(comment.getId()),
                new ReplyCallback(this, progressBar, cancelButton, sendButton, editText, comment, position, replyList, replyBox)
        );
        ((BaseActivity) fragment.getActivity()).hideKeyboard(editText);
    }

    @Override
    public void onCancelClick(
            ItemComment comment,
            int position,
            LinearLayout replyList,
            LinearLayout replyBox,
            String message,
            ProgressBar progressBar,
            EditText editText,
            TextView cancelButton,
            TextView sendButton
    ) {
    }

    @Override
    public void onMoreClick(ItemComment comment, int position) {
        // All the replies open in the side panel, over this one.
        fragment.showReplies(comment);
    }
}
