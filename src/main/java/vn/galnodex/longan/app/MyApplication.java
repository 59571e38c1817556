/*
 * An Android application class that sets up the Glide and Fresco image libraries at startup and
 * holds app-wide state: the session, token, user agent, debug flag, screen size and cached version
 * code. onCreate stores the application context and this object before anything else, so the
 * methods that read appContext (getInstance after clearInstance, isNetworkAvailable, getBaseUrl)
 * work only after onCreate has run. Memory-trim callbacks from the system go to the same registry
 * object that initFresco hands to Fresco, so each trim reaches Fresco's pipeline. The remaining
 * methods wrap Glide requests with fixed priorities, placeholders and transforms, plus one Fresco
 * URI load.
 */
package vn.galnodex.longan.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

import vn.galnodex.longan.R;
import vn.galnodex.longan.util.MemoryTrimRegistry;
import vn.galnodex.longan.util.ScreenSize;

public class MyApplication extends MultiDexApplication {

    /**
     * Receives the loaded drawable, or null when the load is cleared.
     */
    @FunctionalInterface
    public interface DrawableCallback {
        void onDrawableLoaded(Drawable drawable);
    }

    /**
     * Receives the loaded bitmap, or null when the load is cleared or fails.
     */
    @FunctionalInterface
    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    /**
     * Eagerly set to a plain instance until onCreate replaces it with the framework-created object,
     * which methods that use "this" as a Context need.
     */
    private static MyApplication instance = new MyApplication();

    /**
     * Set only in onCreate; until then, methods that read it would get null.
     */
    private static Context appContext;

    /**
     * Null until setCustomUserAgent is called, and getUserAgent falls back to defaultKey while it
     * is null.
     */
    private String customUserAgent;
    private String defaultKey = "YOUR_DEFAULT_KEY";

    /**
     * Created lazily by getSession and dropped by clearInstance, so the next getSession after a
     * clear returns a new, empty SessionData.
     */
    private SessionData session;
    private ScreenSize screenSize;
    private boolean debugMode = false;

    private String token = "";

    /**
     * The same registry is passed to Fresco in initFresco and trimmed in onTrimMemory, which is
     * how system memory pressure reaches Fresco's caches.
     */
    private final MemoryTrimRegistry memoryTrimRegistry = new MemoryTrimRegistry();

    /**
     * Caches the version code; 0 means it has not been read yet, so getVersionCode looks it up
     * again.
     */
    private int versionCode = 0;

    /**
     * Drops Fresco's memory and disk caches; onTrimMemory calls this only for the running-low
     * levels.
     */
    private void clearImageCaches() {
        Fresco.getImagePipeline().clearCaches();
    }

    /**
     * Double-checked creation only runs after clearInstance() has set the field to null, and it
     * then takes the framework-created application again (appContext, set in onCreate).
     */
    public static MyApplication getInstance() {
        if(instance == null) {
            synchronized(MyApplication.class) {
                if (instance == null) instance = (MyApplication) appContext;
            }
        }

        return instance;
    }

    private void initFresco() {
        // The quotas are in bytes, so 30 * 1024 * 1024 = 31,457,280. Fresco uses the mid and low
        // quotas when the device is short of disk space.
        int DISK_MAX_QUOTA = 30 * 1024 * 1024; // 30M
        int DISK_MID_QUOTA = 20 * 1024 * 1024; // 20M
        int DISK_LOW_QUOTA = 10 * 1024 * 1024; // 10M

        DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(this)
                .setMaxCacheSize(DISK_MAX_QUOTA)
                .setMaxCacheSizeOnLowDiskSpace(DISK_MID_QUOTA)
                .setMaxCacheSizeOnVeryLowDiskSpace(DISK_LOW_QUOTA).build();

        // Downsampling decodes large images at a reduced size. RGB_565 stores 2 bytes per pixel
        // instead of 4, with no alpha channel, which halves bitmap memory.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setDownsampleEnabled(true) // <-- enable downsample
                .setResizeAndRotateEnabledForNetwork(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565) // <-- smaller size bitmap config
                .setMainDiskCacheConfig(diskCacheConfig)
                .setMemoryTrimmableRegistry(memoryTrimRegistry)
                .build();
        // Must run before any SimpleDraweeView is used, which is why onCreate calls it at startup.
        Fresco.initialize(this, config);
    }

