package app.crypto;

import java.io.IOException;

import app.crypto.IA;
import app.crypto.JA;
import app.crypto.pD;
import app.crypto.pn;
import app.crypto.q4;

public final class LogEventEncoder implements IA {

    /**
     * Holds no instance state, so this one shared instance can serve every caller.
     */
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();

    // Field descriptors carrying their protobuf tags 1 and 2.
    public static final pn logSourceDescriptor =
            new pn("logSource", Maps.unmodifiable(Maps.of(pD.class, new q4(1))));
    public static final pn logEventDroppedDescriptor =
            new pn("logEventDropped", Maps.unmodifiable(Maps.of(pD.class, new q4(2))));

    @Override
    public final void a(Object dataObject, Object writerObject) throws IOException {
        // Throws ClassCastException unless the caller passes a LogEvent and a JA writer.
        LogEvent data = (LogEvent) dataObject;
        JA writer = (JA) writerObject;
        writer.g(logSourceDescriptor, data.logSource);
        writer.g(logEventDroppedDescriptor, data.logEventDropped);
    }
}
