package app.callback;

import vn.galnodex.longan.model.ItemChannel;

/**
 * Callback khi chọn 1 channel, kèm vị trí của nó
 */
public interface ChannelPositionCallback {
    /**
     * Passes the chosen channel together with its index in the list it came from.
     */
    void onChannelSelected(ItemChannel item, int position);
}
