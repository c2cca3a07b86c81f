/*
 * An HttpCore server thread that accepts connections on its port and hands each one to a daemon
 * worker thread. Each worker serves keep-alive requests through a shared HttpService whose
 * registry routes the browse, upload and remote-app URL patterns to their handlers. Open
 * connections are tracked in a locked list so close() can shut them all down. Closing the server
 * socket makes the blocked accept throw, which ends run, and workers remove their own connection
 * when they stop.
 */
package com.ixsavo;

import android.app.Application;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

/**
 * the http server on Config.PORT: the web page, file upload and app push
 */
public class WebServer extends Thread {

    private int port;
    /**
     * Volatile because close() is called from other threads while run() reads it.
     */
    private volatile boolean isLoop;
    private ServerSocket serverSocket;
    private HttpParams params;
    private HttpService httpService;
    private RemoteAppOnClickHandler remoteAppOnClickHandler;
    /**
     * Shared by the accept loop, the workers and close(); every access holds its monitor.
     */
    private final List<DefaultHttpServerConnection> connections = new ArrayList<DefaultHttpServerConnection>();

    public WebServer(Application app, int port) {
        this.port = port;
        remoteAppOnClickHandler = new RemoteAppOnClickHandler(app);

        params = new BasicHttpParams();
        // The 30-second socket timeout ends an idle keep-alive connection's worker with an
        // IOException.
        params.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 30000)
                .setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, Config.BUFFER_LENGTH)
                .setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true)
                .setParameter(CoreProtocolPNames.ORIGIN_SERVER, "WebServer/1.1");

        // These interceptors add the Date, Server, content length or chunking, and Connection
        // headers to every response.
        BasicHttpProcessor processor = new BasicHttpProcessor();
        processor.addInterceptor(new ResponseDate());
        processor.addInterceptor(new ResponseServer());
        processor.addInterceptor(new ResponseContent());
        processor.addInterceptor(new ResponseConnControl());

        HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
        registry.register(UrlPattern.BROWSE, new CommonHandler(app));
        registry.register(UrlPattern.UPLOAD, new FileUpHandler());
        registry.register(UrlPattern.REMOTE_APPS, remoteAppOnClickHandler);

        // The default reuse strategy keeps a connection open when the request and response allow
        // it, which keeps the worker's loop going.
        httpService = new HttpService(processor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
        httpService.setParams(params);
        httpService.setHandlerResolver(registry);
    }

    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(port);
            // isLoop turns true only after the port binds, so an exception from binding, or from
            // accept after close(), goes unprinted.
            isLoop = true;
            while (isLoop) {
                Socket socket = serverSocket.accept();
                DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                conn.bind(socket, params);
                synchronized (connections) {
                    connections.add(conn);
                }
                // Daemon workers do not keep the process alive.
                Thread t = new WorkerThread(conn);
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            if (isLoop)
                e.printStackTrace();
        } finally {
            isLoop = false;
            // Runs close() on every exit so the connections are shut down even after an accept
            // error.
            close();
        }
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void close() {
        // Cleared first so that the exception the closing socket causes in accept is not printed.
        isLoop = false;
        try {
            if (serverSocket != null)
                serverSocket.close();
            // kept-alive connections end with the server
            synchronized (connections) {
                for (DefaultHttpServerConnection conn : connections)
                    conn.shutdown();
                connections.clear();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public RemoteAppOnClickHandler getRemoteAppOnClickHandler() {
        return remoteAppOnClickHandler;
    }

    /**
     * serves one connection until the client closes it (keep-alive)
     */
    private class WorkerThread extends Thread {

        private DefaultHttpServerConnection conn;

        WorkerThread(DefaultHttpServerConnection conn) {
            this.conn = conn;
        }

        @Override
        public void run() {
            try {
                // A fresh context per request keeps per-request attributes apart.
                while (!Thread.interrupted() && conn.isOpen()) {
                    httpService.handleRequest(conn, new BasicHttpContext());
                }
            } catch (IOException e) {
                // closed by the client or timed out
            } catch (HttpException e) {
                e.printStackTrace();
            } finally {
                synchronized (connections) {
                    // Runs on every exit, including the IOException that close() causes by
                    // shutting this connection down.
                    connections.remove(conn);
                }
                try {
                    conn.shutdown();
                } catch (IOException e) {
                }
            }
        }
    }
}
