/*
 * Checks the notification list opened from the main screen's action bar. push hands data messages
 * without a "type" key to the messaging service, which keeps them as the list's history, and
 * reaches polls for a screen. The test pushes a news message and then a video message, opens the
 * list, checks the rows and play icons, and opens the news row. It then swipes the video row away
 * and checks that the kept read history holds only the news item. swipeLeft imitates a finger drag
 * with raw touch events.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemReadHistory;
import vn.galnodex.longan.service.MyFirebaseMessagingService;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private final Phone phone = new Phone().withBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        phone.stop();
    }

    private void push(String cardType, String newsId, String title) {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("card_type", cardType)
                        .addData("title", title).addData("body", "Mô tả " + title).addData("news_id", newsId).build());
    }

    private boolean reaches(Class<?> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!screen.isInstance(phone.current()) && System.currentTimeMillis() < end) phone.waitFor(50);
        return screen.isInstance(phone.current());
    }

    /** Drags a row leftwards across most of its width, as a finger would. */
    private void swipeLeft(RecyclerView list, View row) {
        // The touch is at the row's vertical middle and starts at 90% of its width.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, each 8% of the width further left. For a 1000 px row, x goes from
        // 900 to 100.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.08f, y, 0));
        }
        // The release comes 176 ms in, 80% of the width left of the start, where the last move
        // ended.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x - row.getWidth() * 0.8f, y, 0));
    }

    @Test
    public void listFromTheActionBarShowsHistoryOpensByCardTypeSwipesAwayAndCloses() throws Exception {
        // Messages without a "type" key: the list must route on the card type the service kept.
        push("news", "101", "Tin đường vành đai");
        push("video", "1101", "Bản tin sáng");
        phone.launch();
        assertNotNull(phone.waitForView("Thời sự", 15000));
        assertTrue(phone.tap("buttonNotification"));
        assertTrue(phone.screen(), reaches(NotificationActivity.class, 5000));

        RecyclerView list = phone.current().findViewById(R.id.recyclerView);
        phone.waitFor(100);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the video pushed second, so the newest message is listed first.
        View videoRow = list.getChildAt(0);
        assertEquals(View.VISIBLE, videoRow.findViewById(R.id.imagePlayThumbnail).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.imagePlayThumbnail).getVisibility());

        assertTrue(phone.tap("Tin đường vành đai"));
        assertTrue(phone.screen(), reaches(DetailNewsActivity.class, 5000));
        assertNotNull(phone.waitForView("Long An khởi công tuyến đường vành đai kết nối TP.HCM", 10000));
        phone.back();
        assertTrue(phone.screen(), reaches(NotificationActivity.class, 5000));

        swipeLeft(list, list.getChildAt(0));
        // 1500 ms lets the swipe finish and the row be removed.
        phone.waitFor(1500);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(phone.find("Bản tin sáng"));
        // The swiped entry is removed from the history stored through PrefsHelper, not only from
        // the screen.
        ArrayList<ItemReadHistory> kept = PrefsHelper.getReadHistory(app);
        assertEquals(1, kept.size());
        assertEquals("101", kept.get(0).getNewsId());

        assertTrue(phone.tap("buttonBack"));
        assertTrue(phone.screen(), reaches(MainActivity.class, 5000));
    }
}
