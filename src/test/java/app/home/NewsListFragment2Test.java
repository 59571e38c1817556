/*
 * Robolectric tests that drive the app through a `Phone` harness backed by a test backend,
 * covering the drawer's personal-page lists. The saved-news list (PrefsHelper type 3) and the
 * viewed-news list (type 4) are built from ids stored before launch, and a swipe removes an id
 * from the list and from prefs. Saved news pages ten at a time, and a paging request must neither
 * duplicate rows across a refresh nor grow the list while offline. The pending-articles notice is
 * opened by starting SplashActivity with a `card_type` extra, once with a token fetched straight
 * from the backend and once as a guest. A new `Phone` serves each test and is stopped after it.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.activity.NewsListActivity;
import vn.galnodex.longan.activity.SplashActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class NewsListFragment2Test {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own phone and
     * backend.
     */
    private final Phone phone = new Phone().withBackend();
    /**
     * The Robolectric application, used for preferences, strings and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, so state from one test does not carry into the next.
        phone.stop();
    }

    /**
     * Only the id is set, since these tests use the item only to store its id with PrefsHelper.
     */
    private static ItemNews news(String id) {
        ItemNews item = new ItemNews();
        item.setId(id);
        return item;
    }

    /** Opens the drawer's personal page, running the slide as the frames' draw passes would. */
    private void openPersonalPage() throws Exception {
        // Launches the app and waits up to 15 s for the home screen's "Tiêu điểm" text before
        // looking up the drawer in the current activity.
        phone.launch();
        assertNotNull(phone.waitForView("Tiêu điểm", 15000));
        DrawerLayout drawer = phone.current().findViewById(R.id.drawerLayout);
        phone.tap("buttonMenu");
        // Up to 40 rounds of 25 ms, about one second in all. Each round calls computeScroll by
        // hand to step the drawer's slide, and the loop stops as soon as the start drawer reports
        // open. If it never opens, the loop just ends and a later tap fails.
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(Gravity.START); i++) {
            phone.waitFor(25);
            drawer.computeScroll();
        }
    }

    @Test
    public void savedNewsListsTheSavedArticlesAndASwipeRemovesOneAndViewedNewsListsTheRead() throws Exception {
        // as BaseActivity.saveNews (type 3) and opening an article (saveNewsOffline, type 4) keep them
        PrefsHelper.addNewsIdForType(app, news("104"), 3);
        // Ids 104 and 201 go to the saved list (type 3), and 302 goes to the viewed list (type 4),
        // so it must not appear among the saved items.
        PrefsHelper.addNewsIdForType(app, news("201"), 3);
        PrefsHelper.addNewsIdForType(app, news("302"), 4);
        openPersonalPage();

        phone.tap("buttonSavedNews");
        assertTrue(phone.current() instanceof NewsListActivity);
        assertNotNull(phone.waitForView("Giá lúa tăng mạnh, nông dân phấn khởi", 5000));
        assertNotNull(phone.find("Tân An mở rộng điểm tiêm chủng cho trẻ em"));
        RecyclerView list = phone.current().findViewById(R.id.recyclerView);
        // Exactly the two type-3 ids, so the type-4 id is kept apart.
        assertEquals(2, list.getAdapter().getItemCount());

        // Newest saved comes first, so row 0 holds 201. Removing it leaves one row, and prefs keep
        // only "104", which String.join gives as "104".
        swipe(list, 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertNull(phone.find("Giá lúa tăng mạnh, nông dân phấn khởi"));
        assertEquals("104", String.join(",", PrefsHelper.getNewsIds(app, 3)));

        // Back leaves NewsListActivity for MainActivity, whose drawer is still open, so
        // buttonViewedNews can be tapped directly.
        phone.back();
        assertTrue(phone.current() instanceof MainActivity);
        phone.tap("buttonViewedNews");
        assertTrue(phone.current() instanceof NewsListActivity);
        assertNotNull(phone.waitForView("Nhật Bản tăng tiếp nhận lao động kỹ năng", 5000));
    }

    /** A left swipe on the row at the position, as ItemTouchHelper reports it. */
    private void swipe(RecyclerView list, int position) throws Exception {
        // Scans every item decoration and keeps the last ItemTouchHelper found. If none is
        // attached, `swipe` stays null and the reflective read below throws.
        ItemTouchHelper swipe = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) swipe = (ItemTouchHelper) list.getItemDecorationAt(i);
        }
        // Reads ItemTouchHelper's private `mCallback` and calls onSwiped on it directly, skipping
        // the touch gesture and its animation.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(swipe)).onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
        // Gives the adapter's removal and the prefs write 300 ms to run before the caller checks
        // them.
        phone.waitFor(300);
    }

    @Test
    public void savedNewsPagesOnToTheLastSavedArticleAfterARefreshASwipeAndAnOfflineScroll() throws Exception {
        // 21 saved: the newest saved (303) first, then 302 ... 101
        for (String id : "101 102 103 104 105 106 107 108 109 110 111 112 113 114 201 202 203 204 301 302 303".split(" ")) {
            // 21 ids, and the list shows ten per page, so page one holds 303 down to 114.
            PrefsHelper.addNewsIdForType(app, news(id), 3);
        }
        openPersonalPage();
        phone.tap("buttonSavedNews");
        String newest = "Mekong: các nước thống nhất cơ chế chia sẻ nguồn nước";
        assertNotNull(phone.waitForView(newest, 5000));
        RecyclerView list = phone.current().findViewById(R.id.recyclerView);
        assertEquals(10, list.getAdapter().getItemCount());

        // the end of the list asks for page two, and a pull comes before its answer is handled: page one again
        list.scrollBy(0, 100000);
        Thread.sleep(1000);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(phone.current().findViewById(R.id.layoutRefresh))).onRefresh();
        phone.waitFor(1000);
        list.scrollToPosition(0);
        phone.waitFor(100);
        // After the refresh the newest article is still on top.
        assertNotNull(phone.find(newest));

        // Removes the newest row, and `shown` records the count left after the swipe.
        swipe(list, 0);
        int shown = list.getAdapter().getItemCount();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after the offline check.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, a scroll to the end must not add rows.
        shadowOf(network).setActiveNetworkInfo(null);
        phone.scroll("recyclerView");
        assertEquals(shown, list.getAdapter().getItemCount());
        shadowOf(network).setActiveNetworkInfo(online);
        // Back to the top so the next scroll reaches the end anew while online.
        list.scrollToPosition(0);
        phone.waitFor(100);
        phone.scroll("recyclerView");
        // 21 saved minus the swiped one leaves 20, so pages one and two together now hold every
        // remaining saved article.
        assertEquals(20, list.getAdapter().getItemCount());
        assertNotNull(phone.find("Long An khởi công tuyến đường vành đai kết nối TP.HCM"));
    }

    private String login() throws Exception {
        // Calling setDoOutput makes HttpURLConnection send a POST with the form body. The token is
        // read from `result.access_token`, and a non-2xx reply makes getInputStream throw, which
        // fails the test.
        HttpURLConnection connection = (HttpURLConnection) new URL(phone.backend().baseUrl() + "v1/user/login").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("email=0912345678&password=123456".getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("result").getString("access_token");
        }
    }

    @Test
    public void aPendingNoticeListsTheUsersArticlesAwaitingReview() throws Exception {
        // what UserLoginActivity keeps after a login
        PrefsHelper.saveLogin(app, "0912345678", login());
        // The logged-in state is saved before start, so SplashActivity routes the `pending` card
        // straight to the user's pending articles.
        phone.start(new Intent(app, SplashActivity.class).putExtra("card_type", "pending"));
        assertNotNull(phone.waitForView("Tin bạn đọc: Đường ngập sau mưa lớn ở phường 3", 15000));
        assertNotNull(phone.find("Tin bạn đọc: Chợ quê ngày cuối tuần"));
        // The home screen's text is absent, so the pending list replaced it rather than sitting on
        // top of it.
        assertNull(phone.find("Tiêu điểm"));

        // Tapping a pending article lands in MainActivity, and its close button leads back to the
        // home content.
        phone.tap("Tin bạn đọc: Chợ quê ngày cuối tuần");
        assertTrue(phone.current() instanceof MainActivity);
        phone.tap("buttonClose");
        assertNotNull(phone.waitForView("Tiêu điểm", 5000));
    }

    @Test
    public void aGuestIsAskedToLogInForThePendingArticles() throws Exception {
        // Without a saved login, the same `pending` extra shows the login-required message, and
        // tapping it opens UserLoginActivity.
        phone.start(new Intent(app, SplashActivity.class).putExtra("card_type", "pending"));
        String login = app.getString(R.string.msg_require_login);
        assertNotNull(phone.waitForView(login, 15000));
        phone.tap(login);
        assertTrue(phone.current() instanceof UserLoginActivity);
    }
}
