/*
 * Provides the JDBC base for a message-sending client: opening and closing one connection, running
 * parameterized queries and updates, and keeping a shared duplex-key row that clients lock and
 * unlock by UUID. The constructor loads the DBMS driver and picks that DBMS's error codes, then
 * reads status and message-type values from the config. initQueryInfo then fills the SQL strings
 * from a QueryMaker, and connect opens the connection and creates the timeout job. Every statement
 * goes through executeQuery or executeUpdate. These wrap each failure in an SQLException that
 * keeps the original SQLSTATE and error code, so notExistTable and existPrimaryKey can still
 * classify it.
 */
package com.evladex.common.db;

import ch.qos.logback.classic.Logger;

import com.evladex.alioclient.db.DBTimeOutTimer;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.exception.AuthException;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.ClientStatusInfoVo;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;

import org.joda.time.DateTime;

public abstract class DBAccess {
	protected AlioConfig config;
	protected Logger log;
	protected Connection conn;
	
	/**
	 * Vendor error codes and SQLSTATEs stay at -1 / "-1" unless initDbDriverAndErrCode sets them
	 * for the configured DBMS.
	 */
	protected int tableNotExistErrcode = -1;
	protected String tableNotExistSQLSTATE = "-1";
	protected int existPrimaryKeyErrcode = -1;
	protected String existPrimaryKeySQLSTATE = "-1";
	protected int connectionTimeout = 30;
	protected int executeBatchUnitCount = 200;

	// query property
	protected String selectAttDualSql = null;
	private String insertDuplexKeySql = null;
	private String createDuplexTableSql = null;
	private String selectUUIDAndUpdatedSql = null;
	private String createAttachmentsTable = null;
	private String createBackupAttachmentsTable = null;
	private String selectAttachments = null;
	private String insertAttachmentToBackupTableSql = null;
	private String deleteAttachmentToBackupTableSql = null;

	// db property
	protected String decryptKey = null;
	protected boolean useApiDecryption = false;
	protected boolean useDecryptSeparationField = false;

	// MESSAGE info
	protected Object MessageTypeForSMS = null; // SMS
	protected Object MessageTypeForMMS = null; // MMS	
	protected Object MessageTypeForAT = null; // Alimtalk	
	protected Object MessageTypeForFT = null; // Friendtalk	
	protected Object MessageTypeForRCS = null; // RCS
	protected Object MessageTypeForBT = null; // BrandTalk
	protected Object MessageTypeForNotSupport = null; // NOT SUPPORT
	
	protected Object fetchInit = 0;
	protected Object preSendStatus = 7;
	/**
	 * ackOk is not read from config, so it keeps its initial value of 1.
	 */
	protected Object ackOk = 1;
	protected Object sendCompleted = 2;
	protected Object waitReport = 3;
	protected Object clientRepartReq = 11;
	protected Object notDefineRepartReq = 13;
	
	protected int duplexTimeout;
	protected int sessionTimeout;

	/**
	 * Both timeout fields are created in connect, and executeQuery and executeUpdate use the job
	 * unconditionally, so connect must run before any statement.
	 */
	protected Timer dbTimeoutCheckTimer = null;
	protected DBTimeOutTimer dbTimeoutCheckJob = null;
	protected String createIndexSql = null;
	private String lockSql = null;
	private String unlockSql = null;

