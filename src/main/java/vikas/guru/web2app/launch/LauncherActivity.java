/*
 * Entry activity that shows a splash screen, starts app services, asks for notification permission
 * if needed and checks licensing, then opens a URL in a Trusted Web Activity and finishes.
 * onCreate sends first-run home-screen launches to onboarding, warms up the browser and posts a
 * delayed SplashRunnable. continueLaunch, which the splash and permission continuations both
 * re-enter, picks the target URL. It then launches at once, opens TesterActivity, or stores the
 * URL in pendingUrl for route. With licensing on, a signing-certificate comparison runs inline and
 * the remote check runs on a worker thread.
 */
package vikas.guru.web2app.launch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Locale;

import app.crypto.ActionHolder;
import app.crypto.AppInitializer;
import app.crypto.DeferredRunnable;
import app.crypto.ErrorCallback;
import app.crypto.LaunchCallback;
import app.crypto.LicenseCheckTask;
import app.crypto.LicenseState;
import app.crypto.PermissionResultCallback;
import app.crypto.SplashRunnable;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import kotlin.jvm.internal.DefaultConstructorMarker;
import app.crypto.cu;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import app.crypto.CustomTabsPackages;
import app.crypto.iK;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import vikas.guru.web2app.R;
import vikas.guru.web2app.config.AppConfig;
import vikas.guru.web2app.feature.AdsManager;
import vikas.guru.web2app.feature.AnalyticsManager;
import vikas.guru.web2app.feature.RemoteConfigManager;
import vikas.guru.web2app.feature.bridge.TwaPostMessenger;
import vikas.guru.web2app.feature.push.FcmRegistrar;
import vikas.guru.web2app.feature.push.NotificationChannels;
import vikas.guru.web2app.feature.sync.BackgroundSyncWorker;

