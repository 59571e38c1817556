/*
 * Tests the TV/radio panel that MainActivity opens under the tag "TabTvRadioFragment". The static
 * helpers are shared with other tests. `openPanel` taps buttonLive and waits for the panel's view,
 * `page` picks the panel's child TvTabFragment by its `type` argument, and `firstSchedule` waits
 * for that page's selected schedule to play a stream. The tests check the TV and radio pages,
 * their tabs and streams, closing with back, and a radio page left empty by a backend seed with no
 * radio category.
 */
package app.home;

import static app.home.TvPages.openMain;
import static app.home.TvPages.playing;
import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;
import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class TabTvRadioFragmentTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The panel's page of the given type ("live" for TV, "radio"). */
    static TvTabFragment page(Fragment panel, String type) {
        // Searches only the panel's direct child fragments and returns null when no page has that
        // type.
        for (Fragment f : panel.getChildFragmentManager().getFragments())
            if (f instanceof TvTabFragment && type.equals(f.requireArguments().getString("type"))) return (TvTabFragment) f;
        return null;
    }

    /** The page's first schedule page once its player got a stream. */
    static TvScheduleFragment firstSchedule(Phone phone, TvTabFragment page) {
        // A one-element array lets the lambda store its find, since captured locals must be
        // effectively final. Each poll rescans, so if several pages are marked selected the last
        // one wins. The wait ends only once the player holds a media item, and fails after 15 s.
        TvScheduleFragment[] found = new TvScheduleFragment[1];
        until(phone, () -> {
            for (Fragment f : page.getChildFragmentManager().getFragments())
                if (f instanceof TvScheduleFragment && f.requireArguments().getBoolean("isTabSelected")) found[0] = (TvScheduleFragment) f;
            return found[0] != null && found[0].getPlayer() != null && playing(found[0].getPlayer()) != null;
        }, 15000);
        return found[0];
    }

    static Fragment openPanel(Phone phone, MainActivity main) {
        phone.tap("buttonLive");
        Fragment[] panel = new Fragment[1];
        // The assignment inside the condition keeps the latest lookup. Both the tag lookup and a
        // created view are required, since `requireView` is called on the result.
        until(phone, () -> (panel[0] = main.getSupportFragmentManager().findFragmentByTag("TabTvRadioFragment")) != null
                && panel[0].getView() != null, 5000);
        return panel[0];
    }

    static String tabTitle(TabLayout tabs, int i) {
        // Tabs use a custom view, so the title is read from its `title` TextView rather than from
        // the tab's own text.
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void panelSwitchesBetweenTvAndRadioPagesAndBackClosesIt() throws Exception {
        MainActivity main = openMain(phone);
        Fragment panel = openPanel(phone, main);
        View root = panel.requireView();
        ViewPager pager = root.findViewById(R.id.pager);
        String base = phone.backend().baseUrl();

        // TV: the tivi channels and the live event from v1/category type=live, the first one playing
        TvTabFragment tv = page(panel, "live");
        TvScheduleFragment channel = firstSchedule(phone, tv);
        // The first TV tab plays its live HLS stream from the test backend.
        assertEquals(base + "media/live/la34/index.m3u8", playing(channel.getPlayer()));
        TabLayout tabs = tv.requireView().findViewById(R.id.tabs);
        // Three tabs: two TV channels and one live event.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Long An TV (LA34)", tabTitle(tabs, 0));
        assertEquals("Long An TV2", tabTitle(tabs, 1));
        assertEquals("Trực tiếp sự kiện", tabTitle(tabs, 2));
        assertTrue(root.findViewById(R.id.buttonTabTV).isSelected());

        // Radio: its one channel, without a tab strip
        root.findViewById(R.id.buttonTabRadio).performClick();
        // Radio is the pager's second page, at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(root.findViewById(R.id.buttonTabRadio).isSelected());
        TvTabFragment radio = page(panel, "radio");
        TvScheduleFragment station = firstSchedule(phone, radio);
        assertEquals(base + "media/radio/fm976/playlist.m3u8", playing(station.getPlayer()));
        // With a single radio channel, the tab strip is hidden.
        assertEquals(View.GONE, radio.requireView().findViewById(R.id.tabs).getVisibility());

        root.findViewById(R.id.buttonTabTV).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(root.findViewById(R.id.buttonTabTV).isSelected());

        phone.back();
        phone.waitFor(500);
        // Back removes the panel fragment from the activity's manager.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("TabTvRadioFragment"));
    }

    @Test
    public void radioPageWithoutStationsCanBeShownAgain() throws Exception {
        // a backend with no radio station: the radio page gets no category
        phone.backend().stop();
        Path seed = Files.createTempFile("seed", ".json");
        seed.toFile().deleteOnExit();
        Files.writeString(seed, Files.readString(BackendServer.DEFAULT_SEED).replace("\"type\": \"radio\"", "\"type\": \"podcast\""));
        phone.withBackend(seed);
        Fragment panel = openPanel(phone, openMain(phone));
        View root = panel.requireView();
        root.findViewById(R.id.buttonTabRadio).performClick();
        TvTabFragment radio = page(panel, "radio");
        // A progress bar turned GONE is taken as the load having finished, after which the radio
        // pager has no pages.
        until(phone, () -> radio.getView() != null && radio.requireView().findViewById(R.id.progressBar).getVisibility() == View.GONE, 15000);
        assertEquals(0, ((ViewPager) radio.requireView().findViewById(R.id.pager)).getChildCount());
        // shown again by the panel within six seconds of its load, it stays open and empty
        radio.onTabShown();
        phone.waitFor(300);
        assertEquals(1, ((ViewPager) root.findViewById(R.id.pager)).getCurrentItem());
    }
}
