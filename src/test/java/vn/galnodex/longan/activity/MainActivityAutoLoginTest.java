/*
 * Covers how the main screen restores or drops a saved login at start-up, and how a login
 * requested from the personal page shows up there. Each test builds its own phone, because the
 * first one needs the backend running before it can fetch a real token from v1/user/login. Stored
 * login details go through PrefsHelper before launch so the app sees them at start-up; in the
 * rejected case the test then watches the CONFIG preferences until the access token is gone.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import runner.Phone;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAutoLoginTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Assigned inside each test rather than here, so tearDown relies on every test creating it.
     */
    private Phone phone;

    @After
    public void tearDown() {
        phone.stop();
    }

    /** With "remember" on, the start logs in again with the stored token and the personal page shows the user. */
    @Test
    public void startLogsInWithStoredTokenAndShowsUser() throws Exception {
        phone = new Phone().withBackend();
        PrefsHelper.setAutoLogin(app, true);
        // The token has to come from the backend, so the phone is built before this call.
        PrefsHelper.saveLogin(app, "0912345678", tokenFromEarlierLogin());
        phone.launch();
        assertNotNull(phone.waitForView("buttonMenu", 15000));
        phone.tap("buttonMenu");
        assertNotNull(phone.waitForView("Nguyễn Văn An", 5000));
        assertNull(phone.find("buttonLogin"));
        assertEquals("0912345678", MyApplication.getInstance().getSession().getUser().getPhone());
    }

    /** A token the server rejects clears the stored login and the page stays a guest's. */
    @Test
    public void rejectedTokenClearsStoredLogin() throws Exception {
        phone = new Phone().withBackend();
        PrefsHelper.setAutoLogin(app, true);
        PrefsHelper.saveLogin(app, "0912345678", "expired-token");
        SharedPreferences config = app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        phone.launch();
        assertNotNull(phone.waitForView("buttonMenu", 15000));
        // Polls at most 60 times at 50 ms, about 3 s, and stops early once the token is cleared.
        for (int i = 0; i < 60 && config.getString("ACCESS_TOKEN", null) != null; i++) phone.waitFor(50);
        assertNull(config.getString("ACCESS_TOKEN", null));
        phone.tap("buttonMenu");
        assertNotNull(phone.waitForView("buttonLogin", 5000));
        assertNull(MyApplication.getInstance().getSession().getUser());
    }

    /** A guest asked to log in from the personal page's "my comments" is shown as the user on the page afterwards. */
    @Test
    public void loginAskedForByMyCommentsShowsTheUserOnThePersonalPage() throws Exception {
        phone = new Phone().withBackend();
        phone.launch();
        assertNotNull(phone.waitForView("buttonMenu", 15000));
        phone.tap("buttonMenu");
        assertNotNull(phone.waitForView("buttonLogin", 5000));
        phone.tap("buttonMyComment");
        assertTrue(phone.current() instanceof UserLoginActivity);
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "123456");
        phone.tap("buttonConfirm");
        // Up to 100 polls, about 5 s, for the comments screen. The loop does not assert; back is
        // then expected to land on the main screen.
        for (int i = 0; i < 100 && !(phone.current() instanceof MyCommentActivity); i++) phone.waitFor(50);
        phone.back();
        assertTrue(phone.current() instanceof MainActivity);
        assertNotNull(phone.waitForView("Nguyễn Văn An", 5000));
        assertNull(phone.find("buttonLogin"));
    }

    /** The token an earlier session got from v1/user/login. */
    private String tokenFromEarlierLogin() throws Exception {
        // setDoOutput with a written body makes HttpURLConnection send a POST, even though no
        // method is set.
        HttpURLConnection c = (HttpURLConnection) new URL(phone.backend().baseUrl() + "v1/user/login").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("email=0912345678&password=123456".getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Returns result.access_token from the login answer.
        return new JSONObject(body).getJSONObject("result").getString("access_token");
    }
}
