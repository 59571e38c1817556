package app.callback;

/**
 * Callback đơn giản cho click action
 */
public interface ClickCallback {
    /**
     * A click notice with no arguments; the caller must already know which view was clicked.
     */
    void onClick();
}
