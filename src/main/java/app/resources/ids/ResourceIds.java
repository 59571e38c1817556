/*
 * Defines 1141 integer constants as public static final fields of one final class, with no methods
 * and no mutable state. The values run without gaps from 2131361792 at ALT to 2131362932 at zoom,
 * and numeric order matches the listed order of names. Names are ordered by character code, so
 * every name starting with an uppercase letter comes before every lowercase one, and an underscore
 * sorts after uppercase letters but before lowercase ones. Each field is a static final int set
 * from a literal, so javac copies its value into any class that reads it, and a changed value
 * reaches those classes only after they are recompiled. Because no two values are equal, any set
 * of these names can serve as case labels of one switch without a duplicate-label error.
 */
package app.resources.ids;

/**
 * Holds only static fields, so nothing needs an instance to read a value. A number can be turned
 * back into a position by subtracting 2131361792: buttonSms holds 2131362000, and 2131362000 minus
 * 2131361792 gives 208, its zero-based index in the listed order. Any difference between two
 * values here is at most 1140, so comparing them by subtraction cannot overflow an int.
 */
public final class ResourceIds {
    /**
     * Lowest value in the class, at offset zero. Any int below 2131361792 or above 2131362932
     * matches no constant, so ALT and zoom bound a range check. ALT comes before Accordion because
     * uppercase L has a lower character code than lowercase c.
     */
    public static final int ALT = 2131361792;

    public static final int Accordion = 2131361793;

    /**
     * BOTTOM_END (2131361794) precedes BOTTOM_START (2131361795) because E sorts before S, and
     * both follow Accordion because B follows A. Both precede Background2Foreground, since
     * uppercase O sorts before lowercase a in the second character.
     */
    public static final int BOTTOM_END = 2131361794;

    public static final int BOTTOM_START = 2131361795;

    /**
     * Background2Foreground is 2131361796 and Foreground2Background is 2131361805, nine apart.
     * Neither value can be derived from the other, so code that handles both directions needs both
     * names rather than arithmetic on one of them.
     */
    public static final int Background2Foreground = 2131361796;

    public static final int CTRL = 2131361797;

    public static final int CubeIn = 2131361798;

    /**
     * Holds 2131361799, offset 7. Java identifiers are case-sensitive and the lowercase spelling
     * default is a reserved word, so only this capitalised spelling can exist here as a field
     * name.
     */
    public static final int Default = 2131361799;

    public static final int DepthPage = 2131361800;

    public static final int FUNCTION = 2131361801;

    /**
     * Fade holds 2131361802, while the lowercase fade further down holds 2131362192, 390 higher.
     * The two names differ only in case, so any lookup that folds names to one case before
     * matching would merge two distinct values.
     */
    public static final int Fade = 2131361802;

    public static final int FlipHorizontal = 2131361803;

    public static final int FlipPage = 2131361804;

    public static final int Foreground2Background = 2131361805;

    public static final int META = 2131361806;

    public static final int NO_DEBUG = 2131361807;

    public static final int RotateDown = 2131361808;

    public static final int RotateUp = 2131361809;

    public static final int SHIFT = 2131361810;

    /**
     * SHOW_ALL (2131361811), SHOW_PATH (2131361812) and SHOW_PROGRESS (2131361813) are adjacent
     * because they share the SHOW_ prefix; A sorts before P, and within SHOW_P, A sorts before R.
     * They follow SHIFT because F sorts before O in the third character.
     */
    public static final int SHOW_ALL = 2131361811;

    public static final int SHOW_PATH = 2131361812;

    public static final int SHOW_PROGRESS = 2131361813;

    public static final int SYM = 2131361814;

    /**
     * Stack (2131361815) follows SYM (2131361814) because uppercase Y sorts before lowercase t in
     * the second character, even though a case-blind order would put Stack first.
     */
    public static final int Stack = 2131361815;

    public static final int TOP_END = 2131361816;

    public static final int TOP_START = 2131361817;

    public static final int Tablet = 2131361818;

    /**
     * ZoomIn (2131361819), ZoomOut (2131361820) and ZoomOutSlide (2131361821) are consecutive;
     * ZoomOut precedes ZoomOutSlide because a name that is a prefix of another sorts first. These
     * values are unrelated to the lowercase zoom at 2131362932, which is 1113 higher than ZoomIn.
     */
    public static final int ZoomIn = 2131361819;

    public static final int ZoomOut = 2131361820;

    /**
     * Last of the 30 names that start with an uppercase letter, at offset 29. Values 2131361792
     * through 2131361821 therefore all belong to uppercase-initial names, and accelerate at
     * 2131361822 opens the lowercase run.
     */
    public static final int ZoomOutSlide = 2131361821;

    public static final int accelerate = 2131361822;

    /**
     * Holds 2131361823. It precedes the accessibility_custom_action names because after the shared
     * accessibility_ prefix, a sorts before c.
     */
    public static final int accessibility_action_clickable_span = 2131361823;

    /**
     * The 32 accessibility_custom_action constants are ordered as strings, not numbers: _0 is
     * 2131361824, _1 is 2131361825, then _10 through _19 take 2131361826 to 2131361835 before _2
     * appears. A loop cannot reach action n by adding n to _0; for n equal to 2 that gives
     * 2131361826, which is _10.
     */
    public static final int accessibility_custom_action_0 = 2131361824;

    public static final int accessibility_custom_action_1 = 2131361825;

    public static final int accessibility_custom_action_10 = 2131361826;

    public static final int accessibility_custom_action_11 = 2131361827;

    public static final int accessibility_custom_action_12 = 2131361828;

    public static final int accessibility_custom_action_13 = 2131361829;

    public static final int accessibility_custom_action_14 = 2131361830;

    public static final int accessibility_custom_action_15 = 2131361831;

    public static final int accessibility_custom_action_16 = 2131361832;

    public static final int accessibility_custom_action_17 = 2131361833;

    public static final int accessibility_custom_action_18 = 2131361834;

    public static final int accessibility_custom_action_19 = 2131361835;

    /**
     * accessibility_custom_action_2 holds 2131361836, twelve above _0, because the ten names _10
     * to _19 sit between _1 and _2. _20 through _29 then follow it at 2131361837 to 2131361846.
     */
    public static final int accessibility_custom_action_2 = 2131361836;

    public static final int accessibility_custom_action_20 = 2131361837;

    public static final int accessibility_custom_action_21 = 2131361838;

    public static final int accessibility_custom_action_22 = 2131361839;

    public static final int accessibility_custom_action_23 = 2131361840;

    public static final int accessibility_custom_action_24 = 2131361841;

    public static final int accessibility_custom_action_25 = 2131361842;

    public static final int accessibility_custom_action_26 = 2131361843;

    public static final int accessibility_custom_action_27 = 2131361844;

    public static final int accessibility_custom_action_28 = 2131361845;

    public static final int accessibility_custom_action_29 = 2131361846;

    /**
     * accessibility_custom_action_3 is 2131361847, eleven above _2, since _20 to _29 come between
     * them. It is followed by _30 at 2131361848 and _31 at 2131361849, the highest suffix in this
     * group.
     */
    public static final int accessibility_custom_action_3 = 2131361847;

    public static final int accessibility_custom_action_30 = 2131361848;

    public static final int accessibility_custom_action_31 = 2131361849;

    /**
     * From _4 (2131361850) to _9 (2131361855) the six values are consecutive and in numeric order,
     * because no suffix here has two digits starting with 4 through 9. Only within this sub-range
     * does value minus 2131361846 equal the suffix.
     */
    public static final int accessibility_custom_action_4 = 2131361850;

    public static final int accessibility_custom_action_5 = 2131361851;

    public static final int accessibility_custom_action_6 = 2131361852;

    public static final int accessibility_custom_action_7 = 2131361853;

    public static final int accessibility_custom_action_8 = 2131361854;

    public static final int accessibility_custom_action_9 = 2131361855;

    /**
     * action0 (2131361856) comes before actionDown (2131361857) because the digit 0 has a lower
     * character code than any letter.
     */
    public static final int action0 = 2131361856;

    /**
     * actionDown (2131361857) precedes actionDownUp (2131361858) since it is a prefix of that
     * name. The actionToggle names that follow are ordered by the letter after Toggle, not by any
     * grouping of related toggles.
     */
    public static final int actionDown = 2131361857;

    public static final int actionDownUp = 2131361858;

    public static final int actionSave = 2131361859;

    public static final int actionToggleAutoScaleMinMax = 2131361860;