    public void setCustomUserAgent(String userAgent) {
        customUserAgent = userAgent;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * After this, getInstance takes appContext again, and getSession creates a fresh session.
     */
    public void clearInstance() {

        if (instance != null) {
            instance = null;
        }

        if (session != null) {
            session = null;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded by the time startup code runs.
        MultiDex.install(this);
    }

    /**
     * Uses the display density of the given context; for example, 8 dp at density 2.0 gives 16.0
     * px.
     */
    public float dpToPx(Context context, int valueInDp) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, r.getDisplayMetrics());
    }

    public String getDefaultKey() {
        return defaultKey;
    }

    public String getToken() {
        return token;
    }

    public SessionData getSession() {
        if (session == null) {
            session = new SessionData();
        }
        return session;
    }

    public ScreenSize getScreenSize() {
        return screenSize;
    }

    public String getUserAgent() {
        return customUserAgent == null ? defaultKey : customUserAgent;
    }

    /**
     * Returns the cached value once it is positive; while the lookup fails or yields 0, each call
     * repeats it.
     */
    public int getVersionCode(Context context) {
        if (versionCode > 0) return versionCode;

        versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (packageInfo == null) return versionCode;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }

        return versionCode;
    }

    /**
     * True for null, "" and whitespace-only strings such as "  ".
     */
    public boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // If the service is unavailable, the network is assumed to be present rather than reported
        // missing.
        if(connectivityManager == null) return true;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // True only when an active network exists and reports itself connected.
        return !(networkInfo == null || !networkInfo.isConnected());
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These assignments come first because getInstance, getBaseUrl and isNetworkAvailable
        // depend on them.
        appContext = getApplicationContext();
        instance = this;
        screenSize = new ScreenSize(this);

        // HIGH enlarges Glide's memory cache and bitmap pool beyond their default sizes.
        Glide.get(getApplicationContext()).setMemoryCategory(MemoryCategory.HIGH);

        initFresco();
        initServices();
    }

    private void initServices() {

    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // The RUNNING_* levels arrive while the app is still running. They trim the registry and
        // also clear Fresco's caches, whereas the other cases only trim the registry.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_RUNNING_LOW:
            case TRIM_MEMORY_RUNNING_CRITICAL:
                memoryTrimRegistry.trim(MemoryTrimType.OnCloseToDalvikHeapLimit);
                clearImageCaches();
                Logger.log("onTrimMemory", "OnCloseToDalvikHeapLimit - level = " + level);
                break;
            case TRIM_MEMORY_UI_HIDDEN:
                memoryTrimRegistry.trim(MemoryTrimType.OnAppBackgrounded);
                Logger.log("onTrimMemory", "OnAppBackgrounded - level = " + level);
                break;
            case TRIM_MEMORY_BACKGROUND:
            case TRIM_MEMORY_MODERATE:
            case TRIM_MEMORY_COMPLETE:
                memoryTrimRegistry.trim(MemoryTrimType.OnSystemLowMemoryWhileAppInForeground);
                Logger.log("onTrimMemory", "OnSystemLowMemoryWhileAppInForeground - level = " + level);
                break;

            // Other levels are only logged, and Logger.log does nothing.
            default:
                Logger.log("onTrimMemory", "default - level = " + level);
                break;
        }
    }

    /**
     * Loads a drawable resource with high priority. The callback is invoked only from
     * onResourceReady, with the drawable, and from onLoadCleared, with null.
     */
    public void loadDrawableResource(Context context, int imageRes, final DrawableCallback callback) {
        RequestOptions options = new RequestOptions().priority(Priority.HIGH);

        Glide.with(context)
                .load(imageRes)
                .apply(options).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (callback != null) callback.onDrawableLoaded(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (callback != null) callback.onDrawableLoaded(null);
            }
        });
    }

    public void loadResource(Context context, int resID, ImageView iv) {
        RequestOptions options = new RequestOptions().priority(Priority.HIGH);

        Glide.with(context)
                .load(resID)
                .apply(options).into(iv);
    }

    /**
     * The same loading drawable serves as both placeholder and error image.
     */
    public void loadImage(Context context, ImageView iv, String url) {
        RequestOptions options = new RequestOptions()
                .priority(Priority.IMMEDIATE)
                .placeholder(vn.galnodex.longan.R.drawable.img_loading)
                .error(vn.galnodex.longan.R.drawable.img_loading);

        Glide.with(context)
                .load(url)
                .apply(options).into(iv);
    }

    /**
     * The caller's resource is used as both placeholder and error image.
     */
    public void loadImageSized(Context context, ImageView iv, String url, int placeholderRes) {
        RequestOptions options = new RequestOptions()
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .priority(Priority.NORMAL);

        Glide.with(context)
                .load(url)
                .apply(options).into(iv);
    }

    /**
     * Non-round requests are delegated to loadImage. Round requests center-crop first and then
     * round the corners by 7 pixels, so the rounding applies to the already cropped image.
     */
    public void loadImageWithOptions(Context context, ImageView iv, String url, boolean isRound) {
        if(!isRound) {
            loadImage(context, iv, url);
            return;
        }

        RequestOptions options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(7))
                .priority(Priority.IMMEDIATE)
                .placeholder(vn.galnodex.longan.R.drawable.img_loading)
                .error(vn.galnodex.longan.R.drawable.img_loading);

        Glide.with(context)
                .load(url)
                .apply(options).into(iv);
    }

    public void loadFrescoUri(Context context, SimpleDraweeView iv, String url) {
        // A blank URL leaves the view showing whatever it had before.
        if (isBlank(url)) return;
        iv.setImageURI(Uri.parse(url));
    }

    /**
     * The callback receives null both when the request is cleared and when it fails, so callers
     * cannot tell those two cases apart.
     */
    public void loadBitmap(final Context context, String url, final BitmapCallback callback) {
        RequestOptions options = new RequestOptions().priority(Priority.HIGH);

        Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) callback.onBitmapLoaded(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (callback != null) callback.onBitmapLoaded(null);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) callback.onBitmapLoaded(null);
                // The callback runs before the superclass handling of the failure.
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    /**
     * Same as loadImageSized, except that round requests are cropped to a circle.
     */
    public void loadImageSizedNormal(Context context, ImageView iv, String url, int placeholderRes, boolean isRound) {
        if(!isRound) {
            loadImageSized(context, iv, url, placeholderRes);
            return;
        }

        RequestOptions options = new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .priority(Priority.NORMAL);

        Glide.with(context)
                .load(url)
                .apply(options).into(iv);
    }

    /**
     * Only onResourceReady and onLoadCleared are overridden, so the callback receives either the
     * drawable or null.
     */
    public void loadDrawable(Context context, String url, final DrawableCallback callback) {
        RequestOptions options = new RequestOptions()
                .placeholder(vn.galnodex.longan.R.drawable.img_loading)
                .error(vn.galnodex.longan.R.drawable.img_loading)
                .priority(Priority.NORMAL);

        Glide.with(context)
                .load(url)
                .apply(options).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (callback != null) callback.onDrawableLoaded(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                if (callback != null) callback.onDrawableLoaded(null);
            }
        });
    }

    /**
     * Has no placeholder or error image, so the view keeps its current content until the image
     * arrives.
     */
    public void loadImageImmediate(Context context, ImageView iv, String url) {
        RequestOptions options = new RequestOptions().priority(Priority.IMMEDIATE);

        Glide.with(context)
                .load(url)
                .apply(options).into(iv);
    }

    /**
     * The backend's address: the "base_url" setting, or the app's default from its resources.
     */
    public String getBaseUrl() {
        // Reads appContext, so this works only after onCreate has run.
        return PreferenceManager.getDefaultSharedPreferences(appContext)
                .getString("base_url", appContext.getString(R.string.base_url));
    }

    public void setToken(String token) {
        this.token = token;
    }

}
