package app.crypto;

/** What createPrimitive's legacy branch returns; the first commit builds it with no arguments. */
public final class WrappedPrimitive {
}
