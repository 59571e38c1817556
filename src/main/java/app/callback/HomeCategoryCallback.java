/*
 * Reports the result of loading home categories: the list, or a failure with no details.
 */
package app.callback;

import java.util.ArrayList;

import vn.galnodex.longan.model.ItemHomeCategory;

public interface HomeCategoryCallback {
    void onCategoriesLoaded(ArrayList<ItemHomeCategory> categories);
    void onFailure();
}
