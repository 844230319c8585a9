/*
 * Binder contract for a text translation session: init and detect each take a string map plus a
 * listener, and destroy ends the session. Stub.asInterface turns an IBinder, such as the one
 * ITranslation.createTextTranslation returns, into either the in-process implementation or a
 * Proxy. The Proxy marshals each call into a Parcel and sends it with transact. Outcomes arrive
 * later through the listener binders, not as return values.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ITextTranslation extends IInterface {
    void destroy() throws RemoteException;

    void detect(Map<String, String> params, IDetectListener listener) throws RemoteException;

    void init(Map<String, String> params, ITranslationListener listener) throws RemoteException;

    abstract class Stub extends Binder implements ITextTranslation {
        public static ITextTranslation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.hihonor.voicekit.voice.remote.translation.ITextTranslation");
            // queryLocalInterface returns an object only when the binder was created in this
            // process under the same descriptor; otherwise calls go through Proxy.
            if (iin == null || !(iin instanceof ITextTranslation)) {
                return new Proxy(obj);
            }
            return (ITextTranslation) iin;
        }

        private static class Proxy implements ITextTranslation {
            /**
             * Consulted only when it is set and transact reports that the call was not handled.
             */
            public static ITextTranslation sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.hihonor.voicekit.voice.remote.translation.ITextTranslation
            public void init(Map<String, String> params, ITranslationListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The interface token is written first so the receiver can verify the
                    // descriptor before it reads any arguments.
                    _data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.translation.ITextTranslation");
                    // Maps are flattened as a count followed by key and value strings in the map's
                    // iteration order, and -1 marks a null map. For example, {"src": "en"} becomes
                    // 1, "src", "en", and an empty map is just 0.
                    if (params == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(params.size());
                        params.forEach((key, value) -> {
                            _data.writeString(key);
                            _data.writeString(value);
                        });
                    }
                    // A null listener is sent as a null binder; otherwise the listener's Stub
                    // binder travels so that the service can call back into this process.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Code 1 is init, and codes 2 and 3 are destroy and detect; they must match
                    // the receiver's numbering. If transact returns false and a default
                    // implementation is set, the call is repeated on it. Otherwise readException
                    // rethrows any exception the remote side wrote into the reply.
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().init(params, listener);
                    }
                } finally {
                    // Both parcels come from a pool through obtain and are returned in finally,
                    // even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.hihonor.voicekit.voice.remote.translation.ITextTranslation
            public void destroy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.translation.ITextTranslation");
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().destroy();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override // com.hihonor.voicekit.voice.remote.translation.ITextTranslation
            public void detect(Map<String, String> params, IDetectListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.translation.ITextTranslation");
                    if (params == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(params.size());
                        params.forEach((key, value) -> {
                            _data.writeString(key);
                            _data.writeString(value);
                        });
                    }
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().detect(params, listener);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static ITextTranslation getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
