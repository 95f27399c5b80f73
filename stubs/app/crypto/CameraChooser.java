// Stand-in for CameraX (androidx.camera.core.CameraSelector): the stand-in camera has only its back camera.
package app.crypto;

public final class CameraChooser {
    public static final CameraChooser DEFAULT_BACK_CAMERA = new CameraChooser();

    private CameraChooser() {}
}
