package app.crypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import vikas.guru.web2app.launch.LauncherActivity;

/** Kind 0: the TWA is launched, finish the launcher. Kind 1: the licence is accepted, route on. */
public final class LaunchCallback implements Function0<Unit> {
   public final Object target;
   public final int kind;

   public LaunchCallback(Object target, int kind) {
      this.target = target;
      this.kind = kind;
   }

   @Override
   public Unit invoke() {
      switch (this.kind) {
         case 0:
            return LauncherActivity.dispatchFinishLaunch((LauncherActivity) this.target);
         default:
            return LauncherActivity.dispatchLaunchAfterLicense((LauncherActivity) this.target);
      }
   }
}
