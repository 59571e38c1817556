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
        callback.sendButton.setEnabled(true);
        // After a successful reply the cancel button is disabled and the input is cleared.
        callback.cancelButton.setEnabled(false);
        callback.inputField.setText("");
        callback.progressBar.setVisibility(View.GONE);
        // A null reply is ignored by appendReply, so the list is left as it was.
        callback.listener.fragment.appendReply(callback.comment, callback.position, callback.layout, callback.repliesLayout, reply);
    }
}
