/*
 * Round-trips a comment through JsonParser.parseComment, ItemComment.toJson and parseComment
 * again, checking that the creation time, the is_more flag and the user's name survive.
 */
package vn.galnodex.longan.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.galnodex.longan.util.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class ItemCommentTest {

    /** Stored replies are written back with toJson and read again with JsonParser (appendReply, page merges). */
    @Test
    public void aCommentWrittenBackIsReadAgainWithItsTimeAndMoreFlag() throws Exception {
        // The input gives created_at as a string and is_more as true; the second parse, fed by
        // toJson, must produce the same values.
        ItemComment comment = JsonParser.parseComment(new JSONObject("{\"id\":5,\"message\":\"a\",\"created_at\":\"1700000000\","
                + "\"user\":{\"id\":3,\"fullname\":\"Châu\",\"avatar\":\"\"},\"timeago\":\"1 phút trước\",\"subdata\":[],\"is_more\":true}"));
        ItemComment again = JsonParser.parseComment(comment.toJson());
        assertEquals("1700000000", again.getCreatedAt());
        assertTrue(again.isMore());
        assertEquals("Châu", again.getUser().getName());
    }
}
