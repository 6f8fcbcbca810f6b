package app.encoding;

import event.Event;
import event.EventPayload;

/**
 * Every class that gets encoded is paired here with its own encoder instance.
 */
public abstract class EncoderConfig {
    public static final q7.h_2 config;
    static {
        q7.h_2.a_2 builder = new q7.h_2.a_2();
        builder.a(EncoderConfig.class, EncoderConfigEncoder.INSTANCE);
        builder.a(Event.class, EventEncoder.INSTANCE);
        builder.a(EventPayload.class, EventPayloadEncoder.INSTANCE);
        config = builder.b();
    }
    public abstract Event getEvent();
}
