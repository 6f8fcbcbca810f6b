/*
 * Second Binder stub of the same shape as DynamiteLoaderProxy, under a different descriptor
 * string. Both methods write a context wrapper, module name, int version and an extra wrapper in
 * that order, and hand the transact result to ObjectWrappers.unwrap.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import wrapper.ObjectWrappers;

import remote.ObjectWrapper;

import binder.ParcelUtils;
import binder.ProxyBase;

public final class DynamiteLoaderV2Proxy extends ProxyBase {
    public DynamiteLoaderV2Proxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
    }

    public final ObjectWrapper createModuleContext(ObjectWrapper contextWrapper, String moduleName, int moduleVersion, ObjectWrapper extraWrapper) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelUtils.writeObjectWrapper(parcel, contextWrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(moduleVersion);
        ParcelUtils.writeObjectWrapper(parcel, extraWrapper);
        return ObjectWrappers.unwrap(this.transact(2, parcel));
    }

    public final ObjectWrapper loadModuleV2Fallback(ObjectWrapper contextWrapper, String moduleName, int moduleVersion, ObjectWrapper extraWrapper) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelUtils.writeObjectWrapper(parcel, contextWrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(moduleVersion);
        // Same argument list as createModuleContext. Only the transaction code, 3 instead of 2,
        // separates the two calls.
        ParcelUtils.writeObjectWrapper(parcel, extraWrapper);
        return ObjectWrappers.unwrap(this.transact(3, parcel));
    }
}
