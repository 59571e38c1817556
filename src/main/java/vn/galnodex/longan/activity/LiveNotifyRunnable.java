/*
 * Carries one live channel from LiveNotifyReceiver to the UI thread, where it calls showLiveNotify
 * with the receiver's video flag and callback.
 */
package vn.galnodex.longan.activity;

import vn.galnodex.longan.model.ItemChannel;

class LiveNotifyRunnable implements Runnable {

	final ItemChannel channel;
	final LiveNotifyReceiver receiver;

	LiveNotifyRunnable(LiveNotifyReceiver receiver, ItemChannel channel) {
		this.receiver = receiver;
		this.channel = channel;
	}

	@Override
	public void run() {
		receiver.activity.showLiveNotify(receiver.isVideoShown, channel, receiver.callback);
	}

}
