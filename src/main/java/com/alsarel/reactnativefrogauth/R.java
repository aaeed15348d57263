package com.alsarel.reactnativefrogauth;

public final class R {
    public R() {
    }

    public static final class string {
        public static final int abc_action_bar_home_description = 2131230720;
        public static final int abc_action_bar_home_description_format = 2131230721;
        public static final int abc_action_bar_home_subtitle_description_format = 2131230722;
        public static final int abc_action_bar_up_description = 2131230723;
        public static final int abc_action_menu_overflow_description = 2131230724;
        public static final int abc_action_mode_done = 2131230725;
        public static final int abc_activity_chooser_view_see_all = 2131230726;
        public static final int abc_activitychooserview_choose_application = 2131230727;
        public static final int abc_search_hint = 2131230730;
        public static final int abc_searchview_description_clear = 2131230731;
        public static final int abc_searchview_description_query = 2131230732;
        public static final int abc_searchview_description_search = 2131230733;
        public static final int abc_searchview_description_submit = 2131230734;
        public static final int abc_searchview_description_voice = 2131230735;
        public static final int abc_shareactionprovider_share_with = 2131230736;
        public static final int abc_shareactionprovider_share_with_application = 2131230737;
        public static final int abc_toolbar_collapse_description = 2131230738;
        public static final int account_name = 2131230774;
        public static final int account_type;
        public static final int app_name = 2131230776;
        public static final int catalyst_copy_button = 2131230777;
        public static final int catalyst_debugjs = 2131230778;
        public static final int catalyst_debugjs_off = 2131230779;
        public static final int catalyst_dismiss_button = 2131230780;
        public static final int catalyst_element_inspector = 2131230781;
        public static final int catalyst_heap_capture = 2131230782;
        public static final int catalyst_hot_module_replacement = 2131230783;
        public static final int catalyst_hot_module_replacement_off = 2131230784;
        public static final int catalyst_jsload_error = 2131230785;
        public static final int catalyst_live_reload = 2131230786;
        public static final int catalyst_live_reload_off = 2131230787;
        public static final int catalyst_loading_from_url = 2131230788;
        public static final int catalyst_perf_monitor = 2131230789;
        public static final int catalyst_perf_monitor_off = 2131230790;
        public static final int catalyst_poke_sampling_profiler = 2131230791;
        public static final int catalyst_reload_button = 2131230792;
        public static final int catalyst_reloadjs = 2131230793;
        public static final int catalyst_remotedbg_error = 2131230794;
        public static final int catalyst_remotedbg_message = 2131230795;
        public static final int catalyst_report_button = 2131230796;
        public static final int catalyst_settings = 2131230797;
        public static final int catalyst_settings_title = 2131230798;
        public static final int forgotten_url_help = 2131230802;
        public static final int frog_content_provider_id;
        public static final int instance_url_instructions = 2131230809;
        public static final int loading_label;
        public static final int login_label = 2131230811;
        public static final int next = 2131230812;
        public static final int status_bar_notification_info_overflow = 2131230761;
        public static final int url_protocol;
        public static final int vle_instance_url_hint = 2131230815;

        static {
            account_type = 2131230775;
            frog_content_provider_id = 2131230803;
            loading_label = 2131230810;
            url_protocol = 2131230814;
        }
    }

    public static final class array {
        public static final int vle_url_autocomplete_entries;

        static {
            vle_url_autocomplete_entries = 2131558400;
        }
    }

    public static final class layout {
        public static final int abc_action_bar_title_item = 2130968576;
        public static final int abc_action_bar_up_container = 2130968577;
        public static final int abc_action_bar_view_list_nav_layout = 2130968578;
        public static final int abc_action_menu_item_layout = 2130968579;
        public static final int abc_action_menu_layout = 2130968580;
        public static final int abc_action_mode_bar = 2130968581;
        public static final int abc_action_mode_close_item_material = 2130968582;
        public static final int abc_activity_chooser_view = 2130968583;
        public static final int abc_activity_chooser_view_list_item = 2130968584;
        public static final int abc_alert_dialog_material = 2130968586;
        public static final int abc_dialog_title_material = 2130968588;
        public static final int abc_expanded_menu_layout = 2130968589;
        public static final int abc_list_menu_item_checkbox = 2130968590;
        public static final int abc_list_menu_item_icon = 2130968591;
        public static final int abc_list_menu_item_layout = 2130968592;
        public static final int abc_list_menu_item_radio = 2130968593;
        public static final int abc_popup_menu_item_layout = 2130968595;
        public static final int abc_screen_content_include = 2130968596;
        public static final int abc_screen_simple = 2130968597;
        public static final int abc_screen_simple_overlay_action_mode = 2130968598;
        public static final int abc_screen_toolbar = 2130968599;
        public static final int abc_search_dropdown_item_icons_2line = 2130968600;
        public static final int abc_search_view = 2130968601;
        public static final int abc_select_dialog_material = 2130968602;
        public static final int act_loading;
        public static final int act_login;
        public static final int act_vle_instance_form;
        public static final int dev_loading_view = 2130968609;
        public static final int fps_view = 2130968610;
        public static final int notification_media_action = 2130968614;
        public static final int notification_media_cancel_action = 2130968615;
        public static final int notification_template_big_media = 2130968616;
        public static final int notification_template_big_media_narrow = 2130968618;
        public static final int notification_template_media = 2130968623;
        public static final int notification_template_part_chronometer = 2130968625;
        public static final int notification_template_part_time = 2130968626;
        public static final int redbox_item_frame = 2130968631;
        public static final int redbox_item_title = 2130968632;
        public static final int redbox_view = 2130968633;
        public static final int select_dialog_item_material = 2130968634;
        public static final int select_dialog_multichoice_material = 2130968635;
        public static final int select_dialog_singlechoice_material = 2130968636;
        public static final int support_simple_spinner_dropdown_item = 2130968637;

