package app.crypto;

import vikas.guru.web2app.launch.LauncherActivity;

/** Kind 25: the splash delay is over, the launch goes on. */
public final class SplashRunnable implements Runnable {
   public final int kind;
   public final Object target;

   public SplashRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void run() {
      switch (this.kind) {
         default:
            LauncherActivity.dispatchContinueAfterSplash((LauncherActivity) this.target);
      }
   }
}
