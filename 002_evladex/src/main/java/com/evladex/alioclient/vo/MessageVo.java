/*
 * Serializable holder for one outgoing message, with Lombok generating its accessors. Its rcs map
 * of extra columns works together with rcsOriButton: setRcs snapshots the button entry's data,
 * setRcsButtonData overwrites that entry with a file name, and addSendCnt and setReSendForNoFile
 * put the snapshot back. setRcs must therefore run before the other button methods.
 */
package com.evladex.alioclient.vo;

import com.evladex.alioclient.vo.telegram.ResendVo;
import com.evladex.common.db.DBDefine;
import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.ContentsVo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * <pre>
 * 
 * Message 전송시 사용하는 VO
 *  
 * </pre>
 */

@Data
public class MessageVo implements Serializable {
 
	private static final long serialVersionUID = -1828607604296794624L;

	private String clientMsgId;
	private String serverMsgId;
	private int msgType;
	private Object status;
	private String regTime;
	private String reqTime;
	private String recvResultTime;
	private String recvNumber;
	private String recvName;
	private String sendNumber;
	private String sendName;
	private String subject;
	private String message;
	private String countryCode;
	private String senderKey;
	private String templateCode;
	private String responseMethod;
	private int timeout;
	private String reType;
	private String reMessage;
	private String rePart;
	private String coverFlag;
	private String smsFlag;
	private String snFlag;
	private int retryCnt;
	private String attachmentKey;
	private List<AttachementVo> attachements;
	private String snFileName;
	private String resultCode;
	private String pages;
	private String callTime;
	private String snResult;
	private String telco;
	private String clientIndexInfo;
	private String userKey;
	private String adFlag;
	private String rcsRefkey;
	private String resellerCode;
	private String rcsOriButton;

	
	private Map<String,ExtraColumnVo> rcs;
	private Map<String,ExtraColumnVo> extraKaoCommon;
	private Map<String,ExtraColumnVo> extraAt;
	private Map<String,ExtraColumnVo> extraFt;
	
	private List<ContentsVo> contents;
	private List<ResendVo> resends;
	
	private boolean isReSendForNoFile;
	private int sendCnt;
	
	/**
	 * Looks up the entry twice and returns its data, or an empty string when the key has no entry;
	 * rcs itself must already be set.
	 */
	public String getRcsData(String description) {
		return rcs.get(description) != null ? rcs.get(description).getData() : "";
	}
	
	/**
	 * The value replaced here stays in rcsOriButton, so a later retry can restore it.
	 */
	public void setRcsButtonData(String serverFileName) {
		rcs.get(DBDefine.rcsButton).setData(serverFileName);
	}
	
	public void setReSendForNoFile() {
		this.isReSendForNoFile = true;
		// 재전송시 버튼 데이터 원상 복귀 
		if(this.rcs != null) {
			this.rcs.get(DBDefine.rcsButton).setData(rcsOriButton);
		}
	}

	/**
	 * Needs a non-null map that holds the DBDefine.rcsButton entry, because the snapshot reads
	 * that entry directly.
	 */
	public void setRcs(Map<String, ExtraColumnVo> rcs) {
		this.rcs = rcs;
		// 버튼 원본 데이터를 백업해 둔다
		this.rcsOriButton = rcs.get(DBDefine.rcsButton).getData();
	}
	
	/**
	 * Each attempt increments sendCnt and restores the button data, so a retry starts from the
	 * original value rather than a file name set earlier.
	 */
	public void addSendCnt() {
		this.sendCnt++;
		// 재전송시 버튼정보 원상복귀
		if(this.rcs != null) {
			this.rcs.get(DBDefine.rcsButton).setData(rcsOriButton);
		}
	}
	
}