    public static final int actionToggleCircles = 2131361861;

    public static final int actionToggleCubic = 2131361862;

    public static final int actionToggleFilled = 2131361863;

    public static final int actionToggleHighlight = 2131361864;

    public static final int actionToggleHorizontalCubic = 2131361865;

    public static final int actionToggleIcons = 2131361866;

    public static final int actionTogglePinch = 2131361867;

    public static final int actionToggleStepped = 2131361868;

    public static final int actionToggleValues = 2131361869;

    /**
     * actionUp (2131361870) is directly followed by action_bar (2131361871) because uppercase U
     * sorts before the underscore, which in turn sorts before lowercase letters. All action_ names
     * therefore come after every actionX name with an uppercase X.
     */
    public static final int actionUp = 2131361870;

    public static final int action_bar = 2131361871;

    public static final int action_bar_activity_content = 2131361872;

    public static final int action_bar_container = 2131361873;

    public static final int action_bar_root = 2131361874;

    public static final int action_bar_spinner = 2131361875;

    public static final int action_bar_subtitle = 2131361876;

    public static final int action_bar_title = 2131361877;

    public static final int action_container = 2131361878;

    public static final int action_context_bar = 2131361879;

    public static final int action_divider = 2131361880;

    public static final int action_image = 2131361881;

    public static final int action_menu_divider = 2131361882;

    public static final int action_menu_presenter = 2131361883;

    public static final int action_mode_bar = 2131361884;

    public static final int action_mode_bar_stub = 2131361885;

    public static final int action_mode_close_button = 2131361886;

    public static final int action_text = 2131361887;

    /**
     * actions (2131361888) follows action_text (2131361887) because the underscore sorts before
     * lowercase s, so the whole action_ run lies between actionUp and actions.
     */
    public static final int actions = 2131361888;

    public static final int activity_chooser_view_content = 2131361889;

    public static final int add = 2131361890;

    public static final int adjust_height = 2131361891;

    public static final int adjust_width = 2131361892;

    public static final int alertTitle = 2131361893;

    public static final int aligned = 2131361894;

    public static final int all = 2131361895;

    public static final int allStates = 2131361896;

    public static final int always = 2131361897;

    public static final int androidx_window_activity_scope = 2131361898;

    public static final int animateToEnd = 2131361899;

    public static final int animateToStart = 2131361900;

    /**
     * animateX (2131361901), animateXY (2131361902) and animateY (2131361903) are consecutive:
     * animateX is a prefix of animateXY, and X sorts before Y.
     */
    public static final int animateX = 2131361901;

    public static final int animateXY = 2131361902;

    public static final int animateY = 2131361903;

    public static final int antiClockwise = 2131361904;

    public static final int anticipate = 2131361905;

    public static final int arc = 2131361906;

    public static final int artworkThumbnail = 2131361907;

    public static final int asConfigured = 2131361908;

    public static final int async = 2131361909;

    public static final int auto = 2131361910;

    public static final int autoComplete = 2131361911;

    public static final int autoCompleteToEnd = 2131361912;

    public static final int autoCompleteToStart = 2131361913;

    public static final int automatic = 2131361914;

    public static final int barcodeView = 2131361915;

    public static final int barrier = 2131361916;

    public static final int baseline = 2131361917;

    /**
     * beginOnFirstDraw (2131361918) precedes beginning (2131361919) because uppercase O sorts
     * before lowercase n in the sixth character.
     */
    public static final int beginOnFirstDraw = 2131361918;

    public static final int beginning = 2131361919;

    public static final int bestChoice = 2131361920;

    public static final int bgaqrcode_camera_preview = 2131361921;

    public static final int blocking = 2131361922;

    public static final int bottom = 2131361923;

    public static final int bounce = 2131361924;

    public static final int bounceBoth = 2131361925;

    public static final int bounceEnd = 2131361926;

    public static final int bounceStart = 2131361927;

    public static final int box_count = 2131361928;

    public static final int browser_actions_header_text = 2131361929;

    public static final int browser_actions_menu_item_icon = 2131361930;

    public static final int browser_actions_menu_item_text = 2131361931;

    public static final int browser_actions_menu_items = 2131361932;

    public static final int browser_actions_menu_view = 2131361933;

    /**
     * button (2131361934) comes before every longer button name because a name that is a prefix of
     * another sorts first. The button names run from here to buttonViewMonth at 2131362010, 77
     * consecutive values.
     */
    public static final int button = 2131361934;

    public static final int buttonActionbarFavorite = 2131361935;

    public static final int buttonActionbarLike = 2131361936;

    public static final int buttonActionbarShare = 2131361937;

    public static final int buttonAdd = 2131361938;

    public static final int buttonBack = 2131361939;

    public static final int buttonBackMenu = 2131361940;

    /**
     * buttonCalendarSchedule (2131361941) and buttonCalendarSchedule2 (2131361942) are adjacent:
     * the shorter name is a prefix of the longer and nothing else shares that prefix.
     */
    public static final int buttonCalendarSchedule = 2131361941;

    public static final int buttonCalendarSchedule2 = 2131361942;

    public static final int buttonCall = 2131361943;

    public static final int buttonCancel = 2131361944;

    public static final int buttonCast = 2131361945;

    public static final int buttonChange = 2131361946;

    public static final int buttonChangeFontSize = 2131361947;

    public static final int buttonClose = 2131361948;

    public static final int buttonCloseCommentBottomSwipe = 2131361949;

    public static final int buttonCloseScreen = 2131361950;

    public static final int buttonComment = 2131361951;

    public static final int buttonConfirm = 2131361952;

    public static final int buttonConvertDate = 2131361953;

    public static final int buttonCopy = 2131361954;

    public static final int buttonDelete = 2131361955;

    public static final int buttonDirections = 2131361956;

    public static final int buttonFavorite = 2131361957;

    public static final int buttonFontDecrease = 2131361958;

    public static final int buttonFontIncrease = 2131361959;

    public static final int buttonForgotPassword = 2131361960;

    public static final int buttonFullScreen = 2131361961;

    public static final int buttonLeft = 2131361962;

    public static final int buttonLike = 2131361963;

    public static final int buttonList = 2131361964;

    public static final int buttonLive = 2131361965;

    public static final int buttonLogin = 2131361966;

    public static final int buttonLoginFacebook = 2131361967;

    public static final int buttonLoginFacebook2 = 2131361968;

    public static final int buttonLoginGoogle = 2131361969;

    public static final int buttonLogout = 2131361970;

    public static final int buttonMap = 2131361971;

    public static final int buttonMenu = 2131361972;

    public static final int buttonMore = 2131361973;

    public static final int buttonNextSlide = 2131361974;

    public static final int buttonNotification = 2131361975;

    public static final int buttonOpen = 2131361976;

    public static final int buttonPanel = 2131361977;

    public static final int buttonPlay = 2131361978;

    public static final int buttonPlayCenter = 2131361979;

    public static final int buttonPrevSlide = 2131361980;

    public static final int buttonRegister = 2131361981;

    public static final int buttonRegisterAccount = 2131361982;

    public static final int buttonRegisterAccount2 = 2131361983;

    public static final int buttonReply = 2131361984;

    public static final int buttonResend = 2131361985;

    public static final int buttonRight = 2131361986;

    public static final int buttonSearch = 2131361987;

    public static final int buttonSelectBrand = 2131361988;

    public static final int buttonSelectQuality = 2131361989;

    public static final int buttonSelectVoice = 2131361990;

    public static final int buttonSend = 2131361991;

    public static final int buttonSendComment = 2131361992;

    public static final int buttonSendCommentBottomSwipe = 2131361993;

    public static final int buttonSendMessage = 2131361994;

    public static final int buttonSetting = 2131361995;

    public static final int buttonShare = 2131361996;

    public static final int buttonShareApp = 2131361997;

    public static final int buttonShareFacebook = 2131361998;

    public static final int buttonShareFb = 2131361999;

    public static final int buttonSms = 2131362000;

    public static final int buttonSpeak = 2131362001;

    public static final int buttonTabCategory = 2131362002;

    public static final int buttonTabLive = 2131362003;

    public static final int buttonTabPersonal = 2131362004;

    public static final int buttonTabRadio = 2131362005;

    public static final int buttonTabTV = 2131362006;

    public static final int buttonTermsOfUse = 2131362007;

    public static final int buttonUtility = 2131362008;

    public static final int buttonView = 2131362009;

    public static final int buttonViewMonth = 2131362010;

    public static final int cache_measures = 2131362011;

    public static final int callMeasure = 2131362012;

