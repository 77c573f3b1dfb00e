/*
 * A final class of int constants that code passes wherever a string resource id is expected. Each
 * constant is a static final int with a literal initializer, so the Java compiler copies its value
 * into every class that references it. Changing a number here therefore affects callers only after
 * they are recompiled. Because the values are constant expressions, they can also serve as switch
 * case labels.
 */
package app.resource;

/**
 * 字符串 id
 */
public final class StringRes {
    /**
     * Entries are not sorted by value; for example, the value at arc_process_front is lower than
     * the one two lines below, but the next entry down is lower again. Look a value up by
     * searching for it rather than by its position in the file.
     */
    public static final int alert_confirm_continue = 2131689514;
    public static final int alert_confirm_leave = 2131689516;
    public static final int arc_process_front = 2131689584;
    public static final int dialog_arc_front_scaning_faild_retry = 2131689752;
    public static final int dialog_arc_front_scaning_faild_self = 2131689753;
    public static final int camera_takephoto_arc_self_take = 2131689651;
    public static final int dialog_arc_front_scaning_faild = 2131689751;
    public static final int dialog_face_scan_faild_photo = 2131689767;
    public static final int dialog_face_scan_faild_retry = 2131689768;
    public static final int dialog_face_scan_faild_content = 2131689766;
    public static final int dialog_face_scan_faild = 2131689765;
    public static final int dialog_face_scan_success = 2131689769;
    public static final int arc_front_scaning = 2131689577;
    public static final int arc_process_back_notice = 2131689581;
    public static final int alert_comfirm_verification_lost = 2131689511;
    public static final int alert_confirm_data_uncompleted = 2131689515;
    public static final int arc_process_completed = 2131689582;
    public static final int arc_process_back = 2131689580;
    public static final int alert_confirm_ok = 2131689517;
    public static final int common_signin_button_text = 2131689712;

