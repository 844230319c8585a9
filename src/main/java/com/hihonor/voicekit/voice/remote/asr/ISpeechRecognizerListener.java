/*
 * Server side of the Binder callback interface through which the recognition service reports
 * progress to this process. A concrete subclass of Stub implements the callbacks, and its binder
 * is what ISpeechRecognizer.init sends to the service. For each incoming transaction, onTransact
 * checks the interface token, unpacks the arguments, runs the matching callback on the binder
 * thread that received the call, and writes an empty success reply.
 */
package com.hihonor.voicekit.voice.remote.asr;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISpeechRecognizerListener extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISpeechRecognizerListener {

        public Stub() {
            // Attaching the descriptor lets queryLocalInterface return this object when caller and
            // callee share a process.
            this.attachInterface(ISpeechRecognizerListener.Stub.this,
                    "com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the binder, so it returns this object.
            return Stub.this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor string and checks no
            // token.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case 1:
                        // enforceInterface reads the token first and throws SecurityException when
                        // it differs from this descriptor; it must come before any argument is
                        // read.
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        onInited();
                        // Marks success, so the caller's readException returns normally.
                        reply.writeNoException();
                        return true;
                    case 2:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        onSpeechStart();
                        reply.writeNoException();
                        return true;
                    case 3:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        // Parcelable arguments start with an int marker: nonzero means a
                        // SpeechRecognizerResult follows, 0 gives null, so these callbacks must
                        // accept a null result.
                        onRmsChanged(data.readInt() != 0 ? SpeechRecognizerResult.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 4:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        onSpeechEnd();
                        reply.writeNoException();
                        return true;
                    case 5:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        onPartialResult(data.readInt() != 0 ? SpeechRecognizerResult.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 6:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        onResult(data.readInt() != 0 ? SpeechRecognizerResult.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case 7:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        // The error code comes before the message, the order the sender must write
                        // them in.
                        onError(data.readInt(), data.readString());
                        reply.writeNoException();
                        return true;
                    case 8:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        onStart();
                        reply.writeNoException();
                        return true;
                    case 9:
                        data.enforceInterface("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                        // Same marker scheme as the result callbacks, but the payload is a Bundle.
                        onSpeechEndWithParam(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    default:
                        // Unknown codes go to Binder.onTransact, which handles the framework's
                        // reserved codes and returns false for the rest, so the caller's transact
                        // reports the call unhandled.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener");
                return true;
            }
        }
    }

    void onInited() throws RemoteException;

    void onSpeechStart() throws RemoteException;

    void onRmsChanged(SpeechRecognizerResult result) throws RemoteException;

    void onSpeechEnd() throws RemoteException;

    void onPartialResult(SpeechRecognizerResult result) throws RemoteException;

    void onResult(SpeechRecognizerResult result) throws RemoteException;

    void onError(int errCode, String errMsg) throws RemoteException;

    void onStart() throws RemoteException;

    void onSpeechEndWithParam(Bundle bundle) throws RemoteException;
}