    public static final int cancel_action = 2131362013;

    public static final int cancel_button = 2131362014;

    public static final int cardView = 2131362015;

    public static final int carryVelocity = 2131362016;

    public static final int center = 2131362017;

    public static final int centerCrop = 2131362018;

    public static final int centerInside = 2131362019;

    public static final int center_horizontal = 2131362020;

    public static final int center_vertical = 2131362021;

    /**
     * chain (2131362022), chain2 (2131362023) and chains (2131362024) sit in that order because
     * the digit 2 sorts before lowercase s. A name with a trailing s is therefore not always next
     * to its shorter form.
     */
    public static final int chain = 2131362022;

    public static final int chain2 = 2131362023;

    public static final int chains = 2131362024;

    /**
     * chart1 (2131362025) precedes chartView (2131362026) since digits sort before uppercase
     * letters.
     */
    public static final int chart1 = 2131362025;

    public static final int chartView = 2131362026;

    public static final int checkRememberLogin = 2131362027;

    public static final int checkbox = 2131362028;

    public static final int checked = 2131362029;

    /**
     * chip (2131362030), chip1 to chip3 (2131362031 to 2131362033) and chip_group (2131362034) are
     * consecutive. Digits sort before the underscore, so chip_group follows chip3 instead of
     * sitting next to chip.
     */
    public static final int chip = 2131362030;

    public static final int chip1 = 2131362031;

    public static final int chip2 = 2131362032;

    public static final int chip3 = 2131362033;

    public static final int chip_group = 2131362034;

    public static final int chronometer = 2131362035;

    public static final int circle_center = 2131362036;

    public static final int clear_text = 2131362037;

    public static final int clip_horizontal = 2131362038;

    public static final int clip_vertical = 2131362039;

    public static final int clockwise = 2131362040;

    public static final int closest = 2131362041;

    public static final int collapseActionView = 2131362042;

    public static final int com_facebook_body_frame = 2131362043;

    public static final int com_facebook_button_xout = 2131362044;

    public static final int com_facebook_device_auth_instructions = 2131362045;

    public static final int com_facebook_fragment_container = 2131362046;

    public static final int com_facebook_login_fragment_progress_bar = 2131362047;

    public static final int com_facebook_smart_instructions_0 = 2131362048;

    public static final int com_facebook_smart_instructions_or = 2131362049;

    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131362050;

    public static final int com_facebook_tooltip_bubble_view_text_body = 2131362051;

    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131362052;

    public static final int compress = 2131362053;

    public static final int confirm_button = 2131362054;

    public static final int confirmation_code = 2131362055;

    public static final int constraint = 2131362056;

    public static final int container = 2131362057;

    public static final int content = 2131362058;

    public static final int contentPanel = 2131362059;

    public static final int contiguous = 2131362060;

    public static final int continuousVelocity = 2131362061;

    public static final int coordinator = 2131362062;

    public static final int coordinatorLayoutCommentBottomSwipe = 2131362063;

    /**
     * cos (2131362064) and counterclockwise (2131362065) are neighbours only through spelling: in
     * the third character s sorts before u. The related clockwise is 2131362040 and antiClockwise
     * is 2131361904.
     */
    public static final int cos = 2131362064;

    public static final int counterclockwise = 2131362065;

    public static final int currentState = 2131362066;

    public static final int custom = 2131362067;

    public static final int customPanel = 2131362068;

    public static final int cut = 2131362069;

    public static final int dark = 2131362070;

    public static final int date_picker_actions = 2131362071;

    public static final int decelerate = 2131362072;

    public static final int decelerateAndComplete = 2131362073;

    public static final int decor_content_parent = 2131362074;

    public static final int default_activity_button = 2131362075;

    public static final int default_bottom_left_indicator = 2131362076;

    public static final int default_bottom_right_indicator = 2131362077;

    public static final int default_center_bottom_indicator = 2131362078;

    public static final int default_center_top_indicator = 2131362079;

    public static final int default_center_top_left_indicator = 2131362080;

    public static final int default_center_top_right_indicator = 2131362081;

    public static final int deltaRelative = 2131362082;

    public static final int dependency_ordering = 2131362083;

    public static final int design_bottom_sheet = 2131362084;

    public static final int design_menu_item_action_area = 2131362085;

    public static final int design_menu_item_action_area_stub = 2131362086;

    public static final int design_menu_item_text = 2131362087;

    public static final int design_navigation_view = 2131362088;

    public static final int dialog_button = 2131362089;

    public static final int dimensions = 2131362090;

    public static final int direct = 2131362091;

    public static final int disableHome = 2131362092;

    public static final int disableIntraAutoTransition = 2131362093;

    public static final int disablePostScroll = 2131362094;

    public static final int disableScroll = 2131362095;

    public static final int disjoint = 2131362096;

    public static final int display_always = 2131362097;

    public static final int dragAnticlockwise = 2131362098;

    public static final int dragClockwise = 2131362099;

    public static final int dragDown = 2131362100;

    public static final int dragEnd = 2131362101;

    public static final int dragLeft = 2131362102;

    public static final int dragRight = 2131362103;

    public static final int dragStart = 2131362104;

    public static final int dragUp = 2131362105;

    public static final int drawerLayout = 2131362106;

    public static final int dropdown_editable = 2131362107;

    public static final int dropdown_menu = 2131362108;

    public static final int dropdown_noneditable = 2131362109;

    /**
     * easeIn (2131362110), easeInOut (2131362111) and easeOut (2131362112) follow the prefix rule,
     * and east (2131362113) comes right after them because the fourth character e sorts before t.
     */
    public static final int easeIn = 2131362110;

    public static final int easeInOut = 2131362111;

    public static final int easeOut = 2131362112;

    public static final int east = 2131362113;

    public static final int editComment = 2131362114;

    public static final int editConfirmPassword = 2131362115;

    public static final int editEmail = 2131362116;

    public static final int editFullName = 2131362117;

    /**
     * editMessage (2131362118), editMessage2 (2131362119) and textEditMessage (2131362728) are
     * three separate values; none can be computed from another.
     */
    public static final int editMessage = 2131362118;

    public static final int editMessage2 = 2131362119;

    public static final int editName = 2131362120;

    public static final int editNumberFrom = 2131362121;

    public static final int editNumberTo = 2131362122;

    public static final int editPassword = 2131362123;

    public static final int editPasswordConfirm = 2131362124;

    public static final int editPhone = 2131362125;

    public static final int editReply = 2131362126;

    public static final int editSearch = 2131362127;

    /**
     * editText (2131362128) precedes editUsername (2131362129) because T sorts before U, and
     * edit_query (2131362130) follows both because the underscore sorts after every uppercase
     * letter.
     */
    public static final int editText = 2131362128;

    public static final int editUsername = 2131362129;

    public static final int edit_query = 2131362130;

    public static final int edittext_dropdown_editable = 2131362131;

    public static final int edittext_dropdown_noneditable = 2131362132;

    public static final int elastic = 2131362133;

    public static final int end = 2131362134;

    public static final int endToStart = 2131362135;

    public static final int end_padder = 2131362136;

    public static final int enterAlways = 2131362137;

    public static final int enterAlwaysCollapsed = 2131362138;

    public static final int evaporate = 2131362139;

    public static final int exitUntilCollapsed = 2131362140;

    /**
     * The 49 names with the exo_ prefix form one unbroken run from 2131362141 here to exo_vr at
     * 2131362189. 2131362189 minus 2131362141 plus one gives 49.
     */
    public static final int exo_ad_overlay = 2131362141;

    public static final int exo_artwork = 2131362142;

    public static final int exo_audio_track = 2131362143;

    public static final int exo_basic_controls = 2131362144;

    public static final int exo_bottom_bar = 2131362145;

    public static final int exo_buffering = 2131362146;

    public static final int exo_center_controls = 2131362147;

    public static final int exo_check = 2131362148;

    public static final int exo_content_frame = 2131362149;

    public static final int exo_controller = 2131362150;

    public static final int exo_controller_placeholder = 2131362151;

    public static final int exo_controls_background = 2131362152;

    public static final int exo_duration = 2131362153;

    public static final int exo_error_message = 2131362154;

    public static final int exo_extra_controls = 2131362155;

    public static final int exo_extra_controls_scroll_view = 2131362156;

    public static final int exo_ffwd = 2131362157;

    public static final int exo_ffwd_with_amount = 2131362158;

    public static final int exo_fullscreen = 2131362159;

    public static final int exo_icon = 2131362160;

