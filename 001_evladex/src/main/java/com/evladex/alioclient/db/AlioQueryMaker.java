/*
 * Builds the SQL text the client runs against its configured message, re-order and RCS tables,
 * with column names taken from an AlioColumnMapper and the rest of the SQL shape from the
 * inherited QueryMaker state. The constructor reads the configuration once and precomputes fixed
 * fragments: the distribution filter, the reservation-time filter, optional send and receive
 * timestamp assignments, an Oracle hint, and row-count strings. Every public method then
 * concatenates table names, mapped columns and these fragments into one statement and returns it
 * without running it. Callers bind the `?` markers in the order each method writes them. Some
 * statements keep bracketed tokens such as `[CMID_LIST]` or `[DESTINATION_TABLE_NAME]` in the
 * returned text; only `[SELECTCOUNT]` is replaced here.
 */
package com.evladex.alioclient.db;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.db.DBDefine;
import com.evladex.common.db.QueryMaker;
import com.evladex.common.vo.ColumnVo;

import java.io.IOException;

/**
 * Query builder whose statements all share the same mapped column names, so a column renamed in
 * the mapper changes every statement at once. Because each fragment is computed in the
 * constructor, a configuration change takes effect only in a new instance.
 */
public class AlioQueryMaker extends QueryMaker {

	/**
	 * Table that the fetch, report, backup and resend statements read from or update; resend
	 * inserts copy rows from it into the re-order tables.
	 */
	private String	messageTable;
	/**
	 * Target of the mapped-column resend inserts, which copy a message row into this table with
	 * `INSERT ... SELECT`.
	 */
	private String	reOrderTable;
	/**
	 * Targets of the SMS and MMS resend inserts, whose column and value lists come entirely from
	 * the mapper.
	 */
	private String	reOrderSmsTable;
	private String	reOrderMmsTable;
	/**
	 * Separate table queried, backed up and deleted by its own reference-key column.
	 */
	private String	rcsTable;

	/**
	 * Built from the same config in the constructor; it supplies every column name, so it must
	 * exist before any fragment that names a column is built.
	 */
	private AlioColumnMapper	columnMapper;

	/**
	 * Set when the distribution option equals "Y" in any letter case; the distribution column is
	 * then filtered on and filled with distValue.
	 */
	private	boolean	distOption = false;
	private	int		distValue = 0;
	/**
	 * The count strings default to "0" and are replaced in the constructor. Each becomes the
	 * replacement for `[SELECTCOUNT]` in one select: fetchCount for sending, backupCount for
	 * backup, reReportCount for report re-request, and removePresendMsgCount for timeout.
	 */
	private String	fetchCount = "0";
	private String	backupCount = "0";
	private	String	reReportCount = "0";		// 리포트 재요청 대상 조회 개수
	/**
	 * Holds either an empty string or a leading " AND " clause, so the fragment can be appended
	 * after a WHERE condition unchanged in both cases.
	 */
	private String	appointOnClientCondition = null;
	private String	distCondition = null;
	private	String	removePresendMsgCount = "0";
	/**
	 * Either empty or starting with " , ", so it can be appended as one extra SET assignment after
	 * the last bound column and before WHERE.
	 */
	private String	updateSendTime;
	private String	updateRecvdTime;
	/**
	 * Stays empty unless the database name is Oracle, so the UPDATE statements that include it
	 * read "UPDATE <table>" on other databases.
	 */
	private String	oraclePrimaryKeyHint = "";

