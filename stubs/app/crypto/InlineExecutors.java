// Stand-in for CameraX (androidx.camera.core.impl.utils.executor.CameraXExecutors).
package app.crypto;

public final class InlineExecutors {
    private static final InlineExecutor DIRECT = new InlineExecutor();

    private InlineExecutors() {}

    public static InlineExecutor instance() {
        return DIRECT;
    }
}
