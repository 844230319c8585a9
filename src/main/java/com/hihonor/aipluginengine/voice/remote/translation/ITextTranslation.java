/*
 * Describes a remote text translation session that a client initializes with string parameters and
 * a listener, asks for language detection, and destroys. Only the client side is built here:
 * Stub.asInterface wraps a Binder as either the local object or a Proxy. Each Proxy method writes
 * the interface token and its arguments into a Parcel, sends it with the method's code, and reads
 * back any exception the remote side reported. Maps travel as an entry count followed by key and
 * value strings, and listeners travel as Binder references so the remote side can call them back.
 */
package com.hihonor.aipluginengine.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ITextTranslation extends IInterface {
    void init(Map<String, String> params, ITranslationListener id)throws RemoteException;

    
    void destroy()throws RemoteException;

    
    void detect(Map<String, String> params, IDetectListener id)throws RemoteException;

    abstract class Stub extends Binder implements ITextTranslation {
        
        /**
         * Returns null for a null Binder; a Binder registered in this process under this
         * descriptor yields the object itself, any other yields a new Proxy.
         */
        public static ITextTranslation asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.hihonor.aipluginengine.voice.remote.translation.ITextTranslation");
            if (((iin != null) && (iin instanceof ITextTranslation))) {
                return ((ITextTranslation) iin);
            }
            return new ITextTranslation.Stub.Proxy(obj);
        }

        /**
         * Fallback consulted when transact returns false; gives whatever static instance is stored
         * in Proxy.sDefaultImpl, or null.
         */
        public static ITextTranslation getDefaultImpl() {
            return ITextTranslation.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements ITextTranslation {
            private IBinder mRemote;

            public static ITextTranslation sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void init(Map<String, String> params, ITranslationListener id)throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.voice.remote.translation.ITextTranslation");
                    // A null map is sent as a count of -1 so the receiver can tell it from an
                    // empty map (count 0); for example {"k":"v"} is written as 1, "k", "v".
                    if ((params == null)) {
                        _data.writeInt((-1));
                    } else {
                        _data.writeInt(params.size());
                        params.forEach((k, v) -> {
                            _data.writeString(k);
                            _data.writeString(v);
                        });
                    }
                    _data.writeStrongBinder((((id != null)) ? (id.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_init, _data, _reply, 0);
                    // transact returning false means the remote side did not handle the code; only
                    // then, and only if a default implementation exists, the call is repeated on
                    // it and the reply is ignored.
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().init(params, id);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply, so remote
                    // failures surface to the caller.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are handed back on every path, including
                    // the early return and exceptions.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void destroy()throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.voice.remote.translation.ITextTranslation");
                    boolean _status = mRemote.transact(Stub.TRANSACTION_destroy, _data, _reply, 0);
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().destroy();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void detect(Map<String, String> params, IDetectListener id)throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.voice.remote.translation.ITextTranslation");
                    if ((params == null)) {
                        _data.writeInt((-1));
                    } else {
                        _data.writeInt(params.size());
                        params.forEach((k, v) -> {
                            _data.writeString(k);
                            _data.writeString(v);
                        });
                    }
                    _data.writeStrongBinder((((id != null)) ? (id.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_detect, _data, _reply, 0);
                    if ((!_status && (getDefaultImpl() != null))) {
                        getDefaultImpl().detect(params, id);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * init, destroy and detect get codes 1, 2 and 3 in that order; the serving side must
         * dispatch on the same values.
         */
        static final int TRANSACTION_init = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_destroy = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_detect = (IBinder.FIRST_CALL_TRANSACTION + 2);
    }
}
