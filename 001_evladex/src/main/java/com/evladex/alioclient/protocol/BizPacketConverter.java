/*
 * Converts between the client's wire strings and value objects. Outgoing packets carry an 8-digit,
 * zero-padded length header counted in bytes of the system charset. Incoming acks are split into a
 * command and a message. Receive reports are parsed into a key map and mapped onto ReportVo.
 * Broadcast targets are serialized to JSON with Gson.
 */
package com.evladex.alioclient.protocol;

import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.AlioDefine;
import com.evladex.common.AlioUtil;
import com.evladex.common.vo.AckVo;
import com.evladex.common.vo.ReportVo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class BizPacketConverter {
	
	public BizPacketConverter() { }
	
	/**
	 * With no message, the header counts only the code, giving "00000002" followed by gubunCode.
	 */
	public String convertToSendPacket(String gubunCode) throws UnsupportedEncodingException { 
		return convertToSendPacket(gubunCode, "");
	}
	
	/**
	 * The header adds a fixed 2 for the code, whatever gubunCode's real length, to the message's
	 * byte length, not its char count. For example, "ABC" in a single-byte charset gives
	 * "00000005" + gubunCode + "ABC".
	 */
	public String convertToSendPacket(String gubunCode, String message) throws UnsupportedEncodingException { 
		StringBuilder sb = new StringBuilder();
		return sb.append(new DecimalFormat("00000000").format(2+message.getBytes(AlioDefine.SYSTEM_CHARSET).length))
					.append(gubunCode)
					.append(message)
					.toString();
	}
	
	public AckVo convertFromAck(String ack) {
		String command = null;
		String message = null;
		
		// A null ack yields an AckVo with both command and message null rather than throwing.
		if(ack == null)
			return new AckVo(command, message);
		
		// An ack of 2 characters or fewer is the command alone, and message stays null.
		if(ack.length()>2) {
			command = ack.substring(0,2);
			message = ack.substring(2);
		} else {
			command = ack;
		}

		return new AckVo(command, message);
	}
	
	/**
	 * UNIXTIME must be present and numeric, or Long.parseLong throws NumberFormatException. The 0
	 * is a fixed value, not read from the report.
	 */
	public ReportVo convertFromRecvReport(String recvReport) {
		Map<String, String> report = AlioUtil.parsingReport(recvReport);
		
		return new ReportVo(report.get("DEVICE"),
				report.get("CMSGID"),
				report.get("MSGID"),
				report.get("PHONE"),
				report.get("TO_NAME"),
				AlioUtil.getDateFromTimeStamp(Long.parseLong(report.get("UNIXTIME"))),
				report.get("PAGES"),
				report.get("RESULT"),
				report.get("USETIME"),
				report.get("SNRESULT"),
				report.get("WAPINFO"),
				report.get("RESEND_FLAG"),
				report.get("TELTIME"),
				report.get("TELRES"),
				report.get("RETRY_FLAG"),
				report.get("KAORES"),
				report.get("KAOTIME"),
				report.get("RCSRES"),
				report.get("RCSTIME"),
				0,
				report.get("LINE_INFO"), 
				report.get("MEDIA"),
				report.get("BROADCAST_CMSGID"),
				AlioUtil.toBoolean(report.get("BROADCAST"))
	    );
	}

	/**
	 * Unlike convertToSendPacket, the header here counts only the bytes of str, with nothing
	 * added.
	 */
	public static String convertToVariablePacket(String str) throws UnsupportedEncodingException {
		return new DecimalFormat("00000000").format(str.getBytes(AlioDefine.SYSTEM_CHARSET).length) + str;
	}

	/**
	 * Produces {"BROADCAST_TARGETS":[...]} with one object per message, in list order. CHANGEWORD
	 * is included only when the list is non-empty, joined with "|", so ["a","b"] becomes "a|b".
	 */
	public static String broadcastTargets(List<MasterMsgVo> dataList) {
		JsonObject targets = new JsonObject();
		JsonArray broadcastTargets = new JsonArray();
		for (MasterMsgVo msg : dataList) {
			JsonObject json = new JsonObject();
			json.addProperty("CMSGID", msg.getClientMsgId());
			json.addProperty("PHONE", msg.getRecvNumber());
			if (msg.getChangeword().size() > 0) {
				json.addProperty("CHANGEWORD", String.join("|", msg.getChangeword()));
			}
			broadcastTargets.add(json);
		}
		targets.add("BROADCAST_TARGETS", broadcastTargets);
		return targets.toString();
	}
	
}
