/*
 * Defines the callback interface that the print service uses to report to its clients across a
 * binder. Calls to a Proxy are packed into a Parcel and sent with transact. On the receiving side,
 * Stub.onTransact reads them back and calls the matching abstract method of the Stub subclass. The
 * two sides stay compatible only while they agree on the descriptor, the transaction codes and the
 * order of the arguments.
 */
package com.epson.mobilephone.creative.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What {@link EpsonService} reports to the screens that registered with it: a printer found by a
 * search, page progress, whether a job can go on, printer errors and the end of a job.
 * A binder interface in the form the AIDL compiler gives.
 */
public interface IEpsonServiceCallback extends IInterface {

    /** A printer found by a search: product name, id, location, IP address and MAC address. */
    void onFindPrinterResult(String productName, String modelName, String location, String ipAddress,
                             String macAddress) throws RemoteException;

    /** Progress of the current page in percent; 0 when a new page starts. */
    void onNotifyPage(int percent) throws RemoteException;

    void onGetInkState() throws RemoteException;

    void onGetStatusState() throws RemoteException;

    /** 0 when the printer looked for is ready to print; otherwise the code that stops the job. */
    void onNotifyContinueable(int errorCode) throws RemoteException;

    /** A printer state and error code; continuable when the job waits for the user's answer. */
    void onNotifyError(int status, int errorCode, boolean continuable) throws RemoteException;

    /** The job ended; 0 when it ended normally or was cancelled. */
    void onNotifyEndJob(int result) throws RemoteException;

    /**
     * The receiving side. A subclass implements the seven callbacks, and onTransact unpacks each
     * incoming parcel and calls the matching one.
     */
    abstract class Stub extends Binder implements IEpsonServiceCallback {
        /**
         * The interface token is written first in every request and checked by enforceInterface,
         * so sender and receiver must use the same string or the request is rejected.
         */
        private static final String DESCRIPTOR =
                "com.epson.mobilephone.creative.common.service.IEpsonServiceCallback";
        /**
         * The codes are consecutive from FIRST_CALL_TRANSACTION, and the range check in onTransact
         * relies on the first and last codes being the ends. A new method needs a code after
         * onNotifyEndJob and a wider check.
         */
        static final int TRANSACTION_onFindPrinterResult = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onNotifyPage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onGetInkState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onGetStatusState = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onNotifyContinueable = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onNotifyError = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onNotifyEndJob = IBinder.FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and receiver share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder from this process gives the Stub itself, so calls run
         * directly. Any other binder is wrapped in a Proxy that sends transactions.
         */
        public static IEpsonServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEpsonServiceCallback) {
                return (IEpsonServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's question of which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range are passed to Binder's own onTransact.
            if (code < TRANSACTION_onFindPrinterResult || code > TRANSACTION_onNotifyEndJob) {
                return super.onTransact(code, data, reply, flags);
            }
            // Reads the token that Proxy.start wrote and rejects a parcel meant for another
            // interface before any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onFindPrinterResult:
                    // The arguments are read in the same order the Proxy writes them. Reordering
                    // either side would shift the values between parameters.
                    onFindPrinterResult(data.readString(), data.readString(), data.readString(),
                            data.readString(), data.readString());
                    break;
                case TRANSACTION_onNotifyPage:
                    onNotifyPage(data.readInt());
                    break;
                case TRANSACTION_onGetInkState:
                    onGetInkState();
                    break;
                case TRANSACTION_onGetStatusState:
                    onGetStatusState();
                    break;
                case TRANSACTION_onNotifyContinueable:
                    onNotifyContinueable(data.readInt());
                    break;
                case TRANSACTION_onNotifyError:
                    // The boolean arrives as an int, and any non-zero value reads as true.
                    onNotifyError(data.readInt(), data.readInt(), data.readInt() != 0);
                    break;
                // After the range check, the only code left for default is
                // TRANSACTION_onNotifyEndJob.
                default:
                    onNotifyEndJob(data.readInt());
                    break;
            }
            // Writes the success marker that Proxy.call reads back with readException.
            reply.writeNoException();
            return true;
        }

        /**
         * The calling side, holding a remote binder. Each method packs its arguments into a fresh
         * parcel and hands it to call.
         */
        private static class Proxy implements IEpsonServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Flags 0 make the call two-way, so the caller blocks until the remote method returns,
             * and readException rethrows an error reported by the remote side. Both parcels are
             * recycled here, so a caller must not use data after passing it in.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Every request starts with the token that the Stub checks with enforceInterface.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void onFindPrinterResult(String productName, String modelName, String location,
                                            String ipAddress, String macAddress) throws RemoteException {
                Parcel data = start();
                data.writeString(productName);
                data.writeString(modelName);
                data.writeString(location);
                data.writeString(ipAddress);
                data.writeString(macAddress);
                call(TRANSACTION_onFindPrinterResult, data);
            }

            @Override
            public void onNotifyPage(int percent) throws RemoteException {
                Parcel data = start();
                data.writeInt(percent);
                call(TRANSACTION_onNotifyPage, data);
            }

            @Override
            public void onGetInkState() throws RemoteException {
                // Takes no arguments, so the request holds only the token.
                call(TRANSACTION_onGetInkState, start());
            }

            @Override
            public void onGetStatusState() throws RemoteException {
                call(TRANSACTION_onGetStatusState, start());
            }

            @Override
            public void onNotifyContinueable(int errorCode) throws RemoteException {
                Parcel data = start();
                data.writeInt(errorCode);
                call(TRANSACTION_onNotifyContinueable, data);
            }

            @Override
            public void onNotifyError(int status, int errorCode, boolean continuable) throws RemoteException {
                Parcel data = start();
                data.writeInt(status);
                data.writeInt(errorCode);
                // Writes 1 for true and 0 for false, matching the readInt() != 0 read in
                // onTransact.
                data.writeInt(continuable ? 1 : 0);
                call(TRANSACTION_onNotifyError, data);
            }

            @Override
            public void onNotifyEndJob(int result) throws RemoteException {
                Parcel data = start();
                data.writeInt(result);
                call(TRANSACTION_onNotifyEndJob, data);
            }
        }
    }
}
