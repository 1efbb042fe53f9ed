/*
 * Wraps one JDBC connection used by a messaging client to read and update a message table and its
 * companion tables: backup, attachments and a duplex key row. The constructor picks a driver and
 * vendor error codes from the configured DBMS name, loads the driver, and builds every SQL string
 * once through AlioQueryMaker. connect must succeed before any query runs, because every method
 * uses the shared conn field. Rows are read into lists of string maps by executeQuery and turned
 * into MessageVo objects, with optional AES decryption and date normalization. Status changes,
 * report results, resend inserts and backups go through executeUpdate or JDBC batches. A write
 * either commits itself or, when it groups several statements, turns auto-commit off, runs helpers
 * that leave the transaction open, and then commits or rolls back once.
 */
package com.evladex.alioclient.db;

import com.evladex.alioclient.common.AlioConfig;
import com.evladex.alioclient.common.AlioCrypto;
import com.evladex.alioclient.common.AlioUtil;
import com.evladex.alioclient.common.AuthException;
import com.evladex.alioclient.common.BizException;
import com.evladex.alioclient.vo.AttachementVo;
import com.evladex.alioclient.vo.ClientStatusInfoVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.alioclient.vo.ReportVo;
import com.evladex.alioclient.vo.SendAckVo;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import oracle.jdbc.driver.OraclePreparedStatement;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * 데이터 연동을 위한 클래스.
 */
public class AlioDBAccess {
    /**
     * Source of every setting read here, including table names, status codes and feature flags;
     * the SQL strings are built from it in initQueryInfo.
     */
    private AlioConfig config;
    private Logger log;
    /**
     * The single connection every query method uses; it is null until connect succeeds, and most
     * methods switch its auto-commit mode and set it back to true when they finish.
     */
    private Connection conn;

    /**
     * Builds SQL from the config and the column mapper; initQueryInfo replaces it each time it
     * runs.
     */
    private AlioQueryMaker queryMaker;
    /**
     * Maps logical fields to configured column names; row maps are looked up with these names, so
     * they must match the names the driver reports for the selected columns.
     */
    private AlioColumnMapper columnsMapper;

    /**
     * Result codes that block a resend; isExcludeReOrderCode compares them case-insensitively.
     */
    private ArrayList<String> excludeReorderCode;
    /**
     * Vendor error codes set by initDbDrvierAndErrcode; -1 stays when the chosen DBMS defines
     * none. Only the primary key code is compared in this class, in insertDuplexKey, and both
     * codes are exposed by getters.
     */
    private int tableNotExistErrcode = -1;
    private int existPrimaryKeyErrcode = -1;
    /**
     * Login timeout in seconds, passed to DriverManager.setLoginTimeout in connect.
     */
    private int connectionTimeout = 30;
    /**
     * Rows sent per batch in the fetch-status updates: 450 messages go out as 200, 200 and a final
     * 50.
     */
    private int executeBatchUnitCount = 200;

    /**
     * SQL text built once in initQueryInfo; several strings keep bracketed tokens such as
     * [TABLE_NAME], [DESTINATION_TABLE_NAME], [CMID_LIST], [MSG_BODY], [RE_TYPE] and [RECV_PHONE],
     * which are replaced just before execution.
     */
    private String createMessageTableSql = null;
    private String createBackupTableSql = null;
    private String selectMessageForSendingSql = null;
    private String updateFetchMessageWithLiteralSql = null;
    private String updateFetchMessageWithBindingSql = null;
    private String updateSuccessStatusForSendKakaoMessageSql = null;
    private String updateFailStatusForSendMessageSql = null;
    private String updateSucecessStatusForSendMessageSql = null;
    private String updateReportForSmsMmsSql = null;
    private String updateReportForFaxSql = null;
    private String updateReportForPhoneSql = null;
    private String updateReportForAtFtSql = null;
    private String insertReSendFinishedMessageSql = null;
    private String selectMessageForClientResendSql = null;
    private String insertAlioMessageForClientResendSql = null;
    private String insertOtherMessageForClientResendSql = null;
    private String updateMessageStatusSql = null;
    private String selectMessageForBackupSql = null;
    private String insertMessageToBackupTableSql = null;
    private String deleteMessageFromMessageTableSql = null;
    private String insertDummyMessageSql = null;
    private String selectMessageForRequestReportSql = null;
    private String selectDualSql = null;
    private String selectAttDualSql = null;
    private String insertDuplexKeySql = null;
    private String createDuplexTableSql = null;
    private String selectUUIDAndUpdatedSql = null;
    private String updateClientUpdatedSql = null;
    private String updateClientUUIDIsNoneSql = null;
    private String updateUUIDAndUpdatedSql = null;
    private String updateFetchMessageWithSingleLiteralSql = null;

    private String createAttachmentsTable = null;
    private String selectAttachments = null;

    /**
     * JDBC driver class name chosen by initDbDrvierAndErrcode and loaded in the constructor.
     */
    private String driver = null;
    private String decryptKey = null;
    /**
     * True only when the decryption setting equals "A" in any case; configured fields are then
     * AES-decoded while rows are parsed.
     */
    private boolean useApiDecryption = false;
    /**
     * When true, a per-row column decides whether that row is decrypted; see isDataDecryption.
     */
    private boolean useDecryptSeparationField = false;

    /**
     * Message types written into resend rows, one for SMS and one for MMS/LMS; these defaults are
     * replaced only when custom resend is enabled.
     */
    private int reMessageTypeForSMS = 0;
    private int reMessageTypeForMMS = 5;

    /**
     * Status bound as the fetch query's only parameter; it is also the status given to valid
     * client resend copies.
     */
    private int fetchInit = 0;

    /**
     * Order matters: the driver name must be chosen before it is loaded, and the column mapper
     * must exist before initQueryInfo hands it to the query maker. Decryption, resend-type and
     * fetch-status settings are copied once here, so a later config change reaches them only
     * through a new instance.
     */
    public AlioDBAccess(AlioConfig config, Logger log) throws JsonIOException, JsonSyntaxException, BizException, InstantiationException, IllegalAccessException, ClassNotFoundException, IOException {
        this.config = config;
        this.log = log;

        /** DB Driver Setting **/
        initDbDrvierAndErrcode(config.getDBNAME());
        // An unsupported DBMS has already thrown BizException, so nothing is loaded in that case;
        // loading the driver class is what lets DriverManager find it in connect.
        Class.forName(driver).newInstance();
        columnsMapper = new AlioColumnMapper(config);
        initQueryInfo();

        this.excludeReorderCode = config.getEXCLUDE_REORDER_CODE();
        this.decryptKey = config.getDBdataDecryptionKey();
        this.useApiDecryption = "A".equalsIgnoreCase(config.getUseDBDataDecryption());
        this.useDecryptSeparationField = "Y".equalsIgnoreCase(config.getUseDecryptSeparationField());

        // Custom resend swaps the default resend types (0 for SMS, 5 for MMS) for configured ones,
        // and getCustomReOrderType returns these fields.
        if (AlioUtil.toBoolean(config.getUSE_CUSTOM_RE_SEND())) {
            this.reMessageTypeForSMS = config.getCUSTOM_RE_MSG_TYPE_SMS();
            this.reMessageTypeForMMS = config.getCUSTOM_RE_MSG_TYPE_MMS();
        }

        fetchInit = config.getFETCH_INIT();
    }

