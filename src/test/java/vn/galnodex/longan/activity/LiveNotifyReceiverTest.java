/*
 * Tests how the main screen reacts to live-event broadcasts. item builds a news entry whose
 * description is a backend live URL. notice wraps the entries in an ItemHome, round-trips the
 * intent through a Parcel and broadcasts it. liveChannelKept scans the session's channel list for
 * a channel described "live" with a given id. mainWithChannels launches the app and waits for the
 * channel list to hold live event 51, which both tests start from. One test plays an announced
 * event; the other closes a popup, sends a notice for the known event, and then a notice without
 * any live item.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.home.LiveFragment;
import app.home.TvTabFragment2;
import runner.Phone;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHome;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.ApiHelper;

@RunWith(RobolectricTestRunner.class)
public class LiveNotifyReceiverTest {
    private static final String EVENT = "Trực tiếp: Lễ hội dưa hấu Long Hựu";
    private final Phone phone = new Phone().withBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        phone.stop();
    }

    private ItemNews item(String id, String type, String title) {
        ItemNews news = new ItemNews();
        news.setId(id);
        news.setType(type);
        news.setTitle(title);
        news.setDescription(phone.backend().baseUrl() + "web/live/" + id);
        return news;
    }

    /** Sends ACTION_NOTIFY_LIVE as a sender outside the app would: its ItemHome extra crosses a parcel. */
    private void notice(ItemNews... items) {
        ArrayList<ItemNews> news = new ArrayList<>();
        for (ItemNews n : items) news.add(n);
        // The ItemHome gets empty strings and an empty second list; only the news list is read by
        // these tests.
        Intent intent = new Intent("ACTION_NOTIFY_LIVE").putExtra("result", new ItemHome("", "", "", news, new ArrayList<>()));
        // Writing the intent to a Parcel and reading it back makes the receiver get a rebuilt copy
        // of the extra rather than the test's objects.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        app.sendBroadcast(received);
        // The short wait lets the receiver run before the caller checks the screen.
        phone.waitFor(100);
    }

    private boolean liveChannelKept(String id) {
        ArrayList<ItemChannel> channels = MyApplication.getInstance().getSession().getChannels();
        if (channels != null) {
            // Ids are compared as strings through String.valueOf, so the test passes its ids as
            // text.
            for (ItemChannel c : channels) if (c.getDescription().equals("live") && String.valueOf(c.getId()).equals(id)) return true;
        }
        return false;
    }

    /** Main screen up with its channel list (which holds the live event 51 on air) loaded. */
    private MainActivity mainWithChannels() throws Exception {
        phone.launch();
        assertNotNull(phone.waitForView("Thời sự", 15000));
        long end = System.currentTimeMillis() + 10000;
        while (!liveChannelKept("51") && System.currentTimeMillis() < end) phone.waitFor(50);
        assertTrue(liveChannelKept("51"));
        return (MainActivity) phone.current();
    }

    @Test
    public void liveNoticeShowsThePopupAndPlayPlaysTheChannel() throws Exception {
        MainActivity main = mainWithChannels();
        notice(item("1101", "video", "Bản tin sáng"), item("52", "live", EVENT));
        assertNotNull(phone.screen(), phone.waitForView(EVENT, 10000));

        assertTrue(phone.tap("buttonPlay"));
        phone.waitFor(700);
        assertNull(phone.find(EVENT));
        // Play moves the pager to index 2, which holds a TvTabFragment2 whose child LiveFragment
        // must be the selected tab.
        assertEquals(2, main.getViewPager().getCurrentItem());
        TvTabFragment2 tv = (TvTabFragment2) main.getCurrentFragment();
        LiveFragment live = null;
        for (Object f : tv.getChildFragmentManager().getFragments()) if (f instanceof LiveFragment) live = (LiveFragment) f;
        assertNotNull(live);
        assertTrue(live.isTabSelected());
        // The test runs as a guest, so the live tab ends on its log-in prompt.
        assertNotNull(phone.screen(), phone.waitForView("layoutRequireLogin", 10000));
    }

    @Test
    public void closeDismissesAKnownLiveGetsNoPopupAndANoticeWithoutLiveDropsTheLiveChannels() throws Exception {
        MainActivity main = mainWithChannels();

        notice(item("52", "live", EVENT));
        assertNotNull(phone.waitForView(EVENT, 10000));
        long end = System.currentTimeMillis() + 10000;
        while (ApiHelper.loading && System.currentTimeMillis() < end) phone.waitFor(50);
        assertTrue(phone.tap("buttonClose"));
        phone.waitFor(400);
        assertNull(phone.find(EVENT));
        // Closing leaves the pager on its first page.
        assertEquals(0, main.getViewPager().getCurrentItem());

        // The channel list already holds event 51, so its notice shows nothing.
        notice(item("51", "live", "Sự kiện đang phát"));
        phone.waitFor(300);
        assertNull(phone.find("Sự kiện đang phát"));

        // A notice with no live item drops the live channel 51 from the session, leaving two
        // channels.
        notice(item("1101", "video", "Bản tin sáng"));
        assertFalse(liveChannelKept("51"));
        assertEquals(2, MyApplication.getInstance().getSession().getChannels().size());
    }
}
