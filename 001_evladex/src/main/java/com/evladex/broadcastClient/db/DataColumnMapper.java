/*
 * Resolves the physical column names of the broadcast target table. The parent constructor loads
 * the JSON list and fills the columns the two tables share, such as the broadcast id, status and
 * request time. This constructor then fills the target-only columns from the same list.
 */
package com.evladex.broadcastClient.db;

import com.evladex.common.AlioConfig;

import java.io.IOException;

/**
 * Holds the column list of the broadcast data (target) table for one DBMS, read from
 * data/data-<dbms>.json beside the configuration file: one row per target of a master message.
 */
public class DataColumnMapper extends MasterColumnMapper {

	/**
	 * Each field holds the physical name for one logical column. A field is an empty string when
	 * the JSON has no entry with that description.
	 */
	private String		clientMsgId = null;
	private String		serverMsgId = null;
	private String		resultCode = null;
	private String		recvResultTime = null;
	private String		recvNumber = null;
	private String		changeword1 = null;
	private String		changeword2 = null;
	private String		changeword3 = null;
	private String		changeword4 = null;
	private String		changeword5 = null;
	private String		telco = null;
	private String		media = null;

	public DataColumnMapper(AlioConfig config) throws IOException {
		// Must run first, because it loads the column list that every getColumnName call below
		// searches.
		super(config, "data");

		this.clientMsgId = getColumnName("CLIENT_MSG_ID");
		this.serverMsgId = getColumnName("SERVER_MSG_ID");
		this.resultCode = getColumnName("RESULT_CODE");
		this.recvResultTime = getColumnName("RECV_RESULT_TIME");
		this.recvNumber = getColumnName("RECV_NUMBER");
		this.changeword1 = getColumnName("CHANGEWORD1");
		this.changeword2 = getColumnName("CHANGEWORD2");
		this.changeword3 = getColumnName("CHANGEWORD3");
		this.changeword4 = getColumnName("CHANGEWORD4");
		this.changeword5 = getColumnName("CHANGEWORD5");
		this.telco = getColumnName("TELCO");
		this.media = getColumnName("MEDIA");
	}

	public String getClientMsgId() {
		return clientMsgId;
	}

	public String getServerMsgId() {
		return serverMsgId;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getRecvResultTime() {
		return recvResultTime;
	}

	public String getRecvNumber() {
		return recvNumber;
	}

	public String getChangeword1() {
		return changeword1;
	}

	public String getChangeword2() {
		return changeword2;
	}

	public String getChangeword3() {
		return changeword3;
	}

	public String getChangeword4() {
		return changeword4;
	}

	public String getChangeword5() {
		return changeword5;
	}

	public String getTelco() {
		return telco;
	}

	public String getMedia() {
		return media;
	}
}
