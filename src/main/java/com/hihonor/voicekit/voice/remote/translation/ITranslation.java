/*
 * Binder entry point of the translation service: createTextTranslation asks the remote side for a
 * new text translation session and returns it as an ITextTranslation. Stub.asInterface chooses
 * between the in-process implementation and a Proxy, in the same way as ITextTranslation.Stub.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslation extends IInterface {
    ITextTranslation createTextTranslation() throws RemoteException;

    public static abstract class Stub extends Binder implements ITranslation {
        public static ITranslation asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.hihonor.voicekit.voice.remote.translation.ITranslation");
            if (iin == null || !(iin instanceof ITranslation)) {
                return new Proxy(obj);
            }
            return (ITranslation) iin;
        }

        private static class Proxy implements ITranslation {
            public static ITranslation sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.hihonor.voicekit.voice.remote.translation.ITranslation
            public ITextTranslation createTextTranslation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.translation.ITranslation");
                    // Code 1 is createTextTranslation. The call goes to the default implementation
                    // instead only when transact reports it unhandled and such an implementation
                    // is set.
                    if (!this.mRemote.transact(1, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().createTextTranslation();
                    }
                    // The exception check comes before the binder is read, so a remote exception
                    // is rethrown rather than read as a result.
                    _reply.readException();
                    // The reply carries the session's binder. asInterface wraps it in a proxy, or
                    // yields null if the service returned no binder.
                    ITextTranslation _result = ITextTranslation.Stub.asInterface(_reply.readStrongBinder());
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public static ITranslation getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
