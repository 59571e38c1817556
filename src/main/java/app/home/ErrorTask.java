/*
 * Hides a reply row's progress bar after a failed reply, run on the UI thread.
 */
package app.home;

import android.view.View;

class ErrorTask implements Runnable {
    final ReplyCallback callback;

    ErrorTask(ReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.progressBar.setVisibility(View.GONE);
    }
}
