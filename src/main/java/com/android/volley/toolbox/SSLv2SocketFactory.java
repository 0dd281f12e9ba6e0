/*
 * Wraps a TLS SSLContext so that each socket it creates has only the protocols in useProtocols
 * enabled. The constructor builds and initializes the context once and caches its socket factory
 * for the cipher-suite queries. Each createSocket overload asks the context for its factory,
 * creates the SSLSocket, and restricts its protocols before returning it. Any exception is passed
 * on unchanged through rethrow, including checked IOExceptions that the overrides do not declare.
 */
package com.android.volley.toolbox;

import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLv2SocketFactory extends SSLSocketFactory {
    private SSLContext context;
    private SSLSocketFactory internalSSLSocketFactory;
    /**
     * Defaults to TLSv1.1 and TLSv1.2. The field is public and read at each socket creation, so a
     * change affects only sockets created afterwards.
     */
    public String[] useProtocols = { "TLSv1.1", "TLSv1.2" };

    public SSLv2SocketFactory(String[] useProtocols) {
        try {
            this.context = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the installed providers' defaults.
            this.context.init(null, null, new SecureRandom());

            this.internalSSLSocketFactory = this.context.getSocketFactory();
            // A null argument keeps the default protocol list, and a non-null array replaces it as
            // given.
            if (useProtocols != null){
                this.useProtocols = useProtocols;
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) {
        try {
            SSLSocket sslSocket = (SSLSocket) this.context.getSocketFactory().createSocket(socket, host, port, autoClose);
            // setEnabledProtocols throws IllegalArgumentException for a protocol name the socket
            // does not support, and that exception reaches the caller through rethrow.
            sslSocket.setEnabledProtocols(this.useProtocols);
            return sslSocket;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return this.internalSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return this.internalSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) {
        try {
            SSLSocket socket = (SSLSocket) this.context.getSocketFactory().createSocket(host, port);
            socket.setEnabledProtocols(this.useProtocols);
            return socket;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
        try {
            SSLSocket sslSocket = (SSLSocket) this.context.getSocketFactory().createSocket(host, port, localHost, localPort);
            sslSocket.setEnabledProtocols(this.useProtocols);
            return sslSocket;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public Socket createSocket(InetAddress address, int port) {
        try {
            SSLSocket sslSocket = (SSLSocket) this.context.getSocketFactory().createSocket(address, port);
            sslSocket.setEnabledProtocols(this.useProtocols);
            return sslSocket;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
        try {
            SSLSocket sslSocket = (SSLSocket) this.context.getSocketFactory().createSocket(address, port, localAddress, localPort);
            sslSocket.setEnabledProtocols(this.useProtocols);
            return sslSocket;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at runtime and the original throwable
        // propagates. No value is ever returned; the RuntimeException return type only lets
        // callers write throw rethrow(...).
        throw (T) thrown;
    }
}
