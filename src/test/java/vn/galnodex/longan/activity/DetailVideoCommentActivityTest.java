/*
 * Follows a video from the home screen into the comment screen and checks playback, switching to a
 * related video, the comment tab count, the expanding description, sharing, and that like and
 * favourite survive closing the screen. currentPlayer is public and static so the video box test
 * can reuse it to find whichever PlayerFragment on the current screen has a view and a stream.
 * article reads an article's JSON straight from the backend, so the test can compare the server's
 * like count before and after. The steps run in order, each relying on the screen state the
 * previous one left.
 */
package vn.galnodex.longan.activity;

import static app.home.TvPages.openMain;
import static app.home.TvPages.player;
import static app.home.TvPages.playing;
import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.home.PlayerFragment;
import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailVideoCommentActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The current screen's player once it holds a stream. */
    public static PlayerFragment currentPlayer(Phone phone) {
        // A one-element array lets the lambda record the fragment it found.
        PlayerFragment[] found = new PlayerFragment[1];
        until(phone, () -> {
            // Every poll scans all fragments, and if more than one qualifies the last one in the
            // manager's list wins. Requiring a view skips fragments that are not displayed.
            for (Fragment f : ((BaseActivity) phone.current()).getSupportFragmentManager().getFragments())
                if (f instanceof PlayerFragment && f.getView() != null && playing((PlayerFragment) f) != null) found[0] = (PlayerFragment) f;
            return found[0] != null;
        }, 15000);
        return found[0];
    }

    static JSONObject article(Phone phone, String id) throws Exception {
        // Reads the article view endpoint over plain HTTP, bypassing the app, and unwraps
        // result.data. A missing key throws JSONException.
        String body = new String(new URL(phone.backend().baseUrl() + "v1/article/view?id=" + id).openStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body).getJSONObject("result").getJSONObject("data");
    }

    @Test
    public void videoFromHomePlaysSwitchesToARelatedOneAndKeepsLikeAndFavourite() throws Exception {
        openMain(phone);
        phone.waitForView("Toàn cảnh khởi công đường vành đai", 15000);
        phone.tap("Toàn cảnh khởi công đường vành đai");
        assertTrue(phone.current() instanceof DetailVideoCommentActivity);
        String base = phone.backend().baseUrl();
        PlayerFragment video = currentPlayer(phone);
        assertEquals(base + "media/vod/1102/index.m3u8", playing(video));
        assertTrue(player(video).getPlayWhenReady());

        // a related video plays in the same screen, with its comments counted on the tab; the
        // favourite marked on the first one is kept for it
        phone.tap("buttonActionbarFavorite");
        // The favourite tap comes before the switch because the check that follows is that id
        // 1102, the first video, stayed marked after it.
        phone.tap("Bản tin sáng Long An");
        ItemNews first = new ItemNews();
        first.setId("1102");
        assertTrue(PrefsHelper.isNewsIdMarked(RuntimeEnvironment.getApplication(), first, 3));
        // The same fragment held in video is polled, so the related stream must start in the
        // existing player rather than in a new one.
        until(phone, () -> (base + "media/vod/1101/index.m3u8").equals(playing(video)), 10000);
        assertTrue(player(video).getPlayWhenReady());
        TextView title = (TextView) phone.find("textTitle");
        assertEquals("Bản tin sáng Long An", title.getText().toString());
        TabLayout tabs = (TabLayout) phone.find("tabs");
        // The tab at index 1 carries the comment count, which for the related video is two.
        until(phone, () -> "Bình luận (2)".contentEquals(tabs.getTabAt(1).getText()), 5000);

        // the description opens up to ten lines
        phone.tap("layoutVideoInfo");
        assertEquals(10, title.getMaxLines());

        // share hands the link to the chooser
        phone.find("buttonActionbarShare").performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // like and favourite are kept when the screen closes (the title closes it; Robolectric's back skips finish())
        int likes = article(phone, "1101").getInt("like");
        phone.tap("layoutButtonActionbarLike");
        phone.tap("buttonActionbarFavorite");
        ItemNews shown = new ItemNews();
        shown.setId("1101");
        phone.tap("textActionbarTitle");
        assertTrue(phone.current() instanceof MainActivity);
        assertTrue(PrefsHelper.isNewsIdMarked(RuntimeEnvironment.getApplication(), shown, 3));
        assertTrue(PrefsHelper.isLikedNews(RuntimeEnvironment.getApplication(), shown));
        // The server-side like may land only after the screen closes, so this polls. A failed
        // request counts as not yet done rather than failing the test.
        until(phone, () -> {
            try {
                return article(phone, "1101").getInt("like") == likes + 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000);
    }
}
