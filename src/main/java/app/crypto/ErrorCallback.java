/*
 * Passes the message from a refused licence check to the launcher.
 */
package app.crypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import vikas.guru.web2app.launch.LauncherActivity;

/** Kind 2: the licence is refused; the launcher shows the message and leaves. */
public final class ErrorCallback implements Function1<String, Unit> {
   public final int kind;
   public final Object target;

   public ErrorCallback(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public Unit invoke(String message) {
      // The switch has only a default branch, so every kind goes to the launcher. The target must
      // therefore be a LauncherActivity, or the cast throws.
      switch (this.kind) {
         default:
            return LauncherActivity.dispatchShowBlockedLicense((LauncherActivity) this.target, message);
      }
   }
}
