// Stand-in for ML Kit (bundled model vs. Google Play services module): the stand-in engine is compiled into the app.
package app.crypto;

public final class ModuleAvailability {
    private ModuleAvailability() {}

    public static boolean isBundled() {
        return true;
    }
}
