// Part of the phone stand-in (stubs/host/runner): the device's back key under Robolectric.
package runner;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric's Activity.onBackPressed only marks the activity finished. A device's reaches the activity's own
 * finish() (through finishAfterTransition), so the app's finish() overrides (results, receivers) run as they do there.
 */
@Implements(Activity.class)
public class BackKeyShadow extends ShadowActivity {
    @RealObject private Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        // Skips finishAfterTransition, which a device calls before finish().
        activity.finish();
    }
}
