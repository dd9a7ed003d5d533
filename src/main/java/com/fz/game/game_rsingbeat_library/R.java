package com.fz.game.game_rsingbeat_library;

public final class R {
    private R() {}

    public static final class xml {
        public static final int filepaths = 2131623936;
        public static final int network_security_config = 2131623937;

        private xml() {}
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493115;
        public static final int TextAppearance_Compat_Notification_Info = 2131493116;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493118;
        public static final int TextAppearance_Compat_Notification_Time = 2131493121;
        public static final int TextAppearance_Compat_Notification_Title = 2131493123;
        public static final int UnityThemeSelector = 2131493156;
        public static final int UnityThemeSelector_Translucent = 2131493157;
        public static final int Widget_Compat_NotificationActionContainer = 2131493230;
        public static final int Widget_Compat_NotificationActionText = 2131493231;

        private style() {}
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427489;

        private string() {}
    }

    public static final class layout {
        public static final int notification_action = 2131296333;
        public static final int notification_action_tombstone = 2131296334;
        public static final int notification_template_custom_big = 2131296341;
        public static final int notification_template_icon_group = 2131296342;
        public static final int notification_template_part_chronometer = 2131296346;
        public static final int notification_template_part_time = 2131296347;

        private layout() {}
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230724;

        private integer() {}
    }

    public static final class id {
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int chronometer = 2131165226;
        public static final int icon = 2131165459;
        public static final int icon_group = 2131165460;
        public static final int info = 2131165463;
        public static final int notification_background = 2131165484;
        public static final int notification_main_column = 2131165485;
        public static final int notification_main_column_container = 2131165486;
        public static final int right_icon = 2131165502;
        public static final int right_side = 2131165503;
        public static final int time = 2131165555;

        private id() {}
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099873;
        public static final int notification_bg = 2131099874;
        public static final int notification_bg_low = 2131099875;
        public static final int notification_bg_low_normal = 2131099876;
        public static final int notification_bg_low_pressed = 2131099877;
        public static final int notification_bg_normal = 2131099878;
        public static final int notification_bg_normal_pressed = 2131099879;
        public static final int notification_icon = 2131099880;
        public static final int notification_icon_background = 2131099881;
        public static final int notification_template_icon_bg = 2131099882;
        public static final int notification_template_icon_low_bg = 2131099883;
        public static final int notification_tile_bg = 2131099884;
        public static final int notify = 2131099885;
        public static final int notify_panel_notification_icon_bg = 2131099886;

        private drawable() {}
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034186;
        public static final int compat_button_inset_vertical_material = 2131034187;
        public static final int compat_button_padding_horizontal_material = 2131034188;
        public static final int compat_button_padding_vertical_material = 2131034189;
        public static final int compat_control_corner_material = 2131034190;
        public static final int notification_action_icon_size = 2131034254;
        public static final int notification_action_text_size = 2131034255;
        public static final int notification_big_circle_margin = 2131034256;
        public static final int notification_content_margin_start = 2131034257;
        public static final int notification_large_icon_height = 2131034258;
        public static final int notification_large_icon_width = 2131034259;
        public static final int notification_main_column_padding_top = 2131034260;
        public static final int notification_media_narrow_margin = 2131034261;
        public static final int notification_right_icon_size = 2131034262;
        public static final int notification_right_side_padding_top = 2131034263;
        public static final int notification_small_icon_background_padding = 2131034264;
        public static final int notification_small_icon_size_as_large = 2131034265;
        public static final int notification_subtext_size = 2131034266;
        public static final int notification_top_pad = 2131034267;
        public static final int notification_top_pad_large_text = 2131034268;

        private dimen() {}
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968672;
        public static final int notification_icon_bg_color = 2130968673;
        public static final int ripple_material_light = 2130968685;
        public static final int secondary_text_default_material_light = 2130968687;

        private color() {}
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;

        private bool() {}
    }
}
