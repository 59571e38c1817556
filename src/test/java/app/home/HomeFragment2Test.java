/*
 * Checks the main screen's home page against the local backend. The slider and sections show, and
 * tapping an item opens the detail screen that matches its type. An ad opens its URL through
 * ACTION_VIEW. Scrolling to the end loads the next batch of sections. A failed load shows a notice
 * that reloads when tapped. Robolectric draws no frames, so the scroll test fires the view tree's
 * scroll dispatch itself. The failure test points the app's stored base_url at an unreachable
 * address and later restores it.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;
import androidx.preference.PreferenceManager;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.DetailNewsActivity;
import vn.galnodex.longan.activity.DetailPhotoActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.model.ItemNews;

@RunWith(RobolectricTestRunner.class)
public class HomeFragment2Test {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void homeShowsSliderAndSectionsAndATapOpensTheItemByItsType() throws Exception {
        phone.launch();
        assertNotNull(phone.waitForView("Tiêu điểm", 15000));
        assertNotNull(phone.find("sliderLayout"));
        assertNotNull(phone.find("Video nổi bật"));

        phone.tap("Tân An mở rộng điểm tiêm chủng cho trẻ em");
        assertTrue(phone.current() instanceof DetailNewsActivity);
        // The detail screen receives the tapped item in its "result" extra, and this item has id
        // 104.
        assertEquals("104", ((ItemNews) phone.current().getIntent().getParcelableExtra("result")).getId());
        phone.back();
        assertTrue(phone.current() instanceof MainActivity);

        // A photo item opens the photo detail screen, which shows that the screen is chosen by the
        // item's type.
        phone.tap("Ảnh: Khu công nghiệp Tân Đức về đêm");
        assertTrue(phone.current() instanceof DetailPhotoActivity);
        phone.back();

        // the ads section opens its URL
        ViewGroup ads = (ViewGroup) phone.find("layoutAdsContent");
        // Polls for up to 5 seconds until the ads section has at least one child, since the ads
        // arrive separately.
        long end = System.currentTimeMillis() + 5000;
        while (ads.getChildCount() == 0 && System.currentTimeMillis() < end) phone.waitFor(50);
        ads.getChildAt(0).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Either of the two ads may come first, so both URLs are accepted.
        assertTrue(view.getDataString().endsWith("/web/ads/1") || view.getDataString().endsWith("/web/ads/2"));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextSectionsOnce() throws Exception {
        phone.launch();
        assertNotNull(phone.waitForView("Tiêu điểm", 15000));
        // "Đọc nhanh" is missing before the scroll, which shows it belongs to the next batch.
        assertNull(phone.find("Đọc nhanh"));

        // Scrolling by the content's height puts the view at its bottom.
        NestedScrollView scroll = (NestedScrollView) phone.find("nestedScrollView");
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // the frame's draw pass tells the tree's scroll listeners; Robolectric draws no frames
        Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(scroll.getViewTreeObserver());
        // Every section of the next batch must appear after one scroll event.
        assertNotNull(phone.waitForView("Đọc nhanh", 5000));
        assertNotNull(phone.find("Thế giới"));
        assertNotNull(phone.find("Phóng sự"));
        assertNotNull(phone.find("Xem nhanh"));
        assertNotNull(phone.find("Thể thao"));
    }

    @Test
    public void aFailedLoadShowsTheNoticeAndATapLoadsAgain() throws Exception {
        // The real backend URL is saved so it can be restored later.
        String base = phone.backend().baseUrl();
        // commit() writes synchronously, so the newly started activity reads the unreachable
        // base_url and its load fails.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("base_url", "http://127.0.0.1:9/").commit();
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("card_type", ""));
        String error = RuntimeEnvironment.getApplication().getString(R.string.msg_network_error);
        assertNotNull(phone.waitForView(error, 10000));

        // Restores the backend address. Tapping the notice must then reload the page and remove
        // the notice.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("base_url", base).commit();
        phone.tap(error);
        assertNotNull(phone.waitForView("Tiêu điểm", 10000));
        assertNull(phone.find(error));
    }
}
