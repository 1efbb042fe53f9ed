/*
 * A worker thread that runs four daily maintenance jobs, each tied to a config option and an hour
 * of the day. At hour 1 it deletes old logs, at hour 2 on the last day of a month it creates next
 * month's backup table, at hour 3 it removes stale attachments, and at hour 4 it re-requests
 * delivery reports. Each job has a flag that fires it once when its hour begins and clears after
 * the hour passes, so it runs once a day provided the loop wakes during that hour. Any exception
 * ends the loop.
 */
package com.evladex.alioclient.worker;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.alioclient.log.AlioLogFactory;
import com.evladex.common.AlioUtil;
import com.evladex.common.exception.AuthException;
import com.evladex.common.exception.BizException;
import com.evladex.alioclient.db.AlioDBAccess;
import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.TcpInfo;
import com.evladex.common.vo.UserVo;
import com.evladex.common.worker.Worker;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

public class AlioBatch extends Worker {
	/**
	 * Kept only so RequestReport can report an authentication failure back to the owning main.
	 */
	private AlioMain main;

	public AlioBatch(AlioConfig conf, AlioLogFactory logf, TcpInfo tcpInfo, AlioMain main) {
		super(conf);
		this.main = main;
		this.log = logf.getBatchLog();
		this.setName(this.config.getUDS_ID() + "-Batch");
		// The protocol object is built once here and is connected and closed again on each
		// RequestReport call.
		this.protocol = new BizProtocol(this.config, this.log, tcpInfo);
	}
	
	@Override
	public void run() {
		DateTime now = null;
		boolean isEnabledDeleteLogFile = false;
		boolean isEnabledCreateBackupTable = false;
		boolean isEnabledDeleteAttachments = false;
		boolean isEnabledRequestReport = false;
		try {
			while(true) {
				if (this.isInterrupted()) break;

				now = new DateTime();
				// DeleteLogFile
				if ("Y".equalsIgnoreCase(config.getLOG_DELETE_OPTION()) && (now.getHourOfDay() == 1)) {
					// Edge trigger: the job runs on the first pass inside the hour, and later
					// passes in the same hour skip it until the else branch resets the flag.
					if (isEnabledDeleteLogFile == false) {
						isEnabledDeleteLogFile = true;
						log.info("Enable Delete Log Files.");
						deleteLogFile();
					}
				} else {
					if (isEnabledDeleteLogFile) {
						isEnabledDeleteLogFile = false;
						log.info("Disable Delete Log Files.");
					}
				}

				// CreateBackupTable
				if ("Y".equalsIgnoreCase(config.getBACKUP_OPTION()) && (now.getHourOfDay() == 2)) {
					int nowDayOfMonth = now.getDayOfMonth();
					int lastDayOfMonth = now.dayOfMonth().getMaximumValue();
					if (isEnabledCreateBackupTable == false) {
						log.info("Enable Create Backup Table." +
								" DayOfMonth ["+nowDayOfMonth+"]"+
								" LastDayOfMonth ["+lastDayOfMonth+"]");
						// On other days the flag stays false, so the "Enable" line above is logged
						// on every pass during hour 2 without creating anything.
						if (nowDayOfMonth == lastDayOfMonth) {
							isEnabledCreateBackupTable = true;
							
							dbacs = new AlioDBAccess(config, log);
							dbacs.connect();
							
							// On a month's last day, adding one month lands in the following
							// month, because Joda clamps to that month's last valid day. The
							// formatted name therefore carries next month's value.
							DateTime dt = new DateTime(new DateTime().plusMonths(1));
							String year_month = DateTimeFormat.forPattern(config.getBACKUP_OPTION_Y_FORMAT()).print(dt);
							
							String log_table_nm = config.getBACKUP_TABLE()+"_"+year_month;
							dbacs.createTable(log_table_nm, false);
							dbacs.disconnect();
						}
					}
				} else {
					if (isEnabledCreateBackupTable) {
						isEnabledCreateBackupTable = false;
						log.info("Disable Create Backup Table.");
					}
				}

				// DeleteAttachments
				if ("Y".equalsIgnoreCase(config.getFILE_DELETE_OPTION()) && (now.getHourOfDay() == 3)) {
					if (isEnabledDeleteAttachments == false) {
						isEnabledDeleteAttachments = true;
						log.info("Enable Delete Attachments.");
						deleteAttachments();
					}
				} else {
					if (isEnabledDeleteAttachments) {
						isEnabledDeleteAttachments = false;
						log.info("Disable Delete Attachments.");
					}
				}
				
				// RequestReport
				if ("Y".equalsIgnoreCase(config.getREPORT_RECONFIRM_OPTION()) && (now.getHourOfDay() == 4)) {
					if (isEnabledRequestReport == false) {
						isEnabledRequestReport = true;
						log.info("Enable Request Report.");
						RequestReport();
					}
				} else {
					if (isEnabledRequestReport) {
						isEnabledRequestReport = false;
						log.info("Disable Request Report.");
					}
				}
				
				doSleep(config.getBATCH_SLEEP_SECONDS());
			} // end while
		} catch(Exception e) {
			log.error("Batch Exception.", e);
			// The sleep comes before doEnd, so a failing worker pauses for EXEPTION_SLEEP_TIME
			// before it ends.
			doSleep(AlioDefine.EXEPTION_SLEEP_TIME);
		} finally {
			doEnd();
		}
	}

