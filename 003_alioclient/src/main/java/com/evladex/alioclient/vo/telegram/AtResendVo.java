package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Alimtalk fallback of an RCS message, flag K: the message text as the "<cmsgid>.kao" KAO part,
 * with the sender key, template code and the Kakao common and AT columns as telegram lines.
 */
public class AtResendVo extends ResendVo {

	public AtResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getType() {
		return "KAO";
	}

	@Override
	public String getFlag() {
		return "K";
	}

	@Override
	public boolean encryptValidation(String key) {
		return kaoValidation(key);
	}

	@Override
	public void sendMessage(List<ContentsVo> contents) throws BizException, IOException {
		sendKaoBody(contents);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isEmpty(message.getSenderKey()))
			sb.append("SENDERKEY:=").append(message.getSenderKey()).append("\n");
		if (!StringUtils.isEmpty(message.getTemplateCode()))
			sb.append("TEMPLATE_CODE:=").append(message.getTemplateCode()).append("\n");
		sb.append(extraLines(message.getExtraKaoCommon()));
		sb.append(extraLines(message.getExtraAt()));
		return sb.toString();
	}
}