	public DBAccess(AlioConfig config, Logger log)
			throws JsonIOException, JsonSyntaxException, BizException, IOException, SQLException {
		this.config = config;
		this.log = log;
		
		// Runs first because it throws BizException for an unsupported DBMS name before any other
		// setup is done.
		initDbDriverAndErrCode(config.getDBNAME());

		// db 암호화 기본 정보
		decryptKey = config.getDBdataDecryptionKey();
		// Only "A", in any case, turns on API decryption; any other value, including null, leaves
		// it off.
		useApiDecryption = "A".equalsIgnoreCase(config.getUseDBDataDecryption()) ? true : false;
		useDecryptSeparationField = "Y".equalsIgnoreCase(config.getUseDecryptSeparationField()) ? true : false;
		
		// Duplex 타임아웃
		duplexTimeout = config.getDUPLEX_TIMEOUT();
		
		// session 타임아웃
		sessionTimeout = config.getSESSION_TIMEOUT();

		// MESSAGE info 
		fetchInit = config.getUSE_STRING_STATUS() ? config.getFETCH_INIT() : Integer.valueOf(config.getFETCH_INIT());
		preSendStatus = config.getUSE_STRING_STATUS() ? config.getPRE_SEND_STATUS() : Integer.valueOf(config.getPRE_SEND_STATUS());
		sendCompleted = config.getUSE_STRING_STATUS() ? config.getSEND_OK_FAIL() : Integer.valueOf(config.getSEND_OK_FAIL());
		waitReport = config.getUSE_STRING_STATUS() ? config.getWAIT_REPORT_STATUS() : Integer.valueOf(config.getWAIT_REPORT_STATUS());
		clientRepartReq = config.getUSE_STRING_STATUS() ? config.getREORDER_REQ() : Integer.valueOf(config.getREORDER_REQ());
		notDefineRepartReq = config.getUSE_STRING_STATUS() ? config.getNOT_DEFINE_REPART_REQ() : Integer.valueOf(config.getNOT_DEFINE_REPART_REQ());

		// 메시지 타입 초기값
		MessageTypeForSMS = config.getUSE_STRING_MSG_TYPE() ? config.getMSG_TYPE_SMS() : Integer.valueOf(AlioDefine.MSG_TYPE_SMS);
		MessageTypeForMMS = config.getUSE_STRING_MSG_TYPE() ? config.getMSG_TYPE_MMS() : Integer.valueOf(AlioDefine.MSG_TYPE_MMS);
		MessageTypeForAT =  config.getUSE_STRING_MSG_TYPE() ? config.getMSG_TYPE_AT() : Integer.valueOf(AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK);
		MessageTypeForFT =  config.getUSE_STRING_MSG_TYPE() ? config.getMSG_TYPE_FT() : Integer.valueOf(AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK);
		// RCS and BrandTalk fall back to the fixed numbers 8 and 9 here, while the other numeric
		// types come from AlioDefine.
		MessageTypeForRCS =  config.getUSE_STRING_MSG_TYPE() ? config.getMSG_TYPE_RCS() : Integer.valueOf(8);
		MessageTypeForBT =  config.getUSE_STRING_MSG_TYPE() ? config.getMSG_TYPE_BT() : Integer.valueOf(9);
		// Even in string mode the not-supported type is derived from the AlioDefine constant
		// rather than from config.
		MessageTypeForNotSupport =  config.getUSE_STRING_MSG_TYPE() ? String.valueOf(AlioDefine.MSG_TYPE_NOT_SUPPORT) : Integer.valueOf(AlioDefine.MSG_TYPE_NOT_SUPPORT);
	}

	/**
	 * Must be called before any method that runs these SQL fields, since they stay null until set
	 * here.
	 */
	public void initQueryInfo(QueryMaker queryMaker) {
		insertAttachmentToBackupTableSql = queryMaker.insertAttachmentToBackupTable();
		deleteAttachmentToBackupTableSql = queryMaker.deleteAttachmentToBackupTable();
		selectAttDualSql = queryMaker.selectDual(config.getATTACHMENTS_TABLE());
		createAttachmentsTable = queryMaker.createAttachmentsTable(true);
		createBackupAttachmentsTable = queryMaker.createAttachmentsTable(false);
		selectAttachments = queryMaker.selectAttachments();
		insertDuplexKeySql = queryMaker.insertDuplexKey();
		createDuplexTableSql = queryMaker.createDuplexTable();
		selectUUIDAndUpdatedSql = queryMaker.selectUUIDAndUpdated();
		lockSql = queryMaker.updateUUIDAndUpdated();
		unlockSql = queryMaker.updateClientUUIDIsNone();
		createIndexSql = queryMaker.createIndex();
	}
	
