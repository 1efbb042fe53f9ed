/*
 * Reads, claims, updates, resends and archives message rows in the client's message, attachment,
 * RCS and duplex tables, on top of the DBAccess base class. The constructor builds every SQL
 * string once through AlioQueryMaker and resolves column names through AlioColumnMapper, so later
 * calls only bind parameters or replace bracketed placeholders such as [CMID_LIST] or [TABLE_NAME]
 * in those strings. A row is fetched and parsed into a MessageVo, claimed by updateFetchMsg,
 * marked by updateMessageStatusAtSuccess or AtFail, then updated by updateReport, which may also
 * write resend rows, and finally moved to backup tables by backupMsg. Methods that commit by hand
 * switch the shared connection off autocommit and restore it in a finally block.
 */
package com.evladex.alioclient.db;

import ch.qos.logback.classic.Logger;

import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.alioclient.vo.MtsAtColumnNameVo;
import com.evladex.alioclient.vo.MtsKaoDataVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.AlioCrypto;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.db.DBAccess;
import com.evladex.common.db.DBDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.ColumnVo;
import com.evladex.common.vo.ReportVo;
import com.evladex.common.vo.SendAckVo;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import oracle.jdbc.OraclePreparedStatement;

import org.joda.time.DateTime;

/**
 * Alio 전용 DBAccess 클래스
 */
public class AlioDBAccess extends DBAccess {

    /**
     * Translates logical column roles such as client message ID, request time or status into the
     * configured column names; every row lookup in this class goes through it, so parsing follows
     * the table layout chosen in configuration rather than fixed names.
     */
    private AlioColumnMapper columnsMapper;

    /**
     * Result codes for which no resend is made; isExcludeReOrderCode compares against this list
     * without regard to case, and it gates both server-side resend rows in
     * insertReOrderFinishedMsg and client resends in InsertMessageForClientResend.
     */
    private ArrayList<String> excludeReorderCode;

    //테이블 생성 쿼리
    private String createMessageTableSql = null; //메시지 테이블 생성 쿼리
    private String createBackupTableSql = null; //백업 테이블 생성 쿼리

    // 전송 쿼리
    private String selectMessageForSendingSql = null; //전송 메시지 조회 쿼리
    private String updateFetchMessageWithLiteralSql = null; //전송 메시지중 대상 <=> 발송으로 업데이트 하는 쿼리
    private String updateFetchMessageWithBindingSql = null; //전송 메시지중 대상 <=> 발송으로 업데이트 하는 바인딩 쿼리
    private String updateSuccessStatusForSendKakaoAndRcsMessageSql = null; //전송 성공 메시지 업데이트 쿼리(KAO & RCS)
    private String updateFailStatusForSendMessageSql = null; //전송 실패 메시지 업데이트 쿼리
    private String updateSuccessStatusForSendMessageSql = null; //전송 성공 메시지 업데이트 쿼리

    //결과업데이트 쿼리
    private String updateReportForSmsMmsSql = null; //SMS/MMS 결과 업데이트 쿼리
    private String updateReportForFaxSql = null; //팩스 결과 업데이트 쿼리
    private String updateReportForPhoneSql = null; //음성 결과 업데이트 쿼리
    private String updateReportForAtFtSql = null; //AT/FT 결과 업데이트 쿼리

    //재발송 쿼리
    private String insertReSendFinishedMessageSql = null; //SMS/MMS 재발송
    private String insertReSendFinishedForAtFtSql = null; //ATFT 재발송
    private String insertReSendFinishedForRcsSql = null; //RCS 재발송

    private String selectMessageForClientResendSql = null; //클라이언트 재발송 메시지 조회 쿼리
    private String insertAlioMessageForClientResendSmsMmsSql = null; //AlioSMS 테이블에 재발송 메시지 INSERT 쿼리(SMS/MMS)
    private String insertAlioMessageForClientResendKaoSql = null; //AlioSMS 테이블에 재발송 메시지 INSERT 쿼리(AT/FT)
    private String insertAlioMessageForClientResendRcsSql = null; //AlioSMS 테이블에 재발송 메시지 INSERT 쿼리(RCS)
    private String insertAlioMessageForClientResendNotSupportSql = null; //AlioSMS 테이블에 재발송 메시지 INSERT 쿼리(미지원 ERROR)
    private String insertOtherMessageForClientResendSql = null; //AlioSMS 테이블에 재발송 메시지 INSERT 쿼리(Custom Client ReSend)
    private String insertOtherMessageBySmsForClientResendSql = null; //AlioSMS 테이블에 SMS 재발송 메시지 INSERT 쿼리(Custom Client ReSend By Type)
    private String insertOtherMessageByMmsForClientResendSql = null; //AlioSMS 테이블에 MMS 재발송 메시지 INSERT 쿼리(Custom Client ReSend By Type)
    private String updateMessageStatusSql = null; //재발송대상 메시지 상태값 변경 쿼리

    //Backup 쿼리
    private String selectMessageForBackupSql = null; //전송완료 백업대상 메시지 조회
    private String insertMessageToBackupTableSql = null; //전송완료 백업대상 메시지 백업테이블로 INSERT
    private String deleteMessageFromMessageTableSql = null; //전송완료 백업대상 메시지 AlioSMS 테이블에서 삭제

    //모니터링 체크용 더미메시지 DB 적재 쿼리
    private String insertDummyMessageSql = null; //더미메시지 INSERT 쿼리

    //리포트 재요청 대상 쿼리
    private String selectMessageForRequestReportSql = null;

    //더미쿼리
    private String selectDualSql = null; //Alio Client DB 연결 테스트용 쿼리
    private String selectRcsDaulSql = null; //RCS Alio Client DB 연결 테스트용 쿼리

    //DUPLEX 테이블
    private String insertDuplexKeySql = null; //DUPLEX 테이블 INSERT 쿼리
    private String createDuplexTableSql = null; //DUPLEX 테이블 CREATE 쿼리

    private String updateFetchMessageWithSingleLiteralSql = null; //단건 업데이트 쿼리

    // 첨부파일 테이블
    private String createAttachmentsTable = null;
    private String createBackupAttachmentsTable = null;
    /**
     * Looks up one RCS row by its reference key; setRcs binds the trimmed key and uses only the
     * first row returned.
     */
    private String selectRcsMessageSql = null;

    private String createRcsTable = null;
    private String createBackupRcsTable = null;

    // 슈퍼서브
    private String insertRcsToBackupTableSql = null;
    private String deleteRcsFromMessageTableSql = null;

    /**
     * Type values that getCustomReOrderType returns for SMS-like and MMS-like resend types; they
     * start as the standard constants and are replaced from configuration only when
     * USE_CUSTOM_RE_SEND is true.
     */
    private int reMessageTypeForSMS = AlioDefine.MSG_TYPE_SMS;
    private int reMessageTypeForMMS = AlioDefine.MSG_TYPE_MMS;

    /**
     * Maps the upper-cased resend type to an action letter for the Kakao constants and types 9, 11
     * and 12 in InsertAlioMessageForClientResend. R, RS and RM all map to 'R', so the second
     * letter does not change the branch, only the extra value from getReTypeForClientResend.
     */
    Map<String, Character> clientKaoResendMap = null;
    /**
     * Same lookup for type-8 messages: the K, B and U families map to their first letter, SMS and
     * MMS to 'S' and 'M'. A key not listed here yields null, which
     * InsertAlioMessageForClientResend turns into the not-supported insert.
     */
    Map<String, Character> clientRcsResendMap = null;
    /**
     * Only the keys matter: attachmentBackupCondition tests get(...) != null, so the empty-string
     * values are never read. SMS is not a key, so a type-8 client resend to SMS does not hold back
     * attachment backup.
     */
    Map<String, String> clientRcsBackupMap = null;

    /**
     * These three queries are run by updateOldMessageAtFail, by selectMessageToPreSend and
     * selectMessageToWaitReport (which share the timeout select), and by
     * updateMessageStatusAtRequestReport respectively.
     */
    private String updateOldMessageAtFailSql = null;
    private String selectMessageToTimeoutSql = null;
    private String updateMessageStatusAtRequestReportSql = null;

    /**
     * Order matters: super stores the config that initQueryInfo and the column mapper read, and
     * the mapper is built before any query is used. The custom SMS and MMS resend types override
     * the defaults only when USE_CUSTOM_RE_SEND converts to true.
     */
    public AlioDBAccess(AlioConfig alioConfig, Logger log) throws JsonIOException, JsonSyntaxException, BizException, IOException, SQLException {
        super(alioConfig, log);
        this.columnsMapper = new AlioColumnMapper(alioConfig);
        initQueryInfo();
        this.excludeReorderCode = alioConfig.getEXCLUDE_REORDER_CODE();
        if (AlioUtil.toBoolean(alioConfig.getUSE_CUSTOM_RE_SEND())) {
            this.reMessageTypeForSMS = alioConfig.getCUSTOM_RE_MSG_TYPE_SMS();
            this.reMessageTypeForMMS = alioConfig.getCUSTOM_RE_MSG_TYPE_MMS();
        }
        initClientResendMap();
    }

    /**
     * Fills the three lookup maps used by client resend and backup decisions; the constructor
     * calls it last, so the maps are ready before any public method can run.
     */
    private void initClientResendMap() {
        this.clientKaoResendMap = new HashMap<String, Character>();
        this.clientKaoResendMap.put("SMS", 'S');
        this.clientKaoResendMap.put("MMS", 'M');
        this.clientKaoResendMap.put("R", 'R');
        this.clientKaoResendMap.put("RS", 'R');
        this.clientKaoResendMap.put("RM", 'R');

        this.clientRcsResendMap = new HashMap<String, Character>();
        this.clientRcsResendMap.put("SMS", 'S');
        this.clientRcsResendMap.put("MMS", 'M');

        this.clientRcsResendMap.put("K", 'K');
        this.clientRcsResendMap.put("KS", 'K');
        this.clientRcsResendMap.put("KM", 'K');

        this.clientRcsResendMap.put("B", 'B');
        this.clientRcsResendMap.put("BS", 'B');
        this.clientRcsResendMap.put("BM", 'B');

        this.clientRcsResendMap.put("U", 'U');
        this.clientRcsResendMap.put("US", 'U');
        this.clientRcsResendMap.put("UM", 'U');

        this.clientRcsBackupMap = new HashMap<String, String>();
        this.clientRcsBackupMap.put("MMS", "");

        this.clientRcsBackupMap.put("K", "");
        this.clientRcsBackupMap.put("KS", "");
        this.clientRcsBackupMap.put("KM", "");

        this.clientRcsBackupMap.put("B", "");
        this.clientRcsBackupMap.put("BS", "");
        this.clientRcsBackupMap.put("BM", "");

        this.clientRcsBackupMap.put("U", "");
        this.clientRcsBackupMap.put("US", "");
        this.clientRcsBackupMap.put("UM", "");
    }

