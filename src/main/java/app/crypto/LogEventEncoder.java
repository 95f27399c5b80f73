/*
 * Encodes a LogEvent through the Firebase encoders API as two protobuf fields: logSource under tag
 * 1 and logEventDropped under tag 2. The class holds no per-call state, and its descriptors are
 * built once when the class loads, so the single INSTANCE can be reused.
 */
package app.crypto;

import java.io.IOException;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.proto.AtProtobuf;

public final class LogEventEncoder implements ObjectEncoder {

    /**
     * Shared singleton, usable for every call since encode keeps no state between calls.
     */
    public static final LogEventEncoder INSTANCE = new LogEventEncoder();

    // Field descriptors carrying their protobuf tags 1 and 2.
    public static final FieldDescriptor logSourceDescriptor =
            FieldDescriptor.builder("logSource").withProperty(AtProtobuf.builder().tag(1).build()).build();
    public static final FieldDescriptor logEventDroppedDescriptor =
            FieldDescriptor.builder("logEventDropped").withProperty(AtProtobuf.builder().tag(2).build()).build();

    @Override
    public final void encode(Object dataObject, Object writerObject) throws IOException {
        // Throws ClassCastException unless the caller passes a LogEvent and an ObjectEncoderContext.
        LogEvent data = (LogEvent) dataObject;
        ObjectEncoderContext writer = (ObjectEncoderContext) writerObject;
        // Adds fields in tag order, 1 then 2, each paired with its own descriptor.
        writer.add(logSourceDescriptor, data.logSource);
        writer.add(logEventDroppedDescriptor, data.logEventDropped);
    }
}
