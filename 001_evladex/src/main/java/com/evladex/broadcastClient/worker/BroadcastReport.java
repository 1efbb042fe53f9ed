/*
 * Drains the shared report queue into the broadcast data table until the thread is interrupted, on
 * one database connection that it opens at the start and closes in doEnd. Each pass first pings
 * the table when the live-check interval is due, then writes one report, or sleeps when the queue
 * is empty.
 */
package com.evladex.broadcastClient.worker;

import com.evladex.alioclient.vo.ReportQueueWrapper;
import com.evladex.broadcastClient.db.BroadcastDBAccess;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.worker.Worker;

import java.sql.SQLException;

/**
 * Writes the queued reports to the broadcast data table, as AlioReport does to the message table.
 */
public class BroadcastReport extends Worker {
	private BroadcastDBAccess dbacs;

	public BroadcastReport(AlioConfig config, BroadcastLogFactory logf, int reportline){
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
			dbacs = new BroadcastDBAccess(config, log);
			dbacs.connect();

			while(!Thread.currentThread().isInterrupted()){
				// periodic DB live check
				checkTime = AlioUtil.isWorkTurn(dbLiveCheckTime, AlioDefine.DB_LIVECHECK_INTERVAL);
				if (checkTime > 0) {
					dbacs.selectDual(config.getDATA_TABLE());
					dbLiveCheckTime = checkTime;
				}

				report = reportQueueWrapper.getReportEnty();
				if(report != null){
					dbacs.updateReport(report);
				}else{
					// The sleep comes only on an empty queue, so a backlog is written without
					// pauses.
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

	@Override
	public void doEnd() {
		try {
			// dbacs is still null when setup failed before it was built.
			if (dbacs != null) dbacs.disconnect();
		} catch (SQLException e) {
			log.error("Failed To Database Disconnect. ", e);
		}
		super.doEnd();
	}
}