public final class LauncherActivity extends AppCompatActivity {
    public static final String EXTRA_SHORTCUT_URL = "shortcut_url";
    public static final Companion Companion = new Companion(null);
    /**
     * Set from the return value of bindCustomTabsService and again when the service connects;
     * onDestroy unbinds only when this is true.
     */
    private boolean chromeWarmupConnected;
    /**
     * Limits the notification prompt to one request per activity instance, even though
     * continueLaunch runs again after the result arrives.
     */
    private boolean notificationPermissionAsked;
    private final ActivityResultLauncher<String> notificationPermission;
    private final CustomTabsServiceConnection chromeWarmupConnection;
    /**
     * Kept so that onDestroy can release the launcher; each launchTwa call replaces it.
     */
    private TwaLaunchController twa;
    /**
     * URL chosen by continueLaunch, held across the license check and consumed once by route.
     */
    private String pendingUrl;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public LauncherActivity() {
        // Registered in the constructor because activity result launchers must be registered
        // before the activity is started.
        this.notificationPermission = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new PermissionResultCallback(18, this));
        this.chromeWarmupConnection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient customTabsClient) {
                Intrinsics.checkNotNullParameter(componentName, "name");
                Intrinsics.checkNotNullParameter(customTabsClient, "client");
                // Asks the browser process to start early, with flags of 0, so that the later TWA
                // launch opens faster.
                customTabsClient.warmup(0L);
                chromeWarmupConnected = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Intrinsics.checkNotNullParameter(componentName, "name");
                // Still bound: the system reconnects when the browser restarts, and onDestroy unbinds.
            }
        };
    }

    /**
     * Runs when licensing or integrity fails. It shows the message as a long toast, opens the
     * vendor portal page in a TWA, then closes this activity.
     */
    private final void blockUnlicensed(String message) {
        Toast.makeText(this, message, 1).show();
        launchTwa("https://vendor.example/portal");
        finish();
    }


    private final void continueLaunch() {
        // Guards the delayed splash and permission continuations, which can arrive after the
        // activity has already finished.
        if (isFinishing() || isDestroyed()) return;
        if (!notificationPermissionAsked && shouldAskNotificationPermission()) {
            // The flag is set before the request is launched, so the re-entry after the result
            // skips the prompt and goes on to URL selection.
            notificationPermissionAsked = true;
            notificationPermission.launch("android.permission.POST_NOTIFICATIONS");
            return;
        }

        // URL precedence: the notification extra first, then the shortcut extra, then the intent's
        // data URI.
        String targetUrl = getIntent().getStringExtra("extra_notification_url");
        if (targetUrl == null) {
            targetUrl = getIntent().getStringExtra(EXTRA_SHORTCUT_URL);
        }
        if (targetUrl == null) {
            targetUrl = getIntent().getDataString();
        }

        AppConfig appConfig = AppConfig.INSTANCE;
        // With a target URL and licensing off, the TWA opens at once, with no initialization or
        // provider check.
        if (targetUrl != null && !appConfig.getLicenseCheck()) {
            launchTwa(targetUrl);
            finish();
            return;
        }

        // Tester mode applies only to plain launches that carry no target URL.
        if (targetUrl == null && appConfig.getTesterMode()) {
            startActivity(new Intent(this, TesterActivity.class));
            finish();
            return;
        }

        pendingUrl = targetUrl;
        if (appConfig.getLicenseCheck()) {
            LaunchCallback onLicensed = new LaunchCallback(this, 1);
            ErrorCallback onBlocked = new ErrorCallback(2, this);
            // When iK.h is true for the license API URL, licensing counts as disabled. The reason
            // is recorded and onLicensed is posted to the main looper, so it runs after this
            // method returns.
            if (!appConfig.getLicenseCheck() || iK.h(appConfig.getLicenseApiUrl())) {
                LicenseState.reason = "check-disabled";
                ActionHolder action = new ActionHolder(0, onLicensed);
                new Handler(Looper.getMainLooper()).post(new DeferredRunnable(action, 0));
                return;
            }
            String pin = iK.k(iK.p(appConfig.getExpectedSigningCertSha256()).toString().toLowerCase(Locale.ROOT), ":", "");
            boolean integrityOk = true;
            // When iK.h is true for the pin, no certificate is read and integrityOk stays true.
            if (!iK.h(pin)) {
                String actualSigningCertSha256OrNull = null;
                try {
                    PackageManager pm = getPackageManager();
                    Signature[] signatures = null;
                    // On API 28 and later the APK content signers come from signingInfo; older
                    // releases read the signatures array. Only the first signer is hashed.
                    if (Build.VERSION.SDK_INT >= 28) {
                        SigningInfo schemeVerification = pm.getPackageInfo(getPackageName(), 134217728).signingInfo;
                        if (schemeVerification != null) {
                            signatures = schemeVerification.getApkContentsSigners();
                        }
                    } else {
                        signatures = pm.getPackageInfo(getPackageName(), 64).signatures;
                    }
                    if (signatures != null) {
                        Signature signature = signatures.length == 0 ? null : signatures[0];
                        if (signature != null) {
                            // The SHA-256 of the first signer's certificate is written as
                            // lowercase hex with two digits per byte, for example byte -1 becomes
                            // ff, giving 64 characters in all.
                            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                            cu.d(digest, "digest(...)");
                            StringBuilder sb = new StringBuilder();
                            int i = 0;
                            for (byte b : digest) {
                                i++;
                                if (i > 1) {
                                    sb.append("");
                                }
                                sb.append(String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
                            }
                            sb.append("");
                            String res = sb.toString();
                            actualSigningCertSha256OrNull = res;
                        }
                    }
                } catch (Exception ignored) {
                }

                if (actualSigningCertSha256OrNull != null) {
                    // integrityOk becomes false only when a digest was computed and differs from
                    // the pin, compared ignoring case. An exception or a missing signer leaves it
                    // true.
                    integrityOk = actualSigningCertSha256OrNull.equalsIgnoreCase(pin);
                }
            }
            // The failure is recorded in LicenseState, and onBlocked is posted to the main thread
            // rather than called inline.
            if (!integrityOk) {
                LicenseState.blocked = true;
                LicenseState.reason = "integrity-failed";
                ActionHolder action = new ActionHolder(1, onBlocked);
                new Handler(Looper.getMainLooper()).post(new DeferredRunnable(action, 0));
            } else {
                // The remote license check runs on a new thread so the main thread is not blocked;
                // onLicensed and onBlocked are passed in to it.
                new Thread(new LicenseCheckTask(this, onLicensed, onBlocked, 10)).start();
            }
        } else {
            // Without licensing, initialization and routing run directly on the current thread.
            AppInitializer.initialize(this);
            route();
        }
    }


    /**
     * Path for a passed license: initialize app services, then route. Returns Unit so it can be
     * used as a Kotlin function value.
     */
    private static final Unit launchAfterLicense(LauncherActivity launcherActivity) {
        AppInitializer.initialize(launcherActivity);
        launcherActivity.route();
        return Unit.INSTANCE;
    }

    private static final Unit showBlockedLicense(LauncherActivity launcherActivity, String message) {
        cu.e(message, "message");
        launcherActivity.blockUnlicensed(message);
        return Unit.INSTANCE;
    }

    /**
     * Public static forwarders that let code outside this class reach the private launch steps.
     */
    public static Unit dispatchLaunchAfterLicense(LauncherActivity launcherActivity) {
        return launchAfterLicense(launcherActivity);
    }

    public static void dispatchContinueAfterPermission(LauncherActivity launcherActivity, boolean granted) {
        continueAfterPermission(launcherActivity, granted);
    }

    public static void dispatchContinueAfterSplash(LauncherActivity launcherActivity) {
        continueAfterSplash(launcherActivity);
    }

    public static Unit dispatchFinishLaunch(LauncherActivity launcherActivity) {
        return finishLaunch(launcherActivity);
    }

    public static Unit dispatchShowBlockedLicense(LauncherActivity launcherActivity, String message) {
        return showBlockedLicense(launcherActivity, message);
    }

    /**
     * Each launch connects the post messenger to the configured default URL, not to the target
     * URL. It then creates a fresh TwaLaunchController whose completion callback is a
     * LaunchCallback.
     */
    private final void launchTwa(String url) {
        TwaPostMessenger messenger = TwaPostMessenger.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        messenger.connect(applicationContext, AppConfig.INSTANCE.getDefaultUrl());
        TwaLaunchController twaLaunchController = new TwaLaunchController(this);
        this.twa = twaLaunchController;
        Uri parse = Uri.parse(url);
        Intrinsics.checkNotNullExpressionValue(parse, "parse(...)");
        twaLaunchController.launch(parse, new LaunchCallback(this, 0));
    }

    private static final Unit finishLaunch(LauncherActivity launcherActivity) {
        launcherActivity.finish();
        return Unit.INSTANCE;
    }

    /**
     * The grant result is not consulted; the launch continues whether or not permission was
     * granted.
     */
    private static final void continueAfterPermission(LauncherActivity launcherActivity, boolean granted) {
        launcherActivity.continueLaunch();
    }

    private static final void continueAfterSplash(LauncherActivity launcherActivity) {
        launcherActivity.continueLaunch();
    }

    /**
     * A pending URL takes priority and finishes the activity. Otherwise the default URL opens if a
     * TWA provider exists; without one, only a toast appears and the activity stays open.
     */
    private final void route() {
        String target = pendingUrl;
        if (target != null) {
            pendingUrl = null;
            launchTwa(target);
            finish();
            return;
        }
        EngineSelector engineSelector = EngineSelector.INSTANCE;
        if (!engineSelector.ensureTwaProvider(this)) {
            Toast.makeText(this, "Install or enable Chrome to run this TWA app.", Toast.LENGTH_LONG).show();
        } else {
            launchTwa(AppConfig.INSTANCE.getDefaultUrl());
        }
    }

    private final boolean shouldAskNotificationPermission() {
        AppConfig appConfig = AppConfig.INSTANCE;
        if (appConfig.getPush() || appConfig.getNativeNotifications()) {
            // Asks only on TIRAMISU and later, when push or native notifications are enabled and
            // the permission is not yet granted.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    private final void startChromeWarmup() {
        try {
            // Binds to the preferred Custom Tabs browser for warmup. Failures are ignored because
            // the TWA launch does not depend on the warmup.
            String packageName = CustomTabsClient.getPackageName(this, CustomTabsPackages.PREFERRED);
            if (packageName != null) {
                chromeWarmupConnected = CustomTabsClient.bindCustomTabsService(this, packageName, this.chromeWarmupConnection);
            }
        } catch (Exception unused) {
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // First-run launches from the home screen, meaning the MAIN action with no data URI, go to
        // onboarding. Deep links and shortcut intents, which use other actions or carry data, skip
        // it.
        if (!OnboardingActivity.Companion.isDone(this)) {
            Intent intent = getIntent();
            if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, "android.intent.action.MAIN")) {
                if (intent.getData() == null) {
                    startActivity(new Intent(this, OnboardingActivity.class));
                    finish();
                    return;
                }
            }
        }
        setContentView(R.layout.activity_splash);
        ImageView iconView = findViewById(R.id.splashIcon);
        if (iconView != null) {
            Drawable d = iconView.getDrawable();
            // Starts the splash icon's animation only when its drawable is Animatable.
            if (d != null && (d instanceof Animatable)) {
                ((Animatable) d).start();
            }
        }
        AppConfig appConfig = AppConfig.INSTANCE;
        long delay = appConfig.getSplashDurationMs();
        // A negative splash duration is clamped to zero, so the continuation is posted for
        // immediate execution.
        if (delay < 0) {
            delay = 0;
        }

        startChromeWarmup();
        AdsManager.INSTANCE.init(this);
        AnalyticsManager.INSTANCE.init(this);
        RemoteConfigManager.INSTANCE.init(this);
        if (appConfig.getPush()) {
            FcmRegistrar.INSTANCE.register(this);
        }
        NotificationChannels.INSTANCE.ensure(this);
        BackgroundSyncWorker.Companion.schedule(this);

        View topView = getWindow().getDecorView();
        SplashRunnable runnable = new SplashRunnable(25, this);
        topView.postDelayed(runnable, delay);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws for a connection that is not bound; the flag check and the catch
        // both keep teardown from crashing.
        if (chromeWarmupConnected) {
            try {
                unbindService(chromeWarmupConnection);
            } catch (Exception ignored) {
            }
        }
        TwaLaunchController twaLaunchController = this.twa;
        if (twaLaunchController != null) {
            twaLaunchController.destroy();
        }
    }
}
