/*
 * Holds per-theme look-and-feel values as parallel static arrays, each with four entries, where
 * entry i of every array belongs to theme i. One index, such as selectedIndex, therefore picks a
 * matching set of colors and resource IDs from all of them. Colors are hex strings, and images and
 * icons are Android resource IDs from R. There are no methods: callers read the arrays directly
 * with an index. Every field is public, static and non-final, so the indexes and arrays are state
 * shared by all callers, and a write made from anywhere is seen everywhere.
 */
package app.theme;

import vn.galnodex.longan.R;

/**
 * Cấu hình chủ đề ứng dụng.
 * Mỗi mảng chứa một giá trị màu hoặc tài nguyên hình ảnh cho từng chủ đề (4 chủ đề).
 */
public class ThemeConfig {
    /**
     * Index of the theme in effect, starting at 0. It must stay within 0 to 3 because every array
     * here has four entries; any other value makes an array read throw
     * ArrayIndexOutOfBoundsException.
     */
    public static int selectedIndex = 0;
    /**
     * Points at slot 3, the last one. This is the slot where several arrays below hold different
     * values or resources whose names end in _dark. It differs from selectedIndex's starting value
     * of 0.
     */
    public static int defaultIndex = 3;
    /**
     * Holds a prior theme index and starts at 0 like selectedIndex. No code in this class updates
     * it, so keeping it in step falls to whatever code changes selectedIndex.
     */
    public static int previousIndex = 0;
	
