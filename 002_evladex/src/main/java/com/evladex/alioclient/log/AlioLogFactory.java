/*
 * Builds and holds one logback logger per client process, each writing to its own file under the
 * configured log path with daily rollover. getInstance creates a single shared instance on first
 * call. Its constructor sets up the main logger, then each process logger whose process flag is
 * "Y", through setLogProp. Setup stops at the first unsupported level, so callers should check
 * isValid and read getMessages before using the loggers. createConsoleLog is separate and static:
 * it builds a message-only console logger shared through the public consoleLog field.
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

import java.io.File;
import java.lang.management.ManagementFactory;

import org.slf4j.LoggerFactory;

public class AlioLogFactory {

    /**
     * Created lazily by getInstance and never replaced, so the AlioConfig given on the first call
     * decides every logger's setup.
     */
    private static AlioLogFactory instance = null;

    private Logger mainLog;
    private Logger fetchLog;
    private Logger sendLog;
    private Logger recvLog;
    private Logger reportLog;
    private Logger reorderLog;
    private Logger backupLog;
    private Logger batchLog;
    public static Logger consoleLog;

    private boolean isValid;
    private String errMsg;

    /**
     * A logger whose process flag is not "Y" is still fetched but gets no file appender, level or
     * additivity change here, so it keeps logback's defaults. The report logger follows the
     * receive-process flag. If setLogProp fails, the constructor returns at once: later loggers
     * stay null and isValid stays false.
     */
    private AlioLogFactory(AlioConfig conf) {
        // 각각의 process 별로 Log 를 분기하여 처리.
        String log_nm = "BizMain_v3015";
        mainLog = (Logger) LoggerFactory.getLogger(log_nm);
        if (!setLogProp(mainLog, conf.getLOG_PATH(), log_nm, conf.getMONITOR_LOG_LEVEL())) return;


        log_nm = "BizFetch_v3015";
        fetchLog = (Logger) LoggerFactory.getLogger(log_nm);
        if ("Y".equalsIgnoreCase(conf.getDO_FETCH_PROCESS())) {
            if (!setLogProp(fetchLog, conf.getLOG_PATH(), log_nm, conf.getFETCH_LOG_LEVEL())) return;
        }

        log_nm = "BizSend_v3015";
        sendLog = (Logger) LoggerFactory.getLogger(log_nm);
        if ("Y".equalsIgnoreCase(conf.getDO_SEND_PROCESS())) {
            if (!setLogProp(sendLog, conf.getLOG_PATH(), log_nm, conf.getSEND_LOG_LEVEL())) return;
        }


        log_nm = "BizRecv_v3015";
        recvLog = (Logger) LoggerFactory.getLogger(log_nm);
        if ("Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS())) {
            if (!setLogProp(recvLog, conf.getLOG_PATH(), log_nm, conf.getRECV_LOG_LEVEL())) return;
        }


        log_nm = "BizReport_v3015";
        reportLog = (Logger) LoggerFactory.getLogger(log_nm);
        if ("Y".equalsIgnoreCase(conf.getDO_RECV_PROCESS())) {
            if (!setLogProp(reportLog, conf.getLOG_PATH(), log_nm, conf.getREPORT_LOG_LEVEL())) return;
        }


        log_nm = "BizReorder_v3015";
        reorderLog = (Logger) LoggerFactory.getLogger(log_nm);
        if ("Y".equalsIgnoreCase(conf.getDO_REORDER_PROCESS())) {
            if (!setLogProp(reorderLog, conf.getLOG_PATH(), log_nm, conf.getREORDER_LOG_LEVEL())) return;
        }


        log_nm = "BizBackup_v3015";
        backupLog = (Logger) LoggerFactory.getLogger(log_nm);
        if ("Y".equalsIgnoreCase(conf.getDO_BACKUP_PROCESS())) {
            if (!setLogProp(backupLog, conf.getLOG_PATH(), log_nm, conf.getBACKUP_LOG_LEVEL())) return;
        }

        log_nm = "BizBatch_v3015";
        batchLog = (Logger) LoggerFactory.getLogger(log_nm);
        if ("Y".equalsIgnoreCase(conf.getDO_BATCH_PROCESS())) {
            if (!setLogProp(batchLog, conf.getLOG_PATH(), log_nm, conf.getBATCH_LOG_LEVEL())) return;
        }

        // Reached only when every configured logger was set up, so isValid is true only after a
        // complete setup.
        isValid = true;
        errMsg = "";
    }

    /**
     * The conf argument is used only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static synchronized AlioLogFactory getInstance(AlioConfig conf) {
        if (instance == null) instance = new AlioLogFactory(conf);
        return instance;
    }

    /**
     * The null check runs inside the synchronized method, so only one console appender is attached
     * even when several threads call this first. No level is set, so the logger uses its inherited
     * effective level.
     */
    public static synchronized void createConsoleLog() {
        if (consoleLog == null) {
            consoleLog = (Logger) LoggerFactory.getLogger("consoleLogger");

            PatternLayoutEncoder pl = new PatternLayoutEncoder();
            pl.setContext(consoleLog.getLoggerContext());
            pl.setPattern("%m%n");
            pl.start();

            ConsoleAppender<ILoggingEvent> ca = new ConsoleAppender<ILoggingEvent>();
            ca.setContext(consoleLog.getLoggerContext());
            ca.setEncoder(pl);
            ca.start();
            consoleLog.addAppender(ca);
            // Without this, each console message would also reach ancestor appenders, such as any
            // on the root logger, and could print twice.
            consoleLog.setAdditive(false);
        }
    }


    /**
     * Accepts only DEBUG, INFO, WARN and ERROR; any other level, or null, sets isValid to false
     * with an error message and returns false, with nothing attached. Calling it twice on one
     * logger attaches a second file appender, so each event would be written twice.
     */
    public boolean setLogProp(Logger log, String log_path, String log_file, Level log_lev) {
        // 지원하는 LOG 레벨 인지 검증.
        if (log_lev != Level.DEBUG &&
            log_lev != Level.INFO &&
            log_lev != Level.WARN &&
            log_lev != Level.ERROR) {
            isValid = false;
            errMsg = "Not Supported the Log Level, LEVEL=" + log_lev;
            return false;
        }

        // For example, a log path of "/logs" and name "BizMain_v3015" on a Unix system give the
        // active file "/logs/BizMain_v3015".
        String log_file_path = log_path + File.separator + log_file;
        PatternLayoutEncoder pl = new PatternLayoutEncoder();
        pl.setContext(log.getLoggerContext());
        pl.setPattern(getLayout(log_lev));
        pl.start();

        RollingFileAppender<ILoggingEvent> rfa = new RollingFileAppender<ILoggingEvent>();
        rfa.setContext(log.getLoggerContext());
        rfa.setEncoder(pl);
        rfa.setFile(log_file_path);                   // file path

        // The day pattern from getDatePattern makes the policy roll over once a day. Finished
        // files are named like "/logs/BizMain_v3015.yyyyMMdd", while the active file keeps the
        // plain name.
        TimeBasedRollingPolicy<ILoggingEvent> tbrp = new TimeBasedRollingPolicy<ILoggingEvent>();
        tbrp.setContext(log.getLoggerContext());
        // The policy is given its parent and started before it is set on the appender and the
        // appender starts. It relies on the parent to find the active file, and the appender needs
        // a started policy and encoder to start.
        tbrp.setParent(rfa);
        tbrp.setFileNamePattern(log_file_path + getDatePattern());   // file make rule
        tbrp.start();

        rfa.setRollingPolicy(tbrp);
        rfa.start();

        log.addAppender(rfa);
        log.setLevel(log_lev);
        // Stops events from also reaching ancestor appenders, so each process writes only to its
        // own file.
        log.setAdditive(false);

        return true;
    }

    /**
     * The process id is the part of the runtime bean name before "@". It is fixed into the pattern
     * text, so every line shows it. DEBUG adds level, class, method, file and line; other levels
     * print only time, thread, pid and message.
     */
    private String getLayout(Level lev) {
        String name = ManagementFactory.getRuntimeMXBean().getName();
        String pid = name.substring(0, name.indexOf("@"));

        if (lev == Level.DEBUG) return "%d{MM/dd HH:mm:ss.SSS} [%t] [" + pid + "] %p : %C. %M[%F:%L] - %m%n";
        return "%d{MM/dd HH:mm:ss.SSS} [%t] [" + pid + "] : %m%n";
    }

    private String getDatePattern() {
        return ".%d{yyyyMMdd}";         // .yyyyMMdd
    }


    public boolean isValid() {
        return isValid;
    }

    public String getMessages() {
        return errMsg;
    }

    public Logger getMainLog() {
        return mainLog;
    }

    public Logger getFetchLog() {
        return fetchLog;
    }

    public Logger getSendLog() {
        return sendLog;
    }

    public Logger getRecvLog() {
        return recvLog;
    }

    public Logger getReportLog() {
        return reportLog;
    }

    public Logger getReorderLog() {
        return reorderLog;
    }

    public Logger getBackupLog() {
        return backupLog;
    }

    public void setMainLog(Logger mainLog) {
        this.mainLog = mainLog;
    }

    public void setFetchLog(Logger fetchLog) {
        this.fetchLog = fetchLog;
    }

    public void setSendLog(Logger sendLog) {
        this.sendLog = sendLog;
    }

    public void setRecvLog(Logger recvLog) {
        this.recvLog = recvLog;
    }

    public void setReportLog(Logger reportLog) {
        this.reportLog = reportLog;
    }

    public void setReorderLog(Logger reorderLog) {
        this.reorderLog = reorderLog;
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
}
