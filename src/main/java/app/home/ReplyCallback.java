/*
 * Carries one reply row's views and its parent comment from a send through to its result, so that
 * a failed or accepted reply updates that exact row. Each outcome is posted to the UI thread
 * through the fragment's activity, with ErrorTask or SuccessTask doing the view work.
 */
package app.home;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import vn.galnodex.longan.model.ItemComment;

class ReplyCallback implements CommentFragment.SendCallback {
    /**
     * Path back to the fragment, used both for its activity and for appendReply.
     */
    final CommentItemListener listener;
    final ProgressBar progressBar;
    final TextView cancelButton;
    final TextView sendButton;
    final EditText inputField;
    final ItemComment comment;
    final int position;
    final LinearLayout replyList;
    final LinearLayout replyBox;

    ReplyCallback(CommentItemListener listener, ProgressBar progressBar, TextView cancelButton, TextView sendButton, EditText inputField, ItemComment comment, int position, LinearLayout replyList, LinearLayout replyBox) {
        this.listener = listener;
        this.progressBar = progressBar;
        this.cancelButton = cancelButton;
        this.sendButton = sendButton;
        this.inputField = inputField;
        this.comment = comment;
        this.position = position;
        this.replyList = replyList;
        this.replyBox = replyBox;
    }

    @Override
    public void onError(String error) {
        // Switches to the UI thread because the fragment may call this from a network thread; a
        // fragment that has left its activity meanwhile has no row to update.
        Activity activity = listener.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ErrorTask(this));
        }
    }

    @Override
    public void onSuccess(String message, final ItemComment reply) {
        Activity activity = listener.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new SuccessTask(this, reply));
        }
    }
}
