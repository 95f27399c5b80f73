// Stand-in for CameraX (the camera factory and its camera coordinator, which holds the operating mode:
// 0 unspecified, 1 single camera, 2 concurrent cameras).
package app.crypto;

public final class CameraBackend {
    public final Coordinator coordinator = new Coordinator();

    public static final class Coordinator {
        public volatile int operatingMode;
    }
}
