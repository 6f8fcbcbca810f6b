/*
 * Writes an optional binder interface into a parcel; the reader gets a null binder when the
 * interface is absent.
 */
package binder;

import android.os.IInterface;
import android.os.Parcel;

public final class ParcelUtils {
    private ParcelUtils() {
    }

    /**
     * Writes the wrapper's binder, or a null binder for no wrapper.
     */
    public static void writeObjectWrapper(Parcel parcel, IInterface wrapper) {
        parcel.writeStrongBinder(wrapper == null ? null : wrapper.asBinder());
    }
}
