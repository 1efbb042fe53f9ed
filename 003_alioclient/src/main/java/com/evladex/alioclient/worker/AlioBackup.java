/*
 * A background worker that repeatedly fetches the messages due for backup and copies each one into
 * a backup table, then sleeps BACKUP_SLEEP_SECONDS before the next pass. It opens one database
 * connection at start and uses it for its whole loop. If a copy fails because the table does not
 * exist, backupMessage creates the message, attachment and RCS tables and rethrows. The exception
 * then ends run and the worker through doEnd.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.AlioUtil;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.worker.Worker;

import java.sql.SQLException;
import java.util.List;

public class AlioBackup extends Worker {

	public AlioBackup(AlioConfig conf, AlioLogFactory logf, AlioMain main) {
		super(conf);
		this.log = logf.getBackupLog();
		this.setName(this.config.getUDS_ID() + "-Backup");
	}

	@Override
	public void run() {
		MessageVo message = null;
		String backupTableName = null;
		try {
			dbacs = new AlioDBAccess(	config, log);
			dbacs.connect();
			while(true) {
				// Interruption is checked only here, so a pass that has started finishes all its
				// messages before the thread stops.
				if (this.isInterrupted()) break;
				List<MessageVo> messages = dbacs.fetchBackupMsgAL();
				for (int i=0; i<messages.size(); i++) {
					message = messages.get(i);
					// BACKUP_OPTION picks the table name: "Y" appends the message's stored request
					// time to BACKUP_TABLE, "S" appends what AlioUtil.getDevice returns for the
					// message type, and "O" or any other value uses BACKUP_TABLE as it is.
					if ("Y".equals(config.getBACKUP_OPTION())) {
						backupTableName = config.getBACKUP_TABLE() + "_" + message.getReqTime(); 
					} else if ("S".equals(config.getBACKUP_OPTION())) {
						backupTableName = config.getBACKUP_TABLE() + "_" + AlioUtil.getDevice(message.getMsgType()); 
					} else if ("O".equals(config.getBACKUP_OPTION())) {
						backupTableName = config.getBACKUP_TABLE();
					} else {
						backupTableName = config.getBACKUP_TABLE();
					}
					backupMessage(message, backupTableName);
				}
				doSleep(config.getBACKUP_SLEEP_SECONDS());
			}
		} catch(Exception e) {
			log.error("Backup Exception.", e);
		} finally {
			doEnd();
		}
	}

	/**
	 * Only the missing-table error is handled here, and any SQLException still propagates to run.
	 */
	private void backupMessage(MessageVo message, String backuptable) throws SQLException {
		try {
			dbacs.backupMsg(backuptable, config.getATTACHMENTS_LOG_TABLE(), config.getRCS_BACKUP_TABLE(), message);
			log.info("Backup a Message. CMSGID [" + message.getClientMsgId()+"]");
		} catch(SQLException e) {
			if (dbacs.notExistTable(e)) {
				log.info("Not Exist The Backup Table. TABLENAME [" + backuptable +"]");
				dbacs.createTable(backuptable, false);
				// backupMsg also moves attachment and RCS rows when their backup option is not "N".
				if (!"N".equals(config.getATTACHMENTS_BACKUP_OPTION()))
					dbacs.createAttachmentsTable(config.getATTACHMENTS_LOG_TABLE(), false);
				if (!"N".equals(config.getRCS_BACKUP_OPTION()))
					dbacs.createRcsTable(config.getRCS_BACKUP_TABLE(), false);
			}
			// The exception is rethrown even after the tables are created, so the current message
			// is not retried here.
			throw e;
		}
	}
}
