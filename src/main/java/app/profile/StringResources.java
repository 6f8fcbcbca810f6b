/*
 * Table of int constants. Some are initialized inline and the rest are blank finals filled in by
 * the static block, so only the inline ones are compile-time constants.
 */
package app.profile;

public final class StringResources {
    /**
     * Inline initializers make these constant expressions, which callers embed at compile time and
     * may use as switch case labels. A value changed here only reaches callers once they are
     * recompiled.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * Entries without an initializer are blank finals. Each must be assigned exactly once in the
     * static block below, and reading any of them first loads and initializes this class.
     */
    public static final int clash_for_android;
    public static final int clash_notification_content;
    public static final int clash_service_status_channel;
    public static final int configuration_yaml;
    public static final int format_update_complete;
    public static final int format_update_failure;
    public static final int loading;
    public static final int profile_process_result;
    public static final int profile_process_status;
    public static final int profile_service_status;
    public static final int profile_updater;
    public static final int profile_updating;
    public static final int profiles_and_providers;
    public static final int provider_files;
    /**
     * Inline constants are mixed in among the blank finals in alphabetical order. Whether a
     * declaration has an initializer, not where it sits, decides whether its value is inlined.
     */
    public static final int receive_broadcasts_of_clash = 2131820762;
    public static final int receive_clash_broadcasts = 2131820763;
    public static final int release_name = 2131820764;
    public static final int running;
    public static final int search_menu_title = 2131820773;
    public static final int status_bar_notification_info_overflow = 2131820775;
    public static final int time_remaining_notification = 2131820776;
    public static final int update_failure;
    public static final int update_successfully;

    static {
        // These assignments run once, in this order, when the class is initialized. Callers read
        // the field itself, so a changed number here takes effect without recompiling them.
        clash_for_android = 2131820581;
        clash_notification_content = 2131820582;
        clash_service_status_channel = 2131820583;
        configuration_yaml = 2131820627;
        format_update_complete = 2131820646;
        format_update_failure = 2131820647;
        loading = 2131820658;
        profile_process_result = 2131820750;
        profile_process_status = 2131820751;
        profile_service_status = 2131820752;
        profile_updater = 2131820753;
        profile_updating = 2131820754;
        profiles_and_providers = 2131820755;
        provider_files = 2131820757;
        running = 2131820765;
        update_failure = 2131820778;
        update_successfully = 2131820779;
    }
}
