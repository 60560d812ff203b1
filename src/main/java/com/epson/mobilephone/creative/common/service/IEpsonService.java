/*
 * Carries calls from screens to the print service across a binder, with both ends of the same
 * contract in one place. On the calling side, Proxy writes the interface token and the arguments
 * into a parcel, sends it with a transaction code and reads back an int, a boolean coded as 0 or
 * 1, or an int array. On the service side, Stub.onTransact checks the token, reads the arguments
 * in the same order, calls the abstract method the service implements and writes the result after
 * a no-exception header. asInterface chooses between the two: an object in the same process is
 * used directly, and a remote binder is wrapped in a Proxy. The transaction codes, the token and
 * the order of every written and read value form one shared layout, so a change on one side must
 * be made identically on the other.
 */
package com.epson.mobilephone.creative.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.epson.mobilephone.creative.common.data.EPImageList;

/**
 * The calls that screens make on {@link EpsonService} once bound: printer search and choice, the
 * printer's media lists, printing and its cancel/continue answers. A binder interface in the form
 * the AIDL compiler gives.
 */
public interface IEpsonService extends IInterface {


    /** Registers a screen for the service's reports. */
    void registerCallback(IEpsonServiceCallback callback) throws RemoteException;

    /**
     * Sends the callback's binder in the same way as registerCallback, so the service side
     * receives it through IEpsonServiceCallback.Stub.asInterface and can match it against the
     * registered callbacks.
     */
    void unregisterCallback(IEpsonServiceCallback callback) throws RemoteException;

    /** Searches for printers; with an id, looks for that printer only. */
    int searchPrinters(String printerId) throws RemoteException;

    /**
     * Takes no arguments. The int result crosses the binder unchanged, so its meaning is whatever
     * the service implementation returns.
     */
    int cancelSearchPrinter() throws RemoteException;

    /** Takes the printer at this position of the last search into use. */
    int setCurPrinter(int index) throws RemoteException;

    /** Prints the sheets, each made into a print image first. */
    int print(EPImageList imageList, boolean isBkRetry) throws RemoteException;

    /** Prints the image files as they are. */
    int printSimple(EPImageList imageList, boolean isBkRetry) throws RemoteException;

    /**
     * Like the other int-returning calls, this one blocks the caller until the service method
     * returns, because the proxy transacts synchronously.
     */
    int cancelPrint() throws RemoteException;

    /** Asks the printer in use for its media and caches them. */
    int getSupportedMedia() throws RemoteException;

    /**
     * A boolean result travels as an int, 1 or 0, and the proxy turns any nonzero value back into
     * true.
     */
    boolean isPrinting() throws RemoteException;

    /**
     * Uses the same 1-or-0 encoding as isPrinting.
     */
    boolean isSearchingPrinter() throws RemoteException;

    /**
     * The answer is sent as an int, 1 for true and 0 for false. The stub decodes it with a nonzero
     * test, so any nonzero value counts as true.
     */
    int confirmCancel(boolean isCancel) throws RemoteException;

    /**
     * Uses the same boolean encoding as confirmCancel, under its own transaction code.
     */
    int confirmContinueable(boolean isContinue) throws RemoteException;

    /**
     * Takes no arguments and returns a single int read straight from the reply.
     */
    int getLang() throws RemoteException;

    /**
     * This is the only media query keyed by a printer id string. The later media queries take int
     * indices instead.
     */
    int[] getPaperSize(String printerId) throws RemoteException;

    /**
     * A null array returned by the service arrives at the caller as null, because
     * Parcel.writeIntArray writes a length of -1 for null and createIntArray reads that length
     * back as null.
     */
    int[] getPaperType(int sizeIndex) throws RemoteException;

    /**
     * The two ints are written sizeIndex first and typeIndex second, and the stub reads them in
     * that same order.
     */
    int[] getLayout(int sizeIndex, int typeIndex) throws RemoteException;

    /**
     * Uses the same argument layout and array encoding as getLayout, under its own code.
     */
    int[] getQuality(int sizeIndex, int typeIndex) throws RemoteException;

    /**
     * Uses the same argument layout and array encoding as getLayout, under its own code.
     */
    int[] getPaperSource(int sizeIndex, int typeIndex) throws RemoteException;

    /**
     * Uses the same argument layout and array encoding as getLayout, under its own code.
     */
    int[] getColor(int sizeIndex, int typeIndex) throws RemoteException;

    /**
     * Takes the same two indices as the array queries but returns a single int rather than an
     * array.
     */
    int getDuplex(int sizeIndex, int typeIndex) throws RemoteException;

