/*
 * Once registered as a shutdown hook, logs a notice and then calls the worker's doShutDown on the
 * hook's own thread.
 */
package com.evladex.common;

import com.evladex.common.worker.Worker;

import ch.qos.logback.classic.Logger;

public class ShutdownHook extends Thread {
	private Logger log;
	private Worker worker;
	
	public ShutdownHook(Logger log, Worker worker){
		this.log = log;
		this.worker = worker;
	}
	
	@Override
	public void run() {
		log.info("ShutDown Message Hook..");
		worker.doShutDown();
	}
}
