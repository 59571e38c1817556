/*
 * Routes a tapped notification. It shows the splash image, adds notify=true to the extras and
 * closes at once if there are none. With no main screen it starts the splash screen with the
 * extras; otherwise it flags a pending notification in the session and broadcasts the extras to
 * the open screens.
 */
package vn.galnodex.longan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.MyApplication;

public class HandleNotificationActivity extends BaseActivity {

    private void routeNotification() {
        ImageView imageBackground = findViewById(R.id.imageBackground);
        MyApplication.getInstance().loadResource(this, R.drawable.img_splash, imageBackground);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            return;
        }

        bundle.putBoolean("notify", true);

        // With no main screen alive, the splash screen gets the extras.
        if (MainActivity.getInstance() == null) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        } else {
            // handle data notification
            MyApplication.getInstance().getSession().setPendingNotify(true);
            // A missing card_type defaults to empty and so leads to ACTION_OPEN_DETAIL; only
            // "pending" opens the editor.
            String cardType = bundle.getString("card_type", "");
            String action = cardType.equals("pending")
                    ? "ACTION_OPEN_PENDING_EDITOR"
                    : "ACTION_OPEN_DETAIL";

            Intent intent = new Intent(action);
            intent.putExtras(bundle);
            sendBroadcast(intent);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_notification);
        routeNotification();
    }
}
