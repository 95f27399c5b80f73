package vikas.guru.web2app.feature;

import android.app.Activity;
import android.content.SharedPreferences;

import app.crypto.ExecutorHolder;
import app.crypto.Intrinsics;
import app.crypto.ManagedUpdateManager;
import app.crypto.ResultCallback;
import app.crypto.Unit;
import app.crypto.UpdateDispatcher;
import app.crypto.UpdateInfo;
import app.crypto.UpdateManager;
import app.crypto.UpdateManagerFactory;
import app.crypto.UpdateOptions;
import app.crypto.UpdateResultListener;
import app.crypto.UpdateTask;

import vikas.guru.web2app.config.AppConfig;

public final class UpdateChecker {
    public static final UpdateChecker INSTANCE = new UpdateChecker();

    private static final void notifyUpdateResult(ResultCallback callback, Object result) {
        callback.onResult(result);
    }

    private static final Unit doUpdateCheck(Activity activity, UpdateManager updateManager, UpdateInfo updateInfo) {
        AppConfig appConfig = AppConfig.INSTANCE;
        String updateType = appConfig.getUpdateType();
        int updateMode = updateType == null ? 0 : 1 ^ (!updateType.equalsIgnoreCase("immediate") ? 1 : 0);
        if (updateInfo.updateAvailability == 2) {
            if (updateInfo.isUpdateTypeAllowed(UpdateOptions.forType(updateMode)) != null) {
                if (INSTANCE.isForceUpdateRequired(activity)) {
                    try {
                        ((ManagedUpdateManager) updateManager).startUpdateFlow(updateInfo, activity, UpdateOptions.forType(1));
                    } catch (Exception unused) {
                    }
                } else if (appConfig.getInAppUpdate()) {
                    try {
                        ((ManagedUpdateManager) updateManager).startUpdateFlow(updateInfo, activity, UpdateOptions.forType(updateMode));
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
        if (appConfig.getForceUpdateAfterDays() <= 0) {
            return false;
        }
        SharedPreferences sharedPreferences = activity.getSharedPreferences("web2app_ultimate", 0);
        long installTime = sharedPreferences.getLong("install_time", 0L);
        if (installTime == 0) {
            sharedPreferences.edit().putLong("install_time", System.currentTimeMillis()).apply();
            return false;
        }
        return (System.currentTimeMillis() - installTime) / 86400000 >= appConfig.getForceUpdateAfterDays();
    }

    public final void check(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppConfig appConfig = AppConfig.INSTANCE;
        if (appConfig.getInAppUpdate() || appConfig.getForceUpdateAfterDays() > 0) {
            try {
                UpdateManager updateManagerFactory = UpdateManagerFactory.create(activity);
                Intrinsics.checkNotNullExpressionValue(updateManagerFactory, "create(...)");
                UpdateTask updateTask = ((ManagedUpdateManager) updateManagerFactory).getAppUpdateInfo();
                UpdateResultListener resultListener = new UpdateResultListener(activity, updateManagerFactory);
                UpdateDispatcher dispatcher = new UpdateDispatcher(0, resultListener);
                updateTask.addOnSuccessListener(ExecutorHolder.executor, dispatcher);
            } catch (Exception unused) {
            }
        }
    }
}
