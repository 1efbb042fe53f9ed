/*
 * Builds the text form of an SMS request as KEY:=value lines, with a fixed version and a device of
 * SMS. The extra constructor copies a MessageVo's fields in the order the all-args constructor
 * expects.
 */
package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.MessageVo;

import lombok.AllArgsConstructor;
import lombok.Data;


@AllArgsConstructor
@Data
public class SmsVo 
{
	String cmsgid;
	String phone;
	String callback;
	String unixtime;
	String msg;
	String userdata;
	int retrycode;
	
	public SmsVo(MessageVo message)
	{
		this(message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(), 
				message.getReqTime(), message.getMessage(), message.getClientIndexInfo(), 
				message.getRetryCnt());
	}
	
	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		buf.append("VERSION:=").append("4.0").append("\n");
		buf.append("UNIXTIME:=").append(unixtime).append("\n");
		buf.append("DEVICE:=").append("SMS").append("\n");
		buf.append("CMSGID:=").append(cmsgid).append("\n");
		buf.append("PHONE:=").append(phone).append("\n");
		buf.append("CALLBACK:=").append(callback).append("\n");
		
		buf.append("MSG:=");
		
		// A message containing a newline is wrapped in marker lines: a message of a, newline, b is
		// emitted as MSG:=<<__START__, then a, b and __END__>> on separate lines.
		if(msg.indexOf('\n') != -1)
		{
			buf.append("<<__START__").append("\n");
		    buf.append(msg).append("\n");
		    buf.append("__END__>>").append("\n");
		}
		else
		    buf.append(msg).append("\n");
		
		// Userdata must be non-null, and empty userdata or a zero retrycode each leave out their
		// line.
		if(userdata.length() > 0)
			buf.append("USERDATA:=").append(userdata).append("\n");
		
		if(retrycode != 0)
			buf.append("RETRY_CODE:=").append(retrycode).append("\n");

		return buf.toString();
	}
}
