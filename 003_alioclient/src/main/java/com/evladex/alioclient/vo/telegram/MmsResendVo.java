package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

/**
 * LMS/MMS fallback: the re-message (or the message) as the "<cmsgid>.txt" TXT part, flag M. The
 * message's image attachments go with it as MMS parts, and the subject as SUBJECT.
 */
public class MmsResendVo extends ResendVo {

	public MmsResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getType() {
		return "TXT";
	}

	@Override
	public String getFlag() {
		return "M";
	}

	@Override
	public boolean encryptValidation(String key) {
		return reMessageValidation(key);
	}

	@Override
	public void sendMessage(List<ContentsVo> contents) throws BizException, IOException {
		String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".txt", getReBody());
		contents.add(new ContentsVo("TXT", serverFileName));
	}

	@Override
	public String toString() {
		return message.getSubject().length() > 0 ? "SUBJECT:=" + message.getSubject() + "\n" : "";
	}
}
