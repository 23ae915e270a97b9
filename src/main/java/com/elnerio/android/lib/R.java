package com.elnerio.android.lib;

/**
 * The checkout library's resource keys; ResourceUtil matches them by field name to the strings and
 * images under res/ on the classpath.
 */
public final class R
{
  /**
   * Resource ids for drawables. Each value is the id the resource table assigns, so these must match
   * the packaged resources; editing a number here does not move the image it names.
   */
  public static final class drawable
  {
    /**
     * Ids run in one unbroken sequence in name order, one higher per entry; adding or removing a
     * drawable shifts every later id.
     */
    public static int btn_code_lock_default = 2130837504;
    public static int btn_code_lock_touched = 2130837505;
    public static int button_add_disabled = 2130837506;
    public static int button_add_press = 2130837507;
    public static int button_add_up = 2130837508;
    public static int card_back = 2130837509;
    /**
     * Card brand images come in pairs, a large "_l" and a small "_s" variant, and each brand keeps
     * both.
     */
    public static int cards_americanexpress_l = 2130837510;
    public static int cards_americanexpress_s = 2130837511;
    public static int cards_diners_l = 2130837512;
    public static int cards_diners_s = 2130837513;
    public static int cards_discover_l = 2130837514;
    public static int cards_discover_s = 2130837515;
    public static int cards_jcb_l = 2130837516;
    public static int cards_jcb_s = 2130837517;
    public static int cards_mastercard_l = 2130837518;
    public static int cards_mastercard_s = 2130837519;
    public static int cards_other_l = 2130837520;
    public static int cards_other_s = 2130837521;
    public static int cards_paypal_l = 2130837522;
    public static int cards_paypal_s = 2130837523;
    public static int cards_visa_l = 2130837524;
    public static int cards_visa_s = 2130837525;
    public static int checkmark = 2130837526;
    public static int close_btn = 2130837527;
    public static int cvvcards = 2130837528;
    public static int error_gray = 2130837529;
    public static int footer = 2130837530;
    public static int footer_lock = 2130837531;
    public static int footer_payoneer = 2130837532;
    public static int footer_tapp = 2130837533;
    public static int graypushpin = 2130837534;
    /**
     * Code lock pattern indicators share a prefix and differ only in the state they show: default,
     * green or red.
     */
    public static int indicator_code_lock_drag_direction_green_up = 2130837535;
    public static int indicator_code_lock_drag_direction_red_up = 2130837536;
    public static int indicator_code_lock_point_area_default = 2130837537;
    public static int indicator_code_lock_point_area_green = 2130837538;
    public static int indicator_code_lock_point_area_red = 2130837539;
    public static int info = 2130837540;
    public static int info_pressed = 2130837541;
    public static int klarna_logo = 2130837542;
    public static int logo_big = 2130837543;
    public static int logo_small = 2130837544;
    public static int operator = 2130837545;
    public static int padlock_icon_small = 2130837546;
    public static int paypal = 2130837547;
    public static int sandbox = 2130837548;
    public static int seal = 2130837549;
    public static int security_button_press = 2130837550;
    public static int security_button_up = 2130837551;
    public static int zooz_androidtapp_logo = 2130837552;
    public static int zooz_icon = 2130837553;
    public static int zooz_payoneer_logo = 2130837554;
  }

