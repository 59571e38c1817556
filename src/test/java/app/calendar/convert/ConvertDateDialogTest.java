/*
 * Robolectric tests of the date-converter sheet, driven through the Phone helper with its backend
 * enabled. openConverter runs before each test: it goes from the main screen through the utility
 * and convert-date buttons and keeps the root view of the fragment tagged calendar. spin imitates
 * a finger turning a NumberPicker by calling the picker's private listeners. The tests then read
 * the solar and lunar text views and the day picker's range to check each conversion.
 */
package app.calendar.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConvertDateDialogTest {
    private final Phone phone = new Phone().withBackend();
    private View sheet;

    @Before
    public void openConverter() throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertNotNull(phone.waitForView("buttonUtility", 5000));
        phone.tap("buttonUtility");
        assertNotNull(phone.waitForView("buttonConvertDate", 10000));
        phone.tap("buttonConvertDate");
        assertNotNull(phone.waitForView("pickerYear", 10000));
        // The converter is a child fragment of the page in frameLayoutDialog, so the lookup goes
        // through that page's child fragment manager.
        Fragment page = ((FragmentActivity) phone.current()).getSupportFragmentManager().findFragmentById(R.id.frameLayoutDialog);
        sheet = page.getChildFragmentManager().findFragmentByTag("calendar").requireView();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Turns a picker to value as a finger would: the value change, then the scroll settling. */
    private void spin(int pickerId, int value) {
        NumberPicker picker = sheet.findViewById(pickerId);
        int old = picker.getValue();
        // setValue does not notify the value-change listener, so the listener is called by hand
        // with the value the picker actually holds after setValue.
        picker.setValue(value);
        NumberPicker.OnValueChangeListener changed = ReflectionHelpers.getField(picker, "mOnValueChangeListener");
        if (changed != null) changed.onValueChange(picker, old, picker.getValue());
        // The turn finishes by reporting SCROLL_STATE_IDLE, and the pause that follows gives the
        // sheet time to react before the texts are read.
        NumberPicker.OnScrollListener scrolled = ReflectionHelpers.getField(picker, "mOnScrollListener");
        scrolled.onScrollStateChange(picker, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        phone.waitFor(300);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private int maxDay() {
        return ((NumberPicker) sheet.findViewById(R.id.pickerDate)).getMaxValue();
    }

    @Test
    public void convertsBothWaysAndOpensTheDetailPage() {
        spin(R.id.pickerYear, 2024);
        spin(R.id.pickerMonth, 2);
        spin(R.id.pickerDate, 9);
        // 9/2/2024 is the last day of lunar year Quý Mão, which the sheet shows as day 30 of month
        // 12.
        assertEquals("Thứ 6, ngày 9/2/2024", text(sheet, R.id.textSolar));
        assertEquals("Ngày 30/12 năm Quý Mão", text(sheet, R.id.textLunar));

        // Setting pickerLunar to 1 makes the pickers take lunar input, so year 2025, month 1, day
        // 1 is read as lunar new year's day, which falls on solar 29/1/2025.
        spin(R.id.pickerLunar, 1);
        spin(R.id.pickerYear, 2025);
        spin(R.id.pickerMonth, 1);
        spin(R.id.pickerDate, 1);
        assertEquals("Thứ 4, ngày 29/1/2025", text(sheet, R.id.textSolar));
        assertEquals("Ngày 1/1 năm Ất Tỵ", text(sheet, R.id.textLunar));

        // A lunar date after 2023's leap second month.
        spin(R.id.pickerYear, 2023);
        spin(R.id.pickerMonth, 3);
        assertEquals("Thứ 5, ngày 20/4/2023", text(sheet, R.id.textSolar));

        // The detail page's lunar line reads month 3 with no leap marker, which confirms the
        // converted day is the regular third month.
        phone.tap("buttonView");
        View detail = phone.waitForView("textSolarDay", 10000);
        assertNotNull(detail);
        View root = detail.getRootView();
        assertEquals("20", text(root, R.id.textSolarDay));
        assertEquals("Thứ 5", text(root, R.id.textDayOfWeek));
        assertEquals("Âm lịch: ngày 1 tháng 3 năm Quý Mão", text(root, R.id.textLunar));
    }

    @Test
    public void closingRightAfterAScrollLeavesTheAppRunning() {
        NumberPicker year = sheet.findViewById(R.id.pickerYear);
        NumberPicker.OnScrollListener scrolled = ReflectionHelpers.getField(year, "mOnScrollListener");
        scrolled.onScrollStateChange(year, NumberPicker.OnScrollListener.SCROLL_STATE_IDLE);
        sheet.findViewById(R.id.buttonClose).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(phone.waitForView("buttonConvertDate", 1000));
    }

    @Test
    public void theDayRangeFollowsTheSolarOrLunarMonthAndYear() {
        spin(R.id.pickerYear, 2024);
        spin(R.id.pickerMonth, 1);
        // Day 31 is picked in January 2024, so moving to February caps the range at 29. Moving to
        // 2023 gives 28 and pulls the chosen day down from 29 to 28.
        spin(R.id.pickerDate, 31);
        spin(R.id.pickerMonth, 2);
        assertEquals(29, maxDay());
        spin(R.id.pickerYear, 2023);
        assertEquals(28, maxDay());
        assertEquals(28, ((NumberPicker) sheet.findViewById(R.id.pickerDate)).getValue());
        assertEquals("Thứ 3, ngày 28/2/2023", text(sheet, R.id.textSolar));

        // In lunar mode, month 11 of Giáp Thìn has 30 days and month 12 has 29, so the chosen day
        // 30 drops to 29.
        spin(R.id.pickerLunar, 1);
        spin(R.id.pickerYear, 2024);
        spin(R.id.pickerMonth, 11);
        assertEquals(30, maxDay());
        spin(R.id.pickerDate, 30);
        spin(R.id.pickerMonth, 12);
        assertEquals(29, maxDay());
        assertEquals("Ngày 29/12 năm Giáp Thìn", text(sheet, R.id.textLunar));
    }
}
