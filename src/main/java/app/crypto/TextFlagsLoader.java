package app.crypto;

import java.util.function.Supplier;

public final class TextFlagsLoader {
   // Makes the TextFlags bundle on first use.
   public static final Supplier<TextFlags> supplier = ContextBinding.lazy(TextFlags::new);
}
