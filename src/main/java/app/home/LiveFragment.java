/*
 * Hosts a live-stream screen: a video player fragment sized to a 16:9 frame on top, and below it a
 * resizable web sheet that loads the channel's page for signed-in users. Nothing is set up when
 * the view is created; selectTab binds views, reads the channel from the arguments, sizes the
 * layout and then calls updateLoginState, which creates the player and either shows the login
 * prompt or loads the page. The web page's file inputs are served through FileChooserChromeClient,
 * which builds camera, gallery or recorder choosers, asks for runtime permissions and parks the
 * page's callback until onActivityResult returns the picked or captured file. A drag handle
 * toggles the sheet between its measured height and nearly full screen height with a short
 * animation.
 */
package app.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import app.callback.ClickCallback;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.activity.MainActivity;
import vn.galnodex.longan.activity.user.UserLoginActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.app.Logger;
import vn.galnodex.longan.model.ItemChannel;
import vn.galnodex.longan.model.ItemHomeCategory;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.util.MyWebview;
import vn.galnodex.longan.util.ScreenSize;
import vn.galnodex.longan.util.VideoChromeClient;

/**
 * Owners drive it through selectTab, setChannel, stopPlayer, resumePlayer and collapseBottomSheet;
 * selectTab must run at least once before setChannel, since setChannel relies on the views bound
 * there.
 */
public class LiveFragment extends Fragment {
    private View rootView;

    private String title = "";
    private String contentType = "";
    /**
     * Taken from channel.getUrl() in initPlayer; resumePlayer does nothing while it is blank.
     */
    private String playLink;

    private boolean showCloseButton;
    /**
     * Turned on by the first selectTab call and never turned off here, so later calls only resume
     * the player.
     */
    private boolean tabSelected = false;
    // Callback when view is created
    private ClickCallback readyCallback;
    // Whether this tab is currently selected
    public boolean isTabSelected() {
        return tabSelected;
    }
    /**
     * Passed unchanged to PlayerFragment under "TAB_TAG".
     */
    private String tabTag;
    // Run play video immediately or not ?
    private boolean runPlayOnStart;

    private RelativeLayout requireLoginLayout;
    private TextView loginButton;
    // Statusbar + tab_main height
    private int topSpaceHeight = 0;

    // Player
    private PlayerFragment playerFragment;
    private FrameLayout playerContainer;
    /**
     * Pushed to the player 200 ms after it is created, in initPlayer.
     */
    private boolean autoPlay = true;


    // Bottom sheet
    private RelativeLayout interactiveLayout;
    /**
     * Recorded once, after the handle's first layout pass.
     */
    int draggablePointHeight = 0;
    /**
     * Updated only when the toggle animation ends, so a toggle during a running animation still
     * reads the old state.
     */
    private boolean sheetExpanded = false;

    // Api
    private ApiClient streamService;

    // Channel object
    private ItemChannel channel;

    // Web view
    private MyWebview webView;
    private ProgressBar progressBar;
    /**
     * Holds at most one pending page callback; it is cleared after onActivityResult answers it or
     * the chooser fails to start.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Output target for a camera or recorder capture; onActivityResult uses it when the result
     * intent carries no data URI, then clears it.
     */
    private Uri captureUri;
    /**
     * Request codes keep chooser results apart from the login result (401) in onActivityResult.
     */
    private int fileChooserRequestCode = 3001;
    private int legacyChooserRequestCode = 3002;

    private int storagePermissionRequestCode = 2001;
    private int audioPermissionRequestCode = 2002;
    /**
     * Media types chosen by createChooserIntent; 0 means none, which needs no permission.
     */
    private int typeImage = 1;
    private int typeVideo = 2;
    private int typeAudio = 3;
    /**
     * Requested together whenever an image or video chooser lacks either permission.
     */
    private String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    /**
     * Collapsed sheet height, measured once by setBottomSheetHeight and used as the lower end of
     * the toggle.
     */
    private int sheetWebviewHeight = 0;
    private int playerHeight = 0;

    // Bottom sheet height is set only once
    private boolean sheetHeightSet = false;


