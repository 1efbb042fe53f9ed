package com.evladex.broadcastClient.db;

import com.evladex.common.AlioConfig;
import com.evladex.common.AlioDefine;
import com.evladex.common.db.DBDefine;
import com.evladex.common.db.QueryMaker;

import java.io.IOException;

/**
 * Builds the SQL text for the broadcast master table (one row per broadcast) and data table (one
 * row per target) in the dialect of the configured DBMS, on the dialect fields of QueryMaker.
 * Callers bind the "?" markers and fill any bracketed placeholder.
 */
public class BroadcastQueryMaker extends QueryMaker {

	private String	masterTable;
	private String	dataTable;

	private MasterColumnMapper	masterColumnMapper;
	private DataColumnMapper	dataColumnMapper;

	private String	masterFetchCount = "0";
	private String	dataFetchCount = "0";
	private String	backupCount = "0";
	private String	reReportCount = "0";
	private String	removePresendMsgCount = "0";
	private String	appointOnClientCondition = null;
	private String	updateSendTime = null;
	private String	fileColumns = null;

	public BroadcastQueryMaker(AlioConfig config) throws IOException {
		super(config);

		masterColumnMapper = new MasterColumnMapper(config);
		dataColumnMapper = new DataColumnMapper(config);

		masterTable = config.getMASTER_TABLE();
		dataTable = config.getDATA_TABLE();

		// Counts are substituted into the query text through [SELECTCOUNT], not bound.
		masterFetchCount = String.valueOf(config.getMASTER_FETCH_COUNT());
		dataFetchCount = String.valueOf(config.getDATA_FETCH_COUNT());
		backupCount = String.valueOf(config.getBACKUP_COUNT());
		reReportCount = String.valueOf(config.getREPORT_RECONFIRM_COUNT());
		removePresendMsgCount = String.valueOf(config.getREMOVE_PRESEND_MSG_COUNT());

		// Only master rows whose request time has passed on the database clock are fetched.
		appointOnClientCondition = appointOnClient ? " AND " + masterColumnMapper.getReqTime() + " < " + currentTimeFunction : "";

		updateSendTime = "Y".equalsIgnoreCase(config.isUpdateSendTime()) ? " , " + config.getUpdateSendTimeField() + " = " + currentTimeFunction : "";

		// File-handling mode 1 reads the attachments of a master row from five FILE_PATH columns.
		fileColumns = (AlioDefine.FILE_HANDLING_METHOD_LG == config.getFileHandlingMode()) ? ", FILE_PATH1, FILE_PATH2, FILE_PATH3, FILE_PATH4, FILE_PATH5" : "";
	}