    public static final int exo_main_text = 2131362161;

    public static final int exo_minimal_controls = 2131362162;

    public static final int exo_minimal_fullscreen = 2131362163;

    public static final int exo_next = 2131362164;

    public static final int exo_overflow_hide = 2131362165;

    public static final int exo_overflow_show = 2131362166;

    public static final int exo_overlay = 2131362167;

    /**
     * exo_pause (2131362168), exo_play (2131362169) and exo_play_pause (2131362170) are
     * consecutive; exo_play is a prefix of exo_play_pause, so it sorts first.
     */
    public static final int exo_pause = 2131362168;

    public static final int exo_play = 2131362169;

    public static final int exo_play_pause = 2131362170;

    public static final int exo_playback_speed = 2131362171;

    public static final int exo_position = 2131362172;

    public static final int exo_prev = 2131362173;

    public static final int exo_progress = 2131362174;

    public static final int exo_progress_placeholder = 2131362175;

    public static final int exo_repeat_toggle = 2131362176;

    public static final int exo_rew = 2131362177;

    public static final int exo_rew_with_amount = 2131362178;

    public static final int exo_settings = 2131362179;

    public static final int exo_settings_listview = 2131362180;

    public static final int exo_shuffle = 2131362181;

    public static final int exo_shutter = 2131362182;

    public static final int exo_sub_text = 2131362183;

    public static final int exo_subtitle = 2131362184;

    public static final int exo_subtitles = 2131362185;

    public static final int exo_text = 2131362186;

    public static final int exo_time = 2131362187;

    public static final int exo_track_selection_view = 2131362188;

    public static final int exo_vr = 2131362189;

    public static final int expand_activities_button = 2131362190;

    public static final int expanded_menu = 2131362191;

    /**
     * Holds 2131362192. This lowercase fade and the uppercase Fade at 2131361802 are distinct
     * constants, and the lowercase one lies inside the lowercase run.
     */
    public static final int fade = 2131362192;

    public static final int fall = 2131362193;

    public static final int fill = 2131362194;

    public static final int fill_horizontal = 2131362195;

    public static final int fill_vertical = 2131362196;

    public static final int filled = 2131362197;

    public static final int fit = 2131362198;

    public static final int fitBottomStart = 2131362199;

    public static final int fitCenter = 2131362200;

    public static final int fitEnd = 2131362201;

    public static final int fitStart = 2131362202;

    public static final int fitToContents = 2131362203;

    public static final int fitXY = 2131362204;

    public static final int fixed = 2131362205;

    public static final int fixed_height = 2131362206;

    public static final int fixed_width = 2131362207;

    public static final int flSelectedIndicatorContainer = 2131362208;

    public static final int flip = 2131362209;

    public static final int floating = 2131362210;

    public static final int focusCrop = 2131362211;

    public static final int forever = 2131362212;

    public static final int fragment_container_view_tag = 2131362213;

    /**
     * frameLayout (2131362214) comes first, then frameLayout3 (2131362215), then
     * frameLayoutCommentRight (2131362216), because the digit 3 sorts before uppercase C.
     */
    public static final int frameLayout = 2131362214;

    public static final int frameLayout3 = 2131362215;

    public static final int frameLayoutCommentRight = 2131362216;

    public static final int frameLayoutContent = 2131362217;

    public static final int frameLayoutDialog = 2131362218;

    public static final int frameLayoutMenu = 2131362219;

    public static final int frameLayoutPlayer = 2131362220;

    public static final int frameLayoutVoiceNews = 2131362221;

    public static final int framePlayer = 2131362222;

    public static final int frost = 2131362223;

    public static final int fullscreen_header = 2131362224;

    public static final int ghost_view = 2131362225;

    public static final int ghost_view_holder = 2131362226;

    public static final int glide_custom_view_target_tag = 2131362227;

    public static final int glide_slider_background = 2131362228;

    public static final int glide_slider_card_view = 2131362229;

    public static final int glide_slider_description = 2131362230;

    public static final int glide_slider_description_layout = 2131362231;

    public static final int glide_slider_image = 2131362232;

    public static final int glide_slider_loading_bar = 2131362233;

    public static final int glide_slider_viewpager = 2131362234;

    /**
     * gone holds 2131362235, invisible 2131362296 and visible 2131362917. Their numeric order
     * follows spelling alone, so these values carry no ranking and should be compared only for
     * equality.
     */
    public static final int gone = 2131362235;

    public static final int graph = 2131362236;

    public static final int graph_wrap = 2131362237;

    public static final int grid = 2131362238;

    public static final int group_divider = 2131362239;

    public static final int grouping = 2131362240;

    public static final int groups = 2131362241;

    public static final int guideline = 2131362242;

    public static final int header_title = 2131362243;

    public static final int hideable = 2131362244;

    public static final int home = 2131362245;

    public static final int homeAsUp = 2131362246;

    public static final int honorRequest = 2131362247;

    public static final int horizontal = 2131362248;

    public static final int horizontal_only = 2131362249;

    public static final int icon = 2131362250;

    public static final int icon_frame = 2131362251;

    public static final int icon_group = 2131362252;

    public static final int icon_only = 2131362253;

    public static final int ifRoom = 2131362254;

    public static final int ignore = 2131362255;

    public static final int ignoreRequest = 2131362256;

    public static final int image = 2131362257;

    public static final int imageArrow = 2131362258;

    public static final int imageAvatar = 2131362259;

    public static final int imageBackground = 2131362260;

    public static final int imageBackgroundLeftMenu = 2131362261;

    public static final int imageBackgroundServer = 2131362262;

    public static final int imageBg = 2131362263;

    public static final int imageBgFragment = 2131362264;

    public static final int imageBgMain = 2131362265;

    public static final int imageBgMainNew = 2131362266;

    public static final int imageBgPersonal = 2131362267;

    public static final int imageCategoryLeft = 2131362268;

    public static final int imageCategoryRight = 2131362269;

    public static final int imageCenter = 2131362270;

    public static final int imageChecked = 2131362271;

    public static final int imageEvent = 2131362272;

    public static final int imageFontBig = 2131362273;

    public static final int imageFontNormal = 2131362274;

    public static final int imageFontSmall = 2131362275;

    public static final int imageIcon = 2131362276;

    public static final int imageIconFrom = 2131362277;

    public static final int imageIconTo = 2131362278;

    public static final int imageLogo = 2131362279;

    public static final int imageLogoActionbar = 2131362280;

    public static final int imagePlayThumbnail = 2131362281;

    public static final int imageResult = 2131362282;

    public static final int imageSeekBarVolume = 2131362283;

    public static final int imageThumbnail = 2131362284;

    public static final int imageThumbnail1 = 2131362285;

    public static final int imageThumbnail2 = 2131362286;

    public static final int imageThumbnail3 = 2131362287;

    /**
     * imageView (2131362288) is the last image name, imgWeather (2131362289) follows because a
     * sorts before g in the third character, and immediateStop (2131362290) follows that because g
     * sorts before m.
     */
    public static final int imageView = 2131362288;

    public static final int imgWeather = 2131362289;

    public static final int immediateStop = 2131362290;

    public static final int included = 2131362291;

    public static final int indicator = 2131362292;

    public static final int info = 2131362293;

    public static final int inline = 2131362294;

    public static final int inside = 2131362295;

    public static final int invisible = 2131362296;

    public static final int inward = 2131362297;

    public static final int italic = 2131362298;

    public static final int itemBackbground = 2131362299;

    public static final int item_power_menu_icon = 2131362300;

    public static final int item_power_menu_layout = 2131362301;

    public static final int item_power_menu_title = 2131362302;

    public static final int item_touch_helper_previous_elevation = 2131362303;

    public static final int iv_auto_image_slider = 2131362304;

    public static final int jumpToEnd = 2131362305;

    public static final int jumpToStart = 2131362306;

    public static final int labeled = 2131362307;

    public static final int large = 2131362308;

    /**
     * layout (2131362309) opens a run of 101 consecutive layout names ending with layoutWind at
     * 2131362409; 2131362409 minus 2131362309 plus one gives 101.
     */
    public static final int layout = 2131362309;

    public static final int layoutActionbar = 2131362310;

    public static final int layoutActionbarHeader = 2131362311;

    public static final int layoutActionbarItem = 2131362312;

    public static final int layoutActionbarRight = 2131362313;

    public static final int layoutActionbarRoot = 2131362314;

    public static final int layoutAdsContent = 2131362315;

    public static final int layoutAirQuality = 2131362316;

