// Stand-in for CameraX's future utilities (Futures.transformAsync).
package app.crypto;

import java.util.concurrent.Executor;

public final class FutureUtils {
    private FutureUtils() {}

    public static TransformedFuture transformAsync(CompleterFuture input, AsyncLambda function, Executor executor) {
        return (TransformedFuture) input.thenComposeAsync(function, executor);
    }
}
