/*
 * Builds the table-column catalogue for one database type and resolves each logical column,
 * identified by its description, to its physical name. The constructor reads
 * data/columns-<dbms>.json from the configuration file's directory into an ordered list, loads an
 * optional RCS column list, and appends columns enabled by config flags. It then calls
 * initColumnMappingInfo, which scans that list once per logical column and stores the names in
 * fields for the getters. The list also drives the comma-joined column lists used to build SQL, so
 * its order is the order of the generated text.
 */
package com.evladex.alioclient.db;

import com.evladex.alioclient.vo.MtsAtColumnNameVo;
import com.evladex.common.AlioConfig;
import com.evladex.common.db.DBDefine;
import com.evladex.common.vo.ColumnVo;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class AlioColumnMapper {
	/**
	 * Ordered catalogue shared by every lookup and list builder; JSON entries come first, then any
	 * EXTRA_FIELDS, DIST_VALUE and USE_DECRYPTION entries in that order.
	 */
	private List<ColumnVo> columns;
	
	/**
	 * Each name field is filled by initColumnMappingInfo and ends up as an empty string, not null,
	 * when no column has the matching description.
	 */
	private String		clientMsgId = null;
	private String		serverMsgId = null;
	private String		msgtype = null;
	private String		status = null;
	private String		resultCode = null;
	private String		regTime = null;
	private String		reqTime = null;
	private String		recvResultTime = null;
	private String		recvNumber = null;
	private String		sendNumber = null;
	private String		recvName = null;
	private String		sendName = null;
	private String		subject = null;
	private String		message = null;
	private String		countryCode = null;
	private String		senderKey = null;
	private String		templateCode = null;
	private String		responseMethod = null;
	private String		timeout = null;
	private String		reType = null;
	private String		reMessage = null;
	private String		rePart = null;
	private String		coverFlag = null;
	private String		smsFlag = null;
	private String		snFlag = null;
	private String		retryCnt = null;
	private String		attachments = null;
	private String		snFileName = null;
	private String		pages = null;
	private String		callTime = null;
	private String		snResult = null;
	private String		telco = null;
	private String		clientIndexInfo = null;
	private String		userKey = null;
	private String		adFlag = null;
	private String		distValue = null;
	private String		rcsRefkey = null;
	private String		resellerCode = null;
	private String		media = null;
	
	/**
	 * Each name list and its data list come from the same scan with the same filter, so index i in
	 * one matches index i in the other.
	 */
	private ArrayList<String> reColumnName;
	private ArrayList<String> reColumnData;
	private ArrayList<String> reSmsColumnName;
	private ArrayList<String> reSmsColumnData;
	private ArrayList<String> reMmsColumnName;
	private ArrayList<String> reMmsColumnData;
	private String		useDecription = null;
	
	// 기타정보 KAO 컬럼(description 접두어 KAO_, AT_, FT_), description 으로 찾는다
	private Map<String, ColumnVo> extraKaoCommonColumns;
	private Map<String, ColumnVo> extraKaoAtColumns;
	private Map<String, ColumnVo> extraKaoFtColumns;
	private MtsAtColumnNameVo mtsAtColumnNameVo;
	
	// RCS 테이블 컬럼(data/rcs-<dbms>.json), 파일이 없으면 비어 있다
	private List<ColumnVo> rcsColumns;
	
	/**
	 * Both flags are read only when strings are built: isDefaultNull is passed to
	 * ColumnVo.toString, and encloseByDoubleQuotes affects only the resend name lists.
	 */
	private boolean isDefaultNull = false;
	private boolean encloseByDoubleQuotes = true;
	
	/**
	 * 
	 * <PRE>
	 * 생성자
	 * </PRE>
	 * @param config
	 * @throws IOException
	 */
	public AlioColumnMapper(AlioConfig config) throws IOException {
		// Only "Y" in any case turns this on; null or any other value gives false.
		this.isDefaultNull = "Y".equalsIgnoreCase(config.isDefaultNull()) ? true : false;
		this.encloseByDoubleQuotes = config.getENCLOSE_CUSTOM_COLUMN_NAME_BY_DOUBLE_QUOTES();
		
		// Lowercased for the data file names; the DBDefine checks below use equalsIgnoreCase, so
		// the uppercase constants still match.
		String dbmstype = config.getDBNAME().toLowerCase();
		// 설정 파일 경로에서 마지막 '/' 앞까지의 디렉터리 경로를 취함
		String configPath = config.getCONFIGURATION();
		// The configuration path must contain '/'; for "conf/alio.properties" this keeps "conf",
		// and the columns file becomes conf/data/columns-oracle.json for DBNAME ORACLE.
		int slashIndex = configPath.lastIndexOf('/');
		configPath = configPath.substring(0, slashIndex);
		String columnFilePath = configPath + File.separator + "data" + File.separator + "columns-" + dbmstype + ".json";
		FileReader fr = null;
		
		// A missing file or malformed JSON leaves the constructor by rethrowing the same
		// exception, and the finally block closes the reader on every path.
		try {
			fr = new FileReader(columnFilePath);
			this.columns = new Gson().fromJson(new JsonReader(fr), new TypeToken<List<ColumnVo>>(){}.getType());
		}catch (JsonIOException e) {
			throw e;
		}catch (JsonSyntaxException e) {
			throw e;
		}catch (FileNotFoundException e) {
			throw e;
		}
		finally {
			if (fr != null) { fr.close(); }
		}
		
		// The RCS file is optional; the list starts empty, so without the file the RCS getters
		// return empty strings and an empty map.
		File rcsColumnFile = new File(configPath + File.separator + "data" + File.separator + "rcs-" + dbmstype + ".json");
		this.rcsColumns = new ArrayList<ColumnVo>();
		if (rcsColumnFile.exists()) {
			try (FileReader rcsReader = new FileReader(rcsColumnFile)) {
				this.rcsColumns = new Gson().fromJson(new JsonReader(rcsReader), new TypeToken<List<ColumnVo>>(){}.getType());
			}
		}
		
		// Each EXTRA_FIELD entry is split on spaces into name, datatype and constraints, and a
		// missing part becomes "". For example, "ETC1 VARCHAR(100) NULL" gives ETC1, VARCHAR(100)
		// and NULL. Only the first three tokens are used, so "ETC2 INT DEFAULT 0" keeps just
		// "DEFAULT" as its constraint.
		if ("Y".equalsIgnoreCase(config.getADD_FIELD_OPTION())) {
			List<String> extraFields = config.getEXTRA_FIELD();
			ColumnVo column = null;
			for (String extraField : extraFields) {
				column = new ColumnVo();
				StringTokenizer st = new StringTokenizer(extraField, " ");
				column.setDescription("EXTRA_FIELDS");
				column.setName((st.hasMoreTokens() == true) ? st.nextToken() : "");
				column.setDatatype((st.hasMoreTokens() == true) ? st.nextToken() : "");
				column.setConstraints((st.hasMoreTokens() == true) ? st.nextToken() : "");
				columns.add(column);
			}
		}

		// Adds an integer DIST_VALUE column with DEFAULT 0. The type depends on the DBMS, and any
		// name without its own branch, such as INFORMIX, gets INTEGER.
		if ("Y".equalsIgnoreCase(config.getDIST_PROC_OPTION())) {
			ColumnVo column = new ColumnVo();
			column.setDescription("DIST_VALUE");
			column.setName("DIST_VALUE");
			if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL2005)) {
				column.setDatatype("INT");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_MYSQL)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_CUBRID)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
				column.setDatatype("INTEGER");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
				column.setDatatype("NUMBER(2)");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE_JCONN4)) {
				column.setDatatype("INT");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_CACHE)) {
				column.setDatatype("INT");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_DB2)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_EDB)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400)) {
				column.setDatatype("INTEGER");
			} else {
				column.setDatatype("INTEGER");
			}
			column.setConstraints("DEFAULT 0");
			columns.add(column);
		}
		
		// The column name comes from config. The type is a one-character string column, and unlike
		// DIST_VALUE no constraint is set.
		if ("Y".equalsIgnoreCase(config.getUseDecryptSeparationField())) {
			ColumnVo column = new ColumnVo();
			column.setDescription("USE_DECRYPTION");
			column.setName(config.getDecryptSeparationField());
			if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_MSSQL2005)) {
				column.setDatatype("VARCHAR(1)");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_MYSQL)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_CUBRID) || dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_POSTGRES)) {
				column.setDatatype("VARCHAR(1)");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_ORACLE)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_TIBERO)) {
				column.setDatatype("VARCHAR2(1)");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_SYBASE_JCONN4)) {
				column.setDatatype("VARCHAR(1)");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_CACHE)) {
				column.setDatatype("VARCHAR(1)");
			} else if (dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_DB2)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_EDB)
					|| dbmstype.equalsIgnoreCase(DBDefine.DB_NAME_DB2_AS400)) {
				column.setDatatype("VARCHAR2(1)");
			} else {
				column.setDatatype("VARCHAR2(1)");
			}
			columns.add(column);
		}
		
		// Must come after every append above; otherwise lookups such as DIST_VALUE and
		// USE_DECRYPTION would miss the added columns and resolve to "".
		initColumnMappingInfo();
	}
	
	/**
	 * 
	 * <PRE>
	 * 컬럼 정보를 초기화
	 * </PRE>
	 *
	 */
	private void initColumnMappingInfo() {
		// Each call scans the whole list and takes the first description that matches, ignoring
		// case.
		this.clientMsgId = getColumnName("CLIENT_MSG_ID");
		this.serverMsgId = getColumnName("SERVER_MSG_ID");
		this.msgtype = getColumnName("MSG_TYPE");
		this.status = getColumnName("STATUS");
		this.resultCode = getColumnName("RESULT_CODE");
		this.regTime = getColumnName("REG_TIME");
		this.reqTime = getColumnName("REQ_TIME");
		this.recvResultTime = getColumnName("RECV_RESULT_TIME");
		this.recvNumber = getColumnName("RECV_NUMBER");
		this.sendNumber = getColumnName("SEND_NUMBER");
		this.recvName = getColumnName("RECV_NAME");
		this.sendName = getColumnName("SEND_NAME");
		this.subject = getColumnName("SUBJECT"); 
		this.message = getColumnName("MESSAGE");
		this.countryCode = getColumnName("COUNTRY_CODE");
		this.senderKey = getColumnName("SENDER_KEY");
		this.templateCode = getColumnName("TEMPLATE_CODE");
		this.responseMethod = getColumnName("RESPONSE_METHOD");
		this.timeout = getColumnName("TIMEOUT");
		this.reType = getColumnName("RE_TYPE");
		this.reMessage = getColumnName("RE_MESSAGE");
		this.rePart = getColumnName("RE_PART");
		this.coverFlag = getColumnName("COVER_FLAG");
		this.smsFlag = getColumnName("SMS_FLAG");
		this.snFlag = getColumnName("SN_FLAG");
		this.retryCnt = getColumnName("RETRY_CNT");
		this.attachments = getColumnName("ATTACHMENTS");
		this.snFileName = getColumnName("SN_FILE_NAME");
		this.pages = getColumnName("PAGES");
		this.callTime = getColumnName("CALL_TIME");
		this.snResult = getColumnName("SN_RESULT");
		this.telco = getColumnName("TELCO");
		this.clientIndexInfo = getColumnName("CLIENT_INDEX_INFO");
		this.userKey = getColumnName("USER_KEY");
		this.adFlag = getColumnName("AD_FLAG");
		this.distValue = getColumnName("DIST_VALUE");
		// The resend lists use a substring match, so "RESEND" also picks up columns whose
		// description is RESEND_SMS_... or RESEND_MMS_..., and those columns appear in the RESEND
		// list as well as in their own list.
		this.reColumnName = MappingReSendColumnName("RESEND");
		this.reColumnData = MappingReSendColumnData("RESEND");
		this.useDecription = getColumnName("USE_DECRYPTION");
		this.rcsRefkey = getColumnName("RCS_REFKEY");
		this.resellerCode = getColumnName("RESELLER_CODE");
		this.media = getColumnName("MEDIA");
		this.reSmsColumnName = MappingReSendColumnName("RESEND_SMS");
		this.reSmsColumnData = MappingReSendColumnData("RESEND_SMS");
		this.reMmsColumnName = MappingReSendColumnName("RESEND_MMS");
		this.reMmsColumnData = MappingReSendColumnData("RESEND_MMS");
		// The prefix match is case-sensitive and anchored at the start, so "AT_" does not match a
		// description such as "KAO_AT_X".
		this.extraKaoCommonColumns = getColumnsByPrefix("KAO_");
		this.extraKaoAtColumns = getColumnsByPrefix("AT_");
		this.extraKaoFtColumns = getColumnsByPrefix("FT_");
		// Each TRAN_* name is "" when the catalogue has no such description.
		this.mtsAtColumnNameVo = new MtsAtColumnNameVo();
		this.mtsAtColumnNameVo.setTranButton(getColumnName("TRAN_BUTTON"));
		this.mtsAtColumnNameVo.setTranTitle(getColumnName("TRAN_TITLE"));
		this.mtsAtColumnNameVo.setTranSupplement(getColumnName("TRAN_SUPPLEMENT"));
		this.mtsAtColumnNameVo.setTranPrice(getColumnName("TRAN_PRICE"));
		this.mtsAtColumnNameVo.setTranCurrency(getColumnName("TRAN_CURRENCY"));
		this.mtsAtColumnNameVo.setTranHeader(getColumnName("TRAN_HEADER"));
		this.mtsAtColumnNameVo.setTranAttachment(getColumnName("TRAN_ATTACHMENT"));
	}
	
	/**
	 * description이 prefix로 시작하는 컬럼을 파일 순서대로 반환
	 */
	private Map<String, ColumnVo> getColumnsByPrefix(String prefix) {
		Map<String, ColumnVo> result = new LinkedHashMap<String, ColumnVo>();
		for (ColumnVo column : columns) {
			// Null entries are skipped, but a non-null column must have a non-null description or
			// startsWith throws.
			if (column != null && column.getDescription().startsWith(prefix)) {
				// If two columns share a description, the later column replaces the earlier value,
				// and the key keeps its first position in iteration order.
				result.put(column.getDescription(), column);
			}
		}
		return result;
	}
	
	/**
	 * description이 포함된 컬럼의 이름을 반환(ENCLOSE_CUSTOM_COLUMN_NAME_BY_DOUBLE_QUOTES=Y 이면 큰따옴표로 감싼다)
	 */
	public ArrayList<String> MappingReSendColumnName(String description) {
		ArrayList<String> columnName = new ArrayList<>();
		
		for (ColumnVo column : columns) {
			if (column != null && column.getDescription().contains(description)) {
				// The name is wrapped as "\"NAME\"" when quoting is on. The data list built by
				// MappingReSendColumnData is never quoted.
				columnName.add(encloseByDoubleQuotes ? "\"" + column.getName() + "\"" : column.getName());
			}
		}
		
		return columnName;
	}
	
	/**
	 * description이 포함된 컬럼의 re_data 값을 반환
	 */
	public ArrayList<String> MappingReSendColumnData(String description) {
		ArrayList<String> columnData = new ArrayList<>();
		
		for (ColumnVo column : columns) {
			if (column != null && column.getDescription().contains(description)) {
				// Uses the same substring filter as MappingReSendColumnName so the two lists stay
				// index-aligned.
				columnData.add(column.getRe_data());
			}
		}
		
		return columnData;
	}
	
	/**
	 * description과 일치하는 컬럼명을 반환, 없으면 빈 문자열
	 * @param description
	 * @return
	 */
	private String getColumnName(String description) {
		for (ColumnVo column : columns) {
			// Here the match is exact apart from case, unlike the substring match used for the
			// resend lists.
			if (column != null && column.getDescription().equalsIgnoreCase(description)) {
				return column.getName();
			}
		}
		// Callers can test the result with isEmpty() to tell that a column is not configured.
		return new String();
	}
	
	/**
	 * RESEND 컬럼을 제외한 컬럼 정의 목록
	 * @param isIncludedConstraints
	 * @return
	 */
	public String getColumnToString(boolean isIncludedConstraints) {
		StringBuilder columnList = new StringBuilder();
		for (ColumnVo column : columns) {
			// Resend columns are left out of the definition list. Unlike the lookups above, this
			// loop does not skip null entries.
			if (column.getDescription().contains("RESEND")) continue;
			// The separator goes in only before the second and later items, so the result has no
			// leading or trailing comma.
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			columnList.append(column.toString(isIncludedConstraints, isDefaultNull));
		}
		
        return columnList.toString();
	}
	
	/**
	 * RESEND 컬럼을 제외한 컬럼명 목록
	 * @return
	 */
	public String getAllColumnListToString() {
		StringBuilder columnList = new StringBuilder();
		for (ColumnVo column : columns) {
			if (column.getDescription().contains("RESEND")) continue;
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			// Names are written as stored; the double-quote option is not applied here.
			columnList.append(column.getName());
		}
        return columnList.toString();
	}

	/**
	 * @return the clientMsgId
	 */
	public String getClientMsgId() {
		return clientMsgId;
	}

	/**
	 * @return the serverMsgId
	 */
	public String getServerMsgId() {
		return serverMsgId;
	}

	/**
	 * @return the msgtype
	 */
	public String getMsgtype() {
		return msgtype;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the resultCode
	 */
	public String getResultCode() {
		return resultCode;
	}

	/**
	 * @return the regTime
	 */
	public String getRegTime() {
		return regTime;
	}

	/**
	 * @return the reqTime
	 */
	public String getReqTime() {
		return reqTime;
	}

	/**
	 * @return the recvResultTime
	 */
	public String getRecvResultTime() {
		return recvResultTime;
	}

	/**
	 * @return the recvNumber
	 */
	public String getRecvNumber() {
		return recvNumber;
	}

	/**
	 * @return the sendNumber
	 */
	public String getSendNumber() {
		return sendNumber;
	}

	/**
	 * @return the recvName
	 */
	public String getRecvName() {
		return recvName;
	}

	/**
	 * @return the sendName
	 */
	public String getSendName() {
		return sendName;
	}

	/**
	 * @return the subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the countryCode
	 */
	public String getCountryCode() {
		return countryCode;
	}

	/**
	 * @return the senderKey
	 */
	public String getSenderKey() {
		return senderKey;
	}

	/**
	 * @return the templateCode
	 */
	public String getTemplateCode() {
		return templateCode;
	}

	/**
	 * @return the responseMethod
	 */
	public String getResponseMethod() {
		return responseMethod;
	}

	/**
	 * @return the timeout
	 */
	public String getTimeout() {
		return timeout;
	}

	/**
	 * @return the reType
	 */
	public String getReType() {
		return reType;
	}

	/**
	 * @return the reMessage
	 */
	public String getReMessage() {
		return reMessage;
	}

	/**
	 * @return the rePart
	 */
	public String getRePart() {
		return rePart;
	}

	/**
	 * @return the coverFlag
	 */
	public String getCoverFlag() {
		return coverFlag;
	}

	/**
	 * @return the smsFlag
	 */
	public String getSmsFlag() {
		return smsFlag;
	}

	/**
	 * @return the snFlag
	 */
	public String getSnFlag() {
		return snFlag;
	}

	/**
	 * @return the retryCnt
	 */
	public String getRetryCnt() {
		return retryCnt;
	}

	/**
	 * @return the attachments
	 */
	public String getAttachments() {
		return attachments;
	}

	/**
	 * @return the snFileName
	 */
	public String getSnFileName() {
		return snFileName;
	}

	/**
	 * @return the pages
	 */
	public String getPages() {
		return pages;
	}

	/**
	 * @return the callTime
	 */
	public String getCallTime() {
		return callTime;
	}

	/**
	 * @return the snResult
	 */
	public String getSnResult() {
		return snResult;
	}

	/**
	 * @return the telco
	 */
	public String getTelco() {
		return telco;
	}

	/**
	 * @return the clientIndexInfo
	 */
	public String getClientIndexInfo() {
		return clientIndexInfo;
	}

	/**
	 * @return the userKey
	 */
	public String getUserKey() {
		return userKey;
	}

	/**
	 * @return the adFlag
	 */
	public String getAdFlag() {
		return adFlag;
	}

	/**
	 * @return the distValue
	 */
	public String getDistValue() {
		return distValue;
	}

	/**
	 * @return the reColumnName
	 */
	public ArrayList<String> getReColumnName() {
		// Returns the field itself, so any change a caller makes is seen by every later caller.
		return reColumnName;
	}

	/**
	 * @return the reColumnData
	 */
	public ArrayList<String> getReColumnData() {
		return reColumnData;
	}

	/**
	 * @return the useDecription
	 */
	public String getUseDecription() {
		return useDecription;
	}

	public String getRcsRefkey() {
		return rcsRefkey;
	}

	public String getResellerCode() {
		return resellerCode;
	}

	public String getMedia() {
		return media;
	}

	public ArrayList<String> getReSmsColumnName() {
		return reSmsColumnName;
	}

	public ArrayList<String> getReSmsColumnData() {
		return reSmsColumnData;
	}

	public ArrayList<String> getReMmsColumnName() {
		return reMmsColumnName;
	}

	public ArrayList<String> getReMmsColumnData() {
		return reMmsColumnData;
	}

	public Map<String, ColumnVo> getExtraKaoCommonColumns() {
		return extraKaoCommonColumns;
	}

	public Map<String, ColumnVo> getExtraKaoAtColumns() {
		return extraKaoAtColumns;
	}

	public Map<String, ColumnVo> getExtraKaoFtColumns() {
		return extraKaoFtColumns;
	}

	public MtsAtColumnNameVo getMtsAtColumnNameVo() {
		return mtsAtColumnNameVo;
	}

	/**
	 * 재발송 INSERT 에 그대로 복사하는 추가 컬럼(EXTRA_FIELDS 와 기타정보 KAO 컬럼)을 ", A, B" 형태로 반환, 없으면 빈 문자열
	 */
	public String getExtraColumnListToSTring() {
		StringBuilder columnList = new StringBuilder();
		for (ColumnVo column : columns) {
			// Matches EXTRA_FIELDS exactly, including case, plus any column held in the three
			// prefix maps. Each map check is a linear containsValue scan.
			if (column.getDescription().equals("EXTRA_FIELDS")
					|| extraKaoCommonColumns.containsValue(column)
					|| extraKaoAtColumns.containsValue(column)
					|| extraKaoFtColumns.containsValue(column)) {
				// Every name gets a leading ", ", so columns ETC1 and KAO_X give ", ETC1, KAO_X",
				// ready to append after a fixed column list. An empty result adds nothing.
				columnList.append(", ").append(column.getName());
			}
		}
		return columnList.toString();
	}

	/**
	 * RCS 테이블 컬럼을 description 으로 찾는다
	 */
	public Map<String, ColumnVo> getRcsColumns() {
		// A new map is built on every call, and a later duplicate description replaces the earlier
		// column.
		Map<String, ColumnVo> result = new LinkedHashMap<String, ColumnVo>();
		for (ColumnVo column : rcsColumns) {
			result.put(column.getDescription(), column);
		}
		return result;
	}

	/**
	 * description과 일치하는 RCS 컬럼명을 반환, 없으면 빈 문자열
	 */
	public String getRcsColumnName(String description) {
		// Rebuilds the whole map for each lookup and matches the description exactly, with case,
		// unlike getColumnName.
		ColumnVo column = getRcsColumns().get(description);
		return (column == null) ? "" : column.getName();
	}

	public String getRcsSelectColumnListToString() {
		// Gives the same text as getRcsAllColumnListToString: every RCS column, in file order.
		return getRcsAllColumnListToString();
	}

	public String getRcsAllColumnListToString() {
		StringBuilder columnList = new StringBuilder();
		for (ColumnVo column : rcsColumns) {
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			columnList.append(column.getName());
		}
		return columnList.toString();
	}

	public String getRcsColumnToString(boolean isIncludedConstraints) {
		StringBuilder columnList = new StringBuilder();
		for (ColumnVo column : rcsColumns) {
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			// Uses the same isDefaultNull setting as getColumnToString, but no RCS column is
			// excluded.
			columnList.append(column.toString(isIncludedConstraints, isDefaultNull));
		}
		return columnList.toString();
	}
}