	/**
	 * Duplex Key 저장한다.(DB)
	 * @param duplexKey Duplex Key(DB)
	 * @throws SQLException 
	 */
	public void insertDuplexKey(String duplexKey) throws SQLException {
		// Stores the key with usingID "NONE", the same marker unlock writes back, so a new key
		// starts out unlocked.
		try {
			ArrayList<Object> parameters = new ArrayList<Object>();
			parameters.add(duplexKey);
			parameters.add("NONE"); // usingID
			executeUpdate(insertDuplexKeySql, parameters, true);
			log.info("Insert DUPLEX_KEY [" + duplexKey + "]");
		} catch (SQLException e) {
			// A duplicate-key failure means another client already inserted the row, so it is
			// logged and ignored; every other failure propagates.
			if (!existPrimaryKey(e)) {
				throw e;
			}
			log.info("Already DuplexKey Exists.");
		}
	}
	
	public boolean isClosed() throws SQLException {
		return conn.isClosed();
	}
	
	/**
	 * Works on the wrapped exceptions from executeQuery and executeUpdate too, because they keep
	 * the original SQLSTATE and error code.
	 */
	public boolean notExistTable(SQLException e) {
		boolean result = false;

		if (config.getDBNAME().equals(DBDefine.DB_NAME_POSTGRES)
				|| config.getDBNAME().equals(DBDefine.DB_NAME_EDB)) {
			// Postgres and EDB are matched by SQLSTATE, and every other DBMS by vendor error code;
			// a null SQLSTATE compares as false.
			if (tableNotExistSQLSTATE.equalsIgnoreCase(e.getSQLState())) {
				result = true;
			}
		} else {
			if (tableNotExistErrcode == e.getErrorCode()) {
				result = true;
			}
		}

		return result;
	}

