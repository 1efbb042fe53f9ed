/*
 * Builds the SQL text the client runs against four tables: the message table, a re-order table
 * that takes resent copies, a duplex table and an attachments table. The constructor reads the
 * config once and caches dialect fragments: a row limit placed before or after the column list, a
 * length-function name, optional appointment-time and distribution conditions, and an optional
 * send-time assignment. Each query method wraps these cached fragments around column names from
 * the column mapper. Results use JDBC "?" placeholders; [SELECTCOUNT] is filled here, but tokens
 * such as [TABLE_NAME], [DESTINATION_TABLE_NAME], [CMID_LIST], [RE_TYPE], [RECV_PHONE] and
 * [MSG_BODY] must be replaced by the caller before execution.
 */
package com.evladex.common.db;

import com.evladex.alioclient.db.AlioColumnMapper;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;

import java.io.IOException;
import java.util.ArrayList;

public class QueryMaker {

	/**
	 * Table names are copied from the config once in the constructor and do not change for the
	 * life of the object.
	 */
	private String messageTable;
	private String reOrderTable;
	private String duplexTable;
	private String attachmentsTable;
	/**
	 * Supplies every column name used here. A getter that returns null or an empty string makes
	 * generateColumnList drop that column from the list.
	 */
	private AlioColumnMapper columnMapper;

	protected AlioConfig config = null;

	/**
	 * Distribution mode flag and the numeric value it filters on. Both are baked into
	 * distCondition and insertDummyMessage.
	 */
	private boolean distOption = false;
	private int distValue = 0;
	/**
	 * Row limits are kept as strings because they are pasted in as text for the [SELECTCOUNT]
	 * token.
	 */
	private String fetchCount = "0";
	protected String dbmsType = null;
	/**
	 * backupCount limits selectBackupMsgAL. reReportCount limits selectMessageToReRequestReport.
	 */
	private String backupCount = "0";
	private String reReportCount = "0";
	protected boolean appointOnClient = true;
	/**
	 * An SQL expression for the database clock. It is pasted into queries as written and is never
	 * bound.
	 */
	protected String currentTimeFunction = null;
	/**
	 * preCondition goes right after SELECT; postCondition ends the WHERE clause. Each one still
	 * holds [SELECTCOUNT] until a select method replaces it.
	 */
	protected String preCondition = null;
	protected String postCondition = null;
	/**
	 * Each of these ends up as either an " AND ..." clause or an empty string, so it can always be
	 * appended after the status test.
	 */
	private String appointOnClientCondition = null;
	private String distCondition = null;
	/**
	 * The SQL function that returns string length ("LENGTH" or "LEN"). insertMessageToBackupTable
	 * uses it.
	 */
	protected String length = null;
	/**
	 * Either empty or an assignment that starts with a comma, so it can follow the last SET
	 * assignment.
	 */
	private String updateSendTime = null;
	/**
	 * True only when the decryption option is "P". generateSelectColumnList then wraps the
	 * configured fields in a database decrypt function.
	 */
	private boolean usePlugInDecryption = false;

	/**
	 * The subclasses' form: the column mapper is read from the configured column file.
	 */
	public QueryMaker(AlioConfig config) throws IOException {
		// This form builds the column mapper from the config, which can throw IOException. The
		// two-argument form does no I/O.
		this(config, new AlioColumnMapper(config));
	}

