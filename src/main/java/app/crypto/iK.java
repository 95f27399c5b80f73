package app.crypto;

import kotlin.text.StringsKt;

/** Kotlin's string helpers under their shortened names; each hands on to StringsKt. */
public final class iK {
   private iK() {
   }

   public static boolean h(String s) {
      return StringsKt.isBlank(s);
   }

   public static CharSequence p(String s) {
      return StringsKt.trim((CharSequence) s);
   }

   public static String k(String s, String oldValue, String newValue) {
      return StringsKt.replace(s, oldValue, newValue, false);
   }
}