    /**
    * 각 쿼리 정보를 초기화
    * @throws IOException
    */
    public void initQueryInfo() throws IOException {
        // A new query maker is built from the current config on every call, so calling
        // initQueryInfo again regenerates every SQL string, including those the base class fills
        // through initQueryInfo(queryMaker) just below.
        AlioQueryMaker queryMaker = new AlioQueryMaker(config);

        initQueryInfo(queryMaker);

        this.selectMessageForSendingSql = queryMaker.selectMessageForSending();

        this.updateFetchMessageWithBindingSql = queryMaker.updateFetchMessageWithBinding();
        this.updateFetchMessageWithLiteralSql = queryMaker.updateFetchMessageWithLiteral();

        this.updateSuccessStatusForSendKakaoAndRcsMessageSql = queryMaker.updateStatusForSendKakaoAndRcsMessage();
        this.updateSuccessStatusForSendMessageSql = queryMaker.updateStatusForSendMessage();
        this.updateFailStatusForSendMessageSql = queryMaker.updateStatusForSendFailMessage();

        this.updateReportForSmsMmsSql = queryMaker.updateReportForSmsMms();
        this.updateReportForFaxSql = queryMaker.updateReportForFax();
        this.updateReportForPhoneSql = queryMaker.updateReportForPhone();
        this.updateReportForAtFtSql = queryMaker.updateReportForAtFt();

        this.insertReSendFinishedMessageSql = queryMaker.insertReSendFinishedMessage();
        this.insertReSendFinishedForAtFtSql = queryMaker.insertReSendFinishedForAtFt();
        this.insertReSendFinishedForRcsSql = queryMaker.insertReSendFinishedForRcs();

        this.selectMessageForBackupSql = queryMaker.selectBackupMsgAL();
        this.insertMessageToBackupTableSql = queryMaker.insertMessageToBackupTable();
        this.deleteMessageFromMessageTableSql = queryMaker.deleteMessageFormMessageTable();

        // 슈퍼서브
        this.insertRcsToBackupTableSql = queryMaker.insertRcsToBackupTable();
        this.deleteRcsFromMessageTableSql = queryMaker.deleteRcsFormMessageTable();

        // The client-resend select reuses the sending query; selectMessageForReSending differs
        // from fetchSendMsgAL only by binding clientRepartReq instead of fetchInit.
        this.selectMessageForClientResendSql = queryMaker.selectMessageForSending();
        this.insertAlioMessageForClientResendSmsMmsSql = queryMaker.insertAlioMessageForClientResendSmsMms();
        this.insertAlioMessageForClientResendKaoSql = queryMaker.insertAlioMessageForClientResendKao();
        this.insertAlioMessageForClientResendRcsSql = queryMaker.insertAlioMessageForClientResendRcs();
        this.insertAlioMessageForClientResendNotSupportSql = queryMaker.insertAlioMessageForClientResendNotSupport();
        this.insertOtherMessageForClientResendSql = queryMaker.insertOtherMessageForClientResend();
        this.insertOtherMessageBySmsForClientResendSql = queryMaker.insertOtherMessageBySmsForClientResend();
        this.insertOtherMessageByMmsForClientResendSql = queryMaker.insertOtherMessageByMmsForClientResend();
        this.updateMessageStatusSql = queryMaker.updateMessageStatus();

        this.insertDummyMessageSql = queryMaker.insertDummyMessage();
        this.selectMessageForRequestReportSql = queryMaker.selectMessageToReRequestReport();

        // Connection checks for the message and RCS tables; selectDual chooses between these and
        // the base-class attachment check by comparing table names.
        this.selectDualSql = queryMaker.selectDual(config.getMSG_TABLE());
        this.selectRcsDaulSql = queryMaker.selectDual(config.getRCS_TABLE());

        //createMessageTableSql 생성
        this.createMessageTableSql = queryMaker.createTable(true);

        //createBackupTableSql 생성
        this.createBackupTableSql = queryMaker.createTable(false);

        // true builds the live-table variant and false the backup variant, the same convention as
        // createTable(true/false) above; the [TABLE_NAME] placeholder is filled later by the
        // create methods.
        this.createAttachmentsTable = queryMaker.createAttachmentsTable(true);
        this.createBackupAttachmentsTable = queryMaker.createAttachmentsTable(false);

        this.createRcsTable = queryMaker.createRcsTable(true);
        this.createBackupRcsTable = queryMaker.createRcsTable(false);

        this.selectRcsMessageSql = queryMaker.selectRcsMessage();

        //DUPLEX 테이블 쿼리 생성
        this.insertDuplexKeySql = queryMaker.insertDuplexKey();
        this.createDuplexTableSql = queryMaker.createDuplexTable();

        // Used once per message by the five-argument updateFetchMsgWithLiteral, which binds
        // status, ID and expected status for each row separately.
        this.updateFetchMessageWithSingleLiteralSql = queryMaker.updateFetchMessageWithSingleLiteral();

        this.updateOldMessageAtFailSql = queryMaker.updateOldMessageAtFail();
        this.selectMessageToTimeoutSql = queryMaker.selectMessageToTimeout();
        this.updateMessageStatusAtRequestReportSql = queryMaker.updateMessageStatusAtRequestReport();
    }

    /**
    * 지정한 DB에 한하여 DuplexKey를 INSERT
    * @param duplexKey
    * @throws SQLException
    */
    @Override
    public void insertDuplexKey(String duplexKey) throws SQLException {
        try {
            // The key and the literal NONE are bound in that order. A duplicate-key error,
            // recognised per database by existPrimaryKey, means the key is already stored and is
            // only logged; any other SQLException propagates to the caller.
            ArrayList<Object> parameters = new ArrayList<Object>();
            parameters.add(duplexKey);
            parameters.add("NONE");
            this.executeUpdate(insertDuplexKeySql, parameters, true);
            log.info("Insert DUPLEX_KEY [" + duplexKey + "]");
        } catch (SQLException e) {
            //키가 이미 존재하면 무시한다.
            if (existPrimaryKey(e)) {
                log.info("Already DuplexKey Exists.");
            } else {
                throw e;
            }
        }
    }

    /**
    * DB의 Connection이 Close 되었는지 상태를 반환
    * @return Connection close 여부
    */
    @Override
    public boolean isClosed() throws SQLException {
        return conn.isClosed();
    }

    /**
    * 지정한 테이블이 구성한 DB에 존재하지 않을 경우 True 반환
    * @param e
    * @return 테이블 존재유무 여부
    */
    @Override
    public boolean notExistTable(SQLException e) {
        // PostgreSQL and EDB report a missing table through SQLSTATE, compared ignoring case;
        // every other database is checked by its vendor error code. Both expected values come from
        // the base class.
        boolean result = false;
        if (config.getDBNAME().equals(DBDefine.DB_NAME_POSTGRES) || config.getDBNAME().equals(DBDefine.DB_NAME_EDB)) {
            if (this.tableNotExistSQLSTATE.equalsIgnoreCase(e.getSQLState())) {
                result = true;
            }
        } else {
            if (this.tableNotExistErrcode == e.getErrorCode()) {
                result = true;
            }
        }
        return result;
    }

    /**
    * Primary Key 존재에 대한 Error Code가 존재하는지 여부 반환
    * @param e
    * @return PrimaryKey 존재여부
    */
    @Override
    public boolean existPrimaryKey(SQLException e) {
        // Same split as notExistTable: SQLSTATE for PostgreSQL and EDB, vendor error code
        // elsewhere. updateReport and insertDuplexKey use the result to treat a duplicate insert
        // as already done instead of as a failure.
        boolean result = false;
        if (config.getDBNAME().equals(DBDefine.DB_NAME_POSTGRES) || config.getDBNAME().equals(DBDefine.DB_NAME_EDB)) {
            if (this.existPrimaryKeySQLSTATE.equalsIgnoreCase(e.getSQLState())) {
                result = true;
            }
        } else {
            if (this.existPrimaryKeyErrcode == e.getErrorCode()) {
                result = true;
            }
        }
        return result;
    }

    /**
    * 발송 대상 메시지를 DB에서 조회
    * @return 발송 대상 메시지 객체 리스트
    * @throws SQLException
    * @throws InvalidKeyException
    * @throws NoSuchAlgorithmException
    * @throws NoSuchPaddingException
    * @throws InvalidAlgorithmParameterException
    * @throws UnsupportedEncodingException
    * @throws IllegalBlockSizeException
    * @throws BadPaddingException
    */
    public List<MessageVo> fetchSendMsgAL()
        throws SQLException
        , InvalidKeyException
        , NoSuchAlgorithmException
        , NoSuchPaddingException
        , InvalidAlgorithmParameterException
        , UnsupportedEncodingException
        , IllegalBlockSizeException
        , BadPaddingException {
        // Binds fetchInit as the only parameter of the sending select; every returned row is
        // decrypted and turned into a MessageVo by parsingMessageFromResultSet.
        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(fetchInit);
        List<Map<String, Object>> resultSet = this.executeQuery(this.selectMessageForSendingSql, parameters);
        log.debug("FetchSendMsgAL : " + resultSet.size());
        return parsingMessageFromResultSet(resultSet);
    }


