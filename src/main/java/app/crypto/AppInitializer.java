package app.crypto;

import android.app.Activity;

import vikas.guru.web2app.feature.ReviewLauncher;
import vikas.guru.web2app.feature.UpdateChecker;

/** Starts the launch-time features that need the launching activity; each checks its own flag. */
public final class AppInitializer {
   private AppInitializer() {
   }

   public static void initialize(Activity activity) {
      UpdateChecker.INSTANCE.check(activity);
      ReviewLauncher.INSTANCE.maybeAsk(activity);
   }
}
