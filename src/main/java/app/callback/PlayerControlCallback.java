/*
 * Two separate hooks tell listeners when playback starts or pauses.
 */
package app.callback;

public interface PlayerControlCallback {
    void onPlay();
    void onPause();
}
