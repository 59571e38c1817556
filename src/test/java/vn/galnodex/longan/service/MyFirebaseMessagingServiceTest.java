/*
 * Tests how the app turns Firebase data messages into notifications, tap intents and read history,
 * with the Phone helper delivering messages and hosting images. Each test pushes key/value pairs,
 * then inspects the newest notification from the shadow NotificationManager, its saved
 * PendingIntent and the history stored by PrefsHelper. The cases are news with and without a
 * picture; the updateapp, pending and openapp kinds; messages that must not be posted; a picture
 * that fails to load; and a new token that is later sent at login.
 */
package vn.galnodex.longan.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import runner.Phone;
import vn.galnodex.longan.activity.HandleNotificationActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemReadHistory;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * JUnit creates a new instance for each test, so each test gets its own Phone and backend,
     * which tearDown stops.
     */
    private final Phone phone = new Phone().withBackend();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Hands the app a data message as Firebase Messaging would, then lets downloads finish. */
    private void push(String... keyValues) throws Exception {
        Map<String, String> data = new LinkedHashMap<>();
        // Arguments are read as key, value pairs in order; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keyValues.length; i += 2) data.put(keyValues[i], keyValues[i + 1]);
        phone.push(data);
    }

    private Notification last() {
        ArrayList<Notification> all = new ArrayList<>(shadowOf(manager).getAllNotifications());
        // The last entry of getAllNotifications is taken as the newest; the method returns null
        // when nothing was posted.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void newsMessagePostsInItsChannelWithPictureOpeningHandlerAndIsKeptInHistory() throws Exception {
        // The image URL points at the backend, so the picture download can succeed.
        String img = phone.backend().baseUrl() + "img/a/101_320x320.jpg";
        push("card_type", "news", "type", "news", "title", "Tin mới", "body", "Nội dung", "icon", img,
                "news_id", "101", "img", img, "time", "1700000000000");

        Notification n = last();
        assertNotNull(n);
        assertEquals("MyAppNotification", n.getChannelId());
        assertNotNull(manager.getNotificationChannel("MyAppNotification"));
        assertEquals("Tin mới", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nội dung", n.extras.getString(Notification.EXTRA_TEXT));
        // A message with a picture uses BigPictureStyle, which is recorded in the compat template
        // extra.
        assertEquals(NotificationCompat.BigPictureStyle.class.getName(), n.extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));

        // The tap intent must be immutable and target HandleNotificationActivity, carrying the
        // card type and an ItemNews parcel with the id and type.
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HandleNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("news", tap.getStringExtra("card_type"));
        ItemNews news = tap.getParcelableExtra("result");
        assertEquals("101", news.getId());
        assertEquals("news", news.getType());

        // The news item is saved as a single read-history entry with its id, card type and image
        // URL.
        ArrayList<ItemReadHistory> history = PrefsHelper.getReadHistory(app);
        assertEquals(1, history.size());
        assertEquals("101", history.get(0).getNewsId());
        assertEquals("news", history.get(0).getCardType());
        assertEquals(img, history.get(0).getImg());

        // The next message, without a picture, does not reuse this one's.
        push("card_type", "news", "title", "Tin sau", "body", "Chỉ có chữ", "news_id", "102");
        // The follow-up falls back to BigTextStyle, and its history entry comes first at index 0.
        assertEquals(NotificationCompat.BigTextStyle.class.getName(), last().extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));
        assertEquals("102", PrefsHelper.getReadHistory(app).get(0).getNewsId());
    }

    @Test
    public void updateAppOpensTheStoreAndOtherKindsAreNotKept() throws Exception {
        // updateapp opens the store page for this package and uses no style template.
        push("card_type", "updateapp", "title", "Có bản mới", "body", "");
        Notification n = last();
        assertTrue(shadowOf(n.contentIntent).isImmutable());
        Intent store = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertNull(n.extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));

        // pending and openapp open the handler with their card type (which it needs to start the
        // app) but are not read history. A key sent with stray spaces still counts.
        push("card_type", "pending", "title", "Bài chờ duyệt");
        Intent pending = shadowOf(last().contentIntent).getSavedIntent();
        assertEquals(HandleNotificationActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("pending", pending.getStringExtra("card_type"));
        push("card_type", "openapp", " title ", "Mở ứng dụng");
        // Three pushes give three notifications, including the one whose title key has spaces
        // around it.
        assertEquals(3, shadowOf(manager).size());
        Intent open = shadowOf(last().contentIntent).getSavedIntent();
        assertEquals(HandleNotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("openapp", open.getStringExtra("card_type"));
        // None of updateapp, pending or openapp adds history, so getReadHistory stays null rather
        // than returning an empty list.
        assertNull(PrefsHelper.getReadHistory(app));
    }

    @Test
    public void nothingIsPostedWhenTurnedOffUntitledOrOfAnUnknownKind() throws Exception {
        // Notifications are turned off for the first push, then an untitled message and an unknown
        // card type follow; none of the three posts, so the manager ends with zero and the history
        // stays null.
        PrefsHelper.setReceiveNotification(app, false);
        push("card_type", "news", "title", "Tin mới", "news_id", "101");
        PrefsHelper.setReceiveNotification(app, true);
        push("card_type", "news", "body", "Không tiêu đề", "news_id", "101");
        push("card_type", "quiz", "title", "Loại lạ", "news_id", "101");
        assertEquals(0, shadowOf(manager).size());
        assertNull(PrefsHelper.getReadHistory(app));
    }

    @Test
    public void aPictureThatFailsToLoadStillPostsTheText() throws Exception {
        // The backend does not serve this image path; the notification falls back to BigTextStyle,
        // and history is still written.
        push("card_type", "video", "title", "Video mới", "body", "Xem ngay", "news_id", "120",
                "img", phone.backend().baseUrl() + "none.jpg");
        Notification n = last();
        assertNotNull(n);
        assertEquals(NotificationCompat.BigTextStyle.class.getName(), n.extras.getString(NotificationCompat.EXTRA_COMPAT_TEMPLATE));
        assertEquals("120", PrefsHelper.getReadHistory(app).get(0).getNewsId());
    }

    @Test
    public void aNewTokenIsSentAsDeviceTokenAtLogin() throws Exception {
        // The service is built on its own and handed a token; the login below must send that token
        // to the backend for the account.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-123");
        phone.start(new Intent(app, UserLoginActivity.class));
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "123456");
        phone.tap("buttonConfirm");
        // Polls against 10 s of wall-clock time until the backend records a device token for the
        // account.
        long end = System.currentTimeMillis() + 10000;
        while (phone.backend().deviceToken("0912345678") == null && System.currentTimeMillis() < end) phone.waitFor(50);
        assertEquals("tok-123", phone.backend().deviceToken("0912345678"));
    }
}
