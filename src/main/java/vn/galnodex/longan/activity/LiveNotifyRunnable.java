package vn.galnodex.longan.activity;

import vn.galnodex.longan.model.ItemChannel;

class LiveNotifyRunnable implements Runnable {

	final ItemChannel channel;
	final LiveNotifyReceiver r;

	LiveNotifyRunnable(LiveNotifyReceiver r, ItemChannel channel) {
		this.r = r;
		this.channel = channel;
	}

	@Override
	public void run() {
		r.activity.showLiveNotify(r.flag, channel, r.callback);
	}

}
