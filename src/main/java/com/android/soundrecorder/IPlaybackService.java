/*
 * Defines the binder contract between a client and PlaybackService, covering file opening,
 * transport control, position queries, notification updates and speech foreground state. A client
 * calls IPlaybackService.Stub.asInterface on the binder it receives. In the service's process that
 * returns the Stub itself, so calls run directly. In any other process it returns a Proxy, which
 * writes the interface token and the arguments into a Parcel and sends them with transact. The
 * service's onTransact then checks the token, reads the arguments in the same order and calls the
 * method. Method results and exceptions come back in the reply Parcel.
 */
package com.android.soundrecorder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.soundrecorder.visual.IOnPreparedListener;

/**
 * Binder interface of PlaybackService, written by hand in the form aidl generates, like
 * IOnPreparedListener. Transaction codes follow the order of the methods, from 1.
 */
public interface IPlaybackService extends IInterface {
    void openFile(String path, IOnPreparedListener preparedCallback) throws RemoteException;

    boolean isPlaying() throws RemoteException;

    void stop() throws RemoteException;

    void pause() throws RemoteException;

    void play() throws RemoteException;

    long duration() throws RemoteException;

    long position() throws RemoteException;

    long seek(long pos) throws RemoteException;

    String getPath() throws RemoteException;

    void setAudioStreamType(IOnPreparedListener preparedCallback) throws RemoteException;

    void setModifiedByCode(boolean isModifiedByCode) throws RemoteException;

    void updateNotification() throws RemoteException;

    void startSpeechForegroundOrUpdate(int taskNumber) throws RemoteException;

    void stopSpeechForeground(boolean removeNotification) throws RemoteException;

    abstract class Stub extends Binder implements IPlaybackService {
        private static final String DESCRIPTOR = "com.android.soundrecorder.IPlaybackService";

        public Stub() {
            // Registers this object under DESCRIPTOR, which lets queryLocalInterface in
            // asInterface find it and skip parceling when the caller shares the process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in the same process, a proxy for a remote binder, and null for
         * a null binder.
         */
        public static IPlaybackService asInterface(IBinder b) {
            if (b == null) {
                return null;
            }
            IInterface iin = b.queryLocalInterface(DESCRIPTOR);
            // A local Stub passes the instanceof check and is returned as is. Any other binder is
            // wrapped, so every method on the result goes through transact.
            return iin instanceof IPlaybackService ? (IPlaybackService) iin : new Proxy(b);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // The bound 13 is the highest method index, because the fourteen methods take indexes
            // 0 to 13. Adding a method means raising this bound, adding a case and giving the
            // Proxy the same index. Codes outside the range fall through to Binder's default
            // handling.
            if (code < FIRST_CALL_TRANSACTION || code > FIRST_CALL_TRANSACTION + 13) {
                return super.onTransact(code, data, reply, flags);
            }
            // Rejects a Parcel whose leading token, written by Proxy.obtain, is not this
            // DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            // The index is the code minus FIRST_CALL_TRANSACTION; seek, for example, arrives as
            // code FIRST_CALL_TRANSACTION + 7 and lands in case 7. Each case reads arguments in
            // exactly the order the matching Proxy method writes them.
            switch (code - FIRST_CALL_TRANSACTION) {
                case 0:
                    this.openFile(data.readString(), IOnPreparedListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 1:
                    reply.writeNoException();
                    // Booleans travel as an int, 1 or 0, and the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(this.isPlaying() ? 1 : 0);
                    return true;
                case 2:
                    this.stop();
                    break;
                case 3:
                    this.pause();
                    break;
                case 4:
                    this.play();
                    break;
                case 5:
                    reply.writeNoException();
                    reply.writeLong(this.duration());
                    return true;
                case 6:
                    reply.writeNoException();
                    reply.writeLong(this.position());
                    return true;
                case 7:
                    reply.writeNoException();
                    // The long read here is the position written by Proxy.seek, and the returned
                    // long is what the caller receives.
                    reply.writeLong(this.seek(data.readLong()));
                    return true;
                case 8:
                    reply.writeNoException();
                    reply.writeString(this.getPath());
                    return true;
                case 9:
                    this.setAudioStreamType(IOnPreparedListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case 10:
                    this.setModifiedByCode(data.readInt() != 0);
                    break;
                case 11:
                    this.updateNotification();
                    break;
                case 12:
                    this.startSpeechForegroundOrUpdate(data.readInt());
                    break;
                case 13:
                    this.stopSpeechForeground(data.readInt() != 0);
                    break;
                // Not reached, because the range check above admits only indexes 0 to 13.
                default:
                    break;
            }
            // Methods with no result share this ending: the reply carries only the no-exception
            // marker, which Proxy.call reads.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IPlaybackService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Writes the interface token and the arguments, makes the call and checks the reply
             * for an exception; the caller reads the result from the reply.
             */
            private Parcel call(int index, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // The index is offset by FIRST_CALL_TRANSACTION, matching the subtraction in
                    // onTransact. A flags value of 0 makes the call wait for the reply.
                    mRemote.transact(FIRST_CALL_TRANSACTION + index, data, reply, 0);
                    // Rethrows, on the client side, an exception recorded in the reply, or returns
                    // when the no-exception marker is there.
                    reply.readException();
                } finally {
                    // The request Parcel is recycled here in every case, so callers must not touch
                    // data after call. The reply is returned open, and each caller recycles it
                    // after reading the result.
                    data.recycle();
                }
                return reply;
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                // Every request starts with this token, which enforceInterface on the service side
                // checks before reading arguments.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public void openFile(String path, IOnPreparedListener preparedCallback) throws RemoteException {
                Parcel data = obtain();
                data.writeString(path);
                // A missing callback is sent as a null binder, so the service side receives a null
                // binder in its place.
                data.writeStrongBinder(preparedCallback != null ? preparedCallback.asBinder() : null);
                call(0, data).recycle();
            }

            public boolean isPlaying() throws RemoteException {
                Parcel data = obtain();
                Parcel reply = call(1, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel data = obtain();
                call(2, data).recycle();
            }

            public void pause() throws RemoteException {
                Parcel data = obtain();
                call(3, data).recycle();
            }

            public void play() throws RemoteException {
                Parcel data = obtain();
                call(4, data).recycle();
            }

            public long duration() throws RemoteException {
                Parcel data = obtain();
                Parcel reply = call(5, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            public long position() throws RemoteException {
                Parcel data = obtain();
                Parcel reply = call(6, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            public long seek(long pos) throws RemoteException {
                Parcel data = obtain();
                // The position is the only argument, and it is written after the interface token.
                data.writeLong(pos);
                Parcel reply = call(7, data);
                try {
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            public String getPath() throws RemoteException {
                Parcel data = obtain();
                Parcel reply = call(8, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            public void setAudioStreamType(IOnPreparedListener preparedCallback) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(preparedCallback != null ? preparedCallback.asBinder() : null);
                call(9, data).recycle();
            }

            public void setModifiedByCode(boolean isModifiedByCode) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(isModifiedByCode ? 1 : 0);
                call(10, data).recycle();
            }

            public void updateNotification() throws RemoteException {
                Parcel data = obtain();
                call(11, data).recycle();
            }

            public void startSpeechForegroundOrUpdate(int taskNumber) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(taskNumber);
                call(12, data).recycle();
            }

            public void stopSpeechForeground(boolean removeNotification) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(removeNotification ? 1 : 0);
                call(13, data).recycle();
            }
        }
    }
}
