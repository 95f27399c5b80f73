/*
 * Exposes the constants in BuildConfig through instance getters on one shared object, plus a color
 * parser for the hex color strings. Each getter returns its BuildConfig field directly, with no
 * caching, conversion or validation, so values are fixed when the app is built. The object holds
 * no fields, so the order of calls does not matter.
 */
package vikas.guru.web2app.config;

import android.graphics.Color;

import vikas.guru.web2app.BuildConfig;

/**
 * Runtime accessors for the build-time configuration held in BuildConfig.
 */
public final class AppConfig {

    /**
     * The private constructor leaves INSTANCE as the only instance, so callers reach the getters
     * through AppConfig.INSTANCE.
     */
    private AppConfig() {}

    /**
     * Created eagerly when the class loads; with no fields, every caller shares an object that
     * carries no mutable state.
     */
    public static final AppConfig INSTANCE = new AppConfig();

    // ---------- Helpers ----------

    /** Parses a color string, returning the fallback when it is not a valid color. */
    public int color(String hex, int fallback) {
        // Color.parseColor accepts "#RRGGBB" or "#AARRGGBB"; the six-digit form gets an opaque
        // alpha, so "#0B1220" yields 0xFF0B1220. A string it rejects throws, and the catch returns
        // the fallback, so this call never propagates an exception.
        try { return Color.parseColor(hex); } catch (Exception e) { return fallback; }
    }

    // ---------- Core ----------
    public boolean getOfflineScreen() { return BuildConfig.ENABLE_OFFLINE_SCREEN; }
    /**
     * The default URL and the host name are separate constants, not derived from one another, so
     * changing one leaves the other as it was.
     */
    public String getDefaultUrl() { return BuildConfig.DEFAULT_URL; }
    public String getHostName() { return BuildConfig.HOST_NAME; }
    public String getDemoUrl() { return BuildConfig.DEMO_URL; }

    // ---------- Theme ----------
    public String getThemeColorPrimary() { return BuildConfig.THEME_COLOR_PRIMARY; }
    /**
     * Theme colors come back as unparsed strings; color() turns them into ARGB ints with a
     * fallback.
     */
    public String getSplashBgColor() { return BuildConfig.SPLASH_BG_COLOR; }
    public String getStatusBarColor() { return BuildConfig.STATUS_BAR_COLOR; }
    public String getNavBarColor() { return BuildConfig.NAV_BAR_COLOR; }
    public String getUserAgentSuffix() { return BuildConfig.USER_AGENT_SUFFIX; }
    public boolean getDarkMode() { return BuildConfig.ENABLE_DARK_MODE; }
    public boolean getDynamicTheming() { return BuildConfig.ENABLE_DYNAMIC_THEMING; }

    // ---------- Navigation ----------
    public boolean getBottomNav() { return BuildConfig.ENABLE_BOTTOM_NAV; }
    public String getBottomNavItems() { return BuildConfig.BOTTOM_NAV_ITEMS; }

    // ---------- Sync ----------
    public boolean getBackgroundSync() { return BuildConfig.ENABLE_BACKGROUND_SYNC; }
    /**
     * The interval is in minutes (60 here); a caller that needs milliseconds must multiply by
     * 60,000, giving 3,600,000.
     */
    public int getSyncIntervalMinutes() { return BuildConfig.BACKGROUND_SYNC_INTERVAL_MINUTES; }
    public String getSyncEndpoint() { return BuildConfig.SYNC_ENDPOINT; }
    public String getSyncWebhookUrl() { return BuildConfig.SYNC_WEBHOOK_URL; }

    // ---------- Features ----------
    public boolean getBiometricLock() { return BuildConfig.ENABLE_BIOMETRIC_LOCK; }
    public boolean getKioskMode() { return BuildConfig.ENABLE_KIOSK_MODE; }
    public boolean getGeolocation() { return BuildConfig.ENABLE_GEOLOCATION; }
    public boolean getCustomSound() { return BuildConfig.ENABLE_CUSTOM_SOUND; }
    public boolean getNativeNotifications() { return BuildConfig.ENABLE_NATIVE_NOTIFS; }
    public boolean getPush() { return BuildConfig.ENABLE_PUSH; }
    public String getPushTokenExportUrl() { return BuildConfig.PUSH_TOKEN_EXPORT_URL; }
    public boolean getOfflineCache() { return BuildConfig.ENABLE_OFFLINE_CACHE; }
    public boolean getJsBridge() { return BuildConfig.ENABLE_JS_BRIDGE; }
    public boolean getPullToRefresh() { return BuildConfig.ENABLE_PULL_TO_REFRESH; }
    public boolean getPageTransitions() { return BuildConfig.ENABLE_PAGE_TRANSITIONS; }

