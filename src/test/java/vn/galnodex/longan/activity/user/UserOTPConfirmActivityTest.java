package vn.galnodex.longan.activity.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;

import runner.Phone;
import vn.galnodex.longan.R;

@RunWith(RobolectricTestRunner.class)
public class UserOTPConfirmActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * The OTP resend: when the countdown the caller passed runs out the resend button shows; a resend restarts
     * the countdown with the server's seconds, a wrong code shows the server's message and the new code confirms.
     */
    @Test
    public void resendAfterCountdownRestartsItAndTheNewCodeConfirms() throws Exception {
        phone = new Phone().withBackend();
        // As the login screen opens it for an account not yet activated (seed account 0987654321), with 2 s left.
        phone.start(new Intent(app, UserOTPConfirmActivity.class).putExtra("type", "form").putExtra("phone", "0987654321").putExtra("result", 2));
        TextView note = phone.current().findViewById(R.id.textOTPNote);
        // With 2 s passed in, the resend button appears well within 10 s, and the countdown note
        // is hidden by then.
        assertNotNull(phone.waitForView("buttonResend", 10000));
        assertFalse(note.isShown());

        phone.tap("buttonResend");
        // Waits up to 60 × 50 ms (3 s) for a count above 100. That separates the restarted
        // countdown from the 2 s one.
        for (int i = 0; i < 60 && !(note.isShown() && secondsShown(note) > 100); i++) phone.waitFor(50);
        assertTrue(note.isShown() && secondsShown(note) > 100); // the server's 120 s
        assertNull(phone.find("buttonResend"));
        String code = phone.backend().lastOtp("0987654321");

        // Changes only the first digit: '1' becomes '2', anything else becomes '1'. The code keeps
        // its length but always differs, e.g. "1234" → "2234", "5678" → "1678".
        String wrong = (code.charAt(0) == '1' ? "2" : "1") + code.substring(1);
        phone.type("editText", wrong);
        phone.tap("buttonConfirm");
        assertNotNull(phone.waitForView("Mã OTP không đúng", 10000));
        phone.tap("buttonLeft");

        phone.type("editText", code);
        phone.tap("buttonConfirm");
        for (int i = 0; i < 60 && !(phone.current() instanceof UserRegisterUpdateInfoActivity); i++) phone.waitFor(50);
        assertTrue(phone.current() instanceof UserRegisterUpdateInfoActivity);
        // A confirmed code stores an access token in the CONFIG preferences.
        assertNotEquals(null, app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("ACCESS_TOKEN", null));
    }

    /**
     * A resend that gets no answer leaves the button to try again: one the user cancels from the loading dialog
     * (the cancel reaches the resend, not the code check that showed the dialog before), one that fails, and one
     * tapped offline.
     */
    @Test
    public void aResendWithNoAnswerCanBeTriedAgain() throws Exception {
        phone = new Phone().withBackend();
        phone.start(new Intent(app, UserOTPConfirmActivity.class).putExtra("type", "form").putExtra("phone", "0987654321"));
        View resend = phone.find("buttonResend");
        // A code check runs first, so the loading dialog has already served another request before
        // the resend's cancel.
        phone.type("editText", "1234");
        phone.tap("buttonConfirm");
        assertNotNull(phone.waitForView("buttonLeft", 10000));
        phone.tap("buttonLeft");

        // A bound socket that is never read. The OS accepts connections into the backlog but
        // nothing replies, so the resend stays in flight until it is cancelled.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // base_url in the default preferences points the app's requests at that socket. commit
            // writes it before the tap.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", "http://127.0.0.1:" + silent.getLocalPort() + "/").commit();
            phone.tap("buttonResend");
            assertFalse(resend.isEnabled());
            // Cancelling the loading dialog has to re-enable resend.
            ShadowDialog.getLatestDialog().cancel();
            phone.waitFor(50);
            assertTrue(resend.isEnabled());
        }

        // The port was closed with the try block, so the request fails with the network-error
        // dialog. Closing the dialog leaves resend enabled.
        phone.tap("buttonResend"); // nothing listens there now
        assertNotNull(phone.waitForView(app.getString(R.string.msg_network_error), 3000));
        phone.tap("buttonLeft");
        assertTrue(resend.isEnabled());

        // With no active network the message shows at once, without a request, so find is used
        // instead of a wait.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        phone.tap("buttonResend");
        assertNotNull(phone.find(app.getString(R.string.msg_network_error)));
        assertTrue(resend.isEnabled());
    }

    /**
     * Takes every digit in the note as one number, e.g. "… sau 120 giây" gives 120. A note with no
     * digits gives 0.
     */
    private static int secondsShown(TextView note) {
        String digits = note.getText().toString().replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
