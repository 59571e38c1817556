/*
 * Receives Firebase Cloud Messaging data messages and, when the user setting allows it, turns each
 * into a system notification. onMessageReceived copies known data keys into readHistory,
 * loadImagesAndNotify downloads the icon and then the image on background tasks, and the last
 * download callback, on the main thread, builds and posts the notification. The card type decides
 * what a tap opens, and an unknown card type posts nothing. Per-message state lives in instance
 * fields that each message overwrites, and new registration tokens go to TokenRegistrar.
 */
package vn.galnodex.longan.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.HandleNotificationActivity;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemReadHistory;
import vn.galnodex.longan.util.PrefsHelper;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Incremented after each notify, so successive notifications get distinct ids and do not
     * replace one another; being static, it is shared across instances in the process and restarts
     * at 1 in a new process.
     */
    private static int notificationId = 1;
    private ItemReadHistory readHistory;
    private String channelId = "MyAppNotification";
    /**
     * Replaced by the app_name string before each notification is built; used as the channel name
     * on Android 8.0 and later.
     */
    private String channelName = "App";
    private NotificationManager notificationManager;
    /**
     * imageBitmap is both the collapsed large icon and the expanded picture, while iconBitmap is
     * only the expanded large icon; either stays null when absent or when its download fails.
     */
    private Bitmap imageBitmap;
    private Bitmap iconBitmap;

    /**
     * Any failure while building is swallowed. Both bitmaps are cleared, so the next message does
     * not reuse this one's images.
     */
    private void showNotification() {
        try {
            buildNotification();
        } catch (Exception e) {
            e.printStackTrace();
        }
        iconBitmap = null;
        imageBitmap = null;
    }

    /**
     * Runs the download on the AsyncTask thread pool and hands the bitmap to callback on the main
     * thread, passing null after a failed download or decode so the caller still continues. The
     * current thread's StrictMode policy is relaxed first, and an error doing so is only printed.
     */
    @SuppressLint("NewApi")
    private void loadBitmap(String url, BitmapCallback callback) {
        try {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapDownloadTask bitmapDownloadTask = new BitmapDownloadTask(url);
        // Adapts the task's own Callback to BitmapCallback, skipping the call when no callback was
        // given.
        bitmapDownloadTask.setCallback(new BitmapDownloadTask.Callback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (callback != null) {
                    callback.onBitmapLoaded(bitmap);
                }
            }
        });
        bitmapDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns without posting when MyApplication reports the title blank. Otherwise it picks one
     * of four paths: icon and image loads the icon, then the image; icon only loads the icon;
     * image only loads the image; neither shows the notification at once. Each path ends in
     * showNotification, even when a download yields null.
     */
    private void loadImagesAndNotify() {
        Logger.log("myFirebaseData", readHistory.toJson());
        if (MyApplication.getInstance().isBlank(readHistory.getTitle())) {
            return;
        }

        // The icon is loaded first, then the big image, before the notification is shown
        if (!MyApplication.getInstance().isBlank(readHistory.getIcon())) {
            loadBitmap(readHistory.getIcon(), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(final Bitmap bitmap) {
                    MyFirebaseMessagingService.this.iconBitmap = bitmap;
                    if (!MyApplication.getInstance().isBlank(readHistory.getImg())) {
                        loadBitmap(readHistory.getImg(), new BitmapCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap) {
                                MyFirebaseMessagingService.this.imageBitmap = bitmap;
                                showNotification();
                            }
                        });
                    } else {
                        showNotification();
                    }
                }
            });
        } else if (!MyApplication.getInstance().isBlank(readHistory.getImg())) {
            loadBitmap(readHistory.getImg(), new BitmapCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    MyFirebaseMessagingService.this.imageBitmap = bitmap;
                    showNotification();
                }
            });
        } else {
            showNotification();
        }
    }

    private void buildNotification() {
        String title = readHistory.getTitle();
        String msg = readHistory.getBody();
        if (msg == null) {
            msg = "";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getSystemService(Class) is available only from API 23, so older versions look the
            // service up by name.
            notificationManager = getSystemService(NotificationManager.class);
        } else {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        long[] vibrationPattern = {1000, 1000, 1000};
        int smallIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.mipmap.ic_app_notification;
        } else {
            smallIcon = R.mipmap.ic_app_notification_color;
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(msg)
                .setAutoCancel(true)
                .setLights(Color.BLUE, 500, 500)
                .setVibrate(vibrationPattern)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setColor(ContextCompat.getColor(this, R.color.dark_red));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setPriority(4);

        } else {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        if (imageBitmap != null) {
            notificationBuilder.setLargeIcon(imageBitmap);
        }
        // A non-empty body gets an expandable text style; this is replaced below when an image
        // exists, since setStyle keeps only the last style set.
        if (!msg.isEmpty()) {
            notificationBuilder.setStyle(
                    new NotificationCompat.BigTextStyle()
                            .bigText(msg)
                            .setBigContentTitle(title));
        }

        // With an image, the expanded view shows imageBitmap as the picture and swaps the large
        // icon for iconBitmap, which may be null.
        if (imageBitmap != null) {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.bigLargeIcon(iconBitmap);
            bigPictureStyle.bigPicture(imageBitmap);
            notificationBuilder.setStyle(bigPictureStyle);
        }

        // Channels exist from Android 8.0. This runs on every build; creating a channel whose id
        // already exists leaves the user's settings for it in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        Intent intent = null;
        PendingIntent pendingIntent = null;
        // getCardType turns a missing card_type into "", which matches no branch below, so no
        // notification is posted for it.
        String cardType = readHistory.getCardType();
        // updateapp opens the app's own store listing through a market URI instead of an activity
        // of this app.
        if (cardType.equals("updateapp")) {
            String url = "market://details?id=" + getPackageName();
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else
        if (cardType.equals("openapp")
                || cardType.equals("video")
                || cardType.equals("news")
                || cardType.equals("pending")
        ) {
            intent = new Intent(this, HandleNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("card_type", cardType);
            // For video and news, the news id becomes an ItemNews passed under "result": the
            // message's card_type fills both type and contentType, while its type key fills
            // cardType. The entry is saved to read history here, when the notification is built,
            // not when it is tapped.
            if (cardType.equals("video") || cardType.equals("news")) {
                ItemNews itemNews = new ItemNews();
                itemNews.setId(readHistory.getNewsId());
                itemNews.setType(cardType);
                itemNews.setContentType(cardType);
                itemNews.setCardType(readHistory.getType());
                bundle.putParcelable("result", itemNews);
                intent.putExtras(bundle);
                // A unique action per notification makes the Intent differ under
                // Intent.filterEquals, so with request code 0 and FLAG_UPDATE_CURRENT a new
                // PendingIntent is created instead of rewriting the extras of one still shown.
                intent.setAction(Long.toString(System.currentTimeMillis()));

                PrefsHelper.addReadHistory(this, readHistory);
            }else if (cardType.equals("pending") || cardType.equals("openapp")) {
                intent.putExtras(bundle);
                intent.setAction(Long.toString(System.currentTimeMillis()));
            }

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(HandleNotificationActivity.class);
            stackBuilder.addNextIntent(intent);
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }



        // Any other card type leaves both null, so nothing is posted and the id counter stays
        // unchanged.
        if (intent != null && pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
            notificationManager.notify(notificationId, notificationBuilder.build());
            notificationId = notificationId + 1;
        }
    }




    /**
     * Does nothing when PrefsHelper reports notifications disabled or the message carries no data
     * payload.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);
        if (!PrefsHelper.isReceiveNotification(this)) {
            return;
        }

        if (message != null && message.getData() != null && message.getData().size() != 0) {
            Map<String, String> data = message.getData();
            readHistory = new ItemReadHistory();
            String key;
            // Known keys are copied into a fresh ItemReadHistory and any other key is ignored; for
            // example, a key " title " with value "Hi" is trimmed to "title" and sets the title.
            // The message keys news_id and card_type map to newsId and cardType.
            for (String s : data.keySet()) {
                key = s;
                if (key == null) {
                    continue;
                }
                // The value is looked up with the key as sent; only the comparison uses it trimmed.
                key = key.trim();
                String value = data.get(s);

                if (key.equals("card_type")) {
                    readHistory.setCardType(value);
                } else if (key.equals("type")) {
                    readHistory.setType(value);
                } else if (key.equals("title")) {
                    readHistory.setTitle(value);
                } else if (key.equals("body")) {
                    readHistory.setBody(value);
                } else if (key.equals("icon")) {
                    readHistory.setIcon(value);
                } else if (key.equals("news_id")) {
                    readHistory.setNewsId(value);
                } else if (key.equals("img")) {
                    readHistory.setImg(value);
                } else if (key.equals("time")) {
                    if (value == null || value.isEmpty()) {
                        continue;
                    }
                    try {
                        readHistory.setTime(Long.parseLong(value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            channelName = getString(R.string.app_name);
            // Returns as soon as the downloads are started; the notification is posted later from
            // their callbacks.
            loadImagesAndNotify();
        }


    }

    /**
     * Passes each new FCM token to TokenRegistrar; any exception during registration is printed
     * and otherwise ignored.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            new TokenRegistrar(this).registerToken(token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
    /**
     * Downloads one url and decodes it into a Bitmap off the main thread, reporting the result
     * through Callback from onPostExecute.
     */
    static class BitmapDownloadTask extends AsyncTask<Void, Void, Bitmap> {
        interface Callback {
            void onBitmapLoaded(Bitmap bitmap);
        }

        private String url;
        private Callback callback;

        private void setCallback(Callback callback) {
            this.callback = callback;
        }

        private BitmapDownloadTask(String url) {
            this.url = url;
        }

        /**
         * The connect timeout is 20000 ms, that is 20 seconds. Any exception, and a stream that
         * BitmapFactory cannot decode, gives null.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoInput(true);
                connection.setConnectTimeout(20000);
                connection.connect();
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the main thread after doInBackground and forwards the bitmap, possibly null,
         * when a callback was set.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (callback != null) {
                callback.onBitmapLoaded(bitmap);
            }
        }
    }
}
