// Stand-in for CameraX (androidx.camera.lifecycle.ProcessCameraProvider): the app-wide camera provider.
package app.crypto;

import androidx.lifecycle.LifecycleOwner;

public final class SharedCameraProvider {
    public static final SharedCameraProvider instance = new SharedCameraProvider();

    public final Object lock = new Object();
    public CompleterFuture initFuture;
    public final CameraRepository cameraRepository = new CameraRepository();
    public CameraXInstance cameraX;

    private SharedCameraProvider() {}

    public static void setOperatingMode(SharedCameraProvider provider, int mode) {
        if (provider.cameraX != null) {
            provider.cameraX.backend.coordinator.operatingMode = mode;
        }
    }

    /**
     * The chooser is ignored and the picture property is always filmed; CameraX selects a camera
     * by it.
     */
    public void bindUseCases(LifecycleOwner owner, CameraChooser camera, CameraUseCase... useCases) {
        ThreadChecks.checkMainThread();
        cameraRepository.bind(owner, useCases);
    }
}
