/*
 * Reads broadcast work from two tables: master rows, one per broadcast, and data rows keyed by
 * broadcast id and client message id, each carrying a receiver number. It marks rows as fetched,
 * records acknowledgements, failures and delivery reports, expires stale rows, and moves completed
 * rows into backup tables, creating those tables and their indexes when missing. Every SQL string
 * is built once by BroadcastQueryMaker at construction. Later calls substitute bracketed
 * placeholders such as [TABLE_NAME] or bind values by position, so parameter order must match each
 * query. All methods share the inherited connection conn; multi-step writes switch autocommit off,
 * commit or roll back, and restore autocommit in a finally block.
 */
package com.evladex.broadcastClient.db;

import ch.qos.logback.classic.Logger;

import com.evladex.alioclient.vo.MessageVo;
import com.evladex.broadcastClient.vo.BroadcastTargetVo;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.db.DBAccess;
import com.evladex.common.db.DBDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.vo.SendAckVo;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.microsoft.jdbc.sqlserver.SQLServerDriver;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.OraclePreparedStatement;

import org.apache.commons.lang3.ArrayUtils;
import org.gjt.mm.mysql.Driver;
import org.joda.time.DateTime;

/**
 * Relies on members taken from DBAccess rather than declared here: conn, config, log, the status
 * values fetchInit, sendCompleted, ackOk, waitReport and preSendStatus, and the executeQuery and
 * executeUpdate helpers used throughout.
 */
public class BroadcastDBAccess extends DBAccess {

	/**
	 * Master rows are read through masterColumnMapper and data rows through dataColumnMapper. Each
	 * mapper turns a logical column role into the column name found in the row maps returned by
	 * executeQuery.
	 */
	private MasterColumnMapper masterColumnMapper;
	private DataColumnMapper dataColumnMapper;

	/**
	 * Sets the flush size for every batched write here. In the plain JDBC loops, 450 rows are sent
	 * as 200, 200 and then 50. The Oracle paths pass the same number to setExecuteBatch.
	 */
	private int executeBatchUnitCount = 200;
	
	/**
	 * These strings stay null until initQueryInfo fills them, and showQuery only logs them.
	 */
	private String createMasterTableSql = null;
	private String createMasterBackupTableSql = null;
	private String createDataTableSql = null;
	private String createDataBackupTableSql = null;
	private String selectDataMsgForSendingSql = null;
	private String selectDataMsgToPreSendSql = null;
	private String updateFetchDataMsgWithLiteralSql = null;
	private String updateFetchDataMsgWithBindingSql = null;
	private String updateDataMsgStatusAtFailSql = null;
	private String updateReportForSmsMmsSql = null;
	private String selectMasterMsgForBackupSql = null;
	private String selectDataMsgForBackupSql = null;
	private String insertDataMsgToBackupTableSql = null;
	private String deleteDataMsgFromMessageTableSql = null;
	private String selectDataMsgForRequestReportSql = null;
	private String selectMasterDualSql = null;
	private String selectMasterMsgToTimeoutSql = null;
	private String selectDataMsgToTimeoutSql = null;
	private String updateDataMsgStatusAtRequestReportSql = null;
	private String selectMasterMessageForSendingSql = null;
	private String selectDataDualSql = null;
	private String updateFetchMasterMsgWithBindingSql = null;
	private String updateDataMsgStatusAtSuccessSql = null;
	private String updateMasterMsgEndSql = null;
	private String insertMasterMsgToBackupTableSql = null;
	private String deleteMasterMsgFromMessageTableSql = null;
	private String updateFetchMasterMsgWithLiteralSql = null;
	private String selectOldMasterMsgSql = null;
	private String updateOldDataMsgSql = null;
	
	public BroadcastDBAccess(AlioConfig config, Logger log) throws JsonIOException, JsonSyntaxException, BizException, IOException, SQLException 
	{
		// Runs the base constructor first; the mappers and queries are then built from the same
		// config.
		super(config, log);
		masterColumnMapper = new MasterColumnMapper(config);
		dataColumnMapper = new DataColumnMapper(config);
		// Builds every SQL string once, so later calls only substitute placeholders and bind
		// values.
		initQueryInfo();
	}

	public void initQueryInfo() throws IOException 
	{
		BroadcastQueryMaker queryMaker = new BroadcastQueryMaker(config);
		
		// Runs the inherited query setup with the same maker before the broadcast-specific strings
		// below are assigned.
		initQueryInfo(queryMaker); 

		selectMasterDualSql = queryMaker.selectDual(config.getMASTER_TABLE());
		selectDataDualSql = queryMaker.selectDual(config.getDATA_TABLE());
		selectMasterMessageForSendingSql = queryMaker.selectMasterMessageForSending();
		updateFetchMasterMsgWithBindingSql = queryMaker.updateFetchMasterMessageWithBinding();
		updateFetchMasterMsgWithLiteralSql = queryMaker.updateFetchMasterMsgWithLiteral();
		updateMasterMsgEndSql = queryMaker.updateMasterMsgEnd();
		selectOldMasterMsgSql = queryMaker.selectOldMasterMsg();
		selectMasterMsgForBackupSql = queryMaker.selectMasterMsgForBackup();
		insertMasterMsgToBackupTableSql = queryMaker.insertMasterMsgToBackupTable();
		deleteMasterMsgFromMessageTableSql = queryMaker.deleteMasterMsgFromMessageTable();
		selectMasterMsgToTimeoutSql = queryMaker.selectMasterMsgToTimeout();
		// true gives the message-table DDL and false the backup-table DDL. createMasterTable later
		// replaces [TABLE_NAME] in whichever one it uses.
		createMasterTableSql = queryMaker.createMasterTable(true);
		createMasterBackupTableSql = queryMaker.createMasterTable(false);

		selectDataMsgForSendingSql = queryMaker.selectDataMsgForSending();
		updateFetchDataMsgWithBindingSql = queryMaker.updateFetchDataMsgWithBinding();
		updateFetchDataMsgWithLiteralSql = queryMaker.updateFetchDataMsgWithLiteral();
		updateOldDataMsgSql = queryMaker.updateOldDataMsg();
		updateDataMsgStatusAtSuccessSql = queryMaker.updateDataMsgStatusAtSuccess();
		updateDataMsgStatusAtFailSql = queryMaker.updateDataMsgStatusAtFail();
		updateReportForSmsMmsSql = queryMaker.updateReportForSmsMms();
		selectDataMsgForBackupSql = queryMaker.selectDataMsgForBackup();
		insertDataMsgToBackupTableSql = queryMaker.insertDataMsgToBackupTable();
		deleteDataMsgFromMessageTableSql = queryMaker.deleteDataMsgFromMessageTable();
		selectDataMsgForRequestReportSql = queryMaker.selectDataMsgToReRequestReport();
		selectDataMsgToPreSendSql = queryMaker.selectDataMsgToPreSend();
		selectDataMsgToTimeoutSql = queryMaker.selectDataMsgToTimeout();
		updateDataMsgStatusAtRequestReportSql = queryMaker.updateDataMsgStatusAtRequestReport();
		// Same pairing as the master DDL: true for the live data table and false for its backup
		// variant.
		createDataTableSql = queryMaker.createDataTable(true);
		createDataBackupTableSql = queryMaker.createDataTable(false);
	}

	/**
	 * Binds the broadcast id first and fetchInit second, in the order the data-sending query
	 * expects. The query decides which rows match, and each one comes back as a MasterMsgVo.
	 */
	public List<MasterMsgVo> fetchDataMsgList(MasterMsgVo MasterMsg) throws 
		SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
		
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(MasterMsg.getBroadcastMsgId());
		parameters.add(fetchInit);
		List<Map<String, Object>> resultSet = executeQuery(selectDataMsgForSendingSql, parameters);

