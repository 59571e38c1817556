/*
 * Shared base screen that the app's other screens extend. It listens for in-app broadcasts that
 * open a news detail, a URL or a pending-editor dialog, stacks comment, reply and panel fragments
 * over the content view, builds the app's dialogs, and applies theme colours and status-bar
 * layout. Each overlay fragment has a reference and a shown flag: its show method sets them and
 * its close method clears them, and onActivityResult and the back key read them to route results
 * and key presses. The action receiver is registered in onResume and released in finish, or in
 * onStop once a launch helper has cleared keepReceiverOnStop. The live-notify receiver stays
 * registered until onDestroy.
 */
package vn.galnodex.longan.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mlsdev.animatedrv.AnimatedRecyclerView;

import java.util.ArrayList;

import app.adapter.ChannelAdapter;
import app.adapter.SimpleParamAdapter;
import app.callback.ChannelActionCallback;
import app.callback.ChannelPositionCallback;
import app.callback.PlayerControlCallback;
import app.callback.ResultCallback;
import app.callback.SelectionCallback;
import app.callback.SimpleParamCallback;
import app.callback.SwipeCallback;
import app.callback.VisibilityCallback;
import app.home.CommentFragment;
import app.home.CommentReplyFragment;
import app.home.HomeFragment2;
import app.home.LiveFragment;
import app.home.PendingDialogFragment;
import app.home.TvScheduleFragment;
import app.home.TvTabFragment2;
import app.theme.ThemeConfig;

import vn.galnodex.longan.R;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.AppConfig;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemComment;
import vn.galnodex.longan.model.ItemNews;
import vn.galnodex.longan.model.ItemSimpleParam;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.AppDialog;
import vn.galnodex.longan.util.GridSpacingDecoration;
import vn.galnodex.longan.util.HtmlUtils;
import vn.galnodex.longan.util.PrefsHelper;
import vn.galnodex.longan.util.ScreenSize;

public class BaseActivity extends FragmentActivity {

    /**
     * Receiver for the three open-something actions. Null means not registered, which
     * registerActionReceiver, finish, onStop and onResume each test before acting.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Comment panel over the content view. showCommentPanel sets it together with
     * isCommentPanelShown, and closeCommentPanel clears both.
     */
    protected CommentFragment commentPanelFragment;

    protected boolean isCommentPanelShown;
    /**
     * Starts true and is set true again in onCreate and onResume. The launch helpers set it false
     * so that the next onStop unregisters actionReceiver while the launched screen is in front.
     */
    private boolean keepReceiverOnStop = true;

    /**
     * Reply panel opened by showSideFragment. The back key closes it before the comment panel.
     */
    protected CommentReplyFragment sideFragment;
    protected boolean isSideFragmentShown;

    /**
     * Told true when the reply panel opens and false when it closes.
     */
    private SelectionCallback sideFragmentListener;
    /**
     * This panel and secondaryPanelFragment share the single isPanelShown flag. No method of this
     * class assigns them; closePanelFragments and onActivityResult only read and clear them.
     */
    protected TvScheduleFragment panelFragment;
    protected LiveFragment secondaryPanelFragment;
    protected boolean isPanelShown;

    /**
     * Created in onCreate; setScreenName does nothing while it is null.
     */
    private FirebaseAnalytics analytics;

    /**
     * Built once by showLoading and reused by every later call; dismissLoading only hides it.
     */
    private Dialog loadingDialog;

    private PlayerControlCallback panelListener;

    /**
     * Looked up lazily by lockDrawer and unlockDrawer, which first check that the layout has a
     * drawer at all.
     */
    private DrawerLayout drawerLayout;

    /**
     * Set by the detail broadcast and consumed by openNewsDetail, which then uses request code 188
     * instead of 189 and resets it.
     */
    private boolean fromNotification;

    /**
     * Receiver for ACTION_NOTIFY_LIVE, registered at most once by registerLiveNotifyReceiver and
     * released in onDestroy.
     */
    private BroadcastReceiver liveNotifyReceiver;

    private int animationDuration = 300;

    /**
     * Package-visible so LiveNotifyReceiver can drop broadcasts that arrive between onPause and
     * onResume.
     */
    boolean isActivityPaused = false;
    /**
     * Non-null while the channel picker is open. showChannelListDialog refuses to open a second
     * picker, and the picker's dismiss listener clears this field.
     */
    private AppDialog channelDialog;
    /**
     * Counts consecutive channel-picker requests that found no channels; showChannelListDialog
     * reads and resets it.
     */
    private int retryCount = 0;

