/*
 * Decides when to show Play's in-app review. maybeAsk counts launches in shared preferences once
 * per process. When the count reaches the configured threshold and no review is recorded, it
 * requests a review flow. handleReviewResult then launches that flow and sets review_done, which
 * stops later requests. countedThisSession is static state shared by every call in the process.
 */
package vikas.guru.web2app.feature;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import kotlin.jvm.internal.Intrinsics;

import vikas.guru.web2app.config.AppConfig;

public final class ReviewLauncher {
    /**
     * Static, so it resets only when the process restarts; calling maybeAsk many times in one
     * process adds a single launch.
     */
    private static boolean countedThisSession;
    public static final ReviewLauncher INSTANCE = new ReviewLauncher();

    private static final void handleReviewResult(ReviewManager reviewManager, Activity activity, SharedPreferences sharedPreferences, Task<ReviewInfo> task) {
        Intrinsics.checkNotNullParameter(task, "task");
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            reviewManager.launchReviewFlow(activity, reviewInfo);
            // Marked done as soon as the flow is launched, whether or not the user rates. A failed
            // request leaves it unset, so a later launch tries again.
            sharedPreferences.edit().putBoolean("review_done", true).apply();
        }
    }

    private ReviewLauncher() {
    }

    public final void maybeAsk(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        AppConfig appConfig = AppConfig.INSTANCE;
        if (appConfig.getInAppReview()) {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("web2app_ultimate", Context.MODE_PRIVATE);
            int launchCount = sharedPreferences.getInt("launch_count", 0);
            if (!countedThisSession) {
                launchCount++;
                sharedPreferences.edit().putInt("launch_count", launchCount).apply();
                countedThisSession = true;
            }
            // Example with a threshold of 3: launches one and two return here, and the third
            // counted launch, with a count of 3, goes on to request a review.
            if (sharedPreferences.getBoolean("review_done", false) || launchCount < appConfig.getReviewAfterLaunches()) {
                return;
            }
            try {
                // Uses the application context, or the activity itself when that is null. Any
                // exception from creating or requesting the flow is swallowed.
                ReviewManager reviewManager = ReviewManagerFactory.create(activity.getApplicationContext() == null ? activity : activity.getApplicationContext());
                reviewManager.requestReviewFlow().addOnCompleteListener(task -> handleReviewResult(reviewManager, activity, sharedPreferences, task));
            } catch (Exception unused) {
            }
        }
    }
}