    /**
     * A name can appear here under more than one prefix group, and nothing in the class ties a
     * name to its value except the literal. Renaming a constant breaks every caller that uses it,
     * while changing only its number breaks nothing at compile time.
     */
    public static final int app_name = 2131689550;
    public static final int arc_process = 2131689579;
    public static final int arc_process_completed_scan = 2131689583;
    public static final int arc_process_front_notice = 2131689585;
    public static final int arc_process_scanning = 2131689586;
    public static final int arc_scan = 2131689587;
    public static final int dialog_new_regist_arc = 2131689780;
    public static final int dialog_new_regist_arc_begin = 2131689781;
    public static final int dialog_new_regist_arc_cancel = 2131689782;
    public static final int dialog_new_regist_arc_content = 2131689783;
    public static final int face_process_unverify = 2131689799;
    public static final int face_process_unverify_notice = 2131689800;
    public static final int face_process_verify_faild = 2131689804;
    public static final int face_process_verify_success = 2131689805;
    public static final int face_process_verifing = 2131689801;
    public static final int face_process_verifing_notice_content = 2131689802;
    public static final int face_process_verifing_notice_title = 2131689803;
    public static final int alert_confirm_cancle = 2131689513;
    public static final int abc_action_bar_home_description = 2131689472;
    public static final int abc_action_bar_up_description = 2131689473;
    public static final int abc_action_menu_overflow_description = 2131689474;
    public static final int abc_action_mode_done = 2131689475;
    public static final int abc_activity_chooser_view_see_all = 2131689476;
    public static final int abc_activitychooserview_choose_application = 2131689477;
    public static final int abc_capital_off = 2131689478;
    public static final int abc_capital_on = 2131689479;
    public static final int abc_font_family_body_1_material = 2131689480;
    public static final int abc_font_family_body_2_material = 2131689481;
    public static final int abc_font_family_button_material = 2131689482;
    public static final int abc_font_family_caption_material = 2131689483;
    public static final int abc_font_family_display_1_material = 2131689484;
    public static final int abc_font_family_display_2_material = 2131689485;
    public static final int abc_font_family_display_3_material = 2131689486;
    public static final int abc_font_family_display_4_material = 2131689487;
    public static final int abc_font_family_headline_material = 2131689488;
    public static final int abc_font_family_menu_material = 2131689489;
    public static final int abc_font_family_subhead_material = 2131689490;
    public static final int abc_font_family_title_material = 2131689491;
    public static final int abc_menu_alt_shortcut_label = 2131689492;
    public static final int abc_menu_ctrl_shortcut_label = 2131689493;
    public static final int abc_menu_delete_shortcut_label = 2131689494;
    public static final int abc_menu_enter_shortcut_label = 2131689495;
    public static final int abc_menu_function_shortcut_label = 2131689496;
    public static final int abc_menu_meta_shortcut_label = 2131689497;
    public static final int abc_menu_shift_shortcut_label = 2131689498;
    public static final int abc_menu_space_shortcut_label = 2131689499;
    public static final int abc_menu_sym_shortcut_label = 2131689500;
    public static final int abc_prepend_shortcut_label = 2131689501;
    public static final int abc_search_hint = 2131689502;
    public static final int abc_searchview_description_clear = 2131689503;
    public static final int abc_searchview_description_query = 2131689504;
    public static final int abc_searchview_description_search = 2131689505;
    public static final int abc_searchview_description_submit = 2131689506;
    public static final int abc_searchview_description_voice = 2131689507;
    public static final int abc_shareactionprovider_share_with = 2131689508;
    public static final int abc_shareactionprovider_share_with_application = 2131689509;
    public static final int abc_toolbar_collapse_description = 2131689510;
    public static final int common_google_play_services_enable_button = 2131689696;
    public static final int common_google_play_services_enable_text = 2131689697;
    public static final int common_google_play_services_enable_title = 2131689698;
    public static final int common_google_play_services_install_button = 2131689699;
    public static final int common_google_play_services_install_text = 2131689700;
    public static final int common_google_play_services_install_title = 2131689701;
    public static final int common_google_play_services_notification_channel_name = 2131689702;
    public static final int common_google_play_services_notification_ticker = 2131689703;
    public static final int common_google_play_services_unknown_issue = 2131689704;
    public static final int common_google_play_services_unsupported_text = 2131689705;
    public static final int common_google_play_services_update_button = 2131689706;
    public static final int common_google_play_services_update_text = 2131689707;
    public static final int common_google_play_services_update_title = 2131689708;
    public static final int common_google_play_services_updating_text = 2131689709;
    public static final int common_google_play_services_wear_update_text = 2131689710;
    public static final int common_open_on_phone = 2131689711;
    public static final int common_signin_button_text_long = 2131689713;
    public static final int search_menu_title = 2131690564;
    public static final int status_bar_notification_info_overflow = 2131690620;

    /**
     * The four tools_ ids sit apart from the rest, and their numbers run close together but not in
     * the order listed.
     */
    public static final int tools_prompt = 2131690644;
    public static final int tools_internet = 2131690637;
    public static final int tools_ok = 2131690641;
    public static final int tools_data_error = 2131690635;

    /**
     * Each arc_front id here is distinct from arc_front_scaning above; a mistyped reference would
     * silently pick a different constant.
     */
    public static final int arc_front = 2131689574;
    public static final int arc_front_notice = 2131689575;
    public static final int arc_front_notice_cancel = 2131689576;
    public static final int arc_notice = 2131689578;

    /**
     * These three entries share the camera_takephoto_arc_self prefix with
     * camera_takephoto_arc_self_take above, though that one is declared in the first group.
     */
    public static final int camera_takephoto_arc_self_content = 2131689650;
    public static final int camera_takephoto_arc_self_title = 2131689653;
    public static final int dialog_camera_takephoto_arc_self_notice = 2131689757;

    public static final int face_scan = 2131689806;
}