    /**
     * 전송대상 메시지를 조회한 결과 세트로 부터 VO Object로 파싱
     * @param result
     * @return MessageVo 객체 리스트
     * @throws SQLException
     */
    private List<MessageVo> parsingMessageFromResultSet(List<Map<String, Object>> result)
                    throws InvalidKeyException
                    , NoSuchAlgorithmException
                    , NoSuchPaddingException
                    , InvalidAlgorithmParameterException
                    , UnsupportedEncodingException
                    , IllegalBlockSizeException
                    , BadPaddingException
                    , SQLException {
        MessageVo message = null;
        String convRegTime = null;
        String convReqTime = null;
        List<MessageVo> messages = new ArrayList<MessageVo>();
        for (Map<String, Object> row : result) {

            // Decryption runs first because the column reads below must see plain text; the row
            // map is changed in place.
            apiDecryption(row);

            message = new MessageVo();

            convRegTime = this.getColumnStringValue(row.get(columnsMapper.getRegTime()));
            convReqTime = this.getColumnStringValue(row.get(columnsMapper.getReqTime()));
            log.debug("parsingMessageFromResultSet(convRegTime) : " + convRegTime);
            log.debug("parsingMessageFromResultSet(convReqTime) : " + convReqTime);

            // A stored time of 0 is replaced by the current time in yyyyMMddHHmmss, then converted
            // with the configured date format and finally turned into an epoch timestamp string
            // for setRegTime and setReqTime.
            convRegTime = "0".equalsIgnoreCase(convRegTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convRegTime;
            convReqTime = "0".equalsIgnoreCase(convReqTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convReqTime;

            convRegTime = AlioUtil.getDateFromDate(convRegTime, config.getDateFormat(), "yyyyMMddHHmmss");
            convReqTime = AlioUtil.getDateFromDate(convReqTime, config.getDateFormat(), "yyyyMMddHHmmss");

            message.setClientMsgId(this.getColumnStringValue(row.get(columnsMapper.getClientMsgId())));
            message.setServerMsgId(this.getColumnStringValue(row.get(columnsMapper.getServerMsgId())));
            message.setMsgType(AlioUtil.getDefinedMsgType(this.getColumnStringValue(row.get(columnsMapper.getMsgtype()))));
            message.setRegTime(String.valueOf(AlioUtil.getTimeStampFromDate(convRegTime)));
            message.setReqTime(String.valueOf(AlioUtil.getTimeStampFromDate(convReqTime)));
            // Phone numbers pass through AlioUtil.getOnlyNumber before they are stored on the
            // message; names and country code are copied as read.
            message.setRecvNumber(AlioUtil.getOnlyNumber(this.getColumnStringValue(row.get(columnsMapper.getRecvNumber()))));
            message.setRecvName(this.getColumnStringValue(row.get(columnsMapper.getRecvName())));
            message.setSendNumber(AlioUtil.getOnlyNumber(this.getColumnStringValue(row.get(columnsMapper.getSendNumber()))));
            message.setSendName(this.getColumnStringValue(row.get(columnsMapper.getSendName())));
            // The subject goes through removeLF while message bodies use replaceLF, so line breaks
            // in subjects and bodies are handled by different base-class helpers.
            message.setSubject(removeLF(this.getColumnStringValue(row.get(columnsMapper.getSubject()))));
            message.setMessage(replaceLF(this.getColumnStringValue(row.get(columnsMapper.getMessage()))));
            message.setCountryCode(this.getColumnStringValue(row.get(columnsMapper.getCountryCode())));

            message.setSenderKey(this.getColumnStringValue(row.get(columnsMapper.getSenderKey())));
            message.setTemplateCode(this.getColumnStringValue(row.get(columnsMapper.getTemplateCode())));
            message.setResponseMethod(this.getColumnStringValue(row.get(columnsMapper.getResponseMethod())));
            message.setTimeout(this.getColumnIntegerValue(row.get(columnsMapper.getTimeout())));
            message.setReType(this.getColumnStringValue(row.get(columnsMapper.getReType())));
            message.setReMessage(replaceLF(this.getColumnStringValue(row.get(columnsMapper.getReMessage()))));
            message.setRePart(this.getColumnStringValue(row.get(columnsMapper.getRePart())));
            // Flag columns use 1 for on; any other value, including an empty one, becomes N.
            // Example: SMS flag 1 gives Y, 0 gives N; the same rule applies to the SN and cover
            // flags.
            message.setSmsFlag(this.getColumnStringValue(row.get(columnsMapper.getSmsFlag())).equalsIgnoreCase("1") ? "Y" : "N");
            message.setSnFlag(this.getColumnStringValue(row.get(columnsMapper.getSnFlag())).equalsIgnoreCase("1") ? "Y" : "N");
            message.setRetryCnt(this.getColumnIntegerValue(row.get(columnsMapper.getRetryCnt())));
            message.setResellerCode(this.getColumnStringValue(row.get(columnsMapper.getResellerCode())));
            // In file-handling DB mode setAttachments runs one more select for each row that has
            // an attachment key, so parsing a batch may cost one extra query per row.
            this.setAttachments(message, row);
            message.setSnFileName(this.getColumnStringValue(row.get(columnsMapper.getSnFileName())));

            message.setClientIndexInfo(this.getColumnStringValue(row.get(columnsMapper.getClientIndexInfo())));
            message.setUserKey(this.getColumnStringValue(row.get(columnsMapper.getUserKey())));
            message.setAdFlag(this.getColumnStringValue(row.get(columnsMapper.getAdFlag())));
            message.setSendName(this.getColumnStringValue(row.get(columnsMapper.getSendName())));
            message.setRecvName(this.getColumnStringValue(row.get(columnsMapper.getRecvName())));
            message.setResultCode(this.getColumnStringValue(row.get(columnsMapper.getResultCode())));
            message.setCoverFlag(this.getColumnStringValue(row.get(columnsMapper.getCoverFlag())).equalsIgnoreCase("1") ? "Y" : "N");
            message.setReSendForNoFile(false);
            // The RCS lookup happens only when the configured RCS type key is present in
            // AlioDefine.msgType; setRcs returns at once for an empty key, so rows without an RCS
            // reference cost no query.
            if (AlioDefine.msgType.containsKey(this.config.getMSG_TYPE_RCS())) {
                message.setRcsRefkey(this.getColumnStringValue(row.get(columnsMapper.getRcsRefkey())));
                this.setRcs(message, this.getColumnStringValue(row.get(columnsMapper.getRcsRefkey())).trim());
            }

            // 기타정보 KAO 컬럼 매핑
            this.setExtraKaoColumn(message, row);
            messages.add(message);
            log.debug("ParsingMessageFromResultSet : " + message.toString());
        }
        return messages;
    }

    /**
     * API 방식 암호화 데이터 DB 조회시 복호화
     * @param row
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchAlgorithmException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     */
    private void apiDecryption(Map<String, Object> row)
                    throws UnsupportedEncodingException
                    , NoSuchPaddingException
                    , InvalidAlgorithmParameterException
                    , NoSuchAlgorithmException
                    , IllegalBlockSizeException
                    , BadPaddingException
                    , InvalidKeyException {
        // Runs only when API decryption is on and isDataDecryption accepts the row; each
        // configured field with a non-empty value is decoded with decryptKey and ENCRYPT_CHARSET,
        // and empty fields are left as they are.
        if (this.useApiDecryption && isDataDecryption(row)) {
            for (String field : this.config.getDBDataDecryptionFields()) {
                String value = this.getColumnStringValue(row.get(field));
                if (!value.isEmpty()) {

                    byte[] iv = new byte[16];
                    // 앞 24바이트에서 IV를 구한 뒤 나머지를 복호화한다.
                    if (this.config.getUSE_ENCRYPTION_VALIDATION()) {

                        byte[] bytes = value.getBytes(AlioDefine.SYSTEM_CHARSET);

                        // With validation on, a value longer than 24 bytes is split: the first 24
                        // bytes go to AlioCrypto.getIv and the remainder is decoded. A value of 24
                        // bytes or fewer is decoded whole with the IV array created above.
                        if (bytes.length > 24) {

                            byte[] temp = new byte[24];
                            System.arraycopy(bytes, 0, temp, 0, 24);

                            iv = AlioCrypto.getIv(temp);

                            value = new String(bytes, 24, bytes.length - 24);
                        }
                    }

                    // The decoded text is put back under the same field name, so the later column
                    // reads in parsingMessageFromResultSet and setRcs get plain text.
                    String decryptValue = AlioCrypto.AES_Decode(this.decryptKey, value, iv, this.config.getENCRYPT_CHARSET());
                    row.remove(row.get(field));
                    row.put(field, decryptValue);
                }
            }
        }
    }

    /**
     * Alio Client DB 구성 > 기타정보 KAO 매핑 INSERT
     * @param message AlioClient MessageVO
     * @param row Alio Client DB 조회 결과 java.util.Map
     */
    private void setExtraKaoColumn(MessageVo message, Map<String, Object> row) {

        // ===================================== 일반 COMMON 컬럼
        Map<String, ExtraColumnVo> kaoCommonColumn = new HashMap<String, ExtraColumnVo>();
        // Each extra column is keyed by its description and carries the row value plus its
        // telegram key; the common, AT and FT maps are built the same way and all three are set on
        // the message even when empty.
        for (ColumnVo column : columnsMapper.getExtraKaoCommonColumns().values()) {
            kaoCommonColumn.put(column.getDescription(),
                            new ExtraColumnVo(this.getColumnStringValue(row.get(column.getName()))
                                            , this.getColumnStringValue(column.getTelegramKey())));
        }
        message.setExtraKaoCommon(kaoCommonColumn);

        // ===================================== AT 컬럼
        Map<String, ExtraColumnVo> kaoAtColumn = new HashMap<String, ExtraColumnVo>();
        for (ColumnVo column : columnsMapper.getExtraKaoAtColumns().values()) {
            kaoAtColumn.put(column.getDescription(),
                            new ExtraColumnVo(this.getColumnStringValue(row.get(column.getName()))
                                            , this.getColumnStringValue(column.getTelegramKey())));
        }
        message.setExtraAt(kaoAtColumn);

        // ===================================== FT 컬럼
        Map<String, ExtraColumnVo> kaoFtColumn = new HashMap<String, ExtraColumnVo>();
        for (ColumnVo column : columnsMapper.getExtraKaoFtColumns().values()) {
            kaoFtColumn.put(column.getDescription(),
                            new ExtraColumnVo(this.getColumnStringValue(row.get(column.getName()))
                                            , this.getColumnStringValue(column.getTelegramKey())));
        }
        message.setExtraFt(kaoFtColumn);
    }



    /**
     * Chooses the attachment source by file-handling mode. The raw attachment column is trimmed
     * and saved as the attachment key in every mode, which is what backupMsg later uses to move
     * attachment rows.
     */
    private void setAttachments(MessageVo message, Map<String, Object> row) throws SQLException {

        String attachment = this.getColumnStringValue(row.get(columnsMapper.getAttachments())).trim();
        List<AttachementVo> attachments = new ArrayList<AttachementVo>();

        // Mode 3 ignores the attachment column and packs the seven MTS columns into a single
        // attachment tagged JSON; when all of them are empty no attachment is added.
        if (3 == this.config.getFileHandlingMode()) {
            MtsAtColumnNameVo mtsAtColumnNameVo = columnsMapper.getMtsAtColumnNameVo();

            MtsKaoDataVo mtsKaoDataVo = new MtsKaoDataVo();
            mtsKaoDataVo.setTranButton(this.getColumnStringValue(row.get(mtsAtColumnNameVo.getTranButton())));
            mtsKaoDataVo.setTranTitle(this.getColumnStringValue(row.get(mtsAtColumnNameVo.getTranTitle())));
            mtsKaoDataVo.setTranSupplement(this.getColumnStringValue(row.get(mtsAtColumnNameVo.getTranSupplement())));
            mtsKaoDataVo.setTranPrice(this.getColumnIntegerValue(row.get(mtsAtColumnNameVo.getTranPrice())));
            mtsKaoDataVo.setTranCurrency(this.getColumnStringValue(row.get(mtsAtColumnNameVo.getTranCurrency())));
            mtsKaoDataVo.setTranHeader(this.getColumnStringValue(row.get(mtsAtColumnNameVo.getTranHeader())));
            mtsKaoDataVo.setTranAttachment(this.getColumnStringValue(row.get(mtsAtColumnNameVo.getTranAttachment())));

            //MTS 발송대상 >> 첨부한 항목이 없으면 Json형태로 변환 방지
            if (!mtsKaoDataVo.isEmpty()) {
                AttachementVo attached = new AttachementVo();

                attached.setMimeType("JSON");
                attached.setMtsKaoDataVo(mtsKaoDataVo);

                attachments.add(attached);
            }

        }
        //첨부파일 테이블 사용
        else if (AlioDefine.FILE_HANDLING_METHOD_DB == this.config.getFileHandlingMode()) {
            //첨부파일 KEY로 첨부파일 리스트 조회
            if (!attachment.isEmpty()) {
                // Only a non-empty key runs selectAttachments from the base class; an empty key
                // leaves the list empty.
                attachments = this.selectAttachments(attachment);
            }
        } else {
            ArrayList<String> fileList = new ArrayList<String>();
            // This mode reads five fixed path columns by literal name, not through the column
            // mapper; empty paths are skipped by the loop below.
            if (AlioDefine.FILE_HANDLING_METHOD_LG == this.config.getFileHandlingMode()) {
                fileList.add(this.getColumnStringValue(row.get("FILE_PATH1")));
                fileList.add(this.getColumnStringValue(row.get("FILE_PATH2")));
                fileList.add(this.getColumnStringValue(row.get("FILE_PATH3")));
                fileList.add(this.getColumnStringValue(row.get("FILE_PATH4")));
                fileList.add(this.getColumnStringValue(row.get("FILE_PATH5")));
            } else {
                //첨부파일 경로정보를 '|'로 분리
                StringTokenizer st = new StringTokenizer(attachment, "|");
                // Example: a.jpg||b.gif yields two entries, because StringTokenizer does not
                // return empty tokens between separators; an empty column yields none.
                while (st.hasMoreTokens()) {
                    fileList.add(st.nextToken());
                }
            }

            for (String file : fileList) {
                if (file.isEmpty()) continue;
                AttachementVo attached = new AttachementVo();
                attached.setContents(file);
                // Entries matching AlioUtil.isHttpPattern are tagged HTTP and all others FILE; the
                // contents keep the path exactly as read.
                if (AlioUtil.isHttpPattern(file)) {
                    attached.setMimeType("HTTP");
                } else {
                    attached.setMimeType("FILE");
                }
                attachments.add(attached);
            }

        }
        message.setAttachmentKey(attachment);
        message.setAttachements(attachments);
    }

    private void setRcs(MessageVo message, String rcsRefkey) throws SQLException
                    , NoSuchPaddingException
                    , InvalidKeyException
                    , UnsupportedEncodingException
                    , IllegalBlockSizeException
                    , BadPaddingException
                    , NoSuchAlgorithmException
                    , InvalidAlgorithmParameterException {
        // An empty reference key means no RCS data; the method returns before any query is run.
        if (rcsRefkey.isEmpty()) return;

        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(rcsRefkey);
        List<Map<String, Object>> resultSet = this.executeQuery(this.selectRcsMessageSql, parameters);

        if (!resultSet.isEmpty()) {
            // Only the first matching row is used, and it is decrypted like the message row; when
            // nothing matches, the message's RCS map is left unset.
            Map<String, Object> row = resultSet.get(0);
            Map<String, ExtraColumnVo> rcs = new HashMap<String, ExtraColumnVo>();

            apiDecryption(row);

            for (ColumnVo column : columnsMapper.getRcsColumns().values()) {
                rcs.put(column.getDescription(),
                                new ExtraColumnVo(this.getColumnStringValue(row.get(column.getName()))
                                                , this.getColumnStringValue(column.getTelegramKey())));
            }
            message.setRcs(rcs);
        }
    }

    /**
     * 전송 대상 데이터 일괄업데이트(전송대상 >> 발송) 처리
     * @param msglist
     * @return
     */
    public int updateFetchMsg(List<MessageVo> msglist, Object updateStatus, Object conditionStatus)
            throws SQLException {

        // Picks one of three update paths: Oracle driver batching, JDBC batching, or a single
        // statement with the IDs written into it. Each returns how many rows moved from
        // conditionStatus to updateStatus.
        if (config.getUseFetchUpdateWithBinding()) {

            log.debug("GetUseFetchUpdateWithBinding : " + config.getUseFetchUpdateWithBinding());
            if (config.getUseOraclePrepardStatement()) {
                log.debug("getUseOraclePrepardStatement : " + config.getUseOraclePrepardStatement());
                return this.updateFetchMsgWithBindingForOracle(msglist, updateStatus, conditionStatus);
            } else {
                return this.updateFetchMsgWithBinding(msglist, updateStatus, conditionStatus);
            }
        } else {
            return this.updateFetchMsgWithLiteral(msglist, updateStatus, conditionStatus);
        }
    }


    /**
     * 하나의 트랙잭션으로 리스트 내에 전송대상 메시지를 ORACLE DB에서 일괄업데이트 처리 (전송대상 >> 발송)
     * @param messages 전송 대상 메시지 리스트
     * @param updateStatus 변경 상태값
     * @param conditionStatus 비교 상태값
     * @return Update 실행 결과
     * @throws SQLException
     */
    private int updateFetchMsgWithBindingForOracle(List<MessageVo> messages, Object updateStatus, Object conditionStatus)
                    throws SQLException {

        // Marks the start time on dbTimeoutCheckJob before touching the connection; the finally
        // block clears its start flag whether the update commits or fails.
        this.dbTimeoutCheckJob.setStartTime(new DateTime());

        MessageVo message = null;
        int updateCount = 0;
        PreparedStatement pstmt = null;

        try {
            // Manual commit makes every row one transaction: any SQLException rolls back all rows
            // and is rethrown with the query text, SQLSTATE and error code copied.
            conn.setAutoCommit(false);

            pstmt = conn.prepareStatement(this.updateFetchMessageWithBindingSql);
            log.debug("UpdateFetchMsgWithBindingForOracle : 0");
            ((OraclePreparedStatement) pstmt).setExecuteBatch(this.executeBatchUnitCount);
            log.debug("UpdateFetchMsgWithBindingForOracle : 1");
            for (int i = 0; i < messages.size(); i++) {
                message = messages.get(i);
                // Placeholders are new status, client message ID, expected current status, in that
                // order; every binding and single-literal path in this class uses the same order.
                pstmt.setObject(1, updateStatus);
                pstmt.setString(2, message.getClientMsgId());
                pstmt.setObject(3, conditionStatus);

                updateCount += pstmt.executeUpdate();
            }

            log.debug("UpdateFetchMsgWithBindingForOracle : 2");

            updateCount += ((OraclePreparedStatement) pstmt).sendBatch();

            conn.commit();

        } catch (SQLException e) {
            this.conn.rollback();
            StringBuilder sb = new StringBuilder();
            throw new SQLException(sb.append("Failed to Execute a Query. \r\n")
                                    .append(" MESSAGE : ").append(e.getMessage()).append(" SQLSTATE : ").append(e.getSQLState()).append("\r\n")
                                    .append(" ERRORCODE : ").append(e.getErrorCode()).append("\r\n")
                                    .append(" QUERY : ").append(this.updateFetchMessageWithBindingSql).toString(),
                            e.getSQLState(), e.getErrorCode());
        } finally {
            this.dbTimeoutCheckJob.setStart_flag(false);
            if (pstmt != null) {
                pstmt.close();
            }

            // Autocommit is restored after the statement is closed, so later single-statement
            // calls on the shared connection commit on their own again.
            conn.setAutoCommit(true);

            log.debug("UpdateFetchMsgWithBindingForOracle : 3");
        }

        log.debug("UpdateFetchMsgWithBindingForOracle, UpdateCount : " + updateCount);

        return updateCount;
    }

    /**
     * 하나의 트랙잭션으로 리스트 내에 전송대상 메시지를 DB에서 일괄업데이트 처리 (전송대상 >> 발송)
     * @param msglist
     * @return
     */
    private int updateFetchMsgWithBinding(List<MessageVo> msglist, Object updateStatus, Object conditionStatus)
            throws SQLException {
        this.dbTimeoutCheckJob.setStartTime(new DateTime());
        MessageVo enty = null;
        int update_cnt = 0;
        PreparedStatement pstmt = null;

        try {
            conn.setAutoCommit(false);

            pstmt = conn.prepareStatement(this.updateFetchMessageWithBindingSql);

            for (int i = 0; i < msglist.size(); i++) {

                enty = msglist.get(i);

                pstmt.setObject(1, updateStatus);
                pstmt.setString(2, enty.getClientMsgId());
                pstmt.setObject(3, conditionStatus);
                // Rows are flushed every executeBatchUnitCount entries. Example: 250 messages with
                // a unit of 100 flush after rows 100 and 200, and the final executeBatch sends the
                // last 50; an empty list runs only the final empty batch.
                pstmt.addBatch();
                if ((i + 1) % this.executeBatchUnitCount == 0) {
                    update_cnt += this.getUpdateCount(pstmt.executeBatch());
                }

            }
            update_cnt += this.getUpdateCount(pstmt.executeBatch());

            conn.commit();

        } catch (SQLException e) {
            this.conn.rollback();
            StringBuilder sb = new StringBuilder();
            throw new SQLException(sb.append("Failed to Execute a Query. \r\n")
                                    .append(" MESSAGE : ").append(e.getMessage()).append(" SQLSTATE : ").append(e.getSQLState()).append("\r\n")
                                    .append(" ERRORCODE : ").append(e.getErrorCode()).append("\r\n")
                                    .append(" QUERY : ").append(this.updateFetchMessageWithBindingSql).toString(),
                            e.getSQLState(), e.getErrorCode());
        } finally {
            this.dbTimeoutCheckJob.setStart_flag(false);
            if (pstmt != null) {
                pstmt.close();
            }

            conn.setAutoCommit(true);

        }

        return update_cnt;
    }

    /**
     * 리스트 내에 전송대상 메시지를 CMID 목록 리터럴 쿼리로 일괄업데이트 처리 (전송대상 >> 발송)
     * @param msglist
     * @return
     */
    private int updateFetchMsgWithLiteral(List<MessageVo> msglist, Object updateStatus, Object conditionStatus)
                    throws SQLException {
        // IDs are written into the SQL as quoted literals with every single quote doubled.
        // Example: IDs A1 and O'K give 'A1', 'O''K', which replaces [CMID_LIST]; only the two
        // statuses are bound. An empty list replaces the placeholder with nothing.
        StringBuffer cmidList = new StringBuffer();

        for (MessageVo message : msglist) {
            if (cmidList.length() == 0) {
                cmidList.append("'").append(message.getClientMsgId().replace("'", "''")).append("'");
            } else {
                cmidList.append(", '").append(message.getClientMsgId().replace("'", "''")).append("'");
            }
        }

        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(updateStatus);
        parameters.add(conditionStatus);

        String query = this.updateFetchMessageWithLiteralSql;
        query = query.replace("[CMID_LIST]", cmidList.toString());

        return this.executeUpdate(query, parameters, false);

    }



    /**
     * 리스트 내에 전송대상 메시지를 DB에서 일괄업데이트 처리 (전송대상 >> 발송)
     * executeUpdate 결과를 배열형태로 반환
     * @param msglist
     * @return
     */
    public int updateFetchMsg(List<MessageVo> msglist, Object updateStatus, Object conditionStatus
                    , DateTime updatedTime, int[] msgResultArr)
        throws SQLException {

        // This overload also records per-message results in msgResultArr. With DUPLEX_OPTION on,
        // the Oracle setting is bypassed for the per-row literal path; with it off, the Oracle
        // path runs and msgResultArr is left untouched.
        if (config.getUseFetchUpdateWithBinding()) {

            log.debug("GetUseFetchUpdateWithBinding : " + config.getUseFetchUpdateWithBinding());
            if (config.getUseOraclePrepardStatement()) {
                log.debug("getUseOraclePrepardStatement : " + config.getUseOraclePrepardStatement());
                if (this.config.getDUPLEX_OPTION()) {
                    return this.updateFetchMsgWithLiteral(msglist, updateStatus, conditionStatus
                                    , updatedTime, msgResultArr);
                }
                return this.updateFetchMsgWithBindingForOracle(msglist, updateStatus, conditionStatus);
            } else {
                return this.updateFetchMsgWithBinding(msglist, updateStatus, conditionStatus
                                , updatedTime, msgResultArr);
            }
        } else {
            return this.updateFetchMsgWithLiteral(msglist, updateStatus, conditionStatus
                            , updatedTime, msgResultArr);
        }
    }

    /**
     * 리스트 내에 전송대상 메시지를 DB에서 일괄업데이트 처리 (전송대상 >> 발송)
     * executeUpdate 결과를 배열형태로 반환
     * @param msglist
     * @return
     */
    private int updateFetchMsgWithBinding(List<MessageVo> msglist, Object updateStatus, Object conditionStatus
                    , DateTime updatedTime, int[] msgResultArr)
        throws SQLException {

        this.dbTimeoutCheckJob.setStartTime(new DateTime());

        int update_cnt = 0;
        PreparedStatement pstmt = null;

        // pos marks where the next batch's results go in msgResultArr, which must have at least
        // one slot for each message processed.
        int pos = 0;

        try {
            conn.setAutoCommit(false);

            pstmt = conn.prepareStatement(this.updateFetchMessageWithBindingSql);

            for (int i = 0; i < msglist.size(); i++) {

                // DUPLEX 사용시 제한시간이 지나면 중단
                if (this.config.getDUPLEX_OPTION()
                                && AlioUtil.timeOut(updatedTime, this.duplexTimeout)) {
                    break;
                }

                MessageVo enty = msglist.get(i);

                pstmt.setObject(1, updateStatus);
                pstmt.setString(2, enty.getClientMsgId());
                pstmt.setObject(3, conditionStatus);

                pstmt.addBatch();
                if ((i + 1) % this.executeBatchUnitCount == 0) {
                    int[] batchArr = pstmt.executeBatch();
                    update_cnt += this.getUpdateCount(batchArr);
                    // Each batch's result array is copied into msgResultArr at pos, so slot i ends
                    // up holding the driver's result for msglist element i.
                    System.arraycopy(batchArr, 0, msgResultArr, pos, batchArr.length);
                    pos += batchArr.length;
                }

            }
            int[] batchArr = pstmt.executeBatch();
            update_cnt += this.getUpdateCount(batchArr);
            System.arraycopy(batchArr, 0, msgResultArr, pos, batchArr.length);

            conn.commit();

        } catch (SQLException e) {
            this.conn.rollback();
            StringBuilder sb = new StringBuilder();
            throw new SQLException(sb.append("Failed to Execute a Query. \r\n")
                                    .append(" MESSAGE : ").append(e.getMessage()).append(" SQLSTATE : ").append(e.getSQLState()).append("\r\n")
                                    .append(" ERRORCODE : ").append(e.getErrorCode()).append("\r\n")
                                    .append(" QUERY : ").append(this.updateFetchMessageWithBindingSql).toString(),
                            e.getSQLState(), e.getErrorCode());
        } finally {
            this.dbTimeoutCheckJob.setStart_flag(false);
            if (pstmt != null) {
                pstmt.close();
            }

            conn.setAutoCommit(true);
        }

        return update_cnt;
    }

    /**
     * 리스트 내에 전송대상 메시지를 DB에서 건별로 업데이트 처리 (전송대상 >> 발송)
     * executeUpdate 결과를 배열형태로 반환
     * @param msglist
     * @return
     */
    private int updateFetchMsgWithLiteral(List<MessageVo> msglist, Object updateStatus, Object conditionStatus
                    , DateTime updatedTime, int[] msgResultArr)
        throws SQLException {
        int update_cnt = 0;
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        for (int i = 0; i < msglist.size(); i++) {

            // DUPLEX 사용시 제한시간이 지나면 중단
            if (this.config.getDUPLEX_OPTION()
                            && AlioUtil.timeOut(updatedTime, this.duplexTimeout)) {
                break;
            }

            MessageVo message = msglist.get(i);
            parameter_value.add(updateStatus);
            parameter_value.add(message.getClientMsgId());
            parameter_value.add(conditionStatus);

            msgResultArr[i] = this.executeUpdate(this.updateFetchMessageWithSingleLiteralSql, parameter_value, true);
            update_cnt += msgResultArr[i];

            // Cleared after each call so the next message is bound with exactly its own three
            // values.
            parameter_value.clear();

        }

        return update_cnt;
    }

    /**
     * 전송성공 시 메시지 상태값, 메시지 고유번호, MH서버 고유번호등을 업데이트
     * @param message
     * @param ack
     */
    public void updateMessageStatusAtSuccess(MessageVo message, SendAckVo ack) throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        String query = null;

        // Types 6, 7, 8, 9, 11 and 12 use the Kakao/RCS query, which also stores the ack's resend flag.
        // Its parameter order differs from the plain query.
        if (message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK || message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK || message.getMsgType() == 9 || message.getMsgType() == 8 || message.getMsgType() == 11 || message.getMsgType() == 12) {
            query = this.updateSuccessStatusForSendKakaoAndRcsMessageSql;
            // Bound order for this query: server message ID from the ack, message status, ack
            // resend flag, client message ID.
            parameter_value.add(ack.getMsgId());
            parameter_value.add(message.getStatus());
            parameter_value.add(ack.getResendFlag());
            parameter_value.add(message.getClientMsgId());
        } else {
            query = this.updateSuccessStatusForSendMessageSql;
            // Bound order for the plain query: server message ID, message status, client message
            // ID.
            parameter_value.add(ack.getMsgId());
            parameter_value.add(message.getStatus());
            parameter_value.add(message.getClientMsgId());
        }

        this.executeUpdate(query, parameter_value, false);
        log.info("Update a Message Status At Success. CMSGID [" + message.getClientMsgId() + "]");
    }

    /**
     * 전송실패 시 메시지 상태값, 결과코드 등을 업데이트
     * @param message
     * @param result
     */
    public void updateMessageStatusAtFail(MessageVo message, String result)
        throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();

        parameter_value.add(message.getStatus());
        // When result-code mapping is Y (any case), the code is translated through
        // config.findResultMappingCode before it is stored; otherwise the raw result is written.
        // Bound order is status, result code, client ID.
        if ("Y".equalsIgnoreCase(config.getUseResultCodeMapping())) {
            parameter_value.add(config.findResultMappingCode(result));
        } else {
            parameter_value.add(result);
        }
        parameter_value.add(message.getClientMsgId());

        this.executeUpdate(this.updateFailStatusForSendMessageSql, parameter_value, false);
        log.info("Update a Message Status At Failure. CMSGID [" + message.getClientMsgId() + "]");
    }

