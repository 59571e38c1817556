/*
 * Runs on the UI thread when a request fails: hides the loading indicator and shows the generic
 * network error dialog, without the status code.
 */
package vn.galnodex.longan.activity.user;

import vn.galnodex.longan.R;

class NetworkErrorRunnable implements Runnable {

    final NetworkCallback callback;

    NetworkErrorRunnable(NetworkCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.dismissLoading();
        callback.activity.showYesDialog(callback.activity.getString(R.string.msg_network_error));
    }
}
