/*
 * Copies the message fields it needs once, at construction, and lays them out in toString as
 * "KEY:=value" lines. Header lines always appear, MSG only when there are parts, and USERDATA,
 * TTL, RESMETHOD, USER_KEY and AD_FLAG only when set. RESEND_FLAG always appears, followed by the
 * Kakao common columns and then the FT columns.
 */
package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.ContentsVo;
import com.evladex.common.version.AlioVersion;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The DB packet body of a Kakao brand message (message type 9, device BT). It is laid out like
 * FriendtalkVo, with the fallbacks as RESEND_FLAG and their lines and the Kakao common and FT
 * columns as "TELEGRAM_KEY:=data" lines.
 */
@Data
public class BrandMessageVo {
	String cmsgid;
	String phone;
	String callback;
	String unixtime;
	List<ContentsVo> msg;
	String userdata;
	String senderkey;
	String nationcode;
	int ttl;
	String resmethod;
	String userkey;
	String adflag;
	List<ResendVo> resends;
	Map<String, ExtraColumnVo> extraKaoCommon;
	Map<String, ExtraColumnVo> extraFt;
	/** BT; the brand-talk image types (BrandtalkImgVo, BrandtalkWideImgVo) set their own. */
	String device = "BT";

	/**
	 * The contents list and the resend list are taken from the message as they stand here, so any
	 * parts meant for the telegram must already be in the message before this runs.
	 */
	public BrandMessageVo(MessageVo message) {
		this.cmsgid = message.getClientMsgId();
		this.phone = message.getRecvNumber();
		this.callback = message.getSendNumber();
		this.unixtime = message.getReqTime();
		this.msg = message.getContents();
		this.userdata = message.getClientIndexInfo();
		this.senderkey = message.getSenderKey();
		this.nationcode = message.getCountryCode();
		this.ttl = message.getTimeout();
		this.resmethod = message.getResponseMethod();
		this.userkey = message.getUserKey();
		this.adflag = message.getAdFlag();
		this.resends = message.getResends();
		this.extraKaoCommon = message.getExtraKaoCommon();
		this.extraFt = message.getExtraFt();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("VERSION:=").append(AlioVersion.PROTOCOL_DATA_VERSION).append("\n");
		sb.append("UNIXTIME:=").append(unixtime).append("\n");
		sb.append("DEVICE:=").append(device).append("\n");
		sb.append("CMSGID:=").append(cmsgid).append("\n");
		sb.append("SENDERKEY:=").append(senderkey).append("\n");
		sb.append("PHONE:=").append(phone).append("\n");
		sb.append("CALLBACK:=").append(callback).append("\n");
		sb.append("NATION_CODE:=").append(nationcode).append("\n");

		// As in FriendtalkVo: JSON parts become ATTACHMENT lines, the rest "type|file" lines in MSG.
		if (msg.size() > 0) {
			StringBuilder contents = new StringBuilder();
			for (ContentsVo content : msg) {
				if ("JSON".equalsIgnoreCase(content.getType()))
					sb.append("ATTACHMENT:=").append(content.getServerFileName()).append("\n");
				else
					contents.append(content.getType()).append("|").append(content.getServerFileName()).append("\n");
			}

			sb.append("MSG:=");
			// The count includes JSON parts, so a JSON part plus one KAO part still wraps that
			// single KAO line in START/END.
			if (msg.size() > 1) {
				sb.append("<<__START__").append("\n");
				sb.append(contents.toString());
				sb.append("__END__>>").append("\n");
			} else {
				sb.append(contents.length() > 0 ? contents.toString() : "\n");
			}
		}

		// userdata, resmethod, userkey and adflag must not be null, since length() is called on
		// each; an empty value drops its line.
		if (userdata.length() > 0)
			sb.append("USERDATA:=").append(userdata).append("\n");

		// With no resends this writes "RESEND_FLAG:=N".
		sb.append(ResendVo.toTelegram(resends));

		// A ttl of zero or less leaves out the TTL line.
		if (ttl > 0)
			sb.append("TTL:=").append(ttl).append("\n");
		if (resmethod.length() > 0)
			sb.append("RESMETHOD:=").append(resmethod).append("\n");
		if (userkey.length() > 0)
			sb.append("USER_KEY:=").append(userkey).append("\n");
		if (adflag.length() > 0)
			sb.append("AD_FLAG:=").append(adflag).append("\n");

		sb.append(ResendVo.extraLines(extraKaoCommon));
		sb.append(ResendVo.extraLines(extraFt));

		return sb.toString();
	}
}
