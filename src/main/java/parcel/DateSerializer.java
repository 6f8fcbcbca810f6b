package parcel;

import descriptors.PrimitiveKind;
import descriptors.SerialDescriptor;
import descriptors.SerialDescriptorsKt;

import serialization.KSerializer;

import encoding.Decoder;
import encoding.Encoder;

import java.util.Date;

import shared.Intrinsics;

/**
 * Stores a Date as one long of epoch milliseconds and reads it back the same way. For example,
 * 1500 becomes 1.5 seconds after the epoch.
 */
public final class DateSerializer
implements KSerializer {
    public static final DateSerializer INSTANCE = new DateSerializer();

    @Override
    public final SerialDescriptor getDescriptor() {
        // The descriptor describes the value as a single primitive named "Date".
        return SerialDescriptorsKt.PrimitiveSerialDescriptor("Date", PrimitiveKind.g_2.a);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.e(decoder, "decoder");
        long millis = decoder.decodeLong();
        Date date = new Date(millis);
        return date;
    }

    @Override
    public final void serialize(Encoder encoder, Object object) {
        Date date = (Date)object;
        Intrinsics.e(encoder, "encoder");
        Intrinsics.e(date, "value");
        long millis = date.getTime();
        encoder.encodeLong(millis);
    }
}
