// Stand-in for CameraX (androidx.camera.core.UseCase): what a bound use case does with the camera's picture.
package app.crypto;

import android.graphics.Bitmap;

public abstract class CameraUseCase {
    /** Called once when bound to a camera that has a picture. */
    void onBound(Bitmap picture) {}

    /** Called for every frame the camera takes while its owner is at least STARTED. */
    void onFrame(Bitmap picture) {}
}
