package com.evladex.alioclient.socket;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.log4j.Logger;

/**
 * One connection, with an EUC-KR line reader for input and a raw byte writer for output.
 */
public class AlioSocket {
	
    private Socket socket;
    private int timeout;

    public static final int SOCKET_TIMEOUT = 30; //seconds

    private Logger log;
    private DataOutputStream outputStream;
    private BufferedReader inputStream;
    private String ip;
    private int port;
    
    public AlioSocket(String ip, int port, Logger log) {
        this.ip = ip;
        this.port = port;
        this.log = log;
    }

    /**
     * Connects to the server.
     * @param use_ssl true for an SSL connection, false for a plain one
     * @throws NoSuchAlgorithmException
     *             if the SSL context cannot be created
     * @throws KeyManagementException
     *             if the SSL context cannot be initialized
     * @throws IOException
     *             on connection failure
     */
    public void connect(boolean use_ssl) throws NoSuchAlgorithmException, KeyManagementException, IOException 
    { 
        try {
            if(use_ssl){
                // Passing null key and trust managers makes the context use the JVM's default
                // managers.
                SSLContext sc = SSLContext.getInstance("SSL");
                sc.init(null, null, new java.security.SecureRandom());

                SSLSocketFactory sslsocketfactory = sc.getSocketFactory();
                SSLSocket sslSocket = (SSLSocket) sslsocketfactory.createSocket(this.ip, this.port);
                // server host name is checked against the certificate before the handshake
                SSLParameters sslParameters = sslSocket.getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                sslSocket.setSSLParameters(sslParameters);
                socket = sslSocket;
            }else{
                // A reconnect over a plain socket closes the previous one first.
                if(socket != null){
                    socket.close();
                }

                socket = new Socket(this.ip, this.port);
            }
			
            // 30 seconds becomes 30000 ms; a read that waits longer throws SocketTimeoutException.
            timeout = SOCKET_TIMEOUT * 1000;	
            socket.setSoTimeout(timeout);

            // Replies are decoded as EUC-KR, the same charset the converter uses to count packet
            // lengths.
            inputStream = new BufferedReader(new InputStreamReader(socket.getInputStream(), "EUC-KR"));
            outputStream = new DataOutputStream(socket.getOutputStream());

            log.info("Connect To Socket. IP ["+this.ip + "] PORT [" + this.port + "] ");
        } catch (NoSuchAlgorithmException e) {
            throw e;
        } catch (KeyManagementException e) {
            throw e;
        } catch (UnknownHostException e) {
            // socket may still point at a previous connection if creation failed; it is closed in
            // either case before rethrowing.
            if(socket != null){
                socket.close();
            }
            throw e;
        } catch (IOException  e) {
            if(socket != null){
                socket.close();
            }
            throw e;
        }
    }

    /**
     * Closes the streams and the socket.
     * @throws IOException
     *             on close failure
     */	
    public void disconnect() throws IOException 
    { 
        // Each null check lets disconnect run even before connect has completed.
        if(inputStream != null)
            inputStream.close();
        if(outputStream != null)
            outputStream.close();
        if(socket != null)
            socket.close();

        log.info("Disconnect To Socket. IP ["+this.ip + "] PORT [" + this.port + "]");
    }
	
    /**
     * Writes the bytes and flushes.
     * @param b bytes to send
     * @throws IOException
     *             on write failure
     */	
    public void write(byte[] b) throws IOException 
    {
        // Bytes go out unchanged, so the caller chooses the charset.
        outputStream.write(b);
        outputStream.flush();
    }
    
    
    /**
     * Reads up to len characters.
     * @param len number of characters to read
     * @return the read text, or null at end of stream
     * @throws IOException
     *             on read failure or negative length
     */	
    public String read(int len) throws IOException 
    { 
        String value = null;

        // A length of zero gives an empty string, not null.
        if(len < 0) {
            throw new IOException("Socket Read Length < 0.");
        }else{
            char[] cbuf = new char[len];
            int read = 0;
            int temp = 0;
            // one read may return fewer characters than len, so it is repeated until len
            while (read < len && (temp = inputStream.read(cbuf, read, len - read)) != -1) {
                read += temp;
            }
            if (temp != -1) {
                value = new String(cbuf, 0, len);
            }
        }
        
        return value;
    }
	
    /**
     * @return the socket
     */
    public Socket getSocket() {
        return socket;
    }
}
