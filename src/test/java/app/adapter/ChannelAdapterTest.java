package app.adapter;

import static app.home.TvPages.openChannel;
import static app.home.TvPages.openMain;
import static app.home.TvPages.playing;
import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.home.TvScheduleFragment;
import runner.Phone;
import vn.galnodex.longan.app.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class ChannelAdapterTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void channelListFromTheActionBarPlaysTheTappedChannel() throws Exception {
        openMain(phone);
        // the tivi channels from v1/category
        assertEquals(3, MyApplication.getInstance().getSession().getChannels().size());
        String base = phone.backend().baseUrl();
        TvScheduleFragment page = openChannel(phone, 0);
        until(phone, () -> (base + "media/live/la34/index.m3u8").equals(playing(page.getPlayer())), 15000);
        // the other channel, picked while the TV tab already shows one, plays in the same page
        assertSame(page, openChannel(phone, 1));
        until(phone, () -> (base + "media/live/la34hd/index.m3u8").equals(playing(page.getPlayer())), 15000);
    }
}
