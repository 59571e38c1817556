/*
 * Click handler for the live banner's play button. It dismisses the banner and, when a callback
 * was given, posts LiveNotifyPlayRunnable to the main thread so that onPlayClicked receives the
 * channel 250 ms later.
 */
package vn.galnodex.longan.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.callback.ChannelActionCallback;

import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.util.AppDialog;

class LiveNotifyPlayListener implements View.OnClickListener {

    /**
     * These fields are package-visible so that LiveNotifyPlayRunnable can read the callback and
     * channel.
     */
    final BaseActivity            activity;
    final AppDialog               dialog;
    final ChannelActionCallback   callback;
    final ItemChannel channel;

    LiveNotifyPlayListener(BaseActivity activity, AppDialog dialog,
                           ChannelActionCallback callback, ItemChannel channel) {
        this.activity = activity;
        this.dialog = dialog;
        this.callback = callback;
        this.channel = channel;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        if (callback != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new LiveNotifyPlayRunnable(this), 250L);
        }
    }
}