    public static final int layoutAppBar = 2131362317;

    public static final int layoutBackground = 2131362318;

    public static final int layoutBackground2 = 2131362319;

    public static final int layoutBackgroundRadio = 2131362320;

    public static final int layoutBanner = 2131362321;

    public static final int layoutBottom = 2131362322;

    /**
     * layoutBox1 to layoutBox4 hold 2131362323 to 2131362326. With single-digit suffixes string
     * order matches numeric order, so here layoutBox1 plus n minus 1 gives layoutBox n, which does
     * not hold for the two-digit accessibility_custom_action group.
     */
    public static final int layoutBox1 = 2131362323;

    public static final int layoutBox2 = 2131362324;

    public static final int layoutBox3 = 2131362325;

    public static final int layoutBox4 = 2131362326;

    public static final int layoutButton = 2131362327;

    public static final int layoutButtonActionbarLike = 2131362328;

    public static final int layoutButtonComment = 2131362329;

    public static final int layoutButtonInfo = 2131362330;

    public static final int layoutButtonLike = 2131362331;

    public static final int layoutButtonRight = 2131362332;

    public static final int layoutCastSearch = 2131362333;

    public static final int layoutCategory = 2131362334;

    public static final int layoutCategoryHeader = 2131362335;

    public static final int layoutChannel = 2131362336;

    public static final int layoutChannelList = 2131362337;

    public static final int layoutChart = 2131362338;

    public static final int layoutCommentBottom = 2131362339;

    public static final int layoutCommentBottomSwipe = 2131362340;

    public static final int layoutCommentButton = 2131362341;

    public static final int layoutContent = 2131362342;

    public static final int layoutCopy = 2131362343;

    public static final int layoutDarkMode = 2131362344;

    public static final int layoutDateLeft = 2131362345;

    public static final int layoutDayCenter = 2131362346;

    public static final int layoutEvent = 2131362347;

    public static final int layoutFragmentDialogRoot = 2131362348;

    public static final int layoutFrom = 2131362349;

    public static final int layoutFullScreen = 2131362350;

    public static final int layoutHeaderContent = 2131362351;

    public static final int layoutHomeActionbar = 2131362352;

    public static final int layoutHomeContent = 2131362353;

    public static final int layoutHomeFooter = 2131362354;

    public static final int layoutHumidity = 2131362355;

    public static final int layoutIcon = 2131362356;

    public static final int layoutImage = 2131362357;

    public static final int layoutImageThree = 2131362358;

    public static final int layoutInfo = 2131362359;

    public static final int layoutInfoCategory = 2131362360;

    public static final int layoutInfoContent = 2131362361;

    public static final int layoutInteractive = 2131362362;

    public static final int layoutItem = 2131362363;

    public static final int layoutItemComment = 2131362364;

    public static final int layoutLeftMenuContent = 2131362365;

    public static final int layoutLeftMenuRoot = 2131362366;

    public static final int layoutListChannelMainBottom = 2131362367;

    public static final int layoutListDate = 2131362368;

    public static final int layoutListDateRoot = 2131362369;

    public static final int layoutLogin = 2131362370;

    public static final int layoutMainContent = 2131362371;

    public static final int layoutMainLeft = 2131362372;

    public static final int layoutMainRoot = 2131362373;

    public static final int layoutMenuTab = 2131362374;

    public static final int layoutName = 2131362375;

    public static final int layoutOpenWebBrowser = 2131362376;

    public static final int layoutPagerIndicator = 2131362377;

    public static final int layoutPendingEditor = 2131362378;

    public static final int layoutPinPlayerTabHome = 2131362379;

    public static final int layoutPlayer = 2131362380;

    public static final int layoutPlayerControllerBottom = 2131362381;

    public static final int layoutPrice = 2131362382;

    public static final int layoutReceiveNotification = 2131362383;

    public static final int layoutRefresh = 2131362384;

    public static final int layoutReply = 2131362385;

    public static final int layoutReplyList = 2131362386;

    public static final int layoutRequireLogin = 2131362387;

    public static final int layoutRight = 2131362388;

    public static final int layoutRoot = 2131362389;

    public static final int layoutSavedNews = 2131362390;

    public static final int layoutSchedule = 2131362391;

    public static final int layoutSeekbarVolume = 2131362392;

    public static final int layoutSelectDate = 2131362393;

    public static final int layoutShare = 2131362394;

    public static final int layoutSliderLayout = 2131362395;

    public static final int layoutTab = 2131362396;

    public static final int layoutTabMain = 2131362397;

    public static final int layoutTabTV = 2131362398;

    public static final int layoutTextLive = 2131362399;

    public static final int layoutTheme = 2131362400;

    public static final int layoutTimebar = 2131362401;

    public static final int layoutTitleBack = 2131362402;

    public static final int layoutTo = 2131362403;

    public static final int layoutUV = 2131362404;

    public static final int layoutVersion = 2131362405;

    public static final int layoutVideoInfo = 2131362406;

    public static final int layoutViewedNews = 2131362407;

    public static final int layoutWeather = 2131362408;

    public static final int layoutWind = 2131362409;

    /**
     * left holds 2131362410 and right 2131362573, 163 apart; leftToRight (2131362411) and
     * rightToLeft (2131362574) each sit directly after their shorter prefix.
     */
    public static final int left = 2131362410;

    public static final int leftToRight = 2131362411;

    public static final int legacy = 2131362412;

    public static final int light = 2131362413;

    public static final int line = 2131362414;

    /**
     * line1 (2131362415) and line3 (2131362416) are adjacent values, so the digit in the name does
     * not predict the offset between them.
     */
    public static final int line1 = 2131362415;

    public static final int line3 = 2131362416;

    public static final int linear = 2131362417;

    public static final int listMode = 2131362418;

    public static final int list_item = 2131362419;

    public static final int llUnselectedIndicators = 2131362420;

    public static final int loadMore = 2131362421;

    public static final int locale = 2131362422;

    /**
     * ltr holds 2131362423 and rtl holds 2131362579; they are 156 apart, separated by every name
     * that sorts between l and r.
     */
    public static final int ltr = 2131362423;

    public static final int masked = 2131362424;

    /**
     * match_constraint (2131362425) precedes match_parent (2131362426) because c sorts before p;
     * both sit far from wrap_content (2131362927).
     */
    public static final int match_constraint = 2131362425;

    public static final int match_parent = 2131362426;

    public static final int material_clock_display = 2131362427;

    public static final int material_clock_face = 2131362428;

    public static final int material_clock_hand = 2131362429;

    public static final int material_clock_period_am_button = 2131362430;

    public static final int material_clock_period_pm_button = 2131362431;

    public static final int material_clock_period_toggle = 2131362432;

    public static final int material_hour_text_input = 2131362433;

    public static final int material_hour_tv = 2131362434;

    public static final int material_label = 2131362435;

    public static final int material_minute_text_input = 2131362436;

    public static final int material_minute_tv = 2131362437;

    public static final int material_textinput_timepicker = 2131362438;

    public static final int material_timepicker_cancel_button = 2131362439;

    public static final int material_timepicker_container = 2131362440;

    public static final int material_timepicker_edit_text = 2131362441;

    public static final int material_timepicker_mode_button = 2131362442;

    public static final int material_timepicker_ok_button = 2131362443;

    public static final int material_timepicker_view = 2131362444;

    public static final int material_value_index = 2131362445;

    public static final int matrix = 2131362446;

    public static final int mediaRouteButton = 2131362447;

    public static final int media_actions = 2131362448;

    public static final int media_controller_compat_view_tag = 2131362449;

    public static final int message = 2131362450;

    public static final int middle = 2131362451;

    public static final int mini = 2131362452;

    public static final int month_grid = 2131362453;

    public static final int month_navigation_bar = 2131362454;

    public static final int month_navigation_fragment_toggle = 2131362455;

    public static final int month_navigation_next = 2131362456;

    public static final int month_navigation_previous = 2131362457;

    public static final int month_title = 2131362458;

    public static final int motion_base = 2131362459;

    public static final int mtrl_anchor_parent = 2131362460;

    public static final int mtrl_calendar_day_selector_frame = 2131362461;

    public static final int mtrl_calendar_days_of_week = 2131362462;

    public static final int mtrl_calendar_frame = 2131362463;

    public static final int mtrl_calendar_main_pane = 2131362464;

    public static final int mtrl_calendar_months = 2131362465;

    public static final int mtrl_calendar_selection_frame = 2131362466;

    public static final int mtrl_calendar_text_input_frame = 2131362467;