    /**
     * Sets up the web view's clients and settings, then loads the channel's category URL, with the
     * user's access token appended when a session user exists.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {
        String url = channel.getCategory();

        // Without a network nothing is loaded and the progress bar keeps whatever visibility
        // updateLoginState gave it.
        if (!MyApplication.getInstance().isNetworkAvailable()) {
            return;
        }

        // No url to load
        if (MyApplication.getInstance().isBlank(url)) {
            progressBar.setVisibility(View.GONE);
            return;
        }

        // The web view may have been hidden by updateLoginState for a signed-out user, so it is
        // shown again here.
        webView.setVisibility(View.VISIBLE);
        // The progress bar follows page loads: shown when a page starts, hidden when it finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
        });

        // This client grants media permissions to the channel's own origin and builds the file
        // choosers for upload inputs.
        webView.setWebChromeClient(new FileChooserChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Cookie acceptance is global to CookieManager, not to this web view.
        CookieManager mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);

        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        // Mixed content mode and third-party cookies exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Logged without the access token
        String logUrl = url;
        ItemUser userData = MyApplication.getInstance().getSession().getUser();
        // The token is added as a query string, so the category URL is expected to carry no query
        // of its own; logUrl keeps the URL without it.
        if (userData != null) {
            url += "?access_token=" + userData.getAccessToken();
        }

        Logger.log("webviewUrl", logUrl);

        webView.loadUrl(url);
        webView.requestFocus(View.FOCUS_DOWN);
    }


    /**
     * Makes the sheet fill the on-screen gap between the view just below the player and the bottom
     * marker view, and records that gap as the collapsed height.
     */
    private void setBottomSheetHeight(ScreenSize size, int heightPlayer) {
        // Runs once per fragment; later initPlayer calls from setChannel keep the first
        // measurement.
        if (sheetHeightSet) {
            return;
        }

        sheetHeightSet = true;

        int statusBarHeight = ((BaseActivity)requireActivity()).getStatusBarHeight();

        View topView = rootView.findViewById(R.id.viewBelowPlayer);
        int[] topViewLocation = new int[2];
        // Screen positions are only meaningful after those views have been laid out; before that
        // both Y values can be 0 and the sheet would get a height of 0.
        topView.getLocationOnScreen(topViewLocation);
        int topViewY = topViewLocation[1];

        View bottomView = rootView.findViewById(R.id.viewBottom);
        int[] bottomViewLocation = new int[2];
        bottomView.getLocationOnScreen(bottomViewLocation);
        int bottomViewY = bottomViewLocation[1];

        Logger.log("setLayoutBottomSheetHeight_check", topViewY + " _ " + bottomViewY);

        // For example, with the top view at Y 700 and the bottom marker at Y 2200, the sheet gets
        // 1500 pixels.
        int distance = bottomViewY - topViewY;
        Logger.log("initPlayer", " frameLayout distance = " + distance + " _ heightPlayer = " + heightPlayer + " _ statusBarHeight = " + statusBarHeight);

        // sheet webview height
        sheetWebviewHeight = distance;

        // set height
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) interactiveLayout.getLayoutParams();
        params.height = distance;
        interactiveLayout.setLayoutParams(params);

