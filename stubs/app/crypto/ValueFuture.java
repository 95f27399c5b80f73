// Stand-in for concurrent-futures (a future whose value is read with get()).
package app.crypto;

import java.util.concurrent.Future;

public interface ValueFuture extends Future<Object> {}
