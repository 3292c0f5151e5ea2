package com.example;

public final class R {
    private R() {}

    public static final class color {
        public static int black = 0x7f050021;
        public static int notification_accent = 0x7f050055;
        public static int purple_200 = 0x7f050060;
        public static int purple_500 = 0x7f050061;
        public static int purple_700 = 0x7f050062;
        public static int teal_200 = 0x7f05006f;
        public static int teal_700 = 0x7f050070;
        public static int white = 0x7f050075;

        private color() {}
    }

    public static final class drawable {
        public static int ic_launcher_art_1795913377098 = 0x7f070074;
        public static int ic_launcher_background = 0x7f070075;
        public static int ic_launcher_foreground = 0x7f070076;
        public static int ic_splash_logo = 0x7f070078;
        public static int ic_stat_onesignal_default = 0x7f070079;

        private drawable() {}
    }

    public static final class font {
        public static int inter = 0x7f080000;
        public static int plus_jakarta_sans = 0x7f080001;

        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_round = 0x7f0d0001;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0f001c;
        public static int camera_permission_denied = 0x7f0f0024;
        public static int channel_calls_description = 0x7f0f0025;
        public static int channel_calls_name = 0x7f0f0026;
        public static int channel_chat_description = 0x7f0f0027;
        public static int channel_chat_name = 0x7f0f0028;
        public static int chooser_browse_files = 0x7f0f0029;
        public static int chooser_cancel = 0x7f0f002a;
        public static int chooser_photo_library = 0x7f0f002b;
        public static int chooser_take_photo = 0x7f0f002c;
        public static int chooser_title = 0x7f0f002d;
        public static int configured_app_name = 0x7f0f0042;
        public static int default_caller_name = 0x7f0f0044;
        public static int download_failed = 0x7f0f0047;
        public static int download_started = 0x7f0f0048;
        public static int error_message = 0x7f0f004a;
        public static int error_title = 0x7f0f004b;
        public static int incoming_call_answer = 0x7f0f0051;
        public static int incoming_call_decline = 0x7f0f0052;
        public static int incoming_call_title = 0x7f0f0053;
        public static int mic_permission_denied = 0x7f0f0092;
        public static int offline_message = 0x7f0f0097;
        public static int offline_title = 0x7f0f0098;
        public static int open_in_browser = 0x7f0f0099;
        public static int permission_allow = 0x7f0f009a;
        public static int permission_not_now = 0x7f0f009e;
        public static int permission_notifications_body = 0x7f0f009f;
        public static int permission_notifications_title = 0x7f0f00a0;
        public static int retry_button = 0x7f0f00a3;
        public static int setup_badge_onesignal_off = 0x7f0f00a6;
        public static int setup_badge_onesignal_on = 0x7f0f00a7;
        public static int setup_step_onesignal = 0x7f0f00a8;
        public static int setup_step_rebuild = 0x7f0f00a9;
        public static int setup_step_site_url = 0x7f0f00aa;
        public static int setup_subtitle = 0x7f0f00ab;
        public static int setup_title = 0x7f0f00ac;

        private string() {}
    }

    public static final class style {
        public static int Theme_LiveDesk = 0x7f10011a;
        public static int Theme_LiveDesk_Splash = 0x7f10011b;

        private style() {}
    }

    public static final class xml {
        public static int backup_rules = 0x7f120000;
        public static int data_extraction_rules = 0x7f120001;
        public static int file_paths = 0x7f120002;

        private xml() {}
    }
}
