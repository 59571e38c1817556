/*
 * Checks UserSelectAffiliaterActivity in two ways through the Phone helper. Its buttons navigate
 * to UserKnowAppActivity and close the screen. A Google sign-in result passed straight to
 * onActivityResult goes to the backend as a login, and the backend's refusal appears as a dialog.
 */
package vn.galnodex.longan.activity.user;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;

@RunWith(RobolectricTestRunner.class)
public class UserSelectAffiliaterActivityTest {
    private Phone phone;

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The affiliate screen opens the "how you know the app" screen, and its back button closes it. */
    @Test
    public void affiliateScreenOpensKnowAppAndBackCloses() throws Exception {
        phone = new Phone().withBackend();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), UserSelectAffiliaterActivity.class));
        phone.type("editText", "GT2024");
        phone.tap("buttonConfirm");
        // Confirming opens the know-app screen at once, so no polling is needed.
        assertTrue(phone.current() instanceof UserKnowAppActivity);
        phone.back();
        assertTrue(phone.current() instanceof UserSelectAffiliaterActivity);
        phone.tap("buttonBack");
        // buttonBack finishes the screen, which leaves no current activity.
        assertNull(phone.current());
    }

    /** A Google account handed to the screen is sent as a login; the server's refusal comes back through LoginCallback as a dialog. */
    @Test
    public void googleAccountResultIsSentAndTheRefusalShown() throws Exception {
        phone = new Phone().withBackend();
        // The started screen is kept so the test can call its onActivityResult directly with an
        // account built from JSON and a success status, bypassing any sign-in UI.
        Activity screen = phone.start(new Intent(RuntimeEnvironment.getApplication(), UserSelectAffiliaterActivity.class)).current();
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "g-7").put("tokenId", "google-id-token")
                .put("expirationTime", "4102444800").put("obfuscatedIdentifier", "g-7").put("grantedScopes", new JSONArray()).toString());
        ((UserSelectAffiliaterActivity) screen).onActivityResult(103, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        assertNotNull(phone.waitForView("buttonLeft", 5000));
    }
}
