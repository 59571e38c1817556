/*
 * Deferred step of the banner's play button: it runs on the main thread after the delay and hands
 * the channel to onPlayClicked.
 */
package vn.galnodex.longan.activity;

class LiveNotifyPlayRunnable implements Runnable {

    final LiveNotifyPlayListener listener;

    LiveNotifyPlayRunnable(LiveNotifyPlayListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onPlayClicked(listener.channel);
    }
}
