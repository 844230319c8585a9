/*
 * Client side of a Binder interface for streaming speech recognition to a remote service.
 * Stub.asInterface turns an IBinder into an ISpeechRecognizer, returning the object itself when it
 * lives in this process and otherwise a Proxy. Each Proxy method writes the interface token and
 * its arguments into a Parcel, sends it synchronously with a fixed transaction code, and reads the
 * reply for a remote exception; if the remote does not handle the code and a default
 * implementation is set, the same call goes to that object. The methods cover initializing with a
 * listener, starting, writing audio, stopping, cancelling and releasing, with identification
 * variants of the last four.
 */
package com.hihonor.voicekit.voice.remote.asr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface ISpeechRecognizer extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements ISpeechRecognizer {
        /**
         * Returns null for a null binder, so callers must check the result before calling methods
         * on it.
         */
        public static ISpeechRecognizer asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // The two literals join into the same descriptor used by writeInterfaceToken;
            // queryLocalInterface finds an object attached under it only when the binder lives in
            // this process, and the call is then direct with no parceling.
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.voicekit.voice.remote.asr"
                    + ".ISpeechRecognizer");
            if (queryLocalInterface != null && queryLocalInterface instanceof ISpeechRecognizer) {
                return (ISpeechRecognizer) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Gives the fallback every Proxy method uses when transact reports its code unhandled;
         * null means there is no fallback.
         */
        public static ISpeechRecognizer getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements ISpeechRecognizer {
            /**
             * Static, so one fallback serves every Proxy instance.
             */
            public static ISpeechRecognizer sDefaultImpl;

            /**
             * The remote binder every transaction goes to; asBinder hands it back unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void init(Map<String, String> map, ISpeechRecognizerListener iSpeechRecognizerListener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    // Map layout: entry count, then each key and value string in the map's
                    // iteration order; -1 stands for a null map and 0 for an empty one with no
                    // pairs after it. Example: a one-entry map {a=b} writes 1, "a", "b". The
                    // service must read in exactly this order.
                    if (map == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(map.size());
                        map.forEach((String key, String value) -> {
                            data.writeString(key);
                            data.writeString(value);
                        });
                    }

                    // A null listener is sent as a null binder; otherwise the service receives the
                    // listener's binder and calls back through it.
                    data.writeStrongBinder(iSpeechRecognizerListener != null ? iSpeechRecognizerListener.asBinder()
                            : null);
                    // Flags 0 makes the call wait for the reply. transact returns false when the
                    // remote does not handle code 1, and only then, with a fallback set, is init
                    // repeated locally; otherwise readException rethrows any exception the remote
                    // wrote into reply.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().init(map, iSpeechRecognizerListener);
                } finally {
                    // Both parcels go back to the pool on every path, including the fallback and
                    // thrown exceptions, and must not be touched afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startRecognize(Map<String, String> map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    // Same count-then-pairs layout as in init, with -1 for a null map.
                    if (map == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(map.size());
                        map.forEach((String key, String value) -> {
                            data.writeString(key);
                            data.writeString(value);
                        });
                    }

                    // Code 2 must match the number the service side assigns to startRecognize, or
                    // the call reaches the wrong method or is reported unhandled.
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().startRecognize(map);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stopRecognize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    // Only the token is sent; stopRecognize carries no arguments.
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().stopRecognize();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeAudio(byte[] audio, int offset, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    // writeByteArray sends the whole array, with its length first or -1 for null,
                    // so offset and length travel as separate ints for the service to apply.
                    // Example: a 3200-byte buffer with offset 0 and length 1600 still transfers
                    // all 3200 bytes.
                    data.writeByteArray(audio);
                    data.writeInt(offset);
                    data.writeInt(length);
                    if (this.mRemote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().writeAudio(audio, offset, length);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void cancelRecognize() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().cancelRecognize();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    // Like stop and cancel, destroy sends only the token, here under code 6.
                    if (this.mRemote.transact(6, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().destroy();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stopRecognizeWithIdentification(String identification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    // Codes 10 to 13 are the identification variants; writeString encodes a null
                    // identification so the service reads back null.
                    data.writeString(identification);
                    if (this.mRemote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().stopRecognizeWithIdentification(identification);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void writeAudioWithIdentification(byte[] audio, int offset, int length, String identification)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    data.writeByteArray(audio);
                    data.writeInt(offset);
                    data.writeInt(length);
                    // The identification goes last, after the full array, offset and length, which
                    // is the order the service must read them.
                    data.writeString(identification);
                    if (this.mRemote.transact(11, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().writeAudioWithIdentification(audio, offset, length, identification);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void cancelRecognizeWithIdentification(String identification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    data.writeString(identification);
                    if (this.mRemote.transact(12, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().cancelRecognizeWithIdentification(identification);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void destroyWithIdentification(String identification) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer");
                    data.writeString(identification);
                    // Same pattern under code 13; the fallback receives the identification
                    // unchanged.
                    if (this.mRemote.transact(13, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().destroyWithIdentification(identification);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Initialize.
     *
     * @param extra Initialize iExtra
     * @param iSpeechRecognizerListener SpeechRecognizerListener
     * @throws RemoteException remote can not be accessed
     */
    void init(Map<String, String> extra, ISpeechRecognizerListener iSpeechRecognizerListener)
            throws RemoteException;

    /**
     * Building recognition engine Link.
     *
     * @param extra StartRecognizeextra
     * @throws RemoteException remote can not be accessed
     */
    void startRecognize(Map<String, String> extra) throws RemoteException;

    /**
     * Stop listening.
     *
     * @throws RemoteException remote can not be accessed
     */
    void stopRecognize() throws RemoteException;

    /**
     * Write audio stream.
     *
     * @param audio Audio streaming byte[]
     * @param offset Audio streaming offset
     * @param length The length of the audio to be processed
     * @throws RemoteException remote can not be accessed
     */
    void writeAudio(byte[] audio, int offset, int length) throws RemoteException;

    /**
     * Cancels a call to startRecognize.
     *
     * @throws RemoteException remote can not be accessed
     */
    void cancelRecognize() throws RemoteException;

    /**
     * Release resource.
     *
     * @throws RemoteException remote can not be accessed
     */
    void destroy() throws RemoteException;

    /**
     * stop recognize with identification.
     *
     * @param identification Identification
     * @throws RemoteException remote can not be accessed
     */
    void stopRecognizeWithIdentification(String identification) throws RemoteException;

    /**
     * write audio with identification.
     *
     * @param data       data
     * @param offset     offset
     * @param byteLength byteLength
     * @param identification Identification
     * @throws RemoteException remote can not be accessed
     */
    void writeAudioWithIdentification(byte[] data, int offset, int byteLength, String identification) throws
            RemoteException;

    /**
     * cancel recognize with identification.
     *
     * @param identification Identification
     * @throws RemoteException remote can not be accessed
     */
    void cancelRecognizeWithIdentification(String identification) throws RemoteException;

    /**
     * destroy with identification.
     *
     * @param identification Identification
     * @throws RemoteException remote can not be accessed
     */
    void destroyWithIdentification(String identification) throws RemoteException;
}
