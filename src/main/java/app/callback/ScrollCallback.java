/*
 * Separate hooks report scroll direction, one for up, one for down.
 */
package app.callback;

public interface ScrollCallback {
    void onScrollUp();
    void onScrollDown();
}
