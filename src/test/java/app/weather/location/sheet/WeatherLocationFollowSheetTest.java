/*
 * Exercises the weather screen's list of followed locations and the add sheet that opens over it.
 * openWeather reaches the screen through the utility page, and add opens the add sheet, filters it
 * and picks a location. sheet, rows and followed read the state back from the fragment tree, the
 * list adapters and LocationUtils' saved locations. The first test covers adding, refusing a
 * duplicate, filtering, removing in edit mode and picking. The second test points the base_url
 * preference at a failing path, then checks the error text and a retry on tap.
 */
package app.weather.location.sheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView;
import vn.go.fenvibex.model.ItemWeatherLocation;
import vn.go.fenvibex.util.LocationUtils;

@RunWith(RobolectricTestRunner.class)
public class WeatherLocationFollowSheetTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Each wait must succeed before the next tap, because each button appears only after the
     * previous page has loaded; buttonAdd showing marks the weather screen as ready.
     */
    private void openWeather() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNotNull(phone.waitForView("buttonUtility", 5000));
        phone.tap("buttonUtility");
        assertNotNull(phone.waitForView("buttonWeather", 10000));
        phone.tap("buttonWeather");
        assertNotNull(phone.waitForView("buttonAdd", 10000));
    }

    /** Opens the add sheet, filters by query and picks name. */
    private void add(String query, String name) {
        phone.tap("buttonAdd");
        // "Tân An" appearing shows the unfiltered list has loaded before the query is typed.
        assertNotNull(phone.waitForView("Tân An", 5000));
        phone.type("editSearch", query);
        phone.tap(name);
        // 300 ms lets the pick close the add sheet and update the followed list before the caller
        // checks them.
        phone.waitFor(300);
    }

    /** The followed-locations sheet, and over it the add sheet when add is true. */
    private View sheet(boolean add) {
        // Walks three fragment managers: the activity's frameLayoutDialog fragment, its child
        // tagged "weather", then that fragment's child tagged "WeatherLocationAddSheet"; if any
        // link is absent, the chained call throws NullPointerException.
        Fragment page = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog);
        Fragment follow = page.getChildFragmentManager().findFragmentByTag("weather");
        return (add ? follow.getChildFragmentManager().findFragmentByTag("WeatherLocationAddSheet") : follow).requireView();
    }

    private List<String> followed() {
        List<String> names = new ArrayList<>();
        // Reads the saved list from storage, so assertions on it check what was persisted and in
        // what order, not only what the adapter shows.
        for (ItemWeatherLocation l : LocationUtils.INSTANCE.getSavedLocations(RuntimeEnvironment.getApplication())) names.add(l.getName());
        return names;
    }

    private int rows(boolean add) {
        // Counts adapter items, which includes rows scrolled off screen.
        return ((RecyclerView) sheet(add).findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void followedLocationsAreAddedFilteredPickedAndRemovedInEditMode() throws Exception {
        openWeather();
        assertNull(phone.find("buttonChange"));

        phone.tap("buttonAdd");
        assertNotNull(phone.waitForView("Tân An", 5000));
        assertEquals(View.GONE, sheet(true).findViewById(R.id.progressBar).getVisibility());
        // The query is in upper case, yet it gives 3 rows and hides "Tân An"; later "tân an" in
        // lower case still finds "Tân An", so the test expects matching to ignore case.
        phone.type("editSearch", "CẦN");
        assertEquals(3, rows(true));
        assertNull(phone.find("Tân An"));
        phone.tap("Cần Đước");
        phone.waitFor(300);

        // The first location added to an empty list shows at once.
        assertNull(phone.find("editSearch"));
        assertNotNull(phone.find("Cần Đước"));
        assertEquals(1, rows(false));
        assertNull(phone.find("buttonChange"));

        // Picking the already-followed "Cần Đước" again must leave the count at 1.
        add("Cần Đước", "Cần Đước");
        assertEquals("a followed location is not added twice", 1, rows(false));
        add("tân an", "Tân An");
        assertEquals(2, rows(false));
        assertEquals(List.of("Cần Đước", "Tân An"), followed());

        // Edit mode relabels the button "Xong"; the removal drops "Cần Đước", and dropping to one
        // location ends edit mode, so both buttonRemove and buttonChange go away.
        phone.tap("buttonChange");
        assertEquals("Xong", ((TextView) phone.find("buttonChange")).getText().toString());
        phone.tap("buttonRemove");
        assertEquals(List.of("Tân An"), followed());
        assertEquals(1, rows(false));
        assertNull("edit mode ends with one location left", phone.find("buttonRemove"));
        assertNull(phone.find("buttonChange"));

        // Picking a followed location closes the sheets, since buttonAdd is gone, and shows that
        // place's weather from the backend.
        phone.tap("Tân An");
        phone.waitFor(300);
        assertNull(phone.find("buttonAdd"));
        assertEquals("Tân An: 33°C, Nắng nhẹ", ((TextView) phone.find("textWeatherInfo")).getText().toString());
    }

    @Test
    public void theAddSheetsLoadErrorShowsInTextNotifyAndATapRetries() throws Exception {
        openWeather();
        String base = phone.backend().baseUrl();
        // commit writes the preference at once, before the tap that starts the add sheet's load
        // from the "down/" path.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("base_url", base + "down/").commit();
        phone.tap("buttonAdd");
        assertNotNull(phone.waitForView("textNotify", 5000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_network_error),
                ((TextView) phone.find("textNotify")).getText().toString());
        assertEquals(View.GONE, sheet(true).findViewById(R.id.progressBar).getVisibility());

        // base_url is restored before the retry tap, so the retry reaches the working backend.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("base_url", base).commit();
        View notice = phone.find("textNotify");
        notice.performClick();
        assertEquals(View.GONE, notice.getVisibility());
        View indicator = sheet(true).findViewById(R.id.progressBar);
        // Checked straight after the click, before the retry's answer is handled; the instanceof
        // check also confirms that progressBar is a LoadingIndicatorView.
        assertTrue("the loading indicator shows again while retrying", indicator instanceof LoadingIndicatorView && indicator.isShown());
        assertNotNull(phone.waitForView("Tân An", 5000));
        assertEquals(View.GONE, indicator.getVisibility());
    }
}