    /**
     * The service-side base. A concrete service extends it and implements the interface methods,
     * and incoming transactions are dispatched to those methods by onTransact.
     */
    abstract class Stub extends Binder implements IEpsonService {
        /**
         * Every proxy call writes this token first, and the stub checks it with enforceInterface.
         * If the tokens differ, enforceInterface throws a SecurityException and the call is never
         * dispatched.
         */
        private static final String DESCRIPTOR = "com.epson.mobilephone.creative.common.service.IEpsonService";

        /**
         * Codes are numbered in declaration order, starting from IBinder.FIRST_CALL_TRANSACTION,
         * which is 1. For example, getDuplex gets 1 + 20 = 21. Reordering or renumbering them on
         * only one side would route calls to the wrong method.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_searchPrinters = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_cancelSearchPrinter = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setCurPrinter = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_print = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_printSimple = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_cancelPrint = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getSupportedMedia = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_isPrinting = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isSearchingPrinter = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_confirmCancel = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_confirmContinueable = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getLang = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getPaperSize = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getPaperType = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getLayout = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getQuality = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getPaperSource = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_getColor = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getDuplex = IBinder.FIRST_CALL_TRANSACTION + 20;

        /**
         * attachInterface ties this object to the descriptor, so queryLocalInterface can return it
         * to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. In the same process the object itself is returned, so calls
         * skip parceling entirely. For any other binder, a new Proxy is wrapped around it on every
         * call.
         */
        public static IEpsonService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // This returns non-null only for a binder that went through attachInterface in this
            // process with the same descriptor.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEpsonService) {
                return (IEpsonService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs on a binder thread of the service process. INTERFACE_TRANSACTION is answered with
         * the descriptor alone, without a token check, so that a remote side can learn which
         * interface this binder serves.
         */
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_registerCallback: {
                    // The token is checked before any argument is read. This keeps the read
                    // position aligned with the proxy's layout.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder written by the proxy for a null callback is read back here and
                    // passed on through IEpsonServiceCallback.Stub.asInterface.
                    registerCallback(IEpsonServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    // The no-exception header goes in before any result, because the proxy calls
                    // readException before it reads values.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterCallback(IEpsonServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_searchPrinters: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null id written by the proxy is read back as null.
                    int result = searchPrinters(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_cancelSearchPrinter: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = cancelSearchPrinter();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setCurPrinter: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = setCurPrinter(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_print: {
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the presence flag, the list and
                    // then the retry flag are read in the order the proxy wrote them. With no
                    // list, the flag 0 is followed directly by the retry int.
                    int result = print(data.readInt() != 0 ? EPImageList.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_printSimple: {
                    data.enforceInterface(DESCRIPTOR);
                    // Uses the same layout as print. Only the transaction code tells the two calls
                    // apart.
                    int result = printSimple(data.readInt() != 0 ? EPImageList.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_cancelPrint: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = cancelPrint();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getSupportedMedia: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getSupportedMedia();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_isPrinting: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isPrinting();
                    reply.writeNoException();
                    // The boolean becomes 1 or 0 to match the nonzero test in the proxy.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isSearchingPrinter: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = isSearchingPrinter();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_confirmCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    // Any nonzero int is taken as true.
                    int result = confirmCancel(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_confirmContinueable: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = confirmContinueable(data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getLang: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = getLang();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getPaperSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = getPaperSize(data.readString());
                    reply.writeNoException();
                    // A null array is written as a length of -1, and the proxy reads that back as
                    // null.
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getPaperType: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = getPaperType(data.readInt());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getLayout: {
                    data.enforceInterface(DESCRIPTOR);
                    // The first readInt supplies sizeIndex and the second supplies typeIndex,
                    // because arguments are evaluated left to right.
                    int[] result = getLayout(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getQuality: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = getQuality(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getPaperSource: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = getPaperSource(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] result = getColor(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeIntArray(result);
                    return true;
                }
                case TRANSACTION_getDuplex: {
                    data.enforceInterface(DESCRIPTOR);
                    // The duplex result is written as a single int, not an array, so the proxy
                    // must read it with readInt.
                    int result = getDuplex(data.readInt(), data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    // Binder.onTransact handles the system codes and returns false for any code it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The client-side half. Each method gets a parcel with the token from start, writes its
         * arguments, sends them through call, reads the result and recycles the reply.
         */
        private static class Proxy implements IEpsonService {
            /**
             * The remote binder that every call is sent through.
             */
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so the binder can be passed
                // on or compared.
                return mRemote;
            }

            /**
             * Flags 0 make the transaction synchronous, so the caller blocks until the service
             * replies. readException rethrows an exception the service side wrote. The data parcel
             * is recycled on every path. On failure the reply is recycled before rethrowing, and
             * on success the caller owns the reply and must recycle it.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
                return reply;
            }

            /**
             * The token goes in first, because enforceInterface reads it before any argument.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void registerCallback(IEpsonServiceCallback callback) throws RemoteException {
                Parcel data = start();
                // A null callback is written as a null binder rather than being rejected here.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                Parcel reply = call(TRANSACTION_registerCallback, data);
                // The reply carries only the exception header, so it is recycled at once.
                reply.recycle();
            }

            @Override
            public void unregisterCallback(IEpsonServiceCallback callback) throws RemoteException {
                Parcel data = start();
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                Parcel reply = call(TRANSACTION_unregisterCallback, data);
                reply.recycle();
            }

            @Override
            public int searchPrinters(String printerId) throws RemoteException {
                Parcel data = start();
                // A null id is allowed, since writeString encodes null.
                data.writeString(printerId);
                Parcel reply = call(TRANSACTION_searchPrinters, data);
                try {
                    // The read sits inside try so that the reply is recycled whether readInt
                    // returns or throws.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int cancelSearchPrinter() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_cancelSearchPrinter, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int setCurPrinter(int index) throws RemoteException {
                Parcel data = start();
                data.writeInt(index);
                Parcel reply = call(TRANSACTION_setCurPrinter, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int print(EPImageList imageList, boolean isBkRetry) throws RemoteException {
                Parcel data = start();
                // Writes a presence flag of 1 followed by the list's own parcel form, or 0 with
                // nothing after it. The stub reads the flag to decide whether to call CREATOR.
                if (imageList != null) {
                    data.writeInt(1);
                    imageList.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                // The retry flag must follow the list, because the stub reads it after the list.
                data.writeInt(isBkRetry ? 1 : 0);
                Parcel reply = call(TRANSACTION_print, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int printSimple(EPImageList imageList, boolean isBkRetry) throws RemoteException {
                Parcel data = start();
                // Written exactly like print, so that the stub can share the same read sequence.
                if (imageList != null) {
                    data.writeInt(1);
                    imageList.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                data.writeInt(isBkRetry ? 1 : 0);
                Parcel reply = call(TRANSACTION_printSimple, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int cancelPrint() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_cancelPrint, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getSupportedMedia() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getSupportedMedia, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isPrinting() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_isPrinting, data);
                try {
                    // Decodes the 1-or-0 boolean the stub wrote.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isSearchingPrinter() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_isSearchingPrinter, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int confirmCancel(boolean isCancel) throws RemoteException {
                Parcel data = start();
                data.writeInt(isCancel ? 1 : 0);
                Parcel reply = call(TRANSACTION_confirmCancel, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int confirmContinueable(boolean isContinue) throws RemoteException {
                Parcel data = start();
                data.writeInt(isContinue ? 1 : 0);
                Parcel reply = call(TRANSACTION_confirmContinueable, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getLang() throws RemoteException {
                Parcel data = start();
                Parcel reply = call(TRANSACTION_getLang, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int[] getPaperSize(String printerId) throws RemoteException {
                Parcel data = start();
                data.writeString(printerId);
                Parcel reply = call(TRANSACTION_getPaperSize, data);
                try {
                    // Returns null when the service returned a null array.
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int[] getPaperType(int sizeIndex) throws RemoteException {
                Parcel data = start();
                data.writeInt(sizeIndex);
                Parcel reply = call(TRANSACTION_getPaperType, data);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int[] getLayout(int sizeIndex, int typeIndex) throws RemoteException {
                Parcel data = start();
                // sizeIndex is written before typeIndex, in the order the stub reads them.
                data.writeInt(sizeIndex);
                data.writeInt(typeIndex);
                Parcel reply = call(TRANSACTION_getLayout, data);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int[] getQuality(int sizeIndex, int typeIndex) throws RemoteException {
                Parcel data = start();
                data.writeInt(sizeIndex);
                data.writeInt(typeIndex);
                Parcel reply = call(TRANSACTION_getQuality, data);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int[] getPaperSource(int sizeIndex, int typeIndex) throws RemoteException {
                Parcel data = start();
                data.writeInt(sizeIndex);
                data.writeInt(typeIndex);
                Parcel reply = call(TRANSACTION_getPaperSource, data);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int[] getColor(int sizeIndex, int typeIndex) throws RemoteException {
                Parcel data = start();
                data.writeInt(sizeIndex);
                data.writeInt(typeIndex);
                Parcel reply = call(TRANSACTION_getColor, data);
                try {
                    return reply.createIntArray();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getDuplex(int sizeIndex, int typeIndex) throws RemoteException {
                Parcel data = start();
                data.writeInt(sizeIndex);
                data.writeInt(typeIndex);
                Parcel reply = call(TRANSACTION_getDuplex, data);
                try {
                    // Reads a single int, matching the stub's writeInt for getDuplex.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