		log.debug("FetchSendMsgAL : "+resultSet.size());
		return parsingMessageFromResultSet(resultSet);
	}

	/**
	 * Turns each data row into a MasterMsgVo that holds only the broadcast id, client id, receiver
	 * number and change words. Decryption happens in place on the row map before any column is
	 * read.
	 */
	private List<MasterMsgVo> parsingMessageFromResultSet(List<Map<String, Object>> result) throws
		InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException
	{
		List<MasterMsgVo> messages = new ArrayList<MasterMsgVo>();
		for(Map<String, Object> row : result) {

			// Decryption runs only when API decryption is enabled and isDataDecryption accepts the
			// row. Each configured field with a non-empty value is AES-decoded with the shared key
			// and IV, and the result is put back under the same key, so the mapper lookups below
			// read plaintext.
			if(useApiDecryption && isDataDecryption(row)) {
				for(String field : config.getDBDataDecryptionFields()) {
					String value = getColumnStringValue(row.get(field));
					if(!value.isEmpty()) {
						String decryptValue = AlioCrypto.AES_Decode(decryptKey, value, AlioCrypto.getIvBytes(), config.getENCRYPT_CHARSET());
				        row.remove(row.get(field));
				        row.put(field, decryptValue);
					}			
				}
			}
			
			MasterMsgVo message = new MasterMsgVo();
			message.setBroadcastMsgId(getColumnStringValue(row.get(dataColumnMapper.getBroadcastClientMsgId())));
			message.setClientMsgId(getColumnStringValue(row.get(dataColumnMapper.getClientMsgId())));
			// The receiver number passes through AlioUtil.getOnlyNumber before it is stored.
			message.setRecvNumber(AlioUtil.getOnlyNumber(getColumnStringValue(row.get(dataColumnMapper.getRecvNumber()))));
			
			List<String> changewordColumn = new ArrayList<String>();
			changewordColumn.add(getColumnStringValue(row.get(dataColumnMapper.getChangeword1())));
			changewordColumn.add(getColumnStringValue(row.get(dataColumnMapper.getChangeword2())));
			changewordColumn.add(getColumnStringValue(row.get(dataColumnMapper.getChangeword3())));
			changewordColumn.add(getColumnStringValue(row.get(dataColumnMapper.getChangeword4())));
			changewordColumn.add(getColumnStringValue(row.get(dataColumnMapper.getChangeword5())));
			
			// Drops empty change words, so later ones move up. Five columns holding A, empty, C,
			// empty, empty give the list [A, C], so a word's position in the list can differ from
			// its column number.
			List<String> changewordList = new ArrayList<String>();
			for(String changeword : changewordColumn){
				if(!changeword.isEmpty()) {
					changewordList.add(changeword);
				}
			}
			
			message.setChangeword(changewordList);

			messages.add(message);
			
			log.debug("ParsingMessageFromResultSet : "+message.toString());
		}
		return messages;
	}

	/**
	 * Fills the message's attachment list in one of three ways, chosen by the configured file
	 * handling mode. In DB mode the column value is a key passed to selectAttachments, which is
	 * called only for a non-empty key; this is why the method declares SQLException. In LG mode
	 * five fixed FILE_PATH columns are read. In any other mode the column is a pipe-separated
	 * list.
	 */
	private void setAttachments(MasterMsgVo message, Map<String, Object> row) throws SQLException
	{
		String attachment = getColumnStringValue(row.get(masterColumnMapper.getAttachments())).trim();
		
		List<AttachementVo> attachments = new ArrayList<AttachementVo>();
		if(AlioDefine.FILE_HANDLING_METHOD_DB == config.getFileHandlingMode()){
			
			if(!attachment.isEmpty()){
				attachments = selectAttachments(attachment);
			}
		}else{
			ArrayList<String> fileList = new ArrayList<String>();
			if( AlioDefine.FILE_HANDLING_METHOD_LG == config.getFileHandlingMode()) {
				fileList.add(getColumnStringValue(row.get("FILE_PATH1")));
				fileList.add(getColumnStringValue(row.get("FILE_PATH2")));
				fileList.add(getColumnStringValue(row.get("FILE_PATH3")));
				fileList.add(getColumnStringValue(row.get("FILE_PATH4")));
				fileList.add(getColumnStringValue(row.get("FILE_PATH5")));
			}else {
				// StringTokenizer skips empty tokens, so a||b yields two entries, a and b.
				StringTokenizer st = new StringTokenizer(attachment, "|");
				while(st.hasMoreTokens()) {
					fileList.add(st.nextToken());
				}	
			}
	
			// Empty paths are skipped, so unused FILE_PATH columns add no entries. Each remaining
			// entry is typed HTTP when AlioUtil.isHttpPattern matches and FILE otherwise.
			for(String file : fileList) {
				if(file.isEmpty()) {
					continue;
				}
				AttachementVo attached = new AttachementVo();
				attached.setContents(file);
				if(AlioUtil.isHttpPattern(file)) {
					attached.setMimeType("HTTP");
				}
				else {
					attached.setMimeType("FILE");
				}
				attachments.add(attached);
			}
		}
		// The trimmed raw column value is kept as the attachment key in every mode; the backup
		// code reads it again later.
		message.setAttachmentKey(attachment);
		message.setAttachements(attachments);
	}
	
	/**
	 * Chooses the update strategy from config. With binding enabled, it uses the Oracle
	 * update-batching path or the generic JDBC batch path; with binding disabled, it inlines the
	 * ids into a single IN-style statement. Each path returns the total number of rows updated.
	 */
	public int updateFetchDataMsg(List<MasterMsgVo> msglist, String reqTime, Object updateStatus) throws SQLException{
		
		if(config.getUseFetchUpdateWithBinding()) {
			log.debug("GetUseFetchUpdateWithBinding : "+config.getUseFetchUpdateWithBinding());
			if(config.getUseOraclePrepardStatement()) {
				log.debug("getUseOraclePrepardStatement : "+config.getUseOraclePrepardStatement());
				return updateFetchDataMsgWithBindingForOracle(msglist, reqTime, updateStatus);
			}else {
				return updateFetchDataMsgWithBinding(msglist, reqTime, updateStatus);
			}
		} else {
			return updateFetchDataMsgWithLiteral(msglist, reqTime, updateStatus);
		}
	}
	
	/**
	 * Uses Oracle update batching. After setExecuteBatch(200), each executeUpdate queues its row
	 * and returns 0, except when the queue reaches 200; then it sends the queue and returns that
	 * count. sendBatch flushes what is left. For 450 rows, two calls return counts and sendBatch
	 * sends the last 50, and the sum is the total. All rows share one transaction.
	 */
	private int updateFetchDataMsgWithBindingForOracle(List<MasterMsgVo> dataMsgList, String reqTime, Object updateStatus) throws SQLException {
		
		// Stamps the start time on the inherited dbTimeoutCheckJob; the finally block clears its
		// start flag whether the update succeeds or fails.
		dbTimeoutCheckJob.setStartTime(new DateTime());
		
		int updateCount = 0;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(updateFetchDataMsgWithBindingSql);
			
			log.debug("UpdateFetchMsgWithBindingForOracle : 0");
			((OraclePreparedStatement)pstmt).setExecuteBatch(executeBatchUnitCount);
						
			log.debug("UpdateFetchMsgWithBindingForOracle : 1");
			// Binds reqTime, the new status, the broadcast id and the client id, in that order,
			// for every message.
			for(MasterMsgVo dataMsg : dataMsgList) {
				pstmt.setString(1, reqTime);
				pstmt.setObject(2, updateStatus);
				pstmt.setString(3, dataMsg.getBroadcastMsgId());
				pstmt.setString(4, dataMsg.getClientMsgId());			
				   
				updateCount += pstmt.executeUpdate();

			}
	
			log.debug("UpdateFetchMsgWithBindingForOracle : 2");
			updateCount += ((OraclePreparedStatement)pstmt).sendBatch();
			
			conn.commit();
			
		}catch (SQLException e) {
			
			// Rolling back also undoes any batches already sent in this transaction. The new
			// exception carries the original SQLState and error code, so callers can still
			// classify the failure.
			conn.rollback();					
			throw new SQLException(
					new StringBuilder().append("Failed to Execute a Query. \r\n")
						.append(" MESSAGE : ").append(e.getMessage())
						.append(" SQLSTATE : ").append(e.getSQLState()).append("\r\n")
						.append(" ERRORCODE : ").append(e.getErrorCode()).append("\r\n")
						.append(" QUERY : ").append(updateFetchDataMsgWithBindingSql)
						.toString(), e.getSQLState(), e.getErrorCode());
			
		}finally {
			dbTimeoutCheckJob.setStart_flag(false);
			if (pstmt != null)	pstmt.close();
			// Restores autocommit on the shared connection so that later single-statement calls
			// commit at once.
			conn.setAutoCommit(true);
			log.debug("UpdateFetchMsgWithBindingForOracle : 3");
		} 
		
		log.debug("UpdateFetchMsgWithBindingForOracle, UpdateCount : "+updateCount);

		return updateCount;
	}
	
	/**
	 * Generic JDBC batching under one transaction. Each row is added to the batch, and the batch
	 * is sent after every 200th row. The final executeBatch sends the remainder; with exactly 400
	 * rows that remainder is empty. getUpdateCount reduces each returned int array to a count that
	 * is added to the total.
	 */
	private int updateFetchDataMsgWithBinding(List<MasterMsgVo> dataMsgList, String reqTime, Object updateStatus) throws SQLException{
		
		dbTimeoutCheckJob.setStartTime(new DateTime());
		
		int update_cnt = 0;
		PreparedStatement pstmt = null;
		try {
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(updateFetchDataMsgWithBindingSql);

			for(int i=0; i<dataMsgList.size(); i++){
				MasterMsgVo dataMsg = dataMsgList.get(i);
				pstmt.setString(1, reqTime);
				pstmt.setObject(2, updateStatus);
				pstmt.setString(3, dataMsg.getBroadcastMsgId());
				pstmt.setString(4, dataMsg.getClientMsgId());			
				pstmt.addBatch();
				
				if((i+1) % executeBatchUnitCount == 0){
					update_cnt = update_cnt + getUpdateCount(pstmt.executeBatch());
				}
			}

			update_cnt = update_cnt + getUpdateCount(pstmt.executeBatch());

			conn.commit();
		}catch (SQLException e) {
			conn.rollback();					
			throw new SQLException(
					new StringBuilder().append("Failed to Execute a Query. \r\n")
						.append(" MESSAGE : ").append(e.getMessage())
						.append(" SQLSTATE : ").append(e.getSQLState()).append("\r\n")
						.append(" ERRORCODE : ").append(e.getErrorCode()).append("\r\n")
						.append(" QUERY : ").append(updateFetchDataMsgWithBindingSql)
						.toString(), e.getSQLState(), e.getErrorCode());
		}finally {
			dbTimeoutCheckJob.setStart_flag(false);
			if (pstmt != null)	pstmt.close();
			conn.setAutoCommit(true);
		} 
		
		return update_cnt;
	}
	
	private int updateFetchDataMsgWithLiteral(List<MasterMsgVo> dataMsgList, String reqTime, Object updateStatus) throws SQLException
	{
		// ids are inlined into the query, so single quotes are doubled
		StringBuilder cmidList = new StringBuilder();
		// Only the first message's broadcast id is bound, so every message in the list must belong
		// to the same broadcast.
		String broadcastMsgid="";
		for(MasterMsgVo dataMsg : dataMsgList) {
			if(cmidList.length() == 0) {
				broadcastMsgid = dataMsg.getBroadcastMsgId();
				// For client ids A and O'B the list becomes 'A', 'O''B'. String.valueOf turns a
				// null id into the text null.
				cmidList.append("'").append(String.valueOf(dataMsg.getClientMsgId()).replace("'", "''")).append("'");
				continue;
			}
			cmidList.append(", '").append(String.valueOf(dataMsg.getClientMsgId()).replace("'", "''")).append("'");
		}
		
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(reqTime);
		parameters.add(updateStatus);
		parameters.add(broadcastMsgid);
		

		String query = updateFetchDataMsgWithLiteralSql;
		// The quoted list is pasted into [CMID_LIST]. Only reqTime, the status and the broadcast
		// id are bound as parameters.
		query = query.replace("[CMID_LIST]", cmidList.toString());
		
		return executeUpdate(query, parameters, false);
	}

	/**
	 * Marks one data row as sendCompleted with the given result. When UseResultCodeMapping is Y,
	 * in any letter case, the result is first replaced by its mapped code.
	 */
	public void updateMessageStatusAtFail(MasterMsgVo message, String result) throws SQLException	{
		List<Object> parameter_value = new ArrayList<Object>();
		parameter_value.add(sendCompleted);
		if("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
			parameter_value.add(config.findResultMappingCode(result));
		} else {
			parameter_value.add(result);
		}
		parameter_value.add(message.getBroadcastMsgId());
		parameter_value.add(message.getClientMsgId());
		executeUpdate(updateDataMsgStatusAtFailSql, parameter_value, false);
				
		log.info("Update a Message Status At Failure. BCMSGID [" + message.getBroadcastMsgId() + "] CMSGID ["+message.getClientMsgId()+"]");
	}

	/**
	 * Only SMS and MMS reports are written. Any other device is logged and returns 0 without
	 * touching the database. Parameters are msgid, result, wapinfo, status, converted report time,
	 * optional media, broadcast client id and client id, in that order.
	 */
	public int updateReport(ReportVo report) throws SQLException {
		List<Object> parameter_value = new ArrayList<Object>();
		
		String statement = null;
		String device = report.getDevice();
		Object status = sendCompleted;
		
		parameter_value.add(report.getMsgid());
		parameter_value.add(report.getResult());
		
		if(device.equalsIgnoreCase("SMS") || device.equalsIgnoreCase("MMS")) {
			statement = updateReportForSmsMmsSql;
			parameter_value.add(report.getWapinfo());
			
		}else{
			log.info("Not Defined Message Type. DEVICE ["+device+"] CMID [ "+report.getCmsgid() + " ].");
			return 0;
		}
		
		parameter_value.add(status);
		// The report's unixtime is converted with the configured date format before binding.
		parameter_value.add(AlioUtil.getDateFromDate(report.getUnixtime(), config.getDateFormat()));
		// Media is bound only when MEDIA_USE is on, so the SMS/MMS report query must have a media
		// placeholder exactly when this flag is set, or the later parameters shift.
		if(config.getMEDIA_USE()) {
			parameter_value.add(report.getMedia());
		}
		
		parameter_value.add(report.getBroadcastCmsgid());
		parameter_value.add(report.getCmsgid());
	
		int updateCount = executeUpdate(statement, parameter_value, false);
		log.info("Update a Report."+report.toString());

		return updateCount;
	}

	/**
	 * Selects data rows in the sendCompleted state as candidates for backup.
	 */
	public List<MasterMsgVo> fetchBackupDataMsgList() throws SQLException
	{
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(sendCompleted);		
		List<Map<String, Object>> result = executeQuery(selectDataMsgForBackupSql, parameters);
			
		return getBackupDataMsgList(result);
	}

	private List<MasterMsgVo> getBackupDataMsgList(List<Map<String, Object>> result)
	{
		List<MasterMsgVo> dataMsgList = new ArrayList<MasterMsgVo>();
		for(Map<String, Object> row : result) {
			MasterMsgVo dataMsg = new MasterMsgVo();
			dataMsg.setBroadcastMsgId(getColumnStringValue(row.get(dataColumnMapper.getBroadcastClientMsgId())));
			dataMsg.setClientMsgId(getColumnStringValue(row.get(dataColumnMapper.getClientMsgId())));
			
			// Request time is read through the master mapper's column name and reformatted from
			// the configured date format to yyyyMM.
			String convReqTime = AlioUtil.getDateFromDate(getColumnStringValue(row.get(masterColumnMapper.getReqTime())), config.getDateFormat(), "yyyyMM");
			dataMsg.setReqTime(convReqTime);

			dataMsgList.add(dataMsg);
		}
		return dataMsgList;
	}
	
	/**
	 * Copies one data row to the backup table and then deletes it, in one transaction. It commits
	 * only if each step affected exactly one row; otherwise it rolls back and the row stays in the
	 * live table.
	 */
	public void backupDataMsg(MasterMsgVo dataMsg, String logTableName) throws SQLException
	{
		
		try {
			conn.setAutoCommit(false);

			if(insertDataMsgToBackupTable(logTableName, dataMsg) ==1) {
				if (deleteDataMsgFromMessageTable(dataMsg) ==1) {
					conn.commit();
					log.info("Backup a DataMsg. BCMSGID ["+ dataMsg.getBroadcastMsgId()+ "] CMSGID ["+ dataMsg.getClientMsgId() +"]");
				}else {
					conn.rollback();
				}
			}else {
				conn.rollback();
			}
		}catch(SQLException e) {
			conn.rollback();	
			
			// When the backup table is missing, it is created and the exception is still rethrown.
			// The current row fails, but a later attempt can find the table. createDataTable logs
			// its own errors and does not throw.
			if(notExistTable(e)) {
				log.info("Not Exist The Data Backup Table. TABLENAME ["+ logTableName+"]");
				createDataTable(logTableName, false);
			}
			throw e;
		}finally {
			conn.setAutoCommit(true);
		}

	}

	private boolean attachmentBackupCondition(MasterMsgVo message)
	{
		// Attachment backup is off only when the option is N, in any letter case. Otherwise it
		// runs whenever the attachment key is non-empty.
		if("N".equalsIgnoreCase(config.getATTACHMENTS_BACKUP_OPTION())) {
			return false;
		}
		return !message.getAttachmentKey().isEmpty();
	}

	private int insertDataMsgToBackupTable(String backupTableName, MasterMsgVo dataMsg) throws SQLException
	{	
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(dataMsg.getBroadcastMsgId());
		parameters.add(dataMsg.getClientMsgId());
		

		String query = insertDataMsgToBackupTableSql;
		// The backup table name is pasted into the SQL text rather than bound, because JDBC
		// parameters cannot stand for table names.
		query = query.replace("[DESTINATION_TABLE_NAME]", backupTableName);
		
		int result = executeUpdate(query, parameters, true);
		
		log.debug("Insert Message To Backup Table. BCMSGID ["+ dataMsg.getBroadcastMsgId() +"] CMSGID ["+ dataMsg.getClientMsgId() +"]");

		return result;
	}
	
	private int deleteDataMsgFromMessageTable(MasterMsgVo dataMsg) throws SQLException
	{	
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(dataMsg.getBroadcastMsgId());
		parameters.add(dataMsg.getClientMsgId());
		
		int result = executeUpdate(deleteDataMsgFromMessageTableSql, parameters, true);
		
		log.debug("Delete Message From Message Table. BCMSGID ["+ dataMsg.getBroadcastMsgId() +"] CMSGID ["+ dataMsg.getClientMsgId() +"]");
		
		return result;
	}
	
	/**
	 * Runs the re-report query with ackOk as its only parameter. Unlike the wait-report path,
	 * reqTime is returned as stored and is not converted.
	 */
	public List<MasterMsgVo> selectDataMsgToReReport() throws SQLException
	{
		List<Object> parameter_value = new ArrayList<Object>();
		parameter_value.add(ackOk);
		
		List<MasterMsgVo> messages = new ArrayList<MasterMsgVo>();
		List<Map<String, Object>> result = executeQuery(selectDataMsgForRequestReportSql, parameter_value);
		for(Map<String, Object> row : result) {
			MasterMsgVo message = new MasterMsgVo();
			message.setBroadcastMsgId(getColumnStringValue(row.get(dataColumnMapper.getBroadcastClientMsgId())));
			message.setClientMsgId(getColumnStringValue(row.get(dataColumnMapper.getClientMsgId())));
			message.setServerMsgId(getColumnStringValue(row.get(dataColumnMapper.getServerMsgId())));
			message.setReqTime(getColumnStringValue(row.get(dataColumnMapper.getReqTime())));
			messages.add(message);
		}
		
		return messages;
	}

	/**
	 * Runs a probe query on the table whose configured name matches, ignoring case, and discards
	 * the result. The only effect is that a failing probe throws SQLException. Names are checked
	 * in the order master, attachments, data, and an unknown name does nothing.
	 */
	public void selectDual(String table) throws SQLException
	{
		if(config.getMASTER_TABLE().equalsIgnoreCase(table))	{
			executeQuery(selectMasterDualSql, null);
			
		} else if(config.getATTACHMENTS_TABLE().equalsIgnoreCase(table)) {
			executeQuery(selectAttDualSql, null);
			
		} else if(config.getDATA_TABLE().equalsIgnoreCase(table)){
			executeQuery(selectDataDualSql, null);
		}
	}

	/**
	 * A failed CREATE, for example when the table already exists, is logged and not thrown. Index
	 * creation is still attempted afterwards.
	 */
	public void createMasterTable(String tableName, boolean isMessageTable)
	{
		String query = (isMessageTable)?createMasterTableSql:createMasterBackupTableSql;
		query = query.replace("[TABLE_NAME]", tableName);

		try {
			executeUpdate(query, null, false);
			log.info("Create a Table. TABLE [" + tableName + "]");
		} catch(SQLException e) {
			log.error("Failed To Create a Table. ", e);
		}

		addIndexToMasterTable(tableName, isMessageTable);

	}

	/**
	 * Creates one index per configured column list. Live tables use the master index list and
	 * backup tables use the master log list.
	 */
	private void addIndexToMasterTable(String tableName, boolean isMessageTable)
	{
		List<String> columns = null;
		
		if(isMessageTable) {
			columns = config.getMASTER_TABLE_INDEX_COLUMNS();
		} else {
			columns = config.getMASTER_LOG_TABLE_INDEX_COLUMNS();
		}
			
		for(int i=0 ; i<columns.size(); i++) {
			String query = createIndexSql;
			// Index names are the table name plus _IX and a two-digit position. The first index on
			// MSG is MSG_IX01, and the tenth is MSG_IX10.
			String indexName = tableName + "_IX" + new DecimalFormat("00").format((i+1));
			query = query.replace("[INDEX_NAME]", indexName);
			query = query.replace("[TABLE_NAME]", tableName);
			query = query.replace("[COLUMNS]", columns.get(i));

			createIndex(query, indexName);
		}
	}

	public void createDataTable(String tableName, boolean isMessageTable)
	{
		String query = (isMessageTable)?createDataTableSql:createDataBackupTableSql;
		query = query.replace("[TABLE_NAME]", tableName);

		try {
			executeUpdate(query, null, false);
			log.info("Create a DataTable. TABLE [" + tableName + "]");
		} catch(SQLException e) {
			log.error("Failed To Create a DataTable. ", e);
		}

		addIndexToDataTable(tableName, isMessageTable);

	}

	/**
	 * Backup tables, and any table on SQL Server or SQL Server 2005, use the data log index list.
	 * Live tables on other databases use the data index list with composite indexes pushed to the
	 * front.
	 */
	private void addIndexToDataTable(String tableName, boolean isMessageTable)
	{
		List<String> columns = null;
		if(!isMessageTable || DBDefine.DB_NAME_MSSQL.equalsIgnoreCase(config.getDBNAME()) || DBDefine.DB_NAME_MSSQL2005.equalsIgnoreCase(config.getDBNAME())) {
			columns = config.getDATA_LOG_TABLE_INDEX_COLUMNS();
		} else {
			columns = config.getDATA_TABLE_INDEX_COLUMNS();
			if(config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_MYSQL)) {
				// Each add at position 0 pushes earlier entries back. On MySQL, status plus
				// reqTime ends up as _IX01, broadcast id plus status as _IX02, and the configured
				// columns follow from _IX03.
				columns.add(0, dataColumnMapper.getBroadcastClientMsgId()+", "+dataColumnMapper.getStatus());
			}
			columns.add(0, dataColumnMapper.getStatus()+", "+dataColumnMapper.getReqTime());
		}
		
		for(int i=0 ; i<columns.size(); i++) {
			String query = createIndexSql;
			String indexName = tableName + "_IX" + new DecimalFormat("00").format((i+1));
			query = query.replace("[INDEX_NAME]", indexName);
			query = query.replace("[TABLE_NAME]", tableName);
			query = query.replace("[COLUMNS]", columns.get(i));
			
			createIndex(query, indexName);
		}
	}

	/**
	 * Does nothing for broadcast data.
	 */
	@Override
	public void insertDummyMonMsg(MessageVo message) {
		
	}

	/**
	 * Sends one statement with many parameter rows, flushing every 200 rows. With isUseAutoCommit
	 * false it owns the transaction: it turns autocommit off, then commits or rolls back and
	 * restores autocommit. With true it leaves commit, rollback and autocommit to the caller.
	 */
	private int[] executeBatch(String query, List<List<Object>> qryParams, boolean isUseAutoCommit) throws SQLException
	{
		PreparedStatement pstmt = null;
		int[] updateCnt = new int[0];

		try {
			if(!isUseAutoCommit) {
				conn.setAutoCommit(false);
			}
			pstmt = conn.prepareStatement(query);

			// A null parameter list skips the loop and executes an empty batch.
			if(qryParams != null) {
				for(int i=0; i<qryParams.size(); i++) {
					List<Object> params = qryParams.get(i);
					
					for(int j=0; j<params.size(); j++) {
						pstmt.setObject(j+1, params.get(j));
					}
					
					pstmt.addBatch();
					
					if((i+1) % executeBatchUnitCount == 0){
						// ArrayUtils.addAll concatenates the per-row counts of each flush. For 450
						// rows the returned array has 450 entries, one per row, with values as
						// reported by the driver.
						updateCnt = ArrayUtils.addAll(updateCnt, pstmt.executeBatch());
					}
				}
			}
			
			updateCnt = ArrayUtils.addAll(updateCnt, pstmt.executeBatch());

			log.debug("Execute Batch Query : "+query);

			if(!isUseAutoCommit) { 
				conn.commit(); 
			}

		}catch (SQLException e) {
			if(!isUseAutoCommit) {
				conn.rollback();
			}
			
			String errorMsg = "Failed to Execute a Query. \r\n" +
			" MESSAGE : "+e.getMessage()+" SQLSTATE : "+e.getSQLState()+"\r\n" +
			" ERRORCODE : "+e.getErrorCode()+"\r\n" +
			" QUERY : "+query;

			throw new SQLException(errorMsg, e.getSQLState(), e.getErrorCode());
		} finally {
			if (pstmt != null) { pstmt.close(); }
			if(!isUseAutoCommit) {
				conn.setAutoCommit(true);
			}
		}

		return updateCnt;
	}
	
	@Override
	public void showQuery() {
		// Logs the base class queries first, then every broadcast query built in initQueryInfo.
		super.showQuery();

		log.debug("QUERY [createMasterTableSql]" + createMasterTableSql);
		log.debug("QUERY [createMasterBackupTableSql]" + createMasterBackupTableSql);
		log.debug("QUERY [createDataTableSql]" + createDataTableSql);
		log.debug("QUERY [createDataBackupTableSql]" + createDataBackupTableSql);
		log.debug("QUERY [selectDataMsgForSendingSql]" + selectDataMsgForSendingSql);
		log.debug("QUERY [selectDataMsgToPreSendSql]" + selectDataMsgToPreSendSql);
		log.debug("QUERY [updateFetchDataMsgWithLiteralSql]" + updateFetchDataMsgWithLiteralSql);
		log.debug("QUERY [updateFetchDataMsgWithBindingSql]" + updateFetchDataMsgWithBindingSql);
		log.debug("QUERY [updateDataMsgStatusAtFailSql]" + updateDataMsgStatusAtFailSql);
		log.debug("QUERY [updateReportForSmsMmsSql]" + updateReportForSmsMmsSql);
		log.debug("QUERY [selectMasterMsgForBackupSql]" + selectMasterMsgForBackupSql);
		log.debug("QUERY [selectDataMsgForBackupSql]" + selectDataMsgForBackupSql);
		log.debug("QUERY [insertDataMsgToBackupTableSql]" + insertDataMsgToBackupTableSql);
		log.debug("QUERY [deleteDataMsgFromMessageTableSql]" + deleteDataMsgFromMessageTableSql);
		log.debug("QUERY [selectDataMsgForRequestReportSql]" + selectDataMsgForRequestReportSql);
		log.debug("QUERY [selectMasterDualSql]" + selectMasterDualSql);
		log.debug("QUERY [selectMasterMsgToTimeoutSql]" + selectMasterMsgToTimeoutSql);
		log.debug("QUERY [selectDataMsgToTimeoutSql]" + selectDataMsgToTimeoutSql);
		log.debug("QUERY [updateDataMsgStatusAtRequestReportSql]" + updateDataMsgStatusAtRequestReportSql);
		log.debug("QUERY [selectMasterMessageForSendingSql]" + selectMasterMessageForSendingSql);
		log.debug("QUERY [selectDataDualSql]" + selectDataDualSql);
		log.debug("QUERY [updateFetchMasterMsgWithBindingSql]" + updateFetchMasterMsgWithBindingSql);
		log.debug("QUERY [updateDataMsgStatusAtSuccessSql]" + updateDataMsgStatusAtSuccessSql);
		log.debug("QUERY [updateMasterMsgEndSql]" + updateMasterMsgEndSql);
		log.debug("QUERY [insertMasterMsgToBackupTableSql]" + insertMasterMsgToBackupTableSql);
		log.debug("QUERY [deleteMasterMsgFromMessageTableSql]" + deleteMasterMsgFromMessageTableSql);
		log.debug("QUERY [updateFetchMasterMsgWithLiteralSql]" + updateFetchMasterMsgWithLiteralSql);
		log.debug("QUERY [selectOldMasterMsgSql]" + selectOldMasterMsgSql);
		log.debug("QUERY [updateOldDataMsgSql]" + updateOldDataMsgSql);
	}

	/**
	 * Loads the JDBC driver for the configured database and records how that database reports a
	 * missing table and a duplicate key. notExistTable uses these values to tell when a backup
	 * table must be created. PostgreSQL is matched by SQLSTATE, so only the SQLSTATE fields are
	 * set for it. Any other name throws BizException.
	 */
	@Override
	protected void initDbDriverAndErrCode(String dbms) throws BizException, SQLException
	{
		if(dbms.equals(DBDefine.DB_NAME_MYSQL)) {
			new Driver();
			tableNotExistErrcode = 1146;
			existPrimaryKeyErrcode = 1062;
			
		}else if(dbms.equals(DBDefine.DB_NAME_ORACLE)) {
			new OracleDriver();
			tableNotExistErrcode = 942;
			existPrimaryKeyErrcode = 1;
			
		}else if(dbms.equals(DBDefine.DB_NAME_MSSQL)) {
			new SQLServerDriver();
			tableNotExistErrcode = 208;
			existPrimaryKeyErrcode = 2627;
			
		}else if(dbms.equals(DBDefine.DB_NAME_MSSQL2005)) {
			new com.microsoft.sqlserver.jdbc.SQLServerDriver();
			tableNotExistErrcode = 208;
			existPrimaryKeyErrcode = 2627;
			
		}else if(dbms.equals(DBDefine.DB_NAME_POSTGRES)) {
			new org.postgresql.Driver();
			tableNotExistSQLSTATE = "42P01";
			existPrimaryKeySQLSTATE = "23505";
			
		}else {
			throw new BizException("Not Support DBMS Type. TYPE ["+dbms+"]");
		}
	}

	/**
	 * Expires one old broadcast in a single transaction. The master row is ended first, using
	 * sendCompleted, the id and fetchInit. Only if exactly one row changed are its data rows set
	 * to sendCompleted with the fixed code 9034 and the given reqTime. Any other count rolls back
	 * without throwing.
	 */
	public void updateOldMessageAtFail(MasterMsgVo oldMasterMsg, String reqTime) throws SQLException {
		
		try {
			conn.setAutoCommit(false);
			List<Object> parameters = new ArrayList<Object>();
			parameters.add(sendCompleted);
			parameters.add(oldMasterMsg.getBroadcastMsgId());
			parameters.add(fetchInit);
			
			if(executeUpdate(updateMasterMsgEndSql, parameters, true) == 1) {

				parameters.clear();
				parameters.add(sendCompleted);
				parameters.add("9034");
				parameters.add(reqTime);
				parameters.add(oldMasterMsg.getBroadcastMsgId());
				parameters.add(fetchInit);
				
				int updateCount = executeUpdate(updateOldDataMsgSql, parameters, true);
				
				conn.commit();
				
				log.info("Clean Up Expired Message. BCMID ["+oldMasterMsg.getBroadcastMsgId()+"] update Count ["+updateCount+"]");
				
			} else {
				log.error("Failed Clean Up Expired Message. BCMID ["+oldMasterMsg.getBroadcastMsgId()+"]");	
				conn.rollback();
			}
			
		}catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		} 

	}

	/**
	 * Runs the master timeout query with preSendStatus. Each row is reduced to its broadcast id
	 * and a request-time timestamp.
	 */
	public List<MasterMsgVo> selectMasterMsgToPreSend() throws SQLException
	{
			List<Object> parameters = new ArrayList<Object>();
			parameters.add(preSendStatus);
			List<Map<String, Object>> resultSet = executeQuery(selectMasterMsgToTimeoutSql, parameters);
	
			log.debug("selectMasterMsgToPreSend : "+resultSet.size());
			
			return getMasterMsgToPreSend(resultSet);
	}

	/**
	 * Builds a MasterMsgVo with only the broadcast id and reqTime, with reqTime held as a
	 * timestamp string. selectOldMasterMsg uses it too.
	 */
	private List<MasterMsgVo> getMasterMsgToPreSend(List<Map<String, Object>> result)
	{
		
		List<MasterMsgVo> messages = new ArrayList<MasterMsgVo>();
		MasterMsgVo message = null;	
		for(Map<String, Object> row : result) {
			message = new MasterMsgVo();
			message.setBroadcastMsgId(getColumnStringValue(row.get(masterColumnMapper.getBroadcastClientMsgId())));
			
			String convReqTime = getColumnStringValue(row.get(dataColumnMapper.getReqTime()));
			log.debug("parsingMessageFromResultSet(convReqTime) : "+convReqTime);

			// A stored 0 is replaced by the current time in yyyyMMddHHmmss, so rows without a
			// request time are treated as requested now. The value is then reformatted from the
			// configured format and turned into a timestamp with getTimeStampFromDate.
			convReqTime = "0".equalsIgnoreCase(convReqTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convReqTime;
			convReqTime = AlioUtil.getDateFromDate(convReqTime, config.getDateFormat(),"yyyyMMddHHmmss");
			message.setReqTime(String.valueOf(AlioUtil.getTimeStampFromDate(convReqTime)));
			
			messages.add(message);
		}
		// Logs only the last message built; with an empty result it logs the text null.
		log.debug(String.valueOf(message));
		return messages;
	}
	
	/**
	 * Returns client and broadcast ids for each data row, each tagged with the fixed result code
	 * 9037.
	 */
	private List<MasterMsgVo> getMessageToPreSend(List<Map<String, Object>> result)
	{
		List<MasterMsgVo> messages = new ArrayList<MasterMsgVo>();
		for(Map<String, Object> row : result) {
			MasterMsgVo message = new MasterMsgVo();
			message.setClientMsgId(getColumnStringValue(row.get(dataColumnMapper.getClientMsgId())));
			message.setBroadcastMsgId(getColumnStringValue(row.get(dataColumnMapper.getBroadcastClientMsgId())));
			message.setResultCode("9037");
			messages.add(message);			
		}
		return messages;
	}
	
	/**
	 * Binds waitReport first, then the two ids, then ackOk last, matching the placeholder order of
	 * the request-report update. Returns the number of rows changed.
	 */
	public int updateMessageStatusAtRequestReport(MasterMsgVo message) throws SQLException {
				
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(waitReport);
		parameters.add(message.getBroadcastMsgId());
		parameters.add(message.getClientMsgId());
		parameters.add(ackOk);

		return executeUpdate(updateDataMsgStatusAtRequestReportSql, parameters, true);
	}

	/**
	 * Reuses the data timeout query with waitReport; selectDataMsgToPreSend runs the same query
	 * with preSendStatus.
	 */
	public List<MasterMsgVo> selectDataMsgToWaitReport() throws SQLException
	{
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(waitReport);
		List<Map<String, Object>> resultSet = executeQuery(selectDataMsgToTimeoutSql, parameters);

		log.debug("selectDataMsgToWaitReport : "+resultSet.size());

		return getDataMsgToWaitReport(resultSet);
	}

	private List<MasterMsgVo> getDataMsgToWaitReport(List<Map<String, Object>> result)
	{
		List<MasterMsgVo> dataMsgList = new ArrayList<MasterMsgVo>();
		for(Map<String, Object> row : result) {
			MasterMsgVo dataMsg = new MasterMsgVo();
			dataMsg.setBroadcastMsgId(getColumnStringValue(row.get(dataColumnMapper.getBroadcastClientMsgId())));
			dataMsg.setClientMsgId(getColumnStringValue(row.get(dataColumnMapper.getClientMsgId())));
			dataMsg.setServerMsgId(getColumnStringValue(row.get(dataColumnMapper.getServerMsgId())));
			
			String convReqTime = getColumnStringValue(row.get(dataColumnMapper.getReqTime()));
			// Uses the same 0-means-now rule and the same timestamp conversion as
			// getMasterMsgToPreSend.
			convReqTime = "0".equalsIgnoreCase(convReqTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convReqTime;
			convReqTime = AlioUtil.getDateFromDate(convReqTime, config.getDateFormat(), "yyyyMMddHHmmss");
			dataMsg.setReqTime(String.valueOf(AlioUtil.getTimeStampFromDate(convReqTime)));

			dataMsgList.add(dataMsg);
		}
		return dataMsgList;
	}

	/**
	 * Binds fetchInit as the only parameter of the master sending query and parses every returned
	 * row.
	 */
	public List<MasterMsgVo> fetchMasterMsg() throws SQLException, NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException 
	{
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(fetchInit);
		List<Map<String, Object>> resultSet = executeQuery(selectMasterMessageForSendingSql, parameters);

		log.debug("FetchSendMsgAL : "+resultSet.size());
		
		return parsingMasterMessageFromResultSet(resultSet);
	}
	
	/**
	 * Builds full master messages. Decryption happens first, then both times go through the
	 * 0-means-now and timestamp conversion. Subject and message text pass through removeLF and
	 * replaceLF, and setAttachments may query the database in DB mode. reSendForNoFile always
	 * starts false.
	 */
	private List<MasterMsgVo> parsingMasterMessageFromResultSet(List<Map<String, Object>> result) throws
		NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, IllegalBlockSizeException, UnsupportedEncodingException, InvalidKeyException, SQLException
	{

		MasterMsgVo message = null;	
		String convRegTime = null;
		String convReqTime = null;
		
		List<MasterMsgVo> messages = new ArrayList<MasterMsgVo>();
		
		for(Map<String, Object> row : result) {
			
			if(useApiDecryption && isDataDecryption(row)) {
				for(String field : config.getDBDataDecryptionFields()) {
					String value = getColumnStringValue(row.get(field));
					if(!value.isEmpty()) {
						String decryptValue = AlioCrypto.AES_Decode(decryptKey, value, AlioCrypto.getIvBytes(), config.getENCRYPT_CHARSET());
				        row.remove(row.get(field));
				        row.put(field, decryptValue);
					}			
				}
			}

			message = new MasterMsgVo();
			
			convRegTime = getColumnStringValue(row.get(masterColumnMapper.getRegTime()));
			convReqTime = getColumnStringValue(row.get(masterColumnMapper.getReqTime()));

			log.debug("parsingMessageFromResultSet(convRegTime) : "+convRegTime);
			log.debug("parsingMessageFromResultSet(convReqTime) : "+convReqTime);

			convRegTime = "0".equalsIgnoreCase(convRegTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convRegTime;
			convReqTime = "0".equalsIgnoreCase(convReqTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convReqTime;
			
			convRegTime = AlioUtil.getDateFromDate(convRegTime, config.getDateFormat(), "yyyyMMddHHmmss");
			convReqTime = AlioUtil.getDateFromDate(convReqTime, config.getDateFormat(), "yyyyMMddHHmmss");
			
			message.setBroadcastMsgId(getColumnStringValue(row.get(masterColumnMapper.getBroadcastClientMsgId())));
			message.setMsgType(AlioUtil.getDefinedMsgType(getColumnStringValue(row.get(masterColumnMapper.getMsgtype()))));

			message.setRegTime(String.valueOf(AlioUtil.getTimeStampFromDate(convRegTime)));
			message.setReqTime(String.valueOf(AlioUtil.getTimeStampFromDate(convReqTime)));

			message.setSendNumber(AlioUtil.getOnlyNumber(getColumnStringValue(row.get(masterColumnMapper.getSendNumber()))));
			message.setSubject(removeLF(getColumnStringValue(row.get(masterColumnMapper.getSubject()))));
			message.setMessage(replaceLF(getColumnStringValue(row.get(masterColumnMapper.getMessage()))));
			message.setResellerCode(getColumnStringValue(row.get(masterColumnMapper.getResellerCode())));
			
			setAttachments(message, row);
			
			message.setClientIndexInfo(getColumnStringValue(row.get(masterColumnMapper.getClientIndexInfo())));
			message.setReSendForNoFile( false);

			messages.add(message);

			log.debug("parsingMasterMessageFromResultSet : "+message.toString());
		}
		
		return messages;
	}
	/**
	 * Dispatches like updateFetchDataMsg. Only the generic binding path fills masterMsgResultArr
	 * with per-row counts; the Oracle and literal paths leave it untouched. arraycopy copies
	 * masterMsgResultArr.length entries, so the caller's array must not be longer than the message
	 * list, or it throws IndexOutOfBoundsException.
	 */
	public int updateFetchMasterMsg(List<MasterMsgVo> msgList, Object updateStatus, Object conditionStatus, int[] masterMsgResultArr) throws SQLException{

		if(config.getUseFetchUpdateWithBinding()) {
			log.debug("GetUseFetchUpdateWithBinding : "+config.getUseFetchUpdateWithBinding());
			if(config.getUseOraclePrepardStatement()) {
				log.debug("getUseOraclePrepardStatement : "+config.getUseOraclePrepardStatement());
				return updateFetchMasterMsgWithBindingForOracle(msgList, updateStatus, conditionStatus);
			
			}else {
				int[] resultArr = updateFetchMasterMsgWithBinding(msgList, updateStatus, conditionStatus);
				System.arraycopy(resultArr, 0, masterMsgResultArr, 0, masterMsgResultArr.length);
				return AlioUtil.getUpdateCount(resultArr);
			}
		} else {
			return updateFetchMasterMsgWithLiteral(msgList, updateStatus, conditionStatus);
		}
	}

	/**
	 * One parameter row per master: new status, broadcast id, condition status. Passing false lets
	 * executeBatch commit on its own.
	 */
	private int[] updateFetchMasterMsgWithBinding(List<MasterMsgVo> masterMsglist, Object updateStatus, Object conditionStatus) throws SQLException
	{
		
		List<List<Object>> params = new ArrayList<List<Object>>();
		for(MasterMsgVo masterMsg: masterMsglist) {
			List<Object> param = new ArrayList<Object>();
			param.add(updateStatus);
			param.add(masterMsg.getBroadcastMsgId());
			param.add(conditionStatus);
			params.add(param);
		}
		
		return executeBatch(updateFetchMasterMsgWithBindingSql, params, false);
	}

	private int updateFetchMasterMsgWithLiteral(List<MasterMsgVo> masterMsglist, Object updateStatus, Object conditionStatus) throws SQLException
	{
		// ids are inlined into the query, so single quotes are doubled
		StringBuilder bcmidList = new StringBuilder();
		for(MasterMsgVo masterMsg : masterMsglist) {
			if(bcmidList.length() == 0) {
				// For ids A and O'B the list becomes 'A', 'O''B'. That list fills [BCMID_LIST],
				// and only the two statuses are bound.
				bcmidList.append("'").append(String.valueOf(masterMsg.getBroadcastMsgId()).replace("'", "''")).append("'");
				continue;
			}
			bcmidList.append(", '").append(String.valueOf(masterMsg.getBroadcastMsgId()).replace("'", "''")).append("'");
		}
		
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(updateStatus);
		parameters.add(conditionStatus);
		
		String query = updateFetchMasterMsgWithLiteralSql;
		query = query.replace("[BCMID_LIST]", bcmidList.toString());

		return executeUpdate(query, parameters, false);
	}
	
	/**
	 * Oracle update batching as in the data-message variant: executeUpdate returns a count only
	 * when 200 rows are queued, and sendBatch flushes the rest. All rows share one transaction,
	 * which is rolled back on any SQLException.
	 */
	private int updateFetchMasterMsgWithBindingForOracle(List<MasterMsgVo> masterMsgList, Object updateStatus, Object conditionStatus) throws SQLException {
		
		PreparedStatement pstmt = null;
		int updateCount = 0;
		
		try {
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(updateFetchMasterMsgWithBindingSql);
			
			log.debug("UpdateFetchMsgWithBindingForOracle : 0");
			((OraclePreparedStatement)pstmt).setExecuteBatch(executeBatchUnitCount);
						
			log.debug("UpdateFetchMsgWithBindingForOracle : 1");
			for(MasterMsgVo masterMsg : masterMsgList) {
				pstmt.setObject(1, updateStatus);
				pstmt.setString(2, masterMsg.getBroadcastMsgId());
				pstmt.setObject(3,conditionStatus);
				updateCount += pstmt.executeUpdate();
			}
	
			log.debug("UpdateFetchMsgWithBindingForOracle : 2");
			// sendBatch's count of the rows still queued is added to the counts of the batches
			// sent by executeUpdate in the loop above.
			updateCount += ((OraclePreparedStatement)pstmt).sendBatch();
			
			conn.commit();
		}catch (SQLException e) {
			conn.rollback();					
			throw new SQLException(
					new StringBuilder().append("Failed to Execute a Query. \r\n")
						.append(" MESSAGE : ").append(e.getMessage())
						.append(" SQLSTATE : ").append(e.getSQLState()).append("\r\n")
						.append(" ERRORCODE : ").append(e.getErrorCode()).append("\r\n")
						.append(" QUERY : ").append(updateFetchMasterMsgWithBindingSql)
						.toString(), e.getSQLState(), e.getErrorCode());
		}finally {
			dbTimeoutCheckJob.setStart_flag(false);
			if (pstmt != null)	pstmt.close();
			conn.setAutoCommit(true);
			log.debug("UpdateFetchMsgWithBindingForOracle : 3");
		} 

		log.debug("UpdateFetchMsgWithBindingForOracle, UpdateCount : "+updateCount);

		return updateCount;
	}
	
	/**
	 * Records a successful send. Each acknowledged target gets its server MSGID and ackOk. The
	 * failed rows carried on sendMsg are updated in the same transaction. Both batches pass true
	 * so that neither commits alone, and a failure in either rolls back both.
	 */
	public void updateDataMsgStatusAtSuccess(MasterMsgVo sendMsg, SendAckVo ack) throws SQLException{
		List<List<Object>> params = new ArrayList<List<Object>>(); 
		// Rows are taken from the acknowledgement's target list, while the log lines below count
		// sendMsg's data list, so the logged count and the rows written can differ.
		List<BroadcastTargetVo> targets = ack.getBroadcastAck().getBROADCAST_ACK();
		for(BroadcastTargetVo target : targets) {
			List<Object> param = new ArrayList<Object>();
			param.add(target.getMSGID());
			param.add(ackOk);
			param.add(sendMsg.getBroadcastMsgId());
			param.add(target.getCMSGID());
			params.add(param);
		}
		
		try {
			conn.setAutoCommit(false);
			executeBatch(updateDataMsgStatusAtSuccessSql, params, true);
			updateBroadcastFail(sendMsg.getFailDataList(), true);
			conn.commit();
			if(!sendMsg.getDataList().isEmpty())
				log.info("Update a Message Status At Success. BCMSGID ["+sendMsg.getBroadcastMsgId()+"] COUNT [" + sendMsg.getDataList().size()+ "] CMSGID ["+AlioUtil.cmidJoin(sendMsg.getDataList())+"]");
			if(!sendMsg.getFailDataList().isEmpty())
				log.info("Update a Message Status At Failure. BCMSGID ["+sendMsg.getBroadcastMsgId()+"] COUNT [" + sendMsg.getFailDataList().size()+ "] CMSGID ["+AlioUtil.cmidJoin(sendMsg.getFailDataList())+"]");
		} catch(SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
	}
	
	/**
	 * Marks every row in the data list as sendCompleted with one shared result, mapped first when
	 * code mapping is on. Rows in the fail list keep their own result codes. Both updates commit
	 * together or roll back together.
	 */
	public void updateDataMsgStatusAtFail(MasterMsgVo sendMsg, String result) throws SQLException{
		List<List<Object>> params = new ArrayList<List<Object>>();
		List<MasterMsgVo> dataList = sendMsg.getDataList();
		if("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
			result = config.findResultMappingCode(result);
		}
		
		for(MasterMsgVo msg : dataList) {
			List<Object> param = new ArrayList<Object>();
			param.add(sendCompleted);
			param.add(result);
			param.add(sendMsg.getBroadcastMsgId());
			param.add(msg.getClientMsgId());			
			params.add(param);	
		}
		
		try {
			conn.setAutoCommit(false);
			// An empty data list skips the batch, but the fail list is still written.
			if(dataList.size() > 0) {
				executeBatch(updateDataMsgStatusAtFailSql, params, true);	
			}
			updateBroadcastFail(sendMsg.getFailDataList(), true);
			conn.commit();
			if(!sendMsg.getDataList().isEmpty())
				log.info("Update a Message Status At Failure. BCMSGID ["+sendMsg.getBroadcastMsgId()+"] COUNT [" + sendMsg.getDataList().size()+ "] CMSGID ["+AlioUtil.cmidJoin(sendMsg.getDataList())+"] RESULT ["+result+"]");
			if(!sendMsg.getFailDataList().isEmpty())
				log.info("Update a Message Status At Failure. BCMSGID ["+sendMsg.getBroadcastMsgId()+"] COUNT [" + sendMsg.getFailDataList().size()+ "] CMSGID ["+AlioUtil.cmidJoin(sendMsg.getFailDataList())+"]");
		} catch(SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			conn.setAutoCommit(true);
		}
	}
	
	/**
	 * Ends a master row by setting sendCompleted where the broadcast id matches and the status is
	 * preSendStatus. It is a single statement, so no explicit transaction is used.
	 */
	public void updateMasterMsgEnd(MasterMsgVo masterMsg) throws SQLException{
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(sendCompleted);
		parameters.add(masterMsg.getBroadcastMsgId());
		parameters.add(preSendStatus);
		
		executeUpdate(updateMasterMsgEndSql, parameters, false);
		
		log.info("Assign All SendMessages. BCMSGID ["+masterMsg.getBroadcastMsgId()+"]");
	}

	public void updateBroadcastFail(List<MasterMsgVo> failDataList, boolean isUseAutoCommit) throws SQLException{
		// Returns early on an empty list so no empty batch is sent. This matters for callers that
		// pass their own transaction setting through isUseAutoCommit.
		if(failDataList.isEmpty()) return;
		List<List<Object>> params = new ArrayList<List<Object>>();
		for(MasterMsgVo failMsg : failDataList) {
			List<Object> param = new ArrayList<Object>();
			param.add(sendCompleted);
			// Each failed row's own result code is mapped separately when UseResultCodeMapping is
			// Y.
			param.add("Y".equalsIgnoreCase(config.getUseResultCodeMapping())?config.findResultMappingCode(failMsg.getResultCode()):failMsg.getResultCode());
			param.add(failMsg.getBroadcastMsgId());
			param.add(failMsg.getClientMsgId());
			
			params.add(param);
		}
		
		executeBatch(updateDataMsgStatusAtFailSql, params, isUseAutoCommit);
	}

	// Backup Master_Table
	public List<MasterMsgVo> fetchBackupMasterMsgList() throws SQLException 
	{
		// Binds sendCompleted to select master rows eligible for backup.
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(sendCompleted);		
		List<Map<String, Object>> result = executeQuery(selectMasterMsgForBackupSql, parameters);
		return getBackupMasterMsgList(result);
	}

	private List<MasterMsgVo> getBackupMasterMsgList(List<Map<String, Object>> result)
	{
		List<MasterMsgVo> MasterMsgList = new ArrayList<MasterMsgVo>();
		for(Map<String, Object> row : result) {
			MasterMsgVo masterMsg = new MasterMsgVo();
			masterMsg.setBroadcastMsgId(getColumnStringValue(row.get(masterColumnMapper.getBroadcastClientMsgId())));
			
			String convReqTime = AlioUtil.getDateFromDate(getColumnStringValue(row.get(masterColumnMapper.getReqTime())), config.getDateFormat(), "yyyyMM");
			masterMsg.setReqTime(convReqTime);
			// The attachment key is stored untrimmed here, unlike in setAttachments. A key of only
			// spaces therefore counts as non-empty in attachmentBackupCondition.
			masterMsg.setAttachmentKey(getColumnStringValue(row.get(masterColumnMapper.getAttachments())));

			MasterMsgList.add(masterMsg);
		}
		return MasterMsgList;
	}
	
	/**
	 * Moves one master row to its backup table inside one transaction. The insert and the delete
	 * must each affect exactly one row. Attachments, when enabled, are copied and deleted before
	 * the commit without checking their counts, and any SQLException from them rolls back the
	 * whole move.
	 */
	public void backupMasterMsg(MasterMsgVo masterMsg, String logTableName, String attachmentBackupTableName) throws SQLException
	{
		
		try {
			conn.setAutoCommit(false);

			if(insertMasterMsgToBackupTable(logTableName, masterMsg.getBroadcastMsgId()) == 1) {
				if(deleteMasterMsgFromMessageTable(masterMsg.getBroadcastMsgId()) == 1) {
					if(attachmentBackupCondition(masterMsg)) {
						insertAttachmentsToBackupTable(attachmentBackupTableName, masterMsg.getAttachmentKey());
						deleteAttachmentsFromMessageTable(masterMsg.getAttachmentKey());
					}
					conn.commit();
					log.info("Backup a MasterMsg. BCMSGID ["+ masterMsg.getBroadcastMsgId()+ "]");
				}else {
					conn.rollback();
				}
			}else {
				conn.rollback();
			}
		}catch(SQLException e) {
			conn.rollback();	
			
			// A missing backup table causes the master backup table to be created, along with the
			// attachment backup table unless that option is N. The exception is then rethrown so
			// this row is retried later.
			if(notExistTable(e)) {
				log.info("Not Exist The Data Backup Table. TABLENAME ["+ logTableName+"]");
				createMasterTable(logTableName, false);
				if(!"N".equalsIgnoreCase(config.getATTACHMENTS_BACKUP_OPTION()))
					createAttachmentsTable(attachmentBackupTableName, false);
			}
			throw e;
		}finally {
			conn.setAutoCommit(true);
		}

	}
	
	private int deleteMasterMsgFromMessageTable(String broadcastMsgId) throws SQLException
	{	
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(broadcastMsgId);
		
		int result = executeUpdate(deleteMasterMsgFromMessageTableSql, parameters, true);
		
		log.debug("Delete MasterMsg From Master Table. CMSGID ["+ broadcastMsgId +"]");
		
		return result;
	}
	
	private int insertMasterMsgToBackupTable(String backupTableName, String broadcastMsgId) throws SQLException
	{	
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(broadcastMsgId);
		
		String query = insertMasterMsgToBackupTableSql;
		query = query.replace("[DESTINATION_TABLE_NAME]", backupTableName);
		
		int result = executeUpdate(query, parameters, true);
		
		log.debug("Insert MasterMsg To Master Backup Table. CMSGID ["+ broadcastMsgId +"]");

		return result;
	}
	
	/**
	 * Returns timed-out data rows in the pre-send state, each tagged 9037 by getMessageToPreSend.
	 */
	public List<MasterMsgVo> selectDataMsgToPreSend() throws SQLException
	{
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(preSendStatus);
		List<Map<String, Object>> resultSet = executeQuery(selectDataMsgToTimeoutSql, parameters);

		log.debug("selectDataMsgToPreSend : "+resultSet.size());
		
		return getMessageToPreSend(resultSet);
	}
	
	/**
	 * Binds the broadcast id and fetchInit to the pre-send data query and tags every returned row
	 * with 9037.
	 */
	public List<MasterMsgVo> fetchDataMsgListToPreSend(MasterMsgVo MasterMsg) throws SQLException
	{
		List<Object> parameters = new ArrayList<Object>();
		parameters.add(MasterMsg.getBroadcastMsgId());
		parameters.add(fetchInit);
		List<Map<String, Object>> resultSet = executeQuery(selectDataMsgToPreSendSql, parameters);

		log.debug("FetchSendMsgAL : "+resultSet.size());
		
		return getMessageToPreSend(resultSet);
	}
	
	/**
	 * Binds fetchInit to the old-master query; rows are reduced to a broadcast id and a request
	 * timestamp, the same way as in selectMasterMsgToPreSend.
	 */
	public List<MasterMsgVo> selectOldMasterMsg() throws SQLException 
	{
			List<Object> parameters = new ArrayList<Object>();
			parameters.add(fetchInit);
			List<Map<String, Object>> resultSet = executeQuery(selectOldMasterMsgSql, parameters);
	
			log.debug("selectMasterMsgToPreSend : "+resultSet.size());
			
			return getMasterMsgToPreSend(resultSet);
	}

}
