/*
 * Tests TvScheduleFragment as the main screen's TV tab shows it and as CategoryNewsActivity shows
 * it for one channel. In the TV tab, the first channel plays its live stream and the five-day date
 * strip ends on today. Tapping a past programme plays its replay stream, while a future day chosen
 * in the date picker offers no replay. Picking another channel from the action bar reuses the same
 * fragment and switches its stream.
 */
package app.home;

import static app.home.TvPages.openChannel;
import static app.home.TvPages.openMain;
import static app.home.TvPages.player;
import static app.home.TvPages.playing;
import static app.home.TvPages.rows;
import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.CategoryNewsActivity;
import vn.galnodex.longan.model.ItemHomeCategory;

@RunWith(RobolectricTestRunner.class)
public class TvScheduleFragmentTest {
    /**
     * A fresh phone with a backend for each test method.
     */
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void tvTabPlaysTheChannelShowsTheDaysScheduleAndReplaysAPastProgramme() throws Exception {
        openMain(phone);
        TvScheduleFragment page = openChannel(phone, 0);
        String base = phone.backend().baseUrl();
        // The first channel's live stream must be loaded, and playback must be set to start.
        until(phone, () -> (base + "media/live/la34/index.m3u8").equals(playing(page.getPlayer())), 15000);
        assertTrue(player(page.getPlayer()).getPlayWhenReady());
        // five days up to today, today chosen; the list is scrolled to the programme on air
        ViewGroup dates = page.requireView().findViewById(R.id.layoutListDate);
        // Chip 4 is today, the last of five days, with chip 0 four days back.
        assertEquals(5, dates.getChildCount());
        assertTrue(dates.getChildAt(4).isSelected());
        assertEquals("Hôm nay", ((TextView) dates.getChildAt(4).findViewById(R.id.textDay)).getText().toString());
        // Row 0 is the first visible row. Since the list is scrolled to the programme on air, that
        // row shows the live marker.
        assertEquals(View.VISIBLE, rows(page).getChildAt(0).findViewById(R.id.textLive).getVisibility());

        // four days back every programme is over and has a replay, which starts playing when tapped
        dates.getChildAt(0).performClick();
        until(phone, () -> rows(page).getChildAt(0).findViewById(R.id.textReplay).getVisibility() == View.VISIBLE, 10000);
        // the list keeps the scroll of today's programme on air; the day's first programme is at the top
        rows(page).scrollToPosition(0);
        phone.waitFor(100);
        rows(page).getChildAt(0).performClick();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -4);
        // The expected URL joins the base, `media/replay/41-`, the four-digit year, two-digit
        // month and two-digit day of the date four days back (`%<t` reuses the same Calendar), and
        // `-0000.m3u8`.
        String replay = String.format("%smedia/replay/41-%tY%<tm%<td-0000.m3u8", base, day);
        until(phone, () -> replay.equals(playing(page.getPlayer())), 5000);
        assertTrue(player(page.getPlayer()).getPlayWhenReady());

        // tomorrow, from the date picker: nothing to replay yet
        page.requireView().findViewById(R.id.buttonCalendarSchedule).performClick();
        phone.waitFor(300);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The calendar was at today minus four, so adding five gives tomorrow.
        day.add(Calendar.DAY_OF_MONTH, 5);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two-digit day and month, separated by "/". The wait holds until chip 4 shows tomorrow
        // and the list has rows again.
        String label = String.format("%td/%<tm", day);
        until(phone, () -> label.contentEquals(((TextView) dates.getChildAt(4).findViewById(R.id.textDate)).getText())
                && rows(page).getChildCount() > 0, 10000);
        phone.waitFor(600);
        rows(page).getChildAt(0).performClick();
        // A programme that has not aired has no replay, so tapping it shows this toast instead of
        // changing the stream.
        assertEquals("Chương trình này chưa có nội dung xem lại", ShadowToast.getTextOfLatestToast());

        // another channel from the action bar's list plays in the same page
        assertSame(page, openChannel(phone, 1));
        until(phone, () -> (base + "media/live/la34hd/index.m3u8").equals(playing(page.getPlayer())), 15000);
    }

    @Test
    public void categoryScreenOfAChannelLoadsItsSchedule() throws Exception {
        // A channel item handed to CategoryNewsActivity as its `result` extra.
        ItemHomeCategory channel = new ItemHomeCategory(41, 1, "", "Long An TV (LA34)", "", "tivi", "", "la34", "LA34", "0", "", "", true);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), CategoryNewsActivity.class).putExtra("result", channel));
        TvScheduleFragment[] page = new TvScheduleFragment[1];
        // Polls the activity's top-level fragments for a schedule page whose view exists and whose
        // list has rows, then waits for its live stream.
        until(phone, () -> {
            for (Fragment f : ((CategoryNewsActivity) phone.current()).getSupportFragmentManager().getFragments())
                if (f instanceof TvScheduleFragment) page[0] = (TvScheduleFragment) f;
            return page[0] != null && page[0].getView() != null && rows(page[0]).getChildCount() > 0;
        }, 15000);
        String stream = phone.backend().baseUrl() + "media/live/la34/index.m3u8";
        until(phone, () -> stream.equals(playing(page[0].getPlayer())), 15000);
    }
}
