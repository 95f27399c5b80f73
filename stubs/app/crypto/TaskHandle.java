// Stand-in for gms Tasks (com.google.android.gms.tasks.Task): listeners added before or after completion are called
// once, in the order added; the complete listener without an executor runs on the main thread.
package app.crypto;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class TaskHandle implements CompletedTask {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    /** Tasks.call: a task completed by running the work on the executor. */
    public static TaskHandle run(Executor executor, Callable<?> work) {
        TaskHandle task = new TaskHandle();
        executor.execute(() -> {
            try {
                task.finish(work.call(), null);
            } catch (Exception e) {
                task.finish(null, e);
            }
        });
        return task;
    }

    private void finish(Object result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            this.complete = true;
            this.result = result;
            this.exception = exception;
            toRun = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Runnable listener : toRun) {
            listener.run();
        }
    }

    private void whenComplete(Runnable listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return;
            }
        }
        listener.run();
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    @Override
    public synchronized Object getResult() {
        // A failed task throws IllegalStateException here; gms Tasks throws
        // RuntimeExecutionException wrapping the exception.
        if (!isSuccessful()) {
            throw new IllegalStateException(complete ? "Task failed" : "Task is not yet complete", exception);
        }
        return result;
    }

    public TaskHandle addSuccessListener(Executor executor, LambdaAdapter listener) {
        whenComplete(() -> {
            if (exception == null) {
                executor.execute(() -> listener.apply(result));
            }
        });
        return this;
    }

    public TaskHandle addFailureListener(Executor executor, ExceptionLambda listener) {
        whenComplete(() -> {
            if (exception != null) {
                executor.execute(() -> listener.onFailure(exception));
            }
        });
        return this;
    }

    public TaskHandle addCompleteListener(LambdaAdapter listener) {
        whenComplete(() -> MainThreadExecutors.MAIN_THREAD.execute(() -> listener.apply(this)));
        return this;
    }
}
