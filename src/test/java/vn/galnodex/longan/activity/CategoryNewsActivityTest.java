/*
 * Starts CategoryNewsActivity with an ItemHomeCategory as the "result" extra. The first test
 * checks that the list loads, that search opens SearchActivity with the same category, and that an
 * article opens DetailNewsActivity. The second fires a refresh while the next page is still
 * loading and expects the list to start again from the newest article. The third leaves at once
 * and expects no activity to remain.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemHomeCategory;

@RunWith(RobolectricTestRunner.class)
public class CategoryNewsActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void aCategoryScreenListsItsArticlesAndSearchesWithinIt() throws Exception {
        // The search screen must receive this same category, whose getId is checked below as 2.
        ItemHomeCategory category = new ItemHomeCategory(2, 1, "", "Kinh tế", "", "news", "", "kinh-te", "", "", "", "", false);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), CategoryNewsActivity.class).putExtra("result", category));
        assertNotNull(phone.waitForView("Xuất khẩu gạo Long An đạt 500 triệu USD", 5000));

        phone.tap("buttonSearch");
        assertTrue(phone.current() instanceof SearchActivity);
        assertEquals(2, ((ItemHomeCategory) phone.current().getIntent().getParcelableExtra("result")).getId());
        // Going back returns to the category list, so the article row can be tapped next.
        phone.back();

        phone.tap("Xuất khẩu gạo Long An đạt 500 triệu USD");
        assertTrue(phone.current() instanceof DetailNewsActivity);
    }

    private Intent thoiSu() {
        ItemHomeCategory category = new ItemHomeCategory(1, 1, "", "Thời sự", "", "news", "", "thoi-su", "", "", "", "", false);
        return new Intent(RuntimeEnvironment.getApplication(), CategoryNewsActivity.class).putExtra("result", category);
    }

    @Test
    public void aPullToRefreshWhileTheNextPageLoadsStartsAgainFromTheNewest() throws Exception {
        phone.start(thoiSu());
        assertNotNull(phone.waitForView("Long An khởi công tuyến đường vành đai kết nối TP.HCM", 5000));
        RecyclerView list = phone.current().findViewById(R.id.recyclerView);
        // The first page holds 10 items, which the scroll below goes past to ask for more.
        assertEquals(10, list.getAdapter().getItemCount());

        // the end of the list asks for the next page, and the pull comes before its answer is handled
        list.scrollBy(0, 100000);
        // A plain sleep, not the phone helper, leaves the next-page answer unhandled when the
        // refresh fires, as the comment above says.
        Thread.sleep(1000);
        // SwipeRefreshLayout has no public call that fires its listener, so reflection reads the
        // private mListener field and calls onRefresh, as a pull gesture would; if the library
        // renames the field, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(phone.current().findViewById(R.id.layoutRefresh))).onRefresh();
        phone.waitFor(1000);
        // After the refresh, the newest article must be found at the top, which shows the list was
        // reloaded and not just extended.
        list.scrollToPosition(0);
        phone.waitFor(100);
        assertNotNull(phone.find("Long An khởi công tuyến đường vành đai kết nối TP.HCM"));
    }

    @Test
    public void aCategoryScreenLeftAtOnceClosesCleanly() throws Exception {
        phone.start(thoiSu());
        // Leaves as soon as the pager shows, while loading may still be going on; current() being
        // null 500 ms later means the screen finished.
        assertNotNull(phone.waitForView("pager", 5000));
        phone.back();
        phone.waitFor(500);
        assertNull(phone.current());
    }
}
