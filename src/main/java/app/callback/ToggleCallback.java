/*
 * Reports a toggle change, passing the new enabled state as a boolean.
 */
package app.callback;

public interface ToggleCallback {
    void onToggled(boolean isEnabled);
}
