/*
 * Holds one schedule entry whose ten values are all set by the constructor. The getters expose
 * them under other names: getHour returns frame, getTitle returns program, getSubTitle returns
 * description, getReplayStatus returns sync, getReplayUrl returns apiUrl and getLink returns
 * liveUrl. setLink is the one setter, so the live link is the only value that can change after
 * construction.
 */
package vn.galnodex.longan.model;

/**
 * One programme of a channel schedule.
 */
public class ItemSchedule {

    private String itemId;
    private int sync;
    private String code;
    private String frame;
    private String program;
    private String description;
    private boolean live;
    private boolean playback;
    private String apiUrl;
    private String liveUrl;

    public ItemSchedule(String itemId, int sync, String code, String frame, String program, String description, boolean live, boolean playback, String apiUrl, String liveUrl) {
        this.itemId = itemId;
        this.sync = sync;
        this.code = code;
        this.frame = frame;
        this.program = program;
        this.description = description;
        this.live = live;
        this.playback = playback;
        this.apiUrl = apiUrl;
        this.liveUrl = liveUrl;
    }

    public String getHour() {
        return frame;
    }

    public String getTitle() {
        return program;
    }

    public String getSubTitle() {
        return description;
    }

    public boolean isLive() {
        return live;
    }

    /**
     * 1 when a replay can be requested from getReplayUrl.
     */
    public int getReplayStatus() {
        // Returns the raw sync value unchanged; nothing here limits it to 0 or 1.
        return sync;
    }

    public String getReplayUrl() {
        return apiUrl;
    }

    public String getLink() {
        return liveUrl;
    }

    /**
     * Overwrites liveUrl, so later getLink calls return the new value.
     */
    public void setLink(String link) {
        this.liveUrl = link;
    }
}
