/*
 * Receives reports from the server and adds them to the queue returned by
 * ReportQueueWrapper.getInstance. It first connects and authenticates as a RECV connection, then
 * sends start. In the loop, it waits while the queue is at capacity and otherwise reads one report
 * and adds it. On shutdown, any reports still queued are written to a queue file.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.exception.AuthException;
import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.alioclient.vo.ReportQueueWrapper;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.vo.UserVo;
import com.evladex.common.worker.Worker;

public class AlioRecv extends Worker {
	private AlioMain main;
	
	public AlioRecv(AlioConfig config, AlioLogFactory logf, AlioMain main){
		super(config);
		this.main = main;
		this.log = logf.getRecvLog();
		setName(config.getUDS_ID()+"-Recv");
		this.protocol = new BizProtocol(super.config, log, main.getCurTcpInfo());
	}
	
	@Override
	public void run() {
		
		try {
			ReportVo report = null;
			reportQueueWrapper = ReportQueueWrapper.getInstance(config);

			protocol.connectAndAuthToServer(new UserVo(config.getUDS_ID(), config.getUDS_PW()), BizProtocol.Type.RECV);
			protocol.sendStart();
			
			while(!Thread.currentThread().isInterrupted()){
				// Capacity is checked before reading, so no report is read from the connection
				// while the queue is full.
				if(reportQueueWrapper.getReportQueueSize() >= reportQueueWrapper.getMaxQueueSize()){
					log.info("Queue is Full. SIZE ["+reportQueueWrapper.getReportQueueSize()+"]");
					this.doSleep(config.getREPORT_QUEUE_FULL_SLEEP_SECONDS());
				}else{
					report = protocol.recvReport();
					if(reportQueueWrapper.addReportEnty(report)){
						log.info("Receive And Add a Report To Queue. CMSGID ["+report.getCmsgid()+"]");
					}else{
						// A refused report is not kept. After the sleep, the loop reads the next
						// report.
						this.doSleep(config.getRECV_SLEEP_SECONDS());
					}
				}
			}
		} catch(AuthException e){
			log.error("Recv AuthException.", e);
			// Only authentication failures are reported to AlioMain, before the longer
			// auth-failure sleep.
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
	public void doShutDown() {
		
		try {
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
