/*
 * Takes reports from the queue returned by ReportQueueWrapper.getInstance, the same accessor
 * AlioRecv adds through, and writes each one with updateReport. The worker sleeps only when the
 * queue is empty. A periodic query on the message table checks the connection every
 * DB_LIVECHECK_INTERVAL.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.alioclient.vo.ReportQueueWrapper;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.worker.Worker;

public class AlioReport extends Worker {

	public AlioReport(AlioConfig config, AlioLogFactory logf, int reportline){
		super(config);
		this.log = logf.getReportLog();
		setName(config.getUDS_ID()+"-Report-"+reportline);
	}
	
	@Override
	public void run() {
		
		ReportVo report = null;
		long checkTime = 0L;
		long dbLiveCheckTime = AlioUtil.getTimeStamp();
		
		try {
			
			reportQueueWrapper = ReportQueueWrapper.getInstance(config);
			dbacs = new AlioDBAccess(config, log);
			dbacs.connect();
			
			while(!Thread.currentThread().isInterrupted()){

				// periodic DB live check
				checkTime = AlioUtil.isWorkTurn(dbLiveCheckTime, AlioDefine.DB_LIVECHECK_INTERVAL);
				// Here only a positive result from isWorkTurn counts as a due turn, and that
				// result becomes the next base time.
				if (checkTime > 0) {
					dbacs.selectDual(config.getMSG_TABLE());
					dbLiveCheckTime = checkTime;
				}
				
				report = reportQueueWrapper.getReportEnty();
				// There is no sleep after a successful update, so a backlog is written back to
				// back.
				if(report != null){
					dbacs.updateReport(report);
				}else{
					this.doSleep(config.getREPORT_SLEEP_SECONDS());
				}
				
			}
		} catch(AuthException e){
			log.error("Report AuthException.", e);
			this.doSleep(AlioDefine.AUTH_FAILED_SLEEP_TIME);
		} catch(Exception e){
			log.error("Report Exception.", e);
			this.doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			doEnd();
		}
	}
}
