package com.evladex.broadcastClient.vo.telegram;

import com.evladex.alioclient.protocol.BizPacketConverter;
import com.evladex.broadcastClient.vo.MasterMsgVo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A broadcast SMS: one master message and its targets, in the KEY:=VALUE form of SmsVo. The
 * targets, each with its CMSGID, PHONE and CHANGEWORD, follow as one JSON line.
 */
@AllArgsConstructor
@Data
public class BroadcastSmsVo 
{
	String bcmsgid;
	String callback;
	String unixtime;
	String msg;
	String userdata;
	String targets;
	
	public BroadcastSmsVo(MasterMsgVo message)
	{
		this(message.getBroadcastMsgId(), message.getSendNumber(), message.getReqTime(), 
				message.getMessage(), message.getClientIndexInfo(), 
				BizPacketConverter.broadcastTargets(message.getDataList()));
	}
	
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("VERSION:=").append("4.0").append("\n");
		buf.append("UNIXTIME:=").append(unixtime).append("\n");
		buf.append("DEVICE:=").append("SMS").append("\n");
		buf.append("BROADCAST_CMSGID:=").append(bcmsgid).append("\n");
		buf.append("CALLBACK:=").append(callback).append("\n");
		
		buf.append("MSG:=");
		
		// Multi-line messages are wrapped in start and end markers so their lines stay within MSG.
		if(msg.indexOf('\n') != -1)
		{
			buf.append("<<__START__").append("\n");
		    buf.append(msg).append("\n");
		    buf.append("__END__>>").append("\n");
		}
		else
		    buf.append(msg).append("\n");
		
		if(userdata.length() > 0)
			buf.append("USERDATA:=").append(userdata).append("\n");
		
		buf.append("BROADCAST_TARGETS:=").append(targets).append("\n");

		return buf.toString();
	}
}
