package app.crypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import vikas.guru.web2app.launch.TwaLaunchController;

/** Kind 0 runs an ActionHolder; kind 1 hands a finished TWA launch to its callback. */
public final class DeferredRunnable implements Runnable {
   public final Object fn;
   public final int kind;

   public DeferredRunnable(Object fn, int kind) {
      this.fn = fn;
      this.kind = kind;
   }

   @Override
   public void run() {
      switch (this.kind) {
         case 0:
            ((ActionHolder) this.fn).invoke();
            return;
         default:
            TwaLaunchController.dispatchInvokeOnComplete((Function0<Unit>) this.fn);
      }
   }
}
