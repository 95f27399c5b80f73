package app.crypto;

/**
 * Looks up the serializer of a message class and says whether a class is served at all.
 */
public interface SerializerRegistry {
   SerializerInfo getSerializer(Class type);

   boolean isSupported(Class type);

   boolean isDeprecated(Class type);
}
