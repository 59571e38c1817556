/*
 * Handles ACTION_NOTIFY_LIVE broadcasts for a BaseActivity. When the home data in the broadcast
 * holds a live item, it turns the first such item into a channel and shows the live banner on the
 * UI thread. When the data holds none, it removes channels described as live from the session list
 * and tells the activity if any were removed. Broadcasts are dropped while the activity is paused,
 * and each ACTION_NOTIFY_LIVE broadcast with extras unlocks the session that showLiveNotify
 * locked.
 */
package vn.galnodex.longan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import app.callback.ChannelActionCallback;

import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHome;
import vn.galnodex.longan.model.ItemNews;

class LiveNotifyReceiver extends BroadcastReceiver {

	final BaseActivity activity;
	final boolean      isVideoShown;
	final ChannelActionCallback   callback;

	LiveNotifyReceiver(final BaseActivity activity, final boolean isVideoShown, final ChannelActionCallback callback) {
		this.activity = activity;
		this.isVideoShown = isVideoShown;
		this.callback = callback;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.log("initBroadcastNotifyLive", "isActivityPaused = " + activity.isActivityPaused);
		// Checked before anything else, so a paused screen neither unlocks the session nor changes
		// the channel list.
		if (activity.isActivityPaused) {
			return;
		}
		if (intent == null || intent.getAction() == null) {
			return;
		}

		boolean removed = false;
		final Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}

		final String action = intent.getAction();
		if (action.equals("ACTION_NOTIFY_LIVE")) {
			ItemHome data = null;
			try {
				data = extras.getParcelable("result");
			} catch (final Exception e) {
				e.printStackTrace();
			}

			// The unlock comes before the payload checks, so even a broadcast with missing or
			// empty data ends the lock.
			MyApplication.getInstance().getSession().setLocked(false);

			if (data == null) {
				return;
			}

			final ArrayList<ItemNews> newsItems = data.getNews();
			if (newsItems == null || newsItems.size() == 0) {
				return;
			}

			boolean found = false;
			for (int i = 0; i < newsItems.size(); i++) {
				final ItemNews item = newsItems.get(i);
				if (!item.getType().equals("live")) {
					continue;
				}

				int id = 0;
				try {
					// A non-numeric id gives channel id 0.
					id = Integer.parseInt(item.getId());
				} catch (final NumberFormatException e) {
					e.printStackTrace();
				}
				final ItemChannel channel = new ItemChannel(id,item.getTitle(),item.getImage(),item.getType(),null,"",item.getDescription(),item.getLink());
				// runOnUiThread runs the banner at once when already on the UI thread, and
				// otherwise posts it there.
				activity.runOnUiThread(new LiveNotifyRunnable(this, channel));

				found = true;
				break;
			}

			if (!found) {
				final ArrayList<ItemChannel> channels = MyApplication.getInstance()
						.getSession().getChannels();
				if (channels != null && channels.size() != 0) {
					// Walking from the end means a removal never shifts an index still to be
					// visited; removing index 3 of 5 leaves 0 to 2 in place.
					for (int i = channels.size() - 1; i >= 0; i--) {
						final ItemChannel channel = channels.get(i);
						if (channel.getDescription().equals("live")) {
							channels.remove(channel);
							removed = true;
						}
					}
					// The list is written back even when nothing was removed; only a removal
					// triggers onChannelsChanged.
					MyApplication.getInstance().getSession().setChannels(channels);
					if (removed) {
						activity.onChannelsChanged();
					}
				}
			}
		}
	}
}
