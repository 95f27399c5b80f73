// Stand-in for CameraX (ProcessCameraProvider.getInstance's transform, kind 1): puts the initialised CameraX into the
// shared provider and returns the provider.
package app.crypto;

import java.util.function.Function;

public final class ProviderLambda implements Function<Object, Object> {
    public ProviderLambda(int kind, Object context) {}

    @Override
    public Object apply(Object cameraX) {
        SharedCameraProvider provider = SharedCameraProvider.instance;
        provider.cameraX = (CameraXInstance) cameraX;
        return provider;
    }
}