    /**
     * 쿼리정보 초기화
     */
    public void initQueryInfo() {
        // Rebuilds the query maker and every SQL string from the current config and mapper, so
        // calling it again refreshes all statements at once.
        queryMaker = new AlioQueryMaker(config, columnsMapper);

        /** DBIO Query Initialize **/
        selectMessageForSendingSql = queryMaker.selectMessageForSending();
        updateFetchMessageWithBindingSql = queryMaker.updateFetchMessageWithBinding();
        updateFetchMessageWithLiteralSql = queryMaker.updateFetchMessageWithLiteral();

        updateSuccessStatusForSendKakaoMessageSql = queryMaker.updateStatusForSendKakaoMessage();
        updateSucecessStatusForSendMessageSql = queryMaker.updateStatusForSendMessage();
        updateFailStatusForSendMessageSql = queryMaker.updateStatusForSendFailMessage();

        updateReportForSmsMmsSql = queryMaker.updateReportForSmsMms();
        updateReportForFaxSql = queryMaker.updateReportForFax();
        updateReportForPhoneSql = queryMaker.updateReportForPhone();
        updateReportForAtFtSql = queryMaker.updateReportForAtFt();
        insertReSendFinishedMessageSql = queryMaker.insertReSendFinishedMessage();

        selectMessageForBackupSql = queryMaker.selectBackupMsgAL();
        insertMessageToBackupTableSql = queryMaker.insertMessageToBackupTable();
        deleteMessageFromMessageTableSql = queryMaker.deleteMessageFormMessageTable();

        // Client resends reuse the sending select; only the bound status differs, REORDER_REQ in
        // selectMessageForReSending instead of fetchInit.
        selectMessageForClientResendSql = queryMaker.selectMessageForSending();
        insertAlioMessageForClientResendSql = queryMaker.insertAlioMessageForClientResend();
        insertOtherMessageForClientResendSql = queryMaker.insertOtherMessageForClientResend();
        updateMessageStatusSql = queryMaker.updateMessageStatus();

        insertDummyMessageSql = queryMaker.insertDummyMessage();
        selectMessageForRequestReportSql = queryMaker.selectMessageToReRequestReport();

        // Two probes built by the same generator, one for each table name; selectDual picks
        // between them.
        selectDualSql = queryMaker.selectDual(config.getMSG_TABLE());
        selectAttDualSql = queryMaker.selectDual(config.getATTACHMENTS_TABLE());

        // true builds the message table DDL and false the backup table DDL; both keep a
        // [TABLE_NAME] token that createTable fills in.
        createMessageTableSql = queryMaker.createTable(true);
        createBackupTableSql = queryMaker.createTable(false);
        insertDuplexKeySql = queryMaker.insertDuplexKey();
        createDuplexTableSql = queryMaker.createDuplexTable();
        selectUUIDAndUpdatedSql = queryMaker.selectUUIDAndUpdated();
        updateClientUpdatedSql = queryMaker.updateClientUpdated();
        updateClientUUIDIsNoneSql = queryMaker.updateClientUUIDIsNone();
        updateUUIDAndUpdatedSql = queryMaker.updateUUIDAndUpdated();
        updateFetchMessageWithSingleLiteralSql = queryMaker.updateFetchMessageWithSingleLiteral();

        createAttachmentsTable = queryMaker.createAttachmentsTable();
        selectAttachments = queryMaker.selectAttachments();
    }

    /**
     * 듀플렉스 DB KEY INSERT
     */
    public void insertDuplexKey() throws SQLException {
        // Seeds the duplex row with key BIZCLIENT and uuid NONE; isUseAutoCommit true leaves the
        // connection's mode alone, so the insert commits under normal auto-commit.
        try {
            ArrayList<Object> parameters = new ArrayList<Object>();
            parameters.add("BIZCLIENT");
            parameters.add("NONE");
            executeUpdate(insertDuplexKeySql, parameters, true);
            log.info("Insert DUPLEX_KEY [BIZCLIENT]");
        } catch (SQLException e) {
            // A duplicate-key error means the row already exists and is only logged; any other
            // code is rethrown. This comparison works because executeUpdate keeps the vendor code
            // on the exception it wraps. For EDB and POSTGRES the code stays -1.
            if (this.existPrimaryKeyErrcode != e.getErrorCode()) {
                throw e;
            }
            log.info("Already DuplexKey Exists.");
        }
    }

    /**
     * 발송 메시지 추출 함수입니다..
     */
    public List<MessageVo> fetchSendMsgAL() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {
        // The sending query's only parameter is the configured fetch status; every returned row is
        // then converted by parsingMessageFromResultSet.
        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(this.fetchInit);

        List<Map<String, Object>> resultSet = executeQuery(selectMessageForSendingSql, parameters);
        log.debug("FetchSendMsgAL : " + resultSet.size());
        return parsingMessageFromResultSet(resultSet);
    }