    /**
     * 메시지 전송결과를 업데이트
     * @param report
     * @return
     */
    public int updateReport(ReportVo report) throws SQLException {

        // Bound order is message ID, result, any device-specific values, status, formatted report
        // time, optional line info and media, then client message ID; the device decides both the
        // statement and the number of middle values.
        ArrayList<Object> parameter_value = new ArrayList<Object>();
        String statement = null;
        String device = report.getDevice();

        //정상처리 코드 처리하기 위한 선언
        Object status = sendCompleted;

        int updateCount = 0;

        try {
            conn.setAutoCommit(false);

            parameter_value.add(report.getMsgid());
            parameter_value.add(report.getResult());

            // SMS and MMS add WAP info, FAX adds the page count, PHONE adds usetime and snresult
            // as integers; a non-numeric value throws NumberFormatException, which the catch below
            // does not handle, though finally still restores autocommit.
            if (device.equalsIgnoreCase("SMS") || device.equalsIgnoreCase("MMS")) {
                statement = this.updateReportForSmsMmsSql;
                parameter_value.add(report.getWapinfo());
            } else if (device.equalsIgnoreCase("FAX")) {
                statement = this.updateReportForFaxSql;
                parameter_value.add(Integer.parseInt(report.getPages()));
            } else if (device.equalsIgnoreCase("PHONE")) {
                parameter_value.add(Integer.parseInt(report.getUsetime()));
                parameter_value.add(Integer.parseInt(report.getSnresult()));
                statement = this.updateReportForPhoneSql;
            } else if (device.equalsIgnoreCase("AT") || device.equalsIgnoreCase("FT")) {
                // AT and FT add no device value, but getReorderStatus may insert resend rows
                // inside this same transaction and returns the status to store.
                statement = this.updateReportForAtFtSql;
                status = this.getReorderStatus(report);
            } else if (device.equalsIgnoreCase("RCS")) {
                // RCS reuses the SMS/MMS statement; a WAP info of KAO is stored as an empty
                // string, and the status again comes from getReorderStatus.
                statement = this.updateReportForSmsMmsSql;
                parameter_value.add("KAO".equalsIgnoreCase(report.getWapinfo()) ? "" : report.getWapinfo());
                status = this.getReorderStatus(report);
            } else {
                // Unknown devices return 0 without running a statement; the finally block still
                // restores autocommit.
                log.info("Not Defined Message Type. DEVICE [" + device + "] CMID [ " + report.getCmsgid() + " ].");
                return updateCount;
            }

            parameter_value.add(status);
            parameter_value.add(AlioUtil.getDateFromDate(report.getUnixtime(), this.config.getDateFormat()));

            // Line info and media are appended only when their options are on, so these settings
            // change how many values are bound.
            if ("Y".equalsIgnoreCase(config.getETC_INFO_USE())) {
                parameter_value.add(report.getLineInfo());
            }

            if (this.config.getMEDIA_USE()) {
                parameter_value.add(report.getMedia());
            }

            parameter_value.add(report.getCmsgid());

            updateCount = this.executeUpdate(statement, parameter_value, true);

            conn.commit();

            log.info("Update a Report." + report.toString());
        } catch (SQLException e) {
            // On failure the whole report is rolled back, including any resend rows inserted by
            // getReorderStatus. A duplicate-key error counts as an already stored report and
            // returns 0; any other error is rethrown with the query details.
            this.conn.rollback();
            if (existPrimaryKey(e)) {
                log.info("Already Report Exists.");
                updateCount = 0;
            } else {
                StringBuilder sb = new StringBuilder();
                throw new SQLException(sb.append("Failed to Execute a Query. \r\n")
                                        .append(" MESSAGE : ").append(e.getMessage()).append(" SQLSTATE : ").append(e.getSQLState()).append("\r\n")
                                        .append(" ERRORCODE : ").append(e.getErrorCode()).append("\r\n")
                                        .append(" QUERY : ").append(statement).toString(),
                                e.getSQLState(), e.getErrorCode());
            }
        } finally {
            conn.setAutoCommit(true);
        }

        return updateCount;
    }

