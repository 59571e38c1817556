/*
 * Drives the video box screen under Robolectric against the test backend and checks that the
 * feed's autoplay follows scrolling. rowPlayer waits until the current player, found through the
 * comment-screen test's currentPlayer, sits in a given row's player frame and plays that row's
 * stream. The single test calls it after each scroll to confirm which row plays, that the first
 * row resumes at its seek point, and that paging appends an eleventh item. Each test instance
 * builds its own phone with a backend and stops it afterwards.
 */
package vn.galnodex.longan.activity;

import static app.home.TvPages.player;
import static app.home.TvPages.playing;
import static app.home.TvPages.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.galnodex.longan.activity.DetailVideoCommentActivityTest.currentPlayer;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.NewsAdapter4;
import app.home.PlayerFragment;
import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemNews;

@RunWith(RobolectricTestRunner.class)
public class DetailVideoBoxActivityTest {
    private final Phone phone = new Phone().withBackend();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The player of the row at this adapter position, once it plays that row's stream. */
    private PlayerFragment rowPlayer(RecyclerView list, int position, String stream) {
        // A one-element array lets the lambda hand back the player it saw, since a lambda may only
        // capture effectively final locals.
        PlayerFragment[] found = new PlayerFragment[1];
        until(phone, () -> {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            found[0] = currentPlayer(phone);
            // All three must hold: the row is laid out, the player plays this stream, and its view
            // is inside this row's frame, so a player that switched streams but was not moved into
            // the row still fails.
            return row != null && stream.equals(playing(found[0]))
                    && found[0].requireView().getParent() == ((NewsAdapter4.NewsHolder) row).playerFrame;
        }, 10000);
        return found[0];
    }

    @Test
    public void feedPlaysTheMostVisibleRowFromWhereItWasAndLoadsTheNextPage() throws Exception {
        ItemNews item = new ItemNews();
        item.setId("1101");
        item.setType("video");
        item.setContentType("video");
        phone.start(new Intent(RuntimeEnvironment.getApplication(), DetailVideoBoxActivity.class).putExtra("result", item));
        RecyclerView list = phone.current().findViewById(R.id.recyclerView);
        String base = phone.backend().baseUrl();
        PlayerFragment first = rowPlayer(list, 0, base + "media/vod/1101/index.m3u8");
        assertTrue(player(first).getPlayWhenReady());
        // The first page holds ten items.
        assertEquals(10, list.getAdapter().getItemCount());
        // Seeking to 5000 ms gives the later scroll back a position to check that the row resumes.
        player(first).seekTo(5000);

        // two thirds down, the second row is the most visible one and plays
        int height = list.getChildAt(0).getHeight();
        // With a 600 px row this scrolls 400 px, leaving 200 px of row 0 and most of row 1 on
        // screen.
        list.smoothScrollBy(0, height * 2 / 3);
        PlayerFragment second = rowPlayer(list, 1, base + "media/vod/1102/index.m3u8");
        assertTrue(player(second).getPlayWhenReady());

        // back up, the first row goes on from where it was
        list.smoothScrollBy(0, -height);
        PlayerFragment again = rowPlayer(list, 0, base + "media/vod/1101/index.m3u8");
        assertEquals(5000, player(again).getCurrentPosition());

        // near the end the next page comes, after the last item of the first
        list.smoothScrollToPosition(9);
        // Scrolling to index 9 triggers the next page, and a count of eleven shows that a one-item
        // page was appended.
        until(phone, () -> list.getAdapter().getItemCount() == 11, 10000);
        list.scrollToPosition(10);
        phone.waitFor(300);
        assertEquals("Phóng sự: Nghề làm bánh tráng", ((NewsAdapter4.NewsHolder) list.findViewHolderForAdapterPosition(10)).titleText.getText().toString());
        // After a further second the count is still eleven, so staying at the end does not load
        // another or a repeated page.
        phone.waitFor(1000);
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
