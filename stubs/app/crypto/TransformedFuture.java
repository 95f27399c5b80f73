// Stand-in for concurrent-futures (Futures.transformAsync's chained future).
package app.crypto;

public final class TransformedFuture extends CompleterFuture {}
