/*
 * Stateless singleton that writes a single field, params, holding the payload's parameters; the
 * encoder context writes that value according to its type.
 */
package app.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

import event.EventPayload;

/**
 * Writes an EventPayload as its parameters.
 */
public final class EventPayloadEncoder implements ObjectEncoder<EventPayload> {
    public static final EventPayloadEncoder INSTANCE = new EventPayloadEncoder();
    /**
     * The descriptor's name is the key the params value is written under.
     */
    private static final FieldDescriptor PARAMS = FieldDescriptor.of("params");

    private EventPayloadEncoder() {
    }

    @Override
    public void encode(EventPayload value, ObjectEncoderContext context) throws IOException {
        context.add(PARAMS, value.getParams());
    }
}