    /**
     * 재발송 대상의 상태값 반환
     * @param report
     * @return
     * @throws SQLException
     */
    private Object getReorderStatus(ReportVo report) throws SQLException {

        //정상처리 코드 처리하기 위한 선언
        Object status = sendCompleted;

        // Resend work happens only when the report's resend flag is present, is not N and the
        // result code is not excluded. Then retry flag S inserts server resend rows and keeps
        // sendCompleted, C returns clientRepartReq for a later client resend, and anything else
        // returns notDefineRepartReq.
        if (report.getResendflag() != null && !"N".equalsIgnoreCase(report.getResendflag().trim()) && !isExcludeReOrderCode(report.getResult())) {
            if ("S".equalsIgnoreCase(report.getRetryflag().trim())) {
                this.insertReOrderFinishedMsg(report);
            } else if ("C".equalsIgnoreCase(report.getRetryflag().trim())) {
                status = clientRepartReq;
            } else {
                status = notDefineRepartReq;
            }
        }

        return status;
    }

    /**
     * SI별 재발송 제외코드를 필터링한다.
     * @param resultCode
     * @return
     */
    private boolean isExcludeReOrderCode(String resultCode) {

        boolean isExclude = false;

        // Case-insensitive linear scan; a null result code matches nothing, since
        // equalsIgnoreCase(null) returns false.
        for (String code : this.excludeReorderCode) {
            if (code.equalsIgnoreCase(resultCode)) {
                isExclude = true;
                break;
            }
        }

        return isExclude;
    }


