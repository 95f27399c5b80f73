package app.crypto;

import java.util.function.Supplier;

public final class SwitchFlagsLoader {
   // Makes the SwitchFlags bundle on first use.
   public static final Supplier<SwitchFlags> supplier = ContextBinding.lazy(SwitchFlags::new);
}
