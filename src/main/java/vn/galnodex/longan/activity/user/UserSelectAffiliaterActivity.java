/*
 * Sends the login request for this screen and applies its result. login() picks the endpoint, the
 * POST flag and the parameters from loginType, and LoginCallback with its tasks brings the reply
 * back to handleLoginResponse on the UI thread. A successful reply becomes the session user,
 * carrying the token held here, and the login data is saved before a registered ToggleCallback is
 * told about the success. A Google sign-in result on request 103 supplies that token and starts
 * the request, and other activity results go to the Facebook CallbackManager when one is set.
 */
package vn.galnodex.longan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import app.callback.ToggleCallback;
import app.callback.VisibilityCallback;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

public class UserSelectAffiliaterActivity extends BaseActivity {

    private TextView buttonBack;

    private EditText inputEditText;
    private TextView textIgnore;
    private TextView buttonConfirm;

    private ItemNews selectedNews;
    /**
     * Picks the request shape in login(): 1 sends phone and password, 2 is social login with id
     * and email, 3 is social login with the token only, and any other value sends no parameters.
     */
    private int loginType = 1;
    /**
     * Sent to the social endpoint, and set on the session user after every successful login
     * whatever the loginType.
     */
    private String accessToken = "";
    private CallbackManager callbackManager;
    /**
     * Sent only for loginType 2, together with email, which is also the saved login name for that
     * type.
     */
    private String socialId = "";
    private String email = "";

    /**
     * When non-null, a successful login marks the session as logged in and calls onToggled(true).
     * When null, the user is stored but the logged-in flag is not set here.
     */
    private ToggleCallback affiliateCallback;

    private ApiClient apiService;


    /**
     * A blank ID token stops with toast code 102 and sends no request. Otherwise the token is kept
     * in accessToken and login() runs without a phone or password.
     */
    private void handleGoogleSignIn(GoogleSignInAccount acc) {
        Logger.log("MY_CHECK_LOGIN", "firebaseAuthWithGoogle id:" + acc.getId());

        accessToken = acc.getIdToken();

        if (MyApplication.getInstance().isBlank(accessToken)) {
            showToastMessage(getString(R.string.msg_login_error) + " (102)");
            return;
        }

        login(null, null);
    }

    /**
     * Runs on the UI thread through LoginResultTask, and each failure shows one dialog and stops.
     * A blank body or bad JSON gives empty-data, a status other than 200 gives the server's msg,
     * and a result that parseUser cannot turn into a user gives empty-data.
     */
    final void handleLoginResponse(String responseBody, final String phone, final String password) {
        if (MyApplication.getInstance().isBlank(responseBody)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        JSONObject responseJson = JsonParser.parseJsonObject(responseBody.trim());
        if (responseJson == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(getString(R.string.msg_empty_data));
                }
            });
            return;
        }


        int status = JsonParser.optInt(responseJson, "status");
        if (status != 200) {
            final String msg = JsonParser.optString(responseJson, "msg");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(msg);
                }
            });
            return;
        }


        JSONObject joResult = JsonParser.optJsonObject(responseJson, "result");
        final ItemUser result = JsonParser.parseUser(joResult);
        if (result == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showYesDialog(getString(R.string.msg_empty_data));
                }
            });
            return;
        }

        // The session user gets the accessToken held by this screen, not a token from the reply.
        result.setAccessToken(accessToken);
        // saveLoginConfig then stores email as the login name for loginType 2 and phone for every
        // other type.
        MyApplication.getInstance().getSession().setUser(result);

        // Storage Login Info
        saveLoginConfig(loginType == 2 ? email : phone, password, socialId, loginType, accessToken);

        if (affiliateCallback != null) {
            MyApplication.getInstance().getSession().setLoggedIn(true);

            affiliateCallback.onToggled(true);
        }
    }


    private void setupListeners() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(inputEditText);
                finish();
            }
        });

        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(inputEditText);

                // The result comes back to onActivityResult below, where any request code other
                // than 103 goes to the CallbackManager when one is set.
                launchActivityForResult(UserKnowAppActivity.class, 401);
            }
        });
    }


    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        // Missing extras or a missing key leaves selectedNews null.
        selectedNews = extras.getParcelable("result");
    }

    private void initViews() {
        setupTransparentStatusBar();

        buttonBack = findViewById(R.id.buttonBack);

        inputEditText = findViewById(R.id.editText);
        textIgnore = findViewById(R.id.textIgnore);
        buttonConfirm = findViewById(R.id.buttonConfirm);
    }


    /**
     * Checks the network first, then shows a loading view whose visibility change cancels pending
     * calls. It reuses one ApiClient and cancels its earlier calls before sending. Phone and
     * password go into the request only for loginType 1, but are always handed to LoginCallback
     * for saving.
     */
    private void login(final String phone, final String password) {
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            showYesDialog(getString(R.string.msg_network_error));
            return;
        }

        // Loading
        showLoading(true, null, new VisibilityCallback() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (apiService != null) apiService.cancelAll();
            }
        });

        if (apiService == null) {
            apiService = new ApiClient(this);
        } else {
            apiService.cancelAll();
        }

        // Send request
        boolean isPost = false;
        String urlSubPath = "";

        RequestParams request = new RequestParams();
        // For example, loginType 2 sends accessToken, socialId and email to v1/oauth/social with
        // isPost false, while the default 1 posts phone and password to v1/user/login.
        if (loginType == 1) {
            isPost = true;
            urlSubPath = "v1/user/login";
            request.put("phone", phone);
            request.put("password", password);
        } else if (loginType == 2) {
            isPost = false;
            urlSubPath = "v1/oauth/social";
            request.put("access_token", accessToken);
            request.put("id", socialId);
            request.put("email", email);
        } else if (loginType == 3) {
            isPost = false;
            urlSubPath = "v1/oauth/social";
            request.put("access_token", accessToken);
        } else {
            isPost = false;
            urlSubPath = "v1/user/login";
        }
        String url = ApiHelper.buildApiUrl(urlSubPath);
        apiService.execute(isPost, url, request, new LoginCallback(this, phone, password));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("MY_CHECK_ onActivityResult", "login fragment _ requestCode = " + requestCode + " _ resultCode = " + resultCode);

        // 103 carries the Google sign-in result, and a failed sign-in only prints the
        // ApiException. The return keeps this result away from the CallbackManager.
        if (requestCode == 103) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Google sign-in succeeded
                GoogleSignInAccount account = task.getResult(ApiException.class);
                handleGoogleSignIn(account);
            } catch (ApiException e) {
                // Google sign-in failed
                e.printStackTrace();
            }
            return;
        }
        // Login Facebook
        else if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_select_affiliater);

        // Init
        initViews();
        readIntentExtras();
        setupListeners();
    }

    /**
     * Cancels pending calls; LoginCallback also drops results once the activity is finishing or
     * destroyed.
     */
    @Override
    public void onDestroy() {
        // Cancel all Request
        if (apiService != null) apiService.cancelAll();

        super.onDestroy();
    }
}
