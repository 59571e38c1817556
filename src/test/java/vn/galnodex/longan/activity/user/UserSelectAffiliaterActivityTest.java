package vn.galnodex.longan.activity.user;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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
        assertTrue(phone.current() instanceof UserKnowAppActivity);
        phone.back();
        assertTrue(phone.current() instanceof UserSelectAffiliaterActivity);
        phone.tap("buttonBack");
        assertNull(phone.current());
    }
}
