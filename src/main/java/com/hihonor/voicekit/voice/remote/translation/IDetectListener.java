/*
 * Receives language-detection callbacks from a remote translation service over Binder. The
 * abstract Stub is the receiving end: a caller subclasses it, implements onDetectError and
 * onDetectResult, and passes it to ITextTranslation.detect, which sends it as a strong binder.
 * Each incoming transaction is then decoded in onTransact and dispatched to the matching method.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDetectListener extends IInterface {
    void onDetectError(int error, String description) throws RemoteException;

    void onDetectResult(TextDetectResult result) throws RemoteException;

    abstract class Stub extends Binder implements IDetectListener {
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface with the same string
            // return this object itself instead of a proxy.
            attachInterface(this, "com.hihonor.voicekit.voice.remote.translation.IDetectListener");
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            TextDetectResult result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.voicekit.voice.remote.translation.IDetectListener");
                    return true;
                case 1:
                    data.enforceInterface("com.hihonor.voicekit.voice.remote.translation.IDetectListener");
                    onDetectError(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.hihonor.voicekit.voice.remote.translation.IDetectListener");
                    // The sender writes an int flag before the result: nonzero means a
                    // TextDetectResult follows, and zero means the listener receives null.
                    if (data.readInt() != 0) {
                        result = TextDetectResult.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    onDetectResult(result);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }
    }
}
