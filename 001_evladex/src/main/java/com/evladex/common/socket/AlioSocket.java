/*
 * Wraps one plain TCP or TLS client connection to a fixed ip and port, sending raw bytes and
 * reading fixed-length strings. connect must run first to build the socket and its data streams.
 * setTimeout must then run before write or read, because both stamp a start time on the timeout
 * job it creates and clear the job's start flag when the transfer ends. That job is given the same
 * socket, and disconnect cancels its timer before closing the socket.
 */
package com.evladex.common.socket;

import ch.qos.logback.classic.Logger;

import com.evladex.common.AlioDefine;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Timer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.joda.time.DateTime;

public class AlioSocket {
    private String ip;
    private int port;

    private Socket socket;

    private DataOutputStream outputStream;
    private DataInputStream inputStream;
    private Timer socketTimeoutCheckTimer = null;
    private SocketTimeoutTimer socketTimeoutCheckJob = null;
    private Logger log;
    private int timeout;

    public static final int SOCKET_TIMEOUT = 30;
    private boolean connected;

    public AlioSocket(String ip, int port, Logger log) {
        this.ip = ip;
        this.port = port;
        this.log = log;
    }


    public void connect(boolean use_ssl) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        try {
            if (use_ssl) {
                SSLContext sc = SSLContext.getInstance("SSL");
                // default trust managers: server certificates are verified
                sc.init(null, null, new SecureRandom());

                SSLSocketFactory sslsocketfactory = sc.getSocketFactory();

                // The socket is created unconnected, so the shared connect call below, with its
                // timeout, serves both plain and TLS sockets.
                SSLSocket sslSocket = (SSLSocket) sslsocketfactory.createSocket();
                // server host name is checked against the certificate
                SSLParameters sslParameters = sslSocket.getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(sslParameters);

                socket = sslSocket;
            } else {

                // A socket left from an earlier connect is closed before a new one replaces it.
                if (socket != null) {
                    socket.close();
                }

                socket = new Socket();
            }

            // 30000 ms bounds both the connect attempt and each blocking read, which then throws a
            // SocketTimeoutException.
            this.timeout = 30000;
            socket.setSoTimeout(this.timeout);
            socket.connect(new InetSocketAddress(ip, port), this.timeout);
            inputStream = new DataInputStream(socket.getInputStream());
            outputStream = new DataOutputStream(socket.getOutputStream());

            log.info("Connect To Socket. IP [" + ip + "] PORT [" + port + "] ");
        } catch (IOException e) {
            // On failure the half-opened socket is closed and the exception rethrown, so connected
            // is not set.
            if (socket != null) {
                socket.close();
            }
            throw e;
        }

        // Reached only when the connect and the stream setup have both succeeded.
        connected = true;
    }

    public void disconnect() throws IOException {
        if (socketTimeoutCheckTimer != null)
            socketTimeoutCheckTimer.cancel();

        if (socket != null)
            socket.close();

        log.info("Disconnect To Socket. IP [" + ip + "] PORT [" + port + "]");
    }

    /**
     * Needs setTimeout to have run first. The start time is stamped before sending, and the start
     * flag is cleared only after the bytes are flushed.
     */
    public void write(byte[] b) throws IOException {
        socketTimeoutCheckJob.setStartTime(new DateTime());

        outputStream.write(b);
        outputStream.flush();

        socketTimeoutCheckJob.setStart_flag(false);
    }

    /**
     * Blocks until exactly len bytes arrive, then decodes them with AlioDefine.SYSTEM_CHARSET. A
     * negative len is rejected, and len 0 returns an empty string after one zero-length read.
     */
    public String read(int len) throws IOException {
        if (len < 0) {
            throw new IOException("Socket Read Length < 0.");
        }

        socketTimeoutCheckJob.setStartTime(new DateTime());

        byte[] cbuf = new byte[len];
        int read = 0;
        int offset = 0;
        int temp = 0;

        do {
            // A read may return fewer bytes than asked. For len 10, a first read of 4 makes the
            // next read fill cbuf from index 4 for 6 bytes.
            temp = inputStream.read(cbuf, offset + read, len - read);
            // -1 means the peer closed the stream before len bytes arrived.
            if (temp == -1) {
                throw new IOException("Already Socket Closed.");
            }

            read += temp;
        } while (read < len);

        socketTimeoutCheckJob.setStart_flag(false);

        return new String(cbuf, 0, len, AlioDefine.SYSTEM_CHARSET);
    }

    public void setTimeout(int sessionTimeout) {
        // The daemon timer is named after the calling thread and won't keep the JVM alive. The job
        // watches this socket with sessionTimeout, running immediately and then every 1000 ms.
        this.socketTimeoutCheckTimer = new Timer(Thread.currentThread().getName(), true);
        this.socketTimeoutCheckJob = new SocketTimeoutTimer(this.socket, sessionTimeout, this.log);
        this.socketTimeoutCheckTimer.schedule(this.socketTimeoutCheckJob, 0, 1000);
    }
    
    public Socket getSocket() {
        return this.socket;
    }

    public boolean isConnected() {
        return this.connected;
    }
}
