/*
 * Deferred step of the banner's close button: it runs on the main thread after the delay and hands
 * the channel to the callback's onCloseClicked.
 */
package vn.galnodex.longan.activity;

class LiveNotifyCloseRunnable implements Runnable {

    final LiveNotifyCloseListener listener;

    LiveNotifyCloseRunnable(LiveNotifyCloseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.callback.onCloseClicked(listener.channel);
    }
}
