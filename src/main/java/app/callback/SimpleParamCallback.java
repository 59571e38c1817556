package app.callback;

import vn.galnodex.longan.model.ItemSimpleParam;

/**
 * Interface callback cho click vào tham số đơn giản
 */
public interface SimpleParamCallback {
    /**
     * Passes the chosen parameter item along with its position in the list it came from.
     */
    void onParamSelected(ItemSimpleParam item, int position);
}
