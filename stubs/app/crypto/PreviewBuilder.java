// Stand-in for CameraX (androidx.camera.core.Preview.Builder): kind 1 = the default preview config.
package app.crypto;

public final class PreviewBuilder {
    public final OptionStore config = new OptionStore();

    public PreviewBuilder(int kind) {}
}
