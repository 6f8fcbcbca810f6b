/*
 * Holds nine immutable profile values: a UUID, name, type, source, an active flag, an interval, an
 * update time and two more flags. It moves them across Android parcels by running a
 * kotlinx.serialization serializer over a parcel encoder and decoder. writeToParcel gives the
 * instance to ProfileSerializer with a ParcelEncoder, and ProfileCreator reads it back through the
 * same serializer with a ParcelDecoder, so both directions share DESCRIPTOR's field order.
 * Decoding builds the object through the constructor that checks a bitmask of decoded fields, so
 * input lacking any field throws rather than yielding defaults. equals, hashCode and toString each
 * cover all nine fields.
 */
package com.cyralix.power.service.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.EnumSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

import parcel.ParcelDecoder;
import parcel.ParcelEncoder;

import serializer.UUIDSerializer;

public final class Profile implements Parcelable {

    public static final ProfileCreator CREATOR = new ProfileCreator();
    public final String name;
    public final UUID uuid;
    public final Type type;
    public final String source;
    public final boolean active;
    public final long interval;
    public final long updatedAt;
    public final boolean imported;
    public final boolean pending;

    // Used by the serializer; seen holds one bit per decoded field.
    public Profile(int seen, UUID uuid, String name, Type type, String source, boolean active, long interval, long updatedAt, boolean imported, boolean pending) {
        // All nine bits must be set. 511 is 0x1ff, with bit 1 for uuid up to bit 256 for pending.
        // For example, input without updatedAt leaves bit 64 clear, seen is 447, and
        // throwMissingFieldException reports the gap.
        if (511 != (seen & 0x1ff)) {
            PluginExceptionsKt.throwMissingFieldException(seen, 511, ProfileSerializer.DESCRIPTOR);
            throw null;
        }
        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.source = source;
        this.active = active;
        this.interval = interval;
        this.updatedAt = updatedAt;
        this.imported = imported;
        this.pending = pending;
    }

    /**
     * name, type and source are checked for null and throw at once if missing. The other values
     * are stored as given.
     */
    public Profile(UUID uuid, String name, Type type, String source, boolean active, long interval, long updatedAt, boolean imported, boolean pending) {

        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(source, "source");

        this.uuid = uuid;
        this.name = name;
        this.type = type;
        this.source = source;
        this.active = active;
        this.interval = interval;
        this.updatedAt = updatedAt;
        this.imported = imported;
        this.pending = pending;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        CREATOR.getClass();
        // The serializer writes the fields in index order 0 to 8. createFromParcel reads through
        // the same serializer, so any change to the field order applies to both directions at
        // once.
        ProfileSerializer.INSTANCE.serialize(new ParcelEncoder(parcel), this);
    }

