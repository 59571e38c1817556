/*
 * Exercises an article's comment panel end to end against the local backend. A guest is routed to
 * the login screen before sending. Blank text is refused locally. An over-long message is rejected
 * by the server, and its text is kept. Accepted comments and replies appear exactly once and still
 * show in a freshly opened panel. The reply side panel pages its replies, takes guest logins and
 * sends replies of its own. Helpers open the detail screens with a hand-built ItemNews, log in
 * either through the UI or directly over HTTP, and read rows from the two RecyclerViews. until()
 * keeps the app running until a condition holds and treats missing views as not ready yet.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import vn.galnodex.longan.activity.DetailNewsActivity;
import vn.galnodex.longan.activity.DetailVideoActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;

/** The comment panel of an article (CommentFragment), its reply rows and the side panel of all replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {
    /**
     * A new instance and backend are created for each test, and tearDown stops them.
     */
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void guestIsSentToLoginThenPostsAtTheTopAndAnEmptyMessageIsRefused() throws Exception {
        // "4 bình luận" is the article's comment count. The given text is its newest comment,
        // which is expected at row 0.
        openPanelOfArticle101();
        assertNotNull(phone.waitForView("4 bình luận", 10000));
        until(() -> "Tin vui cho người dân Đức Hòa.".equals(rowText(0)));

        // The check runs right after the tap, with no waiting: a guest's send opens
        // UserLoginActivity without contacting the server.
        phone.type("editComment", "Chúc mừng");
        phone.tap("buttonSendComment");
        assertTrue(phone.current() instanceof UserLoginActivity);
        // After logging in, the user is back on the article screen, ready to send.
        logInOnLoginScreen();
        assertTrue(phone.current() instanceof DetailNewsActivity);

        // Text made only of spaces counts as empty and is refused with the local message.
        phone.type("editComment", "   ");
        phone.tap("buttonSendComment");
        assertEquals(string(R.string.msg_comment_empty), ShadowToast.getTextOfLatestToast());

        // One the server turns down: its message shows, nothing is listed, the text stays and sending is possible again.
        phone.type("editComment", "a".repeat(2001));
        phone.tap("buttonSendComment");
        // The test waits for both the server's message and the send button to be enabled again,
        // since the button being enabled is what lets the next send through.
        until(() -> "Bình luận quá dài".equals(ShadowToast.getTextOfLatestToast()) && phone.find("buttonSendComment").isEnabled());
        // The rejected message was not added, so the newest existing comment is still first.
        assertEquals("Tin vui cho người dân Đức Hòa.", rowText(0));
        // The 2001-character text is still in the box, so the user can edit it.
        assertEquals(2001, ((TextView) phone.find("editComment")).getText().length());

        // An accepted comment shows at the top of the list, and the input box is cleared.
        phone.type("editComment", "Chúc mừng bà con");
        phone.tap("buttonSendComment");
        until(() -> "Chúc mừng bà con".equals(rowText(0)));
        assertEquals("", ((TextView) phone.find("editComment")).getText().toString());
    }

    @Test
    public void aRowReplyShowsOnceUnderItsCommentAndIsStoredUnderIt() throws Exception {
        // Logging in first means the row's reply goes straight to the server.
        logIn();
        openPanelOfArticle101();
        until(() -> "Tin vui cho người dân Đức Hòa.".equals(rowText(0)));

        View row = panelList().getLayoutManager().findViewByPosition(0);
        // The reply button reveals the row's own editReply box and send button.
        row.findViewById(R.id.buttonReply).performClick();
        // A reply the server turns down keeps its text and adds nothing.
        ((TextView) row.findViewById(R.id.editReply)).setText("a".repeat(2001));
        row.findViewById(R.id.buttonSend).performClick();
        until(() -> "Bình luận quá dài".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2001, ((TextView) row.findViewById(R.id.editReply)).getText().length());
        // The reply list stays hidden after a rejected reply, so nothing was added.
        assertEquals(View.GONE, replies(panelList()).getVisibility());
        ((TextView) row.findViewById(R.id.editReply)).setText("Đúng vậy");
        row.findViewById(R.id.buttonSend).performClick();
        until(() -> replies(panelList()).getChildCount() > 0);
        // The extra wait gives a second insertion of the same reply time to appear, so the count
        // of exactly one catches a duplicate.
        phone.waitFor(300);
        assertEquals(1, replies(panelList()).getChildCount());
        assertEquals("Đúng vậy", replyText(replies(panelList()), 0));

        // The server keeps it under the same comment: a fresh panel shows it there.
        phone.back();
        phone.tap("buttonComment");
        until(() -> replies(panelList()).getChildCount() > 0);
        assertEquals(1, replies(panelList()).getChildCount());
        assertEquals("Đúng vậy", replyText(replies(panelList()), 0));
    }

    @Test
    public void moreRepliesOpenTheSidePanelPagedByLastTimeAndTakeAReply() throws Exception {
        // Logs in over HTTP and posts 13 replies to comment 1 through the API. The app itself
        // stays logged out, which the guest path below relies on.
        String token = login();
        for (int i = 1; i <= 13; i++) post(token, "article_id=101&content_type=news&parent_id=1&message=" + enc("Ý kiến " + i));
        openPanelOfArticle101();
        assertNotNull(phone.waitForView("Xem thêm trả lời", 10000));
        phone.tap("Xem thêm trả lời");

        // The side panel's first page shows 10 replies.
        until(() -> fragment(CommentReplyFragment.class) != null && replies(sideList()).getChildCount() == 10);
        // A scroll far past the end reaches the bottom and prompts the next page.
        sideList().scrollBy(0, 100000);
        // 15 is the two replies the comment already had plus the 13 posted. The first page holds
        // 10 and the scroll brings the other 5, oldest first, as the positions checked below show.
        until(() -> replies(sideList()).getChildCount() == 15);
        assertEquals("Đồng ý, sáng nào cũng kẹt ở cửa ngõ.", replyText(replies(sideList()), 0));
        assertEquals("Ý kiến 1", replyText(replies(sideList()), 2));
        assertEquals("Ý kiến 13", replyText(replies(sideList()), 14));

        // A guest is sent to log in; the login result reaches the side panel, which then sends.
        View side = fragment(CommentReplyFragment.class).getView();
        ((TextView) side.findViewById(R.id.editMessage)).setText("Ý kiến của tôi");
        side.findViewById(R.id.buttonSendMessage).performClick();
        // Polls for the login screen, because this send goes through the side panel.
        until(() -> phone.current() instanceof UserLoginActivity);
        logInOnLoginScreen();
        // One the server turns down lists nothing and lets the box send again.
        ((TextView) side.findViewById(R.id.editMessage)).setText("a".repeat(2001));
        side.findViewById(R.id.buttonSendMessage).performClick();
        until(() -> "Bình luận quá dài".equals(ShadowToast.getTextOfLatestToast()) && side.findViewById(R.id.buttonSendMessage).isEnabled());
        // The rejected reply added nothing, so the count is still 15.
        assertEquals(15, replies(sideList()).getChildCount());
        ((TextView) side.findViewById(R.id.editMessage)).setText("Ý kiến của tôi");
        side.findViewById(R.id.buttonSendMessage).performClick();
        until(() -> replies(sideList()).getChildCount() == 16);
        assertEquals("Ý kiến của tôi", replyText(replies(sideList()), 15));

        // A reply from the root row's own box is added once as well; its replies hold boxes of
        // their own, found first by id.
        View root = sideList().getLayoutManager().findViewByPosition(0);
        root.findViewById(R.id.buttonReply).performClick();
        // layoutReplyList's parent is the root row's column. Its own layoutReply box is looked for
        // only among the column's direct children. A findViewById on the column searches depth
        // first and could return a box nested inside a listed reply.
        ViewGroup column = (ViewGroup) root.findViewById(R.id.layoutReplyList).getParent();
        View box = null;
        for (int k = 0; k < column.getChildCount(); k++) if (column.getChildAt(k).getId() == R.id.layoutReply) box = column.getChildAt(k);
        ((TextView) box.findViewById(R.id.editReply)).setText("Thêm một ý");
        box.findViewById(R.id.buttonSend).performClick();
        // The test waits for at least 17, then waits again. Exactly 17 shows the reply was not
        // added twice.
        until(() -> replies(sideList()).getChildCount() >= 17);
        phone.waitFor(300);
        assertEquals(17, replies(sideList()).getChildCount());
        assertEquals("Thêm một ý", replyText(replies(sideList()), 16));

        // Back removes only the side panel. The comment panel under it stays.
        phone.back();
        assertNull(fragment(CommentReplyFragment.class));
        assertNotNull(fragment(CommentFragment.class));
    }

    @Test
    public void theVideoScreensDrawerPanelShowsWhatItSends() throws Exception {
        logIn();
        // Opens the video detail screen for item 1101, whose panel is held in a drawer.
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailVideoActivity.class).putExtra("result", news("1101", "video")));
        phone.tap("buttonComment");
        until(() -> "Bản tin ngắn gọn, dễ theo dõi.".equals(rowText(0)));
        View panel = fragment(CommentFragment.class).getView();
        ((TextView) panel.findViewById(R.id.editComment)).setText("Xem hằng ngày");
        panel.findViewById(R.id.buttonSendComment).performClick();
        until(() -> "Xem hằng ngày".equals(rowText(0)));
        // After a successful send, the send button is enabled again.
        assertTrue(panel.findViewById(R.id.buttonSendComment).isEnabled());
    }

    @Test
    public void panelsClosedOfflineBeforeTheirFirstLoadLeaveTheArticleOpen() throws Exception {
        String token = login();
        // Adds two replies to comment 1 over HTTP, so the "Xem thêm trả lời" link shows.
        for (int i = 1; i <= 2; i++) post(token, "article_id=101&content_type=news&parent_id=1&message=" + enc("Ý kiến " + i));
        openPanelOfArticle101();
        assertNotNull(phone.waitForView("Xem thêm trả lời", 10000));
        phone.tap("Xem thêm trả lời");
        // Robolectric's connectivity shadow reports no active network, so the panels opened after
        // this are offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The two backs close the side panel and then the comment panel.
        phone.back();
        phone.back();
        // The panel is opened again offline, and closed before it could load anything.
        phone.tap("buttonComment");
        assertNotNull(fragment(CommentFragment.class));
        phone.back();
        // One second gives any delayed result time to act. The article screen must still be
        // showing, with the panel gone.
        phone.waitFor(1000);
        assertTrue(phone.current() instanceof DetailNewsActivity);
        assertNull(fragment(CommentFragment.class));
    }

    /**
     * Builds the minimal item the detail screens need. The given type is used both as type and as
     * content type.
     */
    private static ItemNews news(String id, String type) {
        ItemNews news = new ItemNews();
        news.setId(id);
        news.setType(type);
        news.setContentType(type);
        return news;
    }

    /**
     * Waits for "Tin liên quan", so the article has loaded before the comment button is tapped.
     */
    private void openPanelOfArticle101() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class).putExtra("result", news("101", "news")));
        assertNotNull(phone.waitForView("Tin liên quan", 10000));
        phone.tap("buttonComment");
    }

    private void logIn() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        logInOnLoginScreen();
    }

    /**
     * Uses the backend's test credentials. The helper waits until the login screen has gone and
     * then checks that the app session holds a user.
     */
    private void logInOnLoginScreen() {
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "123456");
        phone.tap("buttonConfirm");
        until(() -> !(phone.current() instanceof UserLoginActivity));
        assertNotNull(MyApplication.getInstance().getSession().getUser());
    }

    /**
     * Throws NullPointerException if the panel is missing. until() counts that as not yet.
     */
    private RecyclerView panelList() {
        return fragment(CommentFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private RecyclerView sideList() {
        return fragment(CommentReplyFragment.class).getView().findViewById(R.id.recyclerView);
    }

    /**
     * findViewByPosition returns null when the row is not laid out, so this throws until the row
     * is bound.
     */
    private String rowText(int position) {
        return ((TextView) panelList().getLayoutManager().findViewByPosition(position).findViewById(R.id.textMessage)).getText().toString();
    }

    /**
     * Always reads the replies of the row at position 0.
     */
    private static LinearLayout replies(RecyclerView list) {
        return list.getLayoutManager().findViewByPosition(0).findViewById(R.id.layoutReplyList);
    }

    private static String replyText(LinearLayout replies, int index) {
        return ((TextView) replies.getChildAt(index).findViewById(R.id.textMessage)).getText().toString();
    }

    /** Lets the app run until the condition holds (a view not there yet counts as not yet), failing after 15 s. */
    private void until(BooleanSupplier done) {
        // 15 seconds is the limit. The final assertTrue checks once more, so a condition met
        // during the last wait still passes.
        long end = System.currentTimeMillis() + 15000;
        while (!holds(done) && System.currentTimeMillis() < end) phone.waitFor(50);
        assertTrue(holds(done));
    }

    /**
     * Only NullPointerException and IndexOutOfBoundsException mean "not yet". Any other exception
     * still fails the test.
     */
    private static boolean holds(BooleanSupplier done) {
        try {
            return done.getAsBoolean();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Searches only the current activity's top-level fragment manager and returns the first match,
     * or null. Fragments nested inside other fragments are not found.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : ((FragmentActivity) phone.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Logs in through the backend directly and returns result.access_token from the JSON reply.
     */
    private String login() throws Exception {
        JSONObject reply = new JSONObject(call("v1/user/login", "email=0912345678&password=123456&type=form"));
        return reply.getJSONObject("result").getString("access_token");
    }

    /**
     * The body must already be form-encoded. The token is appended as access_token.
     */
    private void post(String token, String body) throws Exception {
        call("v1/comment/add", body + "&access_token=" + token);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * Sends a UTF-8 form POST. For an error status, getInputStream throws an IOException, so a
     * failed call fails the test.
     */
    private String call(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(phone.backend().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