	public boolean existPrimaryKey(SQLException e) {
		boolean result = false;

		if (config.getDBNAME().equals(DBDefine.DB_NAME_POSTGRES)
				|| config.getDBNAME().equals(DBDefine.DB_NAME_EDB)) {
			if (existPrimaryKeySQLSTATE.equalsIgnoreCase(e.getSQLState())) {
				result = true;
			}
		} else {
			if (existPrimaryKeyErrcode == e.getErrorCode()) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * 전송 대상 메시지의 암호화된 항목 처리 여부를 결정한다.
	 * @param row 전송 대상 메시지 1건 Row 데이터
	 * @return 전송 대상 메시지 처리 여부
	 */
	protected boolean isDataDecryption(Map<String, Object> row) {
		// With separation disabled every row counts as encrypted; otherwise only rows whose
		// separation column reads "Y", in any case, do, and a missing or null column gives "" and
		// so false.
		if (useDecryptSeparationField == false) {
			return true;
		} else {
			String separationFieldValue = getColumnStringValue(row.get(config.getDecryptSeparationField()));
			if ( "Y".equalsIgnoreCase(separationFieldValue) ) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * String 내부의 줄바꿈을 (\n) 으로 통일한다.
	 */
	protected String replaceLF(String src) {
		// "\r\n" is replaced before the lone "\r", or "a\r\nb" would become "a\n\nb"; likewise
		// "x\n\ry" becomes "x\ny" in the second step.
		src = src.replaceAll("\r\n", "\n");
		src = src.replaceAll("\n\r", "\n");
		src = src.replaceAll("\r", "\n");

		return src;
	}

	/**
	 * String 내부의 줄바꿈을 (\n) 을 제거한다.
	 */
	protected String removeLF(String src) {
		src = src.replaceAll("\r", "");
		src = src.replaceAll("\n", "");
		return src;
	}

	/**
	 * Sums only non-negative batch counts, so SUCCESS_NO_INFO (-2), EXECUTE_FAILED (-3) and any
	 * other negative add nothing; for example [3, -2, 1, -3] gives 4.
	 */
	protected int getUpdateCount(int[] updateCounts) {
		int totalCount = 0;

		for (int updateCount : updateCounts) {
			if (updateCount >= 0) {
				totalCount += updateCount;
			} else if (updateCount == Statement.SUCCESS_NO_INFO) {
				totalCount += 0;
			} else if (updateCount == Statement.EXECUTE_FAILED) {
				totalCount += 0;
			} else {
				totalCount += 0;
			}
		}
		return totalCount;
	}
	
	/**
	 * Attachment Table을 생성한다.
	 * @param attachmentTable 생성할 테이블명
	 * @param isMessageTable 메시지 테이블 여부(false 이면 백업 테이블)
	 */
	public void createAttachmentsTable(String attachmentTable, boolean isMessageTable) {
		// An ATTACHMENTS_BACKUP_OPTION of "N", in any case, skips creating both the attachment
		// table and its backup table.
		if ("N".equalsIgnoreCase(config.getATTACHMENTS_BACKUP_OPTION())) {
			return;
		}
		
		String query = (isMessageTable) ? createAttachmentsTable : createBackupAttachmentsTable;
		// Table names can't be bound as parameters, so the [TABLE_NAME] placeholder is replaced in
		// the SQL text.
		query = query.replace("[TABLE_NAME]", attachmentTable);

		// Failure is only logged, so callers carry on even if the table already exists or creation
		// fails.
		try {
			executeUpdate(query, null, false);
			log.info("Create a Table. TABLE [" + config.getATTACHMENTS_TABLE() + "]");
		} catch (SQLException e) {
			log.error("Failed To Create a Table.", e);
		}
	}
	
	/**
	 * Duplex Table을 생성한다.
	 */
	public void createDuplexTable() {
        try {
            // Any error, including a table that already exists, is logged and not rethrown.
            executeUpdate(createDuplexTableSql, null, false);
            log.info("Create a Table. TABLE [" + config.getDUPLEX_TABLE() + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table.", e);
        }
	}
	
	/**
	 * ALIO 정상여부 monitoring용 dummy 메세지를 등록
	 */
	abstract public void insertDummyMonMsg(MessageVo sVo) throws SQLException;
	
	protected List<Map<String, Object>> executeQuery(String query, List<Object> params) throws SQLException {
		// Records the start time on the timeout job before the statement runs; the finally block
		// clears its start flag, whether the statement succeeds or fails.
		dbTimeoutCheckJob.setStartTime(new DateTime());	
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// Runs the select inside an explicit transaction that is committed after all rows are
			// read, and the finally block restores auto-commit to true.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(query);
			// The config fetch size tells the driver how many rows to pull per round trip.
			pstmt.setFetchSize(config.getFETCH_COUNT());
	
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					// JDBC parameters are 1-based, so list element i binds to placeholder i + 1.
					pstmt.setObject(i + 1, params.get(i));
				}
			}
	
			rs = pstmt.executeQuery();
			log.debug("Excute Query : " + query);
			List<Map<String, Object>> result = getResultMapRows(rs);
			conn.commit();
			return result;
	
		} catch (SQLException e) {
			// The wrapped exception adds the query text to the message but keeps the SQLSTATE and
			// error code, so callers can still classify it.
			conn.rollback();
			StringBuilder sb = new StringBuilder();
			throw new SQLException(sb.append("Failed to Execute a Query. \r\n")
					.append(" MESSAGE : ").append(e.getMessage()).append(" SQLSTATE : ")
					.append(e.getSQLState()).append("\r\n").append(" ERRORCODE : ")
					.append(e.getErrorCode()).append("\r\n").append(" QUERY : ")
					.append(query).toString(), e.getSQLState(), e.getErrorCode());
		} finally {
			dbTimeoutCheckJob.setStart_flag(false);
			if (rs != null) {
				rs.close();
			}
			if (pstmt != null) {
				pstmt.close();
			}
			conn.setAutoCommit(true);
		}
	}

	/**
	 * With CHARSET_CONV "Y", in any case, rows are decoded through convResultMapRows instead.
	 */
	protected List<Map<String, Object>> getResultMapRows(ResultSet rs)
			throws SQLException {

		if ("Y".equalsIgnoreCase(config.getCHARSET_CONV())) {
			return convResultMapRows(rs);
		}

		ResultSetMetaData metaData = rs.getMetaData();
		int sizeOfColumn = metaData.getColumnCount();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		while (rs.next()) {
			Map<String, Object> map = new HashMap<String, Object>();

			for (int indexOfcolumn = 0; indexOfcolumn < sizeOfColumn; indexOfcolumn++) {
				// Map keys are the column names from the metadata, so two columns with the same
				// name share one key; every value is read as a String, and SQL NULL becomes a null
				// value.
				String column = metaData.getColumnName(indexOfcolumn + 1);
				map.put(column, rs.getString(column));
				log.debug("Get ResultMap Name : " + column + ", Value : " + map.get(column));
			}
			list.add(map);
		}
		return list;
	}

	protected List<Map<String, Object>> convResultMapRows(ResultSet rs)
			throws SQLException {

		ResultSetMetaData metaData = rs.getMetaData();
		int sizeOfColumn = metaData.getColumnCount();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String column = null;
		int indexOfcolumn = 0;

		try {
			while (rs.next()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (indexOfcolumn = 0; indexOfcolumn < sizeOfColumn; indexOfcolumn++) {
					column = metaData.getColumnName(indexOfcolumn + 1);

					// CHARSET_CONV=Y 일 경우, 컬럼타입이 char / varchar / longvarchar 인 경우 CHARSET 변환하여 처리
					switch (metaData.getColumnType(indexOfcolumn + 1)) {
						case Types.LONGVARCHAR:
						case Types.CHAR:
						case Types.VARCHAR:
							// Character columns are read as raw bytes and decoded with TO_CHARSET,
							// and a NULL column stays null; all other types use getString.
							map.put(column, (rs.getBytes(column) != null) ? new String(rs.getBytes(column), config.getTO_CHARSET()) : null);
							break;
						default:
							map.put(column, rs.getString(column));
							break;
					}

					log.debug("Get ResultMap Name : " + column + ", Value : " + map.get(column));
				}
				list.add(map);
			}
		} catch (UnsupportedEncodingException e) {
			// Rethrows as SQLException so callers handle one exception type, naming the column
			// being read when the charset was rejected.
			throw new SQLException("Failed To Convert String. \r\n columnName : "
					+ column + "to charset : " + config.getTO_CHARSET() + "getString() : "
					+ rs.getString(indexOfcolumn + 1));
		}

		return list;
	}
		
	/**
	 * When isUseAutoCommit is true the statement runs in the connection's current mode, which the
	 * other paths leave at auto-commit, so there is no explicit commit or rollback.
	 */
	protected int executeUpdate(String query, List<Object> params, boolean isUseAutoCommit)
			throws SQLException {
		dbTimeoutCheckJob.setStartTime(new DateTime());		
		PreparedStatement pstmt = null;
		try {
			// When false, the update is committed on success and rolled back on failure, and
			// auto-commit is turned back on in finally.
			if (isUseAutoCommit == false) {
				conn.setAutoCommit(false);
			}

			pstmt = conn.prepareStatement(query);
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					pstmt.setObject(i + 1, params.get(i));
				}
			}

			// Returns the driver's count of affected rows, which lock and unlock pass on to their
			// callers.
			int updateCount = pstmt.executeUpdate();
			log.debug("Excute Query : " + query);
			if (isUseAutoCommit == false) {
				conn.commit();
			}
			return updateCount;
		} catch (SQLException e) {
			if (isUseAutoCommit == false) {
				conn.rollback();
			}
			
			StringBuilder sb = new StringBuilder();
			throw new SQLException(sb.append("Failed to Execute a Query. \r\n")
					.append(" MESSAGE : ").append(e.getMessage()).append(" SQLSTATE : ")
					.append(e.getSQLState()).append("\r\n").append(" ERRORCODE : ")
					.append(e.getErrorCode()).append("\r\n").append(" QUERY : ")
					.append(query).toString(), e.getSQLState(), e.getErrorCode());
		} finally {
			dbTimeoutCheckJob.setStart_flag(false);
			if (pstmt != null) {
				pstmt.close();
			}
			if (isUseAutoCommit == false) {
				conn.setAutoCommit(true);
			}
		}
	}

