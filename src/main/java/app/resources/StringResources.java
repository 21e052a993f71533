/*
 * Integer identifiers of string resources, kept as fixed constants so code can refer to each
 * string by its name instead of by number.
 */
package app.resources;

public final class StringResources {

    /**
     * The values are literals, not looked up at run time, so each must stay equal to the
     * identifier of the resource it names. A mismatch would make code read a different string or
     * fail to find one.
     */
    public static final int common_google_play_services_enable_button = 0x7f0c0035;
    public static final int common_google_play_services_enable_text = 0x7f0c0036;
    public static final int common_google_play_services_enable_title = 0x7f0c0037;
    public static final int common_google_play_services_install_button = 0x7f0c0038;
    public static final int common_google_play_services_install_text = 0x7f0c0039;
    public static final int common_google_play_services_install_title = 0x7f0c003a;
    public static final int common_google_play_services_notification_channel_name = 0x7f0c003b;
    public static final int common_google_play_services_notification_ticker = 0x7f0c003c;
    public static final int common_google_play_services_unknown_issue = 0x7f0c003d;
    public static final int common_google_play_services_unsupported_text = 0x7f0c003e;
    public static final int common_google_play_services_update_button = 0x7f0c003f;
    public static final int common_google_play_services_update_text = 0x7f0c0040;
    public static final int common_google_play_services_update_title = 0x7f0c0041;
    public static final int common_google_play_services_updating_text = 0x7f0c0042;
    public static final int common_google_play_services_wear_update_text = 0x7f0c0043;
    public static final int common_open_on_phone = 0x7f0c0044;
    public static final int common_signin_button_text =  0x7f0c0045;
    public static final int common_signin_button_text_long = 0x7f0c0046;
    public final static int internalName = 0x7f0c0057;
    public static final int oemName = 0x7f0c0061;
    public static final int productName = 0x7f0c006b;
    public static final int productVersion = 0x7f0c006c;
    public static final int status_bar_notification_info_overflow = 0x7f0c007a;

}
