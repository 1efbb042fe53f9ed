/*
 * Opens and authenticates a RECV connection, then reads one report at a time into the
 * ReportQueueWrapper shared through getInstance(config), which report workers take from. While the
 * queue is at its maximum it sleeps instead of reading. When addReportEnty returns false it sleeps
 * RECV_SLEEP_SECONDS before the next turn. An auth failure is reported to BroadcastMain before the
 * auth sleep. On shutdown a non-empty queue is written to a file before the connection closes.
 */
package com.evladex.broadcastClient.worker;

import com.evladex.alioclient.vo.ReportQueueWrapper;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.broadcastClient.protocol.BroadcastProtocol;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.exception.AuthException;
import com.evladex.common.protocol.Protocol;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.vo.UserVo;
import com.evladex.common.worker.Worker;

/**
 * Receives the broadcast targets' reports on the receive line into the report queue, as AlioRecv.
 */
public class BroadcastRecv extends Worker {
	private BroadcastMain main;
	private BroadcastProtocol protocol;

	public BroadcastRecv(AlioConfig config, BroadcastLogFactory logf, BroadcastMain main){
		super(config);
		this.main = main;
		this.log = logf.getRecvLog();
		setName(config.getUDS_ID()+"-Recv");
		// The server's TCP info is taken from main once, at construction.
		this.protocol = new BroadcastProtocol(super.config, log, main.getCurTcpInfo());
	}

	@Override
	public void run() {
		try {
			ReportVo report = null;
			reportQueueWrapper = ReportQueueWrapper.getInstance(config);

			protocol.connectAndAuthToServer(new UserVo(config.getUDS_ID(), config.getUDS_PW()), Protocol.Type.RECV);
			protocol.sendStart();

			while(!Thread.currentThread().isInterrupted()){
				// No report is read while the queue is full.
				if(reportQueueWrapper.getReportQueueSize() >= reportQueueWrapper.getMaxQueueSize()){
					log.info("Queue is Full. SIZE ["+reportQueueWrapper.getReportQueueSize()+"]");
					this.doSleep(config.getREPORT_QUEUE_FULL_SLEEP_SECONDS());
				}else{
					// Reading happens only after the size check, so at most one report is held
					// outside the queue at a time.
					report = protocol.recvReport();
					if(reportQueueWrapper.addReportEnty(report)){
						log.info("Receive And Add a Report To Queue. BCMSGID ["+report.getBroadcastCmsgid()+"] CMSGID ["+report.getCmsgid()+"]");
					}else{
						this.doSleep(config.getRECV_SLEEP_SECONDS());
					}
				}
			}
		} catch(AuthException e){
			log.error("Recv AuthException.", e);
			// BroadcastMain is told of the auth failure before the sleep. The worker then ends
			// through doEnd.
			main.authFailProcess();
			this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
		} catch(Exception e){
			log.error("Recv Exception.", e);
			this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			doEnd();
		}
	}

	@Override
	public void doEnd() {
		try {
			// A failing close is logged, and super.doEnd still runs.
			if (this.protocol != null) this.protocol.close();
		} catch (Exception e) {
			log.error("Failed To [" + getName() + "] End. ", e);
		}
		super.doEnd();
	}

	@Override
	public void doShutDown() {
		try {
			// Only a non-empty queue is written to a file.
			if(this.reportQueueWrapper != null 
					&& this.reportQueueWrapper.getReportQueueSize() > 0){
				ReportQueueWrapper.getInstance(config).makeQueueFile();
				log.info("Make a Report-Queue-File. SIZE ["+reportQueueWrapper.getReportQueueSize()+"]");
			}
		} catch (Exception e) {
			log.error("Failed To Make a Report-Queue-File.", e);
		}
		doEnd();
		log.info("Worker ["+this.getName()+"] ShutDown.");
	}
}