        static {
            act_loading = 2130968603;
            act_login = 2130968604;
            act_vle_instance_form = 2130968605;
        }
    }

    public static final class id {
        public static final int action0 = 2131624069;
        public static final int action_bar = 2131624044;
        public static final int action_bar_activity_content = 2131623936;
        public static final int action_bar_container = 2131624043;
        public static final int action_bar_root = 2131624039;
        public static final int action_bar_spinner = 2131623937;
        public static final int action_bar_subtitle = 2131624011;
        public static final int action_bar_title = 2131624010;
        public static final int action_context_bar = 2131624045;
        public static final int action_divider = 2131624073;
        public static final int action_menu_divider = 2131623938;
        public static final int action_menu_presenter = 2131623939;
        public static final int action_mode_bar = 2131624041;
        public static final int action_mode_bar_stub = 2131624040;
        public static final int action_mode_close_button = 2131624012;
        public static final int activity_chooser_view_content = 2131624013;
        public static final int alertTitle = 2131624032;
        public static final int always = 2131623997;
        public static final int beginning = 2131623983;
        public static final int buttonPanel = 2131624019;
        public static final int button_submit;
        public static final int cancel_action = 2131624070;
        public static final int catalyst_redbox_title = 2131624095;
        public static final int center = 2131623975;
        public static final int centerCrop = 2131623976;
        public static final int centerInside = 2131623977;
        public static final int checkbox = 2131624035;
        public static final int chronometer = 2131624078;
        public static final int collapseActionView = 2131623998;
        public static final int contentPanel = 2131624022;
        public static final int custom = 2131624029;
        public static final int customPanel = 2131624028;
        public static final int decor_content_parent = 2131624042;
        public static final int default_activity_button = 2131624016;
        public static final int disableHome = 2131623956;
        public static final int edit_query = 2131624046;
        public static final int end = 2131623984;
        public static final int end_padder = 2131624084;
        public static final int expand_activities_button = 2131624014;
        public static final int expanded_menu = 2131624034;
        public static final int fitCenter = 2131623978;
        public static final int fitEnd = 2131623979;
        public static final int fitStart = 2131623980;
        public static final int fitXY = 2131623981;
        public static final int focusCrop = 2131623982;
        public static final int forgotten_url_link;
        public static final int fps_text = 2131624065;
        public static final int home = 2131623941;
        public static final int homeAsUp = 2131623957;
        public static final int icon = 2131624018;
        public static final int ifRoom = 2131623999;
        public static final int image = 2131624015;
        public static final int info = 2131624079;
        public static final int input_instance_url;
        public static final int line1 = 2131623942;
        public static final int line3 = 2131623943;
        public static final int listMode = 2131623953;
        public static final int list_item = 2131624017;
        public static final int media_actions = 2131624072;
        public static final int middle = 2131623985;
        public static final int multiply = 2131623963;
        public static final int never = 2131624000;
        public static final int none = 2131623958;
        public static final int normal = 2131623954;
        public static final int parentPanel = 2131624021;
        public static final int progress_circular = 2131623944;
        public static final int progress_horizontal = 2131623945;
        public static final int radio = 2131624037;
        public static final int react_test_id = 2131623946;
        public static final int rn_frame_file = 2131624094;
        public static final int rn_frame_method = 2131624093;
        public static final int rn_redbox_copy_button = 2131624102;
        public static final int rn_redbox_dismiss_button = 2131624100;
        public static final int rn_redbox_line_separator = 2131624097;
        public static final int rn_redbox_loading_indicator = 2131624098;
        public static final int rn_redbox_reload_button = 2131624101;
        public static final int rn_redbox_report_button = 2131624103;
        public static final int rn_redbox_report_label = 2131624099;
        public static final int rn_redbox_stack = 2131624096;
        public static final int saml_login;
        public static final int screen = 2131623964;
        public static final int scrollView = 2131624024;
        public static final int search_badge = 2131624048;
        public static final int search_bar = 2131624047;
        public static final int search_button = 2131624049;
        public static final int search_close_btn = 2131624054;
        public static final int search_edit_frame = 2131624050;
        public static final int search_go_btn = 2131624056;
        public static final int search_mag_icon = 2131624051;
        public static final int search_plate = 2131624052;
        public static final int search_src_text = 2131624053;
        public static final int search_voice_btn = 2131624057;
        public static final int select_dialog_listview = 2131624058;
        public static final int shortcut = 2131624036;
        public static final int showCustom = 2131623959;
        public static final int showHome = 2131623960;
        public static final int showTitle = 2131623961;
        public static final int split_action_bar = 2131623947;
        public static final int src_atop = 2131623965;
        public static final int src_in = 2131623966;
        public static final int src_over = 2131623967;
        public static final int status_bar_latest_event_content = 2131624071;
        public static final int submit_area = 2131624055;
        public static final int tabMode = 2131623955;
        public static final int text = 2131623948;
        public static final int text2 = 2131623949;
        public static final int textSpacerNoButtons = 2131624026;
        public static final int time = 2131624077;
        public static final int title = 2131623950;
        public static final int title_template = 2131624031;
        public static final int topPanel = 2131624030;
        public static final int up = 2131623951;
        public static final int useLogo = 2131623962;
        public static final int view_tag_native_id = 2131623952;
        public static final int withText = 2131624001;
        public static final int wrap_content = 2131623970;

        static {
            button_submit = 2131624061;
            forgotten_url_link = 2131624062;
            input_instance_url = 2131624060;
            saml_login = 2131624059;
        }
    }
}
