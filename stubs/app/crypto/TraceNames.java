// Stand-in for CameraX / androidx.tracing (trace section labels are cut to the 127 characters Trace accepts).
package app.crypto;

public final class TraceNames {
    private TraceNames() {}

    public static String truncate(String label) {
        return label.length() <= 127 ? label : label.substring(0, 127);
    }
}
