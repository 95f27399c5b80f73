package vikas.guru.web2app;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}
        public static int splash_orbit = 2130772014;
        public static int splash_pulse = 2130772015;
        public static int splash_rotate = 2130772016;
        public static int splash_rotate_slow = 2130772018;
        public static int splash_rotate_reverse = 2130772017;
        public static int splash_loading_rotate = 2130772012;
        public static int splash_loading_trim = 2130772013;
    }

    public static final class color {
        private color() {}
        public static int apex_red = 2131099677;
        public static int apex_red_dark = 2131099678;
        public static int ink = 2131099774;
        public static int ink_light = 2131099775;
        public static int text_muted = 2131100454;
        public static int text_dim = 2131100453;
        public static int card_bg = 2131099699;
        public static int card_border = 2131099700;
        public static int gold = 2131099770;
        public static int emerald = 2131099758;
        public static int blue = 2131099684;
        public static int ic_launcher_background = 2131099773;
        public static int splash_bg = 2131100446;
        public static int white = 2131100457;
    }

    public static final class drawable {
        private drawable() {}
        public static int ic_launcher_background = 2131230982;
        public static int icon = 2131231002;
        public static int badge_pill = 2131230845;
        public static int card_ripple = 2131230854;
        public static int dot_green = 2131230881;
        public static int feature_dot = 2131230963;
        public static int header_gradient = 2131230968;
        public static int hero_gradient = 2131230969;
        public static int ic_home = 2131230979;
        public static int ic_launch = 2131230981;
        public static int ic_launcher_foreground = 2131230983;
        public static int ic_launcher_monochrome = 2131230984;
        public static int ic_menu = 2131230988;
        public static int ic_person = 2131230993;
        public static int ic_settings = 2131230995;
        public static int ic_shopping_cart = 2131230996;
        public static int ic_splash = 2131230998;
        public static int ic_splash_animated = 2131230999;
        public static int ic_splash_animated_full = 2131231000;
        public static int ic_stat_notify = 2131231001;
        public static int pill_twa = 2131231079;
        public static int pill_white = 2131231080;
        public static int qr_overlay = 2131231081;
        public static int screen = 2131231082;
        public static int splashshark = 2131231083;
    }

    public static final class id {
        private id() {}
        public static int webView = 2131362409;
        public static int splashIcon = 2131362310;
        public static int progressBar = 2131362245;
        public static int swipeRefresh = 2131362341;
        public static int offlineView = 2131362204;
        public static int retryButton = 2131362253;
        public static int notifAnalyticsText = 2131362198;
        public static int notifHistoryText = 2131362199;
        public static int clearHistoryBtn = 2131361919;
        public static int pushProviderBtn = 2131362248;
        public static int configStatusText = 2131361928;
        public static int versionText = 2131362397;
        public static int infoText = 2131362104;
        public static int assetlinksText = 2131361877;
        public static int copyAssetlinksButton = 2131361937;
        public static int bottomNav = 2131361892;
        public static int fabDiagnostics = 2131362042;
        public static int gridAdvanced = 2131362075;
        public static int gridCore = 2131362076;
        public static int gridMedia = 2131362077;
        public static int gridPush = 2131362078;
        public static int gridSecurity = 2131362079;
        public static int heroCard = 2131362084;
        public static int heroLogo = 2131362085;
        public static int scrollRoot = 2131362269;
        public static int sectionAdvanced = 2131362282;
        public static int sectionConfig = 2131362283;
        public static int sectionCore = 2131362284;
        public static int sectionMedia = 2131362285;
        public static int sectionPush = 2131362286;
        public static int sectionSecurity = 2131362287;
        public static int skeletonView = 2131362298;
        public static int splashProgress = 2131362311;
        public static int startDemoBtn = 2131362324;
        public static int statEnabled = 2131362328;
        public static int statEngine = 2131362329;
        public static int statPush = 2131362330;
        public static int statTotal = 2131362331;
        public static int statsBar = 2131362334;
    }

    public static final class layout {
        private layout() {}
        public static int activity_splash = 2131558429;
        public static int activity_webview = 2131558431;
        public static int activity_diagnostics = 2131558428;
        public static int activity_tester = 2131558430;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher_round = 2131689473;
        public static int ic_launcher = 2131689472;
    }

    public static final class string {
        private string() {}
        public static int retry = 2131886360;
        public static int copy = 2131886149;
        public static int copied = 2131886148;
        public static int generate_assetlinks = 2131886222;
        public static int app_name = 2131886108;
        public static int built_with = 2131886116;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131886128;
        public static int diagnostics_title = 2131886152;
        public static int gcm_defaultSenderId = 2131886221;
        public static int google_api_key = 2131886226;
        public static int google_app_id = 2131886227;
        public static int google_crash_reporting_api_key = 2131886228;
        public static int google_storage_bucket = 2131886229;
        public static int offline_message = 2131886344;
        public static int offline_title = 2131886351;
        public static int project_id = 2131886357;
        public static int push_channel_desc = 2131886358;
        public static int push_channel_name = 2131886359;
    }

    public static final class style {
        private style() {}
        public static int Theme_Web2App = 2131952288;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2132082689;
        public static int network_security_config = 2132082693;
    }

    public static final class raw {
        private raw() {}
        public static int notification = 2131820548;
    }
}
