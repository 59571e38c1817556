/*
 * Tests the personal page's appearance settings. A theme index stored in PrefsHelper is read at
 * launch into ThemeConfig's static `previousIndex` and `selectedIndex` and tints the home spinner.
 * Picking orange updates both indices, the stored theme and the tint on the same MainActivity
 * instance. A dark-mode switch is stored and picked up by a TV schedule page opened afterwards,
 * reached with the shared TvPages and TabTvRadioFragmentTest helpers.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ProgressBar;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.theme.ThemeConfig;
import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class PersonFragmentTest {
    private final Phone phone = new Phone().withBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        phone.stop();
        // Static theme indices outlive the test, so both are reset to 0 to keep one test's choice
        // out of the next.
        ThemeConfig.previousIndex = 0;
        ThemeConfig.selectedIndex = 0;
    }

    private int homeSpinnerColor(MainActivity main) {
        // Reads the default colour of the indeterminate tint on the current fragment's progress
        // bar. A missing tint list would throw here.
        ProgressBar spinner = main.getCurrentFragment().getView().findViewById(R.id.progressBar);
        return spinner.getIndeterminateTintList().getDefaultColor();
    }

    @Test
    public void theThemeIsReadAtStartAndAChoiceOnThePersonalPageRecoloursAndIsKept() throws Exception {
        PrefsHelper.setTheme(app, 2);
        phone.launch();
        assertNotNull(phone.waitForView("Tiêu điểm", 15000));
        MainActivity main = (MainActivity) phone.current();
        assertEquals(2, ThemeConfig.previousIndex);
        assertEquals(2, ThemeConfig.selectedIndex);
        // The stored index 2 selects the third entry of `accentColors`.
        assertEquals(Color.parseColor(ThemeConfig.accentColors[2]), homeSpinnerColor(main));

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        phone.tap("buttonMenu");
        // Steps the drawer open by hand, as in NewsListFragment2Test, waiting at most 40 × 25 ms.
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(Gravity.START); i++) {
            phone.waitFor(25);
            drawer.computeScroll();
        }
        phone.tap("buttonTheme");
        phone.tap(app.getString(R.string.theme_orange));
        assertEquals(1, ThemeConfig.previousIndex);
        assertEquals(1, ThemeConfig.selectedIndex);
        // Orange is index 1, and the choice is written back to prefs as well as to both static
        // fields.
        assertEquals(1, PrefsHelper.getTheme(app));
        assertEquals(Color.parseColor(ThemeConfig.accentColors[1]), homeSpinnerColor(main));
        // The same activity object is still current, so the recolour happened without recreating
        // MainActivity.
        assertTrue(main == phone.current());
    }

    @Test
    public void darkModeSwitchedOnThePersonalPageIsReadByTheScreensOpenedAfter() throws Exception {
        // The drawer is not stepped open here; both taps go straight to the menu and the switch.
        MainActivity main = TvPages.openMain(phone);
        phone.tap("buttonMenu");
        phone.tap("switchDarkMode");
        assertTrue(PrefsHelper.isDarkMode(app));
        TvScheduleFragment schedule = TabTvRadioFragmentTest.firstSchedule(phone,
                TabTvRadioFragmentTest.page(TabTvRadioFragmentTest.openPanel(phone, main), "live"));
        // The selected state of the close-screen button is what this test reads as the schedule
        // page having picked up dark mode.
        assertTrue(schedule.requireView().findViewById(R.id.buttonCloseScreen).isSelected());
    }
}
