/*
 * Exercises the my-comments list reached from the personal page: login on demand, paging, pull to
 * refresh and opening a commented article. The first test seeds the backend directly through call,
 * logging in and posting ten comments on article 101, so the list shows ten rows at first and
 * thirteen after the next page. until is a local polling helper that fails the test after 15 s,
 * and call posts form data and returns the body. The second test checks that leaving the login
 * screen returns to the personal page.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.user.UserLoginActivity;

/** My comments (MyCommentActivity) from the personal page. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void aGuestLogsInThenSeesHisCommentsPagedRefreshedAndOpensTheArticle() throws Exception {
        String token = new JSONObject(call("v1/user/login", "email=0912345678&password=123456&type=form"))
                .getJSONObject("result").getString("access_token");
        // The form-encoded plus becomes a space, so comment 10 is shown as "Lần 10".
        for (int i = 1; i <= 10; i++) call("v1/comment/add", "article_id=101&content_type=news&message=Lần+" + i + "&access_token=" + token);

        phone.start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        phone.tap("buttonMyComment");
        assertTrue(phone.current() instanceof UserLoginActivity);
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "123456");
        phone.tap("buttonConfirm");
        assertNotNull(phone.waitForView("Lần 10", 10000));
        assertTrue(phone.current() instanceof MyCommentActivity);

        RecyclerView list = phone.current().findViewById(R.id.recyclerView);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolling far past the end reaches the bottom, which requests the next page.
        list.scrollBy(0, 100000);
        until(() -> list.getAdapter().getItemCount() == 13);
        // A second scroll to the end leaves the count at thirteen, so no further page is appended.
        list.scrollBy(0, 100000);
        phone.waitFor(500);
        assertEquals(13, list.getAdapter().getItemCount());

        // Pull to refresh: what the swipe gesture hands the app.
        SwipeRefreshLayout refresh = phone.current().findViewById(R.id.layoutRefresh);
        // Reflection reads SwipeRefreshLayout's private mListener to get the app's refresh
        // listener and call it as the gesture would. It depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refresh reloads from the first page, so the count falls back to ten.
        until(() -> list.getAdapter().getItemCount() == 10);
        phone.waitFor(300);
        assertEquals(10, list.getAdapter().getItemCount());
        // a refresh while the next page loads, or before its answer is handled, starts over
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // Thread.sleep, unlike phone.waitFor, does not let the app run, so the next-page request
        // is still in flight or unhandled when the refresh fires.
        Thread.sleep(1000);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        until(() -> list.getAdapter().getItemCount() == 10);
        phone.waitFor(300);
        assertEquals(10, list.getAdapter().getItemCount());

        until(() -> list.getLayoutManager().findViewByPosition(0) != null);
        // Clicking the first row opens its article.
        list.getLayoutManager().findViewByPosition(0).performClick();
        until(() -> phone.current() instanceof DetailNewsActivity);
        assertNotNull(phone.waitForView("Long An khởi công tuyến đường vành đai kết nối TP.HCM", 10000));
    }

    @Test
    public void aGuestWhoLeavesTheLoginScreenIsBackOnThePersonalPage() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), PersonalActivity.class));
        phone.tap("buttonMyComment");
        assertTrue(phone.current() instanceof UserLoginActivity);
        phone.tap("buttonBack");
        until(() -> phone.current() instanceof PersonalActivity);
    }

    /** Lets the app run until the condition holds, failing after 15 s. */
    private void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) phone.waitFor(50);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Posts the body as form data to the backend path and returns the answer as UTF-8 text.
     */
    private String call(String path, String body) throws Exception {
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
