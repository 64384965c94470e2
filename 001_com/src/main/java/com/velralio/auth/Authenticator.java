/*
 * Client for a login and signing service that runs in another app. The constructor registers a
 * broadcast receiver on a private handler thread and waits up to about two seconds for a broadcast
 * naming the provider package. It then checks that package holds the provider permission and binds
 * to its service. Once connected, the service connection keeps the remote API and registers a
 * listener that passes login and logout calls to the local listener list. The getters and sign
 * forward to that API, and close tears everything down and nulls the fields, so the instance must
 * not be used afterwards.
 */
package com.velralio.auth;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;

public class Authenticator
{
  private static final String AAA_SERVICE_PATH = "com.velralio.auth.provider.AAAService";
  private static final String INTENT_ACTION_PACKAGE_NAME = "com.velralio.intent.action.AAA_APPLICATION_PACKAGE_NAME";
  private static final String TAG = "Authenticator";
  // Signature permission that the genuine provider holds (any app can send the package-name
  // broadcast).
  private static final String PROVIDER_PERMISSION = "com.velralio.auth.permission.AAA_PROVIDER";
  /**
   * Shared with the service connection, which registers it on connect; its id is what close and
   * onServiceDisconnected pass to the remote removeListener.
   */
  private ServiceListener.Stub serviceListener;
  private Context context = null;
  /**
   * The same list instance is handed to the service listener, and every access on either side
   * synchronizes on it.
   */
  private ArrayList<LoginListener> loginListeners = null;
  private HandlerThread handlerThread;
  private AuthenticatorBroadcastReceiver receiver;
  private AuthenticatorServiceConnection serviceConnection;

  public Authenticator(Context context)
    throws AAAServiceException
  {
    this.context = context;
    this.loginListeners = new ArrayList();
    this.serviceListener = new AuthenticatorServiceListener(this.loginListeners);
    this.serviceConnection = new AuthenticatorServiceConnection(this.serviceListener);
    // Broadcasts are delivered on this thread rather than the caller's looper, so onReceive can
    // still run while the constructor blocks in waitForPackageName, even when it is called on the
    // main thread.
    this.handlerThread = new HandlerThread("handlerThread");
    this.handlerThread.start();
    Handler handler = new Handler(this.handlerThread.getLooper());

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.velralio.intent.action.AAA_APPLICATION_PACKAGE_NAME");
    this.receiver = new AuthenticatorBroadcastReceiver();
    context.registerReceiver(this.receiver, filter, null, handler);

    // Holds whatever the receiver stored by the timeout, which is its initial value if no
    // broadcast arrived.
    String packageName = this.receiver.waitForPackageName();
    Intent intent = new Intent("clientAPI");
    intent.setClassName(packageName, "com.velralio.auth.provider.AAAService");

    // The && short-circuits, so bindService runs only for a package holding the permission; flag 1
    // is Context.BIND_AUTO_CREATE. On either failure, close releases the receiver and thread
    // before the exception is thrown.
    boolean bound = context.getPackageManager().checkPermission(PROVIDER_PERMISSION, packageName) == PackageManager.PERMISSION_GRANTED
      && context.bindService(intent, this.serviceConnection, 1);
    if (!bound)
    {
      close();
      throw new AAAServiceException("AAA Provider is not available");
    }
  }

  public void addListener(LoginListener listener)
  {
    Log.i(TAG, "addListener() called.");
    synchronized (this.loginListeners)
    {
      if (listener != null)
        this.loginListeners.add(listener);
    }
  }

  public void removeListener(LoginListener listener)
  {
    synchronized (this.loginListeners)
    {
      if (listener != null)
        this.loginListeners.remove(listener);
    }
  }

  public void removeAllListeners()
  {
    synchronized (this.loginListeners)
    {
      this.loginListeners.clear();
    }
  }

  /**
   * The remote listener is removed before unbinding, while the binder is still usable. Each remote
   * step catches Throwable so local cleanup still runs. Call this once: a second call reaches
   * clear() on the nulled list.
   */
  public void close()
  {
    try
    {
      if ((this.serviceConnection.getAaaServiceClientApi() != null) && (this.serviceListener != null))
        this.serviceConnection.getAaaServiceClientApi().removeListener(this.serviceListener.getId());
    }
    catch (Throwable e)
    {
      Log.w(TAG, "Failed to remove listener", e);
    }
    try
    {
      if (this.serviceConnection != null)
        this.context.unbindService(this.serviceConnection);
    }
    catch (Throwable e)
    {
      Log.w(TAG, "Failed to unbind from the service", e);
    }
    if (this.receiver != null)
    {
      this.context.unregisterReceiver(this.receiver);
      this.receiver = null;
    }
    if (this.handlerThread != null)
    {
      this.handlerThread.quit();
      this.handlerThread = null;
    }
    this.loginListeners.clear();
    this.loginListeners = null;
    this.serviceConnection = null;
    this.serviceListener = null;
    this.context = null;
    Log.i(TAG, "Authenticator destroyed.");
  }

  /**
   * Returns null both when the service is not yet connected and when the provider has no user;
   * remote exceptions propagate to the caller.
   */
  public Hashtable<String, Object> getUser()
    throws Exception
  {
    if (this.serviceConnection.getAaaServiceClientApi() != null)
    {
      User user = this.serviceConnection.getAaaServiceClientApi().getUser();
      if (user != null)
        return user.asHashtable();
    }
    return null;
  }

  public Hashtable<String, Object> getCredentialInfo()
    throws Exception
  {
    if (this.serviceConnection.getAaaServiceClientApi() != null)
    {
      Credential credential = this.serviceConnection.getAaaServiceClientApi().getUserCredential();
      if (credential != null)
        return credential.asHashtable();
    }
    return null;
  }