    /**
     * SI별 재발송건수를 결정하여 DB에 INSERT
     * @param report
     * @throws SQLException
     */
    private void insertReOrderFinishedMsg(ReportVo report) throws SQLException {
        //재발송은 최대 2회까지 처리한다.
        int resendLength = report.getResendflag().trim().length() > 2 ? 2 : report.getResendflag().trim().length();


        // Example: resend flag KS gives two passes; KSM is capped at two, so its M is never
        // handled; a single letter gives one pass.
        String resendflag = report.getResendflag().trim().toUpperCase();

        for (int i = 0; i < resendLength; i++) {

            String query = null;
            String resultCode = null;
            String resendReportTime = "0";

            //재발송 건은 cmid를 구별하기 위해 RE_ prefix를 붙인다
            String msgid = (i == 0 ? report.getMsgid() : "RE_" + report.getMsgid());
            // The first pass keeps the server message ID and, when a second pass follows, sets
            // umid to RE_ plus that ID; the second pass uses RE_ plus the ID and an empty umid.
            // Example for ID 123 and flag KS: row 123 with umid RE_123, then row RE_123 with an
            // empty umid.
            String umid = (resendLength == 2 && i == 0 ? "RE_" + report.getMsgid() : "");
            String telInfo = null;
            char resend = resendflag.charAt(i);

            switch (resend) {
            // Letters B, I, K and W use the AT/FT insert with the Kakao result and time; M and S
            // use the SMS/MMS insert with the telecom result and time; R uses the RCS insert. Any
            // other letter returns from the whole method, skipping later passes.
            case 'B':
            case 'I':
            case 'K':
            case 'W':
                query = this.insertReSendFinishedForAtFtSql;
                telInfo = "KAO";
                resultCode = report.getKaoResult();
                // Each branch falls back to the report's unix time when its own time field is
                // empty.
                resendReportTime = (report.getKaoTime().isEmpty() ? report.getUnixtime() : report.getKaoTime());
                break;
            case 'M':
            case 'S':
                query = this.insertReSendFinishedMessageSql;
                telInfo = report.getWapinfo();
                resultCode = report.getTelres();
                resendReportTime = (report.getTeltime().isEmpty() ? report.getUnixtime() : report.getTeltime());
                break;
            case 'R':
                query = this.insertReSendFinishedForRcsSql;
                telInfo = report.getWapinfo();
                resultCode = report.getRcsResult();
                resendReportTime = (report.getRcsTime().isEmpty() ? report.getUnixtime() : report.getRcsTime());
                break;
            default:
                return;
            }

            //유닉스시간을 설정된 날짜 형식으로 변환
            resendReportTime = AlioUtil.getDateFromDate(AlioUtil.getDateFromTimeStamp(Long.parseLong(resendReportTime)), this.config.getDateFormat());

            ArrayList<Object> parameters = new ArrayList<Object>();
            // Bound order: message ID, umid, resend type from getReOrderType, sendCompleted, the
            // report time three times, result code, telecom info, original client ID.
            parameters.add(msgid);
            parameters.add(umid);
            parameters.add(this.getReOrderType(resend));
            parameters.add(sendCompleted);
            parameters.add(resendReportTime);
            parameters.add(resendReportTime);
            parameters.add(resendReportTime);
            parameters.add(resultCode);
            parameters.add(telInfo);
            parameters.add(report.getCmsgid());

            this.executeUpdate(query, parameters, true);
            log.info("Insert a Resend-Message For Server Repart. DEVICE [" + resend + "] CMSGID [" + msgid + "] RESULT [" + resultCode + "]");

            //재발송 제외코드인 경우 이후 재발송 건은 처리하지 않는다
            if (this.isExcludeReOrderCode(resultCode)) {
                break;
            }

        }
    }


    /**
     * 메시징 타입을 인지하여 외부 설정된 메시지타입 명으로 반환
     * @param device
     * @return
     */
    public Object getReOrderType(char device) {
        switch (device) {
        case 'B':
            return MessageTypeForFT;
        case 'K':
            return MessageTypeForAT;
        case 'M':
            return MessageTypeForMMS;
        case 'R':
            return MessageTypeForRCS;
        case 'S':
            return MessageTypeForSMS;
        case 'U':
            return MessageTypeForBT;
        default:
            return MessageTypeForNotSupport;
        }
    }

    /**
     * BackupTable으로 이동할 대상 메시징정보를 AlioSMS 테이블에서 select
     * @return
     * @throws SQLException
     */
    public List<MessageVo> fetchBackupMsgAL() throws SQLException {

        List<MessageVo> messages = new ArrayList<MessageVo>();
        ArrayList<Object> parameters = new ArrayList<Object>();

        // Only rows in the sendCompleted state are selected for backup.
        parameters.add(sendCompleted);

        List<Map<String, Object>> result = this.executeQuery(this.selectMessageForBackupSql, parameters);
        this.getBackupList(result, messages);

        return messages;
    }

    /**
     * resultset을 Backup용 Message meta정보로 Parsing
     * @param result
     * @param messages
     */
    private void getBackupList(List<Map<String, Object>> result, List<MessageVo> messages) {
        // Parses a reduced set of fields for backup; the request time is kept as yyyyMM text
        // instead of the epoch value that parsingMessageFromResultSet produces.
        MessageVo message = null;
        String convReqTime = null;

        for (Map<String, Object> row : result) {

            message = new MessageVo();

            message.setClientMsgId(this.getColumnStringValue(row.get(columnsMapper.getClientMsgId())));
            message.setMsgType(AlioUtil.getDefinedMsgType(this.getColumnStringValue(row.get(columnsMapper.getMsgtype()))));

            convReqTime = AlioUtil.getDateFromDate(this.getColumnStringValue(row.get(columnsMapper.getReqTime())), this.config.getDateFormat(), "yyyyMM");

            message.setReqTime(convReqTime);
            message.setAttachmentKey(this.getColumnStringValue(row.get(columnsMapper.getAttachments())));
            message.setResultCode(this.getColumnStringValue(row.get(columnsMapper.getResultCode())));
            message.setReType(this.getColumnStringValue(row.get(columnsMapper.getReType())));
            message.setRcsRefkey(this.getColumnStringValue(row.get(columnsMapper.getRcsRefkey())));
            message.setRePart(this.getColumnStringValue(row.get(columnsMapper.getRePart())));
            messages.add(message);
        }
    }

    /**
     * 메시지 BackUp 작업 TRANSACTION (백업테이블 INSERT => AlioSMS테이블에서 DELETE)
     * @param logTableName
     * @param attachmentBackuptable
     * @param rcsBackuptable
     * @param message
     * @throws SQLException
     */
    public void backupMsg(String logTableName, String attachmentBackuptable, String rcsBackuptable
            , MessageVo message)
        throws SQLException {

        try {
            conn.setAutoCommit(false);

            // Insert and delete must each affect exactly one row; because of && the delete runs
            // only after a one-row insert. Any other count rolls back without an exception, and
            // the message stays in the live table.
            if (insertMessageToBackupTable(logTableName, message.getClientMsgId()) == 1
                    && deleteMessageFromMessageTable(message.getClientMsgId()) == 1) {

                //첨부파일 정리
                if (this.attachmentBackupCondition(message)) {
                    insertAttachmentsToBackupTable(attachmentBackuptable, message.getAttachmentKey());
                    deleteAttachmentsFromMessageTable(message.getAttachmentKey());
                }

                //RCS 정리
                if (this.rcsBackupCondition(message)) {
                    insertRcsToBackupTable(rcsBackuptable, message.getRcsRefkey());
                    deleteRcsFromMessageTable(message.getRcsRefkey());
                }

                conn.commit();

                log.info("Backup a Message. CMSGID [" + message.getClientMsgId() + "]");
            } else {
                conn.rollback();
            }
        } catch (SQLException e) {
            conn.rollback();
            throw e;
        } finally {
            conn.setAutoCommit(true);
        }
    }


