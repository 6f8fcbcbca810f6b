/*
 * Reads kotlinx.serialization values back from an Android Parcel one primitive at a time, in the
 * order ParcelEncoder wrote them. The same object is both top-level and composite decoder:
 * beginStructure and decodeInline return this, endStructure does nothing, and decodeSequentially
 * returns true, so generated serializers read elements in declaration order. The only shared state
 * is the parcel's read position, which every decode call advances. A read of the wrong type, or a
 * skipped element, misaligns every later read. Booleans and null marks are single bytes; chars and
 * shorts travel as ints.
 */
package parcel;

import android.os.Parcel;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.modules.SerializersModule;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.DeserializationStrategy;

import kotlinx.serialization.modules.SerialModuleImpl;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ParcelDecoder
implements Decoder,
CompositeDecoder {
    /**
     * Shared read cursor: every decode call consumes bytes from its current position, so calls
     * must mirror the encoder's writes one for one.
     */
    public final Parcel parcel;
    public final SerialModuleImpl serializersModule;

    public ParcelDecoder(Parcel parcel) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        HashMap hashMap = new HashMap();
        HashMap hashMap2 = new HashMap();
        HashMap hashMap3 = new HashMap();
        HashMap hashMap4 = new HashMap();
        HashMap hashMap5 = new HashMap();
        this.parcel = parcel;
        // Five fresh empty maps give this decoder its own module, with nothing registered in it
        // here.
        this.serializersModule = new SerialModuleImpl(hashMap, hashMap2, hashMap3, hashMap4, hashMap5);
    }

    @Override
    public final CompositeDecoder beginStructure(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        // Returning this means nested objects are read from the same parcel position with no
        // header. The descriptor is only checked for null.
        return this;
    }

    @Override
    public final boolean decodeBoolean() {
        // Any nonzero byte counts as true, so the 1 from encodeBoolean reads back true and 0 reads
        // back false.
        return this.decodeByte() != 0;
    }

    @Override
    public final boolean decodeBooleanElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeBoolean();
    }

    @Override
    public final byte decodeByte() {
        return this.parcel.readByte();
    }

    @Override
    public final byte decodeByteElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeByte();
    }

    @Override
    public final char decodeChar() {
        // Chars arrive as a full int and the cast keeps the low 16 bits, so 65 becomes 'A'.
        return (char)this.decodeInt();
    }

    @Override
    public final char decodeCharElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return (char)this.decodeInt();
    }

    @Override
    public final int decodeCollectionSize(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        // Reads the int that ParcelEncoder.beginCollection writes before the elements. For
        // example, a two-element list yields 2, then its two elements follow.
        return this.decodeInt();
    }

    @Override
    public final double decodeDouble() {
        return this.parcel.readDouble();
    }

    @Override
    public final double decodeDoubleElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeDouble();
    }

    @Override
    public final int decodeElementIndex(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeInt();
    }

    @Override
    public final int decodeEnum(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "enumDescriptor");
        return this.decodeInt();
    }

    @Override
    public final float decodeFloat() {
        return this.parcel.readFloat();
    }

    @Override
    public final float decodeFloatElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeFloat();
    }

    @Override
    public final Decoder decodeInline(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "inlineDescriptor");
        return this;
    }

    @Override
    public final Decoder decodeInlineElement(SerialDescriptor serialDescriptor, int index) {
        // Takes the descriptor of the element at index and decodes it inline from this same
        // decoder.
        return this.decodeInline(serialDescriptor.getElementDescriptor(index));
    }

    @Override
    public final <T> T decodeNullableSerializableValue(DeserializationStrategy<? extends T> deserializationStrategy) {
        return Decoder.DefaultImpls.decodeNullableSerializableValue(this, deserializationStrategy);
    }

    @Override
    public final int decodeInt() {
        return this.parcel.readInt();
    }

    @Override
    public final int decodeIntElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeInt();
    }

    @Override
    public final Void decodeNull() {
        // Reads nothing, because the byte that marked null was already consumed by
        // decodeNotNullMark.
        return null;
    }

    @Override
    public final boolean decodeNotNullMark() {
        // Consumes the single mark byte: 1 from encodeNotNullMark means a value follows, and 0
        // from encodeNull means null.
        return this.decodeBoolean();
    }

    @Override
    public final long decodeLong() {
        return this.parcel.readLong();
    }

    @Override
    public final long decodeLongElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeLong();
    }

    @Override
    public final <T> T decodeSerializableElement(SerialDescriptor serialDescriptor, int index, DeserializationStrategy<? extends T> deserializationStrategy, T previousValue) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        Intrinsics.checkNotNullParameter(deserializationStrategy, "deserializer");
        return Decoder.DefaultImpls.decodeSerializableValue(this, deserializationStrategy);
    }

    @Override
    public final <T> T decodeNullableSerializableElement(SerialDescriptor serialDescriptor, int index, DeserializationStrategy<? extends T> deserializationStrategy, T previousValue) {
        // With a non-nullable descriptor, a mark byte of 0 returns null without reading further,
        // and 1 goes on to decode the value. A nullable descriptor reads no mark here, so its own
        // deserializer handles the null mark.
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        // a non-nullable descriptor reads the not-null mark first
        return !deserializationStrategy.getDescriptor().isNullable() && !this.decodeBoolean() ? null : Decoder.DefaultImpls.decodeSerializableValue(this, deserializationStrategy);
    }

    @Override
    public final <T> T decodeSerializableValue(DeserializationStrategy<? extends T> deserializationStrategy) {
        return Decoder.DefaultImpls.decodeSerializableValue(this, deserializationStrategy);
    }

    @Override
    public final boolean decodeSequentially() {
        // Returning true lets the library decode elements in order, which fits a stream that
        // carries no element indexes.
        return true;
    }

    @Override
    public final short decodeShort() {
        // Shorts are stored as ints and the cast keeps only the low 16 bits; values written by
        // encodeShort always fit.
        return (short)this.decodeInt();
    }

    @Override
    public final short decodeShortElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return (short)this.decodeInt();
    }

    @Override
    public final String decodeString() {
        Parcel parcel = this.parcel;
        String value = parcel.readString();
        // A null string in the parcel fails here with a NullPointerException, so this method
        // returns only non-null strings.
        Intrinsics.checkNotNull(value);
        return value;
    }

    @Override
    public final String decodeStringElement(SerialDescriptor serialDescriptor, int index) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        return this.decodeString();
    }

    @Override
    public final void endStructure(SerialDescriptor serialDescriptor) {
        // No end marker is read, matching ParcelEncoder.endStructure, which writes none.
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
    }

    @Override
    public final SerializersModule getSerializersModule() {
        return this.serializersModule;
    }
}
