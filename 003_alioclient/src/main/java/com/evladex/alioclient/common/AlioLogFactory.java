/*
 * Builds a single shared set of log4j loggers, one per client feature, each writing to its own
 * daily-rolling file under the configured log path. The constructor always sets up the main
 * logger, then each feature logger only when its config flag (or the duplex option) is "Y". It
 * goes through setLogProp, which records any failure in isValid and errMsg. Setup stops at the
 * first failure, so callers should check isValid() and getMessages() after getInstance before
 * using the getters.
 */
package com.evladex.alioclient.common;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;

public class AlioLogFactory {
	/**
	 * Created by the first getInstance call; every later call returns this same object and ignores
	 * the AlioConfig it is given.
	 */
	private static AlioLogFactory	instance = null;

	private Logger					mainLog;
	private Logger					fetchLog;
	private Logger					sendLog;
	private Logger					recvLog;
	private Logger					reportLog;
	private Logger					reorderLog;
	private Logger					backupLog;
	private Logger					batchLog;
	private Logger					healthCheckerLog;
	
	/**
	 * Stays false unless the constructor reaches its end with every enabled logger set up;
	 * setLogProp sets it to false and fills errMsg on a rejected level or a failed appender.
	 */
	private boolean					isValid;
	private String					errMsg;

