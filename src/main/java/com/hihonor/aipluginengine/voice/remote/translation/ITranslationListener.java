/*
 * Receives the outcome of initializing a translation session: either a signal that it is ready or
 * an error code and message. A local object extends the Stub, which registers itself under the
 * interface descriptor and, in onTransact, matches each incoming Binder call by code, checks the
 * interface token, reads the arguments in order and calls the matching method before writing an
 * empty no-exception reply.
 */
package com.hihonor.aipluginengine.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslationListener extends IInterface {
    
    void onInited()throws RemoteException;

    
    void onError(int errorCode, String errorMessage)throws RemoteException;

    abstract class Stub extends Binder implements ITranslationListener {
        
        public Stub() {
            this.attachInterface(this, "com.hihonor.aipluginengine.voice.remote.translation.ITranslationListener");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.hihonor.aipluginengine.voice.remote.translation.ITranslationListener");
                    return true;
                }
                // The code must be followed by the token, then the int code, then the message
                // string, in that order.
                case TRANSACTION_onError: {
                    data.enforceInterface("com.hihonor.aipluginengine.voice.remote.translation.ITranslationListener");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                // onInited carries no arguments, only the interface token.
                case TRANSACTION_onInited: {
                    data.enforceInterface("com.hihonor.aipluginengine.voice.remote.translation.ITranslationListener");
                    this.onInited();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Ready is code 1 and error is code 2; a sender must use the same values.
         */
        static final int TRANSACTION_onInited = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_onError = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
