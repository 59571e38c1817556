package vn.galnodex.longan.model;

/**
 * App settings from the app info call; all fields are set once in the constructor.
 */
public class AppConfig {

    private String appId;
    private String appName;
    private String logo;
    private String background;
    private String bgHeader;
    private String bgLaunch;
    private String videoView;
    private String info;
    private String linkShare;
    private String termUrl;
    private boolean themeAllow;
    private int themeColor;

    /**
     * Arguments are stored as given, and any string may be null. Only getStyle and getThemeColor
     * replace missing values.
     */
    public AppConfig(String appId, String appName, String logo, String background, String bgHeader, String bgLaunch, String videoView, String info, String linkShare, String termUrl, boolean themeAllow, int themeColor) {
        this.appId = appId;
        this.appName = appName;
        this.logo = logo;
        this.background = background;
        this.bgHeader = bgHeader;
        this.bgLaunch = bgLaunch;
        this.videoView = videoView;
        this.info = info;
        this.linkShare = linkShare;
        this.termUrl = termUrl;
        this.themeAllow = themeAllow;
        this.themeColor = themeColor;
    }

    public String getLogoUrl() {
        return logo;
    }

    /**
     * The video_view value; "2" selects the box feed. Returns "" for null so callers can call
     * equals on it.
     */
    public String getStyle() {
        if (videoView == null) {
            return "";
        }
        return videoView;
    }

    public String getFooterText() {
        return info;
    }

    public String getShareText() {
        return linkShare;
    }

    public String getTermUrl() {
        return termUrl;
    }

    /**
     * null when the server sent no theme_color (parsed as 0).
     */
    public String getThemeColor() {
        // The colour is turned into a decimal string, not hex. For example, 16711680 gives
        // "16711680", while 0 gives null, so a real colour value of 0 cannot be told apart from a
        // missing one.
        return themeColor == 0 ? null : String.valueOf(themeColor);
    }
}
