/*
 * Client stub that sends Binder transactions on the interface descriptor given to ProxyBase. Each
 * method packs its arguments into a parcel from obtainParcel, sends it with a fixed transaction
 * code, and passes the transact result to ObjectWrappers.unwrap. The write order in each method is
 * the wire format, because a Parcel is read back field by field in the order written.
 */
package dynamite;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import wrapper.ObjectWrappers;

import remote.ObjectWrapper;

import binder.ParcelUtils;
import binder.ProxyBase;

public final class DynamiteLoaderProxy extends ProxyBase {
    public DynamiteLoaderProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoader");
    }

    public final ObjectWrapper loadModule(ObjectWrapper contextWrapper, String moduleName, int moduleVersion) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelUtils.writeObjectWrapper(parcel, contextWrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(moduleVersion);
        // Code 4. loadModule and createModuleContext write identical argument lists, so only the
        // code, 4 or 2, tells the remote side which call this is.
        return ObjectWrappers.unwrap(this.transact(4, parcel));
    }

    public final ObjectWrapper createModuleContext(ObjectWrapper contextWrapper, String moduleName, int moduleVersion) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelUtils.writeObjectWrapper(parcel, contextWrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(moduleVersion);
        return ObjectWrappers.unwrap(this.transact(2, parcel));
    }

    public final ObjectWrapper loadModuleWithFallback(ObjectWrapper contextWrapper, String moduleName, int moduleVersion, ObjectWrapper extraWrapper) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelUtils.writeObjectWrapper(parcel, contextWrapper);
        parcel.writeString(moduleName);
        parcel.writeInt(moduleVersion);
        // The extra wrapper is written last, after the version, under code 8.
        ParcelUtils.writeObjectWrapper(parcel, extraWrapper);
        return ObjectWrappers.unwrap(this.transact(8, parcel));
    }

    public final ObjectWrapper loadModuleWithFlags(ObjectWrapper contextWrapper, String moduleName, boolean flag, long value) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        ParcelUtils.writeObjectWrapper(parcel, contextWrapper);
        parcel.writeString(moduleName);
        // The boolean goes as an int, 1 for true and 0 for false, followed by the long. No int
        // version is written in this call.
        parcel.writeInt(flag ? 1 : 0);
        parcel.writeLong(value);
        return ObjectWrappers.unwrap(this.transact(7, parcel));
    }
}
