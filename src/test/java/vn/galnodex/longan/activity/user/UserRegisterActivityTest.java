/*
 * Tests registration through the Phone helper and its backend. One test goes from the login screen
 * through the password check, OTP and name entry to a finished, logged-in login screen. The other
 * opens the register screen on its own, which defaults to a form account. Each test creates phone,
 * tearDown stops it, and waitFor polls the foreground activity.
 */
package vn.galnodex.longan.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemUser;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Registering from the login screen, the OTP the stand-in sent, the full name, then logged in. */
    @Test
    public void registerConfirmsOtpTakesNameAndLogsIn() throws Exception {
        phone = new Phone().withBackend();
        Activity login = phone.start(new Intent(app, UserLoginActivity.class)).current();
        phone.type("editPhone", "0901234567");
        phone.tap("buttonRegisterAccount");
        assertTrue(waitFor(UserRegisterActivity.class));
        // The login screen hands the typed phone number on to the register screen.
        assertEquals("0901234567", ((TextView) phone.find("editPhone")).getText().toString());
        phone.type("editPassword", "abc123");
        // A confirmation that differs by one character keeps the button disabled; once it matches,
        // the button is enabled.
        phone.type("editConfirmPassword", "abc124");
        assertFalse(phone.find("buttonConfirm").isEnabled());
        phone.type("editConfirmPassword", "abc123");
        assertTrue(phone.find("buttonConfirm").isEnabled());
        phone.tap("buttonConfirm");

        assertTrue(waitFor(UserOTPConfirmActivity.class));
        // The OTP screen shows the 120 s wait the backend sets before a resend, and the resend
        // button stays gone during that time.
        assertNotNull(phone.waitForView("Bạn có thể gửi lại mã sau 120 giây", 10000));
        assertEquals(View.GONE, phone.current().findViewById(vn.galnodex.longan.R.id.buttonResend).getVisibility());
        phone.type("editText", phone.backend().lastOtp("0901234567"));
        phone.tap("buttonConfirm");

        assertTrue(waitFor(UserRegisterUpdateInfoActivity.class));
        phone.type("editText", "Trần Minh");
        phone.tap("buttonConfirm");

        // Polls up to 100 times, 50 ms apart, for the login screen to finish before its result and
        // the stored token are checked.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) phone.waitFor(50);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        ItemUser user = MyApplication.getInstance().getSession().getUser();
        assertEquals("Trần Minh", user.getFullname());
        // The session token must be the same value persisted under ACCESS_TOKEN in CONFIG.
        assertEquals(user.getAccessToken(), app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("ACCESS_TOKEN", null));
    }

    /** Opened with no extras, the screen registers a form account. */
    @Test
    public void withoutExtrasTheFormRegistersAndAsksForTheOtp() throws Exception {
        phone = new Phone().withBackend();
        phone.start(new Intent(app, UserRegisterActivity.class));
        phone.type("editPhone", "0902223334");
        phone.type("editPassword", "abc123");
        phone.type("editConfirmPassword", "abc123");
        phone.tap("buttonConfirm");
        assertTrue(waitFor(UserOTPConfirmActivity.class));
        // Even with no extras, the OTP screen receives type "form".
        assertEquals("form", phone.current().getIntent().getStringExtra("type"));
    }

    /**
     * Returns whether the foreground activity reached the given type within 100 polls 50 ms apart.
     */
    private boolean waitFor(Class<? extends Activity> type) {
        for (int i = 0; i < 100 && !type.isInstance(phone.current()); i++) phone.waitFor(50);
        return type.isInstance(phone.current());
    }
}
