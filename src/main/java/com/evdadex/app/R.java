package com.evdadex.app;

public final class R {

    private R() {}

    public static final class color {
        public static int accent              = 0x7f050019;
        public static int android_green       = 0x7f05001c;
        public static int background          = 0x7f05001f;
        public static int black               = 0x7f050024;
        public static int ios_blue            = 0x7f050063;
        public static int ios_gray            = 0x7f050064;
        public static int ios_green           = 0x7f050065;
        public static int ios_light_gray      = 0x7f050066;
        public static int ios_orange          = 0x7f050067;
        public static int ios_red             = 0x7f050068;
        public static int ios_system_gray6    = 0x7f050069;
        public static int modifier_active     = 0x7f0502c1;
        public static int modifier_active_bg  = 0x7f0502c2;
        public static int surface             = 0x7f05030a;
        public static int text_primary        = 0x7f050311;
        public static int text_secondary      = 0x7f050312;
        public static int white               = 0x7f050315;
        private color() {}
    }

    public static final class drawable {
        public static int bg_input_capsule      = 0x7f070079;
        public static int ic_app_icon           = 0x7f070087;
        public static int ic_arrow_down         = 0x7f070089;
        public static int ic_arrow_left         = 0x7f07008a;
        public static int ic_arrow_right        = 0x7f07008b;
        public static int ic_arrow_up           = 0x7f07008c;
        public static int ic_brightness_down    = 0x7f07008d;
        public static int ic_brightness_up      = 0x7f07008e;
        public static int ic_launcher_background = 0x7f070098;
        public static int ic_launcher_foreground = 0x7f070099;
        public static int ic_mute               = 0x7f0700a1;
        public static int ic_nav_home           = 0x7f0700a2;
        public static int ic_nav_remote         = 0x7f0700a3;
        public static int ic_screen_brightness_down = 0x7f0700a4;
        public static int ic_screen_brightness_up   = 0x7f0700a5;
        public static int ic_volume_down        = 0x7f0700a7;
        public static int ic_volume_up          = 0x7f0700a8;
        private drawable() {}
    }

    public static final class layout {
        public static int activity_main = 0x7f0b001c;
        private layout() {}
    }

    public static final class xml {
        public static int file_paths            = 0x7f130000;
        public static int notification_config   = 0x7f130001;
        private xml() {}
    }

    public static final class mipmap {
        public static int ic_launcher         = 0x7f0e0000;
        public static int ic_launcher_round   = 0x7f0e0001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name              = 0x7f10001c;
        public static int connected_to          = 0x7f10002f;
        public static int detail_call           = 0x7f100030;
        public static int detail_enabled        = 0x7f100031;
        public static int detail_ip             = 0x7f100032;
        public static int detail_notif          = 0x7f100033;
        public static int detail_sms            = 0x7f100034;
        public static int grant_call            = 0x7f10003a;
        public static int grant_notif           = 0x7f10003b;
        public static int grant_sms             = 0x7f10003c;
        public static int granted_call          = 0x7f10003d;
        public static int granted_notif         = 0x7f10003e;
        public static int granted_sms           = 0x7f10003f;
        public static int nav_home              = 0x7f1000a7;
        public static int nav_remote            = 0x7f1000a8;
        public static int notif_listener_desc   = 0x7f1000a9;
        public static int privacy_note          = 0x7f1000af;
        public static int server_format         = 0x7f1000b4;
        public static int status_permissions    = 0x7f1000b8;
        public static int status_stopped        = 0x7f1000b9;
        private string() {}
    }

    public static final class style {
        public static int Theme_MacDroidBridge  = 0x7f110227;
        public static int Theme_Transparent     = 0x7f110275;
        private style() {}
    }

    public static final class menu {
        public static int bottom_nav_menu       = 0x7f0d0000;
        private menu() {}
    }