    /**
     * ATTACHMENT 백업조건 체크
     * @param message
     * @return
     */
    private boolean attachmentBackupCondition(MessageVo message) {
        // Skipped when the option is N (case-sensitive) or there is no attachment key; messages
        // whose resend part is not C always back up their attachments.
        if ("N".equals(this.config.getATTACHMENTS_BACKUP_OPTION())) return false;

        if (message.getAttachmentKey().isEmpty()) return false;

        if (!"C".equalsIgnoreCase(message.getRePart())) return true;

        boolean result = true;

        // For client resends (C), the Kakao constants and type 9 keep attachments when the result
        // is not 7000 and reType is MMS or RM; type 8 keeps them when the result is not 8000 and
        // the upper-cased reType, such as km becoming KM, is a key of clientRcsBackupMap.
        switch (message.getMsgType()) {
        //재발송일경우 백업처리를 하지 않고 남겨둔다.
        case AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK:
        case AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK:
        case 9:
            if (!"7000".equals(message.getResultCode())
                            && ("MMS".equalsIgnoreCase(message.getReType())
                            || "RM".equalsIgnoreCase(message.getReType()))) {
                result = false;
                break;
            }
            break;
        case 8:
            if (!"8000".equals(message.getResultCode())
                            && this.clientRcsBackupMap.get(message.getReType().toUpperCase()) != null) result = false;
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * RCS 백업조건 체크
     * @param message
     * @return
     */
    private boolean rcsBackupCondition(MessageVo message) {
        // Skipped when the option is N or there is no RCS key; messages whose resend part is not C
        // always back up the RCS row.
        if ("N".equals(this.config.getRCS_BACKUP_OPTION())) return false;

        if (message.getRcsRefkey().isEmpty()) return false;

        if (!"C".equalsIgnoreCase(message.getRePart())) return true;

        //메시지 전송성공 => 백업
        boolean result = false;

        // For client resends, SMS, FAX, PHONE, MMS and type 8 back up; the Kakao constants and
        // type 9 back up only when reType is RCS, RS or RM and the result is 7000; every other
        // type keeps the RCS row.
        switch (message.getMsgType()) {
        case AlioDefine.MSG_TYPE_SMS:
        case AlioDefine.MSG_TYPE_FAX:
        case AlioDefine.MSG_TYPE_PHONE:
        case AlioDefine.MSG_TYPE_MMS:
        case 8:
            result = true;
            break;
        case AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK:
        case AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK:
        case 9:
            if ("RCS".equalsIgnoreCase(message.getReType())
                            || "RS".equalsIgnoreCase(message.getReType())
                            || "RM".equalsIgnoreCase(message.getReType())) {

                if ("7000".equals(message.getResultCode()))
                    result = true;
            }
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * 메시지를 백업 테이블로 INSERT 처리
     * @param backupTableName
     * @param cmsgid
     * @return
     * @throws SQLException
     */
    private int insertMessageToBackupTable(String backupTableName, String cmsgid) throws SQLException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(cmsgid);

        String query = this.insertMessageToBackupTableSql;
        // The table name is written into the SQL text in place of [DESTINATION_TABLE_NAME]; only
        // the client ID is bound. The returned insert count is what backupMsg compares to 1.
        query = query.replace("[DESTINATION_TABLE_NAME]", backupTableName);

        int result = this.executeUpdate(query, parameters, true);
        log.debug("Insert Message To Backup Table. CMSGID [" + cmsgid + "]");
        return result;
    }

    /**
     * 메시지를 메시지 테이블에서 삭제
     * @param cmsgid
     * @return
     * @throws SQLException
     */
    private int deleteMessageFromMessageTable(String cmsgid) throws SQLException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(cmsgid);

        // Returns the delete count, which backupMsg also requires to be exactly 1 before it
        // touches attachments or RCS rows.
        int result = this.executeUpdate(this.deleteMessageFromMessageTableSql, parameters, true);
        log.debug("Delete Message From Message Table. CMSGID [" + cmsgid + "]");

        return result;
    }

    /**
     * 재발송 대상 메시지 정보 조회(메시지 상태값이 재발송요청 상태인 대상메시지 조회)
     * @return
     * @throws SQLException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws UnsupportedEncodingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    public List<MessageVo> selectMessageForReSending() throws SQLException
        , InvalidKeyException
        , NoSuchAlgorithmException
        , NoSuchPaddingException
        , InvalidAlgorithmParameterException
        , UnsupportedEncodingException
        , IllegalBlockSizeException
        , BadPaddingException {

        ArrayList<Object> parameters = new ArrayList<Object>();

        // Selects rows in clientRepartReq state with the sending query and parses them exactly
        // like fetched messages, decryption and attachments included.
        parameters.add(clientRepartReq);
        List<Map<String, Object>> result = this.executeQuery(this.selectMessageForClientResendSql, parameters);
        return parsingMessageFromResultSet(result);
    }

    /**
     * 재발송 대상을 INSERT 처리(멀티 LMS 및 KAO 대응)
     * @param message
     * @throws SQLException
     */
    public void InsertMessageForClientResend(MessageVo message) throws SQLException {

        // 클라이언트 재발송 대상이며 재발송 제외코드가 아닌 건에 대하여 재발송 생성 처리
        if ("C".equalsIgnoreCase(message.getRePart())
                        && !isExcludeReOrderCode(message.getResultCode())) {

            // Three insert styles: the custom by-type insert, the single custom insert, or the
            // built-in insert chosen by resend letter. The status update below runs whenever no
            // insert throws, so a message that is not C or has an excluded code still ends in
            // sendCompleted.
            if (AlioUtil.toBoolean(this.config.getUSE_CUSTOM_RE_SEND())) {
                if (AlioUtil.toBoolean(this.config.getUSE_CUSTOM_RE_SEND_BY_TYPE())) {

                    this.InsertOtherMessageByTypeForClientResend(message);

                } else {
                    this.InsertOtherMessageForClientResend(message);
                }
            } else {
                this.InsertAlioMessageForClientResend(message);
            }
        }
        this.updateMessageStatus(message.getClientMsgId(), sendCompleted);
    }

    private void InsertOtherMessageByTypeForClientResend(MessageVo message) throws SQLException {

        // Only resend types that resolve to the custom SMS or MMS type values choose a query; any
        // other type is logged and nothing is inserted, while the caller still sets sendCompleted.
        int reOrderType = getCustomReOrderType(message.getReType());
        String query = "";

        if (reOrderType == reMessageTypeForSMS) {
            query = this.insertOtherMessageBySmsForClientResendSql;
        } else if (reOrderType == reMessageTypeForMMS) {
            query = this.insertOtherMessageByMmsForClientResendSql;
        } else {
            log.info("Not Supported Reorder Type [" + reOrderType + "]");
            return;
        }

        //해외 전송일 경우에는 002 + 국가코드 prefix를 붙인다

        if (!message.getCountryCode().isEmpty() && !"82".equals(message.getCountryCode())) {
            message.setRecvNumber("002" + message.getCountryCode() + AlioUtil.getOnlyNumber(message.getRecvNumber()));
        }

        // The receiver number goes into the SQL as a quoted literal with single quotes doubled;
        // [MSG_BODY] becomes a column name, the resend-message column when reMessage is non-empty
        // and the message column otherwise.
        query = query.replace("[RECV_PHONE]", "'" + message.getRecvNumber().replace("'", "''") + "'");
        query = query.replace("[MSG_BODY]", (message.getReMessage().isEmpty() ? this.columnsMapper.getMessage() : this.columnsMapper.getReMessage() ));
        // [RE_TYPE] receives the numeric custom type; the client ID is the only bound value.
        query = query.replace("[RE_TYPE]", String.valueOf(this.getCustomReOrderType(message.getReType())));
        log.info("query : " + query);

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        parameter_value.add(message.getClientMsgId());

        this.executeUpdate(query, parameter_value, false);
        log.info("Insert a Message By Type For Client-Resend. DEVICE ["
                        + message.getReType() + "] CMSGID [" + message.getClientMsgId() + "]");
    }

    private void InsertAlioMessageForClientResend(MessageVo message) throws SQLException {

        // Defaults describe the not-supported case: that query, fetchInit status and an empty
        // result code; the default branch below keeps the query but sets sendCompleted and result
        // 9033.
        String query = this.insertAlioMessageForClientResendNotSupportSql;
        Object status = fetchInit;
        String resultCode = "";

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // An empty resend type becomes N, which has no map entry and later maps through
        // getReOrderType('N') to the not-supported type.
        String retype = message.getReType().isEmpty() ? "N" : message.getReType().toUpperCase();
        Character c = null;

        // Type 8 uses the RCS-style map; the Kakao constants and types 9, 11 and 12 use the Kakao
        // map; every other type leaves c null, which becomes a space and reaches the default
        // branch.
        if (message.getMsgType() == 8) {
            c = this.clientRcsResendMap.get(retype);
        } else if (   message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_ALIMTALK
                   || message.getMsgType() == AlioDefine.MSG_TYPE_KAKAOBIZ_CHINGUTALK
                   || message.getMsgType() == 9 || message.getMsgType() == 11 || message.getMsgType() == 12) {
            c = this.clientKaoResendMap.get(retype);
        }

        if (c == null) c = ' ';

        switch (c) {
        case 'M':
        case 'S':
            query = this.insertAlioMessageForClientResendSmsMmsSql;

            //해외 전송일 경우에는 002 + 국가코드 prefix를 붙인다
            if (message.getCountryCode().length() > 0 && !"82".equals(message.getCountryCode())) {
                // Overseas numbers get 002 and the country code in front of the number returned by
                // removeFirstZero; code 82 or an empty code leaves the number unchanged.
                message.setRecvNumber("002" + message.getCountryCode() + AlioUtil.removeFirstZero(message.getRecvNumber()));
            }

            //수신번호를 문자열로 치환한다.
            query = query.replace("[RECV_PHONE]", "'" + message.getRecvNumber().replace("'", "''") + "'");
            query = query.replace("[MSG_BODY]", (message.getReMessage().isEmpty() ? this.columnsMapper.getMessage() : this.columnsMapper.getReMessage() ));

            break;

        case 'B':
        case 'I':
        case 'K':
        case 'U':
        case 'W':
            query = this.insertAlioMessageForClientResendKaoSql;
            // Kakao and RCS inserts take one extra leading value: the second resend letter as SMS,
            // MMS or N. Example: KS gives SMS, K gives N.
            parameter_value.add(this.getReTypeForClientResend(retype));
            break;

        case 'R':
            query = this.insertAlioMessageForClientResendRcsSql;
            parameter_value.add(this.getReTypeForClientResend(retype));
            break;
        default:
            status = sendCompleted;
            resultCode = "9033";

            break;
        }

        log.info("query : " + query);
        // Common tail for every branch: the type from the first resend letter (KS gives 'K', so
        // MessageTypeForAT), then status, result code and client ID.
        parameter_value.add(this.getReOrderType(retype.charAt(0)));
        parameter_value.add(status);
        parameter_value.add(resultCode);
        parameter_value.add(message.getClientMsgId());
        this.executeUpdate(query, parameter_value, false);

        log.info("Insert a Message For Client-Resend. DEVICE ["
                        + retype + "] CMSGID [" + message.getClientMsgId() + "]");
    }

    // 두번째 재발송 타입(S/M)을 메시지 타입명으로 변환
    private String getReTypeForClientResend(String retype) {
        // Only two-letter types carry a second step; K or SMS give N. Example: BM gives MMS, BX
        // gives N.
        if (retype.length() != 2) return "N";

        String result = null;

        if (retype.charAt(1) == 'S') result = "SMS";
        else if (retype.charAt(1) == 'M') result = "MMS";
        else result = "N";

        return result;
    }

    private void InsertOtherMessageForClientResend(MessageVo message)
                    throws SQLException {

        // Builds one custom insert for every resend type; [RE_TYPE] may become
        // MSG_TYPE_NOT_SUPPORT, and the row is still inserted with that value.
        String query = this.insertOtherMessageForClientResendSql;

        //해외 전송일 경우에는 002 + 국가코드 prefix를 붙인다
        if (message.getCountryCode().length() > 0 && !"82".equals(message.getCountryCode())) {
            message.setRecvNumber("002" + message.getCountryCode() + AlioUtil.getOnlyNumber(message.getRecvNumber()));
        }

        query = query.replace("[RECV_PHONE]", "'" + message.getRecvNumber().replace("'", "''") + "'");
        query = query.replace("[MSG_BODY]", (message.getReMessage().isEmpty() ? this.columnsMapper.getMessage() : this.columnsMapper.getReMessage() ));
        query = query.replace("[RE_TYPE]", String.valueOf(this.getCustomReOrderType(message.getReType())));

        log.info("query : " + query);

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        parameter_value.add(message.getClientMsgId());

        this.executeUpdate(query, parameter_value, false);
        log.info("Insert a Message For Client-Resend. DEVICE ["
                        + message.getReType() + "] CMSGID [" + message.getClientMsgId() + "]");
    }

    public int getCustomReOrderType(String device) {
        // Upper-cases first, so l and lms both count as MMS. Example: S gives reMessageTypeForSMS,
        // RS gives MSG_TYPE_NOT_SUPPORT.
        device = device.toUpperCase();

        if (device.equals("S") || device.equals("SMS")) {
            return reMessageTypeForSMS;
        } else if (device.equals("L") || device.equals("M") || device.equals("MMS") || device.equals("LMS")) {
            return reMessageTypeForMMS;
        } else {
            //일단은 AT/FT에 대해서는 다른 Type으로 설정하여 인지할수 있도록 한다.
            return AlioDefine.MSG_TYPE_NOT_SUPPORT;
        }
    }

    /**
     * 메시지 상태값을 업데이트
     * @param cmsgid
     * @param status
     * @throws SQLException
     */
    public void updateMessageStatus(String cmsgid, Object status)  throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();

        // Bound order is the new status then the client ID; the row count is not returned.
        parameter_value.add(status);
        parameter_value.add(cmsgid);

        this.executeUpdate(this.updateMessageStatusSql, parameter_value, false);
        log.info("Update a Message Status. CMSGID [" + cmsgid + "] STATUS [" + status + "]");
    }

    /**
     * 리포트 재요청 대상 메시징 조회
     * @return
     * @throws SQLException
     */
    public List<MessageVo> selectMessageToReReport() throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();
        // Binds ackOk; the request time is copied raw from the column, unlike the epoch conversion
        // in parsingMessageFromResultSet.
        parameter_value.add(ackOk);

        List<MessageVo> messages = new ArrayList<MessageVo>();
        List<Map<String, Object>> result = this.executeQuery(this.selectMessageForRequestReportSql, parameter_value);

        for (Map<String, Object> row : result) {

            MessageVo message = new MessageVo();

            message.setMsgType(AlioUtil.getDefinedMsgType(this.getColumnStringValue(row.get(columnsMapper.getMsgtype()))));
            message.setClientMsgId(this.getColumnStringValue(row.get(columnsMapper.getClientMsgId())));
            message.setServerMsgId(this.getColumnStringValue(row.get(columnsMapper.getServerMsgId())));
            message.setReqTime(this.getColumnStringValue(row.get(columnsMapper.getReqTime())));

            messages.add(message);
        }

        return messages;
    }

    /**
     * Dummy 쿼리를 수행한다.
     * @param table
     * @throws SQLException
     */
    public void selectDual(String table) throws SQLException {

        // Table names are compared without regard to case; a name matching none of the three runs
        // no query.
        if (config.getMSG_TABLE().equalsIgnoreCase(table)) {
            this.executeQuery(this.selectDualSql, null);
        } else if (config.getATTACHMENTS_TABLE().equalsIgnoreCase(table)) {
            this.executeQuery(selectAttDualSql, null);
        } else if (config.getRCS_TABLE().equalsIgnoreCase(table)) {
            this.executeQuery(selectRcsDaulSql, null);
        }
    }

    /**
     * AlioClient 테이블을 생성한다.
     * @param tableName
     * @param isMessageTable
     */
    public void createTable(String tableName, boolean isMessageTable) {
        // A failed create is only logged, so start-up goes on when the table already exists; the
        // index step below still runs.
        String query = (isMessageTable ? this.createMessageTableSql : this.createBackupTableSql);
        query = query.replace("[TABLE_NAME]", tableName);

        try {
            this.executeUpdate(query, null, false);
            log.info("Create a Table. TABLE [" + tableName + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table. ", e);
        }

        //Message Table을 생성하고, 해당 인덱스를 설정한다.(Index Name Fixed)
        if (isMessageTable
                        && this.config.getUSE_STATUS_SENDTIME_INDEX()
                        && (config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_MYSQL)
                        || config.getDBNAME().equalsIgnoreCase(DBDefine.DB_NAME_ORACLE))) {

            query = this.createIndexSql;
            // Example: table ALIO_SMS gives index ALIO_SMS_IX01 over the status and request-time
            // columns, since DecimalFormat with pattern 00 pads 1 to 01. The index is made only
            // for MySQL or Oracle with the option on.
            String indexName = tableName + "_IX" + new DecimalFormat("00").format(1);
            query = query.replace("[INDEX_NAME]", indexName);
            query = query.replace("[TABLE_NAME]", tableName);
            query = query.replace("[COLUMNS]", columnsMapper.getStatus() + ", " + columnsMapper.getReqTime());

            this.createIndex(query, indexName);
        }
    }


