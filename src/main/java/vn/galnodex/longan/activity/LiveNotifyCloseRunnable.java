package vn.galnodex.longan.activity;

class LiveNotifyCloseRunnable implements Runnable {

    final LiveNotifyCloseListener listener;

    LiveNotifyCloseRunnable(LiveNotifyCloseListener l) {
        listener = l;
    }

    @Override
    public void run() {
        listener.callback.onCloseClicked(listener.channel);
    }
}
