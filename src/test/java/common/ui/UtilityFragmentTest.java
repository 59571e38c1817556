/*
 * Checks the utility page opened from MainActivity. Its entries must show, and a first back closes
 * an open utility (the date converter) while the page stays. A second back closes the page and
 * leaves MainActivity with buttonUtility visible. After reopening, the page's own buttonBack must
 * close it as well.
 */
package common.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class UtilityFragmentTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void utilityButtonOpensThePageAndBackClosesTheOpenUtilityBeforeThePage() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNotNull(phone.waitForView("buttonUtility", 5000));
        phone.tap("buttonUtility");
        assertNotNull(phone.waitForView("TIỆN ÍCH", 10000));
        // Each label doubles as the assertion message, so a failure names the missing entry.
        for (String entry : new String[]{"Giá xe ô tô", "Covid-19 tại Việt Nam", "Thời tiết", "Đổi ngày âm dương"}) {
            assertNotNull(entry, phone.find(entry));
        }

        phone.tap("buttonConvertDate");
        assertNotNull(phone.waitForView("pickerLunar", 10000));
        phone.back();
        assertTrue(gone("pickerLunar"));
        assertNotNull("the page stays while a utility closes", phone.find("buttonCarPrice"));

        phone.back();
        assertTrue(gone("buttonCarPrice"));
        assertTrue(phone.current() instanceof MainActivity);
        assertTrue(phone.find("buttonUtility").isShown());

        // The page's own back button closes it too, and it opens again.
        phone.tap("buttonUtility");
        assertNotNull(phone.waitForView("buttonCarPrice", 10000));
        phone.tap("buttonBack");
        assertTrue(gone("buttonCarPrice"));
    }

    /**
     * Polls at most 40 times, 50 ms apart (about 2 seconds), and returns false instead of
     * throwing, so each caller makes its own assertion.
     */
    private boolean gone(String target) {
        for (int i = 0; i < 40 && phone.find(target) != null; i++) phone.waitFor(50);
        return phone.find(target) == null;
    }
}
