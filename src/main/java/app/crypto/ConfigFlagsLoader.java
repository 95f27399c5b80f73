package app.crypto;

import java.util.function.Supplier;

public final class ConfigFlagsLoader {
   // Makes the ConfigFlags bundle on first use.
   public static final Supplier<ConfigFlags> supplier = ContextBinding.lazy(ConfigFlags::new);
}
