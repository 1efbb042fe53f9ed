package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.ContentsVo;
import com.evladex.common.version.AlioVersion;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * The DR packet body of an RCS message. The RCS columns go as "TELEGRAM_KEY:=data" lines (the
 * button column then holds the server file name of the uploaded buttons), the uploaded parts as
 * MSG and the fallbacks as RESEND_FLAG and their lines.
 */
@Data
public class RcsVo {
	String cmsgid;
	String phone;
	String callback;
	String unixtime;
	List<ContentsVo> msg;
	String userdata;
	Map<String, ExtraColumnVo> rcs;
	List<ResendVo> resends;

	public RcsVo(MessageVo message) {
		this.cmsgid = message.getClientMsgId();
		this.phone = message.getRecvNumber();
		this.callback = message.getSendNumber();
		this.unixtime = message.getReqTime();
		this.msg = message.getContents();
		this.userdata = message.getClientIndexInfo();
		this.rcs = message.getRcs();
		this.resends = message.getResends();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("VERSION:=").append(AlioVersion.PROTOCOL_DATA_VERSION).append("\n");
		sb.append("UNIXTIME:=").append(unixtime).append("\n");
		sb.append("DEVICE:=RCS").append("\n");
		sb.append("CMSGID:=").append(cmsgid).append("\n");
		sb.append("PHONE:=").append(phone).append("\n");
		sb.append("CALLBACK:=").append(callback).append("\n");
		sb.append(ResendVo.extraLines(rcs));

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
			if (msg.size() > 1) {
				sb.append("<<__START__").append("\n");
				sb.append(contents.toString());
				sb.append("__END__>>").append("\n");
			} else {
				sb.append(contents.length() > 0 ? contents.toString() : "\n");
			}
		}

		if (userdata.length() > 0)
			sb.append("USERDATA:=").append(userdata).append("\n");

		sb.append(ResendVo.toTelegram(resends));

		return sb.toString();
	}
}
