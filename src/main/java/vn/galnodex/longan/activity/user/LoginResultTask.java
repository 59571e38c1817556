/*
 * Closes the loading view, then passes the raw login reply and the callback's phone and password
 * to handleLoginResponse on the UI thread.
 */
package vn.galnodex.longan.activity.user;

class LoginResultTask implements Runnable {
    final LoginCallback callback;
    final String responseBody;

    LoginResultTask(LoginCallback callback, String responseBody) {
        this.callback = callback;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        callback.activity.dismissLoading();

        callback.activity.handleLoginResponse(responseBody, callback.phone, callback.password);
    }
}