  /**
   * Resource ids for strings. Unlike the drawables, these are not numbered in name order, so the
   * sequence of names says nothing about their ids.
   */
  public static final class string
  {
    /**
     * Values here must match the packaged resource table; they are looked up by id through
     * ResourceUtil, and a stale number resolves to the wrong text or fails at run time.
     */
    public static int add_credit_card = 2130903095;
    public static int add_new_card = 2130903101;
    public static int add_new_payment_method = 2130903040;
    public static int add_paypal = 2130903096;
    public static int blocked_pattern_text = 2130903068;
    public static int card_number = 2130903041;
    public static int card_owner = 2130903044;
    /**
     * Prefix and suffix pairs wrap a value that is concatenated between them in code, so both halves
     * of a pair must stay present.
     */
    public static int carrier_billing_pay_prefix = 2130903121;
    public static int carrier_billing_pay_suffix = 2130903122;
    public static int close = 2130903085;
    public static int connecting = 2130903131;
    public static int cvv = 2130903043;
    public static int cvv_help = 2130903059;
    public static int cvv_help_title = 2130903072;
    public static int cvv_wrong_prefix = 2130903123;
    public static int cvv_wrong_suffix = 2130903124;
    public static int donate = 2130903129;
    public static int donate_with = 2130903130;
    public static int draw_pattern = 2130903107;
    public static int email = 2130903132;
    public static int email_invalid = 2130903133;
    public static int enhance_security_btn = 2130903104;
    public static int enhance_security_text = 2130903103;
    public static int error = 2130903086;
    public static int error_default_message = 2130903075;
    public static int error_sms = 2130903119;
    public static int error_sms_instructions = 2130903120;
    public static int expiration = 2130903042;
    public static int expiration_invalid = 2130903110;
    public static int expiration_missing = 2130903127;
    public static int external_sto_unavailable = 2130903078;
    public static int finish = 2130903105;
    public static int forgot_pattern_button = 2130903106;
    public static int forgot_pattern_dialog_text = 2130903070;
    public static int forgot_pattern_dialog_title = 2130903073;
    public static int fs_not_accepted = 2130903088;
    public static int id_req_for_israeli_cc = 2130903134;
    public static int id_wrong = 2130903126;
    public static int incorrect_pattern_text = 2130903067;
    public static int incorrect_pattern_title = 2130903066;
    public static int invalid_credit_card = 2130903082;
    public static int invalid_or_not_accepted_card = 2130903083;
    public static int klarna = 2130903135;
    public static int missing_paypal = 2130903118;
    /**
     * Shown with a permission name between this and the instructions string, as getUdid builds it
     * for READ_PHONE_STATE.
     */
    public static int missing_permission = 2130903116;
    public static int missing_premission_instructions = 2130903117;
    public static int next_button = 2130903052;
    public static int not_accepted = 2130903084;
    public static int other_payment_method = 2130903093;
    public static int owner_id = 2130903046;
    public static int pattern_blocked_text = 2130903108;
    public static int pattern_check_help_text = 2130903071;
    public static int pattern_check_help_title = 2130903074;
    public static int pattern_create_help_text = 2130903115;
    public static int pattern_create_help_title = 2130903114;
    public static int pattern_short = 2130903109;
    public static int pay = 2130903100;
    public static int pay_now = 2130903061;
    public static int pay_prefix = 2130903098;
    public static int pay_suffix = 2130903099;
    public static int pay_with = 2130903112;
    public static int pay_with_paypal = 2130903081;
    public static int paypal_init_error = 2130903079;
    public static int paypal_loading = 2130903080;
    public static int please_enter_card_details = 2130903069;
    public static int powered_by = 2130903060;
    public static int processing = 2130903092;
    public static int redraw_pattern_text = 2130903063;
    public static int redraw_pattern_title = 2130903062;
    public static int remember_me = 2130903113;
    public static int returned_user_introtext = 2130903050;
    public static int returned_user_title = 2130903049;
    public static int saved_pattern_text = 2130903065;
    public static int saved_pattern_title = 2130903064;
    public static int secure_payment = 2130903111;
    public static int security_pattern_check_instructions = 2130903055;
    public static int security_pattern_create_instructions = 2130903054;
    public static int security_pattern_create_title = 2130903053;
    public static int select_a_card = 2130903048;
    public static int select_payment_method = 2130903047;
    public static int select_payment_method_title = 2130903097;
    public static int select_payment_type = 2130903094;
    public static int server_api_error = 2130903090;
    public static int server_general_error = 2130903089;
    public static int server_network_error = 2130903091;
    public static int show_payment_methods = 2130903051;
    public static int sweet = 2130903087;
    public static int terms_conditions_link = 2130903077;
    public static int terms_conditions_text = 2130903076;
    public static int thank_you = 2130903102;
    public static int thank_you_exit_button = 2130903058;
    public static int thank_you_text = 2130903057;
    public static int thank_you_title = 2130903056;
    public static int what_is_zooz = 2130903128;
    public static int zip_code = 2130903045;
    public static int zip_missing = 2130903125;
  }
}
