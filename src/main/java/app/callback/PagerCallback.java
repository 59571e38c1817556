package app.callback;

/**
 * Callback khi điều hướng giữa các trang (next/previous)
 */
public interface PagerCallback {
    /**
     * Next and previous page moves arrive as separate calls with no page index.
     */
    void onPageNext();
    void onPagePrevious();
}
