/*
 * Builds the Logback loggers for the client: one main log and one log each for the fetch, send,
 * receive, report, reorder, backup and batch work. Each is written to its own file under the
 * configured log path and rolls over daily. The constructor sets up the main log every time, and
 * each other log only when its process flag is "Y". It stops at the first setup that fails, so
 * callers must check isValid() and getMessages() after getInstance(). A separate console logger,
 * created by createConsoleLog(), prints bare messages to standard output.
 */
package com.evladex.alioclient.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.slf4j.LoggerFactory;

public class AlioLogFactory {

	/**
	 * Process-wide singleton; only the AlioConfig passed on the first getInstance call is ever
	 * used.
	 */
	private static AlioLogFactory instance = null;
	
	private Logger main_log;
	private Logger fetch_log;
	private Logger send_log;
	private Logger recv_log;
	private Logger report_log;
	private Logger reorder_log;
	private Logger backup_log;
	private Logger batch_log;
	/**
	 * Stays null until createConsoleLog() runs, so callers must create it before they use it.
	 */
	public static Logger consoleLog;

	/**
	 * Defaults to false and becomes true only at the end of the constructor, so an early return
	 * leaves the factory invalid.
	 */
	private boolean is_valid;
	private String err_msg;
	
	
	
	/**
	 * Constructor
	 * @param conf
	 */
	private AlioLogFactory(AlioConfig conf) {
		/********************* BizMain Log **********************/
		String log_nm = "BizMain_v5002";
		// Unlike the other logs, the main log is always configured, whatever the process flags
		// say.
		main_log = (Logger)LoggerFactory.getLogger(log_nm);
		if(!setLogProp(main_log, conf.getLOG_PATH(), log_nm, conf.getMONITOR_LOG_LEVEL())) 
			return;

		/********************* BizFetch Log **********************/
		log_nm = "BizFetch_v5002";
		fetch_log = (Logger)LoggerFactory.getLogger(log_nm);
		// When the flag is not "Y" the logger is still obtained, but this class gives it no
		// appender and no level.
		if("Y".equalsIgnoreCase(conf.getDO_FETCH_PROCESS()) && 
			!setLogProp(fetch_log, conf.getLOG_PATH(), log_nm, conf.getFETCH_LOG_LEVEL())) 
				return;
		
		/********************* BizSend Log **********************/
		log_nm = "BizSend_v5002";
		send_log = (Logger)LoggerFactory.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_SEND_PROCESS()) && 
			!setLogProp(send_log, conf.getLOG_PATH(), log_nm, conf.getSEND_LOG_LEVEL())) 
				return;

		/********************* BizRecv Log **********************/
		log_nm = "BizRecv_v5002";
		recv_log = (Logger)LoggerFactory.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS()) && 
			!setLogProp(recv_log, conf.getLOG_PATH(), log_nm, conf.getRECV_LOG_LEVEL())) 
				return;
		
		/********************* BizReport Log **********************/
		log_nm = "BizReport_v5002";
		report_log = (Logger)LoggerFactory.getLogger(log_nm);
		// The report log is gated on the receive flag, the same one as the receive log.
		if("Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS()) && 
			!setLogProp(report_log, conf.getLOG_PATH(), log_nm, conf.getREPORT_LOG_LEVEL())) 
				return;

		/******************** BizReorder Log **********************/
		log_nm = "BizReorder_v5002";
		reorder_log = (Logger)LoggerFactory.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_REORDER_PROCESS()) && 
			!setLogProp(reorder_log, conf.getLOG_PATH(), log_nm, conf.getREORDER_LOG_LEVEL())) 
				return;

		/********************* BizBackup Log **********************/
		log_nm = "BizBackup_v5002";
		backup_log = (Logger)LoggerFactory.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_BACKUP_PROCESS()) && 
			!setLogProp(backup_log, conf.getLOG_PATH(), log_nm, conf.getBACKUP_LOG_LEVEL())) 
				return;
		
		/********************* BizBatch Log **********************/
		log_nm = "BizBatch_v5002";
		batch_log = (Logger)LoggerFactory.getLogger(log_nm);
		if("Y".equalsIgnoreCase(conf.getDO_BATCH_PROCESS()) &&
			!setLogProp(batch_log, conf.getLOG_PATH(), log_nm, conf.getBATCH_LOG_LEVEL())) 
				return;
	
		// Reached only if every enabled log was set up; err_msg is cleared here because setLogProp
		// may not have touched it.
		is_valid = true;
		err_msg = "";
	}
	
	

	/**
	 * The first call caches the instance even when construction failed, so later calls get that
	 * same invalid instance and their conf is ignored.
	 */
	public static synchronized AlioLogFactory getInstance(AlioConfig conf){
		if(instance == null){
			instance = new AlioLogFactory(conf);
		}
		return instance;
	}
	
	

	/**
	 * Output is just the message and a newline. Additivity is off, so events do not also reach
	 * ancestor appenders. Calls after the first do nothing.
	 */
	public static synchronized void createConsoleLog() {
		if(consoleLog == null){
			consoleLog = (Logger)LoggerFactory.getLogger("consoleLogger");
			PatternLayoutEncoder pl = new PatternLayoutEncoder();
			pl.setContext(consoleLog.getLoggerContext());
			pl.setPattern("%m%n");
			pl.setCharset(AlioDefine.SYSTEM_CHARSET);
			pl.start();
			
			ConsoleAppender<ILoggingEvent> ca = new ConsoleAppender<ILoggingEvent>();
			ca.setContext(consoleLog.getLoggerContext());
			ca.setEncoder(pl);
			ca.start();
			
			consoleLog.addAppender(ca);
			consoleLog.setAdditive(false);
		}
	}
	
	
	
	/**
	 * Accepts only DEBUG, INFO, WARN or ERROR; any other level, or null, sets is_valid false and
	 * records the level in err_msg. On success it writes to log_path + separator + log_file, for
	 * example "logs" + "/" + "BizMain_v5002". It rolls to that name plus a yyyyMMdd day suffix and
	 * turns additivity off, so lines land only in this file.
	 */
	public boolean setLogProp(Logger log, String log_path, String log_file, Level log_lev) {
		if (		log_lev != Level.DEBUG && 
				log_lev != Level.INFO  &&
				log_lev != Level.WARN  && 
				log_lev != Level.ERROR ) {
			is_valid = false;
			err_msg = "Not Supported the Log Level, LEVEL=" + log_lev;
			return false;
		}
		
		String log_file_path = log_path+File.separator+log_file;
		
		PatternLayoutEncoder pl = new PatternLayoutEncoder();
		pl.setContext(log.getLoggerContext());
		pl.setPattern(getLayout(log_lev));
		pl.setCharset(AlioDefine.SYSTEM_CHARSET);
		pl.start();
		
		RollingFileAppender<ILoggingEvent> rfa = new RollingFileAppender<ILoggingEvent>();
		rfa.setContext(log.getLoggerContext());
		rfa.setEncoder(pl);
		rfa.setFile(log_file_path);
		
		
		// The policy needs its parent appender and file pattern before start(), and it must be
		// started before rfa.start(), or the appender has no working rolling policy.
		TimeBasedRollingPolicy<ILoggingEvent> tbrp = new TimeBasedRollingPolicy<ILoggingEvent>();
		tbrp.setContext(log.getLoggerContext());
		tbrp.setParent(rfa);
		tbrp.setFileNamePattern(log_file_path + getDatePattern());
		tbrp.start();
		rfa.setRollingPolicy(tbrp);
		rfa.start();
		
		
		log.addAppender(rfa);
		log.setLevel(log_lev);
		log.setAdditive(false);
		
		return true;
	}
	
	
	
	/**
	 * The process id comes from the runtime name, which on common JVMs reads "pid@host". If there
	 * is no '@', indexOf returns -1 and substring throws. DEBUG layouts also add the level, caller
	 * class, method, file and line.
	 */
	private String getLayout(Level lev) {
		String name = ManagementFactory.getRuntimeMXBean().getName();
        String pid = name.substring(0, name.indexOf("@"));
        
        if(lev == Level.DEBUG)
        	return "%d{MM/dd HH:mm:ss.SSS} [%t] ["+pid+"] %p : %C. %M[%F:%L] - %m%n";
        else 
        	return "%d{MM/dd HH:mm:ss.SSS} [%t] ["+pid+"] : %m%n";
    }
	
	
	
	/**
	 * Because the finest date unit is the day, TimeBasedRollingPolicy starts a new file once per
	 * day.
	 */
	private String getDatePattern() {
		return ".%d{yyyyMMdd}";
	}
	
	
	
	public boolean isValid() {
		return this.is_valid;
	}
	
	
	
	public String getMessages() {
		return this.err_msg;
	}
	
	
	
	public Logger getMainLog() {
		return main_log;
	}



	/**
	 * Setters only replace the stored reference; they add no appender and set no level on the new
	 * logger.
	 */
	public void setMainLog(Logger mainLog) {
		this.main_log = mainLog;
	}



	public Logger getFetchLog() {
		return fetch_log;
	}



	public void setFetchLog(Logger fetchLog) {
		this.fetch_log = fetchLog;
	}



	public Logger getSendLog() {
		return send_log;
	}



	public void setSendLog(Logger sendLog) {
		this.send_log = sendLog;
	}



	public Logger getRecvLog() {
		return recv_log;
	}



	public void setRecvLog(Logger recvLog) {
		this.recv_log = recvLog;
	}



	public Logger getReportLog() {
		return report_log;
	}



	public void setReportLog(Logger reportLog) {
		this.report_log = reportLog;
	}

	public Logger getReorderLog() {
		return reorder_log;
	}



	public void setReorderLog(Logger reorderLog) {
		this.reorder_log = reorderLog;
	}

	public Logger getBackupLog() {
		return backup_log;
	}



	public void setBackupLog(Logger backupLog) {
		this.backup_log = backupLog;
	}
	
	 


	public Logger getBatchLog() {
		return batch_log;
	}



	public void setBatchLog(Logger batchLog) {
		this.batch_log = batchLog;
	}
	

}
