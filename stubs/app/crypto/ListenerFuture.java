// Stand-in for concurrent-futures (com.google.common.util.concurrent.ListenableFuture).
package app.crypto;

import java.util.concurrent.Executor;

public interface ListenerFuture extends ValueFuture {
    void addListener(Runnable listener, Executor executor);
}
