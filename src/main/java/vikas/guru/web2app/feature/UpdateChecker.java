/*
 * Checks Play for an app update and starts an update flow. check runs only when in-app updates or
 * a forced-update deadline is configured. It fetches AppUpdateInfo and, on success on the main
 * thread, passes it through notifyUpdateResult to doUpdateCheck. doUpdateCheck acts only when an
 * update is available and the configured type is allowed. In that case it forces an immediate flow
 * once the install is old enough, or else starts the configured flow if in-app updates are on.
 * isForceUpdateRequired records the install time in shared preferences on its first call.
 */
package vikas.guru.web2app.feature;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import vikas.guru.web2app.config.AppConfig;

public final class UpdateChecker {
    public static final UpdateChecker INSTANCE = new UpdateChecker();

    private static final void notifyUpdateResult(Function1 callback, Object result) {
        callback.invoke(result);
    }

    private static final Unit doUpdateCheck(Activity activity, AppUpdateManager updateManager, AppUpdateInfo updateInfo) {
        AppConfig appConfig = AppConfig.INSTANCE;
        String updateType = appConfig.getUpdateType();
        // Any value other than "immediate", compared case-insensitively and including null, means
        // a flexible update.
        int updateMode = updateType != null && updateType.equalsIgnoreCase("immediate") ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            // The allowance is checked for the configured mode; the forced branch below starts an
            // IMMEDIATE flow under that same check.
            if (updateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(updateMode))) {
                // A forced update takes precedence over the in-app update setting.
                if (INSTANCE.isForceUpdateRequired(activity)) {
                    try {
                        // An exception from starting either flow is swallowed, and the method
                        // still returns Unit.
                        updateManager.startUpdateFlow(updateInfo, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
                    } catch (Exception unused) {
                    }
                } else if (appConfig.getInAppUpdate()) {
                    try {
                        updateManager.startUpdateFlow(updateInfo, activity, AppUpdateOptions.defaultOptions(updateMode));
                    } catch (Exception unused2) {
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }

    private UpdateChecker() {
    }

    private final boolean isForceUpdateRequired(Activity activity) {
        AppConfig appConfig = AppConfig.INSTANCE;
        // Zero or a negative number of days turns forced updates off.
        if (appConfig.getForceUpdateAfterDays() <= 0) {
            return false;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences("web2app_ultimate", Context.MODE_PRIVATE);
        long installTime = sharedPreferences.getLong("install_time", 0L);
        // On the first call it stores the current time and returns false, so the deadline counts
        // from the first check.
        if (installTime == 0) {
            sharedPreferences.edit().putLong("install_time", System.currentTimeMillis()).apply();
            return false;
        }
        // Integer division on whole days: with a limit of 7, a gap of 6.9 days gives 6 and returns
        // false, while 8 days gives 8 and returns true.
        return (System.currentTimeMillis() - installTime) / DateUtils.DAY_IN_MILLIS >= appConfig.getForceUpdateAfterDays();
    }

    public final void check(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppConfig appConfig = AppConfig.INSTANCE;
        // With both features off, Play is not queried at all.
        if (appConfig.getInAppUpdate() || appConfig.getForceUpdateAfterDays() > 0) {
            try {
                AppUpdateManager updateManager = AppUpdateManagerFactory.create(activity);
                Intrinsics.checkNotNullExpressionValue(updateManager, "create(...)");
                Task<AppUpdateInfo> updateTask = updateManager.getAppUpdateInfo();
                Function1<AppUpdateInfo, Unit> resultListener = info -> doUpdateCheck(activity, updateManager, info);
                OnSuccessListener<AppUpdateInfo> dispatcher = result -> notifyUpdateResult(resultListener, result);
                // Only success is handled; a failed info request does nothing. The result is
                // delivered on the main thread, where the update flow is started.
                updateTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, dispatcher);
            } catch (Exception unused) {
            }
        }
    }
}