    // ---------- Native Modules ----------
    public boolean getTesterMode() { return BuildConfig.ENABLE_TESTER_MODE; }
    public boolean getDiagnostics() { return BuildConfig.ENABLE_DIAGNOSTICS; }
    public boolean getQrScanner() { return BuildConfig.ENABLE_QR_SCANNER; }
    public boolean getDownloads() { return BuildConfig.ENABLE_DOWNLOADS; }
    public boolean getInAppUpdate() { return BuildConfig.ENABLE_IN_APP_UPDATE; }
    public boolean getInAppReview() { return BuildConfig.ENABLE_IN_APP_REVIEW; }
    public boolean getScreenshotPrevention() { return BuildConfig.ENABLE_SCREENSHOT_PREVENTION; }
    public boolean getPip() { return BuildConfig.ENABLE_PIP; }
    public boolean getShake() { return BuildConfig.ENABLE_SHAKE; }
    public boolean getFileUpload() { return BuildConfig.ENABLE_FILE_UPLOAD; }
    public boolean getHaptics() { return BuildConfig.ENABLE_HAPTICS; }
    public boolean getEnableScheduledNotifs() { return BuildConfig.ENABLE_SCHEDULED_NOTIFS; }
    public boolean getPaymentHandoff() { return BuildConfig.ENABLE_PAYMENT_HANDOFF; }
    public boolean getExternalIntents() { return BuildConfig.ENABLE_EXTERNAL_INTENTS; }
    public boolean getAutoShortcuts() { return BuildConfig.ENABLE_AUTO_SHORTCUTS; }
    /**
     * Launch-count threshold (3 here); the getter only reports it and counts nothing itself.
     */
    public int getReviewAfterLaunches() { return BuildConfig.REVIEW_AFTER_LAUNCHES; }

    // ---------- Monetization ----------
    public boolean getAdmob() { return BuildConfig.ENABLE_ADMOB; }
    public String getAdmobBannerId() { return BuildConfig.ADMOB_BANNER_ID; }
    public String getAdmobInterstitialId() { return BuildConfig.ADMOB_INTERSTITIAL_ID; }
    public boolean getShowBuiltWithBadge() { return BuildConfig.SHOW_BUILT_WITH_BADGE; }
    public boolean getBilling() { return BuildConfig.ENABLE_BILLING; }

    // ---------- Analytics ----------
    public boolean getAnalytics() { return BuildConfig.ENABLE_ANALYTICS; }
    public boolean getCrashlytics() { return BuildConfig.ENABLE_CRASHLYTICS; }
    public boolean getRemoteConfig() { return BuildConfig.ENABLE_REMOTE_CONFIG; }
    public boolean getPerformanceMonitoring() { return BuildConfig.ENABLE_PERFORMANCE_MONITORING; }

    // ---------- Security ----------
    public boolean getLicenseCheck() { return BuildConfig.ENABLE_LICENSE_CHECK; }
    public String getLicenseApiUrl() { return BuildConfig.LICENSE_API_URL; }
    public String getLicenseHeartbeatUrl() { return BuildConfig.LICENSE_HEARTBEAT_URL; }
    public String getLicenseKey() { return BuildConfig.LICENSE_KEY; }
    public String getLicensePublicKey() { return BuildConfig.LICENSE_PUBLIC_KEY; }
    /**
     * The grace period is in hours; 72 hours is three days, or 259,200,000 milliseconds.
     */
    public int getLicenseGraceHours() { return BuildConfig.LICENSE_GRACE_HOURS; }
    public String getExpectedSigningCertSha256() { return BuildConfig.EXPECTED_SIGNING_CERT_SHA256; }

    // ---------- Updates ----------
    public String getUpdateType() { return BuildConfig.UPDATE_TYPE; }
    /**
     * Days before an update is forced; the value is 0 here.
     */
    public int getForceUpdateAfterDays() { return BuildConfig.FORCE_UPDATE_AFTER_DAYS; }

    // ---------- Notification Channel ----------
    public String getNotifChannelName() { return BuildConfig.NOTIF_CHANNEL_NAME; }
    public String getNotifChannelImportance() { return BuildConfig.NOTIF_CHANNEL_IMPORTANCE; }
    public boolean getNotifBadge() { return BuildConfig.NOTIF_BADGE; }
    public String getNotifGroupMode() { return BuildConfig.NOTIF_GROUP_MODE; }
    /**
     * History size as a plain count (50 here); any trimming of the history is done by the caller.
     */
    public int getNotifHistorySize() { return BuildConfig.NOTIF_HISTORY_SIZE; }
    public boolean getNotifActions() { return BuildConfig.NOTIF_ACTIONS; }

    // ---------- Splash ----------
    public int getSplashDurationMs() { return BuildConfig.SPLASH_DURATION_MS; }

    // ---------- Engine Mode ----------
    public String getEngineMode() { return BuildConfig.ENGINE_MODE; }
}
