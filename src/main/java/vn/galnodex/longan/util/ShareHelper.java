/*
 * Shares an article's link through a Facebook ShareDialog bound to the given activity, and reports
 * the share to the server through ApiHelper.shareArticle. The callback registered in the
 * constructor has empty handlers, so dialog results are not acted on. The activity must be a
 * BaseActivity, because a missing article or URL is reported through its showToast.
 */
package vn.galnodex.longan.util;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;

public class ShareHelper {
    private Activity activity;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    public ShareHelper(Activity activity) {
        this.activity = activity;

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
    }

    public void shareNews(ItemNews news) {
        if (news == null || MyApplication.getInstance().isBlank(news.getUrl())) {
            ((BaseActivity) activity).showToast(R.string.msg_empty_data);

            return;
        }

        // The share is reported to the server right after the dialog opens, whether or not the
        // user finishes or cancels it.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = (new ShareLinkContent.Builder())
                    .setContentUrl(Uri.parse(news.getUrl()))
                    .build();

            shareDialog.show(linkContent);

            ApiHelper.shareArticle(activity, news.getId());
        } else {
            // When the dialog cannot show link content, a generic processing-error toast appears
            // and nothing is reported to the server.
            Toast.makeText(activity, activity.getString(R.string.msg_process_error), Toast.LENGTH_SHORT).show();
        }
    }
}
