package app.crypto;

/** Protobuf's schema cache; the generated parsers each look up their own schema, so this is only a marker. */
public final class SchemaCache {
   public static final SchemaCache INSTANCE = new SchemaCache();

   private SchemaCache() {
   }
}
