package com.evladex.broadcastClient.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;

import java.io.File;
import java.lang.management.ManagementFactory;

import org.slf4j.LoggerFactory;

/**
 * Holds the broadcast client's per-process loggers as one process-wide instance, built from the
 * first configuration passed to getInstance, as AlioLogFactory does for the message client. The
 * files are named Broadcast*_v5002, so both clients can log into the same LOG_PATH.
 */
public class BroadcastLogFactory {

	private static BroadcastLogFactory instance = null;

	private Logger main_log;
	private Logger fetch_log;
	private Logger send_log;
	private Logger recv_log;
	private Logger report_log;
	private Logger backup_log;
	private Logger batch_log;

	private boolean is_valid;
	private String err_msg;

	private BroadcastLogFactory(AlioConfig conf) {
		// A logger gets its file only when its worker is on. The first failure returns early and
		// leaves is_valid false and the later loggers null.
		main_log = getLog(conf, "BroadcastMain_v5002", true, conf.getMONITOR_LOG_LEVEL());
		if(err_msg != null) return;
		fetch_log = getLog(conf, "BroadcastFetch_v5002", "Y".equalsIgnoreCase(conf.getDO_FETCH_PROCESS()), conf.getFETCH_LOG_LEVEL());
		if(err_msg != null) return;
		send_log = getLog(conf, "BroadcastSend_v5002", "Y".equalsIgnoreCase(conf.getDO_SEND_PROCESS()), conf.getSEND_LOG_LEVEL());
		if(err_msg != null) return;
		recv_log = getLog(conf, "BroadcastRecv_v5002", "Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS()), conf.getRECV_LOG_LEVEL());
		if(err_msg != null) return;
		// The report log is gated by the receive flag, as in AlioLogFactory.
		report_log = getLog(conf, "BroadcastReport_v5002", "Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS()), conf.getREPORT_LOG_LEVEL());
		if(err_msg != null) return;
		backup_log = getLog(conf, "BroadcastBackup_v5002", "Y".equalsIgnoreCase(conf.getDO_BACKUP_PROCESS()), conf.getBACKUP_LOG_LEVEL());
		if(err_msg != null) return;
		batch_log = getLog(conf, "BroadcastBatch_v5002", "Y".equalsIgnoreCase(conf.getDO_BATCH_PROCESS()), conf.getBATCH_LOG_LEVEL());
		if(err_msg != null) return;

		is_valid = true;
		err_msg = "";
	}

	/**
	 * Later calls ignore conf. An instance that failed validation is still cached and returned, so
	 * callers must check isValid.
	 */
	public static synchronized BroadcastLogFactory getInstance(AlioConfig conf){
		if(instance == null){
			instance = new BroadcastLogFactory(conf);
		}
		return instance;
	}

	/**
	 * The named logger, with a daily rolling file under LOG_PATH when enabled. A level other than
	 * DEBUG, INFO, WARN or ERROR leaves it without a file and sets the error message.
	 */
	private Logger getLog(AlioConfig conf, String log_nm, boolean enabled, Level log_lev) {
		Logger log = (Logger)LoggerFactory.getLogger(log_nm);
		if(!enabled) return log;

		if (log_lev != Level.DEBUG && log_lev != Level.INFO && log_lev != Level.WARN && log_lev != Level.ERROR) {
			err_msg = "Not Supported the Log Level, LEVEL=" + log_lev;
			return log;
		}

		String log_file_path = conf.getLOG_PATH() + File.separator + log_nm;
		String name = ManagementFactory.getRuntimeMXBean().getName();
		String pid = name.substring(0, name.indexOf("@"));

		PatternLayoutEncoder pl = new PatternLayoutEncoder();
		pl.setContext(log.getLoggerContext());
		pl.setPattern(log_lev == Level.DEBUG ? "%d{MM/dd HH:mm:ss.SSS} [%t] ["+pid+"] %p : %C. %M[%F:%L] - %m%n" : "%d{MM/dd HH:mm:ss.SSS} [%t] ["+pid+"] : %m%n");
		pl.setCharset(AlioDefine.SYSTEM_CHARSET);
		pl.start();

		RollingFileAppender<ILoggingEvent> rfa = new RollingFileAppender<ILoggingEvent>();
		rfa.setContext(log.getLoggerContext());
		rfa.setEncoder(pl);
		rfa.setFile(log_file_path);

		TimeBasedRollingPolicy<ILoggingEvent> tbrp = new TimeBasedRollingPolicy<ILoggingEvent>();
		tbrp.setContext(log.getLoggerContext());
		tbrp.setParent(rfa);
		tbrp.setFileNamePattern(log_file_path + ".%d{yyyyMMdd}");
		tbrp.start();
		rfa.setRollingPolicy(tbrp);
		rfa.start();

		log.addAppender(rfa);
		log.setLevel(log_lev);
		log.setAdditive(false);
		return log;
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

	public Logger getFetchLog() {
		return fetch_log;
	}

	public Logger getSendLog() {
		return send_log;
	}

	public Logger getRecvLog() {
		return recv_log;
	}

	public Logger getReportLog() {
		return report_log;
	}

	public Logger getBackupLog() {
		return backup_log;
	}

	public Logger getBatchLog() {
		return batch_log;
	}
}
