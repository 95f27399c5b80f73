package app.crypto;

import java.util.function.Supplier;

public final class OptionFlagsLoader {
   // Makes the OptionFlags bundle on first use.
   public static final Supplier<OptionFlags> supplier = ContextBinding.lazy(OptionFlags::new);
}
