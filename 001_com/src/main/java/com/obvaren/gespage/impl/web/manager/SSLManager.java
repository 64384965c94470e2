/*
 * Acts as a process-wide X509 trust manager that passes every certificate check to the platform's
 * default trust manager, which it builds lazily on first use and then caches. getInstance hands
 * out the one shared instance, and every check method goes through getDefaultTrustManager. The
 * check methods turn the checked CertificateException into an unchecked IllegalArgumentException,
 * while the is*Trusted variants turn the outcome into a boolean. The SSLContext field is only
 * stored and returned for callers; nothing in this class builds or reads it.
 */
package com.obvaren.gespage.impl.web.manager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SSLManager
    implements X509TrustManager
{

    /**
     * Stays null until setSslContext is called; the constructor sets it to null explicitly.
     */
    private SSLContext sslContext;

    /**
     * Cached delegate; it is assigned only when an X509TrustManager is found, so a failed lookup
     * leaves it null and the next call tries again.
     */
    private X509TrustManager defaultTrustManager;

    private SSLManager()
    {
        sslContext = null;
    }

    /**
     * The holder class is initialised on the first call, and JVM class initialisation guarantees
     * that only one SSLManager is ever created, with no locking here.
     */
    public static SSLManager getInstance()
    {
        return SSLManager.SSLManagerHolder.instance;
    }

    public SSLContext getSslContext()
    {
        return sslContext;
    }

    public void setSslContext(SSLContext pSslContext)
    {
        sslContext = pSslContext;
    }

    /**
     * Synchronized so that concurrent first calls do not each build a factory. Passing a null
     * KeyStore to init makes the factory use the platform's default trust store, and the first
     * X509TrustManager it returns is the one kept.
     */
    private synchronized X509TrustManager getDefaultTrustManager()
    {
        if (defaultTrustManager == null)
        {
            try
            {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers())
                {
                    if (trustManager instanceof X509TrustManager)
                    {
                        defaultTrustManager = (X509TrustManager) trustManager;
                        break;
                    }
                }
            }
            catch (GeneralSecurityException e)
            {
                throw new IllegalStateException(e);
            }
            if (defaultTrustManager == null)
            {
                throw new IllegalStateException("No X509TrustManager available");
            }
        }
        return defaultTrustManager;
    }

    /**
     * This override declares no checked exception, so a rejected chain is rethrown as
     * IllegalArgumentException with the CertificateException attached as its cause.
     */
    public void checkClientTrusted(java.security.cert.X509Certificate certificates[], String s)
    {
        try
        {
            getDefaultTrustManager().checkClientTrusted(certificates, s);
        }
        catch (CertificateException e)
        {
            throw new IllegalArgumentException("Certificate chain not trusted", e);
        }
    }

    public void checkServerTrusted(java.security.cert.X509Certificate certificates[], String s)
    {
        try
        {
            getDefaultTrustManager().checkServerTrusted(certificates, s);
        }
        catch (CertificateException e)
        {
            throw new IllegalArgumentException("Certificate chain not trusted", e);
        }
    }

    public java.security.cert.X509Certificate[] getAcceptedIssuers()
    {
        return getDefaultTrustManager().getAcceptedIssuers();
    }

    /**
     * Uses the fixed auth type "UNKNOWN" and returns false on either exception type. An
     * IllegalStateException from building the delegate is not caught and still propagates.
     */
    public boolean isClientTrusted(java.security.cert.X509Certificate certificates[])
    {
        try
        {
            getDefaultTrustManager().checkClientTrusted(certificates, "UNKNOWN");
            return true;
        }
        catch (CertificateException e)
        {
            return false;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    /**
     * Same mapping as isClientTrusted, but for server chains.
     */
    public boolean isServerTrusted(java.security.cert.X509Certificate certificates[])
    {
        try
        {
            getDefaultTrustManager().checkServerTrusted(certificates, "UNKNOWN");
            return true;
        }
        catch (CertificateException e)
        {
            return false;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    private static class SSLManagerHolder
    {

        private static final SSLManager instance = new SSLManager();

        private SSLManagerHolder()
        {
        }

    }

}
