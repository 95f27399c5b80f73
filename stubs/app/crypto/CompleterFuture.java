// Stand-in for concurrent-futures (the ListenableFuture of CallbackToFutureAdapter, completed through its completer).
package app.crypto;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class CompleterFuture extends CompletableFuture<Object> implements ListenerFuture {
    @Override
    public void addListener(Runnable listener, Executor executor) {
        whenComplete((value, failure) -> executor.execute(listener));
    }

    /** Futures chained from this one (FutureUtils.transformAsync) are TransformedFutures. */
    @Override
    @SuppressWarnings("unchecked")
    public <U> CompletableFuture<U> newIncompleteFuture() {
        return (CompletableFuture<U>) new TransformedFuture();
    }
}
