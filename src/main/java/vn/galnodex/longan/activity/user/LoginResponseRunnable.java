/*
 * Runs on the UI thread after a successful request: hides the loading indicator, then passes the
 * raw response and the credentials captured by the callback to the activity's login handler.
 */
package vn.galnodex.longan.activity.user;

class LoginResponseRunnable implements Runnable {

    final NetworkCallback callback;
    final String response;

    LoginResponseRunnable(NetworkCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        callback.activity.dismissLoading();
        callback.activity.handleLoginResponse(response, callback.email, callback.password);
    }
}
