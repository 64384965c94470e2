/*
 * Defines the binder interface through which the authentication service asks a client listener for
 * its id and tells it about login, with a session id, and logout. It also holds the two halves
 * that carry these calls across processes. Proxy packs each call into a Parcel, prefixed with the
 * interface token, and sends it with transact. Stub.onTransact, on the receiving object, checks
 * the token, reads the arguments in the same order, calls the implementation and writes the reply.
 * Both halves depend on the shared DESCRIPTOR, the shared transaction codes and a matching write
 * and read order for every argument and result.
 */
package com.velralio.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Used by the client to receive notifications
 * from the AAA Service
 */
public interface ServiceListener extends IInterface {

    /**
     * Get unique integer identifying the ServiceListener
     * @return This instance's id
     */
    public int getId() throws RemoteException;

    /**
     * Called by the AAAService when a login occurs.
     * @param sessionId A new String value for the login's session id
     * @throws RemoteException
     */
    public void login(String sessionId) throws RemoteException;

    /**
     * Called by the AAAService when a logout occurs.
     * @throws RemoteException
     */
    public void logout() throws RemoteException;

    /**
     * Extend this class and implement the methods.
     * See the class's description to see which
     * methods are used for which purpose.
     */
    public static abstract class Stub extends Binder implements ServiceListener {

        /**
         * Each Proxy call writes this as the interface token, and enforceInterface in onTransact
         * checks it; if the two sides disagree, the check throws instead of dispatching.
         */
        private static final java.lang.String DESCRIPTOR = "com.velralio.auth.ServiceListener";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION: getId is the first, login the
         * first plus one and logout the first plus two. Proxy and Stub must agree on them, or a
         * call lands on the wrong method.
         */
        static final int TRANSACTION_getId = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_logout = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface return it directly
            // to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.velralio.auth.ServiceListener interface,
         * generating a proxy if needed.
         */
        public static ServiceListener asInterface(IBinder b) {
            if ((b == null)) {
                return null;
            }
            // A binder living in this process yields the attached object here and is used without
            // marshalling; a remote binder gives null and falls through to a Proxy.
            IInterface iIn = b.queryLocalInterface(DESCRIPTOR);
            if (((iIn != null) && (iIn instanceof ServiceListener))) {
                return ((ServiceListener) iIn);
            }
            return new ServiceListener.Stub.Proxy(b);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's request for the descriptor; no token is read for this
                // code.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getId: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getId();
                    // The no-exception marker goes before the result so that the Proxy's
                    // readException and then readInt consume the reply in order.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Read right after the token, in the same order Proxy.login writes them.
                    _arg0 = data.readString();
                    this.login(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_logout: {
                    data.enforceInterface(DESCRIPTOR);
                    this.logout();
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ServiceListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public int getId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a blocking call: transact returns only after the remote
                    // onTransact has filled the reply.
                    mRemote.transact(TRANSACTION_getId, _data, _reply, 0);
                    // Rethrows any exception the remote side recorded in place of the no-exception
                    // marker, before the result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    // Both parcels go back to the pool whether the call succeeded or threw.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void login(java.lang.String sessionId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sessionId);
                    mRemote.transact(TRANSACTION_login, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void logout() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_logout, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
