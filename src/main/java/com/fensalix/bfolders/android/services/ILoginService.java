/*
 * Binder interface for the login service, in the form AIDL tools produce. On the service side,
 * LoginServiceStub.onTransact turns each transaction code back into a call on the implementation.
 * On the client side, asInterface hands out either the local stub or a LoginServiceProxy, which
 * writes the interface token and arguments into a Parcel, transacts, and reads the reply. Proxy
 * and stub must agree on the descriptor, every code and the order of values in each Parcel, so any
 * change has to be made on both sides together. NoOpLoginService implements every call as a no-op.
 */
package com.fensalix.bfolders.android.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ILoginService extends IInterface {

    /**
     * Written as the interface token by every proxy call, checked by enforceInterface in
     * onTransact, and used as the key for attachInterface and queryLocalInterface.
     */
    public static final String DESCRIPTOR =
            "com.fensalix.bfolders.android.services.ILoginService";

    public String getPassword() throws RemoteException;

    public void setTimeouts(int idleTimeout, int clipboardTimeout)
            throws RemoteException;

    public void setAndSecureTextInOSClipboard(String text) throws RemoteException;

    public void setPassword(String password) throws RemoteException;

    public void resetIdleTimer() throws RemoteException;

    public void refresh() throws RemoteException;

    public void logout() throws RemoteException;

    public void unlock() throws RemoteException;


    public static abstract class LoginServiceStub extends Binder implements ILoginService  {
        /**
         * Wire codes shared by stub and proxy. Only their values matter, not the order of methods
         * in the interface, and renumbering breaks any peer built with the old values.
         */
        static final int TRANSACTION_setPassword = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_setTimeouts = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getPassword = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_resetIdleTimer = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setAndSecureTextInOSClipboard = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_refresh = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_unlock = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_logout= IBinder.FIRST_CALL_TRANSACTION + 7;


        public LoginServiceStub() {
            // Registers this object under DESCRIPTOR; this is what lets asInterface find it
            // through queryLocalInterface in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder from this process gives back the stub itself, so calls run
         * directly with no Parcel. Any other binder is wrapped in a new proxy on each call.
         */
        public static ILoginService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILoginService))) {
                return ((ILoginService) iin);
            }
            return new LoginServiceProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so the object and the binder handed out by onBind are
            // the same instance.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Only user call codes carry an interface token; enforceInterface throws
            // SecurityException when the token is not DESCRIPTOR, before any argument is read.
            if((code>=IBinder.FIRST_CALL_TRANSACTION)&&(code<=IBinder.LAST_CALL_TRANSACTION)) {
                data.enforceInterface(DESCRIPTOR);
            }

            // System transaction asking for the interface name; it carries no token, which is why
            // the check above skips it.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            switch(code) {
                case TRANSACTION_setPassword: {
                    this.setPassword(data.readString());
                    // The proxy calls readException before reading anything else, so the
                    // no-exception marker must come first in every reply.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_setTimeouts: {
                    // Java evaluates arguments left to right, so idleTimeout is read before
                    // clipboardTimeout, matching the proxy's write order.
                    this.setTimeouts(data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_getPassword:{
                    String result = this.getPassword();
                    reply.writeNoException();
                    // The return value follows the exception marker, matching the proxy's
                    // readException and then readString.
                    reply.writeString(result);
                    return true;
                }

                case TRANSACTION_resetIdleTimer:{
                    this.resetIdleTimer();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAndSecureTextInOSClipboard:{
                    this.setAndSecureTextInOSClipboard(data.readString());
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_refresh:{
                    this.refresh();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unlock:{
                    this.unlock();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_logout:{
                    this.logout();
                    reply.writeNoException();
                    return true;
                }
                default:{
                    // Codes not handled here go to Binder.onTransact, which answers other system
                    // transactions and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class LoginServiceProxy implements ILoginService{
            /**
             * Binder of the remote stub; every call is sent through it.
             */
            private IBinder remote;

            LoginServiceProxy(IBinder returnedRemote){
                remote = returnedRemote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the proxy, so passing this object on through a
                // Parcel sends the stub's reference.
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getPassword() throws RemoteException {
                // Both Parcels come from a shared pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make a blocking two-way call: the caller waits until the stub has
                    // written the reply.
                    remote.transact(LoginServiceStub.TRANSACTION_getPassword, data, reply, 0);
                    // Rethrows an exception the stub side wrote into the reply; the string is read
                    // only after that.
                    reply.readException();
                    String result = reply.readString();
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTimeouts(int idleTimeout, int clipboardTimeout) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same order in which onTransact reads them: idleTimeout, then clipboardTimeout.
                    data.writeInt(idleTimeout);
                    data.writeInt(clipboardTimeout);
                    remote.transact(LoginServiceStub.TRANSACTION_setTimeouts, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setAndSecureTextInOSClipboard(String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Written with writeString to match the readString in onTransact; setPassword
                    // follows the same pairing.
                    data.writeString(text);
                    remote.transact(LoginServiceStub.TRANSACTION_setAndSecureTextInOSClipboard, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPassword(String password) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(password);
                    remote.transact(LoginServiceStub.TRANSACTION_setPassword, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void resetIdleTimer() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(LoginServiceStub.TRANSACTION_resetIdleTimer, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(LoginServiceStub.TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(LoginServiceStub.TRANSACTION_logout, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unlock() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(LoginServiceStub.TRANSACTION_unlock, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /** Implementation that does nothing. */
    class NoOpLoginService implements ILoginService {
        @Override
        public String getPassword() throws RemoteException {
            // Callers get null instead of a password.
            return null;
        }

        @Override
        public void setTimeouts(int idleTimeout, int clipboardTimeout) throws RemoteException {

        }

        @Override
        public void setAndSecureTextInOSClipboard(String text) throws RemoteException {

        }

        @Override
        public void setPassword(String password) throws RemoteException {

        }

        @Override
        public void resetIdleTimer() throws RemoteException {

        }

        @Override
        public void refresh() throws RemoteException {

        }

        @Override
        public void logout() throws RemoteException {

        }

        @Override
        public void unlock() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            // No Binder stands behind this object, so it can serve only in-process and cannot be
            // sent through a Parcel.
            return null;
        }
    }
}
