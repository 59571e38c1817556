/*
 * Wraps the app's server calls in static helpers. Each request method fills RequestParams, sends
 * them through an ApiClient to a URL from buildApiUrl, and hands the reply text to a parse method
 * that turns it into callback results. loadHomeChannels chains fetchCategories and
 * parseCategories, converts the categories into ItemChannel objects and stores them in the
 * session. autoLogin sends the stored token and passes the reply to handleLoginResponse, which
 * updates the saved login through PrefsHelper. requestUrl reuses one shared client, while the like
 * and share calls ignore the server's reply.
 */
package vn.galnodex.longan.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;

import app.callback.HomeCategoryCallback;
import app.callback.ResultCallback;
import app.callback.ToggleCallback;

public class ApiHelper {
    /**
     * onResult carries the server's own status and message plus the parsed comment, which may be
     * null. onError gets either the status code passed up by ApiClient or -1010 when no user is
     * logged in.
     */
    public interface CommentCallback {
        void onResult(int status, String msg, ItemComment comment);
        void onError(int status, String msg);
    }

    /**
     * Used only by requestUrl and cancelRequest. It is created lazily from the first context
     * passed to requestUrl and kept for later calls, so cancelRequest can reach the last
     * stream-URL request.
     */
    private static ApiClient requestClient;
    /**
     * True while loadHomeChannels waits for categories, and cleared in both of its callbacks.
     * Being public and static, any code can read or reset it.
     */
    public static boolean loading = false;

    public static void cancelRequest() {
        if (requestClient != null) {
            requestClient.cancel();
        }
    }

