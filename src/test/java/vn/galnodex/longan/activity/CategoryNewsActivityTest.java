package vn.galnodex.longan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import runner.Phone;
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
        ItemHomeCategory category = new ItemHomeCategory(2, 1, "", "Kinh tế", "", "news", "", "kinh-te", "", "", "", "", false);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), CategoryNewsActivity.class).putExtra("result", category));
        assertNotNull(phone.waitForView("Xuất khẩu gạo Long An đạt 500 triệu USD", 5000));

        phone.tap("buttonSearch");
        assertTrue(phone.current() instanceof SearchActivity);
        assertEquals(2, ((ItemHomeCategory) phone.current().getIntent().getParcelableExtra("result")).getId());
        phone.back();

        phone.tap("Xuất khẩu gạo Long An đạt 500 triệu USD");
        assertTrue(phone.current() instanceof DetailNewsActivity);
    }
}
