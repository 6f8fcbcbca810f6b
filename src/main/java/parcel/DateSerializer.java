/*
 * Singleton kotlinx.serialization serializer that stores a java.util.Date as one long, its
 * milliseconds since the epoch, under a primitive descriptor named Date of kind LONG. serialize
 * and deserialize are inverses, so with ParcelEncoder and ParcelDecoder a date costs one writeLong
 * and one readLong.
 */
package parcel;

import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;

import kotlinx.serialization.KSerializer;

import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DateSerializer
implements KSerializer {
    public static final DateSerializer INSTANCE = new DateSerializer();

    @Override
    public final SerialDescriptor getDescriptor() {
        return SerialDescriptorsKt.PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG.INSTANCE);
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        long millis = decoder.decodeLong();
        // Example: a long of 1500 read back gives a Date 1.5 seconds after the epoch, the same
        // instant that was written.
        Date date = new Date(millis);
        return date;
    }

    @Override
    public final void serialize(Encoder encoder, Object object) {
        Date date = (Date)object;
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(date, "value");
        long millis = date.getTime();
        encoder.encodeLong(millis);
    }
}
