package app.crypto;

/**
 * Flags read from the store that ContextBinding binds.
 */
public final class ToggleFlags {
   public static final ContextBinding.Flag enabled = new ContextBinding.Flag("toggle_enabled", false);
}
