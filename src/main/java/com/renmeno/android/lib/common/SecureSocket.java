/*
 * Client side of a TLS connection with blocking, fixed-length reads and writes. connect opens the
 * socket with a 60 second connect timeout and checks the server's host name against the session
 * with the platform's default verifier. Only after that check does it set up the data streams and
 * mark the socket connected. The c flag records whether the connection is usable: read and write
 * clear it on failure, close clears it first, and both read and write use it to decide whether an
 * I/O error is reported or a timeout retried.
 */
package com.renmeno.android.lib.common;

import android.support.v7.Log2;
import android.support.v7.AppException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** A TLS Socket using SSLSocket */
public final class SecureSocket {
    private Socket s = null;
    private DataInputStream i = null;
    private DataOutputStream o = null;
    private boolean c = false;

    public final void connect(String host, int port) throws AppException {
        if (Log2.isDebugEnabled()) Log2.info("socket connect: " + host + ":" + port);
        
        try {
            s = SSLSocketFactory.getDefault().createSocket();
            s.connect(new InetSocketAddress(host, port), 60000);
            // getSession runs the TLS handshake if it has not yet happened, so certificate errors
            // surface here and land in the catch below.
            SSLSession se = ((SSLSocket) s).getSession();
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, se))
                throw new AppException("SSL host verification failed. Expected " + host + " actual host name " + se.getPeerPrincipal());
            s.setTcpNoDelay(true);
            i = new DataInputStream(s.getInputStream());
            o = new DataOutputStream(s.getOutputStream());
            c = true;
        } catch (Exception x) {
            x.printStackTrace();
            Log2.error("socket connection failed " + host + ":" + port, x);
            throw new AppException("connection failed");
        }
    }

    public final void close() {
        // c is cleared first, so a read blocked in another thread fails without logging once its
        // stream is closed.
        c = false;
        try {
            if (i != null) {
                i.close();
                i = null;
            }
            if (o != null) {
                o.close();
                o = null;
            }
            if (s != null) {
                s.close();
                s = null;
            }
        } catch (IOException x) {
            Log2.error("close", x);
        }
    }

    /**
     * Blocks until exactly l bytes fill b from offset 0; l must not exceed b.length. End of stream
     * throws. Timeouts are retried while connected; after close, an error ends the read.
     */
    public final void read(byte[] b, int l) throws AppException {
        int a = 0;
        do {
            try {
                int n = i.read(b, a, l - a);
                if (n < 0) throw new AppException("read returned " + n);
                a += n;
            } catch (IOException x) {
                if (!c) throw new AppException(x.toString());
                if (x instanceof SocketTimeoutException) continue;
                c = false;
                Log2.error("recv", x);
                throw new AppException(x.toString());
            }
        } while (a < l);
    }

    public final void write(byte[] b, int l) throws AppException {
        try {
            o.write(b, 0, l);
        } catch (Exception x) {
            // Once disconnected, write errors are ignored and the call returns as if the bytes
            // were sent.
            if (c) {
                c = false;
                Log2.error("send", x);
                throw new AppException(x.toString());
            }
        }
    }

    public final boolean isConnected() {
        return c;
    }

    public final void setKeepAlive() {
        try {
            if (s != null) s.setKeepAlive(true);
        } catch (SocketException x) {
            Log2.error("setKeepAlive", x);
        }
    }
    
    public final void setSoTimeout() {
        try {
            // With this 60 second timeout set, read retries each timeout while c is true, so a
            // silent peer keeps a read blocked until close.
            if (s != null) s.setSoTimeout(60000);
        } catch (SocketException x) {
            Log2.error("setKeepAlive", x);
        }
    }
}
