package app.crypto;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's null checks under their shortened names, as the licence gate calls them; each hands on to Intrinsics. */
public final class cu {
   private cu() {
   }

   public static void d(Object value, String expression) {
      Intrinsics.checkNotNullExpressionValue(value, expression);
   }

   public static void e(Object value, String paramName) {
      Intrinsics.checkNotNullParameter(value, paramName);
   }
}
