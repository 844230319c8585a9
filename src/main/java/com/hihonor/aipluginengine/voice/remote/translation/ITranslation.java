/*
 * Provides the client entry point of the translation service: one remote call that returns a new
 * text translation session. asInterface turns a Binder into either the local ITranslation or a
 * Proxy. The Proxy's createTextTranslation sends a transaction with no arguments and converts the
 * Binder found in the reply into an ITextTranslation through that interface's own asInterface.
 */
package com.hihonor.aipluginengine.voice.remote.translation;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ITranslation extends IInterface {
    
    ITextTranslation createTextTranslation()throws RemoteException;

    abstract class Stub extends Binder implements ITranslation {
        public static ITranslation asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.hihonor.aipluginengine.voice.remote.translation.ITranslation");
            if (((iin != null) && (iin instanceof ITranslation))) {
                return ((ITranslation) iin);
            }
            return new ITranslation.Stub.Proxy(obj);
        }

        public static ITranslation getDefaultImpl() {
            return ITranslation.Stub.Proxy.sDefaultImpl;
        }

        private static class Proxy implements ITranslation {
            private IBinder mRemote;

            public static ITranslation sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ITextTranslation createTextTranslation()throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ITextTranslation _result;
                try {
                    _data.writeInterfaceToken("com.hihonor.aipluginengine.voice.remote.translation.ITranslation");
                    boolean _status = mRemote.transact(Stub.TRANSACTION_createTextTranslation, _data, _reply, 0);
                    // If the remote side does not handle the code and a default implementation is
                    // set, the session comes from that object instead of the reply.
                    if ((!_status && (getDefaultImpl() != null))) {
                        return getDefaultImpl().createTextTranslation();
                    }
                    _reply.readException();
                    // The reply carries a Binder reference; a null reference yields a null
                    // session.
                    _result = ITextTranslation.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Code 1, the only transaction this interface defines.
         */
        static final int TRANSACTION_createTextTranslation = (IBinder.FIRST_CALL_TRANSACTION);
    }
}
