package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runner.Phone;
import vn.galnodex.longan.R;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void launcherEndsOnMainWithFiveTabsAndTheHomeSections() throws Exception {
        phone.launch();
        // The test waits for a home section title so that the checks below run once launch has
        // ended on the main screen.
        assertNotNull(phone.waitForView("Thời sự", 15000));
        assertTrue(phone.current() instanceof MainActivity);
        TabLayout tabs = phone.current().findViewById(R.id.tabMain);
        // The main tab bar holds exactly five tabs.
        assertEquals(5, tabs.getTabCount());
        assertNotNull(phone.find("Kinh tế"));
        assertNotNull(phone.find("Video nổi bật"));
    }
}
