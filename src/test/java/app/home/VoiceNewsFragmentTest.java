/*
 * Drives the news detail screen for article 201 and checks its read-aloud player. The test waits
 * until the voice fragment in frameLayoutVoice has a view, then reads that fragment's PlayerView.
 * It checks the first voice's label, media URL and paused state, and toggles play and pause
 * through the player's own buttons. Finally it seeks, picks another voice and expects the new file
 * to keep the position and keep playing.
 */
package app.home;

import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.DetailNewsActivity;
import vn.galnodex.longan.model.ItemNews;

@RunWith(RobolectricTestRunner.class)
public class VoiceNewsFragmentTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Phone,
     * which tearDown stops.
     */
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Gives the current item's URI as a string, so it can be compared with a URL built from the
     * backend's baseUrl.
     */
    private static String media(Player player) {
        return player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void articleReadAloudPlaysPausesAndSwitchesVoiceWhereItWas() throws Exception {
        ItemNews item = new ItemNews();
        item.setId("201");
        item.setType("news");
        item.setContentType("news");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailNewsActivity.class).putExtra("result", item));
        DetailNewsActivity screen = (DetailNewsActivity) phone.current();
        // A one-element array lets the lambda below store the fragment it finds, because a lambda
        // may only capture effectively final locals.
        Fragment[] voice = new Fragment[1];
        // Polls for up to 10000 ms until the fragment exists and has created its view; requireView
        // below would throw before that.
        until(phone, () -> (voice[0] = screen.getSupportFragmentManager().findFragmentById(R.id.frameLayoutVoice)) != null && voice[0].getView() != null, 10000);
        PlayerView view = voice[0].requireView().findViewById(R.id.playerView);
        String base = phone.backend().baseUrl();

        // the first voice is loaded, waiting for play
        TextView picker = voice[0].requireView().findViewById(R.id.buttonSelectVoice);
        assertEquals("Nữ - Miền Nam", picker.getText().toString());
        assertEquals(base + "media/voice/201_nu_nam.mp3", media(view.getPlayer()));
        assertFalse(view.getPlayer().getPlayWhenReady());
        view.findViewById(R.id.exo_play).performClick();
        assertTrue(view.getPlayer().getPlayWhenReady());
        view.findViewById(R.id.exo_pause).performClick();
        assertFalse(view.getPlayer().getPlayWhenReady());

        // another voice from the picker goes on from the same place, playing
        view.getPlayer().seekTo(5000);
        // The seek to 5000 ms is made while paused; after the new voice is picked, the test
        // expects exactly 5000 and playWhenReady true, so a switch must carry over both the
        // position and the playing state.
        picker.performClick();
        assertTrue(phone.waitForView("Nam - Miền Bắc", 10000) != null);
        phone.tap("Nam - Miền Bắc");
        assertEquals("Nam - Miền Bắc", picker.getText().toString());
        assertEquals(base + "media/voice/201_nam_bac.mp3", media(view.getPlayer()));
        assertTrue(view.getPlayer().getPlayWhenReady());
        assertEquals(5000, view.getPlayer().getCurrentPosition());
    }
}