    public static void loadHomeChannels(Activity activity, ResultCallback callback) {
        // A second call while one load is still running reports failure at once rather than
        // waiting for the running load.
        if (loading) {
            if (callback != null) {
                callback.onResult(false, "");
            }

            return;
        }

        loading = true;

        fetchCategories(activity, new HomeCategoryCallback() {
            @Override
            public void onFailure() {
                // Cleared before anything else so that a failed load never blocks later calls.
                loading = false;

                if (callback != null) {
                    callback.onResult(false, "");
                }
            }

            @Override
            public void onCategoriesLoaded(ArrayList<ItemHomeCategory> data) {
                loading = false;

                // The activity may have finished while the request ran. In that case nothing is
                // stored and the caller hears of a failure.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    if (callback != null) {
                        callback.onResult(false, "");
                    }

                    return;
                }

                if (data == null || data.size() == 0) {
                    if (callback != null) {
                        callback.onResult(false, "");
                    }

                    return;
                }

                ArrayList<ItemChannel> channels = new ArrayList<>();

                for (int j = 0; j < data.size(); j++) {
                    ItemHomeCategory obj = data.get(j);

                    // The link is passed twice, and the id is also passed as a string, so a
                    // category with id 7 gives "7".
                    channels.add(new ItemChannel(obj.getId(), obj.getTitle(), obj.getImage(), obj.getType(), obj.getLink(), "" + obj.getId(), obj.getUrl(), obj.getLink()));
                }

                // The session channel list is set only after a non-empty result, so empty or
                // failed loads never reach this call.
                MyApplication.getInstance().getSession().setChannels(channels);

                if (callback != null) {
                    callback.onResult(true, "");
                }
            }
        });
    }

    public static void autoLogin(Context context, ToggleCallback callback) {
        // The token is read from the "CONFIG" file that PrefsHelper.saveLogin writes. A blank or
        // missing token means no request is sent.
        String accessToken = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("ACCESS_TOKEN", null);
        if (MyApplication.getInstance().isBlank(accessToken)) {
            if (callback != null) {
                callback.onToggled(false);
            }

            return;
        }

        ApiClient client = new ApiClient(context);

        RequestParams params = new RequestParams();
        params.put("access_token", accessToken);

        client.request(false, buildApiUrl("v1/oauth/auto"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
                if (callback != null) {
                    callback.onToggled(false);
                }
            }

            @Override
            public void onResponse(int statusCode, String result) {
                // handleLoginResponse decides the outcome and also rewrites or clears the stored
                // login.
                handleLoginResponse(context, result, callback);
            }
        });
    }

    public static void requestUrl(Context context, String url, ResultCallback callback) {
        // The client is built from the first context ever passed here, and contexts given on later
        // calls are not used for it.
        if (requestClient == null) {
            requestClient = new ApiClient(context);
        }

        // The shared client is asked to cancel its earlier request before this one starts.
        cancelRequest();

        // The URL is used as given rather than going through buildApiUrl, and no parameters are
        // sent.
        requestClient.request(false, url, null, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
                if (callback != null) {
                    callback.onResult(false, context.getString(R.string.msg_network_error));
                }
            }

            @Override
            public void onResponse(int statusCode, String result) {
                parseStreamUrl(context, result, callback);
            }
        });
    }

    public static void fetchCategories(Activity activity, HomeCategoryCallback callback) {
        // When offline, this fails at once with no toast and no request.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        ApiClient client = new ApiClient(activity);

        RequestParams params = new RequestParams();
        params.put("native", "1");
        params.put("type", "tivi");

        client.request(false, buildApiUrl("v1/category"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
                // When the activity is finishing or destroyed, no toast is shown, but the caller
                // still hears of the failure, so loadHomeChannels clears loading.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    if (callback != null) {
                        callback.onFailure();
                    }

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) activity).showToast(R.string.msg_network_error);
                        }
                    });
                } else if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public void onResponse(int statusCode, String result) {
                // Parsing happens only while the activity is alive, because parseCategories posts
                // toasts through it as a BaseActivity. Otherwise the caller still gets onFailure.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    parseCategories(activity, result, callback);
                } else if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Blank text, unparsable JSON or a status other than 200 each show a toast and call onFailure.
     * A missing result.data array gives onCategoriesLoaded(null). Otherwise each element goes
     * through JsonParser.parseHomeCategory. The activity must be a BaseActivity.
     */
    public static void parseCategories(Activity activity, String response, HomeCategoryCallback callback) {
        if (MyApplication.getInstance().isBlank(response)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showToast(R.string.msg_empty_data);
                }
            });

            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        response = response.trim();

        JSONObject obj = JsonParser.parseJsonObject(response);

        if (obj == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showToast(R.string.msg_empty_data);
                }
            });

            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        int status = JsonParser.optInt(obj, "status");
        // For a body such as {"status":404,"msg":"x"}, the toast shows "x" and the load fails.
        if (status != 200) {
            String message = JsonParser.optString(obj, "msg");

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseActivity) activity).showToastMessage(message);
                }
            });

            if (callback != null) {
                callback.onFailure();
            }

            return;
        }

        ArrayList<ItemHomeCategory> data = new ArrayList<>();

        JSONObject result = JsonParser.optJsonObject(obj, "result");

        JSONArray categories = JsonParser.optJsonArray(result, "data");
        // A missing array gives null, while an array whose entries are all skipped gives an empty
        // list. loadHomeChannels treats both as failure.
        if (categories == null) {
            if (callback != null) {
                callback.onCategoriesLoaded(null);
            }

            return;
        }

        for (int i = 0; i < categories.length(); i++) {
            // The try is placed inside the loop so that one element that is not an object is
            // skipped without losing the rest.
            try {
                JSONObject jsonChild = categories.getJSONObject(i);

                ItemHomeCategory item = JsonParser.parseHomeCategory(jsonChild);
                // Entries that parseHomeCategory rejects with null are left out of the list.
                if (item != null) {
                    data.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (callback != null) {
            callback.onCategoriesLoaded(data);
        }
    }

    /**
     * Only a status-200 reply carrying a user that parses counts as a successful login.
     */
    private static void handleLoginResponse(Context context, String response, ToggleCallback callback) {
        if (MyApplication.getInstance().isBlank(response)) {
            if (callback != null) {
                callback.onToggled(false);
            }

            return;
        }

        response = response.trim();

        JSONObject obj = JsonParser.parseJsonObject(response);

        if (obj == null) {
            if (callback != null) {
                callback.onToggled(false);
            }

            return;
        }

        int status = JsonParser.optInt(obj, "status");
        // When the server refuses the token, the stored username and token are cleared, so the
        // next autoLogin sends nothing. Blank or unparsable replies leave them untouched.
        if (status != 200) {
            PrefsHelper.saveLogin(context, null, null);

            if (callback != null) {
                callback.onToggled(false);
            }

            return;
        }

        JSONObject result = JsonParser.optJsonObject(obj, "result");

        ItemUser user = JsonParser.parseUser(result);
        if (user == null) {
            if (callback != null) {
                callback.onToggled(false);
            }

            return;
        }

        // The user's phone is stored as the username, together with the token returned by the
        // server.
        PrefsHelper.saveLogin(context, user.getPhone(), user.getAccessToken());

        if (callback != null) {
            callback.onToggled(true);
        }
    }

    /**
     * This reply uses a different envelope: errCode 1 means success and the address sits in a
     * top-level "url" field. For example, {"errCode":1,"url":" x "} gives onResult(true, "x"), and
     * any other errCode passes errMsg on.
     */
    private static void parseStreamUrl(Context context, String response, ResultCallback callback) {
        if (MyApplication.getInstance().isBlank(response)) {
            if (callback != null) {
                callback.onResult(false, context.getString(R.string.msg_empty_data));
            }

            return;
        }

        response = response.trim();

        try {
            // Unlike the other parsers, which use JsonParser.parseJsonObject, this constructs the
            // object directly, so malformed text throws and ends in the catch below with the
            // empty-data message.
            JSONObject json = new JSONObject(response);

            int status = JsonParser.optInt(json, "errCode");
            if (status != 1) {
                String message = JsonParser.optString(json, "errMsg");

                if (callback != null) {
                    callback.onResult(false, message);
                }

                return;
            }

            String url = JsonParser.optString(json, "url");
            if (MyApplication.getInstance().isBlank(url)) {
                if (callback != null) {
                    callback.onResult(false, context.getString(R.string.msg_empty_data));
                }

                return;
            }

            if (callback != null) {
                callback.onResult(true, url.trim());
            }
        } catch (JSONException e) {
            e.printStackTrace();

            if (callback != null) {
                callback.onResult(false, context.getString(R.string.msg_empty_data));
            }
        }
    }

    /**
     * Only blank or unparsable replies reach onError. Any body that parses goes to onResult with
     * the server's status and msg whatever that status is, so callers must check it themselves.
     */
    private static void parseCommentResponse(Activity activity, int statusCode, String content, String parentId, String response, CommentCallback callback) {
        if (MyApplication.getInstance().isBlank(response)) {
            if (callback != null) {
                callback.onError(statusCode, activity.getString(R.string.msg_empty_data));
            }

            return;
        }

        response = response.trim();

        JSONObject obj = JsonParser.parseJsonObject(response);

        if (obj == null) {
            if (callback != null) {
                callback.onError(statusCode, activity.getString(R.string.msg_empty_data));
            }

            return;
        }

        int status = JsonParser.optInt(obj, "status");
        String msg = JsonParser.optString(obj, "msg");

        JSONObject result = JsonParser.optJsonObject(obj, "result");

        ItemComment comment = JsonParser.parseComment(result);

        if (callback != null) {
            if (comment != null) {
                // The comment returned by the server gets the locally typed content as its
                // message.
                comment.setMessage(content);
            }

            callback.onResult(status, msg, comment);
        }
    }

    public static void addComment(Activity activity, ItemNews news, String content, String parentId, CommentCallback callback) {
        ItemUser user = MyApplication.getInstance().getSession().getUser();
        // Without a session user, this fails with -1010 and a login-required message, and no
        // request is sent.
        if (user == null) {
            if (callback != null) {
                callback.onError(-1010, activity.getString(R.string.msg_require_login));
            }

            return;
        }

        RequestParams params = new RequestParams();
        params.put("article_id", news.getId());
        params.put("content_type", news.getContentType());
        params.put("message", content);
        params.put("access_token", user.getAccessToken());

        // parent_id is sent only when a non-blank one is given.
        if (!MyApplication.getInstance().isBlank(parentId)) {
            params.put("parent_id", parentId);
        }

        ApiClient client = new ApiClient(activity);

        client.request(true, buildApiUrl("v1/comment/add"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
                if (callback != null) {
                    callback.onError(statusCode, activity.getString(R.string.msg_network_error));
                }
            }

            @Override
            public void onResponse(int statusCode, String result) {
                parseCommentResponse(activity, statusCode, content, parentId, result, callback);
            }
        });
    }

    /**
     * The request is sent and forgotten: both the reply and any error are ignored. A blank id
     * sends nothing, and no access token is included.
     */
    public static void likeArticle(Context context, String articleId) {
        if (MyApplication.getInstance().isBlank(articleId)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("article_id", articleId);

        ApiClient client = new ApiClient(context);

        client.request(true, buildApiUrl("v1/article/like"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
            }

            @Override
            public void onResponse(int statusCode, String result) {
            }
        });
    }

    /**
     * Same as likeArticle but on the share endpoint: a blank id sends nothing and the reply is
     * ignored.
     */
    public static void shareArticle(Context context, String articleId) {
        if (MyApplication.getInstance().isBlank(articleId)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("article_id", articleId);

        ApiClient client = new ApiClient(context);

        client.request(false, buildApiUrl("v1/article/share"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {
            }

            @Override
            public void onResponse(int statusCode, String result) {
            }
        });
    }

    /**
     * An app share is reported through the article share endpoint, marked by type share_app with
     * article id "-1".
     */
    public static void shareApp(Context context) {
        RequestParams params = new RequestParams();
        params.put("type", "share_app");
        params.put("article_id", "-1");

        ApiClient client = new ApiClient(context);

        client.request(false, buildApiUrl("v1/article/share"), params, new ApiClient.ApiCallback() {
            @Override
            public void onError(int statusCode) {

            }

            @Override
            public void onResponse(int statusCode, String result) {

            }
        });
    }

    /**
     * The path is appended with no separator added, so getBaseUrl must end with the slash that
     * paths like v1/category leave out.
     */
    public static String buildApiUrl(String path) {
        return MyApplication.getInstance().getBaseUrl() + path;
    }
}
