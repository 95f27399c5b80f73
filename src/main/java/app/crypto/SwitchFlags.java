package app.crypto;

/**
 * Flags read from the store that ContextBinding binds.
 */
public final class SwitchFlags {
   public static final ContextBinding.Flag enabled = new ContextBinding.Flag("switch_enabled", false);
}
