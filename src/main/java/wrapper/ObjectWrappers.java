/*
 * Turns a reply parcel into an ObjectWrapper around the binder it carries.
 */
package wrapper;

import android.os.IBinder;
import android.os.Parcel;

import remote.ObjectWrapper;

public final class ObjectWrappers {
    private ObjectWrappers() {
    }

    /**
     * Reads the wrapper a call returned from its reply, then recycles the reply. A null binder
     * gives null.
     */
    public static ObjectWrapper unwrap(Parcel reply) {
        IBinder binder = reply.readStrongBinder();
        // The parcel is recycled here, so the caller must not use it afterwards.
        reply.recycle();
        // The lambda implements IInterface's single method, asBinder, returning the binder that
        // was read.
        return binder == null ? null : () -> binder;
    }
}
