/*
 * Receives the outcome of ITextTranslation.init from a remote service. The caller subclasses Stub,
 * implements onInited and onError, and passes it to init; onTransact then decodes each incoming
 * transaction and calls the matching method.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslationListener extends IInterface {
    void onError(int error, String description) throws RemoteException;

    void onInited() throws RemoteException;

    abstract class Stub extends Binder implements ITranslationListener {
        public Stub() {
            attachInterface(this, "com.hihonor.voicekit.voice.remote.translation.ITranslationListener");
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 carries no arguments and signals that initialisation finished. Code 2 carries
            // an int error code followed by a description string, read in that order.
            if (code == 1) {
                data.enforceInterface("com.hihonor.voicekit.voice.remote.translation.ITranslationListener");
                onInited();
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.hihonor.voicekit.voice.remote.translation.ITranslationListener");
                onError(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.hihonor.voicekit.voice.remote.translation.ITranslationListener");
                return true;
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
