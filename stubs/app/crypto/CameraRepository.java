// Stand-in for CameraX (LifecycleCameraRepository and the camera device). The back camera films the picture file that
// the system property "web2app.camera.picture" names: once use cases are bound, every 100 ms while the owner's lifecycle
// is at least STARTED each of them gets that picture as a frame. No property or an unreadable file: no frames.
package app.crypto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class CameraRepository {
    public static final String PICTURE_PROPERTY = "web2app.camera.picture";
    static final long FRAME_INTERVAL_MS = 100;

    private final List<Camera> cameras = new ArrayList<>();

    public void unbindAll() {
        for (Camera camera : cameras) {
            camera.handler.removeCallbacks(camera);
        }
        cameras.clear();
    }

    void bind(LifecycleOwner owner, CameraUseCase[] useCases) {
        String path = System.getProperty(PICTURE_PROPERTY);
        Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
        Camera camera = new Camera(owner, useCases, picture);
        cameras.add(camera);
        if (picture != null) {
            for (CameraUseCase useCase : useCases) {
                useCase.onBound(picture);
            }
            camera.handler.postDelayed(camera, FRAME_INTERVAL_MS);
        }
    }

    /** One bound camera: a frame tick on the main thread that stops for good when its owner is destroyed. */
    private final class Camera implements Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final LifecycleOwner owner;
        final CameraUseCase[] useCases;
        final Bitmap picture;

        Camera(LifecycleOwner owner, CameraUseCase[] useCases, Bitmap picture) {
            this.owner = owner;
            this.useCases = useCases;
            this.picture = picture;
        }

        @Override
        public void run() {
            Lifecycle.State state = owner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                cameras.remove(this);
                return;
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                for (CameraUseCase useCase : useCases) {
                    useCase.onFrame(picture);
                }
            }
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    }
}