	// --- Màu chung & Cấu hình ---
	public static String[] accentColors = {"#247938", "#FF6401", "#008CFF", "#FD0002"};
	/**
	 * Four background drawables, one per theme, in the same order as accentColors.
	 */
	public static int[] backgroundImages = {R.drawable.bg_main, R.drawable.bg_main_orange, R.drawable.bg_main_blue, R.drawable.bg_main_red};
    /**
     * Has the same four entries in the same order as backgroundImages and backgroundImagesDark, so
     * changing one theme's background means editing all three arrays.
     */
    public static int[] backgroundImagesAlt = {R.drawable.bg_main, R.drawable.bg_main_orange, R.drawable.bg_main_blue, R.drawable.bg_main_red};
    /**
     * Eight-digit values use Android's #AARRGGBB form, and a leading 00 alpha makes them fully
     * transparent in all four themes.
     */
    public static String[] headerBackgroundColors = {"#00000000", "#00000000", "#00000000", "#00000000"};
    public static String[] dividerColors = {"#ebebeb", "#ebebeb", "#ebebeb", "#ebebeb"};
    public static String[] surfaceColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] cardColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] panelColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] overlayColors = {"#00000000", "#00000000", "#00000000", "#00000000"};
    public static String[] inverseTextColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] secondaryBackgroundColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] textColors = {"#000000", "#000000", "#000000", "#000000"};
    /**
     * Entry 3 is a color resource ID, not a drawable like entries 0 to 2. Both kinds are plain int
     * resource IDs, so the array type does not tell them apart.
     */
    public static int[] shadowDrawables = {R.drawable.down_shadows, R.drawable.down_shadows, R.drawable.down_shadows, R.color.transparent};
	public static String[] alertColors = {"#cd0001", "#cd0001", "#cd0001", "#cd0001"};
	public static String[] borderColors = {"#ededed", "#ededed", "#ededed", "#ededed"};
	public static String[] dimTextColors = {"#000000", "#000000", "#000000", "#000000"};
    /**
     * Each of the four action-bar icon arrays starting here holds one resource in all four slots,
     * so the theme index does not change these icons.
     */
    public static int[] castIcons = {R.mipmap.ic_actionbar_cast_dark, R.mipmap.ic_actionbar_cast_dark, R.mipmap.ic_actionbar_cast_dark, R.mipmap.ic_actionbar_cast_dark};
    public static int[] notifyIcons = {R.mipmap.ic_actionbar_notify_dark, R.mipmap.ic_actionbar_notify_dark, R.mipmap.ic_actionbar_notify_dark, R.mipmap.ic_actionbar_notify_dark};
    public static int[] searchIcons = {R.mipmap.ic_actionbar_search_dark, R.mipmap.ic_actionbar_search_dark, R.mipmap.ic_actionbar_search_dark, R.mipmap.ic_actionbar_search_dark};
    public static int[] userIcons = {R.mipmap.ic_actionbar_user_dark, R.mipmap.ic_actionbar_user_dark, R.mipmap.ic_actionbar_user_dark, R.mipmap.ic_actionbar_user_dark};
	public static String[] titleTextColors = {"#000000", "#000000", "#000000", "#000000"};
	public static String[] lightTextColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    /**
     * Uses the same fully transparent value as headerBackgroundColors and overlayColors.
     */
    public static String[] clearColors = {"#00000000", "#00000000", "#00000000", "#00000000"};

	/**
	 * Arrays that repeat one value in all four slots still need four entries, because any theme
	 * index from 0 to 3 must be readable from every array.
	 */
	public static String[] darkTextColors = {"#1A1A1A", "#1A1A1A", "#1A1A1A", "#1A1A1A"};
	public static String[] mutedTextColors = {"#717171", "#717171", "#717171", "#717171"};
	public static String[] whiteColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] transparentBackgroundColors = {"#00000000", "#00000000", "#00000000", "#00000000"};

	// --- Màu nút & Icon ---
	public static String[] buttonTextColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
	/**
	 * Has the same white-valued entries as buttonTextColors and iconTintColors, so the theme index
	 * has no effect on these three arrays.
	 */
	public static String[] tabTextColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
	public static String[] iconTintColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
	public static String[] hintTextColors = {"#9F9E9E", "#9F9E9E", "#9F9E9E", "#9F9E9E"};

	// --- Màu thẻ & Liên kết ---
	public static String[] tagColors = {"#FF6401", "#008CFF", "#FD0002", "#FD0002"};
	public static String[] linkColors = {"#000000", "#000000", "#000000", "#000000"};
    /**
     * Holds the same four values in the same order as accentColors and scheduleStatusColors, so
     * changing a theme's accent means editing every one of these arrays.
     */
    public static String[] primaryAccentColors = {"#247938", "#FF6401", "#008CFF", "#FD0002"};
    public static String[] subtitleColors = {"#000000", "#000000", "#000000", "#000000"};
	public static String[] contentColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};

	// --- Màu dấu phân cách & Placeholder ---
    public static String[] separatorColors = {"#3d3d3d", "#3d3d3d", "#3d3d3d", "#a3a3a3"};
    public static String[] emptyColors = {"#00000000", "#00000000", "#00000000", "#00000000"};
    /**
     * The same value applies in all four themes, so placeholders look identical whatever theme
     * index is chosen.
     */
    public static String[] placeholderColors = {"#9a9a9a", "#9a9a9a", "#9a9a9a", "#9a9a9a"};
	public static String[] headingColors = {"#1A1A1A", "#1A1A1A", "#1A1A1A", "#1A1A1A"};

	// --- Màu lịch trình ---
    public static int[] calendarIcons = {R.mipmap.ic_calendar, R.mipmap.ic_calendar, R.mipmap.ic_calendar, R.mipmap.ic_calendar};
	/**
	 * Unlike accentColors, all four entries hold the same value, equal to accentColors[0].
	 */
	public static String[] greenColors = {"#247938", "#247938", "#247938", "#247938"};
	public static String[] gridLineColors = {"#c9c9ca", "#c9c9ca", "#c9c9ca", "#c9c9ca"};

	// --- Hình ảnh & Trạng thái lịch trình ---
    public static int[] scheduleItemBackgrounds = {R.drawable.bg_item_schedule, R.drawable.bg_item_schedule, R.drawable.bg_item_schedule, R.drawable.bg_item_schedule_dark};
    public static int[] liveTextBackgrounds = {R.drawable.bg_text_schedule_live, R.drawable.bg_text_schedule_live, R.drawable.bg_text_schedule_live, R.drawable.bg_text_schedule_live_dark};
    public static int[] replayBackgrounds = {R.drawable.bg_text_schedule_replay, R.drawable.bg_text_schedule_replay, R.drawable.bg_text_schedule_replay, R.drawable.bg_text_schedule_replay_dark};
    public static int[] watchingBackgrounds = {R.drawable.bg_text_schedule_watching, R.drawable.bg_text_schedule_watching, R.drawable.bg_text_schedule_watching, R.drawable.bg_text_schedule_watching_dark};
	/**
	 * These three schedule text arrays share one value in all four slots, so editing just one
	 * makes them differ.
	 */
	public static String[] scheduleTextColors = {"#535353", "#535353", "#535353", "#535353"};
	public static String[] scheduleSubtextColors = {"#535353", "#535353", "#535353", "#535353"};
	public static String[] scheduleMetaColors = {"#535353", "#535353", "#535353", "#535353"};
	public static String[] scheduleTitleColors = {"#1A1A1A", "#1A1A1A", "#1A1A1A", "#1A1A1A"};
    // --- Trạng thái & Ngày lịch trình ---
    public static String[] scheduleStatusColors = {"#247938", "#FF6401", "#008CFF", "#FD0002"};
    public static String[] scheduleLabelColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    /**
     * Follows the same pattern as scheduleItemBackgrounds: slots 0 to 2 share one drawable and
     * slot 3 uses the _dark variant.
     */
    public static int[] scheduleDateBackgrounds = {R.drawable.bg_schedule_date, R.drawable.bg_schedule_date, R.drawable.bg_schedule_date, R.drawable.bg_schedule_date_dark};
    public static String[] dateTextColors = {"#717171", "#717171", "#717171", "#717171"};
    /**
     * Indexes 0 and 1 share one value and 2 and 3 share another, so the split here falls between
     * indexes 1 and 2 rather than at index 3 alone.
     */
    public static String[] dateBackgroundColors = {"#f9f9f9", "#f9f9f9", "#d9d9d9", "#d9d9d9"};

	// --- Màu & Hình ảnh & Trạng thái cài đặt ---
    public static String[] settingsTextColors = {"#000000", "#000000", "#000000", "#000000"};
    public static String[] settingsBackgroundColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    /**
     * Entry 3 names a different mipmap from entries 0 to 2, giving the slot defaultIndex points to
     * its own icon.
     */
    public static int[] darkModeIcons = {R.mipmap.ic_setting_dark_mode, R.mipmap.ic_setting_dark_mode, R.mipmap.ic_setting_dark_mode, R.mipmap.ic_setting_dark_mode_dark};
    public static int[] themeIcons = {R.mipmap.ic_setting_theme, R.mipmap.ic_setting_theme, R.mipmap.ic_setting_theme, R.mipmap.ic_setting_theme};
    public static int[] backgroundRadioIcons = {R.mipmap.ic_setting_background_radio, R.mipmap.ic_setting_background_radio, R.mipmap.ic_setting_background_radio, R.mipmap.ic_setting_background_radio};
    public static int[] pinPlayerIcons = {R.mipmap.ic_setting_pin_player, R.mipmap.ic_setting_pin_player, R.mipmap.ic_setting_pin_player, R.mipmap.ic_setting_pin_player};
    public static int[] shareAppIcons = {R.mipmap.ic_setting_share_app, R.mipmap.ic_setting_share_app, R.mipmap.ic_setting_share_app, R.mipmap.ic_setting_share_app};
    public static int[] commentIcons = {R.mipmap.ic_setting_comment, R.mipmap.ic_setting_comment, R.mipmap.ic_setting_comment, R.mipmap.ic_setting_comment};
    public static int[] savedNewsIcons = {R.mipmap.ic_setting_saved_news, R.mipmap.ic_setting_saved_news, R.mipmap.ic_setting_saved_news, R.mipmap.ic_setting_saved_news};
    public static int[] viewedNewsIcons = {R.mipmap.ic_setting_viewed_news, R.mipmap.ic_setting_viewed_news, R.mipmap.ic_setting_viewed_news, R.mipmap.ic_setting_viewed_news};
    public static int[] notificationIcons = {R.mipmap.ic_setting_receive_notification, R.mipmap.ic_setting_receive_notification, R.mipmap.ic_setting_receive_notification, R.mipmap.ic_setting_receive_notification};
    /**
     * The ten settings-screen arrays from settingsBackgroundColors to here hold the same value in
     * every slot, so only darkModeIcons depends on the theme index.
     */
    public static String[] settingsHighlightColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};

	// --- Màu & Hình ảnh bình luận ---
    public static String[] commentTextColors = {"#000000", "#000000", "#000000", "#000000"};
    public static String[] commentNameColors = {"#000000", "#000000", "#000000", "#000000"};
    public static int[] commentAvatarIcons = {R.mipmap.ic_comment_avatar_dark, R.mipmap.ic_comment_avatar_dark, R.mipmap.ic_comment_avatar_dark, R.mipmap.ic_comment_avatar_dark};
    public static String[] commentDividerColors = {"#e5e5e5", "#e5e5e5", "#e5e5e5", "#e5e5e5"};
    public static String[] commentBodyColors = {"#0d0d0d", "#0d0d0d", "#0d0d0d", "#0d0d0d"};
    public static String[] replyTextColors = {"#0d0d0d", "#0d0d0d", "#0d0d0d", "#0d0d0d"};
    public static String[] replyBackgroundColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] reactionBackgroundColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    public static String[] reactionTextColors = {"#1a1a1a", "#1a1a1a", "#1a1a1a", "#1a1a1a"};
    public static String[] inputBackgroundColors = {"#f4f4f4", "#f4f4f4", "#f4f4f4", "#f4f4f4"};
    public static String[] inputHintColors = {"#808080", "#808080", "#808080", "#808080"};
    public static String[] inputTextBackgroundColors = {"#ffffff", "#ffffff", "#ffffff", "#ffffff"};
    /**
     * Only index 3 differs, and it reuses the same value as inputHintColors.
     */
    public static String[] inputBorderColors = {"#000000", "#000000", "#000000", "#808080"};


	// --- Màu & Hình ảnh menu ---
    public static String[] menuBackgroundColors = {"#151515", "#151515", "#151515", "#151515"};
    public static String[] menuDividerColors = {"#303030", "#303030", "#303030", "#303030"};
    public static String[] menuTextColors = {"#414141", "#414141", "#414141", "#414141"};
	public static String[] menuHighlightColors = {"#06003c", "#06003c", "#06003c", "#06003c"};
    /**
     * Has the same content as backgroundImages and backgroundImagesAlt, but as a separate array,
     * so editing one of them leaves the other two unchanged.
     */
    public static int[] backgroundImagesDark = {R.drawable.bg_main, R.drawable.bg_main_orange, R.drawable.bg_main_blue, R.drawable.bg_main_red};
    public static int[] menuIcons = {R.drawable.img_menu, R.drawable.img_menu, R.drawable.img_menu, R.drawable.img_menu};
    /**
     * All four entries share one drawable, so any valid index returns the same overlay.
     */
    public static int[] infoOverlayDrawables = {R.drawable.bg_layout_info_transparent_dark, R.drawable.bg_layout_info_transparent_dark, R.drawable.bg_layout_info_transparent_dark, R.drawable.bg_layout_info_transparent_dark};
	// --- Màu viền thẻ ---
    public static String[] cardBorderColors = {"#ebebeb", "#ebebeb", "#ebebeb", "#ebebeb"};
}
