package app.home;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import runner.Phone;
import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.app.MyApplication;

/** Steps the TV tests share: open the main screen, a channel's schedule page, read the player. */
public class TvPages {

    /**
     * Runs the app in 50 ms steps until done or millis pass. done is checked once more, so a
     * condition met right at the deadline still passes.
     */
    public static void until(Phone phone, BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) phone.waitFor(50);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The stream the player's ExoPlayer holds, or null. */
    public static String playing(PlayerFragment fragment) {
        Player p = player(fragment);
        // Null when there is no player or no current media item.
        return p == null || p.getCurrentMediaItem() == null ? null : p.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    public static Player player(PlayerFragment fragment) {
        return ((StyledPlayerView) fragment.requireView().findViewById(R.id.playerView)).getPlayer();
    }

    public static RecyclerView rows(TvScheduleFragment page) {
        return page.requireView().findViewById(R.id.recyclerView);
    }

    /** The main screen once its tabs and the session's channels are there. */
    public static MainActivity openMain(Phone phone) throws Exception {
        phone.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("card_type", ""));
        MainActivity main = (MainActivity) phone.current();
        // Waits up to 20 s for the pager adapter and the session's channels, which openChannel
        // counts rows against.
        until(phone, () -> main.getViewPager().getAdapter() != null && MyApplication.getInstance().getSession().getChannels() != null, 20000);
        return main;
    }

    /** Taps a channel in the action bar's channel list; returns the TV tab's schedule page once it shows a schedule. */
    public static TvScheduleFragment openChannel(Phone phone, int index) {
        phone.tap("buttonTabLive");
        RecyclerView list = (RecyclerView) phone.waitForView("recyclerView", 5000);
        // Waits until every channel has a row, so getChildAt(index) exists.
        until(phone, () -> list.getChildCount() == MyApplication.getInstance().getSession().getChannels().size(), 5000);
        list.getChildAt(index).performClick();
        // After the tap the current fragment must be the TV tab; otherwise the cast throws.
        TvTabFragment2 tv = (TvTabFragment2) ((MainActivity) phone.current()).getCurrentFragment();
        TvScheduleFragment[] page = new TvScheduleFragment[1];
        until(phone, () -> {
            // If there are several schedule pages, the last one found wins.
            for (Fragment f : tv.getChildFragmentManager().getFragments()) if (f instanceof TvScheduleFragment) page[0] = (TvScheduleFragment) f;
            return page[0] != null && page[0].getPlayer() != null && rows(page[0]).getChildCount() > 0;
        }, 15000);
        return page[0];
    }
}
