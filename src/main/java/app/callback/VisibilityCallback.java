/*
 * Reports a visibility change, passing the new visible state as a boolean.
 */
package app.callback;

public interface VisibilityCallback {
    void onVisibilityChanged(boolean isVisible);
}