        Logger.log("webviewUrl", "playerHeight = " + playerHeight + " __ bottomSheetWebviewHeight = " + sheetWebviewHeight);
    }

    /**
     * Animates the sheet between its collapsed height and the screen height minus topSpaceHeight,
     * in whichever direction sheetExpanded calls for.
     */
    private void toggleBottomSheet() {
        if (interactiveLayout == null) {
            return;
        }

        ScreenSize size = new ScreenSize(requireActivity());

        // Full screen height minus top space
        int max = size.getHeight() - topSpaceHeight;
        int min = sheetWebviewHeight;

        // For example, on a 2400-pixel screen with 250 pixels of top space and a 1500-pixel sheet,
        // a collapsed sheet grows to 2150 and an expanded one shrinks back to 1500.
        int endHeight = sheetExpanded ? min : max;

        // Starting from the measured height lets the animation start from wherever the sheet
        // currently is.
        ValueAnimator va = ValueAnimator.ofInt(interactiveLayout.getMeasuredHeight(), endHeight);
        // Each frame rewrites the layout height, which triggers a new layout pass.
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = interactiveLayout.getLayoutParams();
                layoutParams.height = value;
                interactiveLayout.setLayoutParams(layoutParams);
            }
        });

        // The state flag is derived from the target height rather than flipped, so it stays
        // correct even if both heights happen to be equal.
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Ex: existing height = max, it set to min
                // >>> sheetExpanded = false

                // existing height = min and it set to max
                // >>> sheetExpanded = true;
                sheetExpanded = endHeight == max;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });

        // The sheet resizes over 250 ms.
        va.setDuration(250);
        va.start();
    }

    /**
     * Full-screen video from the page is handled by VideoChromeClient; this subclass adds
     * permission grants and file choosing.
     */
    public class FileChooserChromeClient extends VideoChromeClient {
        // Full-screen video from the page is handled by VideoChromeClient.
        FileChooserChromeClient() {
            // Needs the fragment to be attached when the client is built, since requireActivity
            // throws otherwise.
            super(requireActivity());
        }

        // For Android 5.0
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            Logger.log("MyWebChromeClient", "onPermissionRequest");
            // Resources such as camera or microphone are granted only when the request comes from
            // the same scheme, host and port as the channel page; other origins go to the base
            // class.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isChannelOrigin(request.getOrigin())) {
                request.grant(request.getResources());
                return;
            }

            super.onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            super.onPermissionRequestCanceled(request);
        }

        // For Android 5.0+
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The accept types come straight from the page's input element.
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            Intent intent = fileChooserParams.createIntent();

            // The first accept type that yields an intent wins; a null result means a permission
            // request was started, and the loop moves on to the next type.
            for (int i = 0; i < acceptTypes.length; i++) {
                String acceptType = acceptTypes[i];
                Logger.log("acceptType_" + i, "" + acceptType);
                // Replaces the platform's own intent, so createIntent's result is used only when
                // the page sends no accept types.
                intent = createChooserIntent(acceptType);
                if (intent != null) {
                    break;
                }
            }

            // Returning false tells the WebView no chooser is shown, and it keeps the page's
            // callback itself.
            if (intent == null) {
                return false;
            }

            // A previous, still-open request is answered with null first, so the page is not left
            // waiting on it.
            if (LiveFragment.this.filePathCallback != null) {
                LiveFragment.this.filePathCallback.onReceiveValue(null);
                LiveFragment.this.filePathCallback = null;
            }

            LiveFragment.this.filePathCallback = filePathCallback;

            try {
                // The result arrives in the fragment's onActivityResult under
                // fileChooserRequestCode.
                startActivityForResult(intent, fileChooserRequestCode);
                return true;
            } catch (ActivityNotFoundException e) {
                // No activity can handle the chooser, so the callback is dropped and false hands
                // it back to the WebView.
                LiveFragment.this.filePathCallback = null;
                ((BaseActivity) requireActivity()).showToast(R.string.msg_not_found_task);
                return false;
            }
        }
    }

    /**
     * Compares only scheme, host and port with the channel's category URL; a URL with an explicit
     * port 8443 against an origin with no port gives 8443 versus -1, which does not match.
     */
    private boolean isChannelOrigin(Uri origin) {
        if (origin == null || channel == null || MyApplication.getInstance().isBlank(channel.getCategory())) {
            return false;
        }
        Uri page = Uri.parse(channel.getCategory());
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(page.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(page.getHost())
                && origin.getPort() == page.getPort();
    }

    /**
     * True when every result is PERMISSION_GRANTED; an empty result array, as when the request was
     * interrupted, counts as granted.
     */
    private boolean allGranted(int[] grantResults, String[] permissions) {
        boolean granted = true;

        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        return granted;
    }

    /**
     * Maps an accept type to a chooser by substring: "image" gives camera and gallery, "camera"
     * gives video capture and gallery, "audio" gives recorder and audio picker, and anything else
     * gives a plain content picker.
     */
    private Intent createChooserIntent(String contentType) {
        Intent pickIntent;
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        int type = 0;

        // Checks are ordered, so a type containing both "image" and "audio" is treated as image.
        if (contentType.contains("image")) {
            type = typeImage;
        } else if (contentType.contains("camera")) {
            type = typeVideo;
        } else if (contentType.contains("audio")) {
            type = typeAudio;
        }

        // When a permission is missing this starts the request and returns null; the user has to
        // trigger the upload again once permission is granted.
        boolean isReady = ensurePermission(type);
        if (!isReady) {
            return null;
        }

        if (contentType.contains("image")) {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("image/*");

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Each capture chooser replaces captureUri, so only the last built chooser's target is
            // kept.
            captureUri = createOutputUri(typeImage);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // These appear as extra entries next to the main content picker in the system chooser.
            Intent[] intentArray = {cameraIntent, intentGallery};
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        } else if (contentType.contains("camera")) {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("video/*");

            Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            captureUri = createOutputUri(typeVideo);
            videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
            Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent[] intentArray = {videoIntent, intentGallery};
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        } else if (contentType.contains("audio")) {
            pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.setType("audio/*");

            Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            captureUri = createOutputUri(typeAudio);
            audioIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);

            // Only this branch uses a second picker that is not a gallery pick.
            Intent audioSelectionIntent = new Intent();
            audioSelectionIntent.setType("audio/*");
            audioSelectionIntent.setAction(Intent.ACTION_GET_CONTENT);

            Intent[] intentArray = {audioIntent, audioSelectionIntent};
            chooserIntent.putExtra(Intent.EXTRA_INTENT, pickIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        } else {
            // Replaces the chooser wrapper with a direct picker that has no MIME type set.
            chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.select_task));
        }

        return chooserIntent;
    }

    /**
     * Returns true when the type needs nothing or its permissions are already held; otherwise it
     * starts the matching request, with the result reported in onRequestPermissionsResult.
     */
    private boolean ensurePermission(int type) {
        boolean isReady = true;

        if (type == typeImage || type == typeVideo) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                isReady = false;
                // Both permissions are asked for again even if only one is missing.
                requestPermissions(requiredPermissions, storagePermissionRequestCode);
            }
        } else if (type == typeAudio) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                isReady = false;
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, audioPermissionRequestCode);
            }
        }
        return isReady;
    }

    /**
     * Builds a FileProvider URI for a new file in a folder named after the app, with spaces
     * removed, under external storage; the file name is a type prefix plus the current time in
     * milliseconds, such as Img_<millis>.jpg.
     */
    private Uri createOutputUri(int type) {
        String fileName = "";
        String appName = getString(R.string.app_name).replace(" ", "");

        File sdDir = Environment.getExternalStorageDirectory();
        File appDir = new File(sdDir.getAbsolutePath() + "/" + appName + "/");

        // The return value of mkdirs is ignored; if the folder cannot be made, the capture app may
        // fail to write.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        if (type == typeImage) {
            fileName = "Img_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() + ".jpg";
        } else if (type == typeVideo) {
            fileName = "Video_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() + ".mp4";
        } else if (type == typeAudio) {
            fileName = "Audio_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis() + ".m4a";
        } else {
            fileName = "Noname_" + Calendar.getInstance(Locale.ENGLISH).getTimeInMillis();
        }

        String pathFileSave = appDir.getAbsolutePath() + "/" + fileName;
        // The authority must match a provider declared as the package name plus ".fileprovider".
        return FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", new File(pathFileSave));
    }

    // Check item, update screen
    private void updateLoginState() {
        // Rebuilds the player first, then picks the login prompt or the web page, depending on
        // whether the session has a user.
        ItemUser userData = MyApplication.getInstance().getSession().getUser();

        // Init player first
        initPlayer();

        if (userData == null) {
            requireLoginLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } else {
            requireLoginLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            loadWebView();
        }
    }

    /**
     * Reads the channel and display flags from the arguments and starts the whole setup; an
     * ItemChannel is used as is, while an ItemHomeCategory is converted to one.
     */
    private void initFromArguments() {
        Bundle bundle = getArguments();

        if (bundle == null) {
            return;
        }

        // Both supported types arrive under the same "result" key; any other Parcelable leaves
        // channel unchanged.
        Parcelable parcelable = bundle.getParcelable("result");

        if (parcelable == null) {
            return;
        }

        if (parcelable instanceof ItemHomeCategory) {
            ItemHomeCategory homeCategory = (ItemHomeCategory) parcelable;
            // The category's link fills two constructor slots and its id is also passed as text.
            channel = new ItemChannel(
                    homeCategory.getId(),
                    homeCategory.getTitle(),
                    homeCategory.getImage(),
                    homeCategory.getType(),
                    homeCategory.getLink(),
                    homeCategory.getId() + "",
                    homeCategory.getUrl(),
                    homeCategory.getLink()
            );
        } else if (parcelable instanceof ItemChannel) {
            channel = (ItemChannel) parcelable;
        }

        // With no channel, the sizing, player, login button and drag handle are all skipped.
        if (channel == null) {
            return;
        }

        // The container's id becomes the channel id, so fragment transactions can target this
        // particular container even when several of these fragments exist.
        playerContainer.setId(channel.getId());
        tabTag = bundle.getString("TAB_TAG");
        // These flags are forwarded to PlayerFragment in initPlayer.
        runPlayOnStart = bundle.getBoolean("IS_RUN_PLAY");
        showCloseButton = bundle.getBoolean("IS_SHOW_CLOSE_BUTTON", false);

        boolean isShowTopSpace = bundle.getBoolean("IS_SHOW_TOP_SPACE");
        Logger.log("LiveStr", "isShowTopSpace = " + isShowTopSpace);

        // Reserve status bar height on top
        if (isShowTopSpace) {
            View view = rootView.findViewById(R.id.viewTopSpaceStatusbar);

            topSpaceHeight = ((BaseActivity)requireActivity()).getStatusBarHeight();

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = topSpaceHeight;
            view.setLayoutParams(layoutParams);
        }

        // Inside MainActivity the main tab bar height is added, so the expanded sheet stops below
        // it; for example, a 60-pixel status bar plus a 150-pixel tab bar gives 210.
        if (requireActivity() instanceof MainActivity) {
            int tabMainHeight = getResources().getDimensionPixelSize(R.dimen.tab_main_height);
            topSpaceHeight = topSpaceHeight + tabMainHeight;
        }

        Logger.log("LiveStr", "topSpaceHeight = " + topSpaceHeight);

        // Must come after topSpaceHeight is final, since initPlayer sizes things from the screen.
        updateLoginState();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerFragment != null) {
                    playerFragment.pause();
                }

                // The player is paused first so playback does not continue behind the login
                // screen; the result arrives as request code 401.
                startActivityForResult(new Intent(requireActivity(), UserLoginActivity.class), 401);
            }
        });

        // Wired last, so the handle does nothing for an argument set with no channel.
        setupDragHandle();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupDragHandle() {
        View dragHandle = rootView.findViewById(R.id.viewDraggablePoint);
        ViewTreeObserver viewTreeObserver = dragHandle.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so the height is read only once.
                dragHandle.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Keep the handle's height
                draggablePointHeight = dragHandle.getHeight();

                Logger.log("setOnTouchListener", "viewDraggablePointHeight = " + draggablePointHeight);
            }
        });

        // A tap, not a drag, toggles the sheet.
        dragHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBottomSheet();
            }
        });
    }

    /**
     * Sizes the player container to 16:9 of the screen width, fixes the sheet height once, then
     * adds a new PlayerFragment carrying the channel's play link and flags.
     */
    private void initPlayer() {
        if (requireActivity() == null) {
            return;
        }

        playLink = channel.getUrl();
        Logger.log("LiveStreamFragment_initPlayer", "linkPlay = " + playLink);

        // Player height
        ScreenSize size = new ScreenSize(requireActivity());
        // Integer math rounds down: a 1080-pixel width gives 9720 / 16 = 607 pixels.
        int heightPlayer = size.getWidth() * 9 / 16;

        // Do this: view height = height >> make view visible
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
        params.height = heightPlayer;
        playerContainer.setLayoutParams(params);
        playerContainer.setVisibility(View.VISIBLE);


        // Keep playerHeight
        playerHeight = heightPlayer;

        // Run after the container height is set, though the new height only affects positions
        // after the next layout pass.
        setBottomSheetHeight(size, heightPlayer);

        // Player
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        // A new player is created on every call, including each setChannel.
        playerFragment = new PlayerFragment();
        Bundle bundle = new Bundle();

        bundle.putString("TAB_TAG", tabTag);
        bundle.putString("result", playLink);
        bundle.putString("type", contentType);
        bundle.putBoolean("isTabSelected", tabSelected);
        bundle.putBoolean("isLiveStream", true);
        bundle.putBoolean("IS_CHECK_SHOW_ADS", false);
        bundle.putInt("FRAME_PLAYER_HEIGHT", heightPlayer);
        bundle.putBoolean("IS_RUN_PLAY", runPlayOnStart);
        bundle.putBoolean("IS_SHOW_CLOSE_BUTTON", showCloseButton);

        playerFragment.setArguments(bundle);
        transaction.add(playerContainer.getId(), playerFragment);
        // State-loss commit lets this run even after the activity has saved its state.
        transaction.commitAllowingStateLoss();

        // Apply auto play after 200 ms
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Assumes playerFragment still refers to the player created above when the 200 ms
                // delay ends.
                playerFragment.setAutoPlay(autoPlay);
            }
        }, 200L);
    }

    /**
     * Needs rootView, so it runs only from selectTab once onCreateView has produced a view.
     */
    private void bindViews() {
        interactiveLayout = rootView.findViewById(R.id.layoutInteractive);
        requireLoginLayout = rootView.findViewById(R.id.layoutRequireLogin);
        loginButton = rootView.findViewById(R.id.buttonLogin);
        webView = rootView.findViewById(R.id.webView);
        progressBar = rootView.findViewById(R.id.progressBar);
        playerContainer = rootView.findViewById(R.id.frameLayout);

        webView.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.bg_default_livestream));
    }


    // For auto play / pause video
    public void stopPlayer() {
        if (playerFragment != null) {
            playerFragment.pause();
        }
    }

    // For auto play / pause video
    public void resumePlayer() {
        // Passes the current tab state before resuming; nothing happens until a player and a play
        // link exist.
        if (playerFragment != null && !MyApplication.getInstance().isBlank(playLink)) {
            playerFragment.setTabSelected(tabSelected);
            playerFragment.resumePlayer();
        }
    }

    public void setTabTag(String tabTag) {
        this.tabTag = tabTag;
    }

    public void setReadyCallback(ClickCallback readyCallback) {
        this.readyCallback = readyCallback;
    }

    /**
     * Handles the login result (401) and file chooser results; on Lollipop and later, any other
     * request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 401) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful login is marked in the session here, before the prompt is hidden
                // and the page loaded.
                MyApplication.getInstance().getSession().setLoggedIn(true);

                requireLoginLayout.setVisibility(View.GONE);

                if (playerFragment != null) {
                    resumePlayer();
                }

                // The session user is read again here, so the access token is appended once the
                // login screen has stored a user.
                loadWebView();
            }

            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == fileChooserRequestCode) {
                if (filePathCallback == null) {
                    return;
                }
                // Capture apps often return no intent, so an empty one is built to carry the
                // capture URI.
                if (data == null) {
                    data = new Intent();
                }
                // A picked file's URI takes precedence; the capture target is used only when no
                // data URI came back.
                if (captureUri != null && data.getData() == null) {
                    data.setData(captureUri);
                }
                // parseResult gives null for a cancelled result, which tells the page nothing was
                // chosen.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                filePathCallback = null;
                captureUri = null;
            }
        } else if (requestCode == legacyChooserRequestCode) {
            // Before Lollipop, the single-URI callback is answered with null on cancel or when no
            // data is returned.
            if (uploadMessage == null) {
                return;
            }
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        } else {
            ((BaseActivity) requireActivity()).showToast(R.string.msg_error_choose_file);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a container no view is created, rootView stays null and the ready callback never
        // fires.
        if (container == null) {
            return null;
        }


        rootView = inflater.inflate(R.layout.fragment_livestream, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending API work is cancelled along with pausing the player.
        if (streamService != null) {
            streamService.cancel();
        }

        stopPlayer();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only a denial is reported; a grant does not reopen the chooser.
        if (requestCode == storagePermissionRequestCode || requestCode == audioPermissionRequestCode) {
            boolean granted = allGranted(grantResults, permissions);
            if (!granted) {
                ((BaseActivity) requireActivity()).showToast(R.string.msg_require_accept_permission);
            }
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets selectTab finish setup when it ran before the view existed.
        if (readyCallback != null) {
            readyCallback.onClick();
        }
    }

    public void selectTab() {
        if (!tabSelected) {
            tabSelected = true;

            // The 200 ms delay gives the tab time to appear before the view is measured in
            // setBottomSheetHeight.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the view is not created yet, the setup waits for onViewCreated through
                    // the ready callback.
                    if (rootView == null) {
                        setReadyCallback(new ClickCallback() {
                            @Override
                            public void onClick() {
                                bindViews();
                                initFromArguments();
                            }
                        });

                        return;
                    }

                    bindViews();
                    initFromArguments();
                }
            }, 200);

        } else {
            // Later selections only resume the existing player.
            resumePlayer();
        }
    }

    public PlayerFragment getPlayerFragment() {
        return playerFragment;
    }

    public void setChannel(ItemChannel channel) {
        // The old player is released and reset before updateLoginState adds a new one for the new
        // channel.
        if (playerFragment != null) {
            playerFragment.release();
            playerFragment.reset();
        }

        this.channel = channel;

        updateLoginState();

    }


    /**
     * Returns true when an expanded sheet was collapsed, so a back press can be handled here; the
     * flag flips only after the 250 ms animation ends.
     */
    public boolean collapseBottomSheet() {
        if (sheetExpanded) {
            toggleBottomSheet();
            return true;
        }

        return false;
    }
}
