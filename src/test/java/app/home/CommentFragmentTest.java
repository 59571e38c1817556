package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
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

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.DetailNewsActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;

/** The comment panel of an article (CommentFragment), its reply rows and the side panel of all replies. */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void guestIsSentToLoginThenPostsAtTheTopAndAnEmptyMessageIsRefused() throws Exception {
        openPanelOfArticle101();
        assertNotNull(phone.waitForView("4 bình luận", 5000));
        assertNotNull(phone.find("Tin vui cho người dân Đức Hòa."));

        phone.type("editComment", "Chúc mừng");
        phone.tap("buttonSendComment");
        assertTrue(phone.current() instanceof UserLoginActivity);
        logInOnLoginScreen();
        assertTrue(phone.current() instanceof DetailNewsActivity);

        phone.type("editComment", "   ");
        phone.tap("buttonSendComment");
        assertEquals(string(R.string.msg_comment_empty), ShadowToast.getTextOfLatestToast());

        phone.type("editComment", "Chúc mừng bà con");
        phone.tap("buttonSendComment");
        assertNotNull(phone.waitForView("Chúc mừng bà con", 5000));
        assertEquals("Chúc mừng bà con", rowText(panelList(), 0));
        assertEquals("", ((TextView) phone.find("editComment")).getText().toString());
    }

    @Test
    public void aRowReplyShowsOnceUnderItsCommentAndIsStoredUnderIt() throws Exception {
        logIn();
        openPanelOfArticle101();
        assertNotNull(phone.waitForView("4 bình luận", 5000));

        View row = panelList().getLayoutManager().findViewByPosition(0);
        row.findViewById(R.id.buttonReply).performClick();
        phone.waitFor(100);
        ((TextView) row.findViewById(R.id.editReply)).setText("Đúng vậy");
        row.findViewById(R.id.buttonSend).performClick();
        phone.waitFor(1500);

        LinearLayout replies = panelList().getLayoutManager().findViewByPosition(0).findViewById(R.id.layoutReplyList);
        assertEquals(1, replies.getChildCount());
        assertEquals("Đúng vậy", ((TextView) replies.getChildAt(0).findViewById(R.id.textMessage)).getText().toString());

        // The server keeps it under the same comment: a fresh panel shows it there.
        phone.back();
        phone.tap("buttonComment");
        assertNotNull(phone.waitForView("Đúng vậy", 5000));
        LinearLayout again = panelList().getLayoutManager().findViewByPosition(0).findViewById(R.id.layoutReplyList);
        assertEquals(1, again.getChildCount());
        assertEquals("Đúng vậy", replyText(again, 0));
    }

    @Test
    public void moreRepliesOpenTheSidePanelPagedByLastTimeAndTakeAReply() throws Exception {
        String token = login();
        for (int i = 1; i <= 13; i++) post(token, "article_id=101&content_type=news&parent_id=1&message=" + enc("Ý kiến " + i));
        logIn();
        openPanelOfArticle101();
        assertNotNull(phone.waitForView("Xem thêm trả lời", 5000));
        phone.tap("Xem thêm trả lời");
        phone.waitFor(1500);

        CommentReplyFragment side = fragment(CommentReplyFragment.class);
        assertNotNull(side);
        View more = side.getView().findViewById(R.id.recyclerView);
        ((RecyclerView) more).scrollBy(0, 100000);
        phone.waitFor(1500);
        LinearLayout replies = sideReplies(side);
        assertEquals(15, replies.getChildCount());
        assertEquals("Đồng ý, sáng nào cũng kẹt ở cửa ngõ.", replyText(replies, 0));
        assertEquals("Ý kiến 1", replyText(replies, 2));
        assertEquals("Ý kiến 13", replyText(replies, 14));

        ((TextView) side.getView().findViewById(R.id.editMessage)).setText("Ý kiến của tôi");
        side.getView().findViewById(R.id.buttonSendMessage).performClick();
        phone.waitFor(1500);
        replies = sideReplies(side);
        assertEquals(16, replies.getChildCount());
        assertEquals("Ý kiến của tôi", replyText(replies, 15));

        phone.back();
        assertNull(fragment(CommentReplyFragment.class));
        assertNotNull(fragment(CommentFragment.class));
    }

    private void openPanelOfArticle101() throws Exception {
        ItemNews news = new ItemNews();
        news.setId("101");
        news.setType("news");
        news.setContentType("news");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class).putExtra("result", news));
        assertNotNull(phone.waitForView("buttonComment", 5000));
        phone.waitForView("Tin liên quan", 5000);
        phone.tap("buttonComment");
    }

    private void logIn() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        logInOnLoginScreen();
    }

    private void logInOnLoginScreen() {
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "123456");
        phone.tap("buttonConfirm");
        for (int i = 0; i < 100 && phone.current() instanceof UserLoginActivity; i++) phone.waitFor(50);
        assertNotNull(MyApplication.getInstance().getSession().getUser());
    }

    private RecyclerView panelList() {
        return fragment(CommentFragment.class).getView().findViewById(R.id.recyclerView);
    }

    private static String rowText(RecyclerView list, int position) {
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.textMessage)).getText().toString();
    }

    private static LinearLayout sideReplies(CommentReplyFragment side) {
        RecyclerView list = side.getView().findViewById(R.id.recyclerView);
        return list.getLayoutManager().findViewByPosition(0).findViewById(R.id.layoutReplyList);
    }

    private static String replyText(LinearLayout replies, int index) {
        return ((TextView) replies.getChildAt(index).findViewById(R.id.textMessage)).getText().toString();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : ((FragmentActivity) phone.current()).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private String login() throws Exception {
        JSONObject reply = new JSONObject(call("v1/user/login", "email=0912345678&password=123456&type=form"));
        return reply.getJSONObject("result").getString("access_token");
    }

    private void post(String token, String body) throws Exception {
        call("v1/comment/add", body + "&access_token=" + token);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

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
