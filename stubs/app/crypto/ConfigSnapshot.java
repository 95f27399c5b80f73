// Stand-in for CameraX (androidx.camera.core.impl.OptionsBundle): an unmodifiable copy of a builder's options.
package app.crypto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigSnapshot {
    final Map<OptionKey, Object> options;

    ConfigSnapshot(Map<OptionKey, Object> options) {
        this.options = Collections.unmodifiableMap(new HashMap<>(options));
    }

    public static ConfigSnapshot from(OptionStore store) {
        return new ConfigSnapshot(store);
    }
}
