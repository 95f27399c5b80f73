package app.crypto;

/**
 * Flags read from the store that ContextBinding binds.
 */
public final class OptionFlags {
   public static final ContextBinding.Flag enabled = new ContextBinding.Flag("option_enabled", false);
}
