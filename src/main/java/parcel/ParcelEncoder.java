package parcel;

import android.os.Parcel;

import encoding.CompositeEncoder;
import encoding.Encoder;
import encoding.SerializersModule;

import descriptors.SerialDescriptor;

import serialization.SerializationStrategy;

import modules.SerialModuleImpl;

import java.util.HashMap;

import shared.Intrinsics;

/**
 * Writes values in call order with no field names or tags. ParcelDecoder must read them back in
 * that same order.
 */
public final class ParcelEncoder
implements Encoder,
CompositeEncoder {
    public final Parcel parcel;
    public final SerialModuleImpl serializersModule;

    public ParcelEncoder(Parcel parcel) {
        Intrinsics.e(parcel, "parcel");
        // The module starts from five empty maps, so nothing is registered in it.
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        HashMap hashMap3 = new HashMap();
        HashMap hashMap4 = new HashMap();
        HashMap hashMap5 = new HashMap();
        this.parcel = parcel;
        this.serializersModule = new SerialModuleImpl(hashMap, hashMap2, hashMap3, hashMap4, hashMap5);
    }

    /**
     * The size goes out as an int before the elements. For example, a list of 3 writes 3, then its
     * three elements.
     */
    @Override
    public final CompositeEncoder beginCollection(SerialDescriptor serialDescriptor, int collectionSize) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeInt(collectionSize);
        return this.beginStructure(serialDescriptor);
    }

    /**
     * Returns itself. No structure header is written.
     */
    @Override
    public final CompositeEncoder beginStructure(SerialDescriptor serialDescriptor) {
        Intrinsics.e(serialDescriptor, "descriptor");
        return this;
    }

    /**
     * A boolean costs one byte, 1 or 0, which the decoder reads as nonzero or zero.
     */
    @Override
    public final void encodeBoolean(boolean value) {
        int intValue = value ? 1 : 0;
        byte byteValue = (byte)intValue;
        this.encodeByte(byteValue);
    }

    @Override
    public final void encodeBooleanElement(SerialDescriptor serialDescriptor, int index, boolean value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeBoolean(value);
    }

    @Override
    public final void encodeByte(byte value) {
        this.parcel.writeByte(value);
    }

    @Override
    public final void encodeByteElement(SerialDescriptor serialDescriptor, int index, byte value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeByte(value);
    }

    /**
     * Chars and shorts are widened to int, using four bytes each in the parcel.
     */
    @Override
    public final void encodeChar(char value) {
        this.encodeInt(value);
    }

    @Override
    public final void encodeCharElement(SerialDescriptor serialDescriptor, int index, char value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeInt(value);
    }

    @Override
    public final void encodeDouble(double value) {
        this.parcel.writeDouble(value);
    }

    @Override
    public final void encodeDoubleElement(SerialDescriptor serialDescriptor, int index, double value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeDouble(value);
    }

    /**
     * The enum is stored by index, not name. Reordering enum constants changes what older data
     * decodes to.
     */
    @Override
    public final void encodeEnum(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.e(serialDescriptor, "enumDescriptor");
        this.encodeInt(index);
    }

    @Override
    public final void encodeFloat(float value) {
        this.parcel.writeFloat(value);
    }

    @Override
    public final void encodeFloatElement(SerialDescriptor serialDescriptor, int index, float value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeFloat(value);
    }

    @Override
    public final Encoder encodeInline(SerialDescriptor serialDescriptor) {
        Intrinsics.e(serialDescriptor, "inlineDescriptor");
        return this;
    }

    @Override
    public final void encodeInt(int value) {
        this.parcel.writeInt(value);
    }

    @Override
    public final void encodeIntElement(SerialDescriptor serialDescriptor, int index, int value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeInt(value);
    }

    @Override
    public final void encodeLong(long value) {
        this.parcel.writeLong(value);
    }

    @Override
    public final void encodeLongElement(SerialDescriptor serialDescriptor, int index, long value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeLong(value);
    }

    /**
     * Writes the byte 1, the same byte a true boolean produces.
     */
    @Override
    public final void K() {
        this.encodeByte((byte) 1);
    }

    /**
     * Writes the byte 0, which the decoder's byte check reads as false.
     */
    @Override
    public final void i() {
        this.encodeByte((byte) 0);
    }

    /**
     * The serializer is called directly, and index is ignored.
     */
    @Override
    public final <T> void r(SerialDescriptor serialDescriptor, int index, SerializationStrategy<? super T> serializationStrategy, T value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        Intrinsics.e(serializationStrategy, "serializer");
        serializationStrategy.serialize(this, value);
    }

    @Override
    public final <T> void J(SerialDescriptor serialDescriptor, int index, SerializationStrategy<? super T> serializationStrategy, T value) {
        Encoder.DefaultImpls.a(this, serializationStrategy, value);
    }

    @Override
    public final <T> void q(SerializationStrategy<? super T> serializationStrategy, T value) {
        Intrinsics.e(serializationStrategy, "serializer");
        serializationStrategy.serialize(this, value);
    }

    @Override
    public final void encodeShort(short value) {
        this.encodeInt(value);
    }

    @Override
    public final void encodeShortElement(SerialDescriptor serialDescriptor, int index, short value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        this.encodeInt(value);
    }

    /**
     * A null value is rejected before anything is written.
     */
    @Override
    public final void encodeString(String value) {
        Intrinsics.e(value, "value");
        Parcel parcel = this.parcel;
        parcel.writeString(value);
    }

    @Override
    public final void encodeStringElement(SerialDescriptor serialDescriptor, int index, String value) {
        Intrinsics.e(serialDescriptor, "descriptor");
        Intrinsics.e(value, "value");
        this.encodeString(value);
    }

    /**
     * Writes nothing. The reader must know the element count from the descriptor.
     */
    @Override
    public final void endStructure(SerialDescriptor serialDescriptor) {
        Intrinsics.e(serialDescriptor, "descriptor");
    }

    @Override
    public final SerializersModule getSerializersModule() {
        return this.serializersModule;
    }

    /**
     * Returns true for every descriptor.
     */
    @Override
    public final boolean M(SerialDescriptor serialDescriptor) {
        return true;
    }
}
