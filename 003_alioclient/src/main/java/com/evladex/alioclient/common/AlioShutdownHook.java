package com.evladex.alioclient.common;

import com.evladex.alioclient.worker.AlioWorker;

import org.apache.log4j.Logger;

/**
 * Logs, then calls worker.doShutDown() on its own thread when run.
 */
public class AlioShutdownHook extends Thread {
	private Logger log;
	private AlioWorker worker;
	
	public AlioShutdownHook(Logger log, AlioWorker worker){
		this.log = log;
		this.worker = worker;
	}
	
	@Override
	public void run() {
		log.info("ShutDown Message Hook..");
		worker.doShutDown();
	}
}
