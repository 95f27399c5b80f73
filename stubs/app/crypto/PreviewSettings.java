// Stand-in for CameraX (androidx.camera.core.impl.PreviewConfig).
package app.crypto;

public final class PreviewSettings extends ConfigSnapshot {
    public PreviewSettings(ConfigSnapshot config) {
        super(config.options);
    }
}
