/*
 * Opens DetailNewsActivity for an article id and checks its text, image, related list and action
 * buttons. stand fetches the backend's JSON over plain HTTP, so like and share counts are compared
 * with what the server holds rather than with what the screen shows. button limits lookups to the
 * article's own button bar.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailNewsActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The item as a list hands it to BaseActivity.openNewsDetail. */
    private void open(String id) throws Exception {
        ItemNews item = new ItemNews();
        item.setId(id);
        item.setType("news");
        item.setContentType("news");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class).putExtra("result", item));
        // layoutContent showing marks the article as loaded before callers read its views.
        assertNotNull(phone.waitForView("layoutContent", 5000));
    }

    /**
     * Bypasses the app entirely; the body is decoded as UTF-8 and only its "result" object is
     * returned, and getJSONObject throws JSONException if the key is absent.
     */
    private JSONObject stand(String path) throws Exception {
        try (InputStream in = new URL(phone.backend().baseUrl() + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result");
        }
    }

    private String text(int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    /** The article's own buttons (the related rows have buttons of the same names). */
    private TextView button(int id) {
        ViewGroup root = phone.current().findViewById(R.id.layoutBackground);
        // Looks only at the direct children of layoutBackground, so buttons deeper in the related
        // rows never match; getChildAt returns null past the last child, so an absent bar ends in
        // NullPointerException.
        for (int i = 0; ; i++) {
            if (root.getChildAt(i).getId() == R.id.layoutButton) return root.getChildAt(i).findViewById(id);
        }
    }

    @Test
    public void anArticleShowsItsPartsAndARelatedOneOpensOnATap() throws Exception {
        open("104");
        assertEquals("Tân An mở rộng điểm tiêm chủng cho trẻ em", text(R.id.textTitle));
        assertTrue(text(R.id.textDescription).startsWith("Thành phố bố trí thêm 6 điểm tiêm"));
        assertTrue(text(R.id.textContent).contains("Theo phóng viên Báo Long An"));
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.imageThumbnail).getVisibility());
        RecyclerView related = phone.current().findViewById(R.id.recyclerView);
        assertTrue(related.getAdapter().getItemCount() > 0);

        // A tap on a related row opens article 101, which is checked through the new screen's
        // intent extra and its title.
        phone.tap("Long An khởi công tuyến đường vành đai kết nối TP.HCM");
        assertNotNull(phone.waitForView("layoutContent", 5000));
        assertEquals("101", ((ItemNews) phone.current().getIntent().getParcelableExtra("result")).getId());
        assertEquals("Long An khởi công tuyến đường vành đai kết nối TP.HCM", text(R.id.textTitle));
    }

    @Test
    public void likeSaveShareAndCommentsAct() throws Exception {
        open("104");
        // The like count is taken from the server before any tap, so the check below works
        // whatever count the backend starts with.
        int likes = stand("v1/article/view?id=104").getJSONObject("data").getInt("like");

        // Two clicks must add a single like: if the server held 12, both the server and the button
        // label must read 13.
        button(R.id.buttonLike).performClick();
        button(R.id.buttonLike).performClick();
        phone.waitFor(300);
        assertEquals(likes + 1, stand("v1/article/view?id=104").getJSONObject("data").getInt("like"));
        assertEquals(String.valueOf(likes + 1), button(R.id.buttonLike).getText().toString());

        button(R.id.buttonSave).performClick();
        // The first save puts "104" in the list stored under key 3; the second removes it, and the
        // check passes whether the list is then empty or null.
        assertTrue(PrefsHelper.getNewsIds(phone.current(), 3).contains("104"));
        button(R.id.buttonSave).performClick();
        assertFalse(PrefsHelper.getNewsIds(phone.current(), 3) != null && PrefsHelper.getNewsIds(phone.current(), 3).contains("104"));

        button(R.id.buttonShare).performClick();
        // Sharing starts a chooser whose wrapped intent carries text ending in the article's web
        // path "web/news/104".
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("web/news/104"));
        phone.waitFor(300);
        // The backend's share count for article 104 is expected to be 2 after this one share.
        assertEquals(2, stand("v1/article/share?article_id=104").getInt("share"));

        button(R.id.buttonShareFb).performClick();
        phone.waitFor(300);
        // Facebook sharing must start FacebookActivity, read from the intent that phone.hostIntent
        // returns.
        assertEquals("com.facebook.FacebookActivity", phone.hostIntent().getComponent().getClassName());

        button(R.id.buttonComment).performClick();
        assertNotNull(phone.waitForView("textTotalComment", 5000));
    }
}