    /**
     * Registers the in-app action receiver once; a call while one is registered returns at once.
     * RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from being delivered to it.
     */
    private void registerActionReceiver() {
        if (actionReceiver != null) {
            return;
        }
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    Bundle extras = intent.getExtras();
                    // Every action needs extras, even the pending-editor one that reads none, so
                    // an intent without extras is ignored.
                    if (extras == null) {
                        return;
                    }

                    String action = intent.getAction();
                    if (action.equals("ACTION_OPEN_PENDING_EDITOR")) {
                        PendingDialogFragment dialog = PendingDialogFragment.Companion.newInstance();
                        // A tap from the background reaches a stopped screen, where show() throws.
                        getSupportFragmentManager().beginTransaction().add(dialog, dialog.getTag()).commitAllowingStateLoss();
                    } else if (action.equals("ACTION_OPEN_DETAIL")) {
                        try {
                            // Setting the flag first makes openNewsDetail use request code 188 for
                            // this opening. A missing parcelable reaches openNewsDetail as null,
                            // and it returns without opening anything.
                            ItemNews item = extras.getParcelable("result");
                            setFromNotification(true);
                            openNewsDetail(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("ACTION_OPEN_URL")) {
                        try {
                            String url = extras.getString("result");
                            // openUrl ignores a blank URL; a URL that no app can open is printed
                            // and dropped.
                            openUrl(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("ACTION_OPEN_DETAIL");
        actionFilter.addAction("ACTION_OPEN_URL");
        actionFilter.addAction("ACTION_OPEN_PENDING_EDITOR");
        ContextCompat.registerReceiver(this, actionReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Keeps the drawer closed while an overlay is up. Layouts without R.id.drawerLayout make it a
     * no-op, so any subclass can call it.
     */
    public void lockDrawer() {
        if (findViewById(R.id.drawerLayout) == null) {
            return;
        }

        if (drawerLayout == null) {
            drawerLayout = findViewById(R.id.drawerLayout);
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Trims the URL and hands it to whatever app handles ACTION_VIEW. If no app handles it, or on
     * any other failure, the exception is printed and nothing else happens.
     */
    public void openUrl(String url) {
        if (MyApplication.getInstance().isBlank(url)) {
            return;
        }
        url = url.trim();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the comment panel with a slide-down animation, clears its flag and reference, then
     * releases the drawer. commitAllowingStateLoss lets this run after the state has been saved
     * without throwing.
     */
    public void closeCommentPanel() {
        if (commentPanelFragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_out_down,
                R.anim.slide_in_down);
        fragmentTransaction.remove(commentPanelFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // Clearing the reference makes a second call return at the first check. It also stops
        // onActivityResult and the back key from reaching the removed fragment.
        isCommentPanelShown = false;
        commentPanelFragment = null;

        unlockDrawer();

        if (panelListener != null) {
            panelListener.onPause();
        }
    }

    /**
     * Removes the reply panel the same way as the comment panel, but leaves the drawer as it is
     * and sends false to sideFragmentListener.
     */
    public void closeSideFragment() {
        if (sideFragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_out_down,
                R.anim.slide_in_down);
        fragmentTransaction.remove(sideFragment);
        fragmentTransaction.commitAllowingStateLoss();

        isSideFragmentShown = false;
        sideFragment = null;

        if (sideFragmentListener != null) {
            sideFragmentListener.onSelectionChanged(false);
        }
    }

    /**
     * Undoes keepScreenOn. Clearing the window flag is wrapped in try, so a failure only logs.
     */
    public void allowScreenSleep() {
        try {
            Logger.log("CHECK_KEEP_SCREEN", "removeKeepScreenOn");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception ex) {
            Logger.log("CHECK_KEEP_SCREEN", "removeKeepScreenOn Exception");
            ex.printStackTrace();
        }
    }

    /**
     * Removes whichever of the two panels exist in one transaction, so both animate out together.
     * With neither set, it returns before touching the fragment manager.
     */
    public void closePanelFragments() {
        if (panelFragment == null && secondaryPanelFragment == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_out_down, R.anim.slide_in_down);

        if (panelFragment != null) {
            fragmentTransaction.remove(panelFragment);
        }
        if (secondaryPanelFragment != null) {
            fragmentTransaction.remove(secondaryPanelFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();

        isPanelShown = false;
        panelFragment = null;
        secondaryPanelFragment = null;

        unlockDrawer();
    }

    /**
     * Writes the login fields to the private CONFIG preferences. apply() writes to disk in the
     * background, but a read right after it in this process already sees the new values.
     */
    public void saveLoginConfig(String username, String password, String userId, int type, String token) {
        SharedPreferences prefs = getSharedPreferences("CONFIG", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("USERNAME", username);
        // The password itself is not kept; one stored by an earlier version is removed.
        editor.remove("PASSWORD");
        editor.putString("ACCESS_TOKEN", token);
        editor.putString("USER_ID", userId);
        editor.putInt("LOGIN_TYPE", type);
        editor.apply();
    }

    /**
     * A null view or a blank colour leaves the background unchanged. Any other string must be in a
     * form Color.parseColor accepts, such as "#RRGGBB" or "#AARRGGBB", or the call throws
     * IllegalArgumentException.
     */
    public void setViewBackgroundColor(View view, String colorString) {
        if (view != null && !MyApplication.getInstance().isBlank(colorString)) {
            view.setBackgroundColor(Color.parseColor(colorString));
        }
    }

    /**
     * Paints the action bar and the status bar with the theme accent at ThemeConfig.previousIndex.
     * The session's own theme colour is only checked for being non-blank; the colour actually used
     * comes from the ThemeConfig table.
     */
    public void applyActionBarColor() {
        View view = findViewById(R.id.layoutActionbar);
        if (view == null) {
            return;
        }

        AppConfig settings = MyApplication.getInstance().getSession().getSettings();
        if (settings == null) {
            return;
        }

        if (MyApplication.getInstance().isBlank(settings.getThemeColor())) {
            return;
        }

        String color = ThemeConfig.primaryAccentColors[ThemeConfig.previousIndex];
        setViewBackgroundColor(view, color);
        setStatusBarColor(color);
    }

    public void setFromNotification(boolean isFromNotification) {
        fromNotification = isFromNotification;
    }

    /**
     * Loads the themed main and fragment backgrounds from ThemeConfig tables indexed by
     * previousIndex, each only when its view exists and is an ImageView. It then tints
     * layoutBackground with the surface colour from the same index.
     */
    public void loadBackgroundImages() {
        View imageBgMain = findViewById(R.id.imageBgMain);
        View imageBgFragment = findViewById(R.id.imageBgFragment);

        if (imageBgMain instanceof ImageView) {
            int resId = ThemeConfig.backgroundImages[ThemeConfig.previousIndex];
            MyApplication.getInstance().loadResource(this, resId, (ImageView) imageBgMain);
        }

        if (imageBgFragment instanceof ImageView) {
            int resId = ThemeConfig.backgroundImagesAlt[ThemeConfig.previousIndex];
            MyApplication.getInstance().loadResource(this, resId, (ImageView) imageBgFragment);
        }

        View view = findViewById(R.id.layoutBackground);
        if (view == null) {
            return;
        }
        setViewBackgroundColor(view, ThemeConfig.surfaceColors[ThemeConfig.previousIndex]);
    }

    /**
     * Works like the tail of loadBackgroundImages, but searches inside the given layout, such as a
     * fragment's root, and uses the secondary background table.
     */
    public void applyBackgroundColor(View layout) {
        if (layout == null) {
            return;
        }

        View view = layout.findViewById(R.id.layoutBackground);
        if (view == null) {
            return;
        }
        setViewBackgroundColor(view, ThemeConfig.secondaryBackgroundColors[ThemeConfig.previousIndex]);
    }

    /**
     * Lets content draw under a transparent status bar. Then, for the listed screens only, it
     * pushes the action bar down by the status-bar height so the bar does not cover it.
     */
    public void setupTransparentStatusBar() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        try {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN extends the layout under the status bar; LAYOUT_STABLE keeps the
            // insets fixed when system bars hide or show.
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(Color.TRANSPARENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        View view = findViewById(R.id.layoutActionbar);
        if (view == null) {
            return;
        }

        // Fully transparent ARGB, so the action bar shows whatever lies behind it.
        setViewBackgroundColor(view, "#00000000");

        // Compares exact class names, so a subclass of one of these screens does not match and
        // gets no top margin from here.
        if (getClass().getCanonicalName().equals(MainActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(DetailNewsActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(DetailVideoActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(DetailVideoCommentActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(NotificationActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(TermsOfUseActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(SearchActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(NewsListActivity.class.getCanonicalName())
                || getClass().getCanonicalName().equals(MyCommentActivity.class.getCanonicalName())) {

            // The height is in pixels; for example, a 24 dp bar at density 3 gives a 72 px top
            // margin.
            int padding = getStatusBarHeight();

            // Only RelativeLayout and LinearLayout parents are handled; under any other parent the
            // margin is not set.
            if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = padding;
                view.setLayoutParams(params);
            } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
                params.topMargin = padding;
                view.setLayoutParams(params);
            }
        }
    }

    public void setSideFragmentListener(SelectionCallback listener) {
        sideFragmentListener = listener;
    }

    /**
     * Infers the soft keyboard from layout changes. After each global layout it compares the root
     * height with the visible window frame, and it reports to the listener only when the
     * shown/hidden state flips. The layout listener is never removed, so it lasts as long as the
     * content view.
     */
    public void addKeyboardListener(KeyboardStateListener listener) {
        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final int baseThresholdDp = 100;
            // The threshold is 148 dp from API 21 on and 100 dp below it.
            private final int thresholdDp = baseThresholdDp + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
            private final Rect visibleFrame = new Rect();
            private boolean keyboardVisible = false;

            @Override
            public void onGlobalLayout() {
                // At density 2.75, for example, 148 dp becomes 407 px. A gap of at least that
                // between the root height and the visible frame counts as a keyboard.
                int threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        (float) thresholdDp, contentView.getResources().getDisplayMetrics());
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                boolean newKeyboardVisible = (contentView.getRootView().getHeight()
                        - (visibleFrame.bottom - visibleFrame.top)) >= threshold;

                // The state starts as false, so a first layout with no keyboard reports nothing;
                // only changes are passed on.
                if (newKeyboardVisible == keyboardVisible) {
                    Logger.log("Keyboard state", "Ignoring global layout change...");
                    return;
                } else {
                    keyboardVisible = newKeyboardVisible;
                    listener.onKeyboardStateChanged(keyboardVisible);
                }
            }
        });
    }

    /**
     * Sets the status bar colour on API 21 and above, then picks its icon contrast on API 23 and
     * above. Dark mode clears only the light-status-bar bit and keeps the other flags. Light mode
     * replaces every system UI flag with that one bit.
     */
    public void setStatusBarColor(String colorStr) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.parseColor(colorStr));

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                try {
                    if (PrefsHelper.isDarkMode(this)) {
                        getWindow().getDecorView().setSystemUiVisibility(
                                getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    } else {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public void setTextViewColor(TextView txtView, String colorString) {
        if (txtView != null && !MyApplication.getInstance().isBlank(colorString)) {
            txtView.setTextColor(Color.parseColor(colorString));
        }
    }

    /**
     * Null or empty text shows a toast instead of the chooser; otherwise a plain-text share
     * chooser opens.
     */
    public void shareText(String content) {
        if (content == null || content.isEmpty()) {
            showToast(R.string.msg_empty_data);
            return;
        }

        androidx.core.app.ShareCompat.IntentBuilder intentBuilder = new androidx.core.app.ShareCompat.IntentBuilder(this);
        intentBuilder.setType("text/plain").setText(content).setChooserTitle(getString(R.string.select_share_app)).startChooser();
    }

    /**
     * Reports the share through ApiHelper before opening the chooser with the article URL. The
     * report is sent even when the URL is empty and only the toast appears.
     */
    public void shareNews(ItemNews item) {
        ApiHelper.shareArticle(this, item.getId());
        shareText(item.getUrl());
    }

    /**
     * Does nothing unless the session has settings with non-blank share text.
     */
    public void shareApp() {
        AppConfig settings = MyApplication.getInstance().getSession().getSettings();
        if (settings == null) {
            return;
        }

        if (MyApplication.getInstance().isBlank(settings.getShareText())) {
            return;
        }

        ApiHelper.shareApp(this);
        shareText(settings.getShareText());
    }

    public void openComments(ItemNews item) {
        showCommentPanel(item, false);
    }

    /**
     * Adds a new CommentFragment over android.R.id.content. It passes the item under "result" and
     * isFirstTab under "TOP_MARGIN", with a slide-up animation. A null item opens nothing and
     * leaves the flag unchanged.
     */
    public void showCommentPanel(ItemNews item, boolean isFirstTab) {
        if (item == null) {
            return;
        }

        isCommentPanelShown = true;

        commentPanelFragment = new CommentFragment();
        Bundle args = new Bundle();
        args.putParcelable("result", item);
        args.putBoolean("TOP_MARGIN", isFirstTab);
        commentPanelFragment.setArguments(args);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up,
                R.anim.slide_out_up);
        fragmentTransaction.add(android.R.id.content, commentPanelFragment);
        fragmentTransaction.commitAllowingStateLoss();

        if (panelListener != null) {
            panelListener.onPlay();
        }
    }

    /**
     * Opens the replies of one comment over the screen, in the side slot that closeSideFragment and
     * back close.
     */
    public void showSideFragment(ItemNews item, ItemComment comment) {
        // Both the article and the comment are required. With either one null, nothing opens and
        // the listener is not told.
        if (item == null || comment == null) {
            return;
        }

        isSideFragmentShown = true;

        sideFragment = new CommentReplyFragment();
        Bundle args = new Bundle();
        args.putParcelable("result", item);
        args.putParcelable("comment", comment);
        sideFragment.setArguments(args);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_up,
                R.anim.slide_out_up);
        fragmentTransaction.add(android.R.id.content, sideFragment);
        fragmentTransaction.commitAllowingStateLoss();

        if (sideFragmentListener != null) {
            sideFragmentListener.onSelectionChanged(true);
        }
    }

    /**
     * In this variant, touching outside never cancels the dialog; showDialogWithOptions allows it.
     */
    public AppDialog showDialog(boolean isCancelable, String title, String msg, String btnLeft, String btnRight, SwipeCallback listener) {
        return showDialogWithOptions(isCancelable, false, title, msg, btnLeft, btnRight, listener);
    }

    /**
     * Builds the shared message dialog: centred, 90% of screen width, 15 px rounded corners, and
     * an HTML message with tappable links. A blank label hides its button. The left button calls
     * onSwipeLeft and the right one onSwipeRight, each after dismissing. Returns null if the
     * activity is finishing or destroyed; otherwise it returns the dialog, even if show() failed.
     */
    public AppDialog showDialogWithOptions(boolean isCancelable, boolean isCanceledOnTouchOutside, String title, String msg, String btnLeft, String btnRight, SwipeCallback listener) {
        if (isFinishing() || isDestroyed()) {
            return null;
        }

        final AppDialog dialog = new AppDialog(this);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.windowAnimations = R.style.DialogAnimationLeftRight;

        dialog.getWindow().setAttributes(params);

        // requestWindowFeature must come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        dialog.setContentView(R.layout.layout_dialog);

        ScreenSize s = new ScreenSize(this);
        // For example, a 1080 px wide screen gives a 972 px dialog; the height wraps the content.
        dialog.getWindow().setLayout(s.getWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        View layoutRoot = dialog.findViewById(R.id.layoutRoot);
        TextView textTitle = dialog.findViewById(R.id.textTitle);
        TextView textMsg = dialog.findViewById(R.id.textMessage);
        TextView buttonLeft = dialog.findViewById(R.id.buttonLeft);
        TextView buttonRight = dialog.findViewById(R.id.buttonRight);

        // Clipping to the outline makes the children follow the rounded corners that the provider
        // below draws.
        layoutRoot.setClipToOutline(true);
        layoutRoot.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                // The radius is 15 pixels, not dp, so the corners look smaller on denser screens.
                outline.setRoundRect(0, 0, w, h, 15.0f);
            }
        });

        if (!MyApplication.getInstance().isBlank(title)) {
            textTitle.setText(title);
        }
        if (!MyApplication.getInstance().isBlank(msg)) {
            HtmlUtils.setHtmlText(msg, textMsg);
            textMsg.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (MyApplication.getInstance().isBlank(btnLeft)) {
            buttonLeft.setVisibility(View.GONE);
        } else {
            buttonLeft.setText(btnLeft);
            buttonLeft.setVisibility(View.VISIBLE);
        }
        if (MyApplication.getInstance().isBlank(btnRight)) {
            buttonRight.setVisibility(View.GONE);
        } else {
            buttonRight.setText(btnRight);
            buttonRight.setVisibility(View.VISIBLE);
        }

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onSwipeLeft();
                }
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onSwipeRight();
                }
            }
        });

        // show() can throw if the window token is gone. The failure is printed and the built
        // dialog is still returned.
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dialog;
    }

    /**
     * Shows only a Close button with no callback, so tapping it just dismisses.
     */
    public void showNotificationDialog(String msg) {
        showDialog(true, getString(R.string.notification), msg, getString(R.string.close), null, null);
    }

    /**
     * A resource id of 0 stands for no text. For example, btnRightResId 0 passes null, which hides
     * the right button.
     */
    public void showDialogByResIds(boolean isCancelable, int titleResId, int msgResId, int btnLeftResId, int btnRightResId, SwipeCallback listener) {
        showDialog(isCancelable,
                titleResId != 0 ? getString(titleResId) : null,
                msgResId != 0 ? getString(msgResId) : null,
                btnLeftResId != 0 ? getString(btnLeftResId) : null,
                btnRightResId != 0 ? getString(btnRightResId) : null, listener);
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so this screen
     * does not stay open past the message.
     */
    public void showErrorAndFinish(String msg) {
        showDialog(false, getString(R.string.notification), msg, getString(R.string.close), null, new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
                finish();
            }

            @Override
            public void onSwipeRight() {
            }
        });
    }

    /**
     * Opens the channel picker as a bottom-sheet grid. It returns null and shows nothing when the
     * activity is going away, when the picker is already open, or when the session has no channels
     * yet. In that last case it asks ApiHelper to load the channels and shows a wait toast. The
     * given image view is marked selected while the sheet is open.
     */
    public Dialog showChannelListDialog(boolean isCancelable, final ImageView imageView, final ChannelPositionCallback listener) {
        if (isFinishing() || isDestroyed()) {
            return null;
        }
        if (channelDialog != null) {
            return null;
        }

        channelDialog = new AppDialog(this);

        if (channelDialog.getWindow() != null) {
            channelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ArrayList<ItemChannel> channels = MyApplication.getInstance().getSession().getChannels();
        if (channels == null || channels.size() == 0) {
            // Two empty attempts in a row clear ApiHelper.loading and restart the count before the
            // load request; for example, the second tap before channels arrive does this. A
            // non-empty list also resets the count.
            retryCount += 1;
            if (retryCount == 2) {
                ApiHelper.loading = false;
                retryCount = 0;
            }
            ApiHelper.loadHomeChannels(this, null);
            showToast(R.string.msg_progress_waiting);
            // Dropping the half-built dialog keeps the open-once guard from blocking the next tap.
            channelDialog = null;
            return null;
        }
        retryCount = 0;

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = R.style.DialogAnimationListChannel;

        channelDialog.getWindow().setAttributes(params);

        channelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        channelDialog.setCancelable(isCancelable);
        channelDialog.setCanceledOnTouchOutside(isCancelable);
        channelDialog.setContentView(R.layout.layout_list_channel_main_bottom);

        ScreenSize s = new ScreenSize(this);
        channelDialog.getWindow().setLayout(s.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

        AnimatedRecyclerView recyclerView = channelDialog.findViewById(R.id.recyclerView);
        View viewSpaceBottom = channelDialog.findViewById(R.id.viewSpaceBottom);

        // The column count follows the channel count: one channel gives 1 column, two give 2, and
        // three or more give 3.
        int spanCount = 3;
        int count = channels.size();
        if (count == 1) {
            spanCount = 1;
        } else if (count == 2) {
            spanCount = 2;
        }

        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.setHasFixedSize(true);

        int spacing = (int) getResources().getDimension(R.dimen.dimen_20);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing, spanCount));

        ChannelAdapter adapter = new ChannelAdapter(this, channels, false);
        adapter.setListener(new ChannelAdapter.OnChannelClickListener() {
            @Override
            public void onChannelClick(ItemChannel item, int position) {
                channelDialog.dismiss();
                if (listener != null) {
                    listener.onChannelSelected(item, position);
                }
            }
        });
        // Tapping the empty space below the grid closes the sheet too.
        viewSpaceBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                channelDialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);

        // Runs on every dismissal, whether by a pick, a tap on the space, back or an outside
        // touch, so the guard and the image's selected state reset each time.
        channelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                channelDialog = null;
                if (imageView != null) {
                    imageView.setSelected(false);
                }
            }
        });
        if (imageView != null) {
            imageView.setSelected(true);
        }

        try {
            channelDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return channelDialog;
    }

    /**
     * Built the same way as showDialogWithOptions, but with the user dialog layout, a plain-text
     * message and Button widgets. Touching outside never cancels it.
     */
    public Dialog showCustomDialog(boolean isCancelable, String title, String msg, String nameLeft, String nameRight, SwipeCallback listener) {
        if (isFinishing() || isDestroyed()) {
            return null;
        }

        final AppDialog dialog = new AppDialog(this);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.windowAnimations = R.style.DialogAnimationLeftRight;

        dialog.getWindow().setAttributes(params);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(isCancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.layout_dialog_user);

        ScreenSize s = new ScreenSize(this);
        dialog.getWindow().setLayout(s.getWidth() * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);

        View layoutRoot = dialog.findViewById(R.id.layoutRoot);
        TextView textTitle = dialog.findViewById(R.id.textTitle);
        TextView textMsg = dialog.findViewById(R.id.textMessage);
        Button buttonLeft = dialog.findViewById(R.id.buttonLeft);
        Button buttonRight = dialog.findViewById(R.id.buttonRight);
        View viewDivider = dialog.findViewById(R.id.viewDivider);

        layoutRoot.setClipToOutline(true);
        layoutRoot.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                outline.setRoundRect(0, 0, w, h, 15.0f);
            }
        });

        if (!MyApplication.getInstance().isBlank(title)) {
            textTitle.setText(title);
        }
        if (!MyApplication.getInstance().isBlank(msg)) {
            textMsg.setText(msg);
        }

        if (MyApplication.getInstance().isBlank(nameLeft)) {
            buttonLeft.setVisibility(View.GONE);
            // The divider sits between the two buttons, so it is hidden as soon as either button
            // is missing.
            viewDivider.setVisibility(View.GONE);
        } else {
            buttonLeft.setText(nameLeft);
            buttonLeft.setVisibility(View.VISIBLE);
        }
        if (MyApplication.getInstance().isBlank(nameRight)) {
            buttonRight.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        } else {
            buttonRight.setText(nameRight);
            buttonRight.setVisibility(View.VISIBLE);
        }

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onSwipeLeft();
                }
            }
        });
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                if (listener != null) {
                    listener.onSwipeRight();
                }
            }
        });

        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dialog;
    }

    public void showYesDialog(String msg) {
        showCustomDialog(true, getString(R.string.notification), msg, getString(R.string.yes), null, null);
    }

    /**
     * The left button (yes) finishes this activity, and the right one (no) only dismisses. Back
     * and an outside touch also dismiss without finishing.
     */
    public void showExitDialog() {
        showDialogWithOptions(true, true, getString(R.string.notification), getString(R.string.exit_msg), getString(R.string.yes2), getString(R.string.no), new SwipeCallback() {
            @Override
            public void onSwipeLeft() {
                finish();
            }

            @Override
            public void onSwipeRight() {
            }
        });
    }

    /**
     * Focuses the field before asking the input method to show. SHOW_IMPLICIT marks the request as
     * one the user did not make directly.
     */
    public void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Unregisters the action receiver before finishing, so no detail or URL broadcast reaches a
     * closing screen. The reference is cleared only when unregistering succeeds.
     */
    @Override
    public void finish() {
        if (actionReceiver != null) {
            try {
                unregisterReceiver(actionReceiver);
                actionReceiver = null;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.finish();
    }

    public void showLoadingDialog(boolean isCancelable, int titleId, VisibilityCallback listener) {
        showLoading(isCancelable, getString(titleId), listener);
    }

    protected void onAfterAction() {
    }

    /**
     * Handles only the liking direction. The like is reported through ApiHelper the first time an
     * item is liked, and the item is then stored locally. A false isFavorite does nothing.
     */
    public void toggleNewsFavorite(ItemNews item, boolean isFavorite) {
        if (isFavorite) {
            if (!PrefsHelper.isLikedNews(BaseActivity.this, item)) {
                ApiHelper.likeArticle(this, item.getId());
            }
            PrefsHelper.addLikedNews(this, item);
        }
    }

    /**
     * Shows a progress dialog tinted with the theme accent. The first call builds it. Later calls
     * reuse the same Dialog: they hide it if it is visible, then reset cancelability, title text
     * and cancel listener before showing it again. A blank title hides the text, and a cancel
     * calls the listener with true.
     */
    public void showLoading(boolean isCancelable, String title, final VisibilityCallback listener) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog.setCancelable(isCancelable);
            loadingDialog.setCanceledOnTouchOutside(false);

            TextView textMsg = loadingDialog.findViewById(R.id.textMessage);

            if (MyApplication.getInstance().isBlank(title)) {
                textMsg.setVisibility(View.GONE);
            } else {
                textMsg.setText(title);
                textMsg.setVisibility(View.VISIBLE);
            }

            ProgressBar progressBar = loadingDialog.findViewById(R.id.progressBar);
            String mainColor = ThemeConfig.accentColors[ThemeConfig.previousIndex];
            // The accent colour at previousIndex must parse with Color.parseColor, or this call
            // throws.
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(mainColor)));
            // A cancel reaches this caller's listener, not the one the dialog was first built with.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onVisibilityChanged(true);
                    }
                }
            });

            try {
                loadingDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return;
        }

        loadingDialog = new Dialog(this);

        if (loadingDialog.getWindow() != null) {
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(isCancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(R.layout.layout_loading);

        TextView textMsg = loadingDialog.findViewById(R.id.textMessage);

        if (MyApplication.getInstance().isBlank(title)) {
            textMsg.setVisibility(View.GONE);
        } else {
            textMsg.setText(title);
            textMsg.setVisibility(View.VISIBLE);
        }

        ProgressBar progressBar = loadingDialog.findViewById(R.id.progressBar);
        String mainColor = ThemeConfig.accentColors[ThemeConfig.previousIndex];
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(mainColor)));

        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onVisibilityChanged(true);
                }
            }
        });
        try {
            loadingDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores the item under type 3; saveNewsOffline uses type 4 in the same per-type store.
     */
    public void saveNews(ItemNews item, boolean isSave) {
        saveNewsWithType(item, isSave, 3);
    }

    public void showLoadingWaiting(boolean isCancelable, VisibilityCallback listener) {
        showLoadingDialog(isCancelable, R.string.please_waiting, listener);
    }

    /**
     * Adds or removes the item's id in the PrefsHelper list for the given type.
     */
    public void saveNewsWithType(ItemNews item, boolean isSave, int type) {
        if (isSave) {
            PrefsHelper.addNewsIdForType(BaseActivity.this, item, type);
        } else {
            PrefsHelper.removeNewsIdForType(BaseActivity.this, item, type);
        }
    }

    /**
     * Shows a top banner for a live channel that is not yet in the session's channel list. It
     * shows nothing if a listed channel has the same id and description, or if the list is empty.
     * Otherwise it requests a fresh channel load that calls onChannelsChanged when done, locks the
     * session, and shows the banner, whose buttons report to the listener.
     */
    public void showLiveNotify(boolean isVideoShown, ItemChannel item, final ChannelActionCallback listener) {
        if (item == null) {
            return;
        }

        ArrayList<ItemChannel> channels = MyApplication.getInstance().getSession().getChannels();
        if (channels == null || channels.size() == 0) {
            return;
        }

        for (int i = 0; i < channels.size(); i++) {
            ItemChannel channel = channels.get(i);
            // Both id and description must match; a channel with the same id but another
            // description still counts as new.
            if (channel.getId() == item.getId() && channel.getDescription().equals(item.getDescription())) {
                return;
            }
        }

        // Clears ApiHelper.loading before requesting the channels, as showChannelListDialog does
        // after repeated empty attempts.
        ApiHelper.loading = false;

        ApiHelper.loadHomeChannels(this, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, String failMsg) {
                onChannelsChanged();
            }
        });

        // LiveNotifyReceiver unlocks the session again on the next ACTION_NOTIFY_LIVE broadcast it
        // handles.
        MyApplication.getInstance().getSession().setLocked(true);

        final AppDialog dialogNotify = new AppDialog(this);
        if (dialogNotify.getWindow() != null) {
            dialogNotify.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ScreenSize s = new ScreenSize(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        // Zero dim, together with clearing FLAG_DIM_BEHIND below, leaves the screen behind the
        // banner undimmed.
        params.dimAmount = 0.0f;
        params.windowAnimations = R.style.DialogAnimationNotifyLive;

        dialogNotify.getWindow().setAttributes(params);

        dialogNotify.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogNotify.setCancelable(true);
        // Back dismisses the banner, but touching outside it does not.
        dialogNotify.setCanceledOnTouchOutside(false);
        dialogNotify.setContentView(R.layout.layout_notify_live);
        dialogNotify.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogNotify.getWindow().setLayout(s.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);

        TextView textTitle = dialogNotify.findViewById(R.id.textTitle);
        SimpleDraweeView thumbnail = dialogNotify.findViewById(R.id.imageThumbnail);
        ImageView buttonPlay = dialogNotify.findViewById(R.id.buttonPlay);
        ImageView buttonClose = dialogNotify.findViewById(R.id.buttonClose);
        View viewSpaceTop = dialogNotify.findViewById(R.id.viewSpaceTop);
        // The top spacer takes the status-bar height, so the banner's content starts below the
        // status bar. The cast requires viewSpaceTop to sit in a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewSpaceTop.getLayoutParams();
        layoutParams.height = getStatusBarHeight();
        viewSpaceTop.setLayoutParams(layoutParams);

        textTitle.setText(item.getName());
        MyApplication.getInstance().loadFrescoUri(this, thumbnail, item.getTitle());

        // Both click listeners dismiss the banner and call the listener 250 ms later on the main
        // thread.
        buttonClose.setOnClickListener(new LiveNotifyCloseListener(this, dialogNotify, listener, item));
        buttonPlay.setOnClickListener(new LiveNotifyPlayListener(this, dialogNotify, listener, item));

        dialogNotify.show();
    }

    public void saveNewsOffline(ItemNews item, boolean isSave) {
        saveNewsWithType(item, isSave, 4);
    }

    /**
     * Bottom-sheet list of simple parameters with selectPos highlighted. Picking a row moves the
     * highlight, dismisses the sheet and reports the row and its index. A null list returns null,
     * and a null title shows as empty text.
     */
    public AppDialog showSimpleListDialog(String title, ArrayList<ItemSimpleParam> params, int selectPos, final SimpleParamCallback listener) {
        if (params == null) {
            return null;
        }

        final AppDialog dialog = new AppDialog(this);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        ScreenSize s = new ScreenSize(this);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.DialogAnimationBottom;

        dialog.getWindow().setAttributes(layoutParams);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.layout_simple_listview);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = dialog.findViewById(R.id.recyclerView);
        TextView textTitle = dialog.findViewById(R.id.textTitle);

        if (title == null) {
            title = "";
        }
        textTitle.setText(title);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        final SimpleParamAdapter adapter = new SimpleParamAdapter(this, params);
        adapter.setSelectedPosition(selectPos);

        adapter.setOnItemSelectListener(new SimpleParamAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(ItemSimpleParam item, int index) {
                adapter.setSelectedPosition(index);
                adapter.notifyDataSetChanged();

                dialog.dismiss();

                if (listener != null) {
                    listener.onParamSelected(item, index);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        dialog.show();

        return dialog;
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels, and returns 0 when that resource
     * is absent.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId != 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Routes an article to the screen for its type. On MainActivity it first pauses the home
     * fragment's children, and live, tivi and radio items play there as a channel instead of
     * opening a screen. News, infographic and longform open DetailNewsActivity. Video and audio
     * open DetailNewsActivity when their category type is news, and otherwise the video screen
     * chosen by the style setting. Photo opens DetailPhotoActivity, and any other type opens
     * nothing.
     */
    public void openNewsDetail(final ItemNews item) {
        if (item == null || item.getType() == null) {
            return;
        }

        if (this instanceof MainActivity) {
            MainActivity activity = (MainActivity) this;

            Fragment fragment = activity.getCurrentFragment();
            if (fragment instanceof HomeFragment2) {
                ((HomeFragment2) fragment).pauseChildren();
            }

            if (item.getType().equals("live") || item.getType().equals("tivi") || item.getType().equals("radio")) {
                int channelId = 0;

                try {
                    // A non-numeric id is printed and the channel plays with id 0; for example,
                    // "abc" gives 0.
                    channelId = Integer.parseInt(item.getId());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

                // The link fills two constructor slots here, where LiveNotifyReceiver passes null
                // for the first of them.
                activity.playChannel(new ItemChannel(channelId, item.getTitle(), item.getImage(), item.getType(), item.getLink(), "",
                        item.getDescription(), item.getLink()));
                return;
            }
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("result", item);

        Class<?> targetActivity = null;
        if (item.getType().equals("news") || item.getType().equals("infographic") || item.getType().equals("longform")) {
            targetActivity = DetailNewsActivity.class;
        } else if (item.getType().equals("video") || item.getType().equals("audio")) {
            if (item.getCategoryType().equals("news")) {
                targetActivity = DetailNewsActivity.class;
            } else {
                AppConfig settings = MyApplication.getInstance().getSession().getSettings();

                // Style "2" selects DetailVideoBoxActivity. Missing settings or any other style
                // selects DetailVideoCommentActivity.
                targetActivity = settings != null && settings.getStyle().equals("2") ? DetailVideoBoxActivity.class : DetailVideoCommentActivity.class;
            }
        } else if (item.getType().equals("photo")) {
            targetActivity = DetailPhotoActivity.class;
        }

        if (targetActivity != null) {
            // In a premium session, the main screen's current auction fragment is paused before
            // the new screen covers it.
            if (MyApplication.getInstance().getSession().isPremium() && MainActivity.getInstance() != null
                    && MainActivity.getInstance().getAuctionFragment() != null) {
                MainActivity.getInstance().getAuctionFragment().pauseCurrentFragment();
            }
            // Request code 188 marks a detail opened from a notification, and 189 marks any other.
            // The flag is reset so that only this launch uses 188.
            if (fromNotification) {
                setFromNotification(false);
                launchActivityWithBundleForResult(targetActivity, bundle, 188);
            } else {
                launchActivityWithBundleForResult(targetActivity, bundle, 189);
            }
        }
    }

    /**
     * Works only on MainActivity: it switches the pager to page 2 without animation, then plays
     * the channel if that page's fragment is TvTabFragment2. On other screens it does nothing.
     */
    public void openChannel(ItemChannel item) {
        if (item == null) {
            return;
        }

        if (this instanceof MainActivity) {
            MainActivity activity = (MainActivity) this;
            activity.getViewPager().setCurrentItem(2, false);

            Fragment fragment = activity.getCurrentFragment();
            if (fragment instanceof TvTabFragment2) {
                ((TvTabFragment2) fragment).playChannel(item);
            }
        }
    }

    /**
     * Clearing keepReceiverOnStop makes the coming onStop unregister actionReceiver; onResume
     * registers it again when this screen returns.
     */
    public void launchActivity(Class<?> cls, Bundle bundle) {
        keepReceiverOnStop = false;

        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public void showToast(int messageResId) {
        Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
    }

    public void launchActivityForResult(Class<?> activity, int requestCode) {
        keepReceiverOnStop = false;

        Intent intent = new Intent(this, activity);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Concatenating with "" turns a null message into the text "null" instead of failing.
     */
    public void showToastMessage(String message) {
        Toast.makeText(this, "" + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes each result, with its request code unchanged, to every overlay fragment currently up.
     * The panel pair is reached only while isPanelShown is true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (isCommentPanelShown && commentPanelFragment != null) {
            commentPanelFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (isSideFragmentShown && sideFragment != null) {
            sideFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (isPanelShown) {
            if (panelFragment != null) {
                panelFragment.onActivityResult(requestCode, resultCode, data);
            }
            if (secondaryPanelFragment != null) {
                secondaryPanelFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        keepReceiverOnStop = true;

        analytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Releases the live-notify receiver before super.onDestroy. For MainActivity only, by exact
     * class name, it then resets the session's premium flag.
     */
    @Override
    protected void onDestroy() {
        if (liveNotifyReceiver != null) {
            try {
                unregisterReceiver(liveNotifyReceiver);
                liveNotifyReceiver = null;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onDestroy();

        System.gc();

        if (getClass().getCanonicalName().equals(MainActivity.class.getCanonicalName())) {
            MyApplication.getInstance().getSession().setPremium(false);
        }
    }

    /**
     * Back closes the reply panel first, then the comment panel, one per press. With neither up,
     * the key goes to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isSideFragmentShown && sideFragment != null) {
                closeSideFragment();
                return true;
            }
            if (isCommentPanelShown && commentPanelFragment != null) {
                closeCommentPanel();
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // LiveNotifyReceiver reads this flag to ignore live broadcasts while the screen is paused.
        isActivityPaused = true;
    }

    /**
     * Restores keepReceiverOnStop and re-registers the action receiver if onStop or finish
     * released it, before calling super.onResume.
     */
    @Override
    protected void onResume() {
        keepReceiverOnStop = true;

        if (actionReceiver == null) {
            registerActionReceiver();
        }

        super.onResume();

        isActivityPaused = false;

        // onResumeChecks is skipped for SplashActivity, matched by exact class name.
        if (!getClass().getCanonicalName().equals(SplashActivity.class.getCanonicalName())) {
            onResumeChecks();
        }
    }

    public void launchActivityWithBundleForResult(Class<?> activity, Bundle bundle, int requestCode) {
        keepReceiverOnStop = false;

        Intent intent = new Intent(this, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Unregisters actionReceiver only when a launch helper has cleared keepReceiverOnStop since
     * the last onResume. Stopping for any other reason keeps it registered.
     */
    @Override
    protected void onStop() {
        if (!keepReceiverOnStop) {
            if (actionReceiver != null) {
                try {
                    unregisterReceiver(actionReceiver);
                    actionReceiver = null;
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        super.onStop();
    }

    /**
     * Logs a screen_view analytics event with the given name and this activity's canonical class
     * name.
     */
    public void setScreenName(String screenName) {
        if (analytics == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, getClass().getCanonicalName());
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
    }

    /**
     * Flags 0 hide the keyboard whether it was shown implicitly or explicitly, using the field's
     * window token.
     */
    public void hideKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void unlockDrawer() {
        if (findViewById(R.id.drawerLayout) == null) {
            return;
        }

        if (drawerLayout == null) {
            drawerLayout = findViewById(R.id.drawerLayout);
        }
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Hides the loading dialog but keeps the object, so showLoading reuses it next time.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hook called after the channel list changes: from the load that showLiveNotify starts, and
     * from LiveNotifyReceiver when it drops live channels. It is empty here.
     */
    public void onChannelsChanged() {

    }

    /**
     * Registers at most one live-notify receiver for this activity. Later calls keep the first
     * receiver, even if they pass another listener or isVideoShown value.
     */
    public void registerLiveNotifyReceiver(boolean isVideoShown, ChannelActionCallback listener) {
        if (liveNotifyReceiver != null) {
            return;
        }

        liveNotifyReceiver = new LiveNotifyReceiver(this, isVideoShown, listener);

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("ACTION_NOTIFY_LIVE");
        ContextCompat.registerReceiver(this, liveNotifyReceiver, actionFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public boolean isCommentPanelOpen() {
        return isCommentPanelShown;
    }

    /**
     * Keeps the display on while this window is visible, until allowScreenSleep clears the flag.
     */
    public void keepScreenOn() {
        Logger.log("CHECK_KEEP_SCREEN", "keepScreenOn");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void loadBackgroundNew(int resId) {
        View imageBgMain = findViewById(R.id.imageBgMainNew);

        if (imageBgMain instanceof ImageView) {
            MyApplication.getInstance().loadResource(this, resId, (ImageView) imageBgMain);
        }
    }

    /**
     * Shows the logo from settings only when the view, the settings and a non-blank URL all exist.
     * Otherwise the view keeps the visibility its layout gave it.
     */
    public void loadActionBarLogo() {
        ImageView imageView = findViewById(R.id.imageLogoActionbar);
        if (imageView == null) {
            return;
        }

        AppConfig settings = MyApplication.getInstance().getSession().getSettings();
        if (settings == null) {
            return;
        }
        if (MyApplication.getInstance().isBlank(settings.getLogoUrl())) {
            return;
        }

        MyApplication.getInstance().loadImageImmediate(this, imageView, settings.getLogoUrl());
        imageView.setVisibility(View.VISIBLE);
    }

    private void onResumeChecks() {
    }

    /**
     * addKeyboardListener calls this with true when the keyboard appears and false when it goes
     * away.
     */
    public interface KeyboardStateListener {
        void onKeyboardStateChanged(boolean isKeyboardShown);
    }
}
