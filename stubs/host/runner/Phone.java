// Stand-in for the phone (a device, which can't be had here): runs the app's activities under Robolectric.
package runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

/**
 * Stands in for the phone: under Robolectric it starts the app's activities as Android would
 * (the launcher, then every activity the app starts, with results handed back when one finishes),
 * runs the main looper in step with real time so background replies arrive, and acts on views as
 * a person would (tap, type, back). Used by the start command and by the tests.
 */
public class Phone {
    private static final String PACKAGE = "vn.galnodex.longan";

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final int requestCode;
        boolean started;

        Entry(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
            this.controller = controller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Deque<Entry> stack = new ArrayDeque<>();
    private BackendServer backend;
    private Activity lastOpened;
    private ShadowActivity.IntentForResult hostRequest;
    private FirebaseMessagingService messaging;
    private Bitmap screen;

    /**
     * Grants the permissions the manifest asks for, as installing the app (and a user who allows notifications) does,
     * and creates its content providers (the libraries' init providers), as Android does when it starts the app.
     */
    @SuppressWarnings("unchecked")
    public Phone() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        try {
            PackageInfo pkg = pm.getPackageInfo(PACKAGE, PackageManager.GET_PROVIDERS | PackageManager.GET_PERMISSIONS);
            if (pkg.requestedPermissions != null) shadowOf(app).grantPermissions(pkg.requestedPermissions);
            // Unlike a device, which creates these before Application.onCreate, they are created
            // here after it has already run.
            for (ProviderInfo info : pkg.providers == null ? new ProviderInfo[0] : pkg.providers)
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the backend stand-in on a free loopback port and points the app's base-URL setting at it. */
    public Phone withBackend() {
        return withBackend(BackendServer.DEFAULT_SEED);
    }

    /** The same, with the backend's data loaded from the given seed file. */
    public Phone withBackend(Path seed) {
        backend = BackendServer.start(0, seed);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("base_url", backend.baseUrl()).commit();
        return this;
    }

    public BackendServer backend() {
        return backend;
    }

    /** Starts the manifest's launcher activity. */
    public Phone launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(PACKAGE);
        if (intent == null) intent = new Intent(Intent.ACTION_MAIN).setClassName(app, PACKAGE + ".activity.SplashActivity");
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public Phone start(Intent intent) throws ClassNotFoundException {
        open(intent, -1);
        return this;
    }

    /** The last screen the app asked a host (a sign-in service, ...) to show for a result; none of those runs here. */
    public Intent hostIntent() {
        return hostRequest == null ? null : hostRequest.intent;
    }

    /** Hands the current activity the host's answer to hostIntent(), as Android does when the host's screen closes. */
    public Phone hostResult(int resultCode, Intent data) {
        shadowOf(current()).receiveResult(hostRequest.intent, resultCode, data);
        hostRequest = null;
        waitFor(50);
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    public void stop() {
        while (!stack.isEmpty()) stack.pop().controller.pause().stop().destroy();
        if (backend != null) backend.stop();
    }

    /** Lets the app run for the given real time: the main looper (and its clock) and background replies. */
    public Phone waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // The looper's clock moves 20 ms a pass whatever real time passed, so it drifts from
            // wall time, unlike a device's.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            frame();
            follow();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
        return this;
    }

    /**
     * Draws the windows that asked to be redrawn, as a screen refresh would, so views that move on in computeScroll
     * (a drawer sliding open) do. The canvas has the window's size: a canvas without one would skip every child.
     * Like the refresh's draw pass, it tells the window's scroll listeners when a view has scrolled.
     */
    private void frame() {
        for (View root : roots()) {
            Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null && (boolean) ReflectionHelpers.getField(attachInfo, "mViewScrollChanged")) {
                ReflectionHelpers.setField(attachInfo, "mViewScrollChanged", false);
                ReflectionHelpers.callInstanceMethod(root.getViewTreeObserver(), "dispatchOnScrollChanged");
            }
            if (!root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) continue;
            if (screen == null || screen.getWidth() != root.getWidth() || screen.getHeight() != root.getHeight())
                screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
        }
    }

    /** Hands the app a Firebase data message through the manifest's messaging service, as the Firebase host would, then lets its work (a picture's download) run. */
    @SuppressWarnings("unchecked")
    public Phone push(Map<String, String> data) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (messaging == null) {
            ResolveInfo info = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(PACKAGE), 0);
            messaging = (FirebaseMessagingService) Robolectric.buildService((Class<? extends Service>) Class.forName(info.serviceInfo.name)).create().get();
        }
        int before = notifications().size();
        // Runs on the calling thread, while Firebase calls onMessageReceived on a background
        // thread.
        messaging.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        long end = System.currentTimeMillis() + (data.containsKey("img") || data.containsKey("icon") ? 5000 : 0);
        while (notifications().size() == before && System.currentTimeMillis() < end) waitFor(50);
        waitFor(50);
        return this;
    }

    /** The notifications the app has posted, oldest first. */
    public List<Notification> notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** Taps the n-th posted notification (from 1): its intent is sent as the system's notification shade does. */
    public boolean openNotification(int n) throws PendingIntent.CanceledException {
        List<Notification> all = notifications();
        if (n < 1 || n > all.size()) return false;
        // Unlike the shade, this leaves a FLAG_AUTO_CANCEL notification posted.
        all.get(n - 1).contentIntent.send();
        waitFor(300);
        return true;
    }

    /** Drags the list or scroll view up with a finger until its end shows (and stays once what it loads has come), as a person reading on would. */
    public boolean scroll(String idName) {
        View view = find(idName);
        if (view == null) return false;
        float x = view.getWidth() / 2f, from = view.getHeight() * 0.8f, to = view.getHeight() * 0.2f;
        for (int i = 0; i < 100; i++) {
            if (!view.canScrollVertically(1)) {
                waitFor(500);
                if (!view.canScrollVertically(1)) break;
            }
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int s = 1; s <= 10; s++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 16, MotionEvent.ACTION_MOVE, x, from + (to - from) * s / 10, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, to, 0));
            waitFor(300);
        }
        return true;
    }

    /** Waits until a view with the given id name or text shows, or the time runs out. */
    public View waitForView(String target, long millis) {
        long end = System.currentTimeMillis() + millis;
        View view;
        while ((view = find(target)) == null && System.currentTimeMillis() < end) waitFor(50);
        return view;
    }

    public boolean tap(String target) {
        View view = find(target);
        if (view == null) return false;
        View clickable = view;
        while (clickable != null && !clickable.isClickable() && clickable.getParent() instanceof View) clickable = (View) clickable.getParent();
        (clickable != null && clickable.isClickable() ? clickable : view).performClick();
        waitFor(50);
        return true;
    }

    public boolean type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) return false;
        ((EditText) view).setText(text);
        waitFor(50);
        return true;
    }

    public void back() {
        Activity activity = current();
        if (activity == null) return;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitFor(50);
    }

    /** The current activity and its visible views' id names and texts, one a line. */
    public String screen() {
        Activity activity = current();
        if (activity == null) return "(no activity)";
        StringBuilder sb = new StringBuilder(activity.getClass().getName()).append('\n');
        for (View root : roots()) describe(root, 1, sb);
        return sb.toString();
    }

    public void shot(String file) throws IOException {
        // Only the activity's own window is drawn; dialogs and popups above it are left out,
        // unlike a device's screenshot.
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A shown view whose id name or text is the target: the current activity's window first, then dialogs. */
    public View find(String target) {
        for (View root : roots()) {
            View v = find(root, target);
            if (v != null) return v;
        }
        return null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View v = windows.getRootView(names[i]);
            if (v != null && v.isShown() && !coveredDecor(v) && (v.getContext() == current() || !(v.getContext() instanceof Activity) || unwrap(v) == current())) roots.add(v);
        }
        if (roots.isEmpty() && current() != null) roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /** The window of an activity below the current one (an activity's decor has a DecorContext, not the activity). */
    private boolean coveredDecor(View v) {
        for (Entry e : stack) if (e.controller.get() != current() && e.controller.get().getWindow().getDecorView() == v) return true;
        return false;
    }

    private static Activity unwrap(View v) {
        android.content.Context c = v.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private View find(View view, String target) {
        if (!view.isShown()) return null;
        if (target.equals(idName(view))) return view;
        if (view instanceof TextView && target.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), target);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void describe(View view, int depth, StringBuilder sb) {
        if (!view.isShown()) return;
        String id = idName(view);
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (id != null || (text != null && text.length() > 0)) {
            sb.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
            if (id != null) sb.append(" #").append(id);
            if (text != null && text.length() > 0) sb.append(" \"").append(text.toString().replace('\n', ' ')).append('"');
            sb.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), depth + 1, sb);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Starts what the app asked to start and closes what it finished, handing results back. */
    private void follow() {
        for (int guard = 0; guard < 20; guard++) {
            Activity top = current();
            if (top != null && top.isFinishing()) {
                Entry done = stack.pop();
                ShadowActivity shadow = shadowOf(done.controller.get());
                if (done.started) done.controller.pause().stop();
                done.controller.destroy();
                Activity below = current();
                if (below != null) {
                    // The result arrives while the activity below is stopped; a device delivers it
                    // after onRestart and onStart, just before onResume.
                    if (done.requestCode >= 0) shadowOf(below).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
                    stack.peek().controller.restart().resume().topActivityResumed(true);
                }
                continue;
            }
            // Robolectric logs every start in two lists (with and without its request code): take it from both
            ShadowActivity.IntentForResult forResult = lastOpened == null ? null : shadowOf(lastOpened).getNextStartedActivityForResult();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (forResult != null) next = forResult.intent;
            if (next == null) return;
            // An implicit intent is never resolved here, even when one of the app's own activities
            // would match it on a device.
            if (next.getComponent() == null || !next.getComponent().getClassName().startsWith(PACKAGE)) {
                if (forResult != null) hostRequest = forResult;
                continue;
            }
            try {
                open(next, forResult != null ? forResult.requestCode : -1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Entry below = stack.peek();
        // A device stops the activity below only after the new one shows; here it is paused and
        // stopped first.
        if (below != null) below.controller.pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        lastOpened = controller.get();
        Entry entry = new Entry(controller, intent, requestCode);
        stack.push(entry);
        // as on a device, an activity that finishes in onCreate is neither started nor resumed
        controller.create();
        entry.started = !controller.get().isFinishing();
        if (entry.started) controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }
}
