package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Friendtalk fallback of an RCS message, flag B: the message text as the "<cmsgid>.kao" KAO part,
 * with the sender key, user key, ad flag and the Kakao common and FT columns as telegram lines.
 */
public class FtResendVo extends ResendVo {

	public FtResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getType() {
		return "KAO";
	}

	@Override
	public String getFlag() {
		return "B";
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
		if (!StringUtils.isEmpty(message.getUserKey()))
			sb.append("USER_KEY:=").append(message.getUserKey()).append("\n");
		if (!StringUtils.isEmpty(message.getAdFlag()))
			sb.append("AD_FLAG:=").append(message.getAdFlag()).append("\n");
		sb.append(extraLines(message.getExtraKaoCommon()));
		sb.append(extraLines(message.getExtraFt()));
		return sb.toString();
	}
}
