// Stand-in for CameraX (ProcessCameraProvider's initialisation resolver, kind 17): initialises CameraX and completes
// the completer with it.
package app.crypto;

public final class InitLambda {
    private final SharedCameraProvider provider;
    private final CameraXInstance cameraX;

    public InitLambda(SharedCameraProvider provider, int kind, CameraXInstance cameraX) {
        this.provider = provider;
        this.cameraX = cameraX;
    }

    void attachCompleter(CompleterFuture completer) {
        synchronized (provider.lock) {
            cameraX.backend = new CameraBackend();
            completer.complete(cameraX);
        }
    }
}