  public X509Certificate getCertificate()
    throws Exception
  {
    byte[] certificate;
    if (this.serviceConnection.getAaaServiceClientApi() != null)
    {
      certificate = this.serviceConnection.getAaaServiceClientApi().getCertificate("");
      // A null or zero-length reply yields null instead of reaching the certificate parser.
      if ((certificate != null) && (certificate.length > 0))
      {
        ByteArrayInputStream stream = new ByteArrayInputStream(certificate);
        return toX509CertificateReturnValue(stream);
      }
    }
    return null;
  }

  public byte[] sign(byte[] data)
    throws Exception
  {
    byte[] empty = new byte[0];
    // Not connected, null data or zero-length data all return the empty array, so callers get an
    // empty result rather than an exception.
    if ((this.serviceConnection.getAaaServiceClientApi() != null) && (data != null) && (data.length > 0))
    {
      return this.serviceConnection.getAaaServiceClientApi().sign(data);
    }
    return empty;
  }

  private X509Certificate toX509CertificateReturnValue(InputStream stream)
    throws IOException, CertificateException
  {
    CertificateFactory factory = CertificateFactory.getInstance("X.509");
    X509Certificate certificate = (X509Certificate)factory.generateCertificate(stream);
    return certificate;
  }

  public static int debugThreads()
  {
    // Thread.activeCount estimates live threads in the caller's thread group, which shows whether
    // close has quit the handler thread.
    return Thread.activeCount();
  }

  private static final class AuthenticatorBroadcastReceiver extends BroadcastReceiver
  {
    private final Object monitor = new Object();
    private static final long MAX_SLEEP_TIME = 2000L;
    private static final long SLEEP_TIME = 100L;
    /**
     * Written by onReceive on the handler thread and read by waitForPackageName on the
     * constructor's thread.
     */
    private String aaaApplicationPackageName = "";

    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      Log.i("Receiver", "Broadcast received: " + action);
      if (action.equals("com.velralio.intent.action.AAA_APPLICATION_PACKAGE_NAME"))
      {
        Bundle extras = intent.getExtras();
        this.aaaApplicationPackageName = extras.getString("applicationPackageName");
      }
      // The waiter is only woken once a non-empty name has been stored; other broadcasts leave it
      // polling.
      if (!this.aaaApplicationPackageName.equals(""))
        synchronized (this.monitor)
        {
          this.monitor.notify();
        }
    }

    // Polls for the provider package name broadcast, giving up after about two seconds.
    public String waitForPackageName()
    {
      synchronized (this.monitor)
      {
        // The counter starts at 100 and grows by 100 per wait, so the loop waits at 100, 200 …
        // 1900, which is 19 waits or about 1.9 s at most. A notify ends the current wait early. An
        // interrupt skips the increment, so it does not count toward the limit.
        long waited = 100L;
        while ((this.aaaApplicationPackageName.equalsIgnoreCase("")) && (waited < 2000L))
        {
          try
          {
            this.monitor.wait(100L);
            waited += 100L;
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
      return this.aaaApplicationPackageName;
    }
  }

  private static final class AuthenticatorServiceListener extends ServiceListener.Stub
  {
    /**
     * The process id, so every Authenticator in one process presents the same id to the provider.
     */
    private final int id = android.os.Process.myPid();
    private final ArrayList<LoginListener> loginListeners;

    public AuthenticatorServiceListener(ArrayList<LoginListener> loginListeners)
    {
      this.loginListeners = loginListeners;
    }

    public int getId()
      throws RemoteException
    {
      return this.id;
    }

    /**
     * Invoked by the provider on a binder thread. The list lock is held while each callback runs,
     * so addListener and removeListener on other threads wait until all listeners return.
     */
    public void login(String loginInfo)
      throws RemoteException
    {
      synchronized (this.loginListeners)
      {
        for (LoginListener listener : this.loginListeners)
          listener.login(loginInfo);
      }
    }

    public void logout()
      throws RemoteException
    {
      synchronized (this.loginListeners)
      {
        for (LoginListener listener : this.loginListeners)
          listener.logout();
      }
    }
  }

  private static final class AuthenticatorServiceConnection
    implements ServiceConnection
  {
    private final ServiceListener.Stub serviceListener;
    private AAAServiceClientApi aaaServiceClientApi = null;

    public AuthenticatorServiceConnection(ServiceListener.Stub serviceListener)
    {
      this.serviceListener = serviceListener;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
      Log.i(Authenticator.TAG, "Service connection established");
      // Until this runs, and after onServiceDisconnected clears it, the getters and sign take
      // their not-connected path.
      this.aaaServiceClientApi = AAAServiceClientApi.Stub.asInterface(binder);
      try
      {
        // A failed registration is only logged; the API stays set, so calls still work but no
        // login or logout events arrive.
        this.aaaServiceClientApi.addListener(this.serviceListener);
      }
      catch (RemoteException e)
      {
        Log.w(Authenticator.TAG, "Failed to register Service Listener.", e);
      }
    }

    public void onServiceDisconnected(ComponentName name)
    {
      Log.i(Authenticator.TAG, "Service connection closed");
      try
      {
        // The remote process may already be gone, so a failure here is logged and the reference is
        // cleared regardless.
        this.aaaServiceClientApi.removeListener(this.serviceListener.getId());
      }
      catch (RemoteException e)
      {
        Log.w(Authenticator.TAG, "Failed to unregister Service Listener.", e);
      }
      this.aaaServiceClientApi = null;
    }

    public AAAServiceClientApi getAaaServiceClientApi()
    {
      return this.aaaServiceClientApi;
    }
  }
}