    /**
     * 암복호화 필드 복호화 구분 값이 "Y" 이면 복호화를 한다.
     * @param row
     * @return
     */
    private boolean isDataDecryption(Map<String, Object> row) {
        // With the separation field off, every row is decrypted; with it on, only rows whose
        // configured column reads Y in any case. A missing or null column becomes "" and so means
        // no decryption.
        if (useDecryptSeparationField) {
            String separationFieldValue = getColumnStringValue(row.get(config.getDecryptSeparationField()));
            if ("Y".equalsIgnoreCase(separationFieldValue)) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * 메시지 목록 처리
     * 
     * @param result
     * @return
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws SQLException
     * @throws BadPaddingException
     * @throws UnsupportedEncodingException
     * @throws InvalidAlgorithmParameterException
     */
    private List<MessageVo> parsingMessageFromResultSet(List<Map<String, Object>> result) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, SQLException {
        // Builds one MessageVo per row, in row order; each row map is decrypted in place first
        // when enabled, and then times and flags are normalized. A crypto or SQL failure on any
        // row stops the whole call, and no list is returned.
        MessageVo message = null;
        String convRegTime = null;
        String convReqTime = null;

        List<MessageVo> messages = new ArrayList<MessageVo>();

        for (Map<String, Object> row : result) {
            // Only non-empty values are decoded, and the plain text is put back under the same
            // column key, so the field reads below see decrypted values.
            if (useApiDecryption && isDataDecryption(row)) {
                for (String field : config.getDBDataDecryptionFields()) {
                    String value = getColumnStringValue(row.get(field));
                    if (!value.isEmpty()) {
                        String decryptValue = AlioCrypto.AES_Decode(decryptKey, value);
                        row.remove(row.get(field));
                        row.put(field, decryptValue);
                    }
                }
            }

            message = new MessageVo();

            convRegTime = getColumnStringValue(row.get(columnsMapper.getRegTime()));
            convReqTime = getColumnStringValue(row.get(columnsMapper.getReqTime()));

            log.debug("parsingMessageFromResultSet(convRegTime) : " + convRegTime);
            log.debug("parsingMessageFromResultSet(convReqTime) : " + convReqTime);

            /**
             * 등록 시간과 예약 시간이 없을 경우 현재 등록 시간을 등록하도록 한다.
             **/
            convRegTime = "0".equalsIgnoreCase(convRegTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convRegTime;
            // A value of "0" in either time column is replaced by the current time in the 14-digit
            // pattern.
            convReqTime = "0".equalsIgnoreCase(convReqTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convReqTime;

            /** DateFormat Conversion **/
            convRegTime = AlioUtil.getDateFromDate(convRegTime, config.getDateFormat(), "yyyyMMddHHmmss");
            // Both times are converted from the configured column format to yyyyMMddHHmmss and
            // then into timestamps for regTime and reqTime below.
            convReqTime = AlioUtil.getDateFromDate(convReqTime, config.getDateFormat(), "yyyyMMddHHmmss");

            message.setClientMsgId(getColumnStringValue(row.get(columnsMapper.getClientMsgId())));
            message.setServerMsgId(getColumnStringValue(row.get(columnsMapper.getServerMsgId())));
            message.setMsgType(AlioUtil.getDefinedMsgType(getColumnStringValue(row.get(columnsMapper.getMsgtype()))));

            // Each time is stored as the string form of the numeric timestamp that AlioUtil
            // returns for the 14-digit value.
            message.setRegTime(String.valueOf(AlioUtil.getTimeStampFromDate(convRegTime)));
            message.setReqTime(String.valueOf(AlioUtil.getTimeStampFromDate(convReqTime)));
            message.setRecvNumber(AlioUtil.getOnlyNumber(getColumnStringValue(row.get(columnsMapper.getRecvNumber()))));
            message.setRecvName(getColumnStringValue(row.get(columnsMapper.getRecvName())));
            message.setSendNumber(AlioUtil.getOnlyNumber(getColumnStringValue(row.get(columnsMapper.getSendNumber()))));
            message.setSendName(getColumnStringValue(row.get(columnsMapper.getSendName())));
            message.setSubject(getColumnStringValue(row.get(columnsMapper.getSubject())));
            // Line breaks in both bodies are unified to \n by replaceLF.
            message.setMessage(replaceLF(getColumnStringValue(row.get(columnsMapper.getMessage()))));
            message.setCountryCode(getColumnStringValue(row.get(columnsMapper.getCountryCode())));
            message.setSenderKey(getColumnStringValue(row.get(columnsMapper.getSenderKey())));
            message.setTemplateCode(getColumnStringValue(row.get(columnsMapper.getTemplateCode())));
            message.setResponseMethod(getColumnStringValue(row.get(columnsMapper.getResponseMethod())));
            // A null timeout becomes 0, and a non-numeric value throws NumberFormatException out
            // of this method.
            message.setTimeout(getColumnIntegerValue(row.get(columnsMapper.getTimeout())));
            message.setReType(getColumnStringValue(row.get(columnsMapper.getReType())));

            message.setReMessage(replaceLF(getColumnStringValue(row.get(columnsMapper.getReMessage()))));
            message.setRePart(getColumnStringValue(row.get(columnsMapper.getRePart())));
            // Flag columns hold "1" for on; any other value, null included, becomes "N".
            message.setSmsFlag(getColumnStringValue(row.get(columnsMapper.getSmsFlag())).equalsIgnoreCase("1") ? "Y" : "N");
            message.setSnFlag(getColumnStringValue(row.get(columnsMapper.getSnFlag())).equalsIgnoreCase("1") ? "Y" : "N");
            message.setRetryCnt(getColumnIntegerValue(row.get(columnsMapper.getRetryCnt())));
            // When the file handling method is 2, this runs a second query on the same connection
            // while rows are still being parsed.
            setAttachments(message, row);

            message.setSnFileName(getColumnStringValue(row.get(columnsMapper.getSnFileName())));
            message.setClientIndexInfo(getColumnStringValue(row.get(columnsMapper.getClientIndexInfo())));
            message.setUserKey(getColumnStringValue(row.get(columnsMapper.getUserKey())));
            message.setAdFlag(getColumnStringValue(row.get(columnsMapper.getAdFlag())));
            message.setSendName(getColumnStringValue(row.get(columnsMapper.getSendName())));
            message.setRecvName(getColumnStringValue(row.get(columnsMapper.getRecvName())));
            message.setResultCode(getColumnStringValue(row.get(columnsMapper.getResultCode())));
            message.setCoverFlag(getColumnStringValue(row.get(columnsMapper.getCoverFlag())).equalsIgnoreCase("1") ? "Y" : "N");

            // Every row parsed here starts with the resend-for-missing-file flag off.
            message.setReSendForNoFile(false);

            messages.add(message);

            log.debug("ParsingMessageFromResultSet : " + message.toString());
        }

        return messages;
    }

    /**
     * 첨부 파일 설정 함수입니다.
     * @param message
     * @param row
     * @throws SQLException
     * @throws NoSuchAlgorithmException
     */
    private void setAttachments(MessageVo message, Map<String, Object> row) throws SQLException, NoSuchAlgorithmException {
        // The column is trimmed first, so a value of only whitespace counts as empty.
        String attachment = getColumnStringValue(row.get(columnsMapper.getAttachments())).trim();

        List<AttachementVo> attachments = new ArrayList<AttachementVo>();

        // Method 2 treats the column as a key into the attachments table, method 1 reads five
        // fixed path columns, and any other value splits the column on '|'.
        if (2 == config.getFileHandlingMethod()) {
            if (!attachment.isEmpty()) {
                // selectAttachments returns null when no attachment row matches, and that null is
                // what gets passed to setAttachements.
                attachments = selectAttachments(attachment);
            }
        } else {
            ArrayList<String> fileList = new ArrayList<String>();

            if (1 == config.getFileHandlingMethod()) {
                // These fixed names are read straight from the row, not through the column mapper,
                // so the select must return columns with exactly these names.
                fileList.add(getColumnStringValue(row.get("FILE_PATH1")));
                fileList.add(getColumnStringValue(row.get("FILE_PATH2")));
                fileList.add(getColumnStringValue(row.get("FILE_PATH3")));
                fileList.add(getColumnStringValue(row.get("FILE_PATH4")));
                fileList.add(getColumnStringValue(row.get("FILE_PATH5")));
            } else {
                // StringTokenizer skips empty tokens, so "a.jpg||b.jpg" yields two entries.
                StringTokenizer st = new StringTokenizer(attachment, "|");
                while (st.hasMoreTokens()) {
                    fileList.add(st.nextToken());
                }
            }

            for (String file : fileList) {
                // Null path columns became "" and are skipped here, so a row with no files gets an
                // empty list.
                if (file.isEmpty()) {
                    continue;
                }
                AttachementVo attached = new AttachementVo();

                attached.setContents(file);

                // An entry is typed HTTP when AlioUtil.isHttpPattern accepts it and FILE
                // otherwise; its contents keep the raw path text.
                if (AlioUtil.isHttpPattern(file)) {
                    attached.setMimeType("HTTP");
                } else {
                    attached.setMimeType("FILE");
                }

                attachments.add(attached);
            }
        }

        message.setAttachements(attachments);
    }

    /**
     * 개행문자 치환함수. String 내부의 \r\n, \n\r, \r 을 \n 으로 통일한다.
     * 
     * @param src
     * @return
     */
    private String replaceLF(String src) {
        // Order matters: \r\n is replaced first so one Windows break becomes one \n, not two; then
        // \n\r, then any lone \r. Example: "a\r\nb\rc" becomes "a\nb\nc". Callers pass
        // getColumnStringValue results, which are never null.
        src = src.replaceAll("\r\n", "\n");
        src = src.replaceAll("\n\r", "\n");
        src = src.replaceAll("\r", "\n");
        return src;
    }

    /**
     * 추출된 메시지 리스트의 상태를 업데이트한다.
     */
    public int updateFetchMsg(List<MessageVo> msglist, int updateStatus, int conditionStatus) throws SQLException {
        // Binding is used only when this flag is Y. A second flag then picks the Oracle path,
        // which casts to OraclePreparedStatement and so needs the Oracle driver. Any other value
        // falls back to one statement whose [CMID_LIST] token is expanded into placeholders.
        if ("Y".equalsIgnoreCase(config.getUseFetchUpdateWithBinding())) {
            log.debug("GetUseFetchUpdateWithBinding : " + config.getUseFetchUpdateWithBinding());
            if ("Y".equalsIgnoreCase(config.getUseOraclePrepardStatement())) {
                log.debug("getUseOraclePrepardStatement : " + config.getUseOraclePrepardStatement());
                return updateFetchMsgWithBindingForOracle(msglist, updateStatus, conditionStatus);
            } else {
                return updateFetchMsgWithBinding(msglist, updateStatus, conditionStatus);
            }
        } else {
            return updateFetchMsgWithLiteral(msglist, updateStatus, conditionStatus);
        }
    }

    /**
     * 오라클에서만 Oracle pstmt를 사용하기 위함
     * @param messages
     * @param updateStatus
     * @param conditionStatus
     * @return
     * @throws SQLException
     */
    private int updateFetchMsgWithBindingForOracle(List<MessageVo> messages, int updateStatus, int conditionStatus) throws SQLException {
        MessageVo message = null;
        int updateCount = 0;
        PreparedStatement pstmt = null;

        try {
            // All rows go in one transaction: any failure rolls back every status change, and the
            // finally block restores auto-commit.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(updateFetchMessageWithBindingSql);
            log.debug("UpdateFetchMsgWithBindingForOracle : 0");

            ((OraclePreparedStatement)pstmt).setExecuteBatch(executeBatchUnitCount);
            log.debug("UpdateFetchMsgWithBindingForOracle : 1");
            for (int i = 0; i < messages.size(); i++) {
                message = messages.get(i);

                // The placeholders are, in order, the new status, the client message id and the
                // status the row must currently have.
                pstmt.setInt(1, updateStatus);
                pstmt.setString(2, message.getClientMsgId());
                pstmt.setInt(3, conditionStatus);
                updateCount += pstmt.executeUpdate();
            }
            log.debug("UpdateFetchMsgWithBindingForOracle : 2");
            updateCount += ((OraclePreparedStatement)pstmt).sendBatch();

            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            // The wrapped exception keeps SQLState and the vendor code, and adds the query text to
            // the message.
            throw new SQLException("Failed to Execute a Query. \r\n" + " MESSAGE : " + e.getMessage() + " SQLSTATE : " + e.getSQLState() + "\r\n" + " ERRORCODE : " + e.getErrorCode() + "\r\n" + " QUERY : " + updateFetchMessageWithBindingSql, e.getSQLState(), e.getErrorCode());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            conn.setAutoCommit(true);
            log.debug("UpdateFetchMsgWithBindingForOracle : 3");
        }
        log.debug("UpdateFetchMsgWithBindingForOracle, UpdateCount : " + updateCount);

        return updateCount;
    }


    /**
     * 추출된 메시지 리스트를 업데이트한다.
     * 
     * @param msglist
     * @throws SQLException
     */
    private int updateFetchMsgWithBinding(List<MessageVo> msglist, int updateStatus, int conditionStatus) throws SQLException {
        MessageVo enty = null;
        int update_cnt = 0;
        PreparedStatement pstmt = null;

        try {
            // Same single-transaction pattern as the Oracle path, but with standard JDBC addBatch
            // and executeBatch.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(updateFetchMessageWithBindingSql);

            for (int i = 0; i < msglist.size(); i++) {
                enty = msglist.get(i);

                pstmt.setInt(1, updateStatus);
                pstmt.setString(2, enty.getClientMsgId());
                pstmt.setInt(3, conditionStatus);

                pstmt.addBatch();

                // A batch is sent every executeBatchUnitCount rows; with 450 messages this fires
                // at i = 199 and i = 399.
                if (((i + 1) % executeBatchUnitCount) == 0) {
                    update_cnt += getUpdateCount(pstmt.executeBatch());
                }
            }

            // Sends what is left; when the list size is a multiple of the unit, this batch is
            // empty and adds 0.
            update_cnt += getUpdateCount(pstmt.executeBatch());
            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw new SQLException("Failed to Execute a Query. \r\n" + " MESSAGE : " + e.getMessage() + " SQLSTATE : " + e.getSQLState() + "\r\n" + " ERRORCODE : " + e.getErrorCode() + "\r\n" + " QUERY : " + updateFetchMessageWithBindingSql, e.getSQLState(), e.getErrorCode());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            conn.setAutoCommit(true);
        }

        return update_cnt;
    }
    
    
    /**
     * 추출된 메시지 리스트를 업데이트한다.
     * 
     * @param msglist
     * @throws SQLException
     */
    private int updateFetchMsgWithLiteral(List<MessageVo> msglist, int updateStatus, int conditionStatus) throws SQLException {

        // An empty list makes [CMID_LIST] vanish and adds no parameters.
        List<Object> cmidList = new ArrayList<Object>();

        for (MessageVo message : msglist) {
            cmidList.add(message.getClientMsgId());
        }

        // Parameters are first laid out as if the list were absent; bindToken then inserts the ids
        // at the token's position among the placeholders.
        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(updateStatus);
        parameters.add(conditionStatus);

        String query = updateFetchMessageWithLiteralSql;
        query = bindToken(query, "[CMID_LIST]", cmidList, parameters);

        // Runs as one statement in its own transaction (isUseAutoCommit false) and returns the
        // driver's row count.
        return executeUpdate(query, parameters, false);
    }

    /**
     * 쿼리 내 치환 토큰을 바인딩 변수로 바꾸고, 해당 위치에 맞게 파라미터를 추가한다.
     */
    private String bindToken(String query, String token, List<Object> values, ArrayList<Object> params) {
        // One "?" per value, so three values give "?, ?, ?".
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            marks.append(i == 0 ? "?" : ", ?");
        }
        int idx;
        // For each occurrence, the '?' characters before it give the index where the values
        // belong. Example: in "SET S=? WHERE ID IN ([CMID_LIST]) AND S=?" with params [9, 1] and
        // values [a, b], one '?' comes before the token, so params become [9, a, b, 1] and the
        // token becomes "?, ?". Math.min keeps the index within the list. A later occurrence
        // repeats this and counts the marks already substituted.
        while ((idx = query.indexOf(token)) >= 0) {
            int pos = 0;
            for (int i = 0; i < idx; i++) {
                if (query.charAt(i) == '?') {
                    pos++;
                }
            }
            params.addAll(Math.min(pos, params.size()), values);
            query = query.substring(0, idx) + marks.toString() + query.substring(idx + token.length());
        }
        return query;
    }
    
    /**
     * 추출된 메시지 리스트의 상태를 업데이트하고 메시지별 결과를 msgResultArr 에 담는다.
     */
    public int updateFetchMsg(List<MessageVo> msglist, int updateStatus, int conditionStatus, DateTime updatedTime, int[] msgResultArr) throws SQLException {
        // Batching is used only when binding is Y and the Oracle statement flag is not Y; every
        // other case, Oracle included, takes the per-message literal path.
        if ("Y".equalsIgnoreCase(config.getUseFetchUpdateWithBinding())
                && !"Y".equalsIgnoreCase(config.getUseOraclePrepardStatement())) {
            log.debug("GetUseFetchUpdateWithBinding : " + config.getUseFetchUpdateWithBinding());
            return updateFetchMsgWithBinding(msglist, updateStatus, conditionStatus, updatedTime, msgResultArr);
        }
        
        return updateFetchMsgWithLiteral(msglist, updateStatus, conditionStatus, updatedTime, msgResultArr);
    }
    
    /**
     * 추출된 메시지 리스트를 업데이트한다.
     * 
     * @param msglist
     * @throws SQLException
     */
    private int updateFetchMsgWithBinding(List<MessageVo> msglist, int updateStatus, int conditionStatus, DateTime updatedTime, int[] msgResultArr) throws SQLException {
        MessageVo enty = null;
        int update_cnt = 0;
        PreparedStatement pstmt = null;
        int pos = 0;
        int[] batchArr = null;

        try {
            // One transaction covers all queued rows; on failure all of them are rolled back,
            // including batches already sent inside it.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(updateFetchMessageWithBindingSql);

            for (int i = 0; i < msglist.size(); i++) {
                enty = msglist.get(i);

                pstmt.setInt(1, updateStatus);
                pstmt.setString(2, enty.getClientMsgId());
                pstmt.setInt(3, conditionStatus);

                pstmt.addBatch();

                // The timeout is checked after the row is queued. When AlioUtil.timeOut reports
                // it, the loop stops, rows queued so far still go out in the final executeBatch,
                // and later rows are neither updated nor written to msgResultArr.
                if (updatedTime != null && AlioUtil.timeOut(updatedTime)) {
                    break;
                }
                
                if (((i + 1) % executeBatchUnitCount) == 0) {
                    batchArr = pstmt.executeBatch();
                    update_cnt += getUpdateCount(batchArr);
                    
                    // msgResultArr receives per-row counts in list order; pos marks where the next
                    // batch starts (0, then 200, then 400), so the array must hold at least as
                    // many entries as rows queued.
                    if (msgResultArr != null) {
                        System.arraycopy(batchArr, 0, msgResultArr, pos, batchArr.length);
                        pos += batchArr.length;
                    }
                }
            }

            batchArr = pstmt.executeBatch();
            update_cnt += getUpdateCount(batchArr);

            if (msgResultArr != null) {
                System.arraycopy(batchArr, 0, msgResultArr, pos, batchArr.length);
            }
            
            conn.commit();
            
        } catch (SQLException e) {
            conn.rollback();
            throw new SQLException("Failed to Execute a Query. \r\n" + " MESSAGE : " + e.getMessage() + " SQLSTATE : " + e.getSQLState() + "\r\n" + " ERRORCODE : " + e.getErrorCode() + "\r\n" + " QUERY : " + updateFetchMessageWithBindingSql, e.getSQLState(), e.getErrorCode());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }
            conn.setAutoCommit(true);
        }

        return update_cnt;
    }
    
    /**
     * Sums the non-negative entries of a batch result; SUCCESS_NO_INFO, EXECUTE_FAILED and any
     * other negative value add 0. Example: [1, 1, SUCCESS_NO_INFO, 0] gives 2, so the total can be
     * lower than the rows changed when the driver gives no counts.
     */
    private int getUpdateCount(int[] updateCounts) {
        int totalCount = 0;

        for (int idx = 0; idx < updateCounts.length; idx++) {
            if (updateCounts[idx] >= 0) {
                totalCount += updateCounts[idx];
            } else if (updateCounts[idx] == java.sql.Statement.SUCCESS_NO_INFO) {
                totalCount += 0;
            } else if (updateCounts[idx] == java.sql.Statement.EXECUTE_FAILED) {
                totalCount += 0; // 실패한 건은 카운트 0 으로 처리
            } else {
                totalCount += 0;
            }
        }

        return totalCount;
    }
    
    /**
     * 추출된 메시지 리스트를 업데이트한다.
     * 
     * @param msglist
     * @throws SQLException
     */
    private int updateFetchMsgWithLiteral(List<MessageVo> msglist, int updateStatus, int conditionStatus, DateTime updatedTime, int[] msgResultArr) throws SQLException {
    	// Runs one single-row statement per message. Each call passes isUseAutoCommit true, so no
    	// transaction is opened here and each update takes effect under the connection's current
    	// mode.
    	int update_cnt = 0;
        ArrayList<Object> parameter_value = new ArrayList<Object>();

        for (int i = 0; i < msglist.size(); i++) {
            MessageVo message = msglist.get(i);
            parameter_value.add(updateStatus);
            parameter_value.add(message.getClientMsgId());
            parameter_value.add(conditionStatus);

            // msgResultArr is written at index i, so it must be non-null and at least as long as
            // msglist; the parameter list is cleared after each call so it can be reused.
            msgResultArr[i] = executeUpdate(updateFetchMessageWithSingleLiteralSql, parameter_value, true);
            update_cnt += msgResultArr[i];

            parameter_value.clear();
            // The timeout is checked after a row is updated, so a non-empty list always has at
            // least its first message processed.
            if (updatedTime != null && AlioUtil.timeOut(updatedTime)) {
                break;
            }
        }

        return update_cnt;
    }

    /**
     * 발송 성공시 상태값만 업데이트 합니다.
     * 
     * @param message
     * @param ack
     * @throws SQLException
     */
    public void updateMessageStatusAtSuccess(MessageVo message, SendAckVo ack) throws SQLException {
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        String query = null;

        /**
         * Kakao 전송 건인 경우 서비스코드를 UPDATE 해주어야 한다.
         */
        if (6 == message.getMsgType()
                || 7 == message.getMsgType()) {
            // Kakao parameters, in order: server message id, status, resend flag, service code,
            // client message id; this order must match the generated statement.
            parameter_value.add(ack.getMsgId());
            parameter_value.add(message.getStatus());
            parameter_value.add(ack.getResendFlag());
            parameter_value.add(ack.getServiceCode());
            parameter_value.add(message.getClientMsgId());
            query = updateSuccessStatusForSendKakaoMessageSql;
        } else {
            // Other types bind only the server message id, the status and the client message id.
            parameter_value.add(ack.getMsgId());
            parameter_value.add(message.getStatus());
            parameter_value.add(message.getClientMsgId());
            query = updateSucecessStatusForSendMessageSql;
        }

        // Commits on its own; the returned count is ignored, so an update that matches no row is
        // not reported.
        executeUpdate(query, parameter_value, false);

        log.debug("Update a Message Status At Success. CMSGID [" + message.getClientMsgId() + "]");
    }

    /**
     * 발송 실패시에도 상태값만 업데이트 한다.
     * 
     * @param message
     * @param result
     * @throws SQLException
     */
    public void updateMessageStatusAtFail(MessageVo message, String result) throws SQLException {
        ArrayList<Object> parameter_value = new ArrayList<Object>();

        // Bound order: status, result code, client message id.
        parameter_value.add(message.getStatus());

        // With result-code mapping on, the result string goes through config.findResultMappingCode
        // before it is stored; otherwise it is stored as received.
        if ("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
            parameter_value.add(config.findResultMappingCode(result));
        } else {
            parameter_value.add(result);
        }

        parameter_value.add(message.getClientMsgId());

        executeUpdate(updateFailStatusForSendMessageSql, parameter_value, false);

        log.debug("Update a Message Status At Failure. CMSGID [" + message.getClientMsgId() + "]");
    }

    /**
     * 리포트 수신시, 리포트 정보를 업데이트한다
     * 
     * @param report
     * @throws SQLException
     * @throws BizException
     */
    public int updateReport(ReportVo report) throws SQLException, BizException {
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        String statement = null;

        String device = report.getDevice();

        // Default status for the report; only the AT/FT branch can replace it.
        int status = this.config.getSEND_OK_FAIL();

        try {
            // Auto-commit stays off for the whole method, so a resend insert from
            // insertReOrderFinishedMsg and the report update commit or roll back together.
            conn.setAutoCommit(false);
            parameter_value.add(report.getMsgid());
            parameter_value.add(report.getResult());

            // Each device picks its statement and adds its own values between the result and the
            // status, so the bound order is msgid, result, device values, status, report time,
            // client message id.
            if (device.equalsIgnoreCase("SMS") || device.equalsIgnoreCase("MMS")) /* S/L/MMS */{
                statement = updateReportForSmsMmsSql;
                parameter_value.add(report.getWapinfo());
            } else if (device.equalsIgnoreCase("FAX")) /* FAX */{
                statement = updateReportForFaxSql;
                // Pages, usetime and snresult must be numeric text, or Integer.parseInt throws
                // NumberFormatException; that exception passes the SQLException handler, and the
                // finally block still restores auto-commit.
                parameter_value.add(Integer.parseInt(report.getPages()));
            } else if (device.equalsIgnoreCase("PHONE")) /* PHONE */{
                parameter_value.add(Integer.parseInt(report.getUsetime()));
                parameter_value.add(Integer.parseInt(report.getSnresult()));
                statement = updateReportForPhoneSql;
            } else if (device.equalsIgnoreCase("AT") || device.equalsIgnoreCase("FT")) /* AT/FT */{
                statement = updateReportForAtFtSql;

                // AT/FT resend decision: no flag, "N", or an excluded result code keeps the
                // default status. Retry flag S records the server-side resend as a new row, C
                // marks the original for client resend with REORDER_REQ, and any other flag uses
                // NOT_DEFINE_REPART_REQ.
                if (report.getResendflag() == null || "N".equalsIgnoreCase(report.getResendflag().trim()) || isExcludeReOrderCode(report.getResult())) {
                    // 재발송 대상이 아니거나 제외 코드에 포함되는 경우 재전송 불가 처리
                } else if ("S".equalsIgnoreCase(report.getRetryflag().trim())) {
                    insertReOrderFinishedMsg(report);
                } else if ("C".equalsIgnoreCase(report.getRetryflag().trim())) {
                    status = this.config.getREORDER_REQ();
                } else {
                    status = this.config.getNOT_DEFINE_REPART_REQ();
                }
            } else {
                // An unknown device updates nothing and returns 0; the finally block still turns
                // auto-commit back on.
                log.info("Not Defined Message Type. DEVICE [" + device + "] CMID [ " + report.getCmsgid() + " ].");
                return 0;
            }

            parameter_value.add(status);
            // The report's unix time is reformatted into the configured date format before
            // binding.
            parameter_value.add(AlioUtil.getDateFromDate(report.getUnixtime(), config.getDateFormat()));
            parameter_value.add(report.getCmsgid());

            // isUseAutoCommit true keeps the update inside this method's transaction, which the
            // next line commits.
            int updateCount = executeUpdate(statement, parameter_value, true);
            conn.commit();

            log.info("Update a Report." + report.toString());

            return updateCount;

        } catch (SQLException e) {
            conn.rollback();
            throw new SQLException("Failed to Execute a Query. \r\n" + " MESSAGE : " + e.getMessage() + " SQLSTATE : " + e.getSQLState() + "\r\n" + " ERRORCODE : " + e.getErrorCode() + "\r\n" + " QUERY : " + statement, e.getSQLState(), e.getErrorCode());
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /**
     * 재발송대상 제외 코드 Check
     * 
     * @param resultCode
     * @return
     */
    private boolean isExcludeReOrderCode(String resultCode) {
        // Linear, case-insensitive match against the configured exclude list; a null resultCode
        // never matches.
        boolean isExclude = false;

        for (String code : excludeReorderCode) {
            if (code.equalsIgnoreCase(resultCode)) {
                isExclude = true;
                break;
            }
        }

        return isExclude;
    }

    /**
     * 서버 재발송 완료 메시지 Insert
     * 
     * @param report
     * @throws SQLException
     */
    private void insertReOrderFinishedMsg(ReportVo report) throws SQLException {
        // Uses the report's tel time when present and its unix time otherwise. The chosen value
        // must parse as a long; AlioUtil turns it into a date, which is then reformatted to the
        // configured pattern.
        String resendReportTime = report.getTeltime().isEmpty() ? report.getUnixtime() : report.getTeltime();
        resendReportTime = AlioUtil.getDateFromDate(AlioUtil.getDateFromTimeStamp(Long.parseLong(resendReportTime)), config.getDateFormat());

        ArrayList<Object> parameters = new ArrayList<Object>();
        // Parameter order: resend type derived from the resend flag, the report time three times,
        // tel result, wap info, then the original client message id.
        parameters.add(AlioUtil.getReOrderType(report.getResendflag()));
        parameters.add(resendReportTime);
        parameters.add(resendReportTime);
        parameters.add(resendReportTime);
        parameters.add(report.getTelres());
        parameters.add(report.getWapinfo());
        parameters.add(report.getCmsgid());
        // isUseAutoCommit true makes the insert join updateReport's open transaction, so it is
        // committed or rolled back with the report update.
        executeUpdate(insertReSendFinishedMessageSql, parameters, true);

        log.info("Insert a Resend-Message For Server Repart. DEVICE [" + report.getResendflag() + "]" + " CMSGID [" + report.getMsgid() + "]" + " RESULT [" + report.getTelres() + "]");
    }

    /**
     * 백업대상 메시지 추출합니다. AL Ver.
     * 
     * @return
     * @throws SQLException
     */
    public List<MessageVo> fetchBackupMsgAL() throws SQLException {
        List<MessageVo> messages = new ArrayList<MessageVo>();
        ArrayList<Object> parameters = new ArrayList<Object>();
    
        // SEND_OK_FAIL is bound as the backup query's only parameter.
        parameters.add(config.getSEND_OK_FAIL());

        List<Map<String, Object>> result = executeQuery(selectMessageForBackupSql, parameters);
        getBackupList(result, messages);

        return messages;
    }

    /**
     * 백업대상 메시지 Setting
     * 
     * @param messages
     * @param result
     */
    private void getBackupList(List<Map<String, Object>> result, List<MessageVo> messages) {
        MessageVo message = null;
        String convReqTime = null;
        for (Map<String, Object> row : result) {
            message = new MessageVo();
            message.setClientMsgId(getColumnStringValue(row.get(columnsMapper.getClientMsgId())));
            message.setMsgType(AlioUtil.getDefinedMsgType(getColumnStringValue(row.get(columnsMapper.getMsgtype()))));

            // Only year and month of the request time are kept, as six yyyyMM digits; the other
            // MessageVo fields stay unset.
            convReqTime = AlioUtil.getDateFromDate(getColumnStringValue(row.get(columnsMapper.getReqTime())), config.getDateFormat(), "yyyyMM");
            message.setReqTime(convReqTime);

            messages.add(message);
        }
    }

    /**
     * 발송 완료 메시지 백업 테이블 INSERT
     * 
     * @param logTableName
     * @param cmsgid
     * @throws SQLException
     */
    public void backupMsg(String logTableName, String cmsgid) throws SQLException {
        try {
            // Copy and delete share one transaction. Both helpers pass isUseAutoCommit true, so
            // neither commits by itself, and a failure in either rolls both back.
            conn.setAutoCommit(false);

            insertMessageToBackupTable(logTableName, cmsgid);
            deleteMessageFromMessageTable(cmsgid);

            conn.commit();
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }
    }

    /**
     * 백업 테이블에 메시지 INSERT
     * 
     * @param backupTableName
     * @param cmsgid
     * @throws SQLException
     */
    private void insertMessageToBackupTable(String backupTableName, String cmsgid) throws SQLException {
        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(cmsgid);

        String query = insertMessageToBackupTableSql;
        // The table name is pasted into the SQL text rather than bound, since JDBC placeholders
        // cannot stand for table names; only cmsgid is bound.
        query = query.replace("[DESTINATION_TABLE_NAME]", backupTableName);
        executeUpdate(query, parameters, true);

        log.debug("Insert Message To Backup Table. CMSGID [" + cmsgid + "]");
    }

    /**
     * 백업이 완료된 메시지 삭제
     * @param cmsgid
     * @throws SQLException
     */
    private void deleteMessageFromMessageTable(String cmsgid) throws SQLException {
        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(cmsgid);

        // Runs inside backupMsg's transaction; isUseAutoCommit true leaves the commit to the
        // caller.
        executeUpdate(deleteMessageFromMessageTableSql, parameters, true);

        log.debug("Delete Message From Message Table. CMSGID [" + cmsgid + "]");
    }

    /**
     * 클라이언트 재발송 대상 메시지 추출하는 함수입니다.
     */
    public List<MessageVo> selectMessageForReSending() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        // Binds REORDER_REQ, the status updateReport sets for client resends, into the same select
        // used for sending, and parses the rows the same way.
        parameters.add(this.config.getREORDER_REQ());

        List<Map<String, Object>> result = executeQuery(selectMessageForClientResendSql, parameters);
        return parsingMessageFromResultSet(result);
    }

    /**
     * 클라이언트 재발송 메시지 INSERT 후 원본 메시지 상태 변경
     * 
     * @param message
     * @throws SQLException
     */
    public void InsertMessageForClientResend(MessageVo message) throws SQLException {

        // Only rows marked for client resend ("C") whose result code is not excluded get a new
        // message. The passed MessageVo is changed in place (receiver, status, result code), and
        // the original row is set to SEND_OK_FAIL in every case.
        if ("C".equalsIgnoreCase(message.getRePart())
                && !isExcludeReOrderCode(message.getResultCode())) {
                
                String nationCode = message.getCountryCode();

                //국내문자
                if (nationCode.isEmpty() || "82".equals(nationCode)) {
                    // An empty country code or "82" keeps the number as it is. Any other code
                    // rebuilds it as "002", then the country code, then the digits
                    // AlioUtil.getOnlyNumber keeps.
                    message.setRecvNumber(message.getRecvNumber());
                } else {
                    message.setRecvNumber("002" + nationCode + AlioUtil.getOnlyNumber(message.getRecvNumber()));
                }

            String messageBodyType = null;
            String reBody = message.getReMessage();
            // An empty resend body means the original body column is copied; otherwise the resend
            // body column is used. The chosen name replaces [MSG_BODY] in the insert.
            if (reBody.isEmpty()) {
                messageBodyType = "MSG_BODY";
            } else {
                messageBodyType = "RE_BODY";
            }

            // 재발송메시지 타입이 유효하면 발송 대기 상태로, 아니면 실패 처리
            if (AlioUtil.chkReMsgType(message.getReType())) {
                // A valid type gets fetchInit, the status fetchSendMsgAL binds; an invalid type is
                // stored as already failed, with result code "0920".
                message.setStatus(fetchInit);
                message.setResultCode("");
            } else {
                message.setStatus(this.config.getSEND_OK_FAIL());
                message.setResultCode("0920");
            }

            insertReOrderMsg(messageBodyType, message);
        }

        // Runs even when no resend row was inserted, and commits separately from that insert.
        updateMessageStatus(message.getClientMsgId(), this.config.getSEND_OK_FAIL());
    }

    /**
     * 클라이언트 재발송 메시지 INSERT
     *
     * @param messageBodyType
     * @param message
     * @throws SQLException
     */
    private void insertReOrderMsg(String messageBodyType, MessageVo message) throws SQLException {
        String query = "";
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // The insert template follows the custom resend setting, the same switch that chose the
        // resend message types in the constructor.
        if (AlioUtil.toBoolean(config.getUSE_CUSTOM_RE_SEND())) {
            query = insertOtherMessageForClientResendSql;
        } else {
            query = insertAlioMessageForClientResendSql;
            // the status and result code InsertMessageForClientResend set for the resend type
            parameter_value.add(message.getStatus());
            parameter_value.add(message.getResultCode());
        }
        
        parameter_value.add(message.getClientMsgId());

        // The column name and message type are pasted into the SQL text; the receiver number
        // becomes a placeholder that bindToken inserts at its position among the existing '?'
        // marks.
        query = query.replace("[MSG_BODY]", messageBodyType);
        query = query.replace("[RE_TYPE]", String.valueOf(getCustomReOrderType(message.getReType())));
        List<Object> recvPhone = new ArrayList<Object>();
        recvPhone.add(message.getRecvNumber());
        query = bindToken(query, "[RECV_PHONE]", recvPhone, parameter_value);
        log.info("quqyr : " + query);

        // Commits on its own (isUseAutoCommit false).
        executeUpdate(query, parameter_value, false);

        log.info("Insert a Message For Client-Resend." + " DEVICE [" + message.getReType() + "]" + " CMSGID [" + message.getClientMsgId() + "]");
    }

    /**
     * 재발송 메시지 타입 변경
     * 
     * @param device
     * @return
     */
    public int getCustomReOrderType(String device) {
        // Matching is case-insensitive through the uppercased name: S or SMS give the SMS type, M,
        // MMS or LMS give the MMS type, and anything else gives 99. With the defaults, "lms"
        // yields 5.
        device = device.toUpperCase();

        if (device.equals("S")
                || device.equals("SMS")) /* SMS */{
            return this.reMessageTypeForSMS;
        } else if (device.equals("M")
                || device.equals("MMS")
                || device.equals("LMS")) /* L/MMS */{
            return this.reMessageTypeForMMS;
        }
        
        return 99;
    }

    /**
     * 메시지 상태 변경
     *
     * @param cmsgid
     * @param status
     * @throws SQLException
     */
    public void updateMessageStatus(String cmsgid, int status) throws SQLException {
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // Bound order: new status, then client message id; commits on its own.
        parameter_value.add(status);
        parameter_value.add(cmsgid);

        executeUpdate(updateMessageStatusSql, parameter_value, false);

        log.info("Update a Message Status." + " CMSGID [" + cmsgid + "] STATUS [" + status + "]");
    }

    /**
     * 리포트 재요청 메시지 추출함수입니다.
     * 
     * @return
     * @throws SQLException
     */
    public List<MessageVo> selectMessageToReReport() throws SQLException {
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // ACK_OK is the only bound value. Unlike parsingMessageFromResultSet, only the type and
        // ids are filled, and reqTime is copied raw with no date conversion.
        parameter_value.add(this.config.getACK_OK());

        List<MessageVo> messages = new ArrayList<MessageVo>();

        MessageVo message = null;

        List<Map<String, Object>> result = executeQuery(selectMessageForRequestReportSql, parameter_value);
        for (Map<String, Object> row : result) {
            message = new MessageVo();
            message.setMsgType(AlioUtil.getDefinedMsgType(getColumnStringValue(row.get(columnsMapper.getMsgtype()))));

            message.setClientMsgId(getColumnStringValue(row.get(columnsMapper.getClientMsgId())));
            message.setServerMsgId(getColumnStringValue(row.get(columnsMapper.getServerMsgId())));
            message.setReqTime(getColumnStringValue(row.get(columnsMapper.getReqTime())));

            messages.add(message);
        }

        return messages;
    }


    /**
     * 지정한 테이블에 대한 Dual 조회 쿼리를 실행합니다.
     * 
     * @throws SQLException
     */
    public void selectDual(String table) throws SQLException {
        // Runs the probe for the message or attachments table, picked by a case-insensitive name
        // match; any other name runs nothing. Rows are discarded, so the only outcome is success
        // or an SQLException whose vendor code can be compared with getTableNotExistErrcode.
        if (config.getMSG_TABLE().equalsIgnoreCase(table)) {
            executeQuery(selectDualSql, null);
        } else if (config.getATTACHMENTS_TABLE().equalsIgnoreCase(table)) {
            executeQuery(selectAttDualSql, null);
        }
    }

    /**
     * 테이블을 생성합니다.
     * 
     * @param tableName
     * @param isMessageTable
     */
    public void createTable(String tableName, boolean isMessageTable) {
        // The DDL keeps a [TABLE_NAME] token, so one template serves any name. Errors are logged
        // and not thrown, so callers learn of a failure only from the log.
        String query = isMessageTable ? createMessageTableSql : createBackupTableSql;
        query = query.replace("[TABLE_NAME]", tableName);

        try {
            executeUpdate(query, null, false);
            log.info("Create a Table." + " TABLE [" + tableName + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table. ", e);
        }
    }

    /**
     * 첨부 파일 테이블 생성
     */
    public void createAttachmentsTable() {
        // Failures are logged, not thrown.
        try {
            executeUpdate(createAttachmentsTable, null, false);
            log.info("Create a Table." + " TABLE [" + config.getATTACHMENTS_TABLE() + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table.", e);
        }
    }

    /**
     * 듀플렉스용 테이블 생성
     */
    public void createDuplexTable() {
        // Failures are logged, not thrown; the log names the configured duplex table.
        try {
            executeUpdate(createDuplexTableSql, null, false);
            log.info("Create a Table." + " TABLE [" + config.getDUPLEX_TABLE() + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table.", e);
        }
    }

    /**
     * MSG 테이블에 Dummy 메시지를 Insert 합니다.
     */
    public void insertDummyMonMsg(MessageVo message) throws SQLException {
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // Bound order: client message id, type, body, receiver, sender, subject, index info; this
        // order must match the generated insert.
        parameter_value.add(message.getClientMsgId());
        parameter_value.add(message.getMsgType());
        parameter_value.add(message.getMessage());
        parameter_value.add(message.getRecvNumber());
        parameter_value.add(message.getSendNumber());
        parameter_value.add(message.getSubject());
        parameter_value.add(message.getClientIndexInfo());

        executeUpdate(insertDummyMessageSql, parameter_value, false);

        log.info("Insert a Dummy Message." + " DEVICE [" + AlioUtil.getDevice(message.getMsgType()) + "]" + " CMSGID [" + message.getClientMsgId() + "]");
    }

    /**
     * Executes the given SQL statement
     */
    private List<Map<String, Object>> executeQuery(String query, ArrayList<Object> params) throws SQLException {

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List<Map<String, Object>> result = null;

        try {
            // Even a read runs in an explicit transaction, committed after all rows are copied.
            // The finally block closes the result set and statement and turns auto-commit back on.
            conn.setAutoCommit(false);
            pstmt = conn.prepareStatement(query);

            // A null params list means the statement has no placeholders; otherwise values are
            // bound with setObject in list order, starting at index 1.
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    pstmt.setObject((i + 1), params.get(i));
                }
            }

            rs = pstmt.executeQuery();
            log.debug("Excute Query : " + query);

            // All rows are copied into memory before the result set closes, so a large select is
            // held whole.
            result = getResultMapRows(rs);
            conn.commit();
            
            return result;
        } catch (SQLException e) {
            conn.rollback();
            // The wrapper keeps SQLState and the vendor error code, so callers can still compare
            // codes such as the duplicate-key one.
            throw new SQLException("Failed to Execute a Query. \r\n" + " MESSAGE : " + e.getMessage() + " SQLSTATE : " + e.getSQLState() + "\r\n" + " ERRORCODE : " + e.getErrorCode() + "\r\n" + " QUERY : " + query, e.getSQLState(), e.getErrorCode());
        } finally {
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
     * ResultSet 를 List<Map<String, Object>> 으로 만들기 위한 함수
     * 
     * @param rs
     * @return
     * @throws SQLException
     */
    private List<Map<String, Object>> getResultMapRows(ResultSet rs) throws SQLException {
        // Keys are column names as the driver reports them, and HashMap lookups are
        // case-sensitive, so the mapper's names must match that spelling. Every value is read with
        // getString, so numbers and dates arrive as text or null. Two columns with one name leave
        // only the later value.
        ResultSetMetaData metaData = rs.getMetaData();
        int sizeOfColumn = metaData.getColumnCount();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        while (rs.next()) {
            Map<String, Object> map = new HashMap<String, Object>();

            for (int indexOfcolumn = 0; indexOfcolumn < sizeOfColumn; indexOfcolumn++) {
                String column = metaData.getColumnName(indexOfcolumn + 1);
                map.put(column, rs.getString(column));
                log.debug("Get ResultMap Name : " + column + ", Value : " + rs.getString(column));
            }
            list.add(map);
        }

        return list;
    }

    /**
     * Executes the given SQL statement
     */
    private int executeUpdate(String query, ArrayList<Object> params, boolean isUseAutoCommit) throws SQLException {
        PreparedStatement pstmt = null;

        try {
            // isUseAutoCommit true leaves the connection's mode alone: the statement then commits
            // under auto-commit or joins a transaction the caller has opened, as in backupMsg and
            // updateReport. false wraps just this statement in its own commit or rollback.
            if (!isUseAutoCommit) {
                conn.setAutoCommit(false);
            }

            pstmt = conn.prepareStatement(query);
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    pstmt.setObject((i + 1), params.get(i));
                }
            }

            // The driver's affected-row count, which is 0 for DDL.
            int updateCount = pstmt.executeUpdate();

            if (!isUseAutoCommit) {
                conn.commit();
            }

            return updateCount;
        } catch (SQLException e) {
            if (!isUseAutoCommit) {
                conn.rollback();
            }

            throw new SQLException("Failed to Execute a Query. \r\n" + " MESSAGE : " + e.getMessage() + " SQLSTATE : " + e.getSQLState() + "\r\n" + " ERRORCODE : " + e.getErrorCode() + "\r\n" + " QUERY : " + query, e.getSQLState(), e.getErrorCode());
        } finally {
            if (pstmt != null) {
                pstmt.close();
            }

            if (!isUseAutoCommit) {
                conn.setAutoCommit(true);
            }
        }
    }

    /**
     * Select Column Type - String
     * 
     * @param row_data
     * @return
     */
    private String getColumnStringValue(Object row_data) {
        // Null columns become "", so callers can use isEmpty or equalsIgnoreCase without null
        // checks.
        if (row_data == null) {
            return "";
        } else {
            return String.valueOf(row_data);
        }
    }

    /**
     * Select Column Type - Integer
     * 
     * @param row_data
     * @return
     */
    private int getColumnIntegerValue(Object row_data) {
        // Null becomes 0, and other values are parsed from their string form: "12" gives 12, while
        // "12.0" or "" throws NumberFormatException.
        if (row_data == null) {
            return 0;
        } else {
            return Integer.valueOf(String.valueOf(row_data));
        }
    }

    /**
     * 데이터베이스 연결 생성
     * 
     * @throws AuthException
     * @throws SQLException
     */
    public void connect() throws AuthException, SQLException {

        try {
            // The login timeout applies to DriverManager as a whole and is in seconds.
            DriverManager.setLoginTimeout(connectionTimeout);
            log.debug("Try Connect To Database." + " TYPE [" + config.getDBNAME() + "]" + " URL [" + config.getDBURL() + "]" + " USER [" + config.getDBUSER() + "]");

            conn = DriverManager.getConnection(config.getDBURL(), config.getDBUSER(), config.getDBPASS());
            log.info("Connect To Database." + " TYPE [" + config.getDBNAME() + "]" + " URL [" + config.getDBURL() + "]" + " USER [" + config.getDBUSER() + "]");
        } catch (SQLException e) {
            // getConnection failed, so conn still holds whatever it referenced before this call;
            // that connection is closed before the failure is reported as AuthException.
            if (conn != null) {
                conn.close();
            }
            throw new AuthException("Failed To Connect Database. " + e.getMessage());
        }
    }

    /**
     * 커넥션 종료
     * 
     * @throws SQLException
     */
    public void disconnect() throws SQLException {
        // Does nothing when connect never succeeded or the connection is already closed.
        if (conn != null && !conn.isClosed()) {
            conn.close();
            log.info("Disconnect To Database." + " TYPE [" + config.getDBNAME() + "]" + " URL [" + config.getDBURL() + "]" + " USER [" + config.getDBUSER() + "]");
        }
    }

    /**
     * DB작업에 사용되는 SQL 출력
     */
    public void showQuery() {
        // Logs the generated SQL at debug level so the queries built in initQueryInfo can be
        // checked.
        log.debug("QUERY [SelectMessageForSending]" +  selectMessageForSendingSql);
        log.debug("QUERY [UpdateFetchMessageWithLiteral]" + updateFetchMessageWithLiteralSql);
        log.debug("QUERY [UpdateFetchMessageWithBinding]" + updateFetchMessageWithBindingSql);
        log.debug("QUERY [UpdateSuccessStatusForSendKakaoMessage]" + updateSuccessStatusForSendKakaoMessageSql);
        log.debug("QUERY [UpdateFailStatusForSendMessage]" +  updateFailStatusForSendMessageSql);
        log.debug("QUERY [UpdateSucecessStatusForSendMessage]" +  updateSucecessStatusForSendMessageSql);
        log.debug("QUERY [updateReportForSmsMmsSql]" +  updateReportForSmsMmsSql);
        log.debug("QUERY [updateReportForFaxSql]" +  updateReportForFaxSql);
        log.debug("QUERY [updateReportForPhoneSql]" + updateReportForPhoneSql);
        log.debug("QUERY [updateReportForAtFtSql]" +  updateReportForAtFtSql);
        log.debug("QUERY [InsertReSendFinishedMessage]" + insertReSendFinishedMessageSql);
        log.debug("QUERY [SelectMessageForClientResend]" + selectMessageForClientResendSql);
        log.debug("QUERY [InsertAlioMessageForClientResend]" + insertAlioMessageForClientResendSql);
        log.debug("QUERY [InsertOtherMessageForClientResend]" + insertOtherMessageForClientResendSql);
        log.debug("QUERY [UpdateMessageStatus]" +  updateMessageStatusSql);
        log.debug("QUERY [SelectMessageForBackup]" + selectMessageForBackupSql);
        log.debug("QUERY [InsertMessageToBackupTable]" + insertMessageToBackupTableSql);
        log.debug("QUERY [DeleteMessageFromMessageTable]" + deleteMessageFromMessageTableSql);
        log.debug("QUERY [InsertDummyMessage]" + insertDummyMessageSql);
        log.debug("QUERY [SelectMessageForRequestReport]" + selectMessageForRequestReportSql);
        log.debug("QUERY [CreateMessageTable]" +  createMessageTableSql);
        log.debug("QUERY [CreateBackupTable]" + createBackupTableSql);
        log.debug("QUERY [SelectDual]" +  selectDualSql);
    }

    /**
     * DB별 드라이버와 ERROR 코드 Setting
     * 
     * @param dbms
     * @throws BizException
     */
    private void initDbDrvierAndErrcode(String dbms) throws BizException {

        // Names are matched exactly, case-sensitively. Each branch sets the driver class and the
        // vendor codes; EDB sets neither code and POSTGRES sets only the table one, so -1 remains
        // where nothing is set. Any other name throws BizException before the constructor loads a
        // driver.
        if (dbms.equals("MSSQL")) {
            driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
            tableNotExistErrcode = 208;
            existPrimaryKeyErrcode = 2627;
        } else if (dbms.equals("MSSQL2005")) {
            driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
            tableNotExistErrcode = 208;
            existPrimaryKeyErrcode = 2627;
        } else if (dbms.equals("MYSQL")) {
            driver = "org.gjt.mm.mysql.Driver";
            tableNotExistErrcode = 1146;
            existPrimaryKeyErrcode = 1062;
        } else if (dbms.equals("ORACLE")) {
            driver = "oracle.jdbc.driver.OracleDriver";
            tableNotExistErrcode = 942;
            existPrimaryKeyErrcode = 1;
        } else if (dbms.equals("SYBASE")) {
            driver = "com.sybase.jdbc3.jdbc.SybDriver";
            tableNotExistErrcode = 208;
            existPrimaryKeyErrcode = 2601;
        } else if (dbms.equals("SYBASE_JCONN4")) {
            driver = "com.sybase.jdbc4.jdbc.SybDriver";
            tableNotExistErrcode = 208;
            existPrimaryKeyErrcode = 2601;
        } else if (dbms.equals("CACHE")) {
            driver = "com.intersys.jdbc.CacheDriver";
            tableNotExistErrcode = 30;
            existPrimaryKeyErrcode = -119;
        } else if (dbms.equals("DB2")) {
            driver = "com.ibm.db2.jcc.DB2Driver";
            tableNotExistErrcode = -204;
            existPrimaryKeyErrcode = -803;
        } else if (dbms.equals("DB2_AS400")) {
            driver = "com.ibm.as400.access.AS400JDBCDriver";
            tableNotExistErrcode = -204;
            existPrimaryKeyErrcode = -803;
        } else if (dbms.equals("TIBERO")) {
            driver = "com.tmax.tibero.jdbc.TbDriver";
            tableNotExistErrcode = -8033;
            existPrimaryKeyErrcode = -10007;
        } else if (dbms.equals("EDB")) {
            driver = "com.edb.Driver";
        } else if(dbms.equals("CUBRID")) {
            driver = "cubrid.jdbc.driver.CUBRIDDriver";
            tableNotExistErrcode = -493;
            existPrimaryKeyErrcode = -670;
        } else if(dbms.equals("POSTGRES")) {
            driver = "org.postgresql.Driver";
            tableNotExistErrcode = 0;
        } else {
            throw new BizException("Not Support DBMS Type. TYPE [" + dbms + "]");
        }
    }

    /**
     * DuplexKey UUID, Updated 추출 UUID : 클라이언트가 가지고 있는 UUID, Updated : 현재 테이블이 가지고있는
     * UUID
     * 
     * @return
     * @throws SQLException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws UnsupportedEncodingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws BindException
     */
    public ClientStatusInfoVo selectUUIDAndUpdated() throws SQLException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, BindException {
        ArrayList<Object> parameters = new ArrayList<Object>();
        // Reads the duplex row for key BIZCLIENT.
        parameters.add("BIZCLIENT");

        List<Map<String, Object>> resultSet = executeQuery(selectUUIDAndUpdatedSql, parameters);
        return parsingClientStatusFromResultSet(resultSet);
    }

    /**
     * 클라이언트 현제 상태 Setting
     * 
     * @param result
     * @return
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws UnsupportedEncodingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws BindException
     */
    private ClientStatusInfoVo parsingClientStatusFromResultSet(List<Map<String, Object>> result) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, UnsupportedEncodingException, IllegalBlockSizeException, BadPaddingException, BindException {

        ClientStatusInfoVo clientStatus = new ClientStatusInfoVo();

        // More than two rows throws BindException. With one or two rows the last row's values win;
        // with none, the returned object keeps the defaults of a new ClientStatusInfoVo.
        if (result.size() > 2) {
            throw new BindException("More than two DuplexKeys");
        }

        for (Map<String, Object> row : result) {
            clientStatus.setUuid(getColumnStringValue(row.get(AlioDBDefine.UUID)));
            clientStatus.setUpdated(getColumnStringValue(row.get(AlioDBDefine.UPDATED)));
        }

        return clientStatus;
    }

    /**
     * 클라이언트 Updated 필드 변경
     * 
     * @param uuid
     * @return
     * @throws SQLException
     */
    public int updateClientUpdated(String uuid) throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // Bound order: key BIZCLIENT, then uuid; runs under the connection's auto-commit mode.
        parameter_value.add("BIZCLIENT");
        parameter_value.add(uuid);

        return executeUpdate(updateClientUpdatedSql, parameter_value, true);
    }

    /**
     * UUID 필드를 NONE 으로 초기화
     * 
     * @param uuid
     * @return
     * @throws SQLException
     */
    public int updateClientUUIDIsNone(String uuid) throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // Bound order: NONE, BIZCLIENT, uuid, matching the placeholder order of the generated
        // update.
        parameter_value.add("NONE");
        parameter_value.add("BIZCLIENT");
        parameter_value.add(uuid);

        return executeUpdate(updateClientUUIDIsNoneSql, parameter_value, true);
    }

    /**
     * uuid, updated 필드 변경
     * 
     * @param uuid
     * @return
     * @throws SQLException
     */
    public int updateUUIDAndUpdated(String uuid) throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // Bound order: uuid, BIZCLIENT, NONE; here NONE comes last, where updateClientUUIDIsNone
        // binds it first.
        parameter_value.add(uuid);
        parameter_value.add("BIZCLIENT");
        parameter_value.add("NONE");

        return executeUpdate(updateUUIDAndUpdatedSql, parameter_value, true);
    }

    /**
     * 첨부 파일을 추출함
     * 
     * @param attachments
     * @return
     * @throws SQLException
     */
    public ArrayList<AttachementVo> selectAttachments(String attachments) throws SQLException {
        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(attachments);

        List<Map<String, Object>> resultSet = executeQuery(selectAttachments, parameters);

        log.debug("selectAttachments : " + resultSet.size());

        ArrayList<AttachementVo> attachmentsList = null;

        // Returns null rather than an empty list when no row matches; each row's CONTENTS and TYPE
        // columns, read by fixed name, fill one AttachementVo.
        if (!resultSet.isEmpty()) {
            attachmentsList = new ArrayList<AttachementVo>();

            for (Map<String, Object> row : resultSet) {
                AttachementVo attachment = new AttachementVo();

                attachment.setContents(getColumnStringValue(row.get("CONTENTS")));
                attachment.setMimeType(getColumnStringValue(row.get("TYPE")));

                attachmentsList.add(attachment);
            }
        }

        return attachmentsList;
    }

    /**
     * Vendor code for a missing table, set by initDbDrvierAndErrcode; it is 0 for POSTGRES and -1
     * for EDB.
     */
    public int getTableNotExistErrcode() {
        return this.tableNotExistErrcode;
    }

    /**
     * Vendor code for a duplicate primary key, the one insertDuplexKey compares; it stays -1 for
     * EDB and POSTGRES.
     */
    public int getExistPrimaryKeyErrcode() {
        return this.existPrimaryKeyErrcode;
    }
}
