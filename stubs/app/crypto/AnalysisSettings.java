// Stand-in for CameraX (androidx.camera.core.impl.ImageAnalysisConfig); backpressure 0 = STRATEGY_KEEP_ONLY_LATEST.
package app.crypto;

public final class AnalysisSettings extends ConfigSnapshot {
    public static final OptionKey BACKPRESSURE_STRATEGY =
            new OptionKey("camerax.core.imageAnalysis.backpressureStrategy", Integer.class);

    public AnalysisSettings(ConfigSnapshot config) {
        super(config.options);
    }
}
