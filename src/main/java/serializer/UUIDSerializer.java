/*
 * Lets kotlinx.serialization store java.util.UUID as a plain string. The descriptor declares a
 * primitive string named UUID, serialize writes toString, and deserialize parses the text back.
 */
package serializer;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * Stores a UUID as its canonical string and parses it back.
 */
public final class UUIDSerializer implements KSerializer<UUID> {
    @Override
    public SerialDescriptor getDescriptor() {
        return SerialDescriptorsKt.PrimitiveSerialDescriptor("UUID", PrimitiveKind.STRING.INSTANCE);
    }

    @Override
    public UUID deserialize(Decoder decoder) {
        // These checks enforce Kotlin's non-null parameter contract, so a null from Java throws
        // before any work is done.
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // UUID.fromString throws IllegalArgumentException for text not in UUID form, so a
        // malformed stored value fails decoding.
        return UUID.fromString(decoder.decodeString());
    }

    @Override
    public void serialize(Encoder encoder, UUID value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        encoder.encodeString(value.toString());
    }
}
