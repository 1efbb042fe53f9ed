package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

/**
 * Brand message fallback of an RCS message, flag U. It goes like the Friendtalk fallback (the
 * brand message shares the DB packet with Friendtalk); when the message has no JSON part, it adds
 * the chat bubble type a brand message must carry.
 */
public class BrandMessageResendVo extends FtResendVo {

	public BrandMessageResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getFlag() {
		return "U";
	}

	@Override
	public void sendJson(List<ContentsVo> contents) throws BizException, IOException {
		String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", "{\"extra\":{\"chat_bubble_type\":\"TEXT\"}}");
		contents.add(new ContentsVo("JSON", serverFileName));
	}
}
