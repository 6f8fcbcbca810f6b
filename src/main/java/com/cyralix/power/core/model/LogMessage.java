/*
 * Holds one log entry (a severity level, a text and a timestamp) and moves it across Android
 * Parcels by running it through kotlinx.serialization rather than writing fields by hand.
 * writeToParcel passes the object to LogMessageSerializer with a ParcelEncoder, and Creator reads
 * it back through the same serializer with a ParcelDecoder, so both sides share one element order:
 * level, message, time. Level travels by ordinal through its own serializer, and times go through
 * DateSerializer. The deserializer records which fields arrived in a bitmask, and the
 * four-argument constructor checks that mask before setting any field.
 */
package com.cyralix.power.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import java.util.Date;

import parcel.DateSerializer;
import parcel.ParcelDecoder;
import parcel.ParcelEncoder;

import kotlin.jvm.internal.Intrinsics;

/**
 * Equality covers all three fields, and hashCode combines the same three, so equal messages hash
 * alike.
 */
public final class LogMessage implements Parcelable {
    public static final Parcelable.Creator<LogMessage> CREATOR = new Creator();
    public final Level level;
    public final String message;
    public final Date time;

    /**
     * Bit 1 is level, bit 2 message and bit 4 time, matching descriptor indexes 0, 1 and 2. For
     * example, seen = 5 means level and time were read but message was not, so 5 & 7 is 5, not 7,
     * and construction fails.
     */
    public LogMessage(int seen, Level level, String message, Date time) {
        // Each bit marks a field that was read; all three are required.
        if (7 != (seen&7)) {
            // Reports the missing fields and does not return.
            PluginExceptionsKt.throwMissingFieldException(seen, 7, LogMessageSerializer.descriptor);
            throw null;
        } else {
            this.level = level;
            this.message = message;
            this.time = time;
        }
    }