	/**
	 * Null becomes the empty string, so callers can compare values without null checks.
	 */
	protected String getColumnStringValue(Object row_data) {
		if (row_data == null) {
			return "";
		} else {
			return String.valueOf(row_data);
		}
	}

	/**
	 * Null becomes 0, and a non-numeric value makes Integer.parseInt throw NumberFormatException.
	 */
	protected int getColumnIntegerValue(Object row_data) {
		if (row_data == null) {
			return 0;
		} else {
			return Integer.parseInt(String.valueOf(row_data));
		}
	}

	public void connect() throws AuthException, SQLException {
		try {
			Properties prop;

			// The connection login timeout is connectionTimeout, 30 seconds unless a subclass
			// changes it.
			DriverManager.setLoginTimeout(connectionTimeout);
			log.debug("Try Connect To Database. TYPE [" + config.getDBNAME()
					+ "] URL [" + config.getDBURL() + "] USER ["
					+ config.getDBUSER() + "]");
			
			if (config.getUSE_DB_PROPERTIES()) {
				prop = new Properties();
				prop.setProperty("user", config.getDBUSER());
				prop.setProperty("password", config.getDBPASS());
				// The read timeout is set under the property name the config supplies and is
				// multiplied by 1000, so a config value of 10 is sent as "10000".
				prop.setProperty(config.getREAD_TIMEOUT_PROPERTIES(), String.valueOf(config.getDB_READ_TIMEOUT() * 1000));

				conn = DriverManager.getConnection(config.getDBURL(), prop);
			} else {
				conn = DriverManager.getConnection(config.getDBURL(), config.getDBUSER(),
						config.getDBPASS());
			}

			// Oracle Char형 Padding 처리
			if (config.getUSE_ORACLE_FIXED_STRING() && DBDefine.DB_NAME_ORACLE.equals(config.getDBNAME())) {
				((oracle.jdbc.driver.OracleConnection) conn).setDefaultFixedString(true);
			}

			// The timer runs on a daemon thread named after the calling thread, so it does not
			// keep the JVM alive.
			dbTimeoutCheckTimer = new Timer(Thread.currentThread().getName(), true);
			// The job is created even when the session thread is off, because executeQuery and
			// executeUpdate always call it; it is only scheduled, every 1000 ms with no initial
			// delay, when USE_SESSION_THREAD is set.
			dbTimeoutCheckJob = new DBTimeOutTimer(conn, sessionTimeout, log);
			if(config.getUSE_SESSION_THREAD()){
				dbTimeoutCheckTimer.schedule(dbTimeoutCheckJob, 0, 1000);
			}
			
			log.info("Connect To Database. TYPE [" + config.getDBNAME()
					+ "] URL [" + config.getDBURL() + "] USER ["
					+ config.getDBUSER() + "]");
		} catch (SQLException e) {
			// On a failed connect any connection is closed, and the SQLException is rethrown as
			// AuthException with its SQLSTATE and error code.
			if (conn != null) {
				conn.close();
			}

			throw new AuthException(
					"Failed To Connect Database. \r\n  MESSAGE : "
							+ e.getMessage() + "\r\n SQLSTATE : "
							+ e.getSQLState() + "\r\n ERRORCODE : "
							+ e.getErrorCode(), e);
		}
	}

