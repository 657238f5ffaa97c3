package net.jalsaren.snkool;

public final class R {
    private R() {}

    public static final class color {
        public static final int accent_material_dark = 2131034137;
        public static final int accent_material_light = 2131034138;
        public static final int background_floating_material_dark = 2131034141;
        public static final int background_floating_material_light = 2131034142;
        public static final int background_material_dark = 2131034143;
        public static final int background_material_light = 2131034144;
        public static final int black = 2131034145;
        public static final int bright_foreground_disabled_material_dark = 2131034146;
        public static final int bright_foreground_disabled_material_light = 2131034147;
        public static final int bright_foreground_inverse_material_dark = 2131034148;
        public static final int bright_foreground_inverse_material_light = 2131034149;
        public static final int bright_foreground_material_dark = 2131034150;
        public static final int bright_foreground_material_light = 2131034151;
        public static final int button_material_dark = 2131034156;
        public static final int button_material_light = 2131034157;
        public static final int dim_foreground_disabled_material_dark = 2131034211;
        public static final int dim_foreground_disabled_material_light = 2131034212;
        public static final int dim_foreground_material_dark = 2131034213;
        public static final int dim_foreground_material_light = 2131034214;
        public static final int foreground_material_dark = 2131034217;
        public static final int foreground_material_light = 2131034218;
        public static final int highlighted_text_material_dark = 2131034219;
        public static final int highlighted_text_material_light = 2131034220;
        public static final int primary_dark_material_dark = 2131034709;
        public static final int primary_dark_material_light = 2131034710;
        public static final int primary_material_dark = 2131034711;
        public static final int primary_material_light = 2131034712;
        public static final int primary_text_default_material_dark = 2131034713;
        public static final int primary_text_default_material_light = 2131034714;
        public static final int primary_text_disabled_material_dark = 2131034715;
        public static final int primary_text_disabled_material_light = 2131034716;
        public static final int purple_200 = 2131034717;
        public static final int purple_500 = 2131034718;
        public static final int purple_700 = 2131034719;
        public static final int ripple_material_dark = 2131034720;
        public static final int ripple_material_light = 2131034721;
        public static final int secondary_text_default_material_dark = 2131034722;
        public static final int secondary_text_default_material_light = 2131034723;
        public static final int secondary_text_disabled_material_dark = 2131034724;
        public static final int secondary_text_disabled_material_light = 2131034725;
        public static final int switch_thumb_disabled_material_dark = 2131034726;
        public static final int switch_thumb_disabled_material_light = 2131034727;
        public static final int switch_thumb_normal_material_dark = 2131034730;
        public static final int switch_thumb_normal_material_light = 2131034731;
        public static final int teal_200 = 2131034732;
        public static final int teal_700 = 2131034733;
        public static final int white = 2131034736;
        private color() {}
    }

    public static final class dimen {
        public static final int disabled_alpha_material_dark = 2131099792;
        public static final int disabled_alpha_material_light = 2131099793;
        public static final int highlight_alpha_material_colored = 2131099797;
        public static final int highlight_alpha_material_dark = 2131099798;
        public static final int highlight_alpha_material_light = 2131099799;
        public static final int hint_alpha_material_dark = 2131099800;
        public static final int hint_alpha_material_light = 2131099801;
        public static final int hint_pressed_alpha_material_dark = 2131099802;
        public static final int hint_pressed_alpha_material_light = 2131099803;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099804;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131099805;
        public static final int item_touch_helper_swipe_escape_velocity = 2131099806;
        private dimen() {}
    }

    public static final class drawable {
        public static final int ic_launcher = 2131165338;
        public static final int ic_launcher_background = 2131165339;
        public static final int ic_launcher_foreground = 2131165340;
        private drawable() {}
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296260;
        private integer() {}
    }

    public static final class layout {
        public static final int select_dialog_item_material = 2131427428;
        public static final int select_dialog_multichoice_material = 2131427429;
        public static final int select_dialog_singlechoice_material = 2131427430;
        public static final int support_simple_spinner_dropdown_item = 2131427431;
        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558400;
        public static final int ic_launcher_round = 2131558401;
        private mipmap() {}
    }

    public static final class string {
        public static final int accept = 2131689499;
        public static final int achievement_dum_dum = 2131689500;
        public static final int app_id = 2131689502;
        public static final int app_misconfigured = 2131689503;
        public static final int app_name = 2131689504;
        public static final int create_calendar_message = 2131689535;
        public static final int create_calendar_title = 2131689536;
        public static final int debug_menu_ad_information = 2131689537;
        public static final int debug_menu_creative_preview = 2131689538;
        public static final int debug_menu_title = 2131689539;
        public static final int debug_menu_troubleshooting = 2131689540;
        public static final int decline = 2131689541;
        public static final int gamehelper_app_misconfigured = 2131689550;
        public static final int gamehelper_license_failed = 2131689551;
        public static final int gamehelper_sign_in_failed = 2131689552;
        public static final int gamehelper_unknown_error = 2131689553;
        public static final int leaderboard_highest = 2131689557;
        public static final int license_failed = 2131689558;
        public static final int search_menu_title = 2131689665;
        public static final int sign_in_failed = 2131689666;
        public static final int store_picture_message = 2131689668;
        public static final int store_picture_title = 2131689669;
        public static final int unknown_error = 2131689670;
        private string() {}
    }

    public static final class style {
        public static final int GdxTheme = 2131755281;
        public static final int Theme_Fakedev = 2131755522;
        private style() {}
    }

    public static final class xml {
        public static final int backup_rules = 2131886080;
        public static final int data_extraction_rules = 2131886081;
        private xml() {}
    }
}
