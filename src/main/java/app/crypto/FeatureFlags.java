package app.crypto;

/**
 * Flags read from the store that ContextBinding binds.
 */
public final class FeatureFlags {
   public static final ContextBinding.Flag enabled = new ContextBinding.Flag("feature_enabled", false);
}
