package vikas.guru.web2app.feature;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;

import app.crypto.Intrinsics;
import app.crypto.ReviewFlowCallback;
import app.crypto.ReviewFlowHelper;
import app.crypto.ReviewInfo;
import app.crypto.ReviewInfoImpl;
import app.crypto.ReviewInfoListener;
import app.crypto.ReviewManager;
import app.crypto.ReviewManagerBase;
import app.crypto.ReviewResultReceiver;
import app.crypto.ReviewServiceFactory;
import app.crypto.ReviewTask;

import vikas.guru.web2app.config.AppConfig;

public final class ReviewLauncher {
    private static boolean countedThisSession;
    public static final ReviewLauncher INSTANCE = new ReviewLauncher();

    private static final void handleReviewResult(ReviewManagerBase reviewManagerBase, Activity activity, SharedPreferences sharedPreferences, ReviewTask task) {
        Intrinsics.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            ReviewManager reviewManager = (ReviewManager) reviewManagerBase;
            ReviewInfoImpl reviewInfoImpl = (ReviewInfoImpl) reviewInfo;
            if (reviewInfoImpl.noOp) {
                ReviewFlowHelper.forResult(null);
            } else {
                // Show the review dialog through the Play Core wrapper activity
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfoImpl.confirmationIntent);
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                ReviewFlowCallback completion = new ReviewFlowCallback();
                Handler handler = (Handler) reviewManager.handler;
                intent.putExtra("result_receiver", new ReviewResultReceiver(handler, completion));
                activity.startActivity(intent);
            }
            sharedPreferences.edit().putBoolean("review_done", true).apply();
        }
    }

    private ReviewLauncher() {
    }

    public final void maybeAsk(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppConfig appConfig = AppConfig.INSTANCE;
        if (appConfig.getInAppReview()) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("web2app_ultimate", 0);
            int launchCount = sharedPreferences.getInt("launch_count", 0);
            if (!countedThisSession) {
                launchCount++;
                sharedPreferences.edit().putInt("launch_count", launchCount).apply();
                countedThisSession = true;
            }
            if (sharedPreferences.getBoolean("review_done", false) || launchCount < appConfig.getReviewAfterLaunches()) {
                return;
            }
            try {
                ReviewManager reviewManager = new ReviewManager(new ReviewServiceFactory(activity.getApplicationContext() == null ? activity : activity.getApplicationContext()));
                reviewManager.requestReviewFlow().addOnCompleteListener(new ReviewInfoListener(reviewManager, activity, sharedPreferences, 10));
            } catch (Exception unused) {
            }
        }
    }
}
