/*
 * Defines the callback through which a remote detection request returns either candidate languages
 * with scores or an error code and message. A local object extends the Stub, and onTransact
 * unpacks each incoming Binder call by its transaction code, checks the interface token, calls the
 * matching method and writes an empty no-exception reply. A sender must write the token first and
 * then the arguments in the order the Stub reads them.
 */
package com.hihonor.aipluginengine.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDetectListener extends IInterface {
    
    void onDetectResult(TextDetectResult result)throws RemoteException;

    
    void onDetectError(int errorCode, String errorMessage)throws RemoteException;

    abstract class Stub extends Binder implements IDetectListener {
        
        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in the same process return
            // this object directly, so local calls skip marshalling.
            this.attachInterface(this, "com.hihonor.aipluginengine.voice.remote.translation.IDetectListener");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.hihonor.aipluginengine.voice.remote.translation.IDetectListener");
                    return true;
                }
                case TRANSACTION_onDetectError: {
                    data.enforceInterface("com.hihonor.aipluginengine.voice.remote.translation.IDetectListener");
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onDetectError(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDetectResult: {
                    data.enforceInterface("com.hihonor.aipluginengine.voice.remote.translation.IDetectListener");
                    TextDetectResult _arg0;
                    // A leading int says whether a result object follows; zero means the sender
                    // passed null, so onDetectResult may receive null.
                    if ((0 != data.readInt())) {
                        _arg0 = TextDetectResult.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onDetectResult(_arg0);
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
         * Codes start at FIRST_CALL_TRANSACTION, so error is 1 and result is 2; the sending side
         * must use the same numbers.
         */
        static final int TRANSACTION_onDetectError = (IBinder.FIRST_CALL_TRANSACTION);

        static final int TRANSACTION_onDetectResult = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
