/*
 * Lets a callback be posted as a Kotlin Function0. Kind 0 calls a no-argument function. Any other
 * kind passes INTEGRITY_MESSAGE to a function that takes one String.
 */
package app.crypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/** Kind 0 runs the wrapped onLicensed; kind 1 calls the wrapped onBlocked with the integrity message. */
public final class ActionHolder implements Function0<Unit> {
   /**
    * This text is what the one-argument callback receives for every kind other than 0.
    */
   public static final String INTEGRITY_MESSAGE = "This copy of the app is not genuine: its signing certificate does not match.";
   public final int kind;
   public final Object fn;

   public ActionHolder(int kind, Object fn) {
      this.kind = kind;
      this.fn = fn;
   }

   @Override
   @SuppressWarnings("unchecked")
   public Unit invoke() {
      switch (this.kind) {
         case 0:
            ((Function0<?>) this.fn).invoke();
            return Unit.INSTANCE;
         // Every kind except 0 ends up here, so fn must be a Function1 taking a String; anything
         // else makes the cast throw ClassCastException.
         default:
            ((Function1<String, ?>) this.fn).invoke(INTEGRITY_MESSAGE);
            return Unit.INSTANCE;
      }
   }
}