	/**
	 * Authenticates as a sender, loads the messages still waiting for a report, and for each one
	 * either asks the server for the report again or marks it failed once CLIENT_TIMEOUT_HOUR has
	 * passed.
	 */
	void RequestReport() throws UnsupportedEncodingException, IOException,
			BizException, SQLException, AuthException, IllegalAccessException,
			InstantiationException, ClassNotFoundException {
		try {
			protocol.connectAndAuthToServer(
					new UserVo(config.getUDS_ID(), config.getUDS_PW())
					, BizProtocol.Type.SEND
					);
			protocol.sendStart();
			dbacs = new AlioDBAccess(config, log);
			dbacs.connect();
			List<MessageVo> messages = dbacs.selectMessageToReReport();
			if (messages.size() > 0) {
				log.info("Fetch Waiting-Report Messages. COUNT ["+messages.size()+"]");
				DateTime reqtime;
				DateTime now ;
				long timediff;
				long timeout = 0;
				int msgtype;
				for (MessageVo message: messages) {
					// Request times are parsed as "yyyy-MM-dd HH:mm:ss" with an optional ".SSS"
					// suffix, so values stored with or without milliseconds both parse.
					DateTimeFormatter dateTimeFormatter = new  DateTimeFormatterBuilder()
							.append(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"))
							.appendOptional(DateTimeFormat.forPattern(".SSS").getParser())
							.toFormatter();
					reqtime = dateTimeFormatter.parseDateTime(message.getReqTime());
					now = new DateTime();
					// Integer division truncates to whole hours. For example, 90 minutes gives 1
					// and 119 minutes also gives 1.
					timediff = (now.getMillis() - reqtime.getMillis())/1000/60/60; //Hour.
					timeout = 0; // initialize
					msgtype = message.getMsgType();
					if (msgtype == AlioDefine.MSG_TYPE_SMS) {
						timeout = 25;
					} else if (msgtype == AlioDefine.MSG_TYPE_MMS){
						timeout = 49;
					} else {
						timeout = 12;
					}
					// The rows selected have waited WAIT_REPORT_HOUR (55 or more), past every limit
					// above, so the client timeout is the limit: within it the report is requested
					// again; past it, the message is marked with SEND_OK_FAIL and code "9023".
					if (timediff < config.getCLIENT_TIMEOUT_HOUR()) {
						protocol.requestReport(message.getServerMsgId());
					} else {
						message.setStatus(toStatus(config.getSEND_OK_FAIL()));
						dbacs.updateMessageStatusAtFail(message, "9023");
						log.info("Waiting-Report Message Timeout."+
								" TIMEDIFF ["+timediff+"]"+
								" CMSGID ["+message.getClientMsgId()+"]");
					}
				}
			}
		} catch(UnsupportedEncodingException e) {
			throw e;
		} catch(IOException e) {
			throw e;
		} catch(BizException e) {
			throw e;
		} catch(AuthException e) {
			// The owner is told about the rejected credentials before the exception ends this
			// worker's loop.
			main.authFailProcess();
			throw e;
		} catch (JsonIOException e) {
			throw e;
		} catch (JsonSyntaxException e) {
			throw e;
		} catch (SQLException e) {
			throw e;
		} finally {
			// This runs on success and on failure, so the server session and the database
			// connection never stay open between daily runs.
			if (protocol != null) protocol.close();
			if (dbacs != null) dbacs.disconnect();
		}
		
	}

	/**
	 * Each file in USING_FILE_PATH whose name does not end with "." and today's date is treated as
	 * stale.
	 */
	void deleteAttachments() {
		File file = new File(config.getUSING_FILE_PATH());
		File[] files = file.listFiles();
		String today = "."+AlioUtil.getDateYYYYMMDD();
		// File.listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			log.info("Not Found AttachmentsFileList");
		} else {
			for (int fileInList=0; fileInList<files.length; fileInList++) {
				if (files[fileInList].getName().endsWith(today) == false) {
					// 1. Delete a Attachment file.
					if (AlioUtil.toBoolean(config.getFILE_DELETE_OPTION())) {
						// The last 9 characters are cut off, assuming a dot plus eight characters.
						// For example, "photo.jpg" followed by such a suffix names the attachment
						// "photo.jpg" in FILE_PATH.
						String file_name = files[fileInList].getName().substring(0, files[fileInList].getName().length()-9);
						File target = new File(config.getFILE_PATH()+File.separator+file_name);
						if (target.delete()) {
							log.info("Delete a Attachement. FILE ["+target.getName()+"]");
						} else {
							log.info("Failed To a Attachment. FILE ["+target.getName()+"]");
						}
					}
					// 2. Delete a Using-File.
					if (files[fileInList].delete()) {
						log.info("Delete a Using-File. FILE ["+files[fileInList].getName()+"]");
					} else {
						log.info("Failed To a Using-File. FILE ["+files[fileInList].getName()+"]");
					}
				}
			}
		}
	}

	/**
	 * Deletes each entry in LOG_PATH last modified before now minus LOG_DELETE_DAY days. With 30,
	 * for example, only files untouched for more than 30 days go.
	 */
	void deleteLogFile() {
		File file = new File(config.getLOG_PATH());
		File[] files = file.listFiles();
		DateTime deleteDate = new DateTime(new DateTime().minusDays(config.getLOG_DELETE_DAY()));
		if (files == null) {
			log.info("Not Found LogFileList");
		} else {
			for (int fileInList=0; fileInList<files.length; fileInList++) {
				if (files[fileInList].lastModified() < deleteDate.getMillis()) {
					if (files[fileInList].delete()) {
						log.info("Delete a Log. FILE ["+files[fileInList].getName()+"]");
					} else {
						log.info("Failed To Delete Log. FILE ["+files[fileInList].getName()+"]");
					}
				}
			}
		}
	}

}
