/*
 * Holds a fixed table of named int constants, one per drawable entry, that other code reads as
 * plain numbers instead of writing the literal. Every field is public static final with a literal
 * initializer, so each is a compile-time constant that javac copies into the class files of the
 * code that reads it; a caller compiled against an older value keeps that old number until it is
 * rebuilt. The values rise strictly from the first field to the last, so no two fields here share
 * a number. The whole range, 2131230726 to 2131231491, lies below every value in IdRes, so a
 * drawable constant never equals an id constant.
 */
package app.resource;

/**
 * Declared final so it cannot be subclassed; it keeps no instance fields, and all of its use goes
 * through the static constants, which need no instance to read.
 */
public final class DrawableRes {
    /**
     * The abc_ entries run without a gap from 2131230726 here to 2131230809 at abc_vector_test,
     * one apart per field, so each value equals 2131230726 plus the field's position in this
     * block; for example abc_btn_check_material, the fourth field, is 2131230726 + 3 = 2131230729.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public static final int abc_action_bar_item_background_material = 2131230727;
    public static final int abc_btn_borderless_material = 2131230728;
    public static final int abc_btn_check_material = 2131230729;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public static final int abc_btn_colored_material = 2131230732;
    public static final int abc_btn_default_mtrl_shape = 2131230733;
    public static final int abc_btn_radio_material = 2131230734;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    /**
     * The two switch fields sit at 2131230737 and 2131230738, next to each other and between the
     * radio fields and the cab_ fields, so their suffixes 00001 and 00012 carry no relation to the
     * gap between their values.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public static final int abc_cab_background_internal_bg = 2131230739;
    public static final int abc_cab_background_top_material = 2131230740;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
    public static final int abc_control_background_material = 2131230742;
    public static final int abc_dialog_material_background = 2131230743;
    public static final int abc_edit_text_material = 2131230744;
    public static final int abc_ic_ab_back_material = 2131230745;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public static final int abc_ic_clear_material = 2131230747;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public static final int abc_ic_go_search_api_material = 2131230749;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public static final int abc_ic_menu_overflow_material = 2131230752;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public static final int abc_ic_search_api_material = 2131230756;
    public static final int abc_ic_star_black_16dp = 2131230757;
    public static final int abc_ic_star_black_36dp = 2131230758;
    public static final int abc_ic_star_black_48dp = 2131230759;
    public static final int abc_ic_star_half_black_16dp = 2131230760;
    public static final int abc_ic_star_half_black_36dp = 2131230761;
    public static final int abc_ic_star_half_black_48dp = 2131230762;
    public static final int abc_ic_voice_search_api_material = 2131230763;
    public static final int abc_item_background_holo_dark = 2131230764;
    public static final int abc_item_background_holo_light = 2131230765;
    public static final int abc_list_divider_material = 2131230766;
    public static final int abc_list_divider_mtrl_alpha = 2131230767;
    public static final int abc_list_focused_holo = 2131230768;
    public static final int abc_list_longpressed_holo = 2131230769;
    public static final int abc_list_pressed_holo_dark = 2131230770;
    public static final int abc_list_pressed_holo_light = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230772;
    public static final int abc_list_selector_background_transition_holo_light = 2131230773;
    public static final int abc_list_selector_disabled_holo_dark = 2131230774;
    public static final int abc_list_selector_disabled_holo_light = 2131230775;
    public static final int abc_list_selector_holo_dark = 2131230776;
    public static final int abc_list_selector_holo_light = 2131230777;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public static final int abc_popup_background_mtrl_mult = 2131230779;
    public static final int abc_ratingbar_indicator_material = 2131230780;
    public static final int abc_ratingbar_material = 2131230781;
    public static final int abc_ratingbar_small_material = 2131230782;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230787;
    public static final int abc_seekbar_thumb_material = 2131230788;
    public static final int abc_seekbar_tick_mark_material = 2131230789;
    public static final int abc_seekbar_track_material = 2131230790;
    public static final int abc_spinner_mtrl_am_alpha = 2131230791;
    /**
     * Fields with a shared prefix follow character-code order of the rest of the name, so
     * abc_spinner_mtrl_am_alpha (2131230791) comes before
     * abc_spinner_textfield_background_material (2131230792) because m sorts before t.
     */
    public static final int abc_spinner_textfield_background_material = 2131230792;
    public static final int abc_switch_thumb_material = 2131230793;
    public static final int abc_switch_track_mtrl_alpha = 2131230794;
    public static final int abc_tab_indicator_material = 2131230795;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230796;
    public static final int abc_text_cursor_material = 2131230797;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230799;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230803;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230804;
    public static final int abc_textfield_default_mtrl_alpha = 2131230805;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public static final int abc_textfield_search_material = 2131230808;
    public static final int abc_vector_test = 2131230809;
    /**
     * The numbering jumps here from 2131230809 to 2131230930, and later steps such as 2131230931
     * to 2131230949 also skip values; the skipped numbers belong to no field in this class, so
     * code that walks a range of these values or indexes an array by their difference would land
     * on numbers with no name.
     */
    public static final int bg_frame_stoke_blue_4ac5fd = 2131230930;
    public static final int bg_frame_stoke_yellow_ffd21f = 2131230931;
    public static final int bg_processbar_arc_scan = 2131230949;
    public static final int bg_round_black_40_4 = 2131230975;
    public static final int bg_round_green_5a873c_40_32 = 2131230980;
    public static final int bg_round_red_18 = 2131230985;
    public static final int bg_round_red_e02020_40_32 = 2131230986;
    public static final int bg_round_white_8 = 2131230987;
    public static final int bg_round_yellow_18 = 2131230988;
    /**
     * common_full_open_on_phone at 2131231069 is followed by the common_google_signin_btn_ block,
     * which is contiguous from 2131231070 through 2131231087, eighteen values for eighteen fields.
     */
    public static final int common_full_open_on_phone = 2131231069;
    public static final int common_google_signin_btn_icon_dark = 2131231070;
    public static final int common_google_signin_btn_icon_dark_focused = 2131231071;
    public static final int common_google_signin_btn_icon_dark_normal = 2131231072;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131231073;
    public static final int common_google_signin_btn_icon_disabled = 2131231074;
    public static final int common_google_signin_btn_icon_light = 2131231075;
    public static final int common_google_signin_btn_icon_light_focused = 2131231076;
    public static final int common_google_signin_btn_icon_light_normal = 2131231077;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131231078;
    public static final int common_google_signin_btn_text_dark = 2131231079;
    public static final int common_google_signin_btn_text_dark_focused = 2131231080;
    public static final int common_google_signin_btn_text_dark_normal = 2131231081;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131231082;
    public static final int common_google_signin_btn_text_disabled = 2131231083;
    public static final int common_google_signin_btn_text_light = 2131231084;
    public static final int common_google_signin_btn_text_light_focused = 2131231085;
    public static final int common_google_signin_btn_text_light_normal = 2131231086;
    public static final int common_google_signin_btn_text_light_normal_background = 2131231087;
    public static final int focus_inner = 2131231101;
    public static final int focus_outer = 2131231102;
    public static final int googleg_disabled_color_18 = 2131231104;
    public static final int googleg_standard_color_18 = 2131231105;
    /**
     * heni sits between googleg_standard_color_18 at 2131231105 and
     * ic_drawable_nodpiicon_can_box_blue at 2131231117, with one unused value below it and nine
     * unused values above it.
     */
    public static final int heni = 2131231107;
    public static final int ic_drawable_nodpiicon_can_box_blue = 2131231117;
    public static final int ic_drawable_nodpiicon_can_box_yellow = 2131231118;
    /**
     * ic_icon_can_box_blue and ic_icon_can_box_yellow (2131231129 and 2131231130) are separate
     * from the ic_drawable_nodpiicon_can_box pair (2131231117 and 2131231118); the four constants
     * are distinct and one cannot stand in for another in a comparison.
     */
    public static final int ic_icon_can_box_blue = 2131231129;
    public static final int ic_icon_can_box_yellow = 2131231130;
    public static final int icon_arc_back = 2131231155;
    public static final int icon_arc_front = 2131231161;
    public static final int icon_arc_picture_pop_up = 2131231168;
    public static final int icon_back = 2131231172;
    public static final int icon_close = 2131231198;
    /**
     * The five icon_step_ fields are consecutive, 2131231374 to 2131231378, so icon_step_1 + (n -
     * 1) gives icon_step_n for n from 1 to 5; for n = 3 that is 2131231374 + 2 = 2131231376. The
     * arithmetic holds only while these five values stay adjacent, and any n outside 1 to 5 yields
     * a number that is none of them, since 2131231373 and 2131231379 are unused here.
     */
    public static final int icon_step_1 = 2131231374;
    public static final int icon_step_2 = 2131231375;
    public static final int icon_step_3 = 2131231376;
    public static final int icon_step_4 = 2131231377;
    public static final int icon_step_5 = 2131231378;
    public static final int img_photo_template = 2131231422;
    /**
     * The notification fields from here through notify_panel_notification_icon_bg fill 2131231451
     * to 2131231462 with no gap, twelve values for twelve fields.
     */
    public static final int notification_action_background = 2131231451;
    public static final int notification_bg = 2131231452;
    public static final int notification_bg_low = 2131231453;
    public static final int notification_bg_low_normal = 2131231454;
    public static final int notification_bg_low_pressed = 2131231455;
    public static final int notification_bg_normal = 2131231456;
    public static final int notification_bg_normal_pressed = 2131231457;
    public static final int notification_icon_background = 2131231458;
    public static final int notification_template_icon_bg = 2131231459;
    public static final int notification_template_icon_low_bg = 2131231460;
    public static final int notification_tile_bg = 2131231461;
    public static final int notify_panel_notification_icon_bg = 2131231462;
    /**
     * The four progressbar_ fields are consecutive, 2131231466 to 2131231469; progressbar_bg_faild
     * (2131231467) and progressbar_bg_success (2131231468) are distinct constants, so a check
     * against one never matches the other.
     */
    public static final int progressbar_bg = 2131231466;
    public static final int progressbar_bg_faild = 2131231467;
    public static final int progressbar_bg_success = 2131231468;
    public static final int progressbar_style = 2131231469;
    /**
     * The two tooltip fields close the table with its largest values, 2131231490 and 2131231491;
     * any value added to this class must avoid every number already used, because two equal
     * constants could not be told apart by code that compares them.
     */
    public static final int tooltip_frame_dark = 2131231490;
    public static final int tooltip_frame_light = 2131231491;
}
