/*
 * Checks where tapping a push notification leads. tapOfPush feeds a data message into the
 * messaging service, takes the last posted notification and returns the intent saved in its
 * content PendingIntent, so the test can start that intent as a user's tap would. reaches polls
 * the current activity every 50 ms until the expected screen shows or the time runs out. One test
 * taps with no main screen instance; the other taps three pushes in turn while the main screen
 * runs.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import runner.Phone;
import vn.galnodex.longan.service.MyFirebaseMessagingService;

@RunWith(RobolectricTestRunner.class)
public class HandleNotificationActivityTest {
    private static final String ARTICLE = "Long An khởi công tuyến đường vành đai kết nối TP.HCM";
    private final Phone phone = new Phone().withBackend();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Posts a push message through the service and returns the intent its notification opens when tapped. */
    private Intent tapOfPush(String cardType, String newsId) {
        // card_type and type carry the same value, and news_id may be empty, as the pending push
        // sends it.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("card_type", cardType).addData("type", cardType).addData("title", "Thông báo")
                .addData("news_id", newsId).build();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message);
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The last notification in the list is taken, so a push from earlier in the same test is
        // not returned again.
        return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    private boolean reaches(Class<?> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!screen.isInstance(phone.current()) && System.currentTimeMillis() < end) phone.waitFor(50);
        return screen.isInstance(phone.current());
    }

    @Test
    public void tapWithTheAppNotRunningStartsThroughSplashToTheArticle() throws Exception {
        Intent tap = tapOfPush("news", "101");
        // No main instance yet shows that the app is not running, so the tap has to go through the
        // start-up route.
        assertNull(MainActivity.getInstance());
        phone.start(tap);
        assertTrue(phone.screen(), reaches(DetailNewsActivity.class, 20000));
        assertNotNull(phone.screen(), phone.waitForView(ARTICLE, 10000));
        // The main screen was created on the way to the article.
        assertNotNull(MainActivity.getInstance());
    }

    @Test
    public void tapWithMainRunningBroadcastsAndMainOpensTheArticleOnceTheVideoOnceOrThePendingEditor() throws Exception {
        phone.launch();
        assertNotNull(phone.waitForView("Thời sự", 15000));

        phone.start(tapOfPush("news", "101"));
        assertTrue(phone.screen(), reaches(DetailNewsActivity.class, 10000));
        assertNotNull(phone.screen(), phone.waitForView(ARTICLE, 10000));

        phone.back();
        assertTrue(phone.screen(), reaches(MainActivity.class, 5000));
        // A second tap, after back closed the article, opens one video screen: only the main screen still listens.
        phone.start(tapOfPush("video", "1102"));
        assertTrue(phone.screen(), reaches(DetailVideoCommentActivity.class, 10000));
        phone.waitFor(1000);
        phone.back();
        assertTrue(phone.screen(), reaches(MainActivity.class, 5000));
        // The pending editor opens over the main screen (a guest is asked to log in).
        phone.start(tapOfPush("pending", ""));
        assertTrue(phone.screen(), reaches(MainActivity.class, 5000));
        assertNotNull(phone.screen(), phone.waitForView("Vui lòng đăng nhập để sử dụng chức năng này", 5000));
    }
}
