/*
 * Declares three flags; each flag's default value also fixes the type that Flag.value accepts from
 * the store.
 */
package app.crypto;

/**
 * Flags read from the store that ContextBinding binds.
 */
public final class ConfigFlags {
   /**
    * Flag.value compares classes exactly, so an Integer 5 stored under this key reads back as the
    * default 0L.
    */
   public static final ContextBinding.Flag longValue = new ContextBinding.Flag("config_long_value", 0L);
   public static final ContextBinding.Flag textValue = new ContextBinding.Flag("config_text_value", "");
   public static final ContextBinding.Flag secondTextValue = new ContextBinding.Flag("config_second_text_value", "");
}
