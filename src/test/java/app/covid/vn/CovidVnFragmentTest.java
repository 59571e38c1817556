/*
 * Robolectric tests of the Covid utility, each against its own BackendServer started from a seed.
 * openCovid writes the seed to a temp file and starts the server on it. It then reaches the
 * utilities screen with the plain server URL and only after that adds the path prefix. Finally it
 * clicks buttonCovid with frames paused, so each test starts with the sheet open and the first
 * load pending. The tests compare the figures, province list and chart with the seed, close the
 * sheet during the load, and retry after a failed load.
 */
package app.covid.vn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anychart.AnyChartView;
import com.anychart.charts.Cartesian;
import com.anychart.core.cartesian.series.Line;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView;

@RunWith(RobolectricTestRunner.class)
public class CovidVnFragmentTest {
    /**
     * This Phone has no built-in backend, because each test starts its own server.
     */
    private final Phone phone = new Phone();
    private BackendServer backend;

    @After
    public void tearDown() {
        phone.stop();
        // backend is still null if a test failed before the server started.
        if (backend != null) backend.stop();
    }

    private JSONObject covidSeed() throws Exception {
        // The tests read the server's default seed so the screen content can be compared with the
        // same data the server serves.
        return new JSONObject(Files.readString(BackendServer.DEFAULT_SEED, StandardCharsets.UTF_8));
    }

    /** Starts the stand-in on the given seed and opens the Covid utility from the main screen. */
    private void openCovid(JSONObject seed, String pathPrefix) throws Exception {
        // The temp file is deleted when the JVM exits, and the server loads the seed from that
        // path.
        Path file = Files.createTempFile("seed", ".json");
        file.toFile().deleteOnExit();
        Files.writeString(file, seed.toString(), StandardCharsets.UTF_8);
        backend = BackendServer.start(0, file);
        setBaseUrl(backend.baseUrl());
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNotNull(phone.waitForView("buttonUtility", 5000));
        phone.tap("buttonUtility");
        assertNotNull(phone.waitForView("buttonCovid", 10000));
        // The prefix is set only after the main and utility screens have loaded with the plain
        // URL, so only the Covid request sees it, for example down/ in the failure test.
        setBaseUrl(backend.baseUrl() + pathPrefix);
        // Clicked and settled without letting the clock run (frames would move it while the
        // indicator animates), so the load, due 200 ms on, has not begun.
        ShadowChoreographer.setPaused(true);
        phone.find("buttonCovid").performClick();
        // idle runs only tasks that are already due, so the sheet opens while its load is still
        // waiting. Unpausing afterwards lets the test move time forward.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(false);
    }

    /** The view of the utility the page opened under tag. */
    private View sheet(String tag) {
        Fragment page = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog);
        return page.getChildFragmentManager().findFragmentByTag(tag).requireView();
    }

    private void setBaseUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("base_url", url).commit();
    }

    /**
     * Copies a JSONArray into a List so that equals can compare it with a chart series' values.
     */
    private static List<Object> list(JSONArray array) throws Exception {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.get(i));
        return out;
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    @Test
    public void figuresProvincesAndTheChartsThreeSeriesShow() throws Exception {
        JSONObject seed = covidSeed();
        openCovid(seed, "");
        View indicator = sheet("covid").findViewById(R.id.progressBar);
        // Checked right after openCovid, while the load is still pending, so the indicator must be
        // the LoadingIndicatorView and on screen.
        assertTrue("the loading indicator shows while the figures load", indicator instanceof LoadingIndicatorView && indicator.isShown());
        assertNotNull(phone.waitForView("textTime", 5000));
        assertEquals(View.GONE, indicator.getVisibility());

        // Only the shape of the date is checked, a dd/MM/yyyy pattern after 18:00.
        assertTrue(text("textTime").matches("18:00 \\d{2}/\\d{2}/\\d{4}"));
        // The four box subtitles show each total with dots as thousands separators.
        assertEquals("Tổng: 3.531.400", text("textBoxSubTitle1"));
        assertEquals("Tổng: 17.570", text("textBoxSubTitle2"));
        assertEquals("Tổng: 3.478.000", text("textBoxSubTitle3"));
        assertEquals("Tổng: 35.830", text("textBoxSubTitle4"));
        assertTrue(text("textBox2").startsWith("Hôm nay: "));

        RecyclerView provinces = (RecyclerView) phone.find("recyclerViewProvince");
        // The list starts with 10 provinces. The more link expands it to all 14 in this seed and
        // is then removed, so find returns null for it.
        assertEquals(10, provinces.getAdapter().getItemCount());
        assertNotNull(phone.find("Hà Nội"));
        phone.tap("textViewMoreProvince");
        assertEquals(14, provinces.getAdapter().getItemCount());
        assertNull(phone.find("textViewMoreProvince"));

        Cartesian chart = (Cartesian) ((AnyChartView) phone.find("chartView")).getChart();
        assertNotNull(chart);
        List<Line> series = chart.getSeries();
        // There must be exactly three lines, in the order cases, recovered, deaths, each with its
        // Vietnamese name and the seed's daily array unchanged.
        assertEquals(3, series.size());
        JSONObject covid = seed.getJSONObject("covid");
        String[] keys = {"daily_cases", "daily_recovered", "daily_deaths"};
        String[] names = {"Ca nhiễm", "Khỏi bệnh", "Tử vong"};
        for (int k = 0; k < 3; k++) {
            assertEquals(names[k], series.get(k).getName());
            assertEquals(list(covid.getJSONArray(keys[k])), series.get(k).getValues());
        }
        List<Object> labels = series.get(0).getXValues();
        // The first series carries one x label for each of its 30 points.
        assertEquals(30, labels.size());
    }

    @Test
    public void closingBeforeTheFirstLoadLeavesTheAppRunning() throws Exception {
        openCovid(covidSeed(), "");
        sheet("covid").findViewById(R.id.buttonBack).performClick();
        // After 300 ms, which covers when the load was due, the closed sheet's fragment must be
        // gone and the app still running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Fragment page = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog);
        assertNull(page.getChildFragmentManager().findFragmentByTag("covid"));
    }

    @Test
    public void aLoadErrorRetriesOnTap() throws Exception {
        // The down/ prefix makes the first load fail. The setBaseUrl below removes the prefix for
        // the retry.
        openCovid(covidSeed(), "down/");

        assertNotNull(phone.waitForView("textNotify", 5000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_network_error), text("textNotify"));
        assertEquals(View.GONE, sheet("covid").findViewById(R.id.progressBar).getVisibility());

        setBaseUrl(backend.baseUrl());
        View notice = phone.find("textNotify");
        notice.performClick();
        // Tapping the notice hides it and brings the indicator back at once, before the retried
        // reply arrives.
        assertEquals(View.GONE, notice.getVisibility());
        assertTrue("the loading indicator shows again while retrying", sheet("covid").findViewById(R.id.progressBar).isShown());
        assertNotNull(phone.waitForView("textTime", 5000));
        // After the retry the chart must exist, with 30 values in its first series.
        Cartesian chart = (Cartesian) ((AnyChartView) phone.find("chartView")).getChart();
        assertNotNull("the chart is drawn", chart);
        assertEquals(30, chart.getSeries().get(0).getValues().size());
    }
}