	public QueryMaker(AlioConfig config, AlioColumnMapper columnsMapper) {
		this.config = config;
		this.columnMapper = columnsMapper;

		messageTable = config.getMSG_TABLE();
		reOrderTable = config.getREORDER_TABLE_NAME();
		duplexTable = config.getDUPLEX_TABLE();
		attachmentsTable = config.getATTACHMENTS_TABLE();
		
		// The "Y" options are compared case-insensitively on the constant, so a null config value
		// counts as off rather than throwing.
		distOption = "Y".equalsIgnoreCase(config.getDIST_PROC_OPTION());
		distValue = config.getDIST_VALUE();
		appointOnClient = "Y".equalsIgnoreCase(config.getAPPOINTMENT_ON_CLIENT());
		fetchCount = String.valueOf(config.getFETCH_COUNT());
		backupCount = String.valueOf(config.getBACKUP_COUNT());
		reReportCount = String.valueOf(config.getREPORT_RECONFIRM_COUNT());
		// dbmsType must be non-null, because the calls below invoke equalsIgnoreCase on it.
		dbmsType = config.getDBNAME();
		currentTimeFunction = config.getCurrentTimeFunction();
		// MySQL, CUBRID and PostgreSQL limit rows with LIMIT at the end of the statement.
		if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MYSQL) 
				|| dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_CUBRID)
				|| dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			preCondition = "";
			postCondition = " LIMIT [SELECTCOUNT] ";
			length = "LENGTH";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_EDB)) {
			preCondition = "";
			// The Oracle family limits rows with ROWNUM inside the WHERE clause, so the fragment
			// starts with AND. FOR UPDATE NOWAIT locks the fetched rows, or fails at once if
			// another session holds them.
			postCondition = " AND ROWNUM <= [SELECTCOUNT] FOR UPDATE NOWAIT ";
			length = "LENGTH";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_CACHE) 
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL) 
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL2005)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE_JCONN4)) {
			// The TOP family puts the limit before the column list, so preCondition carries it and
			// postCondition is empty.
			preCondition = " TOP [SELECTCOUNT] ";
			postCondition = "";
			length = "LEN";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_DB2) 
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400)) {
			preCondition = "";
			// DB2 limits with FETCH FIRST and reads uncommitted rows as read-only, which takes no
			// row locks.
			postCondition = " FETCH FIRST [SELECTCOUNT] ROWS ONLY FOR READ ONLY WITH UR ";
			length = "LENGTH";
		}
		else {
			// Any other DBMS name falls back to the Oracle ROWNUM form.
			preCondition = "";
			postCondition = " AND ROWNUM <= [SELECTCOUNT] FOR UPDATE NOWAIT ";
			length = "LENGTH";
		}
		
		// With appointment on the client, only rows whose request-time column is earlier than the
		// database clock are fetched. For example, column R and clock F give " AND R < F".
		if(appointOnClient)
			appointOnClientCondition = " AND " + columnsMapper.getReqTime() + " < " + currentTimeFunction;
		else
			appointOnClientCondition = "";
		
		// distValue is an int pasted in as a literal. For example, 3 gives " AND <distribution
		// column> = 3", so each client instance fetches only its own share of rows.
		if(distOption)
			distCondition = " AND " + columnsMapper.getDistValue() + " = " + distValue;
		else
			distCondition = "";

		// isUpdateSendTime returns a string, which is compared with "Y". When it matches, the
		// configured field is set to the database clock and adds no placeholder.
		if("Y".equalsIgnoreCase(config.isUpdateSendTime())) {
			updateSendTime = " , " + config.getUpdateSendTimeField() + " = " + currentTimeFunction;
		} else {
			updateSendTime = "";
		}

		// Any value other than "P" leaves plug-in decryption off, even if decryption fields are
		// configured.
		usePlugInDecryption = "P".equalsIgnoreCase(config.getUseDBDataDecryption());
	}

	/**
	 * Binds one value, the status to fetch. The selected columns go through
	 * generateSelectColumnList, so configured fields may come back decrypted under their own
	 * names.
	 */
	public String selectMessageForSending(){
		StringBuilder query = new StringBuilder();

		query.append(" SELECT ").append(this.preCondition)
			.append(this.generateSelectColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getMsgtype(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getSubject(),
					columnMapper.getMessage(),
					columnMapper.getCountryCode(),
					columnMapper.getSenderKey(),
					columnMapper.getTemplateCode(),
					columnMapper.getResponseMethod(),
					columnMapper.getTimeout(),
					columnMapper.getReType(),
					columnMapper.getReMessage(),
					columnMapper.getRePart(),
					columnMapper.getCoverFlag(),
					columnMapper.getSmsFlag(),
					columnMapper.getSnFlag(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getSnFileName(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getUserKey(),
					columnMapper.getAdFlag(),
					columnMapper.getUseDecription()
			))	;

		// FILE_PATH 컬럼 조회
		if(AlioDefine.FILE_HANDLING_METHOD_LG == config.getFileHandlingMode()) {
			// The five FILE_PATH columns are added only in the LG file-handling mode, and they
			// follow the mapped columns.
			query.append(", FILE_PATH1, FILE_PATH2, FILE_PATH3, FILE_PATH4, FILE_PATH5");
		}

		// The clauses are ordered status test, appointment, distribution, then postCondition. The
		// row limit must come last because LIMIT, ROWNUM ... FOR UPDATE and FETCH FIRST all close
		// the statement.
		query.append(" FROM ").append(messageTable)
			.append(" WHERE ").append(columnMapper.getStatus()).append(" = ? ")
			.append(appointOnClientCondition)
			.append(distCondition)
			.append(postCondition)
			;
		// With fetchCount "100", MySQL ends with " LIMIT 100 ", MSSQL starts with " SELECT  TOP
		// 100 ", and Oracle ends with " AND ROWNUM <= 100 FOR UPDATE NOWAIT ".
		return query.toString().replace("[SELECTCOUNT]", this.fetchCount);
	}

	/**
	 * Binds the new status, the client id and the expected old status. The row changes only if it
	 * still holds the old status, so an update count of zero means the row was already moved.
	 */
	public String updateFetchMessageWithBinding() {
		return new StringBuilder()
		.append(" UPDATE ").append(messageTable)
		.append(" SET ").append(columnMapper.getStatus()).append(" = ? ")
		.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ")
		.append(" AND ").append(columnMapper.getStatus()).append(" = ? ")
		.toString();
	}

	/**
	 * The caller replaces [CMID_LIST] with a literal list of client ids. Only the new and old
	 * statuses are bound.
	 */
	public String updateFetchMessageWithLiteral() {
		return new StringBuilder()
		.append(" UPDATE ").append(messageTable)
		.append(" SET ").append(columnMapper.getStatus()).append(" = ? ")
		.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" IN ( [CMID_LIST] ) ")
		.append(" AND ").append(columnMapper.getStatus()).append(" = ? ")
		.toString();
	}

	/**
	 * Binds the server id, status, re-part, retry count and client id, in that order.
	 * updateSendTime sits between the SET list and WHERE and adds no placeholder.
	 */
	public String updateStatusForSendKakaoMessage() {
		return new StringBuilder()
		.append(" UPDATE ").append(messageTable)
		.append(" SET ").append(columnMapper.getServerMsgId()).append(" = ? ")
		.append(", ").append(columnMapper.getStatus()).append(" = ? ")
		.append(", ").append(columnMapper.getRePart()).append(" = ? ")
		.append(", ").append(columnMapper.getRetryCnt()).append(" = ? ")
		.append(updateSendTime)
		.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ")
		.toString();
	}

	/**
	 * Binds the server id, status and client id. The optional send-time assignment adds no
	 * placeholder.
	 */
	public String updateStatusForSendMessage() {
		return " UPDATE "+ messageTable
				+" SET "+ columnMapper.getServerMsgId() + " = ?, "
				+ columnMapper.getStatus() + " = ? "
				+ updateSendTime
				+" WHERE "+ columnMapper.getClientMsgId() + " = ? "
				;
	}

	/**
	 * The result time comes from the database clock rather than a bound value. Binds the status,
	 * result code and client id.
	 */
	public String updateStatusForSendFailMessage() {
		return " UPDATE "+ messageTable
				+" SET "+ columnMapper.getStatus() + " = ?, "
				+ columnMapper.getResultCode() + " = ?, "
				+ columnMapper.getRecvResultTime() + " = " + currentTimeFunction
				+" WHERE "+ columnMapper.getClientMsgId() + " = ? "
				;
	}

	/**
	 * Binds the server id, result code, telco, status, result time and client id, in that order.
	 */
	public String updateReportForSmsMms() {
		StringBuilder query = new StringBuilder();

		query.append(" UPDATE ").append(messageTable)
			.append(" SET ").append(columnMapper.getServerMsgId()).append(" = ?, ")
			.append(columnMapper.getResultCode()).append(" = ?, ")
			.append(columnMapper.getTelco()).append(" = ?, ")
			.append(columnMapper.getStatus()).append(" = ?, ");
		// For Oracle, TO_DATE is used only when the date-format-string flag is off; EDB and Tibero
		// use it regardless. In those cases the result time must be bound as text in
		// year-month-day hour:minute:second form.
		if((!config.getDateFormatString() && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			query.append(columnMapper.getRecvResultTime()).append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ");	// ORACLE
		} else if(config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query.append(columnMapper.getRecvResultTime()).append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ");	// POSTGRESQL
		} else {
			// Other DBMS names bind the result time directly, so the caller's value must be one
			// the driver can store in that column.
			query.append(columnMapper.getRecvResultTime()).append(" = ? "); // ANSI SQL
		}
		query.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ");

		return query.toString();
	}

	/**
	 * Binds the server id, result code, pages, status, result time and client id. The result time
	 * follows the same per-DBMS rule as updateReportForSmsMms.
	 */
	public String updateReportForFax() {
		StringBuilder query = new StringBuilder();
		query.append(" UPDATE ").append(messageTable)
			.append(" SET ").append(columnMapper.getServerMsgId()).append(" = ? ")
			.append(", ").append(columnMapper.getResultCode()).append(" = ? ")
			.append(", ").append(columnMapper.getPages()).append(" = ? ")
			.append(", ").append(columnMapper.getStatus()).append(" = ? ")
			.append(", ");

		if((!config.getDateFormatString() && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			query.append(columnMapper.getRecvResultTime()).append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ");	// ORACLE
		} else if(config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query.append(columnMapper.getRecvResultTime()).append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ");	// POSTGRESQL
		} else {
			query.append(columnMapper.getRecvResultTime()).append(" = ? "); // ANSI SQL
		}
		query.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ");

		return query.toString();
	}

	/**
	 * Binds the server id, result code, call time, SN result, status, result time and client id,
	 * in that order.
	 */
	public String updateReportForPhone() {
		StringBuilder query = new StringBuilder();

		query.append(" UPDATE ").append(messageTable)
			.append(" SET ").append(columnMapper.getServerMsgId()).append(" = ? ")
			.append(", ").append(columnMapper.getResultCode()).append(" = ? ")
			.append(", ").append(columnMapper.getCallTime()).append(" = ? ")
			.append(", ").append(columnMapper.getSnResult()).append(" = ? ")
			.append(", ").append(columnMapper.getStatus()).append(" = ? ")
			.append(", ");

		if((!config.getDateFormatString() && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			query.append(columnMapper.getRecvResultTime()).append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ");	// ORACLE
		} else if(config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query.append(columnMapper.getRecvResultTime()).append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ");	// POSTGRESQL
		} else {
			query.append(columnMapper.getRecvResultTime()).append(" = ? "); // ANSI SQL
		}

		query.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ");

		return query.toString();
	}

	/**
	 * The telco column is set to the fixed literal 'KAO', so only five values are bound: server
	 * id, result code, status, result time and client id.
	 */
	public String updateReportForAtFt() {
		StringBuilder query = new StringBuilder();
		query.append(" UPDATE ").append(messageTable)
			.append(" SET ").append(columnMapper.getServerMsgId()).append(" = ?, ")
			.append(columnMapper.getResultCode()).append(" = ?, ")
			.append(columnMapper.getTelco()).append(" = 'KAO', ")
			.append(columnMapper.getStatus()).append(" = ?, ")
		;
		if((!config.getDateFormatString() && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			query.append(columnMapper.getRecvResultTime()).append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ");	// ORACLE
		} else if(config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query.append(columnMapper.getRecvResultTime()).append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ");	// POSTGRESQL
		} else {
			query.append(columnMapper.getRecvResultTime()).append(" = ? "); // ANSI SQL
		}
		query.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ");

		return query.toString();
	}

	/**
	 * Copies a message row into the re-order table. The old server id becomes the new client id,
	 * the status is the literal 2, and the message is the re-message unless that is empty or null.
	 * Binds the message type, three times, result code, telco and the source client id.
	 */
	public String insertReSendFinishedMessage() {
		StringBuilder query = new StringBuilder();
		// This branch applies to AS400. Each placeholder is wrapped in a CAST, while the column
		// and value positions stay the same as in the other branch.
		if(config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400)) {
			query.append(" INSERT INTO ").append(reOrderTable)
				.append(" ( ")
					.append(generateColumnList(
							columnMapper.getClientMsgId(),
							columnMapper.getMsgtype(),
							columnMapper.getStatus(),
							columnMapper.getRegTime(),
							columnMapper.getReqTime(),
							columnMapper.getRecvResultTime(),
							columnMapper.getRecvNumber(),
							columnMapper.getSendNumber(),
							columnMapper.getSubject(),
							columnMapper.getMessage(),
							columnMapper.getRetryCnt(),
							columnMapper.getAttachments(),
							columnMapper.getClientIndexInfo(),
							columnMapper.getResultCode(),
							columnMapper.getTelco(),
							columnMapper.getDistValue()
							))
				.append(" ) ")
				.append(" SELECT ").append(columnMapper.getServerMsgId()).append(", CAST(? AS INTEGER), 2, ")
				.append(" CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), ")
				.append(generateColumnList(
						columnMapper.getRecvNumber(),
						columnMapper.getSendNumber(),
						columnMapper.getSubject(),
						"(CASE WHEN " + columnMapper.getReMessage() + " = '' OR " + columnMapper.getReMessage() + " IS NULL THEN "
								+ columnMapper.getMessage() + " ELSE " + columnMapper.getReMessage() + " END) ",
						columnMapper.getRetryCnt(),
						columnMapper.getAttachments(),
						columnMapper.getClientIndexInfo(),
						"CAST(? AS VARCHAR(4)), CAST(? AS VARCHAR(10))",
						columnMapper.getDistValue()
				))
				.append(" FROM ").append(messageTable)
				.append(" WHERE ")
					.append(columnMapper.getClientMsgId()).append(" = ? ")
			;
		}
		else {
			// Sixteen target columns match sixteen select items. Because a null or empty mapper
			// name is dropped from both lists, such as an unused distribution column, the two
			// lists stay aligned.
			query.append(" INSERT INTO ").append(reOrderTable)
					.append(" ( ")
					.append(generateColumnList(
							columnMapper.getClientMsgId(),
							columnMapper.getMsgtype(),
							columnMapper.getStatus(),
							columnMapper.getRegTime(),
							columnMapper.getReqTime(),
							columnMapper.getRecvResultTime(),
							columnMapper.getRecvNumber(),
							columnMapper.getSendNumber(),
							columnMapper.getSubject(),
							columnMapper.getMessage(),
							columnMapper.getRetryCnt(),
							columnMapper.getAttachments(),
							columnMapper.getClientIndexInfo(),
							columnMapper.getResultCode(),
							columnMapper.getTelco(),
							columnMapper.getDistValue()
					)).append(" ) ")
					.append(" SELECT ")
					.append(columnMapper.getServerMsgId())
					.append(", ?, 2, ");
			// The same Oracle, EDB and Tibero rule as the report updates. The registration,
			// request and result times are bound as text and parsed with TO_DATE.
			if((!config.getDateFormatString() && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
				query.append(" TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'),"
						+" TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'),"
						+" TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), "); // ORACLE
			} else {
				query.append(" ?, ?, ?, ");	// ANSI SQL
			}
			query.append(generateColumnList(
							columnMapper.getRecvNumber(), columnMapper.getSendNumber(), columnMapper.getSubject(),
							"(CASE WHEN " + columnMapper.getReMessage() + " = '' OR " + columnMapper.getReMessage() + " IS NULL THEN "
									+ columnMapper.getMessage() + " ELSE " + columnMapper.getReMessage() + " END) ",
							columnMapper.getRetryCnt(),	columnMapper.getAttachments(), columnMapper.getClientIndexInfo(),
							"?, ?", columnMapper.getDistValue()))
					.append(" FROM ").append(messageTable)
					.append(" WHERE ")
					.append(columnMapper.getClientMsgId()).append(" = ? ");
		}

		return query.toString();
	}

	/**
	 * Binds the status. Unlike selectMessageForSending, there is no appointment-time condition,
	 * and the row limit comes from backupCount.
	 */
	public String selectBackupMsgAL() {
		return (" SELECT " + preCondition
				+this.generateColumnList(
						columnMapper.getClientMsgId(),
						columnMapper.getMsgtype(),
						columnMapper.getReqTime())
				+" FROM "+ messageTable
				+" WHERE "+ columnMapper.getStatus() + " = ? "
				+ distCondition
				+ postCondition)
				.replace("[SELECTCOUNT]", this.backupCount);
	}

	/**
	 * The same mapper column list feeds both the INSERT and the SELECT, so their positions match.
	 * The caller replaces [DESTINATION_TABLE_NAME]. Binds the client id.
	 */
	public String insertMessageToBackupTable() {
		StringBuilder query = new StringBuilder()
			.append(" INSERT INTO [DESTINATION_TABLE_NAME] ")
			.append(" (")
					.append(columnMapper.getAllColumnListToString())
				.append(") ");

		String selectColumns = null;
		// When this option is on, the message and re-message columns are selected through the
		// length function. For example, with "LEN" and a message column M, the select list holds
		// LEN(M) in M's position.
		if("Y".equalsIgnoreCase(config.getUseBackupDataProcessing())) {
			// MESSAGE, REMESSAGE 컬럼 길이 데이터 처리 함수 사용여부 "Y"
			selectColumns = columnMapper.getAllColumnListToString()
					.replace(columnMapper.getMessage(), (length + "(" + columnMapper.getMessage() + ")"))
					.replace(columnMapper.getReMessage(), (length + "(" + columnMapper.getReMessage() + ")"));
		} else {
			selectColumns = columnMapper.getAllColumnListToString();
		}

		query.append(" SELECT ").append(selectColumns)
			.append(" FROM ").append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId()).append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Binds the client id.
	 */
	public String deleteMessageFormMessageTable() {
		return  " DELETE FROM "+ messageTable
			+" WHERE "+ columnMapper.getClientMsgId() + " = ? ";
	}

	/**
	 * The caller replaces [RE_TYPE], [RECV_PHONE] and [MSG_BODY] with SQL text before running it.
	 * Both times come from the database clock. Binds the status, the result code and the client
	 * id.
	 */
	public String insertAlioMessageForClientResend() {
		// Fourteen target columns line up with fourteen select items. The server id becomes the
		// new client id, and the two "?" after [RE_TYPE] fill the status and result code.
		return new StringBuilder()
		.append(" INSERT INTO ").append(reOrderTable)
		.append(" ( ")
			.append(generateColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getMsgtype(),
					columnMapper.getStatus(),
					columnMapper.getResultCode(),
					columnMapper.getRecvNumber(),
					columnMapper.getMessage(),
					columnMapper.getSendNumber(),
					columnMapper.getSubject(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getDistValue()
			))
		.append(" )")
		.append(" SELECT ")
		.append(columnMapper.getServerMsgId())
		.append(", ").append(currentTimeFunction)
		.append(", ").append(currentTimeFunction)
		.append(", ").append("[RE_TYPE]")
		.append(", ").append("?, ?")
		.append(", ").append("[RECV_PHONE]")
		.append(", ").append("[MSG_BODY]")
		.append(", ").append(generateColumnList(
				columnMapper.getSendNumber(),
				columnMapper.getSubject(),
				columnMapper.getRetryCnt(),
				columnMapper.getAttachments(),
				columnMapper.getClientIndexInfo(),
				columnMapper.getDistValue()
		))
		.append(" FROM ").append(messageTable)
		.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ")
		.toString();
	}

	/**
	 * The mapper supplies matching lists of target columns and source expressions, and their
	 * positions must correspond. Binds the client id.
	 */
	public String insertOtherMessageForClientResend() {
		return new StringBuilder()
		.append(" INSERT INTO ").append(reOrderTable)
		.append(" ( ").append(generateColumnList(columnMapper.getReColumnName())).append(" )")
		.append(" SELECT ").append(generateColumnList(columnMapper.getReColumnData()))
		.append(" FROM ").append(messageTable)
		.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ")
		.toString();
	}

	/**
	 * Binds the new status and the client id. Unlike updateFetchMessageWithBinding, it does not
	 * check the current status.
	 */
	public String updateMessageStatus() {
		return new StringBuilder()
		.append(" UPDATE ").append(messageTable)
		.append(" SET ").append(columnMapper.getStatus()).append(" = ? ")
		.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ")
		.toString();
	}

	/**
	 * The VALUES list has one fixed value for each listed column. The distribution column and its
	 * value are only added when distOption is on. Binds seven values: id, type, message, receiver,
	 * sender, subject and index info.
	 */
	public String insertDummyMessage() {
		// Values in order: six placeholders, two database-clock calls for the registration and
		// request times, the index-info placeholder, then the distribution literal when that
		// option is on.
		return new StringBuilder()
		.append(" INSERT INTO ").append(messageTable)
			.append(" ( ").append(generateColumnList(
							columnMapper.getClientMsgId(), columnMapper.getMsgtype(), columnMapper.getMessage(),
							columnMapper.getRecvNumber(), columnMapper.getSendNumber(), columnMapper.getSubject(),
							columnMapper.getRegTime(), columnMapper.getReqTime(),
							columnMapper.getClientIndexInfo(),
							distOption ? columnMapper.getDistValue() : null
			)).append(") VALUES (")
			.append("?, ?, ?, ")
			.append("?, ?, ?, ")
			.append(currentTimeFunction).append(", ").append(currentTimeFunction).append(", ")
			.append("?").append(distOption ? (", " + distValue) : "")
		.append(")")
		.toString();
	}

	/**
	 * Binds the status. Only rows whose request time has passed are picked, and [SELECTCOUNT]
	 * comes from reReportCount.
	 */
	public String selectMessageToReRequestReport() {
		return new StringBuilder()
		.append("SELECT ").append(preCondition)
		.append(generateColumnList(new String[]{
				columnMapper.getMsgtype(),
				columnMapper.getClientMsgId(),
				columnMapper.getServerMsgId(),
				columnMapper.getReqTime(),
		}))
		.append(" FROM ").append(messageTable)
		.append(" WHERE ").append(columnMapper.getStatus()).append("= ? ")
		.append(" AND ").append(columnMapper.getReqTime()).append(" < ").append(currentTimeFunction)
		.append(distCondition)
		.append(postCondition)
		.toString().replace("[SELECTCOUNT]", this.reReportCount);
	}

	/**
	 * Builds a probe that returns at most one row from the given table, using the same dialect
	 * groups as the constructor. An unknown DBMS name gets the ROWNUM form.
	 */
	public String selectDual(String table) {
		if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MYSQL) 
				|| dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_CUBRID)
				|| dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			return "SELECT 1 FROM " + table + " LIMIT 1 ";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)
				|| dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)
				|| dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_EDB)) {
			return "SELECT 1 FROM " + table + " WHERE ROWNUM < 2 ";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_CACHE) 
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL) 
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL2005)
			 || dbmsType.equals(DBDefine.DB_NAME_SYBASE)
			 || dbmsType.equals(DBDefine.DB_NAME_SYBASE_JCONN4)) {
			return "SELECT TOP 1 1 FROM " + table;
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_DB2) 
				|| dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400)) {
			return new StringBuilder("SELECT 1 FROM ").append(table)
					.append(" FETCH FIRST 1 ROWS ONLY FOR READ ONLY WITH UR ")
					.toString();
		}
		else {
			return "SELECT 1 FROM " + table + " WHERE ROWNUM < 2";
		}
	}

	/**
	 * The caller replaces [TABLE_NAME]. The flag picks the mapper's message-table column
	 * definitions or its other set.
	 */
	public String createTable(boolean isMsgTable) {
		return (new StringBuffer())
				.append(" CREATE TABLE [TABLE_NAME] ( ")
				.append(isMsgTable?columnMapper.getColumnToString(true):columnMapper.getColumnToString(false))
				.append(" ) ")
				.toString();
	}

	/**
	 * Joins non-empty names with ", ". For example, ("A", null, "", "B") gives "A, B"; all-empty
	 * input gives "".
	 */
	public String generateColumnList(String... columns) {
		StringBuffer query = new StringBuffer();
		for(int idx = 0; idx < columns.length; idx++) {
			String column = columns[idx];
			if(column == null || column.isEmpty()) continue;

			if(query.length() > 0)
				query.append(", ");
			query.append(column);
		}

		return query.toString();
	}

	/**
	 * Scans the configured decryption field names on each call, ignoring case.
	 */
	private boolean checkDBPlugInDecryptionField(String column) {
		for(String field : config.getDBDataDecryptionFields()) {
			if(field.equalsIgnoreCase(column))
				return true;
		}

		return false;
	}

	/**
	 * Follows the same skipping and joining rules as generateColumnList, but may wrap each name in
	 * a decrypt call.
	 */
	public String generateSelectColumnList(String... columns) {
		StringBuffer query = new StringBuffer();
		for(int idx = 0; idx < columns.length; idx++) {
			String column = columns[idx];
			if(column == null || column.isEmpty()) continue;

			if(query.length() > 0)
				query.append(", ");

			// With function D and separation field S, column C becomes "(CASE WHEN S='Y' THEN D(C)
			// ELSE C END) AS C"; without separation, "D (C) AS C". The alias keeps the result
			// column named C.
			if(usePlugInDecryption && checkDBPlugInDecryptionField(column)) {
				// DB Function 호출을 통한 복호를 사용하는 경우 분기로직 호출
				if("Y".equalsIgnoreCase(config.getUseDecryptSeparationField())) {
					query.append("(CASE WHEN ").append(config.getDecryptSeparationField()).append("='Y' THEN ").append(config.getDBDataDecryptionFunction()).append("(").append(column).append(")")
					.append(" ELSE ").append(column).append(" END) ")
					.append("AS ").append(column);
				} else {
					query.append(config.getDBDataDecryptionFunction()).append(" (").append(column).append(")")
					.append(" AS ").append(column);
				}
			} else {
				query.append(column);
			}
		}
		return query.toString();
	}

	/**
	 * Follows the same rules as the varargs form, for a list.
	 */
	public String generateColumnList(ArrayList<String> list) {
		StringBuffer query = new StringBuffer();
		for(String column : list) {
			if(column == null || column.isEmpty()) continue;

			if(query.length() > 0)
				query.append(", ");
			query.append(column);
		}
		return query.toString();
	}

	/**
	 * The match is exact and case-sensitive here. Every other name but POSTGRES gets the
	 * VARCHAR2/DATE types.
	 */
	public String createDuplexTable() {
		// MSSQL and MySQL use DATETIME for the update time; PostgreSQL uses TIMESTAMP(0), which
		// keeps whole seconds.
		if( dbmsType.equals(DBDefine.DB_NAME_MSSQL)
				|| dbmsType.equals(DBDefine.DB_NAME_MSSQL2005) || dbmsType.equals(DBDefine.DB_NAME_MYSQL)) {
			return new StringBuffer().append(" CREATE TABLE ").append(duplexTable)
					.append(" ( ").append(DBDefine.DUPLEXKEY).append(" VARCHAR(10) PRIMARY KEY, ")
					.append(DBDefine.UUID).append(" VARCHAR(32), ")
					.append(DBDefine.UPDATED).append(" DATETIME ) ")
					.toString();
		} else if (dbmsType.equals(DBDefine.DB_NAME_POSTGRES)) {
			return new StringBuffer().append(" CREATE TABLE ").append(duplexTable)
					.append(" ( ").append(DBDefine.DUPLEXKEY).append(" VARCHAR(10) PRIMARY KEY, ")
					.append(DBDefine.UUID).append(" VARCHAR(32), ")
					.append(DBDefine.UPDATED).append(" TIMESTAMP(0) ) ")
					.toString();
		} else {
			return new StringBuffer().append(" CREATE TABLE ").append(duplexTable)
					.append(" ( ").append(DBDefine.DUPLEXKEY).append(" VARCHAR2(10) PRIMARY KEY, ")
					.append(DBDefine.UUID).append(" VARCHAR2(32), ")
					.append(DBDefine.UPDATED).append(" DATE ) ")
					.toString();
		}
	}

	/**
	 * Binds the duplex key and the UUID. The update time is taken from the database clock.
	 */
	public String insertDuplexKey() {
		return " INSERT INTO " + duplexTable + " ( " + generateColumnList(DBDefine.DUPLEXKEY, DBDefine.UUID, DBDefine.UPDATED)
				+ " ) VALUES (?, ?, " + currentTimeFunction + ")";
	}

	/**
	 * Binds the duplex key.
	 */
	public String selectUUIDAndUpdated() {
		return new StringBuilder()
		.append(" SELECT ").append(generateColumnList(DBDefine.UUID, DBDefine.UPDATED))
		.append(" FROM ").append(duplexTable)
				.append(" WHERE ").append(DBDefine.DUPLEXKEY).append(" = ? ")
				.toString();
	}

	/**
	 * Binds the duplex key and the UUID. The time is refreshed only while the stored UUID still
	 * matches, so an update count of zero means another UUID now holds the key.
	 */
	public String updateClientUpdated() {
		return new StringBuilder()
		.append(" UPDATE ").append(duplexTable)
		.append(" SET ").append(DBDefine.UPDATED).append(" = ").append(currentTimeFunction)
		.append(" WHERE ").append(DBDefine.DUPLEXKEY).append(" = ? ")
		.append(" AND ").append(DBDefine.UUID).append(" = ? ")
		.toString();
	}

	/**
	 * Binds the new UUID, the duplex key and the expected current UUID.
	 */
	public String updateClientUUIDIsNone() {
		return new StringBuilder()
		.append(" UPDATE ").append(duplexTable)
		.append(" SET ").append(DBDefine.UUID).append(" = ? ")
		.append(" WHERE ").append(DBDefine.DUPLEXKEY).append(" = ? ")
		.append(" AND ").append(DBDefine.UUID).append(" = ? ")
		.toString();
	}

	/**
	 * Binds the new UUID, the duplex key and the expected old UUID. The time is set to the
	 * database clock in the same statement.
	 */
	public String updateUUIDAndUpdated() {
		return new StringBuilder()
		.append(" UPDATE ").append(duplexTable)
		.append(" SET ").append(DBDefine.UUID).append(" = ? ,").append(DBDefine.UPDATED).append(" = ").append(currentTimeFunction)
		.append(" WHERE ").append(DBDefine.DUPLEXKEY).append(" = ? ")
		.append(" AND ").append(DBDefine.UUID).append(" = ? ")
		.toString();
	}

	/**
	 * Produces the same statement as updateFetchMessageWithBinding: new status, client id, then
	 * expected old status.
	 */
	public String updateFetchMessageWithSingleLiteral() {
		return new StringBuilder()
		.append(" UPDATE ").append(messageTable)
		.append(" SET ").append(columnMapper.getStatus()).append(" = ? ")
		.append(" WHERE ").append(columnMapper.getClientMsgId()).append(" = ? ")
		.append(" AND ").append(columnMapper.getStatus()).append(" = ? ")
		.toString();
	}
	
	/**
	 * 첨부 파일 정보 테이블 생성 쿼리를 생성하여 반환한다.
	 * 
	 * @return 첨부 파일 정보 테이블 생성 쿼리
	 */
	public String createAttachmentsTable(boolean isMessageTable) {
		// Exact, case-sensitive match. Other DBMS names get VARCHAR2 types.
		// The caller replaces [TABLE_NAME]; the message and backup tables share this definition.
		if (dbmsType.equals(DBDefine.DB_NAME_MSSQL) || dbmsType.equals(DBDefine.DB_NAME_MSSQL2005)
				|| dbmsType.equals(DBDefine.DB_NAME_MYSQL) || dbmsType.equals(DBDefine.DB_NAME_POSTGRES)) {
			return (new StringBuffer()).append(" CREATE TABLE ")
							.append("[TABLE_NAME]")
							.append(" ( ")
							.append(" MSG_KEY VARCHAR(32), ")
							.append(" SEQ INT, ")
							.append(" TYPE VARCHAR(10) NOT NULL DEFAULT 'FILE', ")
							.append(" CONTENTS VARCHAR(2000) NOT NULL, ")
							.append(" PRIMARY KEY(MSG_KEY, SEQ) )").toString();
		} else {
			return (new StringBuffer()).append(" CREATE TABLE ")
							.append("[TABLE_NAME]")
							.append(" ( ")
							.append(" MSG_KEY VARCHAR2(32), ")
							.append(" SEQ INT, ")
							.append(" TYPE VARCHAR2(10) NOT NULL DEFAULT 'FILE', ")
							.append(" CONTENTS VARCHAR2(2000) NOT NULL, ")
							.append(" PRIMARY KEY(MSG_KEY, SEQ) )").toString();
		}
	}


	/**
	 * CONTENTS and TYPE go through generateSelectColumnList, so they are decrypted if listed as
	 * decryption fields. Binds the message key.
	 */
	public String selectAttachments() {
		return new StringBuilder()
		.append(" SELECT ").append(generateSelectColumnList("CONTENTS", "TYPE"))
		.append(" FROM ").append(this.attachmentsTable)
		.append(" WHERE ").append(" MSG_KEY = ?").toString();
	}

	/**
	 * The caller replaces [DESTINATION_TABLE_NAME]. Binds the attachment key.
	 */
	public String insertAttachmentToBackupTable() {
		// The same four columns appear on both sides, so each copied row keeps its key, sequence,
		// type and contents.
		return new StringBuilder()
		.append(" INSERT INTO [DESTINATION_TABLE_NAME] (").append(generateColumnList(DBDefine.MSG_KEY, DBDefine.SEQ, DBDefine.TYPE, DBDefine.CONTENTS)).append(") ")
		.append(" SELECT ").append(generateColumnList(DBDefine.MSG_KEY, DBDefine.SEQ, DBDefine.TYPE, DBDefine.CONTENTS))
		.append(" FROM ").append(this.attachmentsTable)
		.append(" WHERE ").append(DBDefine.MSG_KEY).append(" = ? ").toString();
	}

	/**
	 * Binds the attachment key.
	 */
	public String deleteAttachmentToBackupTable() {
		// Deletes from the live attachments table, not from a backup table. Binds the message key.
		return new StringBuilder()
		.append(" DELETE FROM ").append(this.attachmentsTable)
		.append(" WHERE ").append(DBDefine.MSG_KEY).append(" = ? ").toString();
	}

	/**
	 * The caller replaces [INDEX_NAME], [TABLE_NAME] and [COLUMNS].
	 */
	public String createIndex() {
		return " CREATE INDEX [INDEX_NAME] ON [TABLE_NAME] ( [COLUMNS] ) ";
	}

	/**
	 * The database clock less the given minutes, as an expression to compare a time column with.
	 */
	protected String getDateAddMinuteQuery(int minutes) {
		// With clock expression F and 5 minutes: MySQL and CUBRID give "DATE_SUB(F, INTERVAL 5
		// MINUTE)", and PostgreSQL gives "(F - INTERVAL '5 MINUTE')".
		if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MYSQL) || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_CUBRID)) {
			return "DATE_SUB(" + currentTimeFunction + ", INTERVAL " + minutes + " MINUTE)";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			return "(" + currentTimeFunction + " - INTERVAL '" + minutes + " MINUTE')";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_CACHE)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL2005)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE_JCONN4)) {
			// TOP-family example: "DATEADD(MINUTE, -5, F)". The minus sign is written in the text,
			// so a negative argument would produce a double minus.
			return "DATEADD(MINUTE, -" + minutes + ", " + currentTimeFunction + ")";
		}
		else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_DB2)
			 || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400)) {
			// DB2 subtracts a labeled duration, for example "(F - 5 MINUTES)". The fallback branch
			// below divides by 1440, the number of minutes in a day.
			return "(" + currentTimeFunction + " - " + minutes + " MINUTES)";
		}
		else {
			// ORACLE, TIBERO, EDB and the rest count dates in days.
			return "(" + currentTimeFunction + " - " + minutes + "/1440)";
		}
	}

	/**
	 * Returns the message table name resolved from the config at construction.
	 */
	public String getMessageTable() {
		return messageTable;
	}
}
