/*
 * Two hooks, one for each horizontal swipe direction, both taking no arguments.
 */
package app.callback;

public interface SwipeCallback {

    void onSwipeLeft();

    void onSwipeRight();
}
