/*
 * Receives login outcomes from ApiClient for UserSelectAffiliaterActivity and hands each one to
 * the activity's UI thread as a Runnable: a failure becomes NetworkErrorTask and a success becomes
 * LoginResultTask with the reply body. The phone and password given at construction travel with
 * it, so the success path can save them.
 */
package vn.galnodex.longan.activity.user;

import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.service.ApiClient;

class LoginCallback implements ApiClient.ApiCallback {
    final UserSelectAffiliaterActivity activity;
    final String phone, password;

    LoginCallback(UserSelectAffiliaterActivity activity, String phone, String password) {
        this.activity = activity;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public void onLoginFailure(int statusCode) {
        Logger.log("login onFailure", "statusCode =" + statusCode);

        // Results that arrive once the screen is finishing or destroyed are dropped, so no dialog
        // is opened on a closing window.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        activity.runOnUiThread(new NetworkErrorTask(this));
    }

    @Override
    public void onLoginSuccess(int statusCode, String responseBody) {
        Logger.log("login onSuccess", "statusCode =" + statusCode);

        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        activity.runOnUiThread(new LoginResultTask(this, responseBody));
    }
}