	public void disconnect() throws SQLException {
		// The timer is cancelled before the connection is closed; the connection is closed only if
		// it is still open, so repeated calls are harmless.
		if (dbTimeoutCheckTimer != null) {
			dbTimeoutCheckTimer.cancel();
		}
		if ( conn != null && !conn.isClosed()) {
			conn.close();
			log.info("Disconnect To Database. TYPE [" + config.getDBNAME() + "] URL [" + config.getDBURL() + "] USER [" + config.getDBUSER() + "]");
		}
	}

	public void showQuery() {
		log.debug("QUERY [selectAttDualSql]" + selectAttDualSql);
		log.debug("QUERY [insertDuplexKeySql]" + insertDuplexKeySql);
		log.debug("QUERY [createDuplexTableSql]" + createDuplexTableSql);
		log.debug("QUERY [selectUUIDAndUpdatedSql]" + selectUUIDAndUpdatedSql);
		log.debug("QUERY [createAttachmentsTable]" + createAttachmentsTable);
        log.debug("QUERY [createBackupAttachmentsTable]" + createBackupAttachmentsTable);
        log.debug("QUERY [selectAttachments]" + selectAttachments);
        log.debug("QUERY [insertAttachmentToBackupTableSql]" + insertAttachmentToBackupTableSql);
        log.debug("QUERY [deleteAttachmentToBackupTableSql]" + deleteAttachmentToBackupTableSql);
        log.debug("QUERY [lockSql]" + lockSql);
        log.debug("QUERY [unlockSql]" + unlockSql);
        log.debug("QUERY [createIndexSql]" + createIndexSql);
	}

