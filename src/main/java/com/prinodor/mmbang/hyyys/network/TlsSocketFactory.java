/*
 * Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, initialized with
 * DefaultTrustManager so that server certificates are checked against the platform trust store.
 * The parent constructor runs first with the given keystore. The field initializer then creates
 * the context, and the constructor body sets it up before any socket is made.
 */
package com.prinodor.mmbang.hyyys.network;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TlsSocketFactory(KeyStore keystore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        super(keystore);

        DefaultTrustManager tm = new DefaultTrustManager(this);
        // No key managers are given, so no client certificate is offered; a null SecureRandom
        // selects the default source.
        sslContext.init(null, new TrustManager[] { tm }, null);
    }

    @Override
    public final Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {

        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }
}
