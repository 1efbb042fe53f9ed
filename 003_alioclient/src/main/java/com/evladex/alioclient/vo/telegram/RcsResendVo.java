package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.common.db.DBDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;

/**
 * RCS fallback of a Kakao message, flag R: the RCS body as the "<cmsgid>.rcs" RCS part, the
 * buttons uploaded as "<cmsgid>.btn" with their server file name put in the button column, and
 * the RCS columns as telegram lines.
 */
public class RcsResendVo extends ResendVo {

	public RcsResendVo(BizProtocol protocol) {
		super(protocol);
	}

	@Override
	public String getType() {
		return "RCS";
	}

	@Override
	public String getFlag() {
		return "R";
	}

	@Override
	public boolean encryptValidation(String key) {
		String body = message.getRcsData(DBDefine.rcsBody);
		if (!body.startsWith(key)) {
			return false;
		}
		message.getRcs().get(DBDefine.rcsBody).setData(body.substring(key.length()));
		return true;
	}

	@Override
	public void sendMessage(List<ContentsVo> contents) throws BizException, IOException {
		if (message.getRcsData(DBDefine.rcsBody).length() > 0) {
			String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".rcs", message.getRcsData(DBDefine.rcsBody));
			contents.add(new ContentsVo("RCS", serverFileName));
		}

		if (message.getRcsData(DBDefine.rcsButton).length() > 0) {
			String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".btn", message.getRcsData(DBDefine.rcsButton));
			message.setRcsButtonData(serverFileName);
		}
	}

	@Override
	public String toString() {
		return extraLines(message.getRcs());
	}
}
