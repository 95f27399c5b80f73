// Stand-in for concurrent-futures (androidx.concurrent.futures.CallbackToFutureAdapter).
package app.crypto;

public final class FutureAdapter {
    private FutureAdapter() {}

    public static CompleterFuture getFuture(InitLambda resolver) {
        CompleterFuture future = new CompleterFuture();
        try {
            resolver.attachCompleter(future);
        } catch (RuntimeException e) {
            future.completeExceptionally(e);
        }
        return future;
    }
}
