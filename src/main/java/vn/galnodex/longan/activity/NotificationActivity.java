/*
 * Lists notifications kept in preferences as read-history entries, opens the linked news item on
 * tap and deletes an entry with a swipe to the left. loadNotifications reads the stored list once
 * and gives it to NotificationAdapter, then setupSwipeActions attaches swipe handling that removes
 * an item from the adapter at once and from storage a second later. As on the other list screens,
 * the back button, a tap on the title or a channel played from a live notice close the screen, and
 * finish returns that channel if any.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.adapter.NotificationAdapter;
import app.callback.ChannelActionCallback;

import vn.galnodex.longan.R;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemReadHistory;
import vn.galnodex.longan.swipebacklayout.SwipeBackLayout;
import vn.galnodex.longan.swipebacklayout.app.SwipeBackActivity;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;
import vn.galnodex.longan.util.SwipeActionCallback;

public class NotificationActivity extends SwipeBackActivity {

    /**
     * Read from preferences once; onSwiped looks up the swiped entry in this list by adapter
     * position.
     */
    private ArrayList<ItemReadHistory> notifications;
    private TextView titleText;
    private ImageView backButton;
    private ImageView searchButton;
    private ProgressBar progressBar;
    private NotificationAdapter adapter;
    private RecyclerView recyclerView;
    private ItemChannel selectedChannel;

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadNotifications() {
        notifications = PrefsHelper.getReadHistory(this);
        // With nothing stored, only the progress bar is hidden; no adapter or swipe handling is
        // attached.
        if (notifications == null) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NotificationAdapter(this, notifications);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        adapter.setOnItemClickListener(new NotificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final ItemReadHistory notification) {
                String type = notification.getCardType();
                // these types do not point to a news item
                if (type.equals("updateapp") || type.equals("openapp")) {
                    return;
                }

                // Builds a minimal ItemNews from the entry's title, type and news id, with an
                // empty description, and opens it in the news detail screen.
                ItemNews itemNews = new ItemNews();
                itemNews.setTitle(notification.getTitle());
                itemNews.setDescription("");
                itemNews.setType(type);
                itemNews.setId(notification.getNewsId());
                openNewsDetail(itemNews);
            }
        });
        progressBar.setVisibility(View.GONE);

        // Attached only after the adapter is set, since onSwiped calls into it.
        setupSwipeActions();
    }

    private void setupSwipeBack() {
        SwipeBackLayout swipeBackLayout = getSwipeBackLayout();

        swipeBackLayout.setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);

        ScreenSize screenSize = new ScreenSize(this);
        // The tracked edge is set to the whole screen width.
        swipeBackLayout.setEdgeSize(screenSize.getWidth());
    }

    private void setupSwipeActions() {
        SwipeActionCallback callback = new SwipeActionCallback(
                this, 0, ItemTouchHelper.LEFT) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The entry is read before removeItem shifts positions, and kept for the delayed
                // storage removal.
                final int position = viewHolder.getBindingAdapterPosition();
                ItemReadHistory item = notifications.get(position);

                if (direction == ItemTouchHelper.LEFT) {
                    adapter.removeItem(position);
                    // remove from storage after the swipe animation
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Removal goes by the captured entry, not by position, so further
                            // swipes during the delay do not change which entry this call deletes.
                            PrefsHelper.removeReadHistory(NotificationActivity.this, item);
                        }
                    }, 1000);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        };

        // Binds the swipe handling to the list so that swipes on its rows reach onSwiped.
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);
    }

    private void initViews() {
        setupTransparentStatusBar();
        loadBackgroundImages();

        searchButton = findViewById(R.id.buttonSearch);
        searchButton.setVisibility(View.GONE);

        backButton = findViewById(R.id.buttonBack);
        titleText = findViewById(R.id.textActionbarTitle);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);

        titleText.setText(R.string.notification);
        onAfterAction();
        setupSwipeBack();
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK, with the live-notice channel attached as "result" only when
        // one was picked.
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        if (selectedChannel != null) {
            bun.putParcelable("result", selectedChannel);
            intent.putExtras(bun);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        registerLiveNotifyReceiver(false, new ChannelActionCallback() {
            @Override
            public void onPlayClicked(ItemChannel item) {
                selectedChannel = item;
                finish();
            }

            @Override
            public void onCloseClicked(ItemChannel item) {
            }
        });

        // initViews must come first, because loadNotifications and setupListeners use the views it
        // looks up.
        initViews();
        loadNotifications();
        setupListeners();
    }
}
