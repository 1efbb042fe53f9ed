package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.protocol.BizProtocol;
import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.db.DBDefine;
import com.evladex.common.exception.BizException;
import com.evladex.common.vo.ContentsVo;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * One fallback device of a Kakao or RCS message. BizProtocol builds one instance per re-type
 * entry and binds it to each message with setMessage. The resend uploads its own body into the
 * message's contents (sendMessage), checks its own data against the encryption key and adds its
 * letter to RESEND_FLAG and its lines (toString) to the telegram of the main message.
 */
public abstract class ResendVo {
	protected BizProtocol protocol;
	protected MessageVo message;

	public ResendVo(BizProtocol protocol) {
		this.protocol = protocol;
	}

	public void setMessage(MessageVo message) {
		this.message = message;
	}

	/**
	 * The part family of the fallback device, which AlioUtil.resendContain asks for: SMS, TXT
	 * (LMS/MMS), RCS or KAO.
	 */
	public abstract String getType();

	/**
	 * The letter the device adds to RESEND_FLAG, for example S and M for SMS and LMS/MMS.
	 */
	public abstract String getFlag();

	/**
	 * Checks that the resend's own text starts with the key and cuts the key off.
	 */
	public abstract boolean encryptValidation(String key);

	/**
	 * Uploads the resend's body and adds its part to contents.
	 */
	public abstract void sendMessage(List<ContentsVo> contents) throws BizException, IOException;

	/**
	 * Called for an RCS message while no JSON part was uploaded yet. Only a device that needs a
	 * JSON of its own adds one.
	 */
	public void sendJson(List<ContentsVo> contents) throws BizException, IOException {
	}

	/**
	 * The telegram lines the resend adds after RESEND_FLAG.
	 */
	@Override
	public String toString() {
		return "";
	}

	/**
	 * The SMS or LMS/MMS fallback text: the re-message, or the message when it is empty.
	 */
	protected String getReBody() {
		return message.getReMessage().isEmpty() ? message.getMessage() : message.getReMessage();
	}

	/**
	 * An empty re-message falls back to the message, which the main check covers.
	 */
	protected boolean reMessageValidation(String key) {
		if (message.getReMessage().isEmpty()) {
			return true;
		}
		if (!message.getReMessage().startsWith(key)) {
			return false;
		}
		message.setReMessage(message.getReMessage().substring(key.length()));
		return true;
	}

	/**
	 * The Kakao body of an RCS message is the message text.
	 */
	protected boolean kaoValidation(String key) {
		if (!message.getMessage().startsWith(key)) {
			return false;
		}
		message.setMessage(message.getMessage().substring(key.length()));
		return true;
	}

	/**
	 * Uploads the message text as the "<cmsgid>.kao" part, as the Kakao send methods do.
	 */
	protected void sendKaoBody(List<ContentsVo> contents) throws BizException, IOException {
		if (message.getMessage().length() > 0) {
			String serverFileName = protocol.sendMessageBody(message.getReqTime(), message.getClientMsgId() + ".kao", message.getMessage());
			contents.add(new ContentsVo("KAO", serverFileName));
		}
	}

	/**
	 * RESEND_FLAG with one letter per resend in list order ("RS" for RCS then SMS), followed by
	 * each resend's lines. No resend gives N.
	 */
	public static String toTelegram(List<ResendVo> resends) {
		StringBuilder flag = new StringBuilder();
		StringBuilder lines = new StringBuilder();
		for (ResendVo resend : resends) {
			flag.append(resend.getFlag());
			lines.append(resend.toString());
		}
		return "RESEND_FLAG:=" + (flag.length() > 0 ? flag.toString() : "N") + "\n" + lines.toString();
	}

	/**
	 * The extra columns as "TELEGRAM_KEY:=data" lines. Columns without a telegram key or without
	 * data are left out, and so is the RCS body, which travels as the RCS part of MSG.
	 */
	public static String extraLines(Map<String, ExtraColumnVo> columns) {
		StringBuilder sb = new StringBuilder();
		if (columns != null) {
			for (Map.Entry<String, ExtraColumnVo> column : columns.entrySet()) {
				ExtraColumnVo value = column.getValue();
				if (DBDefine.rcsBody.equals(column.getKey()) || StringUtils.isEmpty(value.getTelegramKey()) || StringUtils.isEmpty(value.getData())) {
					continue;
				}
				sb.append(value.getTelegramKey()).append(":=").append(value.getData()).append("\n");
			}
		}
		return sb.toString();
	}
}
