/*
 * Loads a list of column definitions from a JSON file chosen by table and DBMS. It then finds each
 * logical column by its description and caches the physical name in a field. BroadcastQueryMaker
 * reads these getters and the two list builders to assemble its SQL. DataColumnMapper goes through
 * the protected constructor with table "data", so both tables share the loading and lookup code.
 * The list is read once, at construction.
 */
package com.evladex.broadcastClient.db;

import com.evladex.common.AlioConfig;
import com.evladex.common.vo.ColumnVo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Holds the column list of the broadcast master table for one DBMS, read from
 * data/master-<dbms>.json beside the configuration file, as AlioColumnMapper does for the message
 * table, together with the physical name resolved for each logical column.
 */
public class MasterColumnMapper {
	protected List<ColumnVo> columns;
	/**
	 * True when the config returns "Y" in any case. It is passed to every column when CREATE TABLE
	 * text is built.
	 */
	private boolean isDefaultNull = false;

	private String		broadcastClientMsgId = null;
	private String		msgtype = null;
	private String		status = null;
	private String		regTime = null;
	private String		reqTime = null;
	private String		sendNumber = null;
	private String		subject = null;
	private String		message = null;
	private String		attachments = null;
	private String		clientIndexInfo = null;
	private String		resellerCode = null;

	public MasterColumnMapper(AlioConfig config) throws IOException {
		this(config, "master");
	}

	/**
	 * Reads data/<table>-<dbms>.json from the folder of the configuration file. Read, parse and
	 * missing-file errors propagate to the caller.
	 */
	protected MasterColumnMapper(AlioConfig config, String table) throws IOException {
		this.isDefaultNull = "Y".equalsIgnoreCase(config.isDefaultNull());
		String configPath = config.getCONFIGURATION();
		// Keeps the path up to its last '/'. For example, "/app/conf/alio.conf" with DBNAME
		// "Oracle" gives "/app/conf/data/master-oracle.json" where the separator is '/'. If the
		// path has no '/', lastIndexOf returns -1 and substring throws.
		configPath = configPath.substring(0, configPath.lastIndexOf('/'));
		String columnFilePath = configPath + File.separator + "data" + File.separator + table + "-" + config.getDBNAME().toLowerCase() + ".json";
		try (FileReader fr = new FileReader(columnFilePath)) {
			this.columns = new Gson().fromJson(new JsonReader(fr), new TypeToken<List<ColumnVo>>(){}.getType());
		}

		this.broadcastClientMsgId = getColumnName("BROADCAST_CLIENT_MSG_ID");
		this.msgtype = getColumnName("MSG_TYPE");
		this.status = getColumnName("STATUS");
		this.regTime = getColumnName("REG_TIME");
		this.reqTime = getColumnName("REQ_TIME");
		this.sendNumber = getColumnName("SEND_NUMBER");
		this.subject = getColumnName("SUBJECT");
		this.message = getColumnName("MESSAGE");
		this.attachments = getColumnName("ATTACHMENTS");
		this.clientIndexInfo = getColumnName("CLIENT_INDEX_INFO");
		this.resellerCode = getColumnName("RESELLER_CODE");
	}

	/**
	 * description과 일치하는 컬럼명을 반환, 없으면 빈 문자열
	 */
	protected String getColumnName(String description) {
		for (ColumnVo column : columns) {
			// The match ignores case, and the first matching entry wins when a description appears
			// twice. Null list entries are skipped.
			if (column != null && column.getDescription().equalsIgnoreCase(description)) {
				return column.getName();
			}
		}
		// Callers get "" rather than null for an unknown description, so the SQL text gets an
		// empty column name instead of the word "null".
		return new String();
	}

	/**
	 * 컬럼 정의 목록 (CREATE TABLE)
	 */
	public String getColumnToString(boolean isIncludedConstraints) {
		StringBuilder columnList = new StringBuilder();
		for (ColumnVo column : columns) {
			// Puts ", " only between entries, giving "a, b, c". An empty list gives "".
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			columnList.append(column.toString(isIncludedConstraints, isDefaultNull));
		}
		return columnList.toString();
	}

	/**
	 * 컬럼명 목록
	 */
	public String getAllColumnListToString() {
		StringBuilder columnList = new StringBuilder();
		for (ColumnVo column : columns) {
			if (columnList.length() > 0) {
				columnList.append(", ");
			}
			// The names follow the order of the JSON file. The backup INSERT ... SELECT uses this
			// one string on both sides, so the columns line up.
			columnList.append(column.getName());
		}
		return columnList.toString();
	}

	public String getBroadcastClientMsgId() {
		return broadcastClientMsgId;
	}

	public String getMsgtype() {
		return msgtype;
	}

	public String getStatus() {
		return status;
	}

	public String getRegTime() {
		return regTime;
	}

	public String getReqTime() {
		return reqTime;
	}

	public String getSendNumber() {
		return sendNumber;
	}

	public String getSubject() {
		return subject;
	}

	public String getMessage() {
		return message;
	}

	public String getAttachments() {
		return attachments;
	}

	public String getClientIndexInfo() {
		return clientIndexInfo;
	}

	public String getResellerCode() {
		return resellerCode;
	}
}
