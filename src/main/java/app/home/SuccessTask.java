/*
 * Applies an accepted reply to its row on the UI thread: the row's controls are reset and the
 * reply is added to the parent's stored replies.
 */
package app.home;

import android.view.View;

import vn.galnodex.longan.model.ItemComment;

class SuccessTask implements Runnable {
    final ReplyCallback callback;
    final ItemComment reply;

    SuccessTask(ReplyCallback callback, ItemComment reply) {
        this.callback = callback;
        this.reply = reply;
    }

    @Override
    public void run() {
        callback.cancelButton.setEnabled(true);
        // After a successful reply the send button is disabled and the input is cleared.
        callback.sendButton.setEnabled(false);
        callback.inputField.setText("");
        callback.progressBar.setVisibility(View.GONE);
        // A null reply makes appendReply return early, so only the row controls change.
        callback.listener.fragment.appendReply(callback.comment, callback.position, callback.replyList, callback.replyBox, reply);
    }
}
