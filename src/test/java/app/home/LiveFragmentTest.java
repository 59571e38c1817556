/*
 * Tests the live-event page, LiveFragment, from two entry points: as a page of the TV tab on the
 * main screen, and inside CategoryNewsActivity. Both tests check that the player plays the
 * backend's event stream and that the event's web page is loaded with the user's access token. The
 * first test logs in through the prompt shown to a guest. The second logs in over HTTP before the
 * screen starts. The second test also checks the page's mixed-content setting and that its image
 * chooser offers a camera intent that writes to a content URI. The navigation and polling helpers
 * come from TvPages and TabTvRadioFragmentTest.
 */
package app.home;

import static app.home.TabTvRadioFragmentTest.openPanel;
import static app.home.TabTvRadioFragmentTest.page;
import static app.home.TvPages.openMain;
import static app.home.TvPages.playing;
import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.CategoryNewsActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.util.JsonParser;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void liveEventPlaysAndItsPageOpensWithTheTokenAfterLoggingIn() throws Exception {
        MainActivity main = openMain(phone);
        TvTabFragment tv = page(openPanel(phone, main), "live");
        // The pager's adapter has to exist before the test can move between its pages.
        until(phone, () -> tv.getView() != null && ((ViewPager) tv.requireView().findViewById(R.id.pager)).getAdapter() != null, 15000);
        ((ViewPager) tv.requireView().findViewById(R.id.pager)).setCurrentItem(2, false);
        // A one-element array lets the lambda store its find, since captured locals must be
        // effectively final. The loop keeps the last LiveFragment it finds.
        LiveFragment[] live = new LiveFragment[1];
        until(phone, () -> {
            for (Fragment f : tv.getChildFragmentManager().getFragments()) if (f instanceof LiveFragment) live[0] = (LiveFragment) f;
            // The test waits until the player has been created and reports a stream.
            return live[0] != null && live[0].getPlayerFragment() != null && playing(live[0].getPlayerFragment()) != null;
        }, 15000);
        String base = phone.backend().baseUrl();
        assertEquals(base + "media/live/event/index.m3u8", playing(live[0].getPlayerFragment()));

        // logged out: the prompt leads to the login screen, and back to the event's page with the token
        View root = live[0].requireView();
        // A guest sees the login prompt over the event page.
        assertEquals(View.VISIBLE, root.findViewById(R.id.layoutRequireLogin).getVisibility());
        root.findViewById(R.id.buttonLogin).performClick();
        phone.waitFor(300);
        assertTrue(phone.current() instanceof UserLoginActivity);
        phone.type("editPhone", "0912345678");
        phone.type("editPassword", "123456");
        phone.tap("buttonConfirm");
        // Waits until the same main screen instance is back on top after logging in.
        until(phone, () -> phone.current() == main, 15000);
        String token = MyApplication.getInstance().getSession().getUser().getAccessToken();
        WebView page = root.findViewById(R.id.webView);
        // The page must reload with the new session's token, within 5 seconds.
        until(phone, () -> (base + "web/live/51?access_token=" + token).equals(shadowOf(page).getLastLoadedUrl()), 5000);
        assertEquals(View.GONE, root.findViewById(R.id.layoutRequireLogin).getVisibility());
    }

    @Test
    public void categoryScreenOfALiveEventOpensItsPageAtOnceForALoggedInUser() throws Exception {
        // setDoOutput(true) makes the write a POST. The token is read with the app's own
        // JsonParser.
        HttpURLConnection login = (HttpURLConnection) new URL(phone.backend().baseUrl() + "v1/user/login").openConnection();
        login.setDoOutput(true);
        login.getOutputStream().write("email=0912345678&password=123456".getBytes(StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject(new String(login.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        String token = JsonParser.parseUser(reply.getJSONObject("result")).getAccessToken();

        // Id 51 is the id expected in the page URL below, and "live" is the type given for the
        // event.
        ItemHomeCategory event = new ItemHomeCategory(51, 1, "", "Trực tiếp sự kiện", "", "live", "", "truc-tiep", "EVENT", "1", "", "", true);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), CategoryNewsActivity.class).putExtra("result", event));
        LiveFragment[] live = new LiveFragment[1];
        // Searches the category screen's fragments until the LiveFragment's player reports a
        // stream.
        until(phone, () -> {
            for (Fragment f : ((CategoryNewsActivity) phone.current()).getSupportFragmentManager().getFragments())
                if (f instanceof LiveFragment) live[0] = (LiveFragment) f;
            return live[0] != null && live[0].getPlayerFragment() != null && playing(live[0].getPlayerFragment()) != null;
        }, 15000);
        String base = phone.backend().baseUrl();
        assertEquals(base + "media/live/event/index.m3u8", playing(live[0].getPlayerFragment()));
        WebView page = live[0].requireView().findViewById(R.id.webView);
        // The page is loaded with the token straight away, and the login prompt stays hidden.
        assertEquals(base + "web/live/51?access_token=" + token, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, live[0].requireView().findViewById(R.id.layoutRequireLogin).getVisibility());
        // the page, opened with the token, loads no plain-HTTP parts into an HTTPS page
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // the page's image upload (the manifest's permissions granted): the camera gets a content URI of the app's provider to write the photo to
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> { }, new WebChromeClient.FileChooserParams() {
            // A minimal chooser request: open mode, images only, no capture requested.
            // onShowFileChooser returning true means the page takes the request.
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        }));
        // The short wait lets the chooser intent be started.
        phone.waitFor(50);
        // The first of the chooser's initial intents is the camera intent. Its EXTRA_OUTPUT is
        // where the photo will be written.
        Intent camera = (Intent) phone.hostIntent().getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        // The provider reports image/jpeg for the URI, so the content resolver can resolve it.
        assertEquals("image/jpeg", RuntimeEnvironment.getApplication().getContentResolver().getType(photo));
    }
}
