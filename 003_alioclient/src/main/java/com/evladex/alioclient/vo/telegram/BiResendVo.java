package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

/**
 * Brand-talk image fallback of an RCS message, flag I. It goes like the Friendtalk fallback; when
 * the message has no JSON part, it adds the one that marks the image type ("bi").
 */
public class BiResendVo extends FtResendVo {

	public BiResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getFlag() {
		return "I";
	}

	@Override
	public void sendJson(List<ContentsVo> contents) throws BizException, IOException {
		String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", "{\"extra\":{\"msg_type\":\"bi\"}}");
		contents.add(new ContentsVo("JSON", serverFileName));
	}
}
