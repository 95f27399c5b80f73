// Stand-in for CameraX (androidx.camera.core.ImageProxy as the analyzer receives it): whoever gets one must close it.
package app.crypto;

public interface ImageInput {
    void close();
}
