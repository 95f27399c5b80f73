package app.crypto;

import java.util.function.Supplier;

public final class FeatureFlagsLoader {
   // Makes the FeatureFlags bundle on first use.
   public static final Supplier<FeatureFlags> supplier = ContextBinding.lazy(FeatureFlags::new);
}
