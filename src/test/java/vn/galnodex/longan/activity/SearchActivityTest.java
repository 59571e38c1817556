/*
 * Opens search from the main screen and checks how the search button treats blank and real
 * keywords, against the backend. A keyword of only spaces must leave the list empty with the
 * notice hidden, "long an" must show its two matches but not an unrelated article, and a second
 * keyword must bring its own matches.
 */
package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runner.Phone;
import vn.galnodex.longan.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void theSearchButtonSearchesAKeywordAndABlankOneSearchesNothing() throws Exception {
        phone.launch();
        assertNotNull(phone.waitForView("Tiêu điểm", 15000));
        phone.tap("buttonSearch");
        assertTrue(phone.current() instanceof SearchActivity);
        RecyclerView list = phone.current().findViewById(R.id.recyclerView);

        phone.type("editSearch", "   ");
        phone.tap("buttonSearch");
        // 500 ms gives any request time to answer before checking that nothing arrived.
        phone.waitFor(500);
        assertEquals(0, list.getAdapter().getItemCount());
        // The notice stays hidden, so a blank keyword is not treated as a search that found
        // nothing.
        assertEquals(View.GONE, phone.current().findViewById(R.id.textNotify).getVisibility());

        phone.type("editSearch", "long an");
        phone.tap("buttonSearch");
        assertNotNull(phone.waitForView("Long An khởi công tuyến đường vành đai kết nối TP.HCM", 5000));
        assertNotNull(phone.find("Bản tin sáng Long An"));
        assertNull(phone.find("Giá lúa tăng mạnh, nông dân phấn khởi"));

        // a second keyword is searched from its newest match, not after the first one's last
        phone.type("editSearch", "thanh long");
        phone.tap("buttonSearch");
        assertNotNull(phone.waitForView("Nông dân Châu Thành trúng mùa thanh long", 5000));
    }
}