	/**
	 * Creating a driver instance loads its class, and JDBC drivers register themselves with
	 * DriverManager when loaded; each branch also records that vendor's table-missing and
	 * duplicate-key codes.
	 */
	protected void initDbDriverAndErrCode(String dbms) throws BizException,
			SQLException {
		if (dbms.equals(DBDefine.DB_NAME_MSSQL)) {
			new com.microsoft.jdbc.sqlserver.SQLServerDriver();

			tableNotExistErrcode = 208;
			existPrimaryKeyErrcode = 2627;
		} else if (dbms.equals(DBDefine.DB_NAME_MSSQL2005)) {
			new com.microsoft.sqlserver.jdbc.SQLServerDriver();

			tableNotExistErrcode = 208;
			existPrimaryKeyErrcode = 2627;
		} else if (dbms.equals(DBDefine.DB_NAME_MYSQL)) {
			new org.gjt.mm.mysql.Driver();

			tableNotExistErrcode = 1146;
			existPrimaryKeyErrcode = 1062;
		} else if (dbms.equals(DBDefine.DB_NAME_ORACLE)) {
			new oracle.jdbc.driver.OracleDriver();

			tableNotExistErrcode = 942;
			existPrimaryKeyErrcode = 1;
		} else if (dbms.equals(DBDefine.DB_NAME_SYBASE)) {
			new com.sybase.jdbc3.jdbc.SybDriver();

			tableNotExistErrcode = 208;
			existPrimaryKeyErrcode = 2601;
		} else if (dbms.equals(DBDefine.DB_NAME_SYBASE_JCONN4)) {
			new com.sybase.jdbc4.jdbc.SybDriver();

			tableNotExistErrcode = 208;
			existPrimaryKeyErrcode = 2601;
		} else if (dbms.equals(DBDefine.DB_NAME_CACHE)) {
			new com.intersys.jdbc.CacheDriver();
			tableNotExistErrcode = 30;
			existPrimaryKeyErrcode = 119;
		} else if (dbms.equals(DBDefine.DB_NAME_DB2)) {
			new com.ibm.db2.jcc.DB2Driver();
			tableNotExistErrcode = -204;
			existPrimaryKeyErrcode = -803;
		} else if (dbms.equals(DBDefine.DB_NAME_DB2_AS400)) {
			new com.ibm.as400.access.AS400JDBCDriver();
			tableNotExistErrcode = -204;
			existPrimaryKeyErrcode = -803;
		} else if (dbms.equals(DBDefine.DB_NAME_TIBERO)) {
			new com.tmax.tibero.jdbc.TbDriver();
			tableNotExistErrcode = -8033;
			existPrimaryKeyErrcode = -10007;
		} else if (dbms.equals(DBDefine.DB_NAME_EDB)) {
			// EDB and Postgres report errors through standard SQLSTATEs, 42P01 for an undefined
			// table and 23505 for a unique violation, so their vendor codes stay -1.
			tableNotExistSQLSTATE = "42P01";
			existPrimaryKeySQLSTATE = "23505";
			new com.edb.Driver();
		} else if (dbms.equals(DBDefine.DB_NAME_CUBRID)) {
			new cubrid.jdbc.driver.CUBRIDDriver();
			tableNotExistErrcode = -493;
			existPrimaryKeyErrcode = -670;
		} else if (dbms.equals(DBDefine.DB_NAME_POSTGRES)) {
			new org.postgresql.Driver();
			tableNotExistSQLSTATE = "42P01";
			existPrimaryKeySQLSTATE = "23505";
		} else {
			// Any other DBMS name stops construction here.
			throw new BizException("Not Support DBMS Type. TYPE [" + dbms + "]");
		}
	}

	/**
	 * Reads the UUID and update time stored for the given duplex key.
	 */
	public ClientStatusInfoVo selectUUIDAndUpdated(String duplexKey) throws SQLException, BindException {
		ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(duplexKey);
		List<Map<String, Object>> resultSet = executeQuery(selectUUIDAndUpdatedSql, parameters);

		return parsingClientStatusFromResultSet(resultSet);
	}
	
	protected ClientStatusInfoVo parsingClientStatusFromResultSet(List<Map<String, Object>> result) throws BindException {
		ClientStatusInfoVo clientStatus = new ClientStatusInfoVo();

		// Up to two rows are accepted; fields are overwritten row by row, so with two rows the
		// second row's values win, and no rows leaves the status object unset.
		if (result.size() > 2) {
			throw new BindException("More than two DuplexKeys");
		}

		for (Map<String, Object> row : result) {
			clientStatus.setUuid(getColumnStringValue(row.get(DBDefine.UUID)));
			clientStatus.setUpdated(getColumnStringValue(row.get(DBDefine.UPDATED)));
		}
		return clientStatus;
	}

