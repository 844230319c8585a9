/*
 * Defines a binder interface with one callback, onPrepared, that is sent one-way. Stub receives
 * transactions in the implementing process and dispatches them to onPrepared; Proxy writes the
 * interface token and sends the call through the remote binder. asInterface picks between the two,
 * returning the local object when the binder belongs to this process and a Proxy otherwise. Both
 * sides must use the same DESCRIPTOR and transaction code.
 */
package com.android.soundrecorder.visual;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IOnPreparedListener extends IInterface {
    void onPrepared() throws RemoteException;

    abstract class Stub extends Binder implements IOnPreparedListener {
        private static final String DESCRIPTOR = "com.android.soundrecorder.visual.IOnPreparedListener";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IOnPreparedListener asInterface(IBinder b) {
            if (b == null) {
                return null;
            } else {
                // A local hit avoids the binder and calls onPrepared directly; otherwise every
                // call is marshalled through a Proxy.
                IInterface iin = b.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IOnPreparedListener ? (IOnPreparedListener) iin
                        : new IOnPreparedListener.Stub.Proxy(b);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // FIRST_CALL_TRANSACTION is onPrepared and must match the code Proxy passes to transact.
                case IBinder.FIRST_CALL_TRANSACTION:
                    // Throws SecurityException if the token written by the Proxy does not match
                    // DESCRIPTOR, so transactions meant for another interface are rejected.
                    data.enforceInterface(DESCRIPTOR);
                    this.onPrepared();
                    return true;
                case IBinder.INTERFACE_TRANSACTION:
                    // Answers descriptor queries so that callers can identify this interface.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static IOnPreparedListener getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IOnPreparedListener {
            public static IOnPreparedListener sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void onPrepared() throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A FLAG_ONEWAY call uses no reply parcel and does not
                    // wait. The default implementation runs only when transact returns false.
                    if (!this.mRemote.transact(IBinder.FIRST_CALL_TRANSACTION, data, (Parcel) null, IBinder.FLAG_ONEWAY)
                            && IOnPreparedListener.Stub.getDefaultImpl() != null) {
                        IOnPreparedListener.Stub.getDefaultImpl().onPrepared();
                        return;
                    }
                } finally {
                    // The parcel is returned to the pool in every case, including when transact
                    // throws.
                    data.recycle();
                }

            }
        }
    }
}
