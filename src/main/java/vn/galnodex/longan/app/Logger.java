package vn.galnodex.longan.app;

public class Logger {

    // Logging is disabled; calls are no-ops.
    public static void log(String tag, String text) {
    }
}
