package app.callback;

/**
 * Generic callback for operations with result status and a message
 */
public interface ResultCallback {
    /**
     * Reports the outcome as a flag plus a message, so one method covers both success and failure.
     */
    void onResult(boolean success, String message);
}
