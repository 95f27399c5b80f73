// Stand-in for gms (com.google.android.gms.common.internal.Preconditions.checkArgument, message first).
package app.crypto;

public final class Checks {
    private Checks() {}

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
