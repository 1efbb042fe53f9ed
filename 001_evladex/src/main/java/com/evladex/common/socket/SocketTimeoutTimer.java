package com.evladex.common.socket;

import ch.qos.logback.classic.Logger;

import com.evladex.common.AlioUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * Runs every second on AlioSocket's timer. A write or read stamps the start time and raises the
 * flag; when that call has not returned after sessionTimeout seconds, the socket is closed, so the
 * blocked call ends with an IOException.
 */
public class SocketTimeoutTimer extends TimerTask {
    private Socket socket;
    private int sessionTimeout;
    private Logger log;

    private volatile DateTime startTime;
    private volatile boolean start_flag = false;

    public SocketTimeoutTimer(Socket socket, int sessionTimeout, Logger log) {
        this.socket = socket;
        this.sessionTimeout = sessionTimeout;
        this.log = log;
    }

    public void setStartTime(DateTime startTime) {
        this.startTime = startTime;
        this.start_flag = true;
    }

    public void setStart_flag(boolean start_flag) {
        this.start_flag = start_flag;
    }

    @Override
    public void run() {
        if (start_flag && AlioUtil.timeOut(startTime, sessionTimeout)) {
            start_flag = false;
            log.error("Socket Session Timeout. TIMEOUT [" + sessionTimeout + "] START [" + startTime + "]");
            try {
                socket.close();
            } catch (IOException e) {
                log.error("Failed To Close a Socket. " + e.getMessage());
            }
        }
    }
}
