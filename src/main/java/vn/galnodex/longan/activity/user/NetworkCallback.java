/*
 * Carries the outcome of a login request from ApiClient to the UI thread. It posts an error
 * runnable on failure and a response runnable on success, and holds the activity and the
 * credentials the request was made with.
 */
package vn.galnodex.longan.activity.user;

import vn.galnodex.longan.service.ApiClient;

class NetworkCallback implements ApiClient.ApiCallback {

    final UserLoginActivity activity;
    final String email;
    final String password;

    NetworkCallback(UserLoginActivity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public void onFailure(int statusCode) {
        // Nothing is posted to an activity that is finishing or destroyed, so no dialog or handler
        // runs on a closed screen.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new NetworkErrorRunnable(this));
    }

    @Override
    public void onSuccess(int statusCode, String result) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new LoginResponseRunnable(this, result));
    }
}