    public static final int mtrl_calendar_year_selector_frame = 2131362468;

    public static final int mtrl_card_checked_layer_id = 2131362469;

    public static final int mtrl_child_content_container = 2131362470;

    public static final int mtrl_internal_children_alpha_tag = 2131362471;

    public static final int mtrl_motion_snapshot_view = 2131362472;

    public static final int mtrl_picker_fullscreen = 2131362473;

    public static final int mtrl_picker_header = 2131362474;

    public static final int mtrl_picker_header_selection_text = 2131362475;

    public static final int mtrl_picker_header_title_and_selection = 2131362476;

    public static final int mtrl_picker_header_toggle = 2131362477;

    public static final int mtrl_picker_text_input_date = 2131362478;

    public static final int mtrl_picker_text_input_range_end = 2131362479;

    public static final int mtrl_picker_text_input_range_start = 2131362480;

    public static final int mtrl_picker_title_text = 2131362481;

    public static final int mtrl_view_tag_bottom_padding = 2131362482;

    public static final int multiply = 2131362483;

    public static final int navigation_bar_item_active_indicator_view = 2131362484;

    public static final int navigation_bar_item_icon_container = 2131362485;

    public static final int navigation_bar_item_icon_view = 2131362486;

    public static final int navigation_bar_item_labels_group = 2131362487;

    public static final int navigation_bar_item_large_label_view = 2131362488;

    public static final int navigation_bar_item_small_label_view = 2131362489;

    public static final int navigation_header_container = 2131362490;

    public static final int nestedScrollView = 2131362491;

    public static final int never = 2131362492;

    public static final int neverCompleteToEnd = 2131362493;

    public static final int neverCompleteToStart = 2131362494;

    public static final int never_display = 2131362495;

    public static final int noScroll = 2131362496;

    public static final int noState = 2131362497;

    public static final int none = 2131362498;

    public static final int normal = 2131362499;

    /**
     * north holds 2131362500, east 2131362113, south 2131362627 and west 2131362921, ordered by
     * spelling rather than by compass position. Adding an offset to north cannot reach east, since
     * east minus north is -387.
     */
    public static final int north = 2131362500;

    public static final int notification_background = 2131362501;

    public static final int notification_main_column = 2131362502;

    public static final int notification_main_column_container = 2131362503;

    /**
     * off (2131362504) and on (2131362505) are adjacent only because f sorts before n; neither
     * value relates to a boolean flag or bit.
     */
    public static final int off = 2131362504;

    public static final int on = 2131362505;

    public static final int onInterceptTouchReturnSwipe = 2131362506;

    public static final int one = 2131362507;

    public static final int open_graph = 2131362508;

    public static final int outline = 2131362509;

    public static final int outward = 2131362510;

    public static final int oval = 2131362511;

    public static final int overshoot = 2131362512;

    public static final int packed = 2131362513;

    public static final int page = 2131362514;

    public static final int pager = 2131362515;

    public static final int pagerIndicator = 2131362516;

    public static final int pagerMenuLeft = 2131362517;

    public static final int parallax = 2131362518;

    public static final int parent = 2131362519;

    public static final int parentPanel = 2131362520;

    public static final int parentRelative = 2131362521;

    public static final int parent_matrix = 2131362522;

    public static final int password_toggle = 2131362523;

    public static final int path = 2131362524;

    public static final int pathRelative = 2131362525;

    public static final int peekHeight = 2131362526;

    public static final int percent = 2131362527;

    public static final int pickerDate = 2131362528;

    public static final int pickerLunar = 2131362529;

    public static final int pickerMonth = 2131362530;

    public static final int pickerYear = 2131362531;

    public static final int pin = 2131362532;

    public static final int pixelate = 2131362533;

    public static final int playerView = 2131362534;

    public static final int position = 2131362535;

    public static final int postLayout = 2131362536;

    public static final int power_background = 2131362537;

    public static final int power_menu_card = 2131362538;

    public static final int power_menu_listView = 2131362539;

    public static final int preferences_detail = 2131362540;

    public static final int preferences_header = 2131362541;

    public static final int preferences_sliding_pane_layout = 2131362542;

    /**
     * progressBar (2131362543) and its longer forms run to progressBarWebview (2131362551), and
     * progress_bar follows at 2131362552 because the underscore sorts after uppercase B.
     * progressBar and progress_bar are nine apart and distinct.
     */
    public static final int progressBar = 2131362543;

    public static final int progressBarCalculator = 2131362544;

    public static final int progressBarChart = 2131362545;

    public static final int progressBarLeftMenu = 2131362546;

    public static final int progressBarLoadMore = 2131362547;

    public static final int progressBarPlayer = 2131362548;

    public static final int progressBarSchedule = 2131362549;

    public static final int progressBarSendComment = 2131362550;

    public static final int progressBarWebview = 2131362551;

    public static final int progress_bar = 2131362552;

    public static final int progress_circular = 2131362553;

    public static final int progress_horizontal = 2131362554;

    public static final int radio = 2131362555;

    public static final int radioGroupPickTheme = 2131362556;

    public static final int rainbow = 2131362557;

    public static final int ratio = 2131362558;

    public static final int rect = 2131362559;

    public static final int rectangles = 2131362560;

    /**
     * recyclerView holds 2131362561 and recycler_view holds 2131362571, ten apart, with every
     * recyclerView-prefixed name between them.
     */
    public static final int recyclerView = 2131362561;

    public static final int recyclerViewAutoScroll = 2131362562;

    public static final int recyclerViewCategory = 2131362563;

    public static final int recyclerViewFeature = 2131362564;

    public static final int recyclerViewItem = 2131362565;

    public static final int recyclerViewListChannel = 2131362566;

    public static final int recyclerViewListChannelPlayer = 2131362567;

    public static final int recyclerViewProvince = 2131362568;

    public static final int recyclerViewScroll = 2131362569;

    public static final int recyclerViewZodiacHour = 2131362570;

    public static final int recycler_view = 2131362571;

    public static final int reverseSawtooth = 2131362572;

    /**
     * right holds 2131362573, which together with left at 2131362410 gives no arithmetic link
     * between the two sides.
     */
    public static final int right = 2131362573;

    public static final int rightToLeft = 2131362574;

    public static final int right_icon = 2131362575;

    public static final int right_side = 2131362576;

    public static final int rounded = 2131362577;

    public static final int row_index_key = 2131362578;

    public static final int rtl = 2131362579;

    public static final int save_non_transition_alpha = 2131362580;

    public static final int save_overlay_view = 2131362581;

    public static final int sawtooth = 2131362582;

    public static final int scale = 2131362583;

    public static final int screen = 2131362584;

    public static final int scroll = 2131362585;

    public static final int scrollIndicatorDown = 2131362586;

    public static final int scrollIndicatorUp = 2131362587;

    public static final int scrollView = 2131362588;

    public static final int scrollViewListDate = 2131362589;

    public static final int scrollable = 2131362590;

    public static final int search_badge = 2131362591;

    public static final int search_bar = 2131362592;

    public static final int search_button = 2131362593;

    public static final int search_close_btn = 2131362594;

    public static final int search_edit_frame = 2131362595;

    public static final int search_go_btn = 2131362596;

    public static final int search_mag_icon = 2131362597;

    public static final int search_plate = 2131362598;

    public static final int search_src_text = 2131362599;

    public static final int search_voice_btn = 2131362600;

    /**
     * seekBar (2131362601), seekBar1, seekBar2 and seekBarVolume come before seekbar (2131362605)
     * because uppercase B sorts before lowercase b; seekbar_value (2131362606) follows seekbar by
     * the prefix rule.
     */
    public static final int seekBar = 2131362601;

    public static final int seekBar1 = 2131362602;

    public static final int seekBar2 = 2131362603;

    public static final int seekBarVolume = 2131362604;

    public static final int seekbar = 2131362605;

    public static final int seekbar_value = 2131362606;

    public static final int select_dialog_listview = 2131362607;

    public static final int selected = 2131362608;

    public static final int selection_type = 2131362609;

    public static final int sharedValueSet = 2131362610;

    public static final int sharedValueUnset = 2131362611;

    public static final int shortcut = 2131362612;

    public static final int showCustom = 2131362613;

    public static final int showHome = 2131362614;

    public static final int showTitle = 2131362615;

    public static final int sin = 2131362616;

    public static final int skipCollapsed = 2131362617;

    public static final int skipped = 2131362618;

    public static final int slide = 2131362619;

    public static final int slider = 2131362620;

