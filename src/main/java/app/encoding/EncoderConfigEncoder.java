/*
 * Stateless singleton for the Firebase encoders library that writes one field, event; the event's
 * own fields are left to the encoder registered for its type.
 */
package app.encoding;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

/**
 * Writes an EncoderConfig as the event it holds.
 */
public final class EncoderConfigEncoder implements ObjectEncoder<EncoderConfig> {
    /**
     * A single shared instance is enough, since the encoder keeps no state between calls.
     */
    public static final EncoderConfigEncoder INSTANCE = new EncoderConfigEncoder();
    private static final FieldDescriptor EVENT = FieldDescriptor.of("event");

    private EncoderConfigEncoder() {
    }

    @Override
    public void encode(EncoderConfig value, ObjectEncoderContext context) throws IOException {
        context.add(EVENT, value.getEvent());
    }
}
