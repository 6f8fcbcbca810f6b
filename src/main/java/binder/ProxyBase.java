/*
 * Shared plumbing for binder client proxies: a subclass gets a parcel from obtainParcel, writes
 * its arguments, passes it to transact with its call code, then reads and recycles the reply it
 * gets back.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of a binder client proxy: each call's parcel starts with the interface token, and the
 * reply comes back once any exception the remote side wrote into it has been rethrown.
 */
public abstract class ProxyBase implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected ProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        // The interface token leads every call so the receiving side can check that the caller
        // speaks its interface.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the call and recycles its parcel; the caller reads and recycles the reply.
     */
    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }
}
