/*
 * Builds the text of an MMS request telegram from fields copied out of a MessageVo. The
 * constructor feeds the message getters into the Lombok all-args constructor, and toString renders
 * the fields as KEY:=value lines.
 */
package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.ContentsVo;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class MmsVo {

	String              cmsgid;
	String              phone;
	String              callback;
	String              unixtime;
	List<ContentsVo>	msg;
	String              userdata;
	String              subject;
    int                 retrycode;

	/**
	 * The contents are the parts BizProtocol uploaded and set on the message.
	 */
	public MmsVo(MessageVo message) {
		// The Lombok all-args constructor takes its arguments in field declaration order, so this
		// call must keep that order; swapping the phone and callback getters would compile but
		// silently swap the numbers.
		this(message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(),
				message.getReqTime(), message.getContents(), message.getClientIndexInfo(),
				message.getSubject(), message.getRetryCnt());
	}

	@Override
	public String toString () {
        StringBuilder sb = new StringBuilder();

        sb.append("VERSION:=").append("4.0").append("\n");
        sb.append("UNIXTIME:=").append(unixtime).append("\n");
        sb.append("DEVICE:=MMS").append("\n");
        sb.append("CMSGID:=").append(cmsgid).append("\n");
        sb.append("PHONE:=").append(phone).append("\n");
        sb.append("CALLBACK:=").append(callback).append("\n");
        // Each content becomes a "type|serverFileName" line, and MSG is left out entirely when the
        // list is empty; msg, userdata and subject must be non-null here, since they are
        // dereferenced without checks.
        if (msg.size() > 0) {
            sb.append("MSG:=");

            StringBuilder contents = new StringBuilder();
            for (ContentsVo content : msg) {
                contents.append(content.getType()).append("|").append(content.getServerFileName()).append("\n");
            }

            // Two or more parts are wrapped in START/END marker lines, while a single part follows
            // "MSG:=" directly on the same line.
            if (msg.size()> 1) {
                sb.append("<<__START__").append("\n");
                sb.append(contents.toString());
                sb.append("__END__>>").append("\n");
            } else {
                sb.append(contents.toString());
            }
        }
        if (userdata.length() > 0) sb.append("USERDATA:=").append(userdata).append("\n");
        // A retry code of zero means no RETRY_CODE line is written.
        if (retrycode != 0) sb.append("RETRY_CODE:=").append(retrycode).append("\n");
        if (subject.length() > 0) sb.append("SUBJECT:=").append(subject).append("\n");

        return sb.toString();
    }

}
