/*
 * Wraps the platform's default X509 trust manager so that TlsSocketFactory can install it in its
 * own SSLContext. The constructor looks up that trust manager once, and every later certificate
 * check is passed straight to it, so acceptance matches the device's default trust store.
 */
package com.prinodor.mmbang.hyyys.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Delegates certificate checks to the platform's default trust manager.
 */
final class DefaultTrustManager implements X509TrustManager {
    final TlsSocketFactory owner;
    private final X509TrustManager platformTrustManager;

    DefaultTrustManager(TlsSocketFactory owner) throws NoSuchAlgorithmException, KeyStoreException {
        this.owner = owner;
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory load the platform's default trust anchors
        // instead of a caller-supplied set.
        factory.init((KeyStore) null);
        X509TrustManager found = null;
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        // Construction fails instead of leaving the delegate null, so the three check methods
        // below can call it without a null test.
        if (found == null) {
            throw new KeyStoreException("No X509TrustManager available");
        }
        platformTrustManager = found;
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platformTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return platformTrustManager.getAcceptedIssuers();
    }
}
