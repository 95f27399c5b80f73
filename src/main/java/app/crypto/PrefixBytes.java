package app.crypto;

import com.google.crypto.tink.internal.OutputPrefixUtil;
import com.google.crypto.tink.util.Bytes;

/** Output prefixes, handed on to Tink's OutputPrefixUtil. */
public final class PrefixBytes {
   public static final Bytes EMPTY = OutputPrefixUtil.EMPTY_PREFIX;

   public static Bytes standardPrefix(Integer id) {
      return OutputPrefixUtil.getTinkOutputPrefix(id);
   }

   public static Bytes legacyPrefix(Integer id) {
      return OutputPrefixUtil.getLegacyOutputPrefix(id);
   }
}
