package com.evladex.broadcastClient.vo;

import com.evladex.common.vo.AttachementVo;
import com.evladex.common.vo.ContentsVo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * One broadcast: a master row (the message, its type, sender and attachments) that holds its
 * target rows in dataList. A target row is a MasterMsgVo too, with its own CMSGID, phone number,
 * change words and result code; targets that fail validation move to failDataList.
 */
@Data
public class MasterMsgVo {
	String broadcastMsgId;
	String clientMsgId;
	String serverMsgId;
	int msgType;
	String regTime;
	String reqTime;
	String recvNumber;
	String sendNumber;
	String subject;
	String message;
	int messageLength;
	String resellerCode;
	String clientIndexInfo;
	String attachmentKey;
	List<AttachementVo> attachements;
	List<ContentsVo> contents;
	List<String> changeword = new ArrayList<String>();
	String resultCode;
	boolean isReSendForNoFile;

	List<MasterMsgVo> dataList = new ArrayList<MasterMsgVo>();
	List<MasterMsgVo> failDataList = new ArrayList<MasterMsgVo>();
}