	/**
	 * A bound time text "yyyy-MM-dd HH:mm:ss" in the form the DBMS takes it, as the report
	 * statements of QueryMaker write it.
	 */
	private String timeParameter() {
		if((!config.getDateFormatString() && dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)) || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_EDB) || dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
			return "TO_DATE(?,'YYYY-MM-DD HH24:MI:SS')";
		} else if(dbmsType.equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
			return "TO_TIMESTAMP(?, 'YYYY-MM-DD HH24:MI:SS')";
		}
		return "?";
	}

	/*******************************
	 * MASTER
	 *******************************/
	/**
	 * Binds the status to fetch. The row limit is MASTER_FETCH_COUNT.
	 */
	public String selectMasterMessageForSending() {
		return new StringBuilder()
		.append(" SELECT ").append(preCondition)
		.append(generateSelectColumnList(
				masterColumnMapper.getBroadcastClientMsgId(),
				masterColumnMapper.getMsgtype(),
				masterColumnMapper.getRegTime(),
				masterColumnMapper.getReqTime(),
				masterColumnMapper.getSendNumber(),
				masterColumnMapper.getSubject(),
				masterColumnMapper.getMessage(),
				masterColumnMapper.getAttachments(),
				masterColumnMapper.getClientIndexInfo(),
				masterColumnMapper.getResellerCode()
		))
		.append(fileColumns)
		.append(" FROM ").append(masterTable)
		.append(" WHERE ").append(masterColumnMapper.getStatus()).append(" = ? ")
		.append(appointOnClientCondition)
		.append(postCondition)
		.toString().replace("[SELECTCOUNT]", masterFetchCount);
	}

	/**
	 * Binds new status, broadcast id, expected status. updateMasterMsgEnd has the same form.
	 */
	public String updateFetchMasterMessageWithBinding() {
		return " UPDATE " + masterTable + " SET " + masterColumnMapper.getStatus() + " = ? "
				+ " WHERE " + masterColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + masterColumnMapper.getStatus() + " = ? ";
	}

	/**
	 * The caller replaces [BCMID_LIST]. Binds new status and expected status.
	 */
	public String updateFetchMasterMsgWithLiteral() {
		return " UPDATE " + masterTable + " SET " + masterColumnMapper.getStatus() + " = ? "
				+ " WHERE " + masterColumnMapper.getBroadcastClientMsgId() + " IN ( [BCMID_LIST] ) "
				+ " AND " + masterColumnMapper.getStatus() + " = ? ";
	}

	public String updateMasterMsgEnd() {
		return updateFetchMasterMessageWithBinding();
	}

	/**
	 * Master rows still in the bound status whose request time is older than SEND_VALID_MINUTES.
	 */
	public String selectOldMasterMsg() {
		return " SELECT " + generateColumnList(masterColumnMapper.getBroadcastClientMsgId(), masterColumnMapper.getReqTime())
				+ " FROM " + masterTable
				+ " WHERE " + masterColumnMapper.getStatus() + " = ? "
				+ " AND " + masterColumnMapper.getReqTime() + " < " + getDateAddMinuteQuery(config.getSEND_VALID_MINUTES());
	}

	/**
	 * Binds the status. The limit is BACKUP_COUNT; BACKUP_WAIT_DAY above 0 adds the age filter.
	 */
	public String selectMasterMsgForBackup() {
		StringBuilder query = new StringBuilder()
		.append(" SELECT ").append(preCondition)
		.append(generateColumnList(masterColumnMapper.getBroadcastClientMsgId(), masterColumnMapper.getReqTime(), masterColumnMapper.getAttachments()))
		.append(" FROM ").append(masterTable)
		.append(" WHERE ").append(masterColumnMapper.getStatus()).append(" = ? ");
		if(config.getBACKUP_WAIT_DAY() > 0) {
			query.append(" AND ").append(masterColumnMapper.getReqTime()).append(" < ").append(getDateAddMinuteQuery(config.getBACKUP_WAIT_DAY()));
		}
		return query.append(postCondition).toString().replace("[SELECTCOUNT]", backupCount);
	}

	/**
	 * The caller replaces [DESTINATION_TABLE_NAME]. Binds the broadcast id.
	 */
	public String insertMasterMsgToBackupTable() {
		return " INSERT INTO [DESTINATION_TABLE_NAME] (" + masterColumnMapper.getAllColumnListToString() + ") "
				+ " SELECT " + masterColumnMapper.getAllColumnListToString()
				+ " FROM " + masterTable
				+ " WHERE " + masterColumnMapper.getBroadcastClientMsgId() + " = ? ";
	}

	public String deleteMasterMsgFromMessageTable() {
		return " DELETE FROM " + masterTable + " WHERE " + masterColumnMapper.getBroadcastClientMsgId() + " = ? ";
	}

	/**
	 * Binds the status. Rows older than CLIENT_TIMEOUT_HOUR, at most REMOVE_PRESEND_MSG_COUNT.
	 */
	public String selectMasterMsgToTimeout() {
		return (" SELECT " + preCondition
				+ generateColumnList(masterColumnMapper.getBroadcastClientMsgId(), masterColumnMapper.getReqTime())
				+ " FROM " + masterTable
				+ " WHERE " + masterColumnMapper.getStatus() + " = ? "
				+ " AND " + masterColumnMapper.getReqTime() + " < " + getDateAddMinuteQuery(config.getCLIENT_TIMEOUT_HOUR() * 60)
				+ postCondition).replace("[SELECTCOUNT]", removePresendMsgCount);
	}

	/**
	 * The caller replaces [TABLE_NAME]. A log table keeps the constraints only with
	 * USE_LOG_TABLE_CONSTRAINTS=Y.
	 */
	public String createMasterTable(boolean isMsgTable) {
		return " CREATE TABLE [TABLE_NAME] ( " + masterColumnMapper.getColumnToString(isMsgTable || config.getUSE_LOG_TABLE_CONSTRAINTS()) + " ) ";
	}

	/*******************************
	 * DATA
	 *******************************/
	/**
	 * Binds the broadcast id and the status. The limit is DATA_FETCH_COUNT.
	 */
	public String selectDataMsgForSending() {
		return new StringBuilder()
		.append(" SELECT ").append(preCondition)
		.append(generateSelectColumnList(
				dataColumnMapper.getBroadcastClientMsgId(),
				dataColumnMapper.getClientMsgId(),
				dataColumnMapper.getRecvNumber(),
				dataColumnMapper.getChangeword1(),
				dataColumnMapper.getChangeword2(),
				dataColumnMapper.getChangeword3(),
				dataColumnMapper.getChangeword4(),
				dataColumnMapper.getChangeword5()
		))
		.append(" FROM ").append(dataTable)
		.append(" WHERE ").append(dataColumnMapper.getBroadcastClientMsgId()).append(" = ? ")
		.append(" AND ").append(dataColumnMapper.getStatus()).append(" = ? ")
		.append(postCondition)
		.toString().replace("[SELECTCOUNT]", dataFetchCount);
	}

	/**
	 * Binds request time, new status, broadcast id, client id.
	 */
	public String updateFetchDataMsgWithBinding() {
		return " UPDATE " + dataTable
				+ " SET " + dataColumnMapper.getReqTime() + " = " + timeParameter() + ", "
				+ dataColumnMapper.getStatus() + " = ? "
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " = ? ";
	}

	/**
	 * The caller replaces [CMID_LIST]. Binds request time, new status, broadcast id.
	 */
	public String updateFetchDataMsgWithLiteral() {
		return " UPDATE " + dataTable
				+ " SET " + dataColumnMapper.getReqTime() + " = " + timeParameter() + ", "
				+ dataColumnMapper.getStatus() + " = ? "
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " IN ( [CMID_LIST] ) ";
	}

	/**
	 * Binds new status, result code, request time, broadcast id, expected status.
	 */
	public String updateOldDataMsg() {
		return " UPDATE " + dataTable
				+ " SET " + dataColumnMapper.getStatus() + " = ?, "
				+ dataColumnMapper.getResultCode() + " = ?, "
				+ dataColumnMapper.getReqTime() + " = " + timeParameter() + ", "
				+ dataColumnMapper.getRecvResultTime() + " = " + currentTimeFunction
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getStatus() + " = ? ";
	}

	/**
	 * Binds server id, status, broadcast id, client id.
	 */
	public String updateDataMsgStatusAtSuccess() {
		return " UPDATE " + dataTable
				+ " SET " + dataColumnMapper.getServerMsgId() + " = ?, "
				+ dataColumnMapper.getStatus() + " = ? "
				+ updateSendTime
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " = ? ";
	}

	/**
	 * Binds status, result code, broadcast id, client id. The result time is the database clock.
	 */
	public String updateDataMsgStatusAtFail() {
		return " UPDATE " + dataTable
				+ " SET " + dataColumnMapper.getStatus() + " = ?, "
				+ dataColumnMapper.getResultCode() + " = ?, "
				+ dataColumnMapper.getRecvResultTime() + " = " + currentTimeFunction
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " = ? ";
	}

	/**
	 * Binds server id, result, telco, status, result time, the media with MEDIA_USE, broadcast
	 * id, client id.
	 */
	public String updateReportForSmsMms() {
		return " UPDATE " + dataTable
				+ " SET " + dataColumnMapper.getServerMsgId() + " = ?, "
				+ dataColumnMapper.getResultCode() + " = ?, "
				+ dataColumnMapper.getTelco() + " = ?, "
				+ dataColumnMapper.getStatus() + " = ?, "
				+ dataColumnMapper.getRecvResultTime() + " = " + timeParameter()
				+ (config.getMEDIA_USE() ? ", " + dataColumnMapper.getMedia() + " = ? " : "")
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " = ? ";
	}

	/**
	 * Binds the status. The limit is BACKUP_COUNT.
	 */
	public String selectDataMsgForBackup() {
		return (" SELECT " + preCondition
				+ generateColumnList(dataColumnMapper.getBroadcastClientMsgId(), dataColumnMapper.getClientMsgId(), dataColumnMapper.getReqTime())
				+ " FROM " + dataTable
				+ " WHERE " + dataColumnMapper.getStatus() + " = ? "
				+ postCondition).replace("[SELECTCOUNT]", backupCount);
	}

	/**
	 * The caller replaces [DESTINATION_TABLE_NAME]. Binds broadcast id and client id.
	 */
	public String insertDataMsgToBackupTable() {
		return " INSERT INTO [DESTINATION_TABLE_NAME] (" + dataColumnMapper.getAllColumnListToString() + ") "
				+ " SELECT " + dataColumnMapper.getAllColumnListToString()
				+ " FROM " + dataTable
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " = ? ";
	}

	public String deleteDataMsgFromMessageTable() {
		return " DELETE FROM " + dataTable
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " = ? ";
	}

	/**
	 * Binds the status. Targets sent more than WAIT_REPORT_HOUR ago, at most
	 * REPORT_RECONFIRM_COUNT.
	 */
	public String selectDataMsgToReRequestReport() {
		return (" SELECT " + preCondition
				+ generateColumnList(dataColumnMapper.getBroadcastClientMsgId(), dataColumnMapper.getClientMsgId(), dataColumnMapper.getServerMsgId(), dataColumnMapper.getReqTime())
				+ " FROM " + dataTable
				+ " WHERE " + dataColumnMapper.getStatus() + " = ? "
				+ " AND " + dataColumnMapper.getReqTime() + " < " + getDateAddMinuteQuery(config.getWAIT_REPORT_HOUR() * 60)
				+ postCondition).replace("[SELECTCOUNT]", reReportCount);
	}

	/**
	 * Binds broadcast id and status.
	 */
	public String selectDataMsgToPreSend() {
		return " SELECT " + generateColumnList(dataColumnMapper.getBroadcastClientMsgId(), dataColumnMapper.getClientMsgId())
				+ " FROM " + dataTable
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getStatus() + " = ? ";
	}

	/**
	 * Binds the status. Rows older than CLIENT_TIMEOUT_HOUR, at most REMOVE_PRESEND_MSG_COUNT.
	 */
	public String selectDataMsgToTimeout() {
		return (" SELECT " + preCondition
				+ generateColumnList(dataColumnMapper.getBroadcastClientMsgId(), dataColumnMapper.getClientMsgId(), dataColumnMapper.getServerMsgId(), dataColumnMapper.getReqTime())
				+ " FROM " + dataTable
				+ " WHERE " + dataColumnMapper.getStatus() + " = ? "
				+ " AND " + dataColumnMapper.getReqTime() + " < " + getDateAddMinuteQuery(config.getCLIENT_TIMEOUT_HOUR() * 60)
				+ postCondition).replace("[SELECTCOUNT]", removePresendMsgCount);
	}

	/**
	 * Binds new status, broadcast id, client id, expected status.
	 */
	public String updateDataMsgStatusAtRequestReport() {
		return " UPDATE " + dataTable + " SET " + dataColumnMapper.getStatus() + " = ? "
				+ " WHERE " + dataColumnMapper.getBroadcastClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getClientMsgId() + " = ? "
				+ " AND " + dataColumnMapper.getStatus() + " = ? ";
	}

	/**
	 * The caller replaces [TABLE_NAME]. A log table keeps the constraints only with
	 * USE_LOG_TABLE_CONSTRAINTS=Y.
	 */
	public String createDataTable(boolean isMsgTable) {
		return " CREATE TABLE [TABLE_NAME] ( " + dataColumnMapper.getColumnToString(isMsgTable || config.getUSE_LOG_TABLE_CONSTRAINTS()) + " ) ";
	}
}
