package com.evladex.broadcastClient.worker;

import com.evladex.broadcastClient.db.BroadcastDBAccess;
import com.evladex.broadcastClient.log.BroadcastLogFactory;
import com.evladex.broadcastClient.protocol.BroadcastProtocol;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.common.protocol.Protocol;
import com.evladex.common.vo.TcpInfo;
import com.evladex.common.vo.UserVo;
import com.evladex.common.worker.Worker;

import java.io.File;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

/**
 * Worker for the broadcast client's daily jobs, as AlioBatch. Each job runs once in its own hour
 * (1 log delete, 2 next month's log tables, 3 attachments, 4 report recheck) when its option is
 * "Y".
 */
public class BroadcastBatch extends Worker {
	private BroadcastMain main;
	private BroadcastProtocol protocol;
	private BroadcastDBAccess dbacs;

	public BroadcastBatch(AlioConfig conf, BroadcastLogFactory logf, TcpInfo tcpInfo, BroadcastMain main) {
		super(conf);
		this.main = main;
		this.log = logf.getBatchLog();
		this.setName(this.config.getUDS_ID() + "-Batch");
		this.protocol = new BroadcastProtocol(this.config, this.log, tcpInfo);
	}

	@Override
	public void run() {
		// The hour each job last ran in, so a job runs once per hour window though the loop polls
		// every BATCH_SLEEP_SECONDS.
		int[] doneHour = { -1, -1, -1, -1, -1 };
		try {
			while(!this.isInterrupted()) {
				DateTime now = new DateTime();
				int hour = now.getHourOfDay();
				if (hour >= 1 && hour <= 4 && doneHour[hour] != now.getDayOfYear()) {
					doneHour[hour] = now.getDayOfYear();
					if (hour == 1 && "Y".equalsIgnoreCase(config.getLOG_DELETE_OPTION())) {
						deleteLogFile();
					} else if (hour == 2 && "Y".equalsIgnoreCase(config.getBACKUP_OPTION()) && now.getDayOfMonth() == now.dayOfMonth().getMaximumValue()) {
						createBackupTable();
					} else if (hour == 3 && "Y".equalsIgnoreCase(config.getFILE_DELETE_OPTION())) {
						deleteAttachments();
					} else if (hour == 4 && "Y".equalsIgnoreCase(config.getREPORT_RECONFIRM_OPTION())) {
						requestReport();
					}
				}
				doSleep(config.getBATCH_SLEEP_SECONDS());
			}
		} catch(Exception e) {
			log.error("Batch Exception.", e);
			doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			doEnd();
		}
	}

	/**
	 * On the last day of a month: next month's master and data log tables.
	 */
	private void createBackupTable() throws Exception {
		dbacs = new BroadcastDBAccess(config, log);
		dbacs.connect();
		try {
			String yearMonth = DateTimeFormat.forPattern(config.getBACKUP_OPTION_Y_FORMAT()).print(new DateTime().plusMonths(1));
			dbacs.createMasterTable(config.getMASTER_LOG_TABLE() + "_" + yearMonth, false);
			dbacs.createDataTable(config.getDATA_LOG_TABLE() + "_" + yearMonth, false);
		} finally {
			dbacs.disconnect();
		}
	}

	/**
	 * Targets acked longer than WAIT_REPORT_HOUR ago have their report requested again; past
	 * CLIENT_TIMEOUT_HOUR they end with 9023.
	 */
	private void requestReport() throws Exception {
		try {
			protocol.connectAndAuthToServer(new UserVo(config.getUDS_ID(), config.getUDS_PW()), Protocol.Type.SEND);
			protocol.sendStart();
			dbacs = new BroadcastDBAccess(config, log);
			dbacs.connect();
			List<MasterMsgVo> messages = dbacs.selectDataMsgToReReport();
			log.info("Fetch Waiting-Report Messages. COUNT ["+messages.size()+"]");
			// Accepts "yyyy-MM-dd HH:mm:ss" with or without a ".SSS" milliseconds suffix.
			DateTimeFormatter dateTimeFormatter = new DateTimeFormatterBuilder()
					.append(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
					.appendOptional(DateTimeFormat.forPattern(".SSS").getParser())
					.toFormatter();
			for (MasterMsgVo message : messages) {
				long timediff = (System.currentTimeMillis() - dateTimeFormatter.parseDateTime(message.getReqTime()).getMillis())/1000/60/60;
				if (timediff < config.getCLIENT_TIMEOUT_HOUR()) {
					protocol.requestReport(message.getServerMsgId());
					dbacs.updateMessageStatusAtRequestReport(message);
				} else {
					dbacs.updateMessageStatusAtFail(message, "9023");
					log.info("Waiting-Report Message Timeout. TIMEDIFF ["+timediff+"] BCMSGID ["+message.getBroadcastMsgId()+"] CMSGID ["+message.getClientMsgId()+"]");
				}
			}
		} catch(AuthException e) {
			main.authFailProcess();
			throw e;
		} finally {
			if (protocol != null) protocol.close();
			if (dbacs != null) dbacs.disconnect();
		}
	}

	/**
	 * Using-files not of today are deleted, with their attachment under FILE_PATH.
	 */
	private void deleteAttachments() {
		File[] files = new File(config.getUSING_FILE_PATH()).listFiles();
		String today = "."+AlioUtil.getDateYYYYMMDD();
		if (files == null) {
			log.info("Not Found AttachmentsFileList");
			return;
		}
		for (File usingFile : files) {
			if (usingFile.getName().endsWith(today)) continue;
			// Drops "." and the 8-character date to get the attachment name.
			File target = new File(config.getFILE_PATH()+File.separator+usingFile.getName().substring(0, usingFile.getName().length()-9));
			log.info((target.delete() ? "Delete a Attachement." : "Failed To a Attachment.") + " FILE ["+target.getName()+"]");
			log.info((usingFile.delete() ? "Delete a Using-File." : "Failed To a Using-File.") + " FILE ["+usingFile.getName()+"]");
		}
	}

	/**
	 * Log files last modified more than LOG_DELETE_DAY days ago are deleted.
	 */
	private void deleteLogFile() {
		File[] files = new File(config.getLOG_PATH()).listFiles();
		long deleteDate = new DateTime().minusDays(config.getLOG_DELETE_DAY()).getMillis();
		if (files == null) {
			log.info("Not Found LogFileList");
			return;
		}
		for (File logFile : files) {
			if (logFile.lastModified() < deleteDate) {
				log.info((logFile.delete() ? "Delete a Log." : "Failed To Delete Log.") + " FILE ["+logFile.getName()+"]");
			}
		}
	}
}
