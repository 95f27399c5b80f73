package app.crypto;

import com.google.crypto.tink.proto.KeyData.KeyMaterialType;

/** Table indexed by KeyMaterialType ordinal: 1 for SYMMETRIC and 2 for ASYMMETRIC_PRIVATE (the secret kinds), else 0. */
public final class MaterialTypes {
   public static final int[] ordinalTable = new int[KeyMaterialType.values().length];

   static {
      ordinalTable[KeyMaterialType.SYMMETRIC.ordinal()] = 1;
      ordinalTable[KeyMaterialType.ASYMMETRIC_PRIVATE.ordinal()] = 2;
   }
}
