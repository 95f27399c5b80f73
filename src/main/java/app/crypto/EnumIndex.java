package app.crypto;

import com.google.crypto.tink.proto.KeyData.KeyMaterialType;

/** Ordinal of a KeyMaterialType given by its proto number. */
public final class EnumIndex {
   public static int indexOf(int number) {
      KeyMaterialType type = KeyMaterialType.forNumber(number);
      return (type == null ? KeyMaterialType.UNRECOGNIZED : type).ordinal();
   }
}
