// Stand-in for CameraX (androidx.camera.core.CameraX): its backend exists once InitLambda has initialised it.
package app.crypto;

import android.content.Context;

public final class CameraXInstance {
    public CameraBackend backend;

    public CameraXInstance(Context context) {}
}
