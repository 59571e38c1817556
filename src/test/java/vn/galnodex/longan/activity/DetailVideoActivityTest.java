/*
 * Starts from a photo gallery, opens a related video in DetailVideoActivity and checks what the
 * PlayerFragment plays through the TvPages helpers. Another related video must play in the same
 * fragment and activity. The comment drawer opens and closes, sharing starts a chooser and a
 * related photo opens the gallery. The favourite set on the shown video must stay saved after an
 * edge swipe closes the screen.
 */
package vn.galnodex.longan.activity;

import static app.home.TvPages.player;
import static app.home.TvPages.playing;
import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.galnodex.longan.activity.DetailVideoCommentActivityTest.currentPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.home.PlayerFragment;
import runner.Phone;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailVideoActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Fakes a swipe from the left edge: a DOWN event at x 2 and half the height, ten MOVE events
     * 16 ms apart each a tenth of the width further, then UP at the full width. With a width of
     * 480, the moves land at x 50, 98 and so on up to 482, and a 1 s wait follows for the close.
     */
    private static void swipeRight(Phone phone, Activity activity) {
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float y = decor.getHeight() / 2f;
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
        for (int i = 1; i <= 10; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 2 + i * decor.getWidth() / 10f, y, 0));
            phone.waitFor(16);
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, decor.getWidth(), y, 0));
        phone.waitFor(1000);
    }

    @Test
    public void relatedVideoOfAPhotoPlaysSwitchesInPlaceAndSwipesBack() throws Exception {
        ItemNews photo = new ItemNews();
        photo.setId("1204");
        photo.setType("photo");
        photo.setContentType("photo");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailPhotoActivity.class).putExtra("result", photo));
        Activity gallery = phone.current();
        assertNotNull(phone.waitForView("Phóng sự: Người giữ rừng tràm", 10000));
        phone.tap("Phóng sự: Người giữ rừng tràm");
        assertTrue(phone.current() instanceof DetailVideoActivity);
        String base = phone.backend().baseUrl();
        // The same fragment object is kept and polled after the next tap, so the switch test below
        // proves the new stream plays in this fragment.
        PlayerFragment video = currentPlayer(phone);
        assertEquals(base + "media/vod/1201/index.m3u8", playing(video));
        assertTrue(player(video).getPlayWhenReady());
        Activity detail = phone.current();

        // another related video plays in place
        assertNotNull(phone.waitForView("Phóng sự: Làng nghề gốm Tân An", 10000));
        phone.tap("Phóng sự: Làng nghề gốm Tân An");
        // Waits until the same fragment plays video 1202; assertSame then confirms that no new
        // activity was started.
        until(phone, () -> (base + "media/vod/1202/index.m3u8").equals(playing(video)), 10000);
        assertSame(detail, phone.current());

        // the comment drawer opens from the bar with the shown video's comments, and back closes it
        DrawerLayout drawer = (DrawerLayout) phone.find("drawerLayout");
        phone.tap("buttonComment");
        until(phone, () -> drawer.isDrawerOpen(GravityCompat.END), 5000);
        // "0 bình luận", together with the absent comment text, shows the drawer holds the shown
        // video's comments.
        assertNotNull(phone.waitForView("0 bình luận", 5000));
        assertNull(phone.find("Phóng sự rất cảm động."));
        phone.back();
        until(phone, () -> !drawer.isDrawerVisible(GravityCompat.END), 5000);
        assertSame(detail, phone.current());

        phone.find("buttonShare").performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
        phone.waitFor(100);

        // a related photo opens the gallery screen
        ((RecyclerView) phone.find("recyclerView")).scrollToPosition(2);
        // Scrolling to position 2 first lets that row be bound, so the wait can find it.
        assertTrue(phone.waitForView("Ảnh: Hậu trường phóng sự mùa nước nổi", 10000) != null);
        phone.tap("Ảnh: Hậu trường phóng sự mùa nước nổi");
        assertTrue(phone.current() instanceof DetailPhotoActivity);
        phone.back();
        assertSame(detail, phone.current());

        // the favourite is kept when a swipe from the left edge closes the screen
        phone.tap("buttonFavorite");
        // The favourite marks 1202, the video showing, and must still be saved after the swipe
        // closes the screen; the check uses a fresh ItemNews with only that id set and key 3.
        swipeRight(phone, detail);
        assertSame(gallery, phone.current());
        ItemNews shown = new ItemNews();
        shown.setId("1202");
        assertTrue(PrefsHelper.isNewsIdMarked(RuntimeEnvironment.getApplication(), shown, 3));
    }
}