    /**
     * create Attachments table
     * @param attachmentTable
     * @param isMessageTable
     */
    @Override
    public void createAttachmentsTable(String attachmentTable, boolean isMessageTable) {
        // Chooses the live or backup attachment DDL; a failure is logged and not rethrown.
        String query = (isMessageTable ? this.createAttachmentsTable : this.createBackupAttachmentsTable);
        query = query.replace("[TABLE_NAME]", attachmentTable);

        try {
            this.executeUpdate(query, null, false);
            log.info("Create a Table. TABLE [" + attachmentTable + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table.", e);
        }

    }

    /**
     * create hybrid Duplex Table
     */
    @Override
    public void createDuplexTable() {

        // The duplex DDL has no placeholder to fill; a failure is logged and not rethrown.
        try {
            this.executeUpdate(this.createDuplexTableSql, null, false);
            log.info("Create a Table. TABLE [" + this.config.getDUPLEX_TABLE() + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table.", e);
        }
    }


    /**
     * 슈퍼서브용 Rcs Table 생성
     * @param tableName
     * @param isMessageTable
     */
    public void createRcsTable(String tableName, boolean isMessageTable) {
        // Chooses the live or backup RCS DDL and fills [TABLE_NAME]; a failure is logged and not
        // rethrown.
        String query = (isMessageTable ? this.createRcsTable : this.createBackupRcsTable);
        query = query.replace("[TABLE_NAME]", tableName);

        try {
            this.executeUpdate(query, null, false);
            log.info("Create a Table. TABLE [" + tableName + "]");
        } catch (SQLException e) {
            log.error("Failed To Create a Table. ", e);
        }
    }


    /**
     * 더미 메시지를 INSERT처리
     * @param message
     * @throws SQLException
     */
    @Override
    public void insertDummyMonMsg(MessageVo message) throws SQLException {

        ArrayList<Object> parameter_value = new ArrayList<Object>();

        // Bound order: client ID, type, message, receiver, sender, subject, client index info.
        parameter_value.add(message.getClientMsgId());
        parameter_value.add(message.getMsgType());
        parameter_value.add(message.getMessage());
        parameter_value.add(message.getRecvNumber());
        parameter_value.add(message.getSendNumber());
        parameter_value.add(message.getSubject());
        parameter_value.add(message.getClientIndexInfo());

        this.executeUpdate(this.insertDummyMessageSql, parameter_value, false);
        log.info("Insert a Dummy Message. DEVICE ["
                        + AlioUtil.getDevice(message.getMsgType()) + "] CMSGID [" + message.getClientMsgId() + "]");
    }

    /**
     * 테이블 CRUD에 대한 쿼리 정보를 확인할 수 있다.
     */
    @Override
    public void showQuery() {
        // Logs the base-class queries first, then each query built here, all at debug level.
        super.showQuery();

        log.debug("QUERY [createMessageTableSql]" + this.createMessageTableSql);
        log.debug("QUERY [createBackupTableSql]" + this.createBackupTableSql);
        log.debug("QUERY [selectMessageForSendingSql]" + this.selectMessageForSendingSql);
        log.debug("QUERY [updateFetchMessageWithLiteralSql]" + this.updateFetchMessageWithLiteralSql);
        log.debug("QUERY [updateFetchMessageWithBindingSql]" + this.updateFetchMessageWithBindingSql);
        log.debug("QUERY [updateSuccessStatusForSendKakaoAndRcsMessageSql]" + this.updateSuccessStatusForSendKakaoAndRcsMessageSql);
        log.debug("QUERY [updateFailStatusForSendMessageSql]" + this.updateFailStatusForSendMessageSql);
        log.debug("QUERY [updateSuccessStatusForSendMessageSql]" + this.updateSuccessStatusForSendMessageSql);
        log.debug("QUERY [updateReportForSmsMmsSql]" + this.updateReportForSmsMmsSql);
        log.debug("QUERY [updateReportForFaxSql]" + this.updateReportForFaxSql);
        log.debug("QUERY [updateReportForPhoneSql]" + this.updateReportForPhoneSql);
        log.debug("QUERY [updateReportForAtFtSql]" + this.updateReportForAtFtSql);
        log.debug("QUERY [insertReSendFinishedMessageSql]" + this.insertReSendFinishedMessageSql);
        log.debug("QUERY [insertReSendFinishedForAtFtSql]" + this.insertReSendFinishedForAtFtSql);
        log.debug("QUERY [insertReSendFinishedForRcsSql]" + this.insertReSendFinishedForRcsSql);
        log.debug("QUERY [selectMessageForClientResendSql]" + this.selectMessageForClientResendSql);
        log.debug("QUERY [insertAlioMessageForClientResendSmsMmsSql]" + this.insertAlioMessageForClientResendSmsMmsSql);
        log.debug("QUERY [insertAlioMessageForClientResendKaoSql]" + this.insertAlioMessageForClientResendKaoSql);
        log.debug("QUERY [insertAlioMessageForClientResendRcsSql]" + this.insertAlioMessageForClientResendRcsSql);
        log.debug("QUERY [insertAlioMessageForClientResendNotSupportSql]" + this.insertAlioMessageForClientResendNotSupportSql);
        log.debug("QUERY [insertOtherMessageForClientResendSql]" + this.insertOtherMessageForClientResendSql);
        log.debug("QUERY [insertOtherMessageBySmsForClientResendSql]" + this.insertOtherMessageBySmsForClientResendSql);
        log.debug("QUERY [insertOtherMessageByMmsForClientResendSql]" + this.insertOtherMessageByMmsForClientResendSql);
        log.debug("QUERY [updateMessageStatusSql]" + this.updateMessageStatusSql);
        log.debug("QUERY [selectMessageForBackupSql]" + this.selectMessageForBackupSql);
        log.debug("QUERY [insertMessageToBackupTableSql]" + this.insertMessageToBackupTableSql);
        log.debug("QUERY [deleteMessageFromMessageTableSql]" + this.deleteMessageFromMessageTableSql);
        log.debug("QUERY [insertDummyMessageSql]" + this.insertDummyMessageSql);
        log.debug("QUERY [selectMessageForRequestReportSql]" + this.selectMessageForRequestReportSql);
        log.debug("QUERY [selectDualSql]" + this.selectDualSql);
        log.debug("QUERY [selectRcsDaulSql]" + this.selectRcsDaulSql);
        log.debug("QUERY [insertDuplexKeySql]" + this.insertDuplexKeySql);
        log.debug("QUERY [createDuplexTableSql]" + this.createDuplexTableSql);
        log.debug("QUERY [updateFetchMessageWithSingleLiteralSql]" + this.updateFetchMessageWithSingleLiteralSql);

        log.debug("QUERY [createAttachmentsTable]" + this.createAttachmentsTable);
        log.debug("QUERY [createBackupAttachmentsTable]" + this.createBackupAttachmentsTable);

        log.debug("QUERY [selectRcsMessageSql]" + this.selectRcsMessageSql);

        log.debug("QUERY [createRcsTable]" + this.createRcsTable);
        log.debug("QUERY [createBackupRcsTable]" + this.createBackupRcsTable);

        log.debug("QUERY [insertRcsToBackupTableSql]" + insertRcsToBackupTableSql);
        log.debug("QUERY [deleteRcsFromMessageTableSql]" + deleteRcsFromMessageTableSql);

        log.debug("QUERY [updateOldMessageAtFailSql]" + this.updateOldMessageAtFailSql);
        log.debug("QUERY [selectMessageToTimeoutSql]" + this.selectMessageToTimeoutSql);
        log.debug("QUERY [updateMessageStatusAtRequestReportSql]" + this.updateMessageStatusAtRequestReportSql);

    }

    /**
     * RCS 테이블에서 메시지 삭제
     * @param rcsRefkey
     * @throws SQLException
     */
    private void deleteRcsFromMessageTable(String rcsRefkey) throws SQLException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(rcsRefkey);

        // The delete count is discarded, so backupMsg commits even when no RCS row matched.
        this.executeUpdate(this.deleteRcsFromMessageTableSql, parameters, true);
        log.debug("Delete Message From Message Table. CMSGID [" + rcsRefkey + "]");
    }

    /**
     * RCS 테이블 백업처리
     * @param rcsBackuptable
     * @param rcsRefkey
     * @throws SQLException
     */
    private void insertRcsToBackupTable(String rcsBackuptable, String rcsRefkey) throws SQLException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        parameters.add(rcsRefkey);

        // The table name replaces [DESTINATION_TABLE_NAME] in the SQL text; the insert count is
        // not returned.
        String query = this.insertRcsToBackupTableSql;
        query = query.replace("[DESTINATION_TABLE_NAME]", rcsBackuptable);

        this.executeUpdate(query, parameters, true);
        log.debug("Insert Message To Backup Table. CMSGID [" + rcsRefkey + "]");
    }

    public int updateOldMessageAtFail() throws SQLException {

        // Binds result code 9034, sendCompleted and fetchInit in that order and returns how many
        // rows changed.
        ArrayList<Object> parameters = new ArrayList<Object>();

        parameters.add("9034");
        parameters.add(sendCompleted);
        parameters.add(fetchInit);

        return this.executeUpdate(this.updateOldMessageAtFailSql, parameters, false);
    }

    public List<MessageVo> selectMessageToPreSend() throws SQLException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        // The timeout select is shared with selectMessageToWaitReport; only the bound status
        // differs, preSendStatus here and waitReport there.
        parameters.add(preSendStatus);

        List<Map<String, Object>> resultSet = this.executeQuery(this.selectMessageToTimeoutSql, parameters);
        log.debug("selectMessageToPreSend : " + resultSet.size());
        return getMessageToPreSend(resultSet);
    }

    private List<MessageVo> getMessageToPreSend(List<Map<String, Object>> result) {

        // Keeps only the client ID and request time; a stored 0 becomes the current time before
        // conversion to an epoch string.
        List<MessageVo> messages = new ArrayList<MessageVo>();

        String convReqTime = null;

        for (Map<String, Object> row : result) {
            MessageVo message = new MessageVo();

            message.setClientMsgId(this.getColumnStringValue(row.get(columnsMapper.getClientMsgId())));

            convReqTime = this.getColumnStringValue(row.get(columnsMapper.getReqTime()));
            convReqTime = "0".equalsIgnoreCase(convReqTime) ? AlioUtil.getCurrentDateOfPattern("yyyyMMddHHmmss") : convReqTime;
            convReqTime = AlioUtil.getDateFromDate(convReqTime, this.config.getDateFormat(), "yyyyMMddHHmmss");

            message.setReqTime(String.valueOf(AlioUtil.getTimeStampFromDate(convReqTime)));

            messages.add(message);
        }
        return messages;
    }

    public int updateMessageStatusAtRequestReport(MessageVo message)
                    throws SQLException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        // Binds waitReport, the client ID, then ackOk; returns the update count, 0 when no row
        // matched.
        parameters.add(waitReport);
        parameters.add(message.getClientMsgId());
        parameters.add(ackOk);

        return this.executeUpdate(this.updateMessageStatusAtRequestReportSql, parameters, true);
    }

    public List<MessageVo> selectMessageToWaitReport() throws SQLException {

        ArrayList<Object> parameters = new ArrayList<Object>();
        // Binds waitReport to the shared timeout select and parses the rows with the same reduced
        // parser as selectMessageToPreSend.
        parameters.add(waitReport);

        List<Map<String, Object>> resultSet = this.executeQuery(this.selectMessageToTimeoutSql, parameters);
        log.debug("selectMessageToWaitReport : " + resultSet.size());
        return getMessageToPreSend(resultSet);
    }
}
