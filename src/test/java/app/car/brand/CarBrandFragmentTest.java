/*
 * Robolectric tests of the car-price utility. The Phone helper has its backend enabled, and each
 * test first reaches the utilities screen through openUtilities. sheet looks up a utility's view
 * by tag inside the page in frameLayoutDialog. setBaseUrl changes the base_url preference that the
 * app's requests use, which lets a test send the car load to a failing path and then back. The
 * tests cover the loading indicator, the brand menu, closing during the load, and retrying after
 * an error.
 */
package app.car.brand;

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
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;
import vn.go.fenvibex.loadingIndicator.LoadingIndicatorView;

@RunWith(RobolectricTestRunner.class)
public class CarBrandFragmentTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    private void openUtilities() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNotNull(phone.waitForView("buttonUtility", 5000));
        phone.tap("buttonUtility");
        assertNotNull(phone.waitForView("buttonCarPrice", 10000));
    }

    /** The view of the utility the page opened under tag. */
    private View sheet(String tag) {
        Fragment page = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog);
        // requireView throws if the tagged fragment has no view, so the sheet must already be
        // open.
        return page.getChildFragmentManager().findFragmentByTag(tag).requireView();
    }

    private void setBaseUrl(String url) {
        // commit writes the preference synchronously before returning, rather than in the
        // background as apply would.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("base_url", url).commit();
    }

    @Test
    public void carPricesShowEachBrandsModelsAndTheBrandMenuJumpsToABrand() throws Exception {
        openUtilities();
        // Clicked and settled without letting the clock run (frames would move it while the
        // indicator animates), so the load, due 200 ms on, has not begun.
        ShadowChoreographer.setPaused(true);
        phone.find("buttonCarPrice").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View indicator = sheet("car").findViewById(R.id.progressBar);
        // isShown also needs every ancestor to be visible and the view attached, so this checks
        // that the indicator is really on screen.
        assertTrue("the loading indicator shows while the cars load", indicator instanceof LoadingIndicatorView && indicator.isShown());
        // Unpausing lets frames and the clock advance again, so the pending load can run.
        ShadowChoreographer.setPaused(false);

        assertNotNull(phone.waitForView("Vios 1.5E MT", 5000));
        // The view kept from before the load is now GONE, which also stops its animators.
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals("Toyota", ((TextView) phone.find("textBrand")).getText().toString());
        // The price and the spec line are found by their formatted text: dots as thousands
        // separators with the đ suffix, and type, seats, fuel and origin joined by middle dots.
        assertNotNull(phone.find("458.000.000 đ"));
        assertNotNull(phone.find("Sedan · 5 chỗ · Xăng · Lắp ráp"));

        phone.tap("buttonSelectBrand");
        assertNotNull(phone.waitForView("VinFast", 10000));
        phone.tap("Mazda");
        assertEquals("Mazda", ((TextView) phone.find("textBrand")).getText().toString());
        // Choosing Mazda moves the pager to the brand's page, index 3 in this data.
        assertEquals(3, ((ViewPager2) phone.find("viewPager")).getCurrentItem());
        assertNotNull(phone.waitForView("CX-5 2.0 Premium", 10000));
    }

    @Test
    public void closingBeforeTheFirstLoadLeavesTheAppRunning() throws Exception {
        openUtilities();
        ShadowChoreographer.setPaused(true);
        phone.find("buttonCarPrice").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back is pressed while the first load is still pending. After 300 ms, which covers when
        // the load was due, the car fragment must be gone and the app must still be running.
        sheet("car").findViewById(R.id.buttonBack).performClick();
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Fragment page = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog);
        assertNull(page.getChildFragmentManager().findFragmentByTag("car"));
    }

    @Test
    public void aLoadErrorShowsInTextNotifyAndATapRetries() throws Exception {
        openUtilities();
        String base = phone.backend().baseUrl();
        // With the down/ prefix the car request fails, and the screen must show the network-error
        // text with the indicator hidden.
        setBaseUrl(base + "down/");
        phone.tap("buttonCarPrice");

        View notice = phone.waitForView("textNotify", 5000);
        assertNotNull(notice);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_network_error), ((TextView) notice).getText().toString());
        assertEquals(View.GONE, sheet("car").findViewById(R.id.progressBar).getVisibility());

        setBaseUrl(base);
        // Tapping the notice hides it and shows the indicator again at once, before the retry's
        // reply arrives.
        notice.performClick();
        assertEquals(View.GONE, notice.getVisibility());
        assertTrue("the loading indicator shows again while retrying", sheet("car").findViewById(R.id.progressBar).isShown());
        assertNotNull(phone.waitForView("Vios 1.5E MT", 5000));
        assertEquals("Toyota", ((TextView) phone.find("textBrand")).getText().toString());
    }
}
