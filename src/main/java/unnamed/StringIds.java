/*
 * Integer ids for string resources, one constant per resource name; the values increase in the
 * same order as the alphabetical names.
 */
package unnamed;

/**
 * Every field is a compile-time constant, so Java copies the value into each class that uses it; a
 * changed value reaches already compiled callers only once they are rebuilt.
 */
public final class StringIds {
    /**
     * The abc_ entries run without gaps from this value to the toolbar collapse id, one step per
     * name.
     */
    public static final int abc_action_bar_home_description = 2131689476;
    public static final int abc_action_bar_up_description = 2131689477;
    public static final int abc_action_menu_overflow_description = 2131689478;
    public static final int abc_action_mode_done = 2131689479;
    public static final int abc_activity_chooser_view_see_all = 2131689480;
    public static final int abc_activitychooserview_choose_application = 2131689481;
    public static final int abc_capital_off = 2131689482;
    public static final int abc_capital_on = 2131689483;
    /**
     * The twelve font family entries sit inside that run, from body_1 to title.
     */
    public static final int abc_font_family_body_1_material = 2131689484;
    public static final int abc_font_family_body_2_material = 2131689485;
    public static final int abc_font_family_button_material = 2131689486;
    public static final int abc_font_family_caption_material = 2131689487;
    public static final int abc_font_family_display_1_material = 2131689488;
    public static final int abc_font_family_display_2_material = 2131689489;
    public static final int abc_font_family_display_3_material = 2131689490;
    public static final int abc_font_family_display_4_material = 2131689491;
    public static final int abc_font_family_headline_material = 2131689492;
    public static final int abc_font_family_menu_material = 2131689493;
    public static final int abc_font_family_subhead_material = 2131689494;
    public static final int abc_font_family_title_material = 2131689495;
    public static final int abc_search_hint = 2131689496;
    public static final int abc_searchview_description_clear = 2131689497;
    public static final int abc_searchview_description_query = 2131689498;
    public static final int abc_searchview_description_search = 2131689499;
    public static final int abc_searchview_description_submit = 2131689500;
    public static final int abc_searchview_description_voice = 2131689501;
    public static final int abc_shareactionprovider_share_with = 2131689502;
    public static final int abc_shareactionprovider_share_with_application = 2131689503;
    public static final int abc_toolbar_collapse_description = 2131689504;
    /**
     * From here the values jump, so ids between entries belong to no name in this class.
     */
    public static final int appbar_scrolling_view_behavior = 2131689583;
    public static final int bottom_sheet_behavior = 2131689594;
    public static final int character_counter_pattern = 2131689648;
    /**
     * The password and path entries are again consecutive, with four path ids directly after the
     * password toggle one.
     */
    public static final int password_toggle_content_description = 2131690180;
    public static final int path_password_eye = 2131690181;
    public static final int path_password_eye_mask_strike_through = 2131690182;
    public static final int path_password_eye_mask_visible = 2131690183;
    public static final int path_password_strike_through = 2131690184;
    /**
     * The last two constants hold the largest values, matching their places at the end of the
     * alphabetical order.
     */
    public static final int search_menu_title = 2131690297;
    public static final int status_bar_notification_info_overflow = 2131690376;
}
