// Stand-in for CameraX (androidx.camera.core.Preview): shows the camera's picture on the surface provider.
package app.crypto;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;

public final class PreviewUseCase extends CameraUseCase {
    public static final Executor DEFAULT_SURFACE_EXECUTOR = MainThreadExecutors.MAIN_THREAD;

    public Executor surfaceExecutor;
    private PreviewView surfaceProvider;

    public PreviewUseCase(PreviewSettings settings) {}

    public void setSurfaceProvider(PreviewView surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /**
     * Serves only a provider set before binding; CameraX also serves later ones.
     */
    @Override
    void onBound(Bitmap picture) {
        PreviewView view = surfaceProvider;
        if (view != null) {
            surfaceExecutor.execute(() -> view.setImageBitmap(picture));
        }
    }
}