    public static final int sliderLayout = 2131362621;

    public static final int small = 2131362622;

    public static final int snackbar_action = 2131362623;

    public static final int snackbar_text = 2131362624;

    public static final int snap = 2131362625;

    public static final int snapMargins = 2131362626;

    public static final int south = 2131362627;

    public static final int spacer = 2131362628;

    public static final int sparkle = 2131362629;

    public static final int special_effects_controller_view_tag = 2131362630;

    public static final int spherical_gl_surface_view = 2131362631;

    public static final int spinner = 2131362632;

    public static final int spline = 2131362633;

    public static final int split_action_bar = 2131362634;

    public static final int spread = 2131362635;

    public static final int spread_inside = 2131362636;

    public static final int spring = 2131362637;

    public static final int square = 2131362638;

    public static final int src_atop = 2131362639;

    public static final int src_in = 2131362640;

    public static final int src_over = 2131362641;

    public static final int standard = 2131362642;

    /**
     * start holds 2131362643 and end holds 2131362134, 509 apart; startToEnd (2131362645) and
     * endToStart (2131362135) are likewise ordered only by spelling.
     */
    public static final int start = 2131362643;

    public static final int startHorizontal = 2131362644;

    public static final int startToEnd = 2131362645;

    public static final int startVertical = 2131362646;

    public static final int staticLayout = 2131362647;

    public static final int staticPostLayout = 2131362648;

    public static final int status_bar_latest_event_content = 2131362649;

    public static final int stop = 2131362650;

    public static final int stretch = 2131362651;

    public static final int submenuarrow = 2131362652;

    public static final int submit_area = 2131362653;

    public static final int supportScrollUp = 2131362654;

    public static final int surface_view = 2131362655;

    public static final int swipe = 2131362656;

    public static final int switchBackgroundRadio = 2131362657;

    public static final int switchDarkMode = 2131362658;

    public static final int switchPinPlayerTabHome = 2131362659;

    public static final int switchReceiveNotification = 2131362660;

    public static final int switchWidget = 2131362661;

    public static final int tabLayout = 2131362662;

    public static final int tabMain = 2131362663;

    public static final int tabMode = 2131362664;

    public static final int tabs = 2131362665;

    public static final int tabsTV = 2131362666;

    public static final int tag_accessibility_actions = 2131362667;

    public static final int tag_accessibility_clickable_spans = 2131362668;

    public static final int tag_accessibility_heading = 2131362669;

    public static final int tag_accessibility_pane_title = 2131362670;

    public static final int tag_on_apply_window_listener = 2131362671;

    public static final int tag_on_receive_content_listener = 2131362672;

    public static final int tag_on_receive_content_mime_types = 2131362673;

    public static final int tag_screen_reader_focusable = 2131362674;

    public static final int tag_state_description = 2131362675;

    public static final int tag_transition_group = 2131362676;

    public static final int tag_unhandled_key_event_manager = 2131362677;

    public static final int tag_unhandled_key_listeners = 2131362678;

    public static final int tag_window_insets_animation_callback = 2131362679;

    public static final int test_checkbox_android_button_tint = 2131362680;

    public static final int test_checkbox_app_button_tint = 2131362681;

    public static final int test_radiobutton_android_button_tint = 2131362682;

    public static final int test_radiobutton_app_button_tint = 2131362683;

    /**
     * text (2131362684) opens 163 consecutive names that begin with text, running through
     * textinput_suffix_text at 2131362846; texture_view follows at 2131362847 because u sorts
     * after i.
     */
    public static final int text = 2131362684;

    /**
     * text2 (2131362685) comes before textActionbarTitle (2131362686) because digits sort before
     * uppercase letters.
     */
    public static final int text2 = 2131362685;

    public static final int textActionbarTitle = 2131362686;

    public static final int textActionbarTotalLike = 2131362687;

    public static final int textAddress = 2131362688;

    public static final int textAirQuality = 2131362689;

    public static final int textAirQualityDescription = 2131362690;

    public static final int textAuthor = 2131362691;

    public static final int textBackgroundRadio = 2131362692;

    public static final int textBirthday = 2131362693;

    /**
     * textBox1 to textBox4 (2131362694 to 2131362697) come first, then textBoxSubTitle1 to 4
     * (2131362698 to 2131362701), then textBoxTitle (2131362702): digits precede uppercase, and S
     * precedes T.
     */
    public static final int textBox1 = 2131362694;

    public static final int textBox2 = 2131362695;

    public static final int textBox3 = 2131362696;

    public static final int textBox4 = 2131362697;

    public static final int textBoxSubTitle1 = 2131362698;

    public static final int textBoxSubTitle2 = 2131362699;

    public static final int textBoxSubTitle3 = 2131362700;

    public static final int textBoxSubTitle4 = 2131362701;

    public static final int textBoxTitle = 2131362702;

    public static final int textBrand = 2131362703;

    public static final int textBuy = 2131362704;

    public static final int textCalendarSchedule = 2131362705;

    public static final int textCalendarScheduleLeft = 2131362706;

    public static final int textCalendarScheduleRight = 2131362707;

    public static final int textCalendarScheduleTitle = 2131362708;

    public static final int textCategoryTitle = 2131362709;

    public static final int textChannelList = 2131362710;

    public static final int textChannelListTitle = 2131362711;

    public static final int textCode = 2131362712;

    public static final int textCodeFrom = 2131362713;

    public static final int textCodeTo = 2131362714;

    public static final int textComment = 2131362715;

    public static final int textCompany = 2131362716;

    public static final int textContent = 2131362717;

    public static final int textCurrencyNameTitle = 2131362718;

    public static final int textCurrentPosition = 2131362719;

    public static final int textDarkMode = 2131362720;

    public static final int textDate = 2131362721;

    public static final int textDateEnd = 2131362722;

    public static final int textDateStart = 2131362723;

    public static final int textDay = 2131362724;

    public static final int textDescription = 2131362725;

    public static final int textDie = 2131362726;

    public static final int textDistrict = 2131362727;

    public static final int textEditMessage = 2131362728;

    public static final int textEmail = 2131362729;

    public static final int textEnd = 2131362730;

    public static final int textEngine = 2131362731;

    public static final int textEvent = 2131362732;

    public static final int textFax = 2131362733;

    public static final int textFullName = 2131362734;

    public static final int textGear = 2131362735;

    public static final int textGroundClearance = 2131362736;

    public static final int textHeaderTitle = 2131362737;

    public static final int textHello = 2131362738;

    public static final int textHidden = 2131362739;

    public static final int textHomeFooter = 2131362740;

    public static final int textHour = 2131362741;

    public static final int textHourTit = 2131362742;

    public static final int textHumidity = 2131362743;

    public static final int textIdiom = 2131362744;

    public static final int textIgnore = 2131362745;

    public static final int textIndicator = 2131362746;

    public static final int textJob = 2131362747;

    public static final int textLatitude = 2131362748;

    public static final int textLeftMenuChildTitle = 2131362749;

    public static final int textLeftMenuGroupTitle = 2131362750;

    public static final int textLeftMenuHeaderActivity = 2131362751;

    public static final int textLeftMenuHeaderCustom = 2131362752;

    public static final int textLive = 2131362753;

    public static final int textLiveLeft = 2131362754;

    public static final int textLiveRight = 2131362755;

    public static final int textLocation = 2131362756;

    public static final int textLongitude = 2131362757;

    public static final int textLunar = 2131362758;

    public static final int textLunarDate = 2131362759;

    public static final int textLunarDateStr = 2131362760;

    public static final int textLunarHourStr = 2131362761;

    public static final int textLunarMonth = 2131362762;

    public static final int textLunarMonthStr = 2131362763;

    public static final int textMessage = 2131362764;

    public static final int textMobile = 2131362765;

    public static final int textMoment = 2131362766;

    public static final int textMoney = 2131362767;

    public static final int textMoneyTitle = 2131362768;

    public static final int textMonthYear = 2131362769;

    public static final int textName = 2131362770;

    public static final int textNewsTitle = 2131362771;

    public static final int textNickName = 2131362772;

    public static final int textNote = 2131362773;

    public static final int textNotify = 2131362774;

    public static final int textNotifyCalculator = 2131362775;

    public static final int textNotifyLeftMenu = 2131362776;

    public static final int textOTPNote = 2131362777;

    public static final int textOrder = 2131362778;

    public static final int textOrigin = 2131362779;

    public static final int textOtherNewsTitle = 2131362780;

    public static final int textParam = 2131362781;

    public static final int textPassword = 2131362782;

