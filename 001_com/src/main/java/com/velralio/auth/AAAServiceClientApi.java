/*
 * Binder interface to an authentication service, with a Stub for the serving side and a Proxy for
 * callers. asInterface returns the local object when caller and service share a process; otherwise
 * it wraps the binder in a Proxy. Each Proxy method writes the interface token and its arguments
 * into a pooled Parcel and calls transact with a numeric code. Stub.onTransact checks the token,
 * reads the arguments, calls the implementation, writes a no-exception header and then the result.
 * Nullable objects travel as an int flag followed by the parcelable body, and both sides must use
 * the same codes and write order.
 */
package com.velralio.auth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface AAAServiceClientApi extends IInterface
{
  public abstract void addListener(ServiceListener listener)
    throws RemoteException;

  public abstract void removeListener(int listenerId)
    throws RemoteException;

  public abstract User getUser()
    throws RemoteException;

  public abstract Credential getUserCredential()
    throws RemoteException;

  public abstract byte[] sign(byte[] data)
    throws RemoteException;

  public abstract byte[] getCertificate(String name)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements AAAServiceClientApi
  {
    /**
     * This descriptor must equal the literal passed to writeInterfaceToken and enforceInterface;
     * on a mismatch, enforceInterface throws a SecurityException.
     */
    private static final String DESCRIPTOR = "com.velralio.auth.AAAServiceClientApi";
    /**
     * Codes start at 1, the first user transaction value, and the Proxy and Stub must agree on
     * each number.
     */
    static final int TRANSACTION_addListener = 1;
    static final int TRANSACTION_removeListener = 2;
    static final int TRANSACTION_getUser = 3;
    static final int TRANSACTION_getUserCredential = 4;
    static final int TRANSACTION_sign = 5;
    static final int TRANSACTION_getCertificate = 6;

    public Stub()
    {
      // Attaching the descriptor lets queryLocalInterface return this object for callers in the
      // same process.
      attachInterface(this, "com.velralio.auth.AAAServiceClientApi");
    }

    public static AAAServiceClientApi asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      // A same-process hit returns the implementation directly, so no parceling happens.
      IInterface localInterface = binder.queryLocalInterface("com.velralio.auth.AAAServiceClientApi");
      if ((localInterface != null) && ((localInterface instanceof AAAServiceClientApi)))
        return (AAAServiceClientApi)localInterface;
      return new Proxy(binder);
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        // Unknown codes go to Binder's default handling, which reports them as unhandled.
        return super.onTransact(code, data, reply, flags);
      // Answers the framework's descriptor query with the interface name.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.velralio.auth.AAAServiceClientApi");
        return true;
      case TRANSACTION_addListener:
        data.enforceInterface("com.velralio.auth.AAAServiceClientApi");
        // The listener arrives as a raw binder and is wrapped before being handed to the
        // implementation.
        addListener(ServiceListener.Stub.asInterface(data.readStrongBinder()));
        // The no-exception header must come before the result, because the Proxy's readException
        // reads it first.
        reply.writeNoException();
        return true;
      case TRANSACTION_removeListener:
        data.enforceInterface("com.velralio.auth.AAAServiceClientApi");
        removeListener(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_getUser:
        data.enforceInterface("com.velralio.auth.AAAServiceClientApi");
        User user = getUser();
        reply.writeNoException();
        // Flag 1 followed by the parcelable means present; 0 means null, and the Proxy reads the
        // same flag to choose between CREATOR and null.
        if (user != null)
        {
          reply.writeInt(1);
          // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return value.
          user.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      case TRANSACTION_getUserCredential:
        data.enforceInterface("com.velralio.auth.AAAServiceClientApi");
        Credential credential = getUserCredential();
        reply.writeNoException();
        if (credential != null)
        {
          reply.writeInt(1);
          credential.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        return true;
      case TRANSACTION_sign:
        data.enforceInterface("com.velralio.auth.AAAServiceClientApi");
        byte[] result = sign(data.createByteArray());
        reply.writeNoException();
        reply.writeByteArray(result);
        return true;
      // Code 6 has no statements in its case, so it leaves the switch and is handled by the lines
      // after it; every other case returns inside the switch.
      case TRANSACTION_getCertificate:
      }
      data.enforceInterface("com.velralio.auth.AAAServiceClientApi");
      byte[] result = getCertificate(data.readString());
      reply.writeNoException();
      reply.writeByteArray(result);
      return true;
    }

    private static class Proxy
      implements AAAServiceClientApi
    {
      /**
       * Binder of the remote Stub; every call is sent through it.
       */
      private IBinder mRemote;

      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public String getInterfaceDescriptor()
      {
        return "com.velralio.auth.AAAServiceClientApi";
      }

      public void addListener(ServiceListener listener)
        throws RemoteException
      {
        // Both parcels come from the framework pool and are recycled in finally, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velralio.auth.AAAServiceClientApi");
          // A null listener is sent as a null binder.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Flag 0 makes this a blocking call that waits for the reply parcel.
          this.mRemote.transact(TRANSACTION_addListener, data, reply, 0);
          // Rethrows an exception that the serving side wrote in place of the no-exception header.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeListener(int listenerId)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velralio.auth.AAAServiceClientApi");
          data.writeInt(listenerId);
          this.mRemote.transact(TRANSACTION_removeListener, data, reply, 0);
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public User getUser()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velralio.auth.AAAServiceClientApi");
          this.mRemote.transact(TRANSACTION_getUser, data, reply, 0);
          reply.readException();
          // Reads the presence flag written by onTransact; a 0 returns null without touching
          // CREATOR.
          return reply.readInt() != 0 ? (User)User.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public Credential getUserCredential()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velralio.auth.AAAServiceClientApi");
          this.mRemote.transact(TRANSACTION_getUserCredential, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0 ? (Credential)Credential.CREATOR.createFromParcel(reply) : null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public byte[] sign(byte[] bytes)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velralio.auth.AAAServiceClientApi");
          data.writeByteArray(bytes);
          this.mRemote.transact(TRANSACTION_sign, data, reply, 0);
          reply.readException();
          // createByteArray gives null if the serving side wrote a null array.
          byte[] result = reply.createByteArray();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public byte[] getCertificate(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.velralio.auth.AAAServiceClientApi");
          data.writeString(name);
          this.mRemote.transact(TRANSACTION_getCertificate, data, reply, 0);
          reply.readException();
          byte[] result = reply.createByteArray();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
