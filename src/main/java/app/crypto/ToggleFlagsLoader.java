package app.crypto;

import java.util.function.Supplier;

public final class ToggleFlagsLoader {
   // Makes the ToggleFlags bundle on first use.
   public static final Supplier<ToggleFlags> supplier = ContextBinding.lazy(ToggleFlags::new);
}
