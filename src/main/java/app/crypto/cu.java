package app.crypto;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's null and equality checks under their shortened names; each hands on to Intrinsics. */
public final class cu {
   private cu() {
   }

   public static boolean a(Object first, Object second) {
      return Intrinsics.areEqual(first, second);
   }

   public static void b(Object value) {
      Intrinsics.checkNotNull(value);
   }

   public static void d(Object value, String expression) {
      Intrinsics.checkNotNullExpressionValue(value, expression);
   }

   public static void e(Object value, String paramName) {
      Intrinsics.checkNotNullParameter(value, paramName);
   }
}
