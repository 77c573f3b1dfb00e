/*
 * Maps names to fixed int identifiers, one per id entry, that callers use as plain numbers when
 * comparing or looking up items. All fields are public static final with literal values, so javac
 * inlines each into the code that reads it, and a changed value reaches a caller only after that
 * caller is recompiled. Values rise strictly down the file, so every constant here is unique. The
 * range 2131296265 to 2131297986 starts above the largest DrawableRes value, 2131231491, so no id
 * here equals any drawable constant.
 */
package app.resource;

/**
 * Declared final so it cannot be subclassed; it holds no instance state and is read only through
 * its static fields.
 */
public final class IdRes {
    /**
     * accessibility_action_clickable_span at 2131296265 precedes the thirty-two
     * accessibility_custom_action_ fields, which fill 2131296266 to 2131296297 with no gap.
     */
    public static final int accessibility_action_clickable_span = 2131296265;
    /**
     * The custom-action fields are ordered by name as text, not by their number suffix, so values
     * do not follow the suffix: _0 is 2131296266, _1 is 2131296267, _10 is 2131296268, and _2 only
     * comes at 2131296278. Code that finds the constant for action n by adding n to
     * accessibility_custom_action_0 gets the wrong field for every n from 2 to 31; for n = 2 it
     * yields 2131296268, which is _10.
     */
    public static final int accessibility_custom_action_0 = 2131296266;
    public static final int accessibility_custom_action_1 = 2131296267;
    public static final int accessibility_custom_action_10 = 2131296268;
    public static final int accessibility_custom_action_11 = 2131296269;
    public static final int accessibility_custom_action_12 = 2131296270;
    public static final int accessibility_custom_action_13 = 2131296271;
    public static final int accessibility_custom_action_14 = 2131296272;
    public static final int accessibility_custom_action_15 = 2131296273;
    public static final int accessibility_custom_action_16 = 2131296274;
    public static final int accessibility_custom_action_17 = 2131296275;
    public static final int accessibility_custom_action_18 = 2131296276;
    public static final int accessibility_custom_action_19 = 2131296277;
    public static final int accessibility_custom_action_2 = 2131296278;
    public static final int accessibility_custom_action_20 = 2131296279;
    public static final int accessibility_custom_action_21 = 2131296280;
    public static final int accessibility_custom_action_22 = 2131296281;
    public static final int accessibility_custom_action_23 = 2131296282;
    public static final int accessibility_custom_action_24 = 2131296283;
    public static final int accessibility_custom_action_25 = 2131296284;
    public static final int accessibility_custom_action_26 = 2131296285;
    public static final int accessibility_custom_action_27 = 2131296286;
    public static final int accessibility_custom_action_28 = 2131296287;
    public static final int accessibility_custom_action_29 = 2131296288;
    public static final int accessibility_custom_action_3 = 2131296289;
    public static final int accessibility_custom_action_30 = 2131296290;
    public static final int accessibility_custom_action_31 = 2131296291;
    public static final int accessibility_custom_action_4 = 2131296292;
    public static final int accessibility_custom_action_5 = 2131296293;
    public static final int accessibility_custom_action_6 = 2131296294;
    public static final int accessibility_custom_action_7 = 2131296295;
    public static final int accessibility_custom_action_8 = 2131296296;
    public static final int accessibility_custom_action_9 = 2131296297;
    /**
     * 2131296298, between accessibility_custom_action_9 and action_bar, belongs to no field; the
     * action_ fields then run contiguously from 2131296299 to 2131296317.
     */
    public static final int action_bar = 2131296299;
    public static final int action_bar_activity_content = 2131296300;
    public static final int action_bar_container = 2131296301;
    public static final int action_bar_root = 2131296302;
    public static final int action_bar_spinner = 2131296303;
    public static final int action_bar_subtitle = 2131296304;
    public static final int action_bar_title = 2131296305;
    public static final int action_container = 2131296306;
    public static final int action_context_bar = 2131296307;
    public static final int action_divider = 2131296308;
    public static final int action_image = 2131296309;
    public static final int action_menu_divider = 2131296310;
    public static final int action_menu_presenter = 2131296311;
    public static final int action_mode_bar = 2131296312;
    public static final int action_mode_bar_stub = 2131296313;
    public static final int action_mode_close_button = 2131296314;
    public static final int action_text = 2131296315;
    public static final int actions = 2131296316;
    public static final int activity_chooser_view_content = 2131296317;
    public static final int add = 2131296319;
    public static final int adjust_height = 2131296320;
    public static final int adjust_width = 2131296321;
    /**
     * alertTitle follows adjust_width because l sorts after d; the character-code order holds
     * across the whole class, with capitals placed where their codes fall.
     */
    public static final int alertTitle = 2131296322;
    public static final int async = 2131296325;
    public static final int auto = 2131296326;
    public static final int blocking = 2131296332;
    public static final int bottom = 2131296333;
    public static final int btn_dialog_face_scan_ok = 2131296355;
    public static final int btn_dialog_ok = 2131296356;
    /**
     * The values jump from btn_dialog_ok at 2131296356 to buttonPanel at 2131296499, skipping 142
     * numbers that no field here holds.
     */
    public static final int buttonPanel = 2131296499;
    public static final int cameraOverlay = 2131296501;
    public static final int checkbox = 2131296508;
    public static final int chronometer = 2131296509;
    public static final int content = 2131296538;
    public static final int contentPanel = 2131296539;
    public static final int custom = 2131296542;
    public static final int customPanel = 2131296543;
    public static final int cvSurface = 2131296544;
    public static final int dark = 2131296545;
    public static final int decor_content_parent = 2131296546;
    public static final int default_activity_button = 2131296547;
    public static final int dialog_button = 2131296553;
    public static final int edit_query = 2131296561;
    public static final int end = 2131296677;
    public static final int expand_activities_button = 2131296682;
    public static final int expanded_menu = 2131296683;
    public static final int forever = 2131296690;
    public static final int gone = 2131296702;
    public static final int group_divider = 2131296703;
    public static final int home = 2131296708;
    public static final int icon = 2131296710;
    public static final int icon_group = 2131296711;
    public static final int icon_only = 2131296712;
    public static final int image = 2131296714;
    public static final int info = 2131296719;
    public static final int invisible = 2131296721;
    public static final int italic = 2131296723;
    /**
     * iv_overlay at 2131296920 follows italic at 2131296723 with 196 unused values between them,
     * and iv_result_image follows at 2131296998.
     */
    public static final int iv_overlay = 2131296920;
    public static final int iv_result_image = 2131296998;
    /**
     * The seven iv_scan fields from here to iv_scan_face_close run contiguously from 2131296999 to
     * 2131297005.
     */
    public static final int iv_scan = 2131296999;
    public static final int iv_scan_arc_sample = 2131297000;
    public static final int iv_scan_back = 2131297001;
    public static final int iv_scan_circle = 2131297002;
    public static final int iv_scan_close = 2131297003;
    public static final int iv_scan_face_back = 2131297004;
    public static final int iv_scan_face_close = 2131297005;
    public static final int left = 2131297072;
    public static final int light = 2131297073;
    /**
     * line1 and line3 hold adjacent values, 2131297074 and 2131297075, and no field named line2
     * exists in this class.
     */
    public static final int line1 = 2131297074;
    public static final int line3 = 2131297075;
    /**
     * Upper-case letters have lower codes than the underscore, so listMode (2131297083) precedes
     * list_item (2131297084), and tvCachedData and tvProgress further down precede
     * tv_arc_scan_cancel for the same reason.
     */
    public static final int listMode = 2131297083;
    public static final int list_item = 2131297084;
    public static final int ll_face_bottom = 2131297113;
    public static final int message = 2131297289;
    public static final int multiply = 2131297295;
    public static final int none = 2131297301;
    public static final int normal = 2131297302;
    public static final int notification_background = 2131297303;
    public static final int notification_main_column = 2131297304;
    public static final int notification_main_column_container = 2131297305;
    public static final int packed = 2131297310;
    public static final int parent = 2131297313;
    public static final int parentPanel = 2131297314;
    public static final int pb_scan_arc = 2131297318;
    public static final int percent = 2131297319;
    public static final int progress_circular = 2131297326;
    public static final int progress_horizontal = 2131297327;
    public static final int radio = 2131297328;
    public static final int right = 2131297353;
    public static final int right_icon = 2131297354;
    public static final int right_side = 2131297355;
    public static final int screen = 2131297382;
    public static final int scrollIndicatorDown = 2131297384;
    public static final int scrollIndicatorUp = 2131297385;
    public static final int scrollView = 2131297386;
    public static final int search_badge = 2131297388;
    public static final int search_bar = 2131297389;
    public static final int search_button = 2131297390;
    public static final int search_close_btn = 2131297391;
    public static final int search_edit_frame = 2131297392;
    public static final int search_go_btn = 2131297393;
    public static final int search_mag_icon = 2131297394;
    public static final int search_plate = 2131297395;
    public static final int search_src_text = 2131297396;
    public static final int search_voice_btn = 2131297397;
    public static final int select_dialog_listview = 2131297399;
    public static final int shortcut = 2131297402;
    public static final int spacer = 2131297414;
    public static final int split_action_bar = 2131297415;
    public static final int spread = 2131297416;
    public static final int spread_inside = 2131297417;
    public static final int src_atop = 2131297418;
    public static final int src_in = 2131297419;
    public static final int src_over = 2131297420;
    public static final int standard = 2131297424;
    public static final int start = 2131297425;
    public static final int submenuarrow = 2131297428;
    public static final int submit_area = 2131297429;
    public static final int tabMode = 2131297437;
    /**
     * The eight tag_ fields are consecutive, 2131297440 to 2131297447, and text follows directly
     * at 2131297448.
     */
    public static final int tag_accessibility_actions = 2131297440;
    public static final int tag_accessibility_clickable_spans = 2131297441;
    public static final int tag_accessibility_heading = 2131297442;
    public static final int tag_accessibility_pane_title = 2131297443;
    public static final int tag_screen_reader_focusable = 2131297444;
    public static final int tag_transition_group = 2131297445;
    public static final int tag_unhandled_key_event_manager = 2131297446;
    public static final int tag_unhandled_key_listeners = 2131297447;
    public static final int text = 2131297448;
    public static final int text2 = 2131297449;
    public static final int textSpacerNoButtons = 2131297450;
    public static final int textSpacerNoTitle = 2131297451;
    public static final int time = 2131297471;
    public static final int title = 2131297472;
    public static final int titleDividerNoCustom = 2131297473;
    public static final int title_template = 2131297474;
    public static final int top = 2131297475;
    public static final int topPanel = 2131297476;
    public static final int tvCachedData = 2131297484;
    public static final int tvProgress = 2131297485;
    public static final int tv_arc_scan_cancel = 2131297488;
    public static final int tv_arc_scan_notice = 2131297489;
    public static final int tv_arc_scan_scanning = 2131297490;
    /**
     * tv_dialog_cancel (2131297516) and tv_dialog_cancle (2131297517) are two distinct constants
     * one apart; code comparing against one will not match an item identified by the other.
     */
    public static final int tv_dialog_cancel = 2131297516;
    public static final int tv_dialog_cancle = 2131297517;
    public static final int tv_dialog_content = 2131297523;
    /**
     * The two face-scan dialog fields take 2131297524 and 2131297525, between tv_dialog_content at
     * 2131297523 and tv_dialog_title at 2131297532, which leaves six unused values before the
     * title.
     */
    public static final int tv_dialog_face_scan_content = 2131297524;
    public static final int tv_dialog_face_scan_title = 2131297525;
    public static final int tv_dialog_title = 2131297532;
    public static final int tv_face_scan_doing = 2131297533;
    public static final int tv_face_scan_process = 2131297534;
    public static final int tv_face_scan_process_notice = 2131297535;
    /**
     * tv_result at 2131297905 follows tv_face_scan_process_notice at 2131297535, skipping 369
     * values with no field.
     */
    public static final int tv_result = 2131297905;
    public static final int tv_similarity = 2131297936;
    public static final int uniform = 2131297960;
    public static final int up = 2131297963;
    public static final int wide = 2131297983;
    public static final int wrap = 2131297985;
    /**
     * wrap_content holds the largest value in the class, 2131297986, directly above the separate
     * wrap constant at 2131297985; 2131297984, just after wide, is unused.
     */
    public static final int wrap_content = 2131297986;
}
