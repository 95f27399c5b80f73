// Stand-in for CameraX (androidx.camera.core.ImageAnalysis.Builder): kind 1 = the default analysis config.
package app.crypto;

public final class AnalysisBuilder {
    public final OptionStore config = new OptionStore();

    public AnalysisBuilder(int kind) {}
}
