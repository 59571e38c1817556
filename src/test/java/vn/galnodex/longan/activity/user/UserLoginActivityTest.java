/*
 * Exercises the login screen through the Phone helper against its backend. It covers entry from
 * the drawer and from PersonalActivity, each kind of server reply to a login, and the Facebook and
 * Google sign-in paths that continue to the phone, OTP and password screens. The Facebook test
 * replaces the SDK executor to capture Graph requests and answers the "me" request itself.
 * tearDown puts the saved executor back and stops the phone. The helpers login, waitFor and
 * waitFinished share the phone field with the tests.
 */
package vn.galnodex.longan.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import runner.Phone;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.activity.PersonalActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemUser;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Phone phone;
    /**
     * Holds the SDK executor saved before the Facebook test replaces it; it stays null in the
     * other tests, so tearDown restores it only when set.
     */
    private Executor facebookExecutor;

    @After
    public void tearDown() {
        // The executor is restored before phone.stop runs, so a throwing stop cannot leave the
        // capturing executor installed.
        if (facebookExecutor != null) FacebookSdk.setExecutor(facebookExecutor);
        if (phone != null) phone.stop();
    }

    /** Login from the drawer's personal page: the phone and password checks enable the button, the login is stored and the page shows the user. */
    @Test
    public void loginFromPersonalPageStoresLoginAndRefreshesPage() throws Exception {
        phone = new Phone().withBackend();
        phone.launch();
        // Gives the freshly launched app up to 15 s to show the menu button.
        assertNotNull(phone.waitForView("buttonMenu", 15000));
        phone.tap("buttonMenu");
        assertNotNull(phone.waitForView("buttonLogin", 5000));
        phone.tap("buttonLogin");
        assertTrue(phone.current() instanceof UserLoginActivity);

        // Nine digits with a six-character password keeps the button disabled, and ten digits with
        // five characters does too; only ten digits together with six characters enables it, so
        // both length rules are pinned down.
        phone.type("editPhone", "091234567");
        phone.type("editPassword", "123456");
        assertFalse(phone.find("buttonConfirm").isEnabled());
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "12345");
        assertFalse(phone.find("buttonConfirm").isEnabled());
        phone.type("editPassword", "123456");
        assertTrue(phone.find("buttonConfirm").isEnabled());
        phone.tap("buttonConfirm");

        assertNotNull(phone.waitForView("Nguyễn Văn An", 5000));
        assertTrue(phone.current() instanceof MainActivity);
        // After the login the drawer's login button is gone, so find yields null.
        assertNull(phone.find("buttonLogin"));
        ItemUser user = MyApplication.getInstance().getSession().getUser();
        // The session's token must equal the one written to the CONFIG preferences under
        // ACCESS_TOKEN, which shows the login was persisted.
        assertEquals(user.getAccessToken(), app.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("ACCESS_TOKEN", null));
    }

    /** The login replies, from PersonalActivity: a wrong password, 100 (OTP), 204 (register), then 200 refreshes the page. */
    @Test
    public void loginRepliesLeadToMessageOtpRegisterOrLogin() throws Exception {
        phone = new Phone().withBackend();
        phone.start(new Intent(app, PersonalActivity.class));
        assertNotNull(phone.waitForView("buttonLogin", 10000));
        phone.tap("buttonLogin");

        // A wrong password for a known account shows an error dialog; buttonLeft dismisses it
        // before the next attempt.
        login("0912345678", "654321");
        assertNotNull(phone.waitForView("Sai mật khẩu", 5000));
        phone.tap("buttonLeft");

        // This seeded number takes the OTP path: the OTP screen receives the phone and a positive
        // "result" extra, which the OTP tests pass as the countdown seconds.
        login("0987654321", "123456");
        assertTrue(waitFor(UserOTPConfirmActivity.class));
        assertEquals("0987654321", phone.current().getIntent().getStringExtra("phone"));
        assertTrue(phone.current().getIntent().getIntExtra("result", 0) > 0);
        phone.back();
        phone.tap("buttonLeft");
        assertTrue(waitFor(UserLoginActivity.class));

        // A number the backend does not know leads to registration, and buttonBack returns to the
        // login screen.
        login("0909000111", "123456");
        assertTrue(waitFor(UserRegisterActivity.class));
        phone.tap("buttonBack");
        assertTrue(waitFor(UserLoginActivity.class));

        // After the detours, a correct login returns to PersonalActivity, which then shows the
        // user's name.
        login("0912345678", "123456");
        assertTrue(waitFor(PersonalActivity.class));
        assertNotNull(phone.waitForView("Nguyễn Văn An", 10000));
    }

    /** Facebook sign-in: the SDK's login result and the Graph "me" reply lead to v1/oauth/social, then phone, OTP and password. */
    @Test
    public void facebookSignInGoesThroughGraphAndSocialLoginToRegistration() throws Exception {
        phone = new Phone().withBackend();
        List<Runnable> graph = new ArrayList<>();
        facebookExecutor = FacebookSdk.getExecutor();
        // Every task the SDK submits is only added to the graph list and never run, so no Graph
        // request leaves the test; the test later picks out the one to answer.
        FacebookSdk.setExecutor(graph::add); // the Graph host: its requests wait here for the test to answer
        Activity login = phone.start(new Intent(app, UserLoginActivity.class)).current();
        phone.tap("buttonLoginFacebook");

        // hostIntent returns the intent the login screen sent out, which must target
        // FacebookActivity.
        Intent sent = phone.hostIntent();
        assertEquals("com.facebook.FacebookActivity", sent.getComponent().getClassName());
        // The request the SDK packed into the intent is reused to build the result, so the SDK
        // takes the reply as the answer to its own request.
        Parcelable request = sent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("fb-access", FacebookSdk.getApplicationId(), "fb-42", Collections.singleton("email"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is not public, so it is looked up by reflection and made accessible;
        // the parcel it returns is sent back as the activity result.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        phone.hostResult(Activity.RESULT_OK, new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

        // Once the token is delivered, the app queues a Graph "me" request in the graph list, and
        // its callback is invoked directly with a JSON profile.
        GraphRequest me = meRequest(graph);
        JSONObject profile = new JSONObject().put("id", "fb-42").put("name", "Phạm Thu Hà").put("email", "ha@example.com");
        me.getCallback().onCompleted(new GraphResponse(me, null, profile.toString(), profile));

        assertTrue(waitFor(UserEnterPhoneActivity.class));
        phone.type("editText", "0911222333");
        phone.tap("buttonConfirm");
        assertTrue(waitFor(UserOTPConfirmActivity.class));
        phone.type("editText", phone.backend().lastOtp("0911222333"));
        phone.tap("buttonConfirm");
        assertTrue(waitFor(UserEnterNewPasswordActivity.class));
        phone.type("editPassword", "hapass1");
        phone.type("editConfirmPassword", "hapass1");
        phone.tap("buttonConfirm");

        // The outer login screen must finish with RESULT_OK, and the session user must carry the
        // Graph id and name.
        assertTrue(waitFinished(login));
        ItemUser user = MyApplication.getInstance().getSession().getUser();
        assertEquals("fb-42", user.getSocialId());
        assertEquals("Phạm Thu Hà", user.getFullname());
    }

    /** Google sign-in: the sign-in intent goes to the host; its account leads to v1/oauth/social as a Google login, then to the phone screen. */
    @Test
    public void googleSignInResultPostsSocialLoginAndAsksForPhone() throws Exception {
        phone = new Phone().withBackend();
        phone.start(new Intent(app, UserLoginActivity.class));
        phone.tap("buttonLoginGoogle");
        assertNotNull(phone.hostIntent());

        // hostResult below delivers this account together with a success status as the result of
        // the intent the Google button sent.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "g-7").put("tokenId", "google-id-token")
                .put("email", "minh@example.com").put("displayName", "Đỗ Minh").put("expirationTime", "4102444800")
                .put("obfuscatedIdentifier", "g-7").put("grantedScopes", new org.json.JSONArray()).toString());
        phone.hostResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        assertTrue(waitFor(UserEnterPhoneActivity.class));
        // The phone screen receives the social type, so it continues as a Google login.
        assertEquals("google", phone.current().getIntent().getStringExtra("type"));
        phone.type("editText", "0933444555");
        phone.tap("buttonConfirm");
        assertTrue(waitFor(UserOTPConfirmActivity.class));
        assertNotNull(phone.backend().lastOtp("0933444555"));
        // Before the OTP is confirmed, the social account is held as the session's guest user
        // rather than the logged-in user.
        ItemUser pending = MyApplication.getInstance().getSession().getGuestUser();
        assertEquals("g-7", pending.getSocialId());
        assertEquals("minh@example.com", pending.getEmail());
    }

    private void login(String phoneNumber, String password) {
        phone.type("editPhone", phoneNumber);
        phone.type("editPassword", password);
        phone.tap("buttonConfirm");
    }

    /**
     * Polls up to 100 times, 50 ms apart, and reports whether the foreground activity reached the
     * given type.
     */
    private boolean waitFor(Class<? extends Activity> type) {
        for (int i = 0; i < 100 && !type.isInstance(phone.current()); i++) phone.waitFor(50);
        return type.isInstance(phone.current());
    }

    /**
     * Returns true only when the activity is finishing within about 5 s and its result code is
     * RESULT_OK; if either fails it returns false.
     */
    private boolean waitFinished(Activity activity) {
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) phone.waitFor(50);
        return activity.isFinishing() && org.robolectric.Shadows.shadowOf(activity).getResultCode() == Activity.RESULT_OK;
    }

    /** The app's Graph "me" request among those the executor holds (the SDK also asks for the profile). */
    private static GraphRequest meRequest(List<Runnable> tasks) throws Exception {
        // The executor only receives Runnables, so the declared fields of each one are searched
        // for an AsyncTask that is a GraphRequestAsyncTask.
        for (Runnable task : tasks) {
            for (Field f : task.getClass().getDeclaredFields()) {
                if (!AsyncTask.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                Object asyncTask = f.get(task);
                if (!(asyncTask instanceof GraphRequestAsyncTask)) continue;
                for (GraphRequest request : ((GraphRequestAsyncTask) asyncTask).getRequests()) {
                    String fields = request.getParameters().getString("fields");
                    // The "me" request is told apart from the SDK's own profile request by a
                    // fields parameter that contains birthday; the first match is returned.
                    if (fields != null && fields.contains("birthday")) return request;
                }
            }
        }
        // If nothing matches, the test fails and the message lists the captured tasks.
        throw new AssertionError("no Graph me request among " + tasks);
    }
}
