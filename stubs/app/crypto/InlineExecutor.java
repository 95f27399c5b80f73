// Stand-in for CameraX (CameraXExecutors.directExecutor()): runs each task at once on the calling thread.
package app.crypto;

import java.util.concurrent.Executor;

public final class InlineExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
