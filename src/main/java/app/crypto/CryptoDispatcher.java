/*
 * Implements many small provider interfaces in one class, and the int kind given at construction
 * chooses which body each shared method runs. Flag reads pick a flag holder by kind. Key parsing
 * turns a serialized key or parameter template into typed key objects after checking type URL,
 * version and sizes, and createPrimitive turns typed keys into runnable encryption objects.
 * Resource comparison asks a ResourceSource for a local and a found id and records which one to
 * prefer. Several registry lookups throw on every call, and the support checks always answer
 * false.
 */
package app.crypto;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoDispatcher implements SettingSupplier, ResourceSource, ResourceComparator, PrimitiveFactory, KeyDecoder, ParametersDecoder, CipherFactory, SerializerRegistry, KeyManagerRegistry, ParserRegistry, EventHandler {
   // Selects which behaviour of the shared methods this instance provides.
   public final int kind;

   /**
    * Stores the selector only, so kind is the whole state of an instance.
    */
   public CryptoDispatcher(int kind) {
      this.kind = kind;
   }

   @Override
   public Object getSetting() {
      // Each branch calls its loader's supplier before reading the flag and discards the
      // supplier's result. Kinds without a case, such as 2 or 6, fall to the default and read
      // FeatureFlags.enabled, so they get a Boolean back.
      switch(this.kind) {
         case 0:
            TextFlagsLoader.supplier.get();
            return (String)TextFlags.textValue.value();
         case 1:
            ConfigFlagsLoader.supplier.get();
            return (Long)ConfigFlags.longValue.value();
         case 3:
            ConfigFlagsLoader.supplier.get();
            return (String)ConfigFlags.textValue.value();
         case 4:
            ConfigFlagsLoader.supplier.get();
            return (String)ConfigFlags.secondTextValue.value();
         case 5:
            SwitchFlagsLoader.supplier.get();
            return (Boolean)SwitchFlags.enabled.value();
         case 7:
            ToggleFlagsLoader.supplier.get();
            return (Boolean)ToggleFlags.enabled.value();
         case 8:
            OptionFlagsLoader.supplier.get();
            return (Boolean)OptionFlags.enabled.value();
         default:
            FeatureFlagsLoader.supplier.get();
            return (Boolean)FeatureFlags.enabled.value();
      }
   }

   @Override
   public Object getCipher(String transformation, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
      // A null provider lets Cipher search the installed providers for the transformation;
      // otherwise only the given provider is asked. Either path throws if the algorithm or padding
      // is unavailable.
      return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
   }

   @Override
   public Object createPrimitive(CryptoKey cryptoKey) throws GeneralSecurityException {
      // Kind 10 builds an encrypt-then-MAC primitive from a CtrHmacKey. Every other kind expects a
      // LegacyKey, so a key of another class fails at the cast with ClassCastException.
      switch(this.kind) {
         case 10:
            CtrHmacKey key = (CtrHmacKey)cryptoKey;
            byte[] aesKey = key.aesKeyBytes.data.toByteArray();
            CtrHmacParameters parameters = key.parameters;
            int ivSize = parameters.ivSize;
            // The CTR cipher takes its IV size from the parameters and the raw AES key bytes from
            // the key.
            CtrCipher cipher = new CtrCipher(ivSize, aesKey);
            String hashName = String.valueOf(parameters.hashType);
            String prefix = "HMAC";
            byte[] hmacKey = key.hmacKeyBytes.data.toByteArray();
            SecretKeySpec spec = new SecretKeySpec(hmacKey, "HMAC");
            // The MAC algorithm name is HMAC followed by the hash type's string form, so a hash
            // type that prints as SHA256 gives HMACSHA256.
            String algorithm = prefix.concat(hashName);
            HmacPrf prf = new HmacPrf(algorithm, spec);
            int tagSize = parameters.tagSize;
            // The same tagSize goes to both the MAC and EncryptThenMac, so the two agree on the
            // tag length.
            MacFromPrf mac = new MacFromPrf(prf, tagSize);
            // The output prefix bytes come from the key itself, not from its parameters.
            byte[] outputPrefix = key.outputPrefix.toByteArray();
            EncryptThenMac primitive = new EncryptThenMac(cipher, mac, tagSize, outputPrefix);
            return primitive;
         default:
            LegacyKey legacyKey = (LegacyKey)cryptoKey;
            SerializedKey serialization = legacyKey.serialization;
            int[] ordinalTable = MaterialTypes.ordinalTable;
            int materialType = serialization.materialType;
            Integer idRequirement = serialization.idRequirement;
            int mappedType = ordinalTable[EnumIndex.indexOf(materialType)];
            // Rebuilds a KeyData message from the serialized fields so that PrimitiveRegistry can
            // produce the primitive from it. ensureMutable runs before each setter so that the
            // builder's instance is writable when it is changed.
            KeyDataBuilder builder = KeyData.newBuilder();
            String typeUrl = serialization.typeUrl;
            builder.ensureMutable();
            KeyData.setTypeUrl(builder.instance, typeUrl);
            ByteData value = serialization.value;
            builder.ensureMutable();
            KeyData.setValue(builder.instance, value);
            int keyMaterialType = serialization.materialType;
            builder.ensureMutable();
            KeyData.setMaterialType(builder.instance, keyMaterialType);
            KeyData keyData = builder.build();
            LegacyPrimitive legacyPrimitive = (LegacyPrimitive)PrimitiveRegistry.getPrimitive(keyData, LegacyPrimitive.class);
            PrefixKind prefixKind = serialization.prefixKind;
            byte[] legacyPrefix;
            // Maps the prefix kind's ordinal to prefix bytes. Ordinal 1 uses the standard prefix,
            // and 2 and 4 use the legacy prefix, each derived from idRequirement. Ordinal 3 gives
            // an empty prefix, and 0 or any other ordinal throws.
            switch(prefixKind.ordinal()) {
               case 0:
               default:
                  throw new GeneralSecurityException("unknown output prefix type");
               case 1:
                  legacyPrefix = PrefixBytes.standardPrefix(idRequirement).toByteArray();
                  break;
               case 2:
                  legacyPrefix = PrefixBytes.legacyPrefix(idRequirement).toByteArray();
                  break;
               case 3:
                  legacyPrefix = PrefixBytes.EMPTY.toByteArray();
                  break;
               case 4:
                  legacyPrefix = PrefixBytes.legacyPrefix(idRequirement).toByteArray();
            }

            // Only the aead field of the looked-up primitive is wrapped, paired with the prefix
            // chosen above.
            WrappedPrimitive wrapped = new WrappedPrimitive(legacyPrimitive.aead, legacyPrefix);
            return wrapped;
      }
   }

   @Override
   public int getResourceId(Context context, String name) {
      return ResourceLookup.getResourceId(context, name);
   }

   @Override
   public CryptoKey parseKey(SerializedKey serialization) throws GeneralSecurityException {
      // Kind 11 parses a KMS AEAD key, kind 12 an AES-CTR-HMAC AEAD key, and every other kind an
      // X-AES-GCM key. A wrong type URL throws IllegalArgumentException before any parsing starts,
      // while bad bytes or a bad version throw GeneralSecurityException.
      switch(this.kind) {
         case 11:
            if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.KmsAeadKey")) {
               throw new IllegalArgumentException("Wrong type URL in call to LegacyKmsAeadProtoSerialization.parseKey");
            }

            try {
               ByteData value = serialization.value;
               KmsKeyProto proto = KmsKeyProto.parseFrom(value, ExtensionSet.DEFAULT);
               // Only version 0 is read. The key keeps just the key URI, a variant derived from
               // the prefix kind, and the serialization's idRequirement.
               if (proto.getVersion() == 0) {
                  String keyUri = proto.getParams().getKeyUri();
                  KmsVariant variant = KmsVariants.fromPrefix(serialization.prefixKind);
                  KmsParameters parameters = new KmsParameters(keyUri, variant);
                  return KmsKey.create(parameters, serialization.idRequirement);
               }

               throw new GeneralSecurityException("KmsAeadKey are only accepted with version 0, got " + proto);
            } catch (ProtoParseException e) {
               throw new GeneralSecurityException("Parsing KmsAeadKey failed: ", e);
            }
         case 12:
            if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey")) {
               throw new IllegalArgumentException("Wrong type URL in call to AesCtrHmacAeadProtoSerialization.parseKey");
            }

            try {
               ByteData value = serialization.value;
               CtrHmacKeyProto proto = CtrHmacKeyProto.parseFrom(value, ExtensionSet.DEFAULT);
               // The outer key and both inner keys must all be version 0, and each check throws
               // with its own message.
               if (proto.getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys are accepted");
               }

               if (proto.getAesKey().getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys inner AES CTR keys are accepted");
               }

               if (proto.getHmacKey().getVersion() != 0) {
                  throw new GeneralSecurityException("Only version 0 keys inner HMAC keys are accepted");
               }

               // Key sizes come from the actual byte lengths of the stored keys. For example, a
               // 16-byte AES value and a 32-byte HMAC value give sizes 16 and 32.
               ParametersBuilder parametersBuilder = new ParametersBuilder(12);
               parametersBuilder.setAesKeySize(proto.getAesKey().getKeyValue().size());
               parametersBuilder.setHmacKeySize(proto.getHmacKey().getKeyValue().size());
               parametersBuilder.setIvSize(proto.getAesKey().getParams().getIvSize());
               parametersBuilder.setTagSize(proto.getHmacKey().getParams().getTagSize());
               parametersBuilder.hashType = CtrHmacFormats.toHashType(proto.getHmacKey().getParams().getHash());
               parametersBuilder.variant = CtrHmacFormats.toVariant(serialization.prefixKind);
               CtrHmacParameters parameters = parametersBuilder.build();
               // The parameters and the wrapped key bytes go into one builder, and idRequirement
               // is copied unchanged.
               KeyBuilder keyBuilder = new KeyBuilder(12);
               keyBuilder.parameters = parameters;
               keyBuilder.aesKey = KeySecrets.wrap(proto.getAesKey().getKeyValue().toByteArray());
               keyBuilder.hmacKey = KeySecrets.wrap(proto.getHmacKey().getKeyValue().toByteArray());
               keyBuilder.idRequirement = serialization.idRequirement;
               return keyBuilder.build();
            } catch (ProtoParseException e) {
               throw new GeneralSecurityException("Parsing AesCtrHmacAeadKey failed");
            }
         default:
            if (!serialization.typeUrl.equals("type.googleapis.com/google.crypto.tink.XAesGcmKey")) {
               throw new IllegalArgumentException("Wrong type URL in call to XAesGcmProtoSerialization.parseKey");
            } else {
               try {
                  ByteData value = serialization.value;
                  XAesGcmKeyProto proto = XAesGcmKeyProto.parseFrom(value, ExtensionSet.DEFAULT);
                  if (proto.getVersion() != 0) {
                     throw new GeneralSecurityException("Only version 0 keys are accepted");
                  } else if (proto.getKeyValue().size() != 32) {
                     throw new GeneralSecurityException("Only 32 byte key size is accepted");
                  } else {
                     // The parameters combine the variant taken from the prefix kind with the
                     // stored salt size.
                     return XAesGcmKey.create(XAesGcmParameters.create(XAesGcmVariants.fromPrefix(serialization.prefixKind), proto.getParams().getSaltSize()), KeySecrets.wrap(proto.getKeyValue().toByteArray()), serialization.idRequirement);
                  }
               } catch (ProtoParseException e) {
                  throw new GeneralSecurityException("Parsing XAesGcmKey failed");
               }
            }
      }
   }

   @Override
   public ResourceComparison compareResources(Context context, String name, ResourceSource source) {
      // Kind 6 asks the source for a remote id first and looks up a local id only when none is
      // found. Every other kind looks up the local id first.
      switch(this.kind) {
         case 6:
            ResourceComparison preferred = new ResourceComparison();
            // A nonzero found id gives selection 1, and resourceId is never set on this path.
            int found = source.findResourceId(context, name, true);
            preferred.foundResourceId = found;
            if (found != 0) {
               preferred.selection = 1;
            } else {
               int local = source.getResourceId(context, name);
               preferred.resourceId = local;
               // When neither lookup finds anything, selection keeps the value the new object
               // starts with.
               if (local != 0) {
                  preferred.selection = -1;
               }
            }

            return preferred;
         default:
            ResourceComparison result = new ResourceComparison();
            // When a local id exists, the source is asked with remote false; without one, remote
            // true is passed instead.
            int localId = source.getResourceId(context, name);
            result.resourceId = localId;
            int foundId;
            if (localId != 0) {
               foundId = source.findResourceId(context, name, false);
               result.foundResourceId = foundId;
            } else {
               foundId = source.findResourceId(context, name, true);
               result.foundResourceId = foundId;
            }

            int current = result.resourceId;
            // When both ids are zero, nothing was found and the selection is 0. Otherwise the
            // comparison below decides: local 9 against found 7 gives -1, and local 0 against
            // found 7 gives 1.
            if (current == 0) {
               if (foundId == 0) {
                  result.selection = 0;
                  return result;
               }
            }

            // The higher id wins; a tie keeps the local one.
            if (current >= foundId) {
               result.selection = -1;
               return result;
            } else {
               result.selection = 1;
               return result;
            }
      }
   }

   @Override
   public KeyParameters parseParameters(SerializedParameters serialization) throws GeneralSecurityException {
      // Checks the template's type URL, decodes the format message, then checks the version and
      // key size before building parameters.
      KeyTemplateProto template = serialization.template;
      if (!template.getTypeUrl().equals("type.googleapis.com/google.crypto.tink.AesGcmSivKey")) {
         String typeUrl = String.valueOf(template.getTypeUrl());
         throw new IllegalArgumentException("Wrong type URL in call to AesGcmSivProtoSerialization.parseParameters: " + typeUrl);
      } else {
         GcmSivFormatProto format;
         try {
            ByteData value = template.getValue();
            // A parse error is rethrown as GeneralSecurityException with the original exception
            // kept as its cause.
            format = GcmSivFormatProto.parseFrom(value, ExtensionSet.DEFAULT);
         } catch (ProtoParseException e) {
            throw new GeneralSecurityException("Parsing AesGcmSivParameters failed: ", e);
         }

         if (format.getVersion() != 0) {
            throw new GeneralSecurityException("Only version 0 parameters are accepted");
         } else {
            int keySize = format.getKeySize();
            // Only 16-byte and 32-byte sizes pass. A size of 24 throws
            // InvalidAlgorithmParameterException whose message reads Invalid key size 24 followed
            // by the supported sizes.
            switch(keySize) {
               case 16:
               case 32:
                  // The variant is derived from the template's output prefix, not from the format
                  // message.
                  GcmSivVariant variant = GcmSivVariants.fromPrefix(template.getOutputPrefix());
                  GcmSivParameters parameters = new GcmSivParameters(keySize, variant);
                  return parameters;
               default:
                  String message = "Invalid key size %d; only 16-byte and 32-byte AES keys are supported";
                  Object[] arguments = new Object[]{keySize};
                  throw new InvalidAlgorithmParameterException(String.format(message, arguments));
            }
         }
      }
   }

   @Override
   public int findResourceId(Context context, String name, boolean remote) {
      // Delegates straight to ResourceLookup, passing the remote flag through unchanged.
      return ResourceLookup.findResourceId(context, name, remote);
   }

   @Override
   public void handleEvent(Object event) {
      // Every kind casts the event to EventPayload and returns without using it, so an event of
      // another class throws ClassCastException.
      switch(this.kind) {
         case 21:
            EventPayload first = (EventPayload)event;
            return;
         case 22:
            EventPayload second = (EventPayload)event;
            return;
         default:
            EventPayload other = (EventPayload)event;
      }
   }

   @Override
   public SerializerInfo getSerializer(Class type) {
      // Every call throws IllegalStateException, whatever the kind or type.
      throw new IllegalStateException("This should never be called.");
   }

   @Override
   public KeyManagerInfo getKeyManager(Class type) {
      throw new IllegalStateException("This should never be called.");
   }

   @Override
   public boolean isSupported(Class type) {
      // Both branches return false, so every kind reports every type as unsupported.
      switch(this.kind) {
         case 17:
            return false;
         default:
            return false;
      }
   }

   /**
    * This constructor fixes kind at 25, which no switch names, so every kind-dependent method
    * takes its default branch.
    */
   public CryptoDispatcher(Context context) {
      this.kind = 25;
      new ContextBinding(context, 15);
   }

   @Override
   public ParserInfo getParser(Class type) {
      throw new IllegalStateException("This should never be called.");
   }

   @Override
   public boolean isDeprecated(Class type) {
      // Every type is reported as not deprecated, whatever the kind.
      return false;
   }
}