	// global configration file
	private AlioLogFactory(AlioConfig conf) {
		
		/*
		 * Log File
		 */
		
		String log_nm = "";

		// 1. Main	
		log_nm 		= "BizMain_v2015";
		// The main logger is configured unconditionally; if it fails, the constructor returns at
		// once and every later logger field stays null.
		this.mainLog= Logger.getLogger(log_nm);
		if(!this.setLogProp(mainLog, conf.getLOG_PATH(), log_nm, conf.getMONITOR_LOG_LEVEL())){
			return;
		}
		
		// 2. FETCH
		log_nm 		= "BizFetch_v2015";
		this.fetchLog = Logger.getLogger(log_nm);
		// The logger is fetched by name even when the feature is off, so its getter returns a
		// logger with no appender or level set here, which log4j resolves through its ancestors.
		if("Y".equalsIgnoreCase(conf.getDO_FETCH_PROCESS()))
			if(!this.setLogProp(fetchLog, conf.getLOG_PATH(), log_nm, conf.getFETCH_LOG_LEVEL()))
				return;
		
		// 3. SEND
		log_nm 		= "BizSend_v2015";
		this.sendLog = Logger.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_SEND_PROCESS()))
			if(!this.setLogProp(sendLog, conf.getLOG_PATH(), log_nm, conf.getSEND_LOG_LEVEL()))
				return;
		
		// 4. RECV	
		log_nm 		= "BizRecv_v2015";
		this.recvLog = Logger.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS()))
			if(!this.setLogProp(recvLog, conf.getLOG_PATH(), log_nm, conf.getRECV_LOG_LEVEL()))
				return;
		
		// 5. REPORT
		log_nm 		= "BizReport_v2015";
		this.reportLog = Logger.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS()))
			if(!this.setLogProp(reportLog, conf.getLOG_PATH(), log_nm, conf.getREPORT_LOG_LEVEL()))
				return;
		
		// 6. REORDER	
		log_nm 		= "BizReorder_v2015";
		this.reorderLog = Logger.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_REORDER_PROCESS()))
			if(!this.setLogProp(reorderLog, conf.getLOG_PATH(), log_nm, conf.getREORDER_LOG_LEVEL()))
				return;
		
		// 7. BACKUP
		log_nm 		= "BizBackup_v2015";
		this.backupLog = Logger.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_BACKUP_PROCESS()))
			if(!this.setLogProp(backupLog, conf.getLOG_PATH(), log_nm, conf.getBACKUP_LOG_LEVEL()))
				return;
		
		// 8. BATCH
		log_nm 		= "BizBatch_v2015";
		this.batchLog = Logger.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_BATCH_PROCESS()))
			if(!this.setLogProp(batchLog, conf.getLOG_PATH(), log_nm, conf.getBATCH_LOG_LEVEL()))
				return;
		
		// 9. BIZHEALTHCHECKER
		log_nm 		   = "BizHealthChecker_v2015";
		this.healthCheckerLog = Logger.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDUPLEX_OPTION()))
			if(!this.setLogProp(healthCheckerLog, conf.getLOG_PATH(), log_nm, conf.getHEALTH_CHECKER_LOG_LEVEL()))
				return;
		
		// Reached only when every enabled logger was configured; any early return above leaves
		// isValid false.
		this.isValid   = true;
		this.errMsg	   = "";
	}
	
	/**
	 * The first caller's config decides every logger; a null check inside the lock keeps two
	 * racing first callers from both running the constructor.
	 */
	public static AlioLogFactory getInstance(AlioConfig conf){
		if(instance == null){
			synchronized(AlioLogFactory.class){
				if(instance == null){
					instance = new AlioLogFactory(conf);
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Returns false and leaves the logger untouched on a level outside DEBUG, INFO, WARN, ERROR
	 * and FATAL. Identity comparison means TRACE, ALL, OFF and null are all rejected, with errMsg
	 * ending "LEVEL=null" in the last case.
	 */
	public boolean setLogProp(Logger log, String log_path, String log_file, Level log_lev){
		// validate log level
		if( log_lev != Level.DEBUG 	&&
			log_lev != Level.INFO 	&&
			log_lev != Level.WARN 	&&
			log_lev != Level.ERROR 	&&
			log_lev != Level.FATAL){
			isValid = false;
			errMsg	= "Not Supported the Log Level, LEVEL=" + log_lev;
			return false;
		}
		
		// full path
		String log_file_path = log_path + File.separator + log_file;
		
		// pattern
		PatternLayout pl;
		pl = new PatternLayout(getLayout(log_lev));
		
		// appender
		DailyRollingFileAppender drfa = null;
		try {
			// Opens or creates the file now, so a missing or unwritable directory shows up here as
			// an IOException rather than at the first log call.
			drfa  = new DailyRollingFileAppender(pl, log_file_path, getDatePattern());
		} catch (IOException ioex) {
			isValid = false;
			errMsg  = "Failed to Construct a Appender, " + ioex.toString();
			return false;
		}
		
		//set prop
		log.addAppender(drfa);
		log.setLevel(log_lev);
		
		return true;
	}
	
	private String getLayout(Level lev){
		// pid
		String name = ManagementFactory.getRuntimeMXBean().getName();
	    // The runtime name is read as the process id followed by "@" and the host, and only the
	    // part before "@" is kept.
	    String pid = name.substring(0,name.indexOf("@"));
	    // The layouts below print this value through %X{PID}.
	    MDC.put("PID", pid);
		
		// At DEBUG the layout also prints caller class, method, file and line, which log4j works
		// out from the call stack on each log call; other levels print only time, thread, pid,
		// level and message.
		if(lev == Level.DEBUG){
			return "%d{MM/dd HH:mm:ss} [%t] [%X{PID}] %p : %C. %M(%F:%L) - %m%n";
		} else {
			return "%d{MM/dd HH:mm:ss} [%t] [%X{PID}] %p : %m%n";
		}
	}
	
	/**
	 * Passed to DailyRollingFileAppender, which at each day's rollover renames the current file
	 * with a "." and that day's yyyyMMdd appended and starts a new one.
	 */
	private String getDatePattern(){
		return ".yyyyMMdd";
	}
	
	public boolean isValid(){
		return isValid;
	}
	
	public String getMessages(){
		return errMsg;
	}

	/**
	 * Each setter replaces the stored logger outright and does not run setLogProp on it, so the
	 * new logger keeps whatever appenders and level it already has.
	 */
	public Logger getMainLog() {
		return mainLog;
	}

	public void setMainLog(Logger mainLog) {
		this.mainLog = mainLog;
	}

	public Logger getFetchLog() {
		return fetchLog;
	}

	public void setFetchLog(Logger fetchLog) {
		this.fetchLog = fetchLog;
	}

	public Logger getSendLog() {
		return sendLog;
	}

	public void setSendLog(Logger sendLog) {
		this.sendLog = sendLog;
	}

	public Logger getRecvLog() {
		return recvLog;
	}

	public void setRecvLog(Logger recvLog) {
		this.recvLog = recvLog;
	}

	public Logger getReportLog() {
		return reportLog;
	}

	public void setReportLog(Logger reportLog) {
		this.reportLog = reportLog;
	}

	public Logger getReorderLog() {
		return reorderLog;
	}

	public void setReorderLog(Logger reorderLog) {
		this.reorderLog = reorderLog;
	}

	public Logger getBackupLog() {
		return backupLog;
	}

	public void setBackupLog(Logger backupLog) {
		this.backupLog = backupLog;
	}

	public Logger getBatchLog() {
		return batchLog;
	}

	public void setBatchLog(Logger batchLog) {
		this.batchLog = batchLog;
	}

	public Logger getHealthCheckerLog() {
		return healthCheckerLog;
	}

	public void setHealthCheckerLog(Logger healthCheckerLog) {
		this.healthCheckerLog = healthCheckerLog;
	}
	
}