    public static final int textPendingEditor = 2131362783;

    public static final int textPhone = 2131362784;

    public static final int textPhoneWork = 2131362785;

    public static final int textPinPlayerTabHome = 2131362786;

    public static final int textPower = 2131362787;

    public static final int textPrice = 2131362788;

    public static final int textPriceSell = 2131362789;

    public static final int textRain = 2131362790;

    public static final int textRawData = 2131362791;

    public static final int textReceiveNotification = 2131362792;

    public static final int textRegisterNote = 2131362793;

    public static final int textReplay = 2131362794;

    public static final int textSavedNews = 2131362795;

    public static final int textScreenUserDescription = 2131362796;

    public static final int textSelect = 2131362797;

    public static final int textSell = 2131362798;

    public static final int textSellTitle = 2131362799;

    public static final int textSite = 2131362800;

    public static final int textSize = 2131362801;

    public static final int textSolar = 2131362802;

    public static final int textSource = 2131362803;

    public static final int textSpacerNoButtons = 2131362804;

    public static final int textSpacerNoTitle = 2131362805;

    public static final int textStart = 2131362806;

    public static final int textSubTitle = 2131362807;

    public static final int textSubject = 2131362808;

    public static final int textTankCapacity = 2131362809;

    public static final int textTemperature = 2131362810;

    public static final int textTemperatureMinMax = 2131362811;

    public static final int textTheme = 2131362812;

    public static final int textTime = 2131362813;

    public static final int textTitle = 2131362814;

    public static final int textTop = 2131362815;

    public static final int textTotal = 2131362816;

    public static final int textTotalComment = 2131362817;

    public static final int textTotalLike = 2131362818;

    public static final int textTransfer = 2131362819;

    public static final int textTransferTitle = 2131362820;

    public static final int textType = 2131362821;

    public static final int textUV = 2131362822;

    public static final int textUVDescription = 2131362823;

    public static final int textUpdateTime = 2131362824;

    public static final int textVersion = 2131362825;

    public static final int textVersionValue = 2131362826;

    public static final int textViewMore = 2131362827;

    public static final int textViewMoreProvince = 2131362828;

    public static final int textViewedNews = 2131362829;

    public static final int textWatching = 2131362830;

    public static final int textWeather = 2131362831;

    public static final int textWebsite = 2131362832;

    public static final int textWind = 2131362833;

    public static final int textYearStr = 2131362834;

    public static final int textYesterday = 2131362835;

    public static final int textYesterdayDie = 2131362836;

    public static final int textZodiac = 2131362837;

    /**
     * text_input_end_icon (2131362838) follows textZodiac (2131362837) because the underscore
     * sorts after every uppercase letter, so the text_input names close the camel-case text run.
     */
    public static final int text_input_end_icon = 2131362838;

    public static final int text_input_error_icon = 2131362839;

    public static final int text_input_start_icon = 2131362840;

    /**
     * textinput_counter (2131362841) follows text_input_start_icon (2131362840) because the
     * underscore sorts before lowercase i. textinput and text_input differ only by one underscore
     * and are separate names.
     */
    public static final int textinput_counter = 2131362841;

    public static final int textinput_error = 2131362842;

    public static final int textinput_helper_text = 2131362843;

    public static final int textinput_placeholder = 2131362844;

    public static final int textinput_prefix_text = 2131362845;

    public static final int textinput_suffix_text = 2131362846;

    public static final int texture_view = 2131362847;

    public static final int time = 2131362848;

    /**
     * title (2131362849) precedes titleDividerNoCustom (2131362850), which precedes title_template
     * (2131362851), since uppercase D sorts before the underscore.
     */
    public static final int title = 2131362849;

    public static final int titleDividerNoCustom = 2131362850;

    public static final int title_template = 2131362851;

    public static final int toggle = 2131362852;

    public static final int tooltip = 2131362853;

    public static final int top = 2131362854;

    public static final int topPanel = 2131362855;

    public static final int touch_outside = 2131362856;

    public static final int transitionToEnd = 2131362857;

    public static final int transitionToStart = 2131362858;

    public static final int transition_current_scene = 2131362859;

    public static final int transition_layout_save = 2131362860;

    public static final int transition_position = 2131362861;

    public static final int transition_scene_layoutid_cache = 2131362862;

    public static final int transition_transform = 2131362863;

    public static final int triangle = 2131362864;

    /**
     * tvXMax (2131362865) and tvYMax (2131362866) are adjacent because X and Y are the only
     * characters that differ.
     */
    public static final int tvXMax = 2131362865;

    public static final int tvYMax = 2131362866;

    public static final int tv_auto_image_slider = 2131362867;

    public static final int typer = 2131362868;

    /**
     * unchecked holds 2131362869 and checked holds 2131362029, 840 apart; likewise unlabeled
     * (2131362872) and labeled (2131362307) share no offset.
     */
    public static final int unchecked = 2131362869;

    public static final int uniform = 2131362870;

    public static final int unknown = 2131362871;

    public static final int unlabeled = 2131362872;

    public static final int up = 2131362873;

    public static final int useLogo = 2131362874;

    public static final int vertical = 2131362875;

    public static final int vertical_only = 2131362876;

    public static final int video_decoder_gl_surface_view = 2131362877;

    public static final int viewBackground = 2131362878;

    public static final int viewBelowPlayer = 2131362879;

    public static final int viewBlur = 2131362880;

    public static final int viewBottom = 2131362881;

    public static final int viewDateLine1 = 2131362882;

    public static final int viewDateLine2 = 2131362883;

    public static final int viewDimmer = 2131362884;

    public static final int viewDivider = 2131362885;

    public static final int viewDraggablePoint = 2131362886;

    public static final int viewGithub = 2131362887;

    public static final int viewLayoutShadow = 2131362888;

    public static final int viewLayoutTheme = 2131362889;

    public static final int viewLeftCircle = 2131362890;

    public static final int viewLine = 2131362891;

    public static final int viewLineBottom = 2131362892;

    public static final int viewLineCalculator = 2131362893;

    public static final int viewLineFullVertical = 2131362894;

    public static final int viewLineHeader = 2131362895;

    public static final int viewLineHourVertical = 2131362896;

    public static final int viewLineLive = 2131362897;

    public static final int viewLineTabMain = 2131362898;

    public static final int viewPager = 2131362899;

    public static final int viewPagerTV = 2131362900;

    public static final int viewPendingEditor = 2131362901;

    public static final int viewPlayerControllerBottomShadow = 2131362902;

    public static final int viewShadow = 2131362903;

    public static final int viewShadowImage = 2131362904;

    public static final int viewSpace = 2131362905;

    public static final int viewSpaceBottom = 2131362906;

    public static final int viewSpaceTop = 2131362907;

    public static final int viewTopSpaceStatusbar = 2131362908;

    public static final int viewUnderlineTitle = 2131362909;

    public static final int viewZodiac = 2131362910;

    public static final int view_offset_helper = 2131362911;

    public static final int view_transition = 2131362912;

    public static final int view_tree_lifecycle_owner = 2131362913;

    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131362914;

    public static final int view_tree_saved_state_registry_owner = 2131362915;

    public static final int view_tree_view_model_store_owner = 2131362916;

    public static final int visible = 2131362917;

    public static final int visible_removing_fragment_view_tag = 2131362918;

    /**
     * webView (2131362919) and web_view (2131362920) are adjacent because no name sorts between
     * webView and web_view; a lookup that strips underscores or folds case would merge them.
     */
    public static final int webView = 2131362919;

    public static final int web_view = 2131362920;

    public static final int west = 2131362921;

    public static final int when_playing = 2131362922;

    public static final int wide = 2131362923;

    public static final int withText = 2131362924;

    public static final int withinBounds = 2131362925;

    /**
     * wrap (2131362926), wrap_content (2131362927) and wrap_content_constrained (2131362928) are
     * consecutive by the prefix rule.
     */
    public static final int wrap = 2131362926;

    public static final int wrap_content = 2131362927;

    public static final int wrap_content_constrained = 2131362928;

    /**
     * x_left (2131362929) and x_right (2131362930) follow the w names since x sorts after w, and l
     * sorts before r.
     */
    public static final int x_left = 2131362929;

    public static final int x_right = 2131362930;

    public static final int zero_corner_chip = 2131362931;

    /**
     * Highest value, 2131362932, at offset 1140. Integer.MAX_VALUE is 2147483647, so 16120715 more
     * can be added to this value before an int overflows.
     */
    public static final int zoom = 2131362932;
}
