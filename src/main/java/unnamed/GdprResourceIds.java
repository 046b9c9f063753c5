/*
 * Holds int ids for views used by consent screens and for the widgets they inflate, such as action
 * bars, search views, alert dialogs and notifications. Each field is static final and set from a
 * literal, so it is a compile-time constant that javac copies into every class that reads it. A
 * changed value takes effect only after those classes are recompiled. Values rise strictly with
 * the ASCII order of the names, with gaps, so no two are equal and each id maps back to one name.
 */
package unnamed;

public final class GdprResourceIds {

    /**
     * The only name that starts with a capital letter, which is why it sorts ahead of all the
     * lowercase names and holds the smallest value.
     */
    public static final int GdprNewUserActivityTitle = 2131296259;

    /**
     * Because these are constant expressions, any of them can serve as a case label in a switch
     * over a clicked view's id.
     */
    public static final int acceptButton = 2131296272;

    public static final int action_bar = 2131296282;

    public static final int action_bar_activity_content = 2131296283;

    public static final int action_bar_container = 2131296284;

    public static final int action_bar_root = 2131296285;

    public static final int action_bar_spinner = 2131296286;

    public static final int action_bar_subtitle = 2131296287;

    public static final int action_bar_title = 2131296288;

    public static final int action_container = 2131296289;

    public static final int action_context_bar = 2131296291;

    public static final int action_divider = 2131296292;

    public static final int action_image = 2131296294;

    public static final int action_menu_divider = 2131296295;

    public static final int action_menu_presenter = 2131296296;

    public static final int action_mode_bar = 2131296297;

    public static final int action_mode_bar_stub = 2131296298;

    public static final int action_mode_close_button = 2131296299;

    public static final int action_text = 2131296300;

    public static final int actions = 2131296302;

    public static final int activity_chooser_view_content = 2131296306;

    public static final int add = 2131296312;

    /**
     * Each of adsCheckbox, analyticsCheckbox and eulaAndPrivacyPolicyCheckbox has a TextView id
     * with the same prefix, so a checkbox and its label are found under two separate ids.
     */
    public static final int adsCheckbox = 2131296320;

    public static final int adsTextView = 2131296322;

    public static final int agreeAndContinueButton = 2131296323;

    public static final int alertTitle = 2131296324;

    public static final int all = 2131296327;

    public static final int analyticsCheckbox = 2131296333;

    public static final int analyticsTextView = 2131296335;

    public static final int async = 2131296337;

    public static final int basic = 2131296344;

    public static final int blocking = 2131296349;

    public static final int bottom = 2131296351;

    public static final int bottomLayoutFL = 2131296353;

    public static final int buttonBarBorderView = 2131296370;

    public static final int buttonPanel = 2131296372;

    public static final int cancelIconIV = 2131296385;

    public static final int chains = 2131296397;

    public static final int checkbox = 2131296400;

    public static final int chronometer = 2131296405;

    public static final int contentLL = 2131296422;

    public static final int contentPanel = 2131296423;

    public static final int contentScrollView = 2131296424;

    public static final int custom = 2131296428;

    public static final int customPanel = 2131296432;

    public static final int decor_content_parent = 2131296439;

    public static final int default_activity_button = 2131296442;

    public static final int edit_query = 2131296455;

    public static final int end = 2131296466;

    public static final int eulaAndPrivacyPolicyCheckbox = 2131296471;

    public static final int eulaAndPrivacyPolicyTextView = 2131296472;

    public static final int expand_activities_button = 2131296476;

    public static final int expanded_menu = 2131296477;

    public static final int forever = 2131296495;

    /**
     * The three gdprDialog ids sit next to each other in value because their names sort together,
     * from 2131296503 to 2131296505.
     */
    public static final int gdprDialogContentTV = 2131296503;

    public static final int gdprDialogHeaderIV = 2131296504;

    public static final int gdprDialogTitleTV = 2131296505;

    public static final int gdprNewUserActivityMessage = 2131296506;

    public static final int home = 2131296517;

    public static final int icon = 2131296520;

    public static final int icon_group = 2131296521;

    public static final int image = 2131296525;

    public static final int info = 2131296537;

    public static final int innerConstraintLayout = 2131296538;

    public static final int italic = 2131296541;

    public static final int item_touch_helper_previous_elevation = 2131296542;

    /**
     * Layout values such as left, start, end, top and bottom live here beside view ids. Being
     * plain ints, they carry no type check, so passing one where another kind of id is expected
     * still compiles.
     */
    public static final int left = 2131296574;

    public static final int line1 = 2131296577;

    public static final int line3 = 2131296578;

    public static final int listMode = 2131296580;

    public static final int list_item = 2131296581;

    public static final int mainCL = 2131296585;

    public static final int message = 2131296613;

    public static final int multiply = 2131296617;

    public static final int none = 2131296629;

    public static final int normal = 2131296630;

    public static final int notification_background = 2131296631;

    public static final int notification_main_column = 2131296632;

    public static final int notification_main_column_container = 2131296633;

    public static final int packed = 2131296640;

    public static final int parent = 2131296644;

    public static final int parentPanel = 2131296645;

    public static final int progress_circular = 2131296666;

    public static final int progress_horizontal = 2131296667;

    public static final int radio = 2131296671;

    public static final int right = 2131296699;

    public static final int right_icon = 2131296701;

    public static final int right_side = 2131296703;

    public static final int screen = 2131296717;

    public static final int scrollIndicatorDown = 2131296719;

    public static final int scrollIndicatorUp = 2131296720;

    public static final int scrollView = 2131296721;

    /**
     * The search_ ids from search_badge to search_voice_btn take consecutive values, since no
     * other name sorts between them.
     */
    public static final int search_badge = 2131296724;

    public static final int search_bar = 2131296725;

    public static final int search_button = 2131296726;

    public static final int search_close_btn = 2131296727;

    public static final int search_edit_frame = 2131296728;

    public static final int search_go_btn = 2131296729;

    public static final int search_mag_icon = 2131296730;

    public static final int search_plate = 2131296731;

    public static final int search_src_text = 2131296732;

    public static final int search_voice_btn = 2131296733;

    public static final int select_dialog_listview = 2131296736;

    public static final int shortcut = 2131296740;

    public static final int spacer = 2131296752;

    public static final int split_action_bar = 2131296753;

    public static final int spread = 2131296754;

    public static final int spread_inside = 2131296755;

    public static final int src_atop = 2131296756;

    public static final int src_in = 2131296757;

    public static final int src_over = 2131296758;

    public static final int start = 2131296761;

    public static final int submenuarrow = 2131296763;

    public static final int submit_area = 2131296764;

    public static final int tabMode = 2131296774;

    public static final int tag_transition_group = 2131296777;

    public static final int text = 2131296778;

    public static final int text2 = 2131296780;

    public static final int textSpacerNoButtons = 2131296782;

    public static final int textSpacerNoTitle = 2131296783;

    public static final int time = 2131296791;

    public static final int title = 2131296792;

    public static final int titleDividerNoCustom = 2131296795;

    public static final int title_template = 2131296799;

    public static final int top = 2131296803;

    public static final int topPanel = 2131296804;

    public static final int uniform = 2131296819;

    public static final int up = 2131296820;

    public static final int wrap = 2131296831;

    public static final int wrap_content = 2131296832;
}
