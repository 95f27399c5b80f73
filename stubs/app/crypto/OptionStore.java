// Stand-in for CameraX (androidx.camera.core.impl.MutableOptionsBundle): a use-case builder's options.
package app.crypto;

import java.util.HashMap;

public final class OptionStore extends HashMap<OptionKey, Object> {
    public void putOption(OptionKey key, Object value) {
        put(key, value);
    }
}
