// Stand-in for concurrent-futures (an AsyncFunction adapter, kind 9): an immediate future of the wrapped function.
package app.crypto;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Function;

public final class AsyncLambda implements Function<Object, CompletionStage<Object>> {
    private final LambdaAdapter function;

    public AsyncLambda(int kind, LambdaAdapter function) {
        this.function = function;
    }

    @Override
    public CompletionStage<Object> apply(Object input) {
        return CompletableFuture.completedFuture(function.apply(input));
    }
}
