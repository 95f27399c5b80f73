// Stand-in for gms Tasks (the main-thread executor of TaskExecutors).
package app.crypto;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    MainThreadExecutor() {}

    @Override
    public void execute(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
