/*
 * Stateless singleton that writes two named fields, name and then payload; the payload object is
 * in turn written by the encoder registered for its type.
 */
package app.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

import event.Event;

/**
 * Writes an Event as its name and its payload.
 */
public final class EventEncoder implements ObjectEncoder<Event> {
    public static final EventEncoder INSTANCE = new EventEncoder();
    private static final FieldDescriptor NAME = FieldDescriptor.of("name");
    private static final FieldDescriptor PAYLOAD = FieldDescriptor.of("payload");

    private EventEncoder() {
    }

    @Override
    public void encode(Event value, ObjectEncoderContext context) throws IOException {
        // The field keys come from the descriptors, so renaming a descriptor changes the output
        // keys.
        context.add(NAME, value.getName());
        context.add(PAYLOAD, value.getPayload());
    }
}
