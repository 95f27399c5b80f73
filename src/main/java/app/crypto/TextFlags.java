package app.crypto;

/**
 * Flags read from the store that ContextBinding binds.
 */
public final class TextFlags {
   public static final ContextBinding.Flag textValue = new ContextBinding.Flag("text_value", "");
}
