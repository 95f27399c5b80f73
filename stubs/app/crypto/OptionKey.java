// Stand-in for CameraX (androidx.camera.core.impl.Config.Option): a config option's id and value type.
package app.crypto;

public final class OptionKey {
    final String id;
    final Class<?> valueType;

    OptionKey(String id, Class<?> valueType) {
        this.id = id;
        this.valueType = valueType;
    }
}
