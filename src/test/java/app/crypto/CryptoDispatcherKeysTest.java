/*
 * Tests how CryptoDispatcher turns Tink key and parameter serializations into its own key objects
 * and AEAD primitives. Keys are built as Tink proto messages, wrapped in ProtoKeySerialization
 * inside SerializedKey, then parsed, and the resulting Tink parameters, variant and ID requirement
 * are compared with what was put in. A second test encrypts with primitives from parsed and legacy
 * keys and checks the prefix, the length, round trips, tampering and agreement with Tink's own
 * EncryptThenAuthenticate and Registry. A third reads AES-GCM-SIV parameters for several key
 * sizes. Dispatchers are built with different integers, and the assertions show which key types
 * each accepts.
 */
package app.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.Registry;
import com.google.crypto.tink.aead.AesCtrHmacAeadParameters;
import com.google.crypto.tink.aead.AesGcmSivParameters;
import com.google.crypto.tink.aead.LegacyKmsAeadParameters;
import com.google.crypto.tink.internal.OutputPrefixUtil;
import com.google.crypto.tink.internal.ProtoKeySerialization;
import com.google.crypto.tink.internal.ProtoParametersSerialization;
import com.google.crypto.tink.proto.AesCtrHmacAeadKey;
import com.google.crypto.tink.proto.AesCtrKey;
import com.google.crypto.tink.proto.AesCtrParams;
import com.google.crypto.tink.proto.AesGcmSivKeyFormat;
import com.google.crypto.tink.proto.HashType;
import com.google.crypto.tink.proto.HmacKey;
import com.google.crypto.tink.proto.HmacParams;
import com.google.crypto.tink.proto.KeyData.KeyMaterialType;
import com.google.crypto.tink.proto.KeyTemplate;
import com.google.crypto.tink.proto.KmsAeadKey;
import com.google.crypto.tink.proto.KmsAeadKeyFormat;
import com.google.crypto.tink.proto.OutputPrefixType;
import com.google.crypto.tink.proto.XAesGcmParams;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.subtle.EncryptThenAuthenticate;
import com.google.crypto.tink.subtle.Random;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import org.junit.Test;

public class CryptoDispatcherKeysTest {
   /**
    * Prefix of every Tink type URL; the helpers append the proto message name, such as
    * "AesCtrHmacAeadKey".
    */
   private static final String URL = "type.googleapis.com/google.crypto.tink.";

   /**
    * Serialized AES-CTR-HMAC key of a chosen version: a random 16-byte AES key with 16-byte IVs
    * and a random 32-byte HMAC-SHA256 key with 16-byte tags, which the first test reads back as
    * 16, 32, 16, 16.
    */
   private static ByteString ctrHmac(int version) {
      return AesCtrHmacAeadKey.newBuilder().setVersion(version)
            .setAesCtrKey(AesCtrKey.newBuilder().setParams(AesCtrParams.newBuilder().setIvSize(16)).setKeyValue(ByteString.copyFrom(Random.randBytes(16))))
            .setHmacKey(HmacKey.newBuilder().setParams(HmacParams.newBuilder().setHash(HashType.SHA256).setTagSize(16)).setKeyValue(ByteString.copyFrom(Random.randBytes(32))))
            .build().toByteString();
   }

   /**
    * Serialized XAES-GCM key with a 12-byte salt and a key value of size bytes, so a 31-byte value
    * can trip the size check.
    */
   private static ByteString xAesGcm(int size) {
      return com.google.crypto.tink.proto.XAesGcmKey.newBuilder().setParams(XAesGcmParams.newBuilder().setSaltSize(12))
            .setKeyValue(ByteString.copyFrom(new byte[size])).build().toByteString();
   }

   /**
    * Marks the key symmetric; id is null for RAW keys, which the first test shows carry no ID
    * requirement.
    */
   private static SerializedKey key(String type, ByteString value, OutputPrefixType prefix, Integer id) throws GeneralSecurityException {
      return new SerializedKey(ProtoKeySerialization.create(URL + type, value, KeyMaterialType.SYMMETRIC, prefix, id));
   }

