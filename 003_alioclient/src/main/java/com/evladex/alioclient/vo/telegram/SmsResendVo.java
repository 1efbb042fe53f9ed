/*
 * Its text passes through the key check and the upload; a string-valued field settles which text
 * is sent.
 */
package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

/**
 * SMS fallback: the re-message (or the message) as the "<cmsgid>.sms" part, flag S.
 */
public class SmsResendVo extends ResendVo {

	public SmsResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getType() {
		return "SMS";
	}

	@Override
	public String getFlag() {
		return "S";
	}

	@Override
	public boolean encryptValidation(String key) {
		// This cuts the key off the re-message, so it must run before sendMessage, or the uploaded
		// text would still begin with the key.
		return reMessageValidation(key);
	}

	@Override
	public void sendMessage(List<ContentsVo> contents) throws BizException, IOException {
		// Unlike sendKaoBody, there is no length check here, so an SMS part is added even when
		// both texts are empty.
		String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".sms", getReBody());
		contents.add(new ContentsVo("SMS", serverFileName));
	}
}
