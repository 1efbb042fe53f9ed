package com.evladex.alioclient.db;

import ch.qos.logback.classic.Logger;

import com.evladex.common.AlioUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.TimerTask;

import org.joda.time.DateTime;

/**
 * DB 세션 타임아웃 감시. DBAccess sets the start time before each statement and clears the flag
 * when it ends; a statement still running after sessionTimeout seconds has its connection closed,
 * so the blocked call fails with SQLException instead of hanging.
 */
public class DBTimeOutTimer extends TimerTask {
	private Connection conn;
	private int sessionTimeout;
	private Logger log;

	private volatile DateTime startTime = new DateTime();
	private volatile boolean start_flag = false;

	public DBTimeOutTimer(Connection conn, int sessionTimeout, Logger log) {
		this.conn = conn;
		this.sessionTimeout = sessionTimeout;
		this.log = log;
	}

	@Override
	public void run() {
		if (start_flag && AlioUtil.timeOut(startTime, sessionTimeout)) {
			start_flag = false;
			log.error("DB Session Timeout. Close The Connection. TIMEOUT [" + sessionTimeout + "]");
			try {
				conn.close();
			} catch (SQLException e) {
				log.error("Failed To Close The Connection.", e);
			}
		}
	}

	/**
	 * Starts timing a statement.
	 */
	public void setStartTime(DateTime startTime) {
		this.startTime = startTime;
		this.start_flag = true;
	}

	public void setStart_flag(boolean start_flag) {
		this.start_flag = start_flag;
	}
}
