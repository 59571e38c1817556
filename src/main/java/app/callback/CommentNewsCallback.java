package app.callback;

import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;

/**
 * A comment click also carries its news item, so the handler needs no lookup.
 */
public interface CommentNewsCallback {
    /**
     * Called when a comment is clicked
     *
     * @param item The clicked comment
     * @param news The news item associated with the comment
     */
    void onCommentClicked(ItemComment item, ItemNews news);
}
