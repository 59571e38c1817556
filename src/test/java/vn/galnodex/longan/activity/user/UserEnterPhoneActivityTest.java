/*
 * Drives the forgotten-password flow from start to finish through the Phone helper and its
 * backend: login screen, phone entry, OTP confirmation and new password, then a second login that
 * must accept the new password. The test creates the phone field and tearDown stops it. The two
 * logins share the app-wide session from MyApplication, which the test clears between them.
 */
package vn.galnodex.longan.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.app.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class UserEnterPhoneActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;

    @After
    public void tearDown() {
        // Runs after the test to stop the Phone it started.
        phone.stop();
    }

    /** A forgotten password from the login screen, the OTP, a new password; logged in, and the new password works. */
    @Test
    public void forgottenPasswordResetsItAndLogsIn() throws Exception {
        phone = new Phone().withBackend();
        Activity login = phone.start(new Intent(app, UserLoginActivity.class)).current();
        phone.type("editPhone", "0912345678");
        phone.tap("buttonForgotPassword");
        assertTrue(waitFor(UserEnterPhoneActivity.class));
        assertEquals("0912345678", ((TextView) phone.find("editText")).getText().toString());
        phone.tap("buttonConfirm");

        assertTrue(waitFor(UserOTPConfirmActivity.class));
        // The code is read from the backend's record for that number, so the test never hard-codes
        // an OTP.
        phone.type("editText", phone.backend().lastOtp("0912345678"));
        phone.tap("buttonConfirm");
        assertTrue(waitFor(UserEnterNewPasswordActivity.class));
        phone.type("editPassword", "moi2024");
        phone.type("editConfirmPassword", "moi2024");
        phone.tap("buttonConfirm");

        // Polls up to 100 times, 50 ms apart (about 5 s), for the original login screen to finish
        // before its result code is checked.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) phone.waitFor(50);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNotNull(MyApplication.getInstance().getSession().getUser());

        // Clearing the session user makes the second login go through the server with the new
        // password instead of reusing the stored user.
        MyApplication.getInstance().getSession().setUser(null);
        Activity again = phone.start(new Intent(app, UserLoginActivity.class)).current();
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "moi2024");
        phone.tap("buttonConfirm");
        for (int i = 0; i < 100 && !again.isFinishing(); i++) phone.waitFor(50);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    /**
     * Polls phone.current() up to 100 times, 50 ms apart, and returns whether the foreground
     * activity is of the given type; false means it timed out, and the caller's assertTrue turns
     * that into a failure.
     */
    private boolean waitFor(Class<? extends Activity> type) {
        for (int i = 0; i < 100 && !type.isInstance(phone.current()); i++) phone.waitFor(50);
        return type.isInstance(phone.current());
    }
}
