/*
 * Base thread for the client workers, holding the config, logger, protocol and DB access that
 * subclasses fill in, with shared sleep and shutdown helpers.
 */
package com.evladex.common.worker;

import com.evladex.common.AlioConfig;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.alioclient.vo.ReportQueueWrapper;

import ch.qos.logback.classic.Logger;

/**
 * <PRE>
 * 1. 개요 : Alio Worker에 대한 기본 정보.
 * </PRE>
 * 
 */
public class Worker extends Thread {

    protected AlioConfig config;
    protected Logger log;
    protected BizProtocol protocol;
    protected AlioDBAccess dbacs;
    protected ReportQueueWrapper reportQueueWrapper;

    public Worker(AlioConfig config) {
        this.config = config;
    }

    /**
     * Takes seconds and sleeps that many seconds, so 5 sleeps 5000 ms.
     */
    public void doSleep(int sleep_time) {
        try {
            sleep(sleep_time * 1000L);
        } catch (InterruptedException e) {
            log.error("Thread is Interrupted. ", e);
            // Sets the interrupt flag again because catching the exception clears it; worker loops
            // that test isInterrupted then stop.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Closes the protocol and DB only if a subclass created them, then interrupts this thread; any
     * error is logged, never thrown.
     */
    public void doEnd() {
        try {
            if (this.protocol != null) {
                this.protocol.close();
            }
            if (this.dbacs != null) {
                this.dbacs.disconnect();
            }
            this.interrupt();
            log.info("Worker [" + getName() + "] End.");
        } catch (Exception e) {
            log.error("Failed To [" + getName() + "] End. ", e);
        }
    }

    /**
     * A status option in the type the DB binds it, as DBAccess does: the text itself with
     * USE_STRING_STATUS=Y, otherwise its number.
     */
    protected Object toStatus(String status) {
        // Without string statuses, text that is not a whole number throws NumberFormatException.
        return config.getUSE_STRING_STATUS() ? status : Integer.valueOf(status);
    }

    /**
     * Ends the worker like doEnd and logs the shutdown as well.
     */
    public void doShutDown() {
        doEnd();
        log.info("Worker [" + getName() + "] ShutDown.");
    }
}
