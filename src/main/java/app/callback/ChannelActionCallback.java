package app.callback;

import vn.galnodex.longan.model.ItemChannel;

/**
 * Callback cho nút phát và nút đóng của thông báo live
 */
public interface ChannelActionCallback {
    /**
     * Separate hooks for the live notice's close and play buttons, each getting the channel shown.
     */
    void onCloseClicked(ItemChannel item);
    void onPlayClicked(ItemChannel item);
}
