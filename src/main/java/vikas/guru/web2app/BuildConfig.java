package vikas.guru.web2app;

/**
 * Build-time configuration constants.
 */
public final class BuildConfig {
  public static final String APPLICATION_ID = "com.example.web2app";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  
  // App Identity & Versioning
  public static final String VERSION_NAME = "6.1.0";
  public static final int VERSION_CODE = 7;

  // Core & Theme
  public static final String DEFAULT_URL = "https://site.example/";
  public static final String DEMO_URL = "https://site.example/demo";
  public static final String HOST_NAME = "site.example";
  public static final String THEME_COLOR_PRIMARY = "#FF4655";
  public static final String SPLASH_BG_COLOR = "#0B1220";
  public static final String STATUS_BAR_COLOR = "#0B1220";
  public static final String NAV_BAR_COLOR = "#0B1220";
  public static final String USER_AGENT_SUFFIX = "Web2AppUltimate";

  // Feature Flags
  public static final boolean ENABLE_OFFLINE_SCREEN = true;
  public static final boolean ENABLE_BIOMETRIC_LOCK = false;
  public static final boolean ENABLE_KIOSK_MODE = false;
  public static final boolean ENABLE_GEOLOCATION = true;
  public static final boolean ENABLE_CUSTOM_SOUND = true;
  public static final boolean ENABLE_NATIVE_NOTIFS = true;
  public static final boolean ENABLE_PUSH = true;
  public static final boolean ENABLE_BACKGROUND_SYNC = true;
  public static final boolean ENABLE_OFFLINE_CACHE = true;
  public static final boolean ENABLE_JS_BRIDGE = true;
  public static final boolean ENABLE_BILLING = false;
  public static final boolean ENABLE_REMOTE_CONFIG = false;
  public static final boolean ENABLE_PERFORMANCE_MONITORING = true;
  public static final boolean ENABLE_LICENSE_CHECK = false;
  public static final boolean ENABLE_DARK_MODE = true;
  public static final boolean ENABLE_PULL_TO_REFRESH = true;
  public static final boolean ENABLE_PAGE_TRANSITIONS = true;
  public static final boolean ENABLE_DYNAMIC_THEMING = true;
  public static final boolean ENABLE_TESTER_MODE = true;
  public static final boolean ENABLE_DIAGNOSTICS = true;
  public static final boolean ENABLE_QR_SCANNER = true;
  public static final boolean ENABLE_DOWNLOADS = true;
  public static final boolean ENABLE_IN_APP_UPDATE = false;
  public static final boolean ENABLE_IN_APP_REVIEW = false;
  public static final boolean ENABLE_SCREENSHOT_PREVENTION = true;
  public static final boolean ENABLE_PIP = true;
  public static final boolean ENABLE_SHAKE = true;
  public static final boolean ENABLE_FILE_UPLOAD = true;
  public static final boolean ENABLE_HAPTICS = true;
  public static final boolean ENABLE_SCHEDULED_NOTIFS = false;
  public static final boolean ENABLE_PAYMENT_HANDOFF = true;
  public static final boolean ENABLE_EXTERNAL_INTENTS = true;
  public static final boolean ENABLE_AUTO_SHORTCUTS = true;
  public static final boolean ENABLE_BOTTOM_NAV = false;
  public static final String BOTTOM_NAV_ITEMS = "Home|https://site.example/|home,Pricing|https://site.example/pricing|shopping_cart,Demo|https://site.example/demo|menu,Account|https://site.example/account|person";
  public static final boolean ENABLE_ADMOB = false;
  public static final boolean SHOW_BUILT_WITH_BADGE = false;
  public static final boolean ENABLE_ANALYTICS = false;
  public static final boolean ENABLE_CRASHLYTICS = false;

  // Tasks & Intervals
  public static final int SPLASH_DURATION_MS = 2500;
  public static final int BACKGROUND_SYNC_INTERVAL_MINUTES = 60;
  public static final String SYNC_ENDPOINT = "";
  public static final String SYNC_WEBHOOK_URL = "";
  public static final String PUSH_TOKEN_EXPORT_URL = "";

  // API & Security
  public static final String LICENSE_API_URL = "https://license.example/api/v1/license/verify";
  public static final String LICENSE_HEARTBEAT_URL = "";
  public static final String LICENSE_KEY = "W2A-DEMO0000DEMO0000DEMO";
  public static final String LICENSE_PUBLIC_KEY = "MFkwEwKBRqWBkw6YWFLXWkCAok2FLVkOQrFBGjkaHkiZCwlI4kDeDmZMb2GGdr09a7f+UwWGqwpiEzjRj3GuxptcbuQCZ/ClgT2v9Z2IsM3P1A/Ewv/ZXhWUQK==";
  public static final int LICENSE_GRACE_HOURS = 72;
  public static final String EXPECTED_SIGNING_CERT_SHA256 = "";
  public static final String ADMOB_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
  public static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";

  // Engine Mode
  public static final String ENGINE_MODE = "twa";

  // Update Strategy
  public static final String UPDATE_TYPE = "flexible";
  public static final int FORCE_UPDATE_AFTER_DAYS = 0;
  public static final int REVIEW_AFTER_LAUNCHES = 3;

  // Notifications
  public static final String NOTIF_CHANNEL_NAME = "Notifications";
  public static final String NOTIF_CHANNEL_IMPORTANCE = "high";
  public static final boolean NOTIF_BADGE = true;
  public static final String NOTIF_GROUP_MODE = "provider";
  public static final int NOTIF_HISTORY_SIZE = 50;
  public static final boolean NOTIF_ACTIONS = true;
}