    public static final class id {
        public static int bottomControlCard     = 0x7f08005e;
        public static int bottomNav             = 0x7f08005f;
        public static int bottomNavDivider      = 0x7f080060;
        public static int btnArrowDown          = 0x7f080065;
        public static int btnArrowLeft          = 0x7f080066;
        public static int btnArrowRight         = 0x7f080067;
        public static int btnArrowUp            = 0x7f080068;
        public static int btnBrightnessDown     = 0x7f080069;
        public static int btnBrightnessUp       = 0x7f08006a;
        public static int btnCommand            = 0x7f08006b;
        public static int btnControl            = 0x7f08006c;
        public static int btnDelete             = 0x7f08006d;
        public static int btnEdit               = 0x7f08006e;
        public static int btnEsc                = 0x7f08006f;
        public static int btnGrantAccess        = 0x7f080070;
        public static int btnGrantCall          = 0x7f080071;
        public static int btnGrantSms           = 0x7f080072;
        public static int btnMediaForward       = 0x7f080073;
        public static int btnMediaNext          = 0x7f080074;
        public static int btnMediaPlay          = 0x7f080075;
        public static int btnMediaPrev          = 0x7f080076;
        public static int btnMediaRewind        = 0x7f080077;
        public static int btnMediaVolDown       = 0x7f080078;
        public static int btnMediaVolUp         = 0x7f080079;
        public static int btnMouseLeft          = 0x7f08007a;
        public static int btnMouseRight         = 0x7f08007b;
        public static int btnMouseToggle        = 0x7f08007c;
        public static int btnMute               = 0x7f08007d;
        public static int btnOption             = 0x7f08007e;
        public static int btnPresNext           = 0x7f08007f;
        public static int btnPresPrev           = 0x7f080080;
        public static int btnReturn             = 0x7f080081;
        public static int btnSave               = 0x7f080082;
        public static int btnScreenBrightnessDown = 0x7f080083;
        public static int btnScreenBrightnessUp   = 0x7f080084;
        public static int btnSendClipboard      = 0x7f080085;
        public static int btnSendFile           = 0x7f080086;
        public static int btnSendKeyboardText   = 0x7f080087;
        public static int cardBkash             = 0x7f08008c;
        public static int cardConnection        = 0x7f08008d;
        public static int cardFileTransfer      = 0x7f08008e;
        public static int cardPermissions       = 0x7f08008f;
        public static int chipGroupRecent       = 0x7f08009b;
        public static int etKeyboardInput       = 0x7f0800df;
        public static int etMacIp               = 0x7f0800e0;
        public static int etPort                = 0x7f0800e1;
        public static int filesDivider          = 0x7f0800e6;
        public static int headerDivider         = 0x7f0800ff;
        public static int layoutHeader          = 0x7f080119;
        public static int layoutHome            = 0x7f08011a;
        public static int layoutProgress        = 0x7f08011b;
        public static int layoutRecentFiles     = 0x7f08011c;
        public static int layoutRemote          = 0x7f08011d;
        public static int layoutSupport         = 0x7f08011e;
        public static int middleControlCard     = 0x7f080143;
        public static int nav_home              = 0x7f080164;
        public static int nav_remote            = 0x7f080165;
        public static int progressBar           = 0x7f08019b;
        public static int scrollRecent          = 0x7f0801b1;
        public static int switchEnabled         = 0x7f0801e7;
        public static int tilMacIp              = 0x7f080206;
        public static int tilPort               = 0x7f080207;
        public static int topControlCard        = 0x7f08020e;
        public static int tvBkashNumber         = 0x7f08021c;
        public static int tvMediaArtist         = 0x7f08021d;
        public static int tvMediaTitle          = 0x7f08021e;
        public static int tvProgressLabel       = 0x7f08021f;
        public static int tvRecentFilesLabel    = 0x7f080220;
        public static int tvRecentLabel         = 0x7f080221;
        public static int tvStatusHeader        = 0x7f080222;
        private id() {}
    }
}