    @Override
    public int hashCode() {
        // Combines the fields with multiplier 31 in declaration order, booleans as 1 or 0 and
        // longs folded as high XOR low 32 bits. For example, interval 4294967297 (2^32 + 1) folds
        // to 0x100000000 ^ 1 ^ 1, whose low 32 bits are 0. It uses the same nine fields as equals,
        // so equal profiles hash alike.
        int result = uuid.hashCode();
        result = (31 * result) + name.hashCode();
        result = (31 * result) + type.hashCode();
        result = (31 * result) + source.hashCode();
        result = (31 * result) + (active ? 1 : 0);
        result = (31 * result) + (int) (interval ^ (interval >>> 32));
        result = (31 * result) + (int) (updatedAt ^ (updatedAt >>> 32));
        result = (31 * result) + (imported ? 1 : 0);
        result = (31 * result) + (pending ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Profile(uuid=" + uuid + ", name=" + name + ", type=" + type + ", source=" + source + ", active=" + active + ", interval=" + interval + ", updatedAt=" + updatedAt + ", imported=" + imported + ", pending=" + pending + ')';
    }

    @Override
    public boolean equals(Object other) {
        // uuid, name and source are compared by value through areEqual, which tolerates nulls.
        // type is compared by identity, which is exact for enum constants.
        if (this == other) return true;
        if (!(other instanceof Profile)) return false;

        Profile profile = (Profile) other;

        if (!Intrinsics.areEqual(uuid, profile.uuid)) return false;
        if (!Intrinsics.areEqual(name, profile.name)) return false;
        if (type != profile.type) return false;
        if (!Intrinsics.areEqual(source, profile.source)) return false;
        if (active != profile.active) return false;
        if (interval != profile.interval) return false;
        if (updatedAt != profile.updatedAt) return false;
        if (imported != profile.imported) return false;
        return pending == profile.pending;
    }

    /**
     * EnumSerializer encodes a constant by its position in values(), so adding or reordering
     * constants changes the number written for existing profiles.
     */
    public enum Type {File, Url, External}

    public static final class ProfileCreator implements Parcelable.Creator {

        @Override
        public Profile createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return (Profile) ProfileSerializer.INSTANCE.deserialize(new ParcelDecoder(parcel));
        }

        @Override
        public Object[] newArray(int size) {
            // Returns a Profile array of the given size with every slot null, as
            // Parcelable.Creator expects.
            return new Profile[size];
        }
    }

    public static final class ProfileSerializer implements GeneratedSerializer {

        public static final ProfileSerializer INSTANCE;
        public static final PluginGeneratedSerialDescriptor DESCRIPTOR;

        static {
            INSTANCE = new ProfileSerializer();
            // Names nine elements in index order 0 to 8. The false argument marks each element as
            // not optional, which matches the 511 mask the constructor checks.
            PluginGeneratedSerialDescriptor descriptor = new PluginGeneratedSerialDescriptor("com.cyralix.power.service.model.Profile", INSTANCE, 9);
            descriptor.addElement("uuid", false);
            descriptor.addElement("name", false);
            descriptor.addElement("type", false);
            descriptor.addElement("source", false);
            descriptor.addElement("active", false);
            descriptor.addElement("interval", false);
            descriptor.addElement("updatedAt", false);
            descriptor.addElement("imported", false);
            descriptor.addElement("pending", false);
            DESCRIPTOR = descriptor;
        }

        @Override
        public Object deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            // Every element read below goes through this structure decoder, which is closed by
            // endStructure only after the loop or the sequential branch finishes.
            CompositeDecoder input = decoder.beginStructure(DESCRIPTOR);

            UUID uuid = null;
            String name = null;
            Type type = null;
            String source = null;
            boolean active = false;
            long interval = 0L;
            long updatedAt = 0L;
            boolean imported = false;
            boolean pending = false;

            int flag = 0;
            // A decoder that reports sequential decoding supplies every element once in index
            // order, so all nine are read directly and the mask is set to 511 without per-field
            // bits.
            if (input.decodeSequentially()) {
                uuid = (UUID) input.decodeSerializableElement(DESCRIPTOR, 0, new UUIDSerializer(), null);
                name = input.decodeStringElement(DESCRIPTOR, 1);
                type = (Type) input.decodeSerializableElement(DESCRIPTOR, 2, new EnumSerializer<>("com.cyralix.power.service.model.Profile.Type", Type.values()), null);
                source = input.decodeStringElement(DESCRIPTOR, 3);
                active = input.decodeBooleanElement(DESCRIPTOR, 4);
                interval = input.decodeLongElement(DESCRIPTOR, 5);
                updatedAt = input.decodeLongElement(DESCRIPTOR, 6);
                imported = input.decodeBooleanElement(DESCRIPTOR, 7);
                pending = input.decodeBooleanElement(DESCRIPTOR, 8);
                flag = 511;
            } else {
                boolean next = true;
                while (next) {
                    // Otherwise indices may arrive in any order until -1,
                    // CompositeDecoder.DECODE_DONE, ends the loop. Each case ORs its field's bit
                    // into flag. For example, reading name and then uuid gives 2 | 1 = 3.
                    int index = input.decodeElementIndex(DESCRIPTOR);
                    switch (index) {
                        case -1: {
                            next = false;
                            break;
                        }
                        case 0: {
                            // The uuid decoded so far is passed as the previous value. A repeated
                            // index decodes again and sets the same bit, so duplicates do not
                            // change the mask.
                            uuid = (UUID) input.decodeSerializableElement(DESCRIPTOR, 0, new UUIDSerializer(), uuid);
                            flag |= 1;
                            break;
                        }
                        case 1: {
                            name = input.decodeStringElement(DESCRIPTOR, 1);
                            flag |= 2;
                            break;
                        }
                        case 2: {
                            type = (Type) input.decodeSerializableElement(DESCRIPTOR, 2, new EnumSerializer<>("com.cyralix.power.service.model.Profile.Type", Type.values()), type);
                            flag |= 4;
                            break;
                        }
                        case 3: {
                            source = input.decodeStringElement(DESCRIPTOR, 3);
                            flag |= 8;
                            break;
                        }
                        case 4: {
                            active = input.decodeBooleanElement(DESCRIPTOR, 4);
                            flag |= 16;
                            break;
                        }
                        case 5: {
                            interval = input.decodeLongElement(DESCRIPTOR, 5);
                            flag |= 32;
                            break;
                        }
                        case 6: {
                            updatedAt = input.decodeLongElement(DESCRIPTOR, 6);
                            flag |= 64;
                            break;
                        }
                        case 7: {
                            imported = input.decodeBooleanElement(DESCRIPTOR, 7);
                            flag |= 128;
                            break;
                        }
                        case 8: {
                            pending = input.decodeBooleanElement(DESCRIPTOR, 8);
                            flag |= 256;
                            break;
                        }
                        default: {
                            // Any index outside 0 to 8, other than -1, throws
                            // UnknownFieldException.
                            throw new UnknownFieldException(index);
                        }
                    }
                }
            }

            // The structure is closed before the object is built, so a missing field is reported
            // by the constructor after all input for this profile has been consumed.
            input.endStructure(DESCRIPTOR);
            return new Profile(flag, uuid, name, type, source, active, interval, updatedAt, imported, pending);
        }

        @Override
        public void serialize(Encoder encoder, Object profile) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            // value must be a Profile; the casts below fail with ClassCastException for any other
            // type.
            Intrinsics.checkNotNullParameter(profile, "value");
            PluginGeneratedSerialDescriptor descriptor = DESCRIPTOR;
            CompositeEncoder output = encoder.beginStructure(descriptor);
            Intrinsics.checkNotNullParameter(output, "output");
            Intrinsics.checkNotNullParameter(descriptor, "serialDesc");
            // Writes all nine elements in index order with no skipping, matching the order the
            // sequential branch of deserialize reads.
            output.encodeSerializableElement(descriptor, 0, new UUIDSerializer(), ((Profile) profile).uuid);
            output.encodeStringElement(descriptor, 1, ((Profile) profile).name);
            output.encodeSerializableElement(descriptor, 2, new EnumSerializer<>("com.cyralix.power.service.model.Profile.Type", Type.values()), ((Profile) profile).type);
            output.encodeStringElement(descriptor, 3, ((Profile) profile).source);
            output.encodeBooleanElement(descriptor, 4, ((Profile) profile).active);
            output.encodeLongElement(descriptor, 5, ((Profile) profile).interval);
            output.encodeLongElement(descriptor, 6, ((Profile) profile).updatedAt);
            output.encodeBooleanElement(descriptor, 7, ((Profile) profile).imported);
            output.encodeBooleanElement(descriptor, 8, ((Profile) profile).pending);
            output.endStructure(descriptor);
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            // Profile has no type parameters, so this array is empty.
            return new KSerializer[0];
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return DESCRIPTOR;
        }

        @Override
        public KSerializer<?>[] childSerializers() {
            BooleanSerializer booleanSerializer = BooleanSerializer.INSTANCE;

            // Lists one serializer per element index, with the same kinds and order that serialize
            // and deserialize use. A change to any field has to be made here, in both of those
            // methods, and in DESCRIPTOR.
            KSerializer[] serializers = new KSerializer[9];
            serializers[0] = new UUIDSerializer();
            serializers[1] = StringSerializer.INSTANCE;
            serializers[2] = new EnumSerializer<>("com.cyralix.power.service.model.Profile.Type", Profile.Type.values());
            serializers[3] = StringSerializer.INSTANCE;
            serializers[4] = booleanSerializer;
            serializers[5] = LongSerializer.INSTANCE;
            serializers[6] = LongSerializer.INSTANCE;
            serializers[7] = booleanSerializer;
            serializers[8] = booleanSerializer;
            return serializers;

        }
    }
}