   @Test
   public void parseKeyReadsEachKeyTypeAndRefusesBadInput() throws Exception {
      // A LEGACY prefix comes back as Tink's CRUNCHY variant, and ID 42 becomes the key's ID
      // requirement.
      CtrHmacKey ctr = (CtrHmacKey) new CryptoDispatcher(12).parseKey(key("AesCtrHmacAeadKey", ctrHmac(0), OutputPrefixType.LEGACY, 42));
      AesCtrHmacAeadParameters ctrParameters = ctr.key.getParameters();
      assertEquals(Arrays.asList(16, 32, 16, 16), Arrays.asList(ctrParameters.getAesKeySizeBytes(), ctrParameters.getHmacKeySizeBytes(), ctrParameters.getIvSizeBytes(), ctrParameters.getTagSizeBytes()));
      assertEquals(AesCtrHmacAeadParameters.HashType.SHA256, ctrParameters.getHashType());
      assertEquals(AesCtrHmacAeadParameters.Variant.CRUNCHY, ctrParameters.getVariant());
      assertEquals(42, (int) ctr.key.getIdRequirementOrNull());

      ByteString kms = KmsAeadKey.newBuilder().setParams(KmsAeadKeyFormat.newBuilder().setKeyUri("aws-kms://key")).build().toByteString();
      // A RAW prefix with a null ID gives the NO_PREFIX variant and no ID requirement.
      KmsKey kmsKey = (KmsKey) new CryptoDispatcher(11).parseKey(key("KmsAeadKey", kms, OutputPrefixType.RAW, null));
      assertEquals("aws-kms://key", kmsKey.key.getParameters().keyUri());
      assertEquals(LegacyKmsAeadParameters.Variant.NO_PREFIX, kmsKey.key.getParameters().variant());
      assertNull(kmsKey.key.getIdRequirementOrNull());

      XAesGcmKey x = (XAesGcmKey) new CryptoDispatcher(0).parseKey(key("XAesGcmKey", xAesGcm(32), OutputPrefixType.TINK, 7));
      assertEquals(12, x.key.getParameters().getSaltSizeBytes());
      assertEquals(com.google.crypto.tink.aead.XAesGcmParameters.Variant.TINK, x.key.getParameters().getVariant());
      assertEquals(7, (int) x.key.getIdRequirementOrNull());

      // The same XAES-GCM key that a dispatcher built with 0 accepts is refused by one built with
      // 12, with IllegalArgumentException rather than GeneralSecurityException.
      assertThrows(IllegalArgumentException.class, () -> new CryptoDispatcher(12).parseKey(key("XAesGcmKey", xAesGcm(32), OutputPrefixType.TINK, 7)));
      assertEquals("Only version 0 keys are accepted", assertThrows(GeneralSecurityException.class,
            () -> new CryptoDispatcher(12).parseKey(key("AesCtrHmacAeadKey", ctrHmac(1), OutputPrefixType.TINK, 1))).getMessage());
      assertEquals("Only 32 byte key size is accepted", assertThrows(GeneralSecurityException.class,
            () -> new CryptoDispatcher(0).parseKey(key("XAesGcmKey", xAesGcm(31), OutputPrefixType.TINK, 7))).getMessage());
      // A malformed KmsAeadKey value surfaces as GeneralSecurityException with ProtoParseException
      // as its cause.
      GeneralSecurityException malformed = assertThrows(GeneralSecurityException.class,
            () -> new CryptoDispatcher(11).parseKey(key("KmsAeadKey", ByteString.copyFrom(new byte[] {10, 5}), OutputPrefixType.RAW, null)));
      assertTrue(malformed.getCause() instanceof ProtoParseException);
   }

