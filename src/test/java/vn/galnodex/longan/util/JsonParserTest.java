/*
 * Checks, under Robolectric, that JsonParser.parseNews turns one article object from a reply's
 * result.data into an ItemNews with its category, gallery, voices and update cursor, and that a
 * null object gives null.
 */
package vn.galnodex.longan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.galnodex.longan.model.ItemNews;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void articleReplyFillsNewsWithCategoryGalleryVoicesAndCursor() throws Exception {
        JSONObject reply = new JSONObject("{\"status\":200,\"result\":{\"data\":{\"id\":\"7\",\"name\":\"Bão số 3\","
                + "\"sapo\":\"Tóm tắt\",\"image\":\"http://h/img_100x100.jpg\",\"like\":4,\"content_type\":\"photo\","
                + "\"category\":{\"id\":\"2\",\"name\":\"Thời sự\",\"parent_id\":\"1\"},\"category_id\":\"9\","
                + "\"gallery\":[{\"id\":1,\"name\":\"a\",\"image\":\"http://h/a.jpg\"}],\"update_at\":\"1700000000\","
                + "\"voice\":[{\"voice\":\"Nam\",\"location\":\"Hà Nội\",\"file_fullpath\":\"http://h/v.mp3\"}]}}}");
        // Only result.data is passed in, and the size argument replaces the size in the image URL,
        // so img_100x100.jpg is expected back as img_640x360.jpg.
        ItemNews news = JsonParser.parseNews(reply.getJSONObject("result").getJSONObject("data"), "640x360");

        assertEquals("Bão số 3", news.getTitle());
        assertEquals("Tóm tắt", news.getDescription());
        assertEquals("http://h/img_640x360.jpg", news.getImage());
        assertEquals("Thời sự", news.getCategory());
        // The expected layout "1" is the category's parent_id, not its id "2" or the article's
        // category_id "9".
        assertEquals("1", news.getLayout());
        // The gallery is read back through parseJsonArray and then parseThumbnails, which gives
        // its single entry.
        assertEquals(1, JsonParser.parseThumbnails(JsonParser.parseJsonArray(news.getGallery())).size());
        // Each voice becomes a name/value pair, with the voice and location joined by " - " as the
        // name and the file URL as the value.
        assertEquals("Nam - Hà Nội", news.getSimpleParams().get(0).getName());
        assertEquals("http://h/v.mp3", news.getSimpleParams().get(0).getValue());
        assertEquals("1700000000", news.getUpdateAt());
        assertNull(JsonParser.parseNews(null, null));
    }
}
