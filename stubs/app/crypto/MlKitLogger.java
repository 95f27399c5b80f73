// Stand-in for ML Kit (its per-library logger); the stand-in scanner logs nothing per scan.
package app.crypto;

public final class MlKitLogger {
    MlKitLogger() {}
}
