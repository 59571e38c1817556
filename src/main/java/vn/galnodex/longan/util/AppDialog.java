package vn.galnodex.longan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The app's plain dialog. Showing it on a closing activity, or dismissing it after the activity is
 * gone, is skipped instead of throwing, since these dialogs are often closed from delayed callbacks.
 */
public class AppDialog extends Dialog {

    public AppDialog(Context context) {
        super(context);
    }

    private Activity getOwner() {
        Context context = getContext();
        // Unwraps wrappers such as a themed context until an Activity is found; with none, show
        // and dismiss run unchecked.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void show() {
        Activity owner = getOwner();
        // Skipped while the activity is finishing or destroyed.
        if (owner == null || !(owner.isFinishing() || owner.isDestroyed())) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        Activity owner = getOwner();
        // A finishing activity can still have its dialog dismissed; only a destroyed one is
        // skipped.
        if (isShowing() && (owner == null || !owner.isDestroyed())) {
            super.dismiss();
        }
    }
}