    @Override
    public int hashCode() {
        // Folds the hashes as (h(level) * 31 + h(message)) * 31 + h(time); the fields are
        // dereferenced directly, so all three must be non-null.
        return (this.level.hashCode() * 31 + this.message.hashCode()) * 31 + this.time.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("LogMessage(level=");
        builder.append(this.level);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", time=");
        builder.append(this.time);
        builder.append(')');
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        LogMessageSerializer logMessageSerializer = LogMessageSerializer.INSTANCE;
        ParcelEncoder parcelEncoder = new ParcelEncoder(parcel);
        logMessageSerializer.serialize(parcelEncoder, this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LogMessage)) {
            return false;
        }
        LogMessage other = (LogMessage) o;
        // Identity comparison suffices for enum constants, while message and time use null-aware
        // equality.
        if (this.level != other.level) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, other.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.time, other.time)) {
            return false;
        }
        return true;
    }

    /**
     * Declaration order is the wire format: serialize writes ordinal() and deserialize indexes
     * values(), so inserting or reordering constants changes what encoded values decode to.
     */
    public enum Level {
        Debug,
        Info,
        Warning,
        Error,
        Silent,
        Unknown;

        public static final class LevelSerializer implements GeneratedSerializer {
            public static final LevelSerializer INSTANCE = new LevelSerializer();
            public static final EnumDescriptor descriptor;

            @Override
            public final Object deserialize(Decoder decoder) {
                Intrinsics.checkNotNullParameter(decoder, "decoder");
                // An index outside 0..5 makes the array access throw
                // ArrayIndexOutOfBoundsException.
                return Level.values()[decoder.decodeEnum(descriptor)];
            }

            @Override
            public final void serialize(Encoder encoder, Object obj) {
                Level level = (Level) obj;
                Intrinsics.checkNotNullParameter(encoder, "encoder");
                Intrinsics.checkNotNullParameter(level, "value");
                encoder.encodeEnum(descriptor, level.ordinal());
            }

            @Override
            public final SerialDescriptor getDescriptor() {
                return descriptor;
            }

            @Override
            public final KSerializer<?>[] childSerializers() {
                return new KSerializer[0];
            }

            @Override
            public final KSerializer<?>[] typeParametersSerializers() {
                return new KSerializer[0];
            }

            static {
                // Element positions must line up with the Level ordinals, because each position is
                // the index passed to encodeEnum and returned by decodeEnum.
                EnumDescriptor desc = new EnumDescriptor("com.cyralix.power.core.model.LogMessage.Level", 6);
                desc.addElement("debug", false);
                desc.addElement("info", false);
                desc.addElement("warning", false);
                desc.addElement("error", false);
                desc.addElement("silent", false);
                desc.addElement("unknown", false);
                descriptor = desc;
            }
        }

        private Level() {
        }
    }

    public static final class LogMessageSerializer implements GeneratedSerializer {
        public static final LogMessageSerializer INSTANCE = new LogMessageSerializer();
        public static final PluginGeneratedSerialDescriptor descriptor;

        @Override
        public final Object deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            PluginGeneratedSerialDescriptor desc = descriptor;
            CompositeDecoder composite = decoder.beginStructure(desc);
            // When the decoder reports that elements come in declaration order, all three are read
            // in one pass and seen is set to 7 without checks. Otherwise the loop below asks for
            // indexes and sets one bit per field.
            boolean sequential = composite.decodeSequentially();
            Object level = null;
            String message;
            Object time;
            int seen;
            if (sequential) {
                level = composite.decodeSerializableElement(desc, 0, Level.LevelSerializer.INSTANCE, null);
                message = composite.decodeStringElement(desc, 1);
                time = composite.decodeSerializableElement(desc, 2, DateSerializer.INSTANCE, null);
                seen = 7;
            } else {
                message = null;
                time = null;
                seen = 0;
                boolean reading = true;
                while (reading) {
                    // -1 marks the end of the structure. A repeated index reads the field again,
                    // passing the earlier value as the previous one, and its bit is simply set
                    // again.
                    int index = composite.decodeElementIndex(desc);
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        level = composite.decodeSerializableElement(desc, 0, Level.LevelSerializer.INSTANCE, level);
                        seen |= 1;
                    } else if (index == 1) {
                        message = composite.decodeStringElement(desc, 1);
                        seen |= 2;
                    } else if (index == 2) {
                        time = composite.decodeSerializableElement(desc, 2, DateSerializer.INSTANCE, time);
                        seen |= 4;
                    } else {
                        // Any index other than 0, 1, 2 or -1 is rejected rather than skipped.
                        throw new UnknownFieldException(index);
                    }
                }
            }
            composite.endStructure(desc);
            // Missing fields are still null here, and casting null succeeds. The constructor then
            // turns an incomplete mask into a missing-field exception.
            return new LogMessage(seen, (Level) level, message, (Date) time);
        }

        @Override
        public final void serialize(Encoder encoder, Object obj) {
            LogMessage logMessage = (LogMessage) obj;
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(logMessage, "value");
            PluginGeneratedSerialDescriptor desc = descriptor;
            CompositeEncoder output = encoder.beginStructure(desc);
            Intrinsics.checkNotNullParameter(output, "output");
            Intrinsics.checkNotNullParameter(desc, "serialDesc");
            // Indexes 0, 1 and 2 must stay in step with the descriptor, childSerializers and the
            // deserializer's branches.
            output.encodeSerializableElement(desc, 0, Level.LevelSerializer.INSTANCE, logMessage.level);
            output.encodeStringElement(desc, 1, logMessage.message);
            output.encodeSerializableElement(desc, 2, DateSerializer.INSTANCE, logMessage.time);
            output.endStructure(desc);
        }

        @Override
        public final SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public final KSerializer<?>[] childSerializers() {
            // Order matches the element indexes: Level, String, Date.
            return new KSerializer[]{Level.LevelSerializer.INSTANCE, StringSerializer.INSTANCE, DateSerializer.INSTANCE};
        }

        @Override
        public final KSerializer<?>[] typeParametersSerializers() {
            return new KSerializer[0];
        }

        static {
            LogMessageSerializer logMessageSerializer = INSTANCE;
            // 3 is the element count. Each element is registered as non-optional, which agrees
            // with the constructor requiring all three bits.
            PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("com.cyralix.power.core.model.LogMessage", logMessageSerializer, 3);
            desc.addElement("level", false);
            desc.addElement("message", false);
            desc.addElement("time", false);
            descriptor = desc;
        }
    }

    public static final class Creator implements Parcelable.Creator {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            LogMessageSerializer logMessageSerializer = LogMessageSerializer.INSTANCE;
            ParcelDecoder parcelDecoder = new ParcelDecoder(parcel);
            // Reads through the same serializer that writeToParcel used, so both sides depend on
            // the same element order.
            return (LogMessage) logMessageSerializer.deserialize(parcelDecoder);
        }

        @Override
        public final Object[] newArray(int i) {
            // Backs Parcelable array creation; every slot starts null.
            return new LogMessage[i];
        }
    }
}