	/**
	 * Returns null, not an empty list, when no attachment rows match, so callers must check for
	 * null.
	 */
	public ArrayList<AttachementVo> selectAttachments(String attachmentKey) throws SQLException {
	    ArrayList<Object> parameters = new ArrayList<Object>();
	    parameters.add(attachmentKey);
        List<Map<String, Object>> resultSet = executeQuery(selectAttachments, parameters);
        log.debug("selectAttachments : " + resultSet.size());
        
        ArrayList<AttachementVo> attachmentsList = null;
        if (!resultSet.isEmpty()) {
            attachmentsList = new ArrayList<AttachementVo>();
            for (Map<String, Object> row : resultSet) {
                AttachementVo attachment = new AttachementVo();
                attachment.setContents(getColumnStringValue(row.get(DBDefine.CONTENTS)));
                attachment.setMimeType(getColumnStringValue(row.get(DBDefine.TYPE)));
                
                attachmentsList.add(attachment);
            }
        }
        return attachmentsList;
    }

	protected void insertAttachmentsToBackupTable(String attachmentBackuptable, String attachmentKey) throws SQLException {
	    ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(attachmentKey);

		// attachmen 백업 테이블  파라미터 치환
		String query = insertAttachmentToBackupTableSql;
		// The destination table is placed into the SQL text through its placeholder, and only the
		// attachment key is bound.
		query = query.replace("[DESTINATION_TABLE_NAME]", attachmentBackuptable);

        executeUpdate(query, parameters, true);
        log.debug("Insert Message To Backup Table. CMSGID [" + attachmentKey + "]");
	}

	protected void deleteAttachmentsFromMessageTable(String attachmentKey) throws SQLException {
		ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(attachmentKey);
		// Runs as auto-commit, so the delete is committed separately from the backup insert before
		// it, not in one transaction with it.
		executeUpdate(deleteAttachmentToBackupTableSql, parameters, true);
        log.debug("Delete Message From Message Table. CMSGID [" + attachmentKey + "]");
	}
	
	/**
	 * Lock을 수행한다.
	 * @param uuid UUID
	 * @param duplexKey Duplex Key(DB)
	 * @param condition 발송 조건
	 * @throws SQLException 
	 */
	public int lock(String uuid, String duplexKey, String condition) throws SQLException {
		// Parameter order uuid, duplexKey, condition must match the placeholders of the lock SQL.
		ArrayList<Object> parameters = new ArrayList<Object>();
		parameters.add(uuid);
		parameters.add(duplexKey);
		parameters.add(condition);

        // Returns the number of rows updated, as reported by the driver.
        return executeUpdate(lockSql, parameters, true);
	}
	
	/**
	 * Unlock을 수행한다.
	 * @param uuid UUID
	 * @param duplexKey Duplex Key(DB)
	 * @throws SQLException 
	 */
	public int unlock(String uuid, String duplexKey) throws SQLException {
		ArrayList<Object> parameters = new ArrayList<Object>();
		// Writes "NONE" back as the client identifier, for the row matching this duplex key and
		// UUID.
		parameters.add("NONE");
		parameters.add(duplexKey);
		parameters.add(uuid);

        return executeUpdate(unlockSql, parameters, true);
	}

	/**
	 * Index creation failures are only logged, so a missing or duplicate index does not stop
	 * startup.
	 */
	protected void createIndex(String query, String indexName) {
        try {
            executeUpdate(query, null, false);
            log.info("Create a Index. INDEX [" + indexName + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Index. ", e);
        }
	}

	public int getTableNotExistErrcode() {
		return tableNotExistErrcode;
	}

	public String getTableNotExistSQLSTATE() {
		return tableNotExistSQLSTATE;
	}

	public int getExistPrimaryKeyErrcode() {
		return existPrimaryKeyErrcode;
	}

	public String getExistPrimaryKeySQLSTATE() {
		return existPrimaryKeySQLSTATE;
	}
}
