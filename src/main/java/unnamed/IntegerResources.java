/*
 * Holds integer resource identifiers as constants, for use wherever a resource id is needed.
 */
package unnamed;

public final class IntegerResources {

  public static final int abc_config_activityDefaultDur = 2131361792;
  public static final int abc_config_activityShortDur = 2131361793;
  public static final int app_bar_elevation_anim_duration = 2131361796;
  public static final int bottom_sheet_slide_duration = 2131361798;
  public static final int cancel_button_image_alpha = 2131361799;
  public static final int config_tooltipAnimTime = 2131361800;
  public static final int design_snackbar_text_max_lines = 2131361806;
  /**
   * Being assigned in the static block rather than inline, this field is not a compile-time
   * constant. Other classes therefore read it when this class initializes instead of copying the
   * number into their own code.
   */
  public static final int gallery_grid_column_count;
  public static final int hide_password_duration = 2131361809;
  public static final int show_password_duration = 2131361810;
  public static final int status_bar_notification_info_maxnum = 2131361811;

  static {
    gallery_grid_column_count = 2131361807;
  }

}
