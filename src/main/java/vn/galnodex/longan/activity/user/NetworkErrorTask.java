/*
 * Runs on the UI thread after a failed login request: it closes the loading view and shows the
 * network-error message through showYesDialog.
 */
package vn.galnodex.longan.activity.user;

import vn.galnodex.longan.R;

class NetworkErrorTask implements Runnable {
    final LoginCallback callback;

    NetworkErrorTask(LoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.dismissLoading();
        callback.activity.showYesDialog(callback.activity.getString(R.string.msg_network_error));
    }
}