   @Test
   public void createPrimitiveEncryptsThenMacsAndRunsLegacyKeysThroughTheRegistry() throws Exception {
      CtrHmacKey key = (CtrHmacKey) new CryptoDispatcher(12).parseKey(key("AesCtrHmacAeadKey", ctrHmac(0), OutputPrefixType.TINK, 42));
      Aead aead = (Aead) new CryptoDispatcher(10).createPrimitive(key);
      byte[] message = "hello".getBytes();
      byte[] ciphertext = aead.encrypt(message, new byte[] {1});
      // A TINK key with ID 42 puts Tink's 5-byte output prefix for 42 in front of the ciphertext.
      assertArrayEquals(OutputPrefixUtil.getTinkOutputPrefix(42).toByteArray(), Arrays.copyOf(ciphertext, 5));
      // Worked length: 5-byte prefix + 16-byte IV + 5 bytes of CTR output for "hello" + 16-byte
      // HMAC tag = 42 bytes.
      assertEquals(5 + 16 + message.length + 16, ciphertext.length);
      assertArrayEquals(message, aead.decrypt(ciphertext, new byte[] {1}));
      // Tink's EncryptThenAuthenticate built from the parsed key decrypts the same bytes, prefix
      // included, so the dispatcher's output matches Tink's format.
      assertArrayEquals(message, EncryptThenAuthenticate.create(key.key).decrypt(ciphertext, new byte[] {1}));
      // Flipping the lowest bit of the last tag byte must make decryption fail.
      ciphertext[ciphertext.length - 1] ^= 1;
      assertThrows(GeneralSecurityException.class, () -> aead.decrypt(ciphertext, new byte[] {1}));

      CryptoDispatcher legacy = new CryptoDispatcher(0);
      ByteString legacyValue = ctrHmac(0);
      // LegacyKey holds the raw serialization rather than a parsed key; its primitive still writes
      // the TINK prefix for ID 42.
      Aead wrapped = (Aead) legacy.createPrimitive(new LegacyKey(key("AesCtrHmacAeadKey", legacyValue, OutputPrefixType.TINK, 42)));
      byte[] sealed = wrapped.encrypt(message, new byte[] {2});
      assertArrayEquals(OutputPrefixUtil.getTinkOutputPrefix(42).toByteArray(), Arrays.copyOf(sealed, 5));
      assertArrayEquals(message, wrapped.decrypt(sealed, new byte[] {2}));
      // The same key value given to Tink's Registry as plain KeyData decrypts the sealed bytes
      // once the 5-byte prefix is cut off, so legacy output is the Registry primitive's ciphertext
      // behind the prefix.
      com.google.crypto.tink.proto.KeyData keyData = com.google.crypto.tink.proto.KeyData.newBuilder().setTypeUrl(URL + "AesCtrHmacAeadKey")
            .setValue(legacyValue).setKeyMaterialType(KeyMaterialType.SYMMETRIC).build();
      assertArrayEquals(message, Registry.getPrimitive(keyData, Aead.class).decrypt(Arrays.copyOfRange(sealed, 5, sealed.length), new byte[] {2}));
      // A legacy key with UNKNOWN_PREFIX fails when its primitive is made, with the message
      // "unknown output prefix type".
      assertEquals("unknown output prefix type", assertThrows(GeneralSecurityException.class,
            () -> legacy.createPrimitive(new LegacyKey(key("AesCtrHmacAeadKey", ctrHmac(0), OutputPrefixType.UNKNOWN_PREFIX, 42)))).getMessage());
      // A version 1 value also fails on the legacy path.
      assertThrows(GeneralSecurityException.class, () -> legacy.createPrimitive(new LegacyKey(key("AesCtrHmacAeadKey", ctrHmac(1), OutputPrefixType.TINK, 42))));
   }

   /**
    * Builds parameters from a KeyTemplate with the TINK prefix and an AES-GCM-SIV key format of
    * keySize bytes; type lets a different type URL be paired with that format.
    */
   private static SerializedParameters gcmSiv(String type, int keySize) {
      ByteString format = AesGcmSivKeyFormat.newBuilder().setKeySize(keySize).build().toByteString();
      return new SerializedParameters(ProtoParametersSerialization.create(KeyTemplate.newBuilder().setTypeUrl(URL + type).setValue(format).setOutputPrefixType(OutputPrefixType.TINK).build()));
   }

   @Test
   public void parseParametersAcceptsOnly16And32ByteAesGcmSivKeys() throws Exception {
      CryptoDispatcher dispatcher = new CryptoDispatcher(0);
      for (int size : new int[] {16, 32}) {
         AesGcmSivParameters parameters = ((GcmSivParameters) dispatcher.parseParameters(gcmSiv("AesGcmSivKey", size))).parameters;
         assertEquals(size, parameters.getKeySizeBytes());
         assertEquals(AesGcmSivParameters.Variant.TINK, parameters.getVariant());
      }
      // 24 bytes, though a valid AES size in general, is refused for GCM-SIV with
      // InvalidAlgorithmParameterException.
      assertEquals("Invalid key size 24; only 16-byte and 32-byte AES keys are supported",
            assertThrows(InvalidAlgorithmParameterException.class, () -> dispatcher.parseParameters(gcmSiv("AesGcmSivKey", 24))).getMessage());
      // An AES-GCM type URL carrying a GCM-SIV format is refused with IllegalArgumentException.
      assertThrows(IllegalArgumentException.class, () -> dispatcher.parseParameters(gcmSiv("AesGcmKey", 16)));
   }
}
