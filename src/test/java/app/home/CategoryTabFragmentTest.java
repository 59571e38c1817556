/*
 * Drives the main screen's category tabs with Robolectric against a local backend. One test opens
 * the news tab, checks its tabs, pages the first category's list to its end without repeats,
 * refreshes it, opens an article, and then checks a home-style category page. The other test picks
 * a category from the left drawer and checks that the matching main tab and page are shown and the
 * drawer closes. Each test starts through main(), which launches the app and waits for the home
 * screen, and tearDown stops the shared phone after every test. The polling helpers keep the app's
 * queued work running while they wait, instead of sleeping.
 */
package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.adapter.NewsAdapter2;
import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.DetailNewsActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.model.ItemNews;

@RunWith(RobolectricTestRunner.class)
public class CategoryTabFragmentTest {
    /**
     * JUnit creates a fresh instance for each test, so each test gets its own Phone and backend,
     * and tearDown stops them.
     */
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Checks the condition every 50 ms and lets the phone run its pending work in between, until
     * the condition holds or millis pass. It returns one last evaluation, so a condition that
     * becomes true during the final wait still counts. For example, 5000 ms allows about 100
     * polls.
     */
    private boolean waitUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) phone.waitFor(50);
        return condition.getAsBoolean();
    }

    /**
     * Waiting for "Tiêu điểm" means the home content has loaded before any tab is tapped. The cast
     * assumes the launched screen is MainActivity.
     */
    private MainActivity main() throws Exception {
        phone.launch();
        assertNotNull(phone.waitForView("Tiêu điểm", 15000));
        return (MainActivity) phone.current();
    }

    /**
     * Needs the fragment's view to exist. getView() is null before the view is created, and this
     * call would then throw a NullPointerException.
     */
    private static ViewPager pager(CategoryTabFragment tab) {
        return tab.getView().findViewById(R.id.pager);
    }

    /**
     * Reads NewsAdapter2's private items list by reflection, so the test sees the ids of every
     * loaded item, including rows that are not laid out. If the field is renamed, this throws
     * NoSuchFieldException. The cast is unchecked, which is why the warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static List<ItemNews> items(NewsListFragment2 page) throws Exception {
        Field field = NewsAdapter2.class.getDeclaredField("items");
        field.setAccessible(true);
        return (List<ItemNews>) field.get(((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter());
    }

    @Test
    public void newsTabMakesTabsOfItsCategoriesAndEachPageListsOnToTheEndWithoutRepeats() throws Exception {
        MainActivity main = main();
        phone.tap("Tin tức");
        CategoryTabFragment tab = (CategoryTabFragment) main.getCurrentFragment();
        // The tabs are read only after the pager has an adapter, which the test takes to mean that
        // the categories have arrived.
        assertTrue(waitUntil(() -> pager(tab).getAdapter() != null, 5000));
        TabLayout tabs = tab.getView().findViewById(R.id.tabs);
        // The tab count and titles come from the backend's category list. Index 5 ("Trang chủ") is
        // the page fetched again further down.
        assertEquals(7, tabs.getTabCount());
        assertEquals("Thời sự", tabs.getTabAt(0).getText().toString());
        assertEquals("Trang chủ", tabs.getTabAt(5).getText().toString());

        // The cast assumes that page 0 of the tab adapter is a NewsListFragment2.
        NewsListFragment2 page = (NewsListFragment2) ((app.adapter.FragmentTabAdapter) pager(tab).getAdapter()).getItem(0);
        RecyclerView list = page.getView().findViewById(R.id.recyclerView);
        assertTrue(waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 10, 5000));
        // Scrolling to the last bound row is what prompts the next page to load.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // 14 articles in Thời sự: page two is asked with the first page's last update_at
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 14, 5000));
        // The extra half second lets any duplicate or late page arrive before counting, so a
        // repeat is caught instead of racing the assertion.
        phone.waitFor(500);
        // If any article came twice, the id set would be smaller than the row count. Both must
        // equal 14.
        Set<String> ids = new HashSet<>();
        for (ItemNews item : items(page)) ids.add(item.getId());
        assertEquals(14, ids.size());
        assertEquals(14, list.getAdapter().getItemCount());

        // pull to refresh starts again from the first page
        SwipeRefreshLayout refresh = page.getView().findViewById(R.id.layoutRefresh);
        // A refresh cannot be fired here without a touch gesture, so the listener stored by
        // setOnRefreshListener is read from the private mListener field and called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() >= 10, 5000));
        // Id "101" at the top shows that the list started again from its first page rather than
        // appending.
        assertEquals("101", items(page).get(0).getId());

        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled to the top and given time first.
        list.scrollToPosition(0);
        phone.waitFor(300);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.waitFor(200);
        assertTrue(phone.current() instanceof DetailNewsActivity);
        // Going back returns to the main screen, so the same tab fragment can be used again.
        phone.back();

        // a "home" category is a home page (HomeFragment) of a slider and sections
        tab.selectCategory(31);
        // Index 5 is the "Trang chủ" tab asserted above.
        Fragment home = ((app.adapter.FragmentTabAdapter) pager(tab).getAdapter()).getItem(5);
        assertTrue(home instanceof HomeFragment);
        // More than three children in layoutHomeContent means the sections have been added after
        // their data loaded.
        assertTrue(waitUntil(() -> home.getView() != null
                && ((ViewGroup) home.getView().findViewById(R.id.layoutHomeContent)).getChildCount() > 3, 5000));
        ViewGroup sections = home.getView().findViewById(R.id.layoutHomeContent);
        assertEquals("Tiêu điểm", ((TextView) sections.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.VISIBLE, sections.getChildAt(0).findViewById(R.id.layoutCategoryHeader).getVisibility());
        ((RecyclerView) sections.getChildAt(1).findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.waitFor(200);
        assertTrue(phone.current() instanceof DetailNewsActivity);
    }

    /** Runs the drawer's slide as the frames' draw passes would (Robolectric draws none). */
    private void settle(DrawerLayout drawer) {
        // 40 steps of 25 ms give about one second of simulated frames. Each computeScroll call
        // advances the drawer's drag helper one step.
        for (int i = 0; i < 40; i++) {
            phone.waitFor(25);
            drawer.computeScroll();
        }
    }

    @Test
    public void aDrawerCategoryOpensItsMainTabAtItsPage() throws Exception {
        MainActivity main = main();
        // the Audio tab has loaded its categories once (a pick while they load can race the reply)
        phone.tap("Audio");
        CategoryTabFragment audio = (CategoryTabFragment) main.getCurrentFragment();
        assertTrue(waitUntil(() -> pager(audio).getAdapter() != null, 5000));
        // The test returns to the home tab so that the drawer pick has to switch the main tab
        // itself.
        phone.tap("Trang chủ");
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        phone.tap("buttonMenu");
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        phone.tap("buttonTabCategory");
        RecyclerView menu = main.findViewById(R.id.pagerMenuLeft).findViewById(R.id.recyclerView);
        // The drawer's category list has nine entries. Podcast is the last one, at position 8.
        assertTrue(waitUntil(() -> menu.getAdapter().getItemCount() == 9, 5000));
        // Position 8 must be scrolled into view before its view holder exists.
        menu.scrollToPosition(8);
        phone.waitFor(100);
        View podcast = menu.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("Podcast", ((TextView) podcast.findViewById(R.id.textTitle)).getText().toString());
        podcast.performClick();
        phone.waitFor(100);

        // The pick switches the main screen to the tab at index 4, then that tab's pager must land
        // on page 1 with category 22 selected.
        assertTrue(waitUntil(() -> main.getCurrentTabIndex() == 4, 3000));
        CategoryTabFragment tab = (CategoryTabFragment) main.getCurrentFragment();
        assertTrue(waitUntil(() -> pager(tab).getAdapter() != null && pager(tab).getCurrentItem() == 1, 5000));
        assertEquals(22, tab.getSelectedCategory().getId());
        assertNotNull(phone.waitForView("Podcast: Chuyện nhà nông", 5000));
        // The drawer closes after the pick. Its slide is run before checking.
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
    }
}
