// Stand-in for ML Kit (its background executor: one daemon thread).
package app.crypto;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum BackgroundExecutor implements Executor {
    INSTANCE;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread t = new Thread(task, "mlkit-background");
        t.setDaemon(true);
        return t;
    });

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
