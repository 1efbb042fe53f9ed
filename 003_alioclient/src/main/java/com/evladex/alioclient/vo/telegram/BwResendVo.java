package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

/**
 * Brand-talk wide image fallback of an RCS message, flag W, with the "bw" JSON part when the
 * message has none.
 */
public class BwResendVo extends FtResendVo {

	public BwResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getFlag() {
		return "W";
	}

	@Override
	public void sendJson(List<ContentsVo> contents) throws BizException, IOException {
		String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".json", "{\"extra\":{\"msg_type\":\"bw\"}}");
		contents.add(new ContentsVo("JSON", serverFileName));
	}
}