	/**
	 * The order of assignments matters: currentTimeFunction is set before it is used in the
	 * reservation filter and the two timestamp fragments below. config.getDBNAME() is dereferenced
	 * directly further down, so a null database name ends construction with a
	 * NullPointerException.
	 */
	public AlioQueryMaker(AlioConfig config) throws IOException {
		super(config);

		// The mapper must be built before the fragments below, because they call its column
		// getters.
		columnMapper = new AlioColumnMapper(config);

		messageTable = config.getMSG_TABLE();
		reOrderTable = config.getREORDER_TABLE_NAME();
		reOrderSmsTable = config.getREORDER_SMS_TABLE_NAME();
		reOrderMmsTable = config.getREORDER_MMS_TABLE_NAME();
		rcsTable = config.getRCS_TABLE();
		// Matches "Y" case-insensitively, so "y" also enables the option, and a null value reads
		// as off rather than throwing.
		distOption = "Y".equalsIgnoreCase(config.getDIST_PROC_OPTION());
		distValue = config.getDIST_VALUE();

		// Counts are stored as text because they are substituted into the SQL string. For example,
		// a fetch count of 100 becomes "100" and replaces `[SELECTCOUNT]` in
		// selectMessageForSending.
		fetchCount = String.valueOf(config.getFETCH_COUNT());
		backupCount = String.valueOf(config.getBACKUP_COUNT());
		reReportCount = String.valueOf(config.getREPORT_RECONFIRM_COUNT());
		// Both values are inherited fields. currentTimeFunction is the SQL expression used
		// wherever a statement sets or compares a time against "now".
		dbmsType = config.getDBNAME();
		currentTimeFunction = config.getCurrentTimeFunction();
		removePresendMsgCount = String.valueOf(config.getREMOVE_PRESEND_MSG_COUNT());

		//AppointedOnNoti
		if(appointOnClient) {
			// When appointOnClient is set, only rows whose request time is already earlier than
			// the database's current time are selected for sending, so reserved messages wait
			// until they are due.
			appointOnClientCondition = " AND " + columnMapper.getReqTime() + " < " + currentTimeFunction;
		} else {
			appointOnClientCondition = "";
		}

		if(distOption) {
			// distValue is an int, so it is written into the SQL as a literal. For example,
			// distValue 3 gives " AND <dist column> = 3", and only rows tagged 3 are fetched or
			// processed.
			distCondition = " AND " + columnMapper.getDistValue() + " = " + distValue;
		} else {
			distCondition = "";
		}

		//sendTimeCheck 대응
		if ("Y".equalsIgnoreCase(config.isUpdateSendTime())){
			// The configured field name is set to the database's current time whenever a
			// send-status update runs. The flag is compared with "Y" case-insensitively, and any
			// other value, including null, leaves the fragment empty.
			updateSendTime = " , " + config.getUpdateSendTimeField() + " = " + currentTimeFunction;
		} else {
			updateSendTime = "";
		}

		if ("Y".equalsIgnoreCase(config.isUpdateRecvdTime())){
			updateRecvdTime = " , " + config.getUpdateRecvdTimeField() + " = " + currentTimeFunction;
		} else {
			updateRecvdTime = "";
		}

		// The hint text is placed between UPDATE and the table name only in the fetch and
		// request-report status updates.
		if (config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)) {
			oraclePrimaryKeyHint = config.getORACLE_PRIMARY_KEY_HINT();
		}
	}

	/**
	 * One bound parameter: the status to fetch. The selected columns come in a fixed order, then
	 * the extra Kakao common, AT and FT columns in the iteration order of their maps. After those
	 * come the file columns for the configured file-handling mode, and finally the inherited
	 * pre/post conditions and the distribution and reservation filters.
	 */
	public String selectMessageForSending() {
		StringBuilder query = new StringBuilder();
		query.append(" SELECT ")
			.append(preCondition)
			.append(generateSelectColumnList(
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
				columnMapper.getUseDecription(),
				columnMapper.getRcsRefkey(),
				columnMapper.getDistValue()
				, columnMapper.getUseDecription()
				, columnMapper.getResellerCode()
			))
		;

		// Each extra column is added with a leading comma. An empty map adds nothing, so the base
		// list still ends the select cleanly.
		for (ColumnVo commonColumn : columnMapper.getExtraKaoCommonColumns().values()) {
			query.append(", ").append(commonColumn.getName());
		}

		for (ColumnVo atColumn : columnMapper.getExtraKaoAtColumns().values()) {
			query.append(", ").append(atColumn.getName());
		}

		for (ColumnVo ftColumn : columnMapper.getExtraKaoFtColumns().values()) {
			query.append(", ").append(ftColumn.getName());
		}

		// 파일 경로 방식

		if (AlioDefine.FILE_HANDLING_METHOD_LG == config.getFileHandlingMode())
			query.append(", FILE_PATH1, FILE_PATH2, FILE_PATH3, FILE_PATH4, FILE_PATH5");
		// MTS match file name
		else if (3 == config.getFileHandlingMode()) {
			// In this mode the MTS column text is appended as is, with no separator added here;
			// the mapper's string must provide its own.
			query.append(columnMapper.getMtsAtColumnNameVo().getColumns());
		}

		// The WHERE clause starts with the status comparison so the optional fragments, each
		// beginning with " AND ", can simply follow it.
		query
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
			.append(appointOnClientCondition)
			.append(distCondition)
			.append(postCondition)
		;

		// `[SELECTCOUNT]` is replaced wherever it appears in the built text, including inside the
		// inherited pre- and post-conditions.
		return query.toString().replace("[SELECTCOUNT]", fetchCount);
	}

	/**
	 * Binds are new status, client message id, and expected current status. Because the current
	 * status must still match, a row already moved by another update is left alone, and the
	 * affected-row count shows the caller whether the claim succeeded.
	 */
	public String updateFetchMessageWithBinding() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(oraclePrimaryKeyHint)
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
			.append(" AND ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
		;

		return query.toString();
	}

	/**
	 * Binds are new status and then expected status. The `[CMID_LIST]` token stays in the returned
	 * text so the caller can substitute the id list before execution; otherwise the statement is
	 * not valid SQL.
	 */
	public String updateFetchMessageWithLiteral() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(oraclePrimaryKeyHint)
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" IN ( [CMID_LIST] ) ")
			.append(" AND ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
		;

		return query.toString();
	}

	/**
	 * Binds are server message id, status, resend part value, and client message id. When enabled,
	 * the send-time assignment is appended after the last bound assignment, so it adds no
	 * parameter.
	 */
	public String updateStatusForSendKakaoAndRcsMessage() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getServerMsgId())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getRePart())
			.append(" = ? ").append(updateSendTime)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;

		return query.toString();
	}

	/**
	 * Binds are server message id, status and client message id; the optional send-time assignment
	 * adds no parameter.
	 */
	public String updateStatusForSendMessage() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getServerMsgId())
			.append(" = ?, ")
			.append(columnMapper.getStatus())
			.append(" = ? ").append(updateSendTime)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;

		return query.toString();
	}

	/**
	 * Binds are status, result code and client message id. The receive-result time is set to the
	 * database's current time rather than a bound value, and the optional received-time assignment
	 * follows it.
	 */
	public String updateStatusForSendFailMessage() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getStatus())
			.append(" = ?, ")
			.append(columnMapper.getResultCode())
			.append(" = ?, ")
			.append(columnMapper.getRecvResultTime())
			.append(" = ").append(currentTimeFunction).append(updateRecvdTime)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Bind order is server message id, result code, telco, status, result time, then optional
	 * ETC_INFO, optional media, and finally client message id. With both options off that is 6
	 * parameters; with both on it is 8, so callers must follow the same flags.
	 */
	public String updateReportForSmsMms() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getServerMsgId())
			.append(" = ?, ")
			.append(columnMapper.getResultCode())
			.append(" = ?, ")
			.append(columnMapper.getTelco())
			.append(" = ?, ")
			.append(columnMapper.getStatus())
			.append(" = ?, ")
		;

		// EDB, TIBERO 타입을 ORACLE로 판단.
		if ((config.getDateFormatString() == false && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))
				|| config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			// Oracle without date-format strings, and EDB or Tibero in all cases, receive the time
			// as text and convert it with TO_DATE. The bound value must then match 'YYYY-MM-DD
			// HH24:MI:SS'. Oracle with date-format strings enabled falls to the plain placeholder.
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else if( config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			// PostgreSQL converts the same text format with TO_TIMESTAMP. Note that there is no
			// comma after this assignment; every later optional assignment starts with its own
			// comma.
			query
				.append(columnMapper.getRecvResultTime())
				.append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else {
			// All other databases, and Oracle with date-format strings on, bind the result time
			// directly.
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = ? ")
			;
		}


		// Compared case-insensitively with "Y"; getETC_INFO_USE() is dereferenced, so it must not
		// return null.
		if (config.getETC_INFO_USE().equalsIgnoreCase("Y")) {
			query.append(", ETC_INFO = ?");
		}

		// The media assignment comes after ETC_INFO, so parameter positions depend on both flags
		// being read the same way by the caller.
		if(config.getMEDIA_USE()) {
			query
				.append(", ")
				.append(columnMapper.getMedia())
				.append(" = ? ")
			;
		}

		// Appended last among the SET items because it starts with " , " and carries no parameter.
		query.append(updateRecvdTime);

		query
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Same shape as the SMS/MMS report, with pages in the third position instead of telco. Binds
	 * are server message id, result code, pages, status, result time, optional ETC_INFO, optional
	 * media, and client message id.
	 */
	public String updateReportForFax() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getServerMsgId())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getResultCode())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getPages())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
			.append(", ")
		;

		// EDB, TIBERO 타입을 ORACLE로 판단.
		if ((config.getDateFormatString() == false && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))
				|| config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			// The same three-way date handling as the SMS/MMS report applies here, keyed on the
			// database name and the date-format flag.
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else if( config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query
				.append(columnMapper.getRecvResultTime())
				.append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else {
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = ? ")
			;
		}

		if (config.getETC_INFO_USE().equalsIgnoreCase("Y")) {
			query.append(", ETC_INFO = ?");
		}

		if(config.getMEDIA_USE()) {
			query
				.append(", ")
				.append(columnMapper.getMedia())
				.append(" = ? ")
			;
		}

		query.append(updateRecvdTime);

		query
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Binds are server message id, result code, call time, SN result, status, result time,
	 * optional ETC_INFO, optional media, and client message id. With both options off that gives 7
	 * parameters.
	 */
	public String updateReportForPhone() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getServerMsgId())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getResultCode())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getCallTime())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getSnResult())
			.append(" = ? ")
			.append(", ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
			.append(", ")
		;

		// EDB, TIBERO 타입을 ORACLE로 판단.
		if ((config.getDateFormatString() == false && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))
				|| config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			// Oracle (when date-format strings are off), EDB and Tibero convert the bound
			// result-time text with TO_DATE; PostgreSQL and the rest follow the branches below.
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else if( config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query
				.append(columnMapper.getRecvResultTime())
				.append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else {
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = ? ")
			;
		}


		if (config.getETC_INFO_USE().equalsIgnoreCase("Y")) {
			query.append(", ETC_INFO = ?");
		}

		if(config.getMEDIA_USE()) {
			query
				.append(", ")
				.append(columnMapper.getMedia())
				.append(" = ? ")
			;
		}

		query.append(updateRecvdTime);

		query
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Telco is written as a fixed string literal instead of a placeholder. Binds are therefore
	 * server message id, result code, status, result time, optional ETC_INFO, optional media, and
	 * client message id: one fewer than the SMS/MMS report.
	 */
	public String updateReportForAtFt() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getServerMsgId())
			.append(" = ?, ")
			.append(columnMapper.getResultCode())
			.append(" = ?, ")
			.append(columnMapper.getTelco())
			.append(" = 'KAO', ")
			.append(columnMapper.getStatus())
			.append(" = ?, ")
		;

		// EDB, TIBERO 타입을 ORACLE로 판단.
		if ((config.getDateFormatString() == false && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))
				|| config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = TO_DATE(?,'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else if( config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query
				.append(columnMapper.getRecvResultTime())
				.append(" =  TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS') ")
			;
		} else {
			query
				.append(columnMapper.getRecvResultTime())
				.append(" = ? ")
			;
		}
		if (config.getETC_INFO_USE().equalsIgnoreCase("Y")) {
			query.append(", ETC_INFO = ?");
		}

		if(config.getMEDIA_USE()) {
			query
				.append(", ")
				.append(columnMapper.getMedia())
				.append(" = ? ")
			;
		}

		query.append(updateRecvdTime);

		query
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Copies a finished RCS row into the re-order table. Ten parameters are bound in order: client
	 * message id, server message id, message type, status, three times, result code, telco, and
	 * finally the source client message id in WHERE. Every other value is copied from the source
	 * row.
	 */
	public String insertReSendFinishedForRcs() {
		StringBuilder query = new StringBuilder();
		// The same extra-column text is appended to both the target list and the select list, so
		// each extra column is copied from the column of the same name.
		String extraColumn = columnMapper.getExtraColumnListToSTring();
		// DB2 on AS400 and PostgreSQL wrap the untyped placeholders in CAST so the database can
		// type them; other databases use bare placeholders or TO_DATE below.
		if (config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query
				.append(" INSERT INTO ") .append(reOrderTable) .append(" ( ")
				.append(generateColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getServerMsgId(),
					columnMapper.getMsgtype(),
					columnMapper.getStatus(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getRecvResultTime(),
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getRetryCnt(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getResultCode(),
					columnMapper.getTelco(),
					columnMapper.getDistValue()
					, columnMapper.getRcsRefkey()
					, columnMapper.getResellerCode()
				)).append(extraColumn)
			.append(" ) ")
				.append(" SELECT ?, ?, CAST(? AS INTEGER), ?, ")
			;
			// These three timestamps fill the registration, request and receive-result time
			// columns, in the same order as the target list.
			query.append(" CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), ");
			// The quoted two-placeholder string is passed as one list entry, so its two markers
			// fall exactly where result code and telco stand in the target list. Both lists have
			// 18 entries; adding a column to one list without the other shifts every later value.
			query
				.append(generateColumnList(
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getRetryCnt(),
					columnMapper.getClientIndexInfo(),
					"CAST(? AS VARCHAR(4)), CAST(? AS VARCHAR(10))",
					columnMapper.getDistValue()
					, columnMapper.getRcsRefkey()
					, columnMapper.getResellerCode()
				))
				.append(extraColumn)
			.append(" FROM ")
				.append(messageTable)
				.append(" WHERE ")
				.append(columnMapper.getClientMsgId())
				.append(" = ? ")
			;
		} else {
			// This is the branch for every database other than DB2/AS400 and PostgreSQL. It uses
			// the same column list, with plain placeholders for message type and the first values.
			query
				.append(" INSERT INTO ") .append(reOrderTable) .append(" ( ")
				.append(generateColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getServerMsgId(),
					columnMapper.getMsgtype(),
					columnMapper.getStatus(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getRecvResultTime(),
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getRetryCnt(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getResultCode(),
					columnMapper.getTelco(),
					columnMapper.getDistValue()
					, columnMapper.getRcsRefkey()
					, columnMapper.getResellerCode()
				)).append(extraColumn)
			.append(" ) ")
				.append(" SELECT ?, ?, ?, ?, ")
			;
			// EDB, TIBERO 타입을 ORACLE로 판단.
			if ((config.getDateFormatString() == false && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))
					|| config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
				// Oracle (when date-format strings are off), EDB and Tibero receive the three
				// times as text in 'YYYY-MM-DD HH24:MI:SS' form; the remaining databases bind them
				// directly.
				query.append(" TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), ");
			} else {
				query.append(" ?, ?, ?, ");
			}
			// Here, too, "?, ?" is a single entry that supplies result code and telco, keeping the
			// select aligned with the 18 target columns.
			query
				.append(generateColumnList(
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getRetryCnt(),
					columnMapper.getClientIndexInfo(),
					"?, ?",
					columnMapper.getDistValue()
					, columnMapper.getRcsRefkey()
					, columnMapper.getResellerCode()
				))
				.append(extraColumn)
			.append(" FROM ")
				.append(messageTable)
				.append(" WHERE ")
				.append(columnMapper.getClientMsgId())
				.append(" = ? ")
			;
		}
		return query.toString();
	}

	/**
	 * This is the Kakao AT/FT version of the finished-resend copy. It adds message, attachments
	 * and the Kakao columns to both lists, which gives 26 entries on each side. It binds the same
	 * ten parameters in the same order as the RCS version.
	 */
	public String insertReSendFinishedForAtFt() {
		StringBuilder query = new StringBuilder();
		String extraColumn = columnMapper.getExtraColumnListToSTring();
		if (config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query
				.append(" INSERT INTO ") .append(reOrderTable) .append(" ( ")
				.append(generateColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getServerMsgId(),
					columnMapper.getMsgtype(),
					columnMapper.getStatus(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getRecvResultTime(),
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getMessage(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getResultCode(),
					columnMapper.getTelco(),
					columnMapper.getDistValue()
					, columnMapper.getCountryCode()
					, columnMapper.getSenderKey()
					, columnMapper.getTemplateCode()
					, columnMapper.getResponseMethod()
					, columnMapper.getTimeout()
					, columnMapper.getUserKey()
					, columnMapper.getAdFlag()
					, columnMapper.getResellerCode()
				)).append(extraColumn)
			.append(" ) ")
				.append(" SELECT ?, ?, CAST(? AS INTEGER), ?, ")
			;
			query.append(" CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), ");
			query
				.append(generateColumnList(
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getMessage(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					"CAST(? AS VARCHAR(4)), CAST(? AS VARCHAR(10))",
					columnMapper.getDistValue()
					, columnMapper.getCountryCode()
					, columnMapper.getSenderKey()
					, columnMapper.getTemplateCode()
					, columnMapper.getResponseMethod()
					, columnMapper.getTimeout()
					, columnMapper.getUserKey()
					, columnMapper.getAdFlag()
					, columnMapper.getResellerCode()
				))
				.append(extraColumn)
			.append(" FROM ")
				.append(messageTable)
				.append(" WHERE ")
				.append(columnMapper.getClientMsgId())
				.append(" = ? ")
			;
		} else {
			query
				.append(" INSERT INTO ") .append(reOrderTable) .append(" ( ")
				.append(generateColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getServerMsgId(),
					columnMapper.getMsgtype(),
					columnMapper.getStatus(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getRecvResultTime(),
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getMessage(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getResultCode(),
					columnMapper.getTelco(),
					columnMapper.getDistValue()
					, columnMapper.getCountryCode()
					, columnMapper.getSenderKey()
					, columnMapper.getTemplateCode()
					, columnMapper.getResponseMethod()
					, columnMapper.getTimeout()
					, columnMapper.getUserKey()
					, columnMapper.getAdFlag()
					, columnMapper.getResellerCode()
				)).append(extraColumn)
			.append(" ) ")
				.append(" SELECT ?, ?, ?, ?, ")
			;
			// EDB, TIBERO 타입을 ORACLE로 판단.
			if ((config.getDateFormatString() == false && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))
					|| config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
				query.append(" TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), ");
			} else {
				query.append(" ?, ?, ?, ");
			}
			query
				.append(generateColumnList(
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getMessage(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					"?, ?",
					columnMapper.getDistValue()
					, columnMapper.getCountryCode()
					, columnMapper.getSenderKey()
					, columnMapper.getTemplateCode()
					, columnMapper.getResponseMethod()
					, columnMapper.getTimeout()
					, columnMapper.getUserKey()
					, columnMapper.getAdFlag()
					, columnMapper.getResellerCode()
				))
				.append(extraColumn)
			.append(" FROM ")
				.append(messageTable)
				.append(" WHERE ")
				.append(columnMapper.getClientMsgId())
				.append(" = ? ")
			;
		}
		return query.toString();
	}

	/**
	 * This is the SMS/MMS finished-resend copy, with 20 mapped columns plus extras per side and
	 * ten bound parameters. In the message slot, the copy takes the resend message when it holds
	 * text and falls back to the original message otherwise.
	 */
	public String insertReSendFinishedMessage() {
		StringBuilder query = new StringBuilder();
		// Holds the CASE expression. Only one branch below runs, so the builder is appended to
		// once per call.
		StringBuilder sb = new StringBuilder();
		String extraColumn = columnMapper.getExtraColumnListToSTring();

		if (config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			query
				.append(" INSERT INTO ") .append(reOrderTable) .append(" ( ")
				.append(generateColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getServerMsgId(),
					columnMapper.getMsgtype(),
					columnMapper.getStatus(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getRecvResultTime(),
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getSubject(),
					columnMapper.getMessage(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getResultCode(),
					columnMapper.getTelco(),
					columnMapper.getDistValue()
					, columnMapper.getResellerCode()
				)).append(extraColumn)
			.append(" ) ")
				.append(" SELECT ?, ?, CAST(? AS INTEGER), ?, ")
			;
			query.append(" CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), CAST(? AS TIMESTAMP), ");
			// Example: if the resend message is '' or NULL, the CASE yields the source row's
			// message column; if it holds "retry text", that text is copied into the target's
			// message column.
			query
				.append(generateColumnList(
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getSubject(),
					sb
					.append("(CASE WHEN ")
					.append(columnMapper.getReMessage())
					.append(" = '' ")
					.append("OR ")
					.append(columnMapper.getReMessage())
					.append(" IS NULL THEN ")
					.append(columnMapper.getMessage())
					.append(" ELSE ")
					.append(columnMapper.getReMessage())
					.append(" END) ")
					.toString(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					"CAST(? AS VARCHAR(4)), CAST(? AS VARCHAR(10))",
					columnMapper.getDistValue()
					, columnMapper.getResellerCode()
				))
				.append(extraColumn)
			.append(" FROM ")
				.append(messageTable)
				.append(" WHERE ")
				.append(columnMapper.getClientMsgId())
				.append(" = ? ")
			;
		} else {
			query
				.append(" INSERT INTO ") .append(reOrderTable) .append(" ( ")
				.append(generateColumnList(
					columnMapper.getClientMsgId(),
					columnMapper.getServerMsgId(),
					columnMapper.getMsgtype(),
					columnMapper.getStatus(),
					columnMapper.getRegTime(),
					columnMapper.getReqTime(),
					columnMapper.getRecvResultTime(),
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getSubject(),
					columnMapper.getMessage(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					columnMapper.getResultCode(),
					columnMapper.getTelco(),
					columnMapper.getDistValue()
					, columnMapper.getResellerCode()
				)).append(extraColumn)
			.append(" ) ")
				.append(" SELECT ?, ?, ?, ?, ")
			;

			// EDB, TIBERO 타입을 ORACLE로 판단.
			if ((config.getDateFormatString() == false && config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))
					|| config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_EDB) || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
				query.append(" TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), TO_DATE(?,'YYYY-MM-DD HH24:MI:SS'), ");
			} else {
				query.append(" ?, ?, ?, ");
			}

			query
				.append(generateColumnList(
					columnMapper.getRecvNumber(),
					columnMapper.getRecvName(),
					columnMapper.getSendNumber(),
					columnMapper.getSendName(),
					columnMapper.getSubject(),
					sb.append("(CASE WHEN ")
					.append(columnMapper.getReMessage())
					.append(" = '' ")
					.append("OR ")
					.append(columnMapper.getReMessage())
					.append(" IS NULL THEN ")
					.append(columnMapper.getMessage())
					.append(" ELSE ")
					.append(columnMapper.getReMessage())
					.append(" END) ")
					.toString(),
					columnMapper.getRetryCnt(),
					columnMapper.getAttachments(),
					columnMapper.getClientIndexInfo(),
					"?, ?",
					columnMapper.getDistValue()
					, columnMapper.getResellerCode()
				))
				.append(extraColumn)
			.append(" FROM ")
				.append(messageTable)
				.append(" WHERE ")
				.append(columnMapper.getClientMsgId())
				.append(" = ? ")
			;
		}
		return query.toString();
	}

	/**
	 * Selects rows with the bound status for backup, limited by backupCount. Only the id, type,
	 * request time, attachments, result code, resend type, resend part and RCS reference key are
	 * read.
	 */
	public String selectBackupMsgAL() {
		StringBuilder query = new StringBuilder();
		query
			.append(" SELECT ")
			.append(preCondition)
			.append(generateColumnList(
				columnMapper.getClientMsgId(),
				columnMapper.getMsgtype(),
				columnMapper.getReqTime(),
				columnMapper.getAttachments(),
				columnMapper.getResultCode(),
				columnMapper.getReType(),
				columnMapper.getRePart(),
				columnMapper.getRcsRefkey()
		)).append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
		;
		// A positive wait value adds a request-time cutoff built by getDateAddMinuteQuery from the
		// configured value. Zero or negative values add no age limit, so every row with the status
		// qualifies.
		if(config.getBACKUP_WAIT_DAY() > 0) {
			query
				.append(" AND ")
				.append(columnMapper.getReqTime())
				.append(" < ")
				.append(getDateAddMinuteQuery(config.getBACKUP_WAIT_DAY()))
			;
		}
		// The distribution filter is appended before the inherited post-condition so that any
		// trailing clauses such as ordering or limits stay at the end.
		query.append(distCondition).append(postCondition);
		return query.toString().replace("[SELECTCOUNT]", backupCount);
	}

	/**
	 * Copies one message row, selected by client message id, into the table named by the caller
	 * through the `[DESTINATION_TABLE_NAME]` token. The target list and the select list use the
	 * same full column list, so the columns match by position.
	 */
	public String insertMessageToBackupTable() {
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append("[DESTINATION_TABLE_NAME] ")
			.append(" (")
			.append(columnMapper.getAllColumnListToString())
			.append(") ")
		;
		String selectColumns = null;
		// When backup data processing is "Y", the message and resend-message names in the select
		// list are wrapped in the inherited length expression. String.replace rewrites every
		// occurrence of each name in the list text.
		if ("Y".equalsIgnoreCase(config.getUseBackupDataProcessing())) {
			selectColumns = columnMapper
					.getAllColumnListToString()
					.replace(columnMapper.getMessage(), length + "(" + columnMapper.getMessage() + ")")
					.replace(columnMapper.getReMessage(), length + "(" + columnMapper.getReMessage() + ")")
			;
		} else {
			selectColumns = columnMapper.getAllColumnListToString();
		}
		query
			.append(" SELECT ")
			.append(selectColumns)
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * One bind: the client message id of the row to delete.
	 */
	public String deleteMessageFormMessageTable() {
		StringBuilder query = new StringBuilder();
		query
			.append(" DELETE FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Creates a new re-order row from a message for a client-side SMS/MMS resend. The source
	 * server message id becomes the new client message id, and both times are set to now. Binds
	 * are message type, status, result code and the source client message id. The `[RECV_PHONE]`
	 * and `[MSG_BODY]` tokens stay in the text for the caller to fill in.
	 */
	public String insertAlioMessageForClientResendSmsMms() {
		String extraColumn = columnMapper.getExtraColumnListToSTring();
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append(reOrderTable)
			.append(" ( ")
			.append(generateColumnList(
				columnMapper.getClientMsgId(),
				columnMapper.getRegTime(),
				columnMapper.getReqTime(),
				columnMapper.getMsgtype(),
				columnMapper.getStatus(),
				columnMapper.getResultCode(),
				columnMapper.getRecvNumber(),
				columnMapper.getRecvName(),
				columnMapper.getMessage(),
				columnMapper.getAttachments(),
				columnMapper.getSendNumber(),
				columnMapper.getSendName(),
				columnMapper.getSubject(),
				columnMapper.getRePart(),
				columnMapper.getRetryCnt(),
				columnMapper.getClientIndexInfo(),
				columnMapper.getDistValue()
				, columnMapper.getResellerCode()
			))
			.append(extraColumn)
			.append(" )")
			.append(" SELECT ")
			.append(columnMapper.getServerMsgId())
			.append(", ")
			.append(currentTimeFunction)
			.append(", ")
			.append(currentTimeFunction)
			.append(", ?, ?, ?, ")
			.append("[RECV_PHONE]")
			.append(", ")
			.append(columnMapper.getRecvName())
			.append(", ")
			.append("[MSG_BODY]")
			.append(", ")
			.append(generateColumnList(
				columnMapper.getAttachments(),
				columnMapper.getSendNumber(),
				columnMapper.getSendName(),
				columnMapper.getSubject(),
				columnMapper.getRePart(),
				columnMapper.getRetryCnt(),
				columnMapper.getClientIndexInfo(),
				columnMapper.getDistValue()
				, columnMapper.getResellerCode()
			))
			.append(extraColumn)
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * This is the Kakao client-resend copy, with 27 target columns. The first values are the
	 * server message id and two current times. The next four markers are resend type, message
	 * type, status and result code, followed by 20 columns copied from the source row. The source
	 * client message id is the fifth and last bind.
	 */
	public String insertAlioMessageForClientResendKao() {
		String extraColumn = columnMapper.getExtraColumnListToSTring();
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append(reOrderTable)
			.append(" ( ")
			.append(generateColumnList(
				columnMapper.getClientMsgId(),
				columnMapper.getRegTime(),
				columnMapper.getReqTime(),
				columnMapper.getReType(),
				columnMapper.getMsgtype(),
				columnMapper.getStatus(),
				columnMapper.getResultCode(),
				columnMapper.getRecvNumber(),
				columnMapper.getRecvName(),
				columnMapper.getMessage(),
				columnMapper.getAttachments(),
				columnMapper.getSendNumber(),
				columnMapper.getSendName(),
				columnMapper.getSubject(),
				columnMapper.getRePart(),
				columnMapper.getRetryCnt(),
				columnMapper.getClientIndexInfo(),
				columnMapper.getDistValue(),
				columnMapper.getReMessage(),
				columnMapper.getCountryCode(),
				columnMapper.getSenderKey(),
				columnMapper.getTemplateCode(),
				columnMapper.getResponseMethod(),
				columnMapper.getTimeout(),
				columnMapper.getUserKey(),
				columnMapper.getAdFlag()
				, columnMapper.getResellerCode()
			))
			.append(extraColumn)
			.append(" )")
			.append(" SELECT ")
			.append(columnMapper.getServerMsgId())
			.append(", ")
			.append(currentTimeFunction)
			.append(", ")
			.append(currentTimeFunction)
			.append(", ?, ?, ?, ?, ")
			.append(generateColumnList(
				columnMapper.getRecvNumber(),
				columnMapper.getRecvName(),
				columnMapper.getMessage(),
				columnMapper.getAttachments(),
				columnMapper.getSendNumber(),
				columnMapper.getSendName(),
				columnMapper.getSubject(),
				columnMapper.getRePart(),
				columnMapper.getRetryCnt(),
				columnMapper.getClientIndexInfo(),
				columnMapper.getDistValue(),
				columnMapper.getReMessage(),
				columnMapper.getCountryCode(),
				columnMapper.getSenderKey(),
				columnMapper.getTemplateCode(),
				columnMapper.getResponseMethod(),
				columnMapper.getTimeout(),
				columnMapper.getUserKey(),
				columnMapper.getAdFlag()
				, columnMapper.getResellerCode()
			))
			.append(extraColumn)
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * This is the RCS client-resend copy, with 22 target columns. It binds resend type, message
	 * type, status and result code, then the source client message id. The RCS reference key and
	 * the remaining columns are copied unchanged from the source row.
	 */
	public String insertAlioMessageForClientResendRcs() {
		String extraColumn = columnMapper.getExtraColumnListToSTring();
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append(reOrderTable)
			.append(" ( ")
			.append(generateColumnList(
				columnMapper.getClientMsgId(),
				columnMapper.getRegTime(),
				columnMapper.getReqTime(),
				columnMapper.getReType(),
				columnMapper.getMsgtype(),
				columnMapper.getStatus(),
				columnMapper.getResultCode(),
				columnMapper.getRecvNumber(),
				columnMapper.getRecvName(),
				columnMapper.getAttachments(),
				columnMapper.getRePart(),
				columnMapper.getSendNumber(),
				columnMapper.getSendName(),
				columnMapper.getSubject(),
				columnMapper.getReMessage(),
				columnMapper.getRetryCnt(),
				columnMapper.getClientIndexInfo(),
				columnMapper.getDistValue(),
				columnMapper.getMessage(),
				columnMapper.getCountryCode(),
				columnMapper.getRcsRefkey()
				, columnMapper.getResellerCode()
			))
			.append(extraColumn)
			.append(" )")
			.append(" SELECT ")
			.append(columnMapper.getServerMsgId())
			.append(", ")
			.append(currentTimeFunction)
			.append(", ")
			.append(currentTimeFunction)
			.append(", ?, ?, ?, ?, ")
			.append(generateColumnList(
				columnMapper.getRecvNumber(),
				columnMapper.getRecvName(),
				columnMapper.getAttachments(),
				columnMapper.getRePart(),
				columnMapper.getSendNumber(),
				columnMapper.getSendName(),
				columnMapper.getSubject(),
				columnMapper.getReMessage(),
				columnMapper.getRetryCnt(),
				columnMapper.getClientIndexInfo(),
				columnMapper.getDistValue(),
				columnMapper.getMessage(),
				columnMapper.getCountryCode(),
				columnMapper.getRcsRefkey()
				, columnMapper.getResellerCode()
			))
			.append(extraColumn)
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * This is the client-resend copy for types with no specific handler, with 18 target columns.
	 * It binds message type, status and result code, then the source client message id. The resend
	 * type column is copied from the source row, not bound.
	 */
	public String insertAlioMessageForClientResendNotSupport() {
		String extraColumn = columnMapper.getExtraColumnListToSTring();
		StringBuilder query = new StringBuilder();
		query
		.append(" INSERT INTO ")
		.append(reOrderTable)
		.append(" ( ")
		.append(generateColumnList(
			columnMapper.getClientMsgId(),
			columnMapper.getRegTime(),
			columnMapper.getReqTime(),
			columnMapper.getMsgtype(),
			columnMapper.getStatus(),
			columnMapper.getResultCode(),
			columnMapper.getReType(),
			columnMapper.getRecvNumber(),
			columnMapper.getRecvName(),
			columnMapper.getAttachments(),
			columnMapper.getSendNumber(),
			columnMapper.getSendName(),
			columnMapper.getSubject(),
			columnMapper.getReMessage(),
			columnMapper.getRetryCnt(),
			columnMapper.getClientIndexInfo(),
			columnMapper.getDistValue()
			, columnMapper.getResellerCode()
		))
		.append(extraColumn)
		.append(" )")
		.append(" SELECT ")
		.append(columnMapper.getServerMsgId())
		.append(", ")
		.append(currentTimeFunction)
		.append(", ")
		.append(currentTimeFunction)
		.append(", ?, ?, ?, ")
		.append(generateColumnList(
			columnMapper.getReType(),
			columnMapper.getRecvNumber(),
			columnMapper.getRecvName(),
			columnMapper.getAttachments(),
			columnMapper.getSendNumber(),
			columnMapper.getSendName(),
			columnMapper.getSubject(),
			columnMapper.getReMessage(),
			columnMapper.getRetryCnt(),
			columnMapper.getClientIndexInfo(),
			columnMapper.getDistValue()
	 		, columnMapper.getResellerCode()
		))
		.append(extraColumn)
		.append(" FROM ")
		.append(messageTable)
		.append(" WHERE ")
		.append(columnMapper.getClientMsgId())
		.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Column names and value expressions both come from the mapper, so their lengths and order
	 * must match there. The only bind is the source client message id.
	 */
	public String insertOtherMessageForClientResend() {
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append(reOrderTable)
			.append(" ( ")
			.append(generateColumnList(columnMapper.getReColumnName()))
			.append(" )")
			.append(" SELECT ")
			.append(generateColumnList(columnMapper.getReColumnData()))
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ");
		return query.toString();
	}

	/**
	 * Same pattern, but it writes to the SMS re-order table using the mapper's SMS column and data
	 * lists.
	 */
	public String insertOtherMessageBySmsForClientResend() {
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append(reOrderSmsTable)
			.append(" ( ")
			.append(generateColumnList(columnMapper.getReSmsColumnName()))
			.append(" )")
			.append(" SELECT ")
			.append(generateColumnList(columnMapper.getReSmsColumnData()))
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ");
		return query.toString();
	}

	/**
	 * Same pattern, but it writes to the MMS re-order table using the mapper's MMS column and data
	 * lists.
	 */
	public String insertOtherMessageByMmsForClientResend() {
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append(reOrderMmsTable)
			.append(" ( ")
			.append(generateColumnList(columnMapper.getReMmsColumnName()))
			.append(" )")
			.append(" SELECT ")
			.append(generateColumnList(columnMapper.getReMmsColumnData()))
			.append(" FROM ")
			.append(messageTable)
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ");
		return query.toString();
	}

	/**
	 * Binds new status and client message id. Unlike the fetch update, it does not check the
	 * current status, so it overwrites whatever status the row has.
	 */
	public String updateMessageStatus() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ")
			.append(messageTable)
			.append(" SET ")
			.append(columnMapper.getStatus())
			.append(" = ? ")
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId())
			.append(" = ? ")
		;

		return query.toString();
	}

	/**
	 * Binds: client msg id, msg type, message, recv number, send number, subject, client index
	 * info. The distribution column and its value are written as a literal only when distOption is
	 * on.
	 */
	public String insertDummyMessage() {
		// When distOption is off, the last column entry is null. Both registration and request
		// time are set to the database's current time, which gives seven placeholders in either
		// case.
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ") .append(messageTable) .append(" ( ")
			.append(generateColumnList(
				columnMapper.getClientMsgId(),
				columnMapper.getMsgtype(),
				columnMapper.getMessage(),
				columnMapper.getRecvNumber(),
				columnMapper.getSendNumber(),
				columnMapper.getSubject(),
				columnMapper.getRegTime(),
				columnMapper.getReqTime(),
				columnMapper.getClientIndexInfo(),
				distOption ? columnMapper.getDistValue() : null
			))
			.append(") VALUES (")
			.append("?, ?, ?, ")
			.append("?, ?, ?, ")
			.append(currentTimeFunction)
			.append(", ")
			.append(currentTimeFunction)
			.append(", ")
			.append("?")
			.append((distOption ? ", " + distValue : ""))
			.append(")")
		;
		return query.toString();
	}

	/**
	 * Selects rows with the bound status whose request time is older than the report wait window,
	 * limited by reReportCount. The hour setting is multiplied by 60 for getDateAddMinuteQuery;
	 * for example, 24 hours becomes 1440 minutes.
	 */
	public String selectMessageToReRequestReport() {
		StringBuilder query = new StringBuilder();
		query
			.append("SELECT ")
				.append(preCondition)
				.append(generateColumnList(
					columnMapper.getMsgtype(),
					columnMapper.getClientMsgId(),
					columnMapper.getServerMsgId(),
					columnMapper.getReqTime()
		))
			.append(" FROM ")
				.append(messageTable)
				.append(" WHERE ")
				.append(columnMapper.getStatus())
				.append("= ? ")
				.append(" AND ")
				.append(columnMapper.getReqTime())
				.append(" < ")
				.append(getDateAddMinuteQuery(config.getWAIT_REPORT_HOUR() * 60))
				.append(distCondition)
				.append(postCondition)
		;
		return query.toString().replace("[SELECTCOUNT]", reReportCount);
	}

	/**
	 * The `[TABLE_NAME]` token is left for the caller. The flag selects between the mapper's
	 * message-table and other column definitions.
	 */
	public String createTable(boolean isMsgTable) {
		StringBuffer query = new StringBuffer();
		query
				.append(" CREATE TABLE [TABLE_NAME] ( ")
				.append((isMsgTable)? columnMapper.getColumnToString(true) : columnMapper.getColumnToString(false))
				.append(" ) ")
		;
		return query.toString();
	}

	/**
	 * Reads one RCS row, matched by its reference-key column, using the mapper's RCS select list;
	 * the reference key is the only bind.
	 */
	public String selectRcsMessage() {
		StringBuilder query = new StringBuilder();
		query
			.append(" SELECT ")
			.append(columnMapper.getRcsSelectColumnListToString())
			.append(" FROM ")
			.append(rcsTable)
			.append(" WHERE ")
			.append(columnMapper.getRcsColumnName(DBDefine.rcsRefkey))
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * DDL for an RCS-shaped table; `[TABLE_NAME]` is left in the text, and the flag is passed
	 * straight to the mapper.
	 */
	public String createRcsTable(boolean isMsgTable) {
		StringBuffer query = new StringBuffer();
		query
			.append(" CREATE TABLE [TABLE_NAME] ( ")
			.append(columnMapper.getRcsColumnToString(isMsgTable))
			.append(" ) ")
		;
		return query.toString();
	}

	/**
	 * Copies one RCS row by reference key into the caller-named destination. Target and select use
	 * the same RCS column list, so positions line up.
	 */
	public String insertRcsToBackupTable() {
		StringBuilder query = new StringBuilder();
		query
			.append(" INSERT INTO ")
			.append("[DESTINATION_TABLE_NAME] ")
			.append(" (")
			.append(columnMapper.getRcsAllColumnListToString())
			.append(") ");
		String selectColumns = columnMapper
				.getRcsAllColumnListToString();
		// With backup data processing on, only the body column is wrapped in the length
		// expression; every occurrence of its name in the list text is replaced.
		if ("Y".equalsIgnoreCase(config.getUseBackupDataProcessing())) {
			selectColumns = selectColumns.replace(columnMapper.getRcsColumnName(DBDefine.rcsBody), length + "(" + columnMapper.getRcsColumnName(DBDefine.rcsBody) + ")");
		}
		query
			.append(" SELECT ")
			.append(selectColumns)
			.append(" FROM ")
			.append(rcsTable)
			.append(" WHERE ")
			.append(columnMapper.getRcsColumnName(DBDefine.rcsRefkey))
			.append(" = ? ");
		return query.toString();
	}

	/**
	 * One bind: the RCS reference key of the row to delete.
	 */
	public String deleteRcsFormMessageTable() {
		StringBuilder query = new StringBuilder();
		query
			.append(" DELETE FROM ")
			.append(rcsTable)
			.append(" WHERE ")
			.append(columnMapper.getRcsColumnName(DBDefine.rcsRefkey))
			.append(" = ? ")
		;
		return query.toString();
	}

	/**
	 * Marks stale rows as failed in a single statement. Binds are result code, new status, and the
	 * status to match. Rows whose request time is older than the configured valid minutes are
	 * updated, and their result time plus any enabled send and receive time are set to now. No
	 * distribution filter is applied, so it affects all partitions.
	 */
	public String updateOldMessageAtFail() {
		return " UPDATE "
				+ messageTable
				+ " SET "
				+ columnMapper.getResultCode() + " = ?, "
				+ columnMapper.getStatus() + " = ?, "
				+ columnMapper.getRecvResultTime() + " = "+ currentTimeFunction + updateSendTime + updateRecvdTime
				+ " WHERE "
				+ columnMapper.getStatus() + " = ?"
				+ " AND "
				+ columnMapper.getReqTime() + " < " + getDateAddMinuteQuery(config.getSEND_VALID_MINUTES());
	}

	/**
	 * Selects ids of rows with the bound status older than the client timeout, limited by
	 * removePresendMsgCount. The timeout hours are converted to minutes; for example, 2 hours
	 * becomes 120.
	 */
	public String selectMessageToTimeout() {
		String query =	" SELECT "
					+   preCondition
					+   generateColumnList(columnMapper.getClientMsgId())
					+	" FROM "
					+	messageTable
					+	" WHERE "
					+	columnMapper.getStatus() + " = ? "
					+	" AND "
					+	columnMapper.getReqTime() +  " < " + getDateAddMinuteQuery( config.getCLIENT_TIMEOUT_HOUR() * 60 )
					+   distCondition
					+	postCondition
					;
		return query.replace("[SELECTCOUNT]", removePresendMsgCount);
	}

	/**
	 * Same guarded update as updateFetchMessageWithBinding, including the Oracle hint. Binds are
	 * new status, client message id, and expected status.
	 */
	public String updateMessageStatusAtRequestReport() {
		return " UPDATE " + oraclePrimaryKeyHint + messageTable + " SET " + columnMapper.getStatus() + " = ? " + " WHERE " + columnMapper.getClientMsgId() + " = ? " + " AND " + columnMapper.getStatus() + " = ? ";
	}

	/**
	 * This is the guarded status update without the Oracle hint. Binds are new status, client
	 * message id, and expected current status.
	 */
	public String updateFetchMessageWithSingleLiteral() {
		StringBuilder query = new StringBuilder();
		query
			.append(" UPDATE ") .append(messageTable) .append(" SET ")
			.append(columnMapper.getStatus()) .append(" = ? ")
			.append(" WHERE ")
			.append(columnMapper.getClientMsgId()) .append(" = ? ")
			.append(" AND ")
			.append(columnMapper.getStatus()) .append(" = ? ")
		;

		return query.toString();
	}
	
	/**
	 * Returns the configured message table name as read at construction.
	 */
	public String getMessageTable() {
		return messageTable;
	}
}
