package vn.galnodex.longan.activity;

class LiveNotifyPlayRunnable implements Runnable {

    final LiveNotifyPlayListener listener;

    LiveNotifyPlayRunnable(LiveNotifyPlayListener l) {
        listener = l;
    }

    @Override
    public void run() {
        listener.callback.onPlayClicked(listener.channel);
    }
}
