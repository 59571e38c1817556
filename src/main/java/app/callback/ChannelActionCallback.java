package app.callback;

import vn.galnodex.longan.model.ItemChannel;

/**
 * Callback khi có thay đổi trong channel
 */
public interface ChannelActionCallback {
    /**
     * Separate add and remove hooks, each getting the channel that was affected.
     */
    void onChannelAdded(ItemChannel item);
    void onChannelRemoved(ItemChannel item);
}
