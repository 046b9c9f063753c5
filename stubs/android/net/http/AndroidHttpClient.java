/*
 * Stand-in for android.net.http.AndroidHttpClient, the HTTP client class that the Android SDK no
 * longer ships (it is not in SDK 35). Only the members the app calls are here; the requests are
 * handed on to Apache httpclient 4.5 (org.apache.http).
 * Callers: com.mitavik.mobile.bcr.DownloadService and com.mitavik.mobile.bcr.sevices.DownloadService
 * (newInstance(String), execute(HttpGet), close()).
 *
 * Things to know:
 * - The SDK jar (android-all) and the Android framework still carry old copies of a few
 *   org.apache.http classes (conn.ssl.*HostnameVerifier, conn.ssl.SSLSocketFactory,
 *   conn.ConnectTimeoutException, params.*). When they come first on the class path they hide
 *   httpclient's copies, and httpclient's SSLConnectionSocketFactory then fails in its static
 *   initialiser (NoSuchFieldError: INSTANCE). So this class registers its own socket factories
 *   (plain and TLS, built on javax.net) and never touches SSLConnectionSocketFactory. A connect
 *   timeout becomes a ConnectTimeoutException made with the (String) constructor, which both
 *   copies of that class have.
 * - Responses are handed back as they come. Nothing is decompressed: callers that send
 *   "Accept-Encoding: gzip" get the encoded bytes, so byte offsets match what they send in
 *   "Range".
 * - Cookies are handled within one instance only. Redirects are followed.
 */
package android.net.http;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class AndroidHttpClient {

    /** Connect, read and pool-wait timeout in milliseconds. */
    private static final int TIMEOUT_MS = 60 * 1000;

    private final CloseableHttpClient client;

    private AndroidHttpClient(String userAgent) {
        Registry<ConnectionSocketFactory> schemes = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new PlainSockets())
                .register("https", new TlsSockets())
                .build();
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS)
                .setConnectionRequestTimeout(TIMEOUT_MS)
                .build();
        client = HttpClientBuilder.create()
                .setConnectionManager(new PoolingHttpClientConnectionManager(schemes))
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .setDefaultCookieStore(new BasicCookieStore())
                .disableContentCompression()
                .build();
    }

    /** Makes a client that sends {@code userAgent} in the User-Agent header. */
    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** As {@link #newInstance(String)}; the context is not needed by this stand-in. */
    public static AndroidHttpClient newInstance(String userAgent, Context context) {
        return new AndroidHttpClient(userAgent);
    }

    /**
     * Sends the request and returns the response. Its entity stays open until the caller closes
     * its content stream or this client.
     */
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** Releases the connections. Does not throw; a failed close has nothing left to clean up. */
    public void close() {
        try {
            client.close();
        } catch (IOException ignored) {
            // the pool is shut down either way
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // the connect already failed; that error is what the caller gets
        }
    }

    /** Connects {@code socket}; a timeout is reported as ConnectTimeoutException(String). */
    @SuppressWarnings("deprecation") // the SDK's copy of ConnectTimeoutException is marked deprecated
    private static void connect(Socket socket, HttpHost host, InetSocketAddress remote,
                                InetSocketAddress local, int timeoutMs) throws IOException {
        try {
            if (local != null) {
                socket.bind(local);
            }
            socket.connect(remote, timeoutMs);
        } catch (SocketTimeoutException e) {
            closeQuietly(socket);
            org.apache.http.conn.ConnectTimeoutException timeout =
                    new org.apache.http.conn.ConnectTimeoutException("Connect to " + host + " (" + remote + ") timed out");
            timeout.initCause(e);
            throw timeout;
        } catch (IOException e) {
            closeQuietly(socket);
            throw e;
        }
    }

    /** Plain TCP sockets for "http". */
    private static final class PlainSockets implements ConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                                    InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                                    HttpContext context) throws IOException {
            Socket s = socket != null ? socket : createSocket(context);
            connect(s, host, remoteAddress, localAddress, connectTimeout);
            return s;
        }
    }

    /** TLS over the platform's default SSLSocketFactory for "https". It checks the host name. */
    private static final class TlsSockets implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host,
                                    InetSocketAddress remoteAddress, InetSocketAddress localAddress,
                                    HttpContext context) throws IOException {
            Socket s = socket != null ? socket : createSocket(context);
            connect(s, host, remoteAddress, localAddress, connectTimeout);
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).startHandshake();
                return s;
            }
            try {
                return createLayeredSocket(s, host.getHostName(), remoteAddress.getPort(), context);
            } catch (IOException e) {
                closeQuietly(s);
                throw e;
            }
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context)
                throws IOException {
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            ssl.startHandshake();
            return ssl;
        }
    }
}
