/*
 * Tests the video detail screen's comments against the test backend. The comment count appears in
 * the tab label. Writing a comment needs a login, rejects an empty message and adds a row and one
 * to the count once accepted. Replies seeded through direct HTTP calls fill a reply sheet that
 * loads ten, then the rest when scrolled. If a second video is picked while the first one's
 * comments are still loading, only the last video's comments are listed. Its own `until`, which
 * polls for up to 15 s, tolerates views that are not laid out yet, and `find` searches nested
 * fragment managers.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.DetailVideoCommentActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.model.ItemNews;

/** The comments tab of DetailVideoCommentActivity, its write dialog and the sheet of all replies (NewsCommentFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class VideoCommentFragmentTest {
    /**
     * A fresh phone with a backend for each test method.
     */
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void theTabCountsAndListsAndTheWriteDialogPostsAfterLogin() throws Exception {
        openVideo();
        // The tab label carries the comment count, 2 for video 1101 in the default seed.
        assertNotNull(phone.waitForView("Bình luận (2)", 10000));
        phone.tap("Bình luận (2)");
        until(() -> "Bản tin ngắn gọn, dễ theo dõi.".equals(rowText(tabList(), 0)));

        phone.tap("Viết bình luận...");
        phone.type("editMessage", "Rất hữu ích");
        phone.tap("buttonSendCommentBottomSwipe");
        // Sending without a login shows the login-required toast and moves to UserLoginActivity.
        // Logging in there returns to the detail screen with the typed message still present.
        assertEquals(string(R.string.msg_require_login), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.current() instanceof UserLoginActivity);
        logInOnLoginScreen();
        assertTrue(phone.current() instanceof DetailVideoCommentActivity);

        // Emptying the field and sending gives the empty-comment toast, so the check happens after
        // login.
        phone.type("editMessage", "");
        phone.tap("buttonSendCommentBottomSwipe");
        assertEquals(string(R.string.msg_comment_empty), ShadowToast.getTextOfLatestToast());
        phone.type("editMessage", "Rất hữu ích");
        phone.tap("buttonSendCommentBottomSwipe");
        // The accepted comment becomes row 0 and the label's count rises from 2 to 3.
        until(() -> "Rất hữu ích".equals(rowText(tabList(), 0)));
        assertNotNull(phone.waitForView("Bình luận (3)", 5000));
    }

    @Test
    public void moreRepliesOpenASheetPagedByLastTimeWhereAReplyShows() throws Exception {
        // Logs in over HTTP only to get a token for seeding. The app itself is logged in
        // separately through its login screen.
        String token = new JSONObject(call("v1/user/login", "email=0912345678&password=123456&type=form"))
                .getJSONObject("result").getString("access_token");
        // Eleven replies under parent comment 5 of article 1101. Each message is URL-encoded
        // because it holds spaces and non-ASCII letters. The label then reads 13, which is 2 + 11.
        for (int i = 1; i <= 11; i++) {
            call("v1/comment/add", "article_id=1101&content_type=video&parent_id=5&access_token=" + token
                    + "&message=" + URLEncoder.encode("Góp ý " + i, "UTF-8"));
        }
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        logInOnLoginScreen();
        openVideo();
        assertNotNull(phone.waitForView("Bình luận (13)", 10000));
        phone.tap("Bình luận (13)");
        assertNotNull(phone.waitForView("Xem thêm trả lời", 10000));
        phone.tap("Xem thêm trả lời");

        // The sheet's row 0 holds the reply layout: ten replies on the first page, then twelve
        // once a scroll to the end loads the next page, oldest first.
        until(() -> replies(sheetList()).getChildCount() == 10);
        sheetList().scrollBy(0, 100000);
        until(() -> replies(sheetList()).getChildCount() == 12);
        assertEquals("Mình xem mỗi sáng.", replyText(replies(sheetList()), 0));
        assertEquals("Góp ý 11", replyText(replies(sheetList()), 11));

        phone.tap("Viết bình luận...");
        phone.type("editMessage", "Cảm ơn mọi người");
        phone.tap("buttonSendCommentBottomSwipe");
        // A reply written from the sheet is appended as its thirteenth entry, at index 12.
        until(() -> replies(sheetList()).getChildCount() == 13);
        assertEquals("Cảm ơn mọi người", replyText(replies(sheetList()), 12));
    }

    @Test
    public void aSecondVideoPickedWhileTheFirstOnesCommentsLoadListsOnlyItsOwn() throws Exception {
        openVideo();
        assertNotNull(phone.waitForView("Bình luận (2)", 10000));
        phone.tap("Bình luận (2)");
        until(() -> "Bản tin ngắn gọn, dễ theo dõi.".equals(rowText(tabList(), 0)));
        // As the screen does for each video picked from its list.
        find(VideoCommentFragment.class).refresh(video("1201"));
        Thread.sleep(1000);
        find(VideoCommentFragment.class).refresh(video("1101"));
        phone.waitFor(1500);
        assertEquals(1, tabList().getAdapter().getItemCount());
        assertEquals("Bản tin ngắn gọn, dễ theo dõi.", rowText(tabList(), 0));
    }

    /**
     * Both `type` and `contentType` are set to "video", as the detail screen receives them through
     * its `result` extra.
     */
    private static ItemNews video(String id) {
        ItemNews news = new ItemNews();
        news.setId(id);
        news.setType("video");
        news.setContentType("video");
        return news;
    }

    private void openVideo() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailVideoCommentActivity.class).putExtra("result", video("1101")));
    }

    private void logInOnLoginScreen() {
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "123456");
        phone.tap("buttonConfirm");
        // Waits until the login screen is no longer current, or fails after 15 s.
        until(() -> !(phone.current() instanceof UserLoginActivity));
    }

    private RecyclerView tabList() {
        return find(VideoCommentFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private RecyclerView sheetList() {
        return find(NewsCommentFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private static String rowText(RecyclerView list, int position) {
        // findViewByPosition gives null for a row not laid out, and the resulting
        // NullPointerException is absorbed by `holds`.
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.textMessage)).getText().toString();
    }

    private static LinearLayout replies(RecyclerView list) {
        return list.getLayoutManager().findViewByPosition(0).findViewById(R.id.layoutReplyList);
    }

    private static String replyText(LinearLayout replies, int index) {
        return ((TextView) replies.getChildAt(index).findViewById(R.id.textMessage)).getText().toString();
    }

    /** Lets the app run until the condition holds (a view not there yet counts as not yet), failing after 15 s. */
    private void until(BooleanSupplier done) {
        // Polls every 50 ms until the condition holds or 15 s pass, then checks once more so the
        // failure shows up as an assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!holds(done) && System.currentTimeMillis() < end) phone.waitFor(50);
        assertTrue(holds(done));
    }

    private static boolean holds(BooleanSupplier done) {
        try {
            // Only NullPointerException and IndexOutOfBoundsException count as "not yet", and any
            // other exception still fails the test.
            return done.getAsBoolean();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    private <T extends Fragment> T find(Class<T> type) {
        return find(((FragmentActivity) phone.current()).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        // Depth-first: each fragment is tested, then its children, before its next sibling, and
        // the first match wins. Null means no match anywhere.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String call(String path, String body) throws Exception {
        // Unlike `login` in NewsListFragment2Test, the POST method is set explicitly. The raw
        // reply body is returned, and a non-2xx status makes getInputStream throw.
        HttpURLConnection c = (HttpURLConnection) new URL(phone.backend().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
