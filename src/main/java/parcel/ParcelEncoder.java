/*
 * Writes kotlinx.serialization values into an Android Parcel as a flat sequence of primitives that
 * ParcelDecoder reads back in the same order. One object serves as both encoder and composite
 * encoder: beginStructure and encodeInline return this, endStructure writes nothing, and no
 * element indexes are written. The byte layout is therefore just the element values in declaration
 * order. Collections are prefixed by their size, nulls use a one-byte mark, booleans are bytes,
 * and chars, shorts and enum ordinals are ints.
 */
package parcel;

import android.os.Parcel;

import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.modules.SerializersModule;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.SerializationStrategy;

import kotlinx.serialization.modules.SerialModuleImpl;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ParcelEncoder
implements Encoder,
CompositeEncoder {
    /**
     * Write target. Each encode call appends at the parcel's current position, and the order of
     * calls is the format.
     */
    public final Parcel parcel;
    public final SerialModuleImpl serializersModule;

    public ParcelEncoder(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        HashMap hashMap3 = new HashMap();
        HashMap hashMap4 = new HashMap();
        HashMap hashMap5 = new HashMap();
        this.parcel = parcel;
        // A fresh module built from five new empty maps; nothing is registered in it here.
        this.serializersModule = new SerialModuleImpl(hashMap, hashMap2, hashMap3, hashMap4, hashMap5);
    }

    @Override
    public final CompositeEncoder beginCollection(SerialDescriptor serialDescriptor, int collectionSize) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        // The size is written before any element so the decoder's decodeCollectionSize can read it
        // first. For example, a list [7, 9] of ints becomes int 2, int 7, int 9.
        this.encodeInt(collectionSize);
        return this.beginStructure(serialDescriptor);
    }

    @Override
    public final CompositeEncoder beginStructure(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this;
    }

    @Override
    public final void encodeBoolean(boolean value) {
        // true becomes byte 1 and false becomes byte 0, which decodeBoolean tests against zero.
        int intValue = value ? 1 : 0;
        byte byteValue = (byte)intValue;
        this.encodeByte(byteValue);
    }

    @Override
    public final void encodeBooleanElement(SerialDescriptor serialDescriptor, int index, boolean value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeBoolean(value);
    }

    @Override
    public final void encodeByte(byte value) {
        this.parcel.writeByte(value);
    }

    @Override
    public final void encodeByteElement(SerialDescriptor serialDescriptor, int index, byte value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeByte(value);
    }

    @Override
    public final void encodeChar(char value) {
        // A char widens to a four-byte int, so 'A' is written as 65.
        this.encodeInt(value);
    }

    @Override
    public final void encodeCharElement(SerialDescriptor serialDescriptor, int index, char value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeInt(value);
    }

    @Override
    public final void encodeDouble(double value) {
        this.parcel.writeDouble(value);
    }

    @Override
    public final void encodeDoubleElement(SerialDescriptor serialDescriptor, int index, double value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeDouble(value);
    }

    @Override
    public final void encodeEnum(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "enumDescriptor");
        // Writes the ordinal index rather than the name, so reordering enum constants changes what
        // earlier parcels decode to.
        this.encodeInt(index);
    }

    @Override
    public final void encodeFloat(float value) {
        this.parcel.writeFloat(value);
    }

    @Override
    public final void encodeFloatElement(SerialDescriptor serialDescriptor, int index, float value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeFloat(value);
    }

    @Override
    public final Encoder encodeInline(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "inlineDescriptor");
        return this;
    }

    @Override
    public final Encoder encodeInlineElement(SerialDescriptor serialDescriptor, int index) {
        return this.encodeInline(serialDescriptor.getElementDescriptor(index));
    }

    @Override
    public final <T> void encodeNullableSerializableValue(SerializationStrategy<? super T> serializationStrategy, T value) {
        Encoder.DefaultImpls.encodeNullableSerializableValue(this, serializationStrategy, value);
    }

    @Override
    public final void encodeInt(int value) {
        this.parcel.writeInt(value);
    }

    @Override
    public final void encodeIntElement(SerialDescriptor serialDescriptor, int index, int value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeInt(value);
    }

    @Override
    public final void encodeLong(long value) {
        this.parcel.writeLong(value);
    }

    @Override
    public final void encodeLongElement(SerialDescriptor serialDescriptor, int index, long value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeLong(value);
    }

    @Override
    public final void encodeNotNullMark() {
        // Byte 1 goes before a present value, and decodeNotNullMark reads it back as true.
        this.encodeByte((byte) 1);
    }

    @Override
    public final void encodeNull() {
        // Only byte 0 is written for null; no value follows it.
        this.encodeByte((byte) 0);
    }

    @Override
    public final <T> void encodeSerializableElement(SerialDescriptor serialDescriptor, int index, SerializationStrategy<? super T> serializationStrategy, T value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        Intrinsics.checkNotNullParameter(serializationStrategy, "serializer");
        // Writes the nested value in place, with no index or length prefix.
        serializationStrategy.serialize(this, value);
    }

    @Override
    public final <T> void encodeNullableSerializableElement(SerialDescriptor serialDescriptor, int index, SerializationStrategy<? super T> serializationStrategy, T value) {
        // Delegates null handling to the library default. For a non-nullable descriptor, that
        // default writes the mark byte that decodeNullableSerializableElement expects.
        Encoder.DefaultImpls.encodeNullableSerializableValue(this, serializationStrategy, value);
    }

    @Override
    public final <T> void encodeSerializableValue(SerializationStrategy<? super T> serializationStrategy, T value) {
        Intrinsics.checkNotNullParameter(serializationStrategy, "serializer");
        serializationStrategy.serialize(this, value);
    }

    @Override
    public final void encodeShort(short value) {
        // Shorts are widened to ints, so each takes four bytes, and decodeShort casts it back.
        this.encodeInt(value);
    }

    @Override
    public final void encodeShortElement(SerialDescriptor serialDescriptor, int index, short value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.encodeInt(value);
    }

    @Override
    public final void encodeString(String value) {
        // Null strings are rejected here, so data this class wrote never trips the decoder's
        // non-null check on readString.
        Intrinsics.checkNotNullParameter(value, "value");
        Parcel parcel = this.parcel;
        parcel.writeString(value);
    }

    @Override
    public final void encodeStringElement(SerialDescriptor serialDescriptor, int index, String value) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        Intrinsics.checkNotNullParameter(value, "value");
        this.encodeString(value);
    }

    @Override
    public final void endStructure(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
    }

    @Override
    public final SerializersModule getSerializersModule() {
        return this.serializersModule;
    }

    @Override
    public final boolean shouldEncodeElementDefault(SerialDescriptor serialDescriptor, int index) {
        // Every element is written even when it equals its default. The decoder reads by position,
        // so a skipped element would shift every later read.
        return true;
    }
}
