/*
 * Builds one shared JSON DataEncoder when the class loads, registering encoders for EncoderConfig,
 * Event and EventPayload. Subclasses supply the Event through getEvent.
 */
package app.encoding;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import event.Event;
import event.EventPayload;

public abstract class EncoderConfig {
    public static final DataEncoder config;
    static {
        // Every encoder is registered before build() is called, so the finished DataEncoder knows
        // all three types; config is final and is set only in this static block.
        JsonDataEncoderBuilder builder = new JsonDataEncoderBuilder();
        builder.registerEncoder(EncoderConfig.class, EncoderConfigEncoder.INSTANCE);
        builder.registerEncoder(Event.class, EventEncoder.INSTANCE);
        builder.registerEncoder(EventPayload.class, EventPayloadEncoder.INSTANCE);
        config = builder.build();
    }
    public abstract Event getEvent();
}
