/*
 * Opens DetailPhotoActivity for photo galleries. One test walks the slide counter, the view count,
 * the related list, sharing, comments and the zoom dialog. It also checks that the zoom dialog
 * stays closed after a trip to another screen. The other test checks that an unknown id shows the
 * server's error message.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemNews;

@RunWith(RobolectricTestRunner.class)
public class DetailPhotoActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Unlike the news test's open, this one does not wait; each caller waits for its own marker,
     * since an error screen has no gallery views.
     */
    private void open(String id) throws Exception {
        ItemNews item = new ItemNews();
        item.setId(id);
        item.setType("photo");
        item.setContentType("photo");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailPhotoActivity.class).putExtra("result", item));
    }

    private String text(int id) {
        return ((TextView) phone.current().findViewById(id)).getText().toString();
    }

    @Test
    public void aGalleryShowsItsSlidesTitleCountsAndRelatedItems() throws Exception {
        open("103");
        assertNotNull(phone.waitForView("Ảnh: Lễ hội đua ghe ngo trên sông Vàm Cỏ", 5000));
        assertEquals("1 / 3", text(R.id.textIndicator));
        // Going back from the first slide wraps round to the last, so "1 / 3" becomes "3 / 3".
        phone.tap("buttonPrevSlide");
        assertEquals("3 / 3", text(R.id.textIndicator));
        // The view count label is parsed as an integer and must be above 2210; a label that is not
        // a number throws NumberFormatException.
        assertTrue(Integer.parseInt(text(R.id.buttonView)) > 2210);
        RecyclerView related = phone.current().findViewById(R.id.recyclerView);
        assertTrue(related.getAdapter().getItemCount() > 0);

        phone.current().findViewById(R.id.buttonShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
        // Gives the share click a moment before the comment button is tapped.
        phone.waitFor(100);
        phone.tap("buttonComment");
        assertNotNull(phone.waitForView("textTotalComment", 5000));
        phone.back();
        // a related article opens on top, and the gallery keeps its slides for the return
        phone.tap("Long An khởi công tuyến đường vành đai kết nối TP.HCM");
        assertTrue(phone.current() instanceof DetailNewsActivity);
        phone.back();

        // a slide tap opens the gallery zoomed (ImageZoomDialogFragment)
        phone.tap("glide_slider_image");
        // The zoom dialog's counter must end in " / 3", the same slide count as the gallery.
        assertNotNull(phone.waitForView("textCurrentPosition", 10000));
        assertTrue(((TextView) phone.find("textCurrentPosition")).getText().toString().endsWith(" / 3"));

        // the back key closes it, and it stays closed when the screen comes back from another
        View zoom = phone.find("textCurrentPosition").getRootView();
        // The back key is sent as a down event then an up event to the dialog's root view, the
        // same pair a real key press makes.
        zoom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        zoom.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        phone.waitFor(100);
        assertNull(phone.find("textCurrentPosition"));
        // related was taken from the gallery, so its context is that activity; current() differing
        // from it means the row opened a new screen, and after returning the zoom dialog must not
        // reappear.
        related.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.waitFor(200);
        assertTrue(phone.current() != related.getContext());
        phone.back();
        assertNull(phone.find("textCurrentPosition"));
    }

    @Test
    public void aLoadErrorShowsTheServersMessage() throws Exception {
        // The backend knows no article 999999, and the screen must show the server's own message
        // as text.
        open("999999");
        assertNotNull(phone.waitForView("Bài viết không tồn tại", 5000));
    }
}
