package com.evladex.broadcastClient.worker;

import com.evladex.broadcastClient.db.BroadcastDBAccess;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.worker.Worker;

import java.sql.SQLException;

/**
 * Moves finished targets to DATA_LOG_TABLE and finished masters to MASTER_LOG_TABLE, as
 * AlioBackup does for the message table. With BACKUP_OPTION=Y the table name takes the request
 * month. A missing log table is created by BroadcastDBAccess and the worker ends; BroadcastMain
 * starts it again.
 */
public class BroadcastBackup extends Worker {
	private BroadcastDBAccess dbacs;

	public BroadcastBackup(AlioConfig conf, BroadcastLogFactory logf, BroadcastMain main) {
		super(conf);
		this.log = logf.getBackupLog();
		this.setName(this.config.getUDS_ID() + "-Backup");
	}

	@Override
	public void run() {
		try {
			dbacs = new BroadcastDBAccess(config, log);
			dbacs.connect();
			while(true) {
				if (this.isInterrupted()) break;
				for (MasterMsgVo dataMsg : dbacs.fetchBackupDataMsgList()) {
					dbacs.backupDataMsg(dataMsg, backupTableName(config.getDATA_LOG_TABLE(), dataMsg));
				}
				for (MasterMsgVo masterMsg : dbacs.fetchBackupMasterMsgList()) {
					dbacs.backupMasterMsg(masterMsg, backupTableName(config.getMASTER_LOG_TABLE(), masterMsg), config.getATTACHMENTS_LOG_TABLE());
				}
				doSleep(config.getBACKUP_SLEEP_SECONDS());
			}
		} catch(Exception e) {
			log.error("Backup Exception.", e);
		} finally {
			doEnd();
		}
	}

	private String backupTableName(String logTable, MasterMsgVo message) {
		return "Y".equals(config.getBACKUP_OPTION()) ? logTable + "_" + message.getReqTime() : logTable;
	}

	@Override
	public void doEnd() {
		try {
			if (dbacs != null) dbacs.disconnect();
		} catch (SQLException e) {
			log.error("Failed To Database Disconnect. ", e);
		}
		super.doEnd();
	}
}
