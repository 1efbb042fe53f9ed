/*
 * Builds the text of a PHONE telegram from fields copied out of a MessageVo, the same way MmsVo
 * does. The constructor maps message getters onto the Lombok all-args constructor, and toString
 * renders KEY:=value lines. The MSG value is formed from the optional text message plus the server
 * file name of each content.
 */
package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.ContentsVo;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * java Bean POJO Class
 */
@Data
@AllArgsConstructor
public class PhoneVo {

	String              cmsgid;
	String              phone;
	String              callback;
	String              unixtime;
	String              msg;
	List<ContentsVo>	contents;
	String              userdata;
	String              sendername;
	String              toname;
	int                 retrycnt;
	String              templatefile;
	String              replyflag;

	/**
	 * The contents are the voice files BizProtocol uploaded and set on the message.
	 */
	public PhoneVo(MessageVo message) {
		// Arguments follow field declaration order: getSnFileName fills templatefile and getSnFlag
		// fills replyflag.
		this(message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(),
				message.getReqTime(), message.getMessage(), message.getContents(), message.getClientIndexInfo(),
				message.getSendName(), message.getRecvName(), message.getRetryCnt(),
				message.getSnFileName(), message.getSnFlag());
	}

	@Override
	public String toString () {
        StringBuilder sb = new StringBuilder();

        sb.append("VERSION:=").append("4.0").append("\n");
        sb.append("UNIXTIME:=").append(unixtime).append("\n");
        sb.append("DEVICE:=PHONE").append("\n");
        sb.append("CMSGID:=").append(cmsgid).append("\n");
        sb.append("PHONE:=").append(phone).append("\n");
        sb.append("CALLBACK:=").append(callback).append("\n");

        /**
         * msg parse
         */
        sb.append("MSG:=");
        ArrayList<String> messages = new ArrayList<>();
        // The text, when present, goes first and each file name follows. For example, text "hi"
        // plus one file gives two entries, so the block form is used.
        if (!msg.isEmpty()) {
            messages.add(msg);
        }
        for (ContentsVo content : contents) {
            messages.add(content.getServerFileName());
        }

        if (messages.size() > 1) {
            sb.append("<<__START__").append("\n");

            for (String message : messages) {
                sb.append(message).append("\n");
            }

            sb.append("__END__>>").append("\n");
        } else {
            // This path needs at least one entry; with empty text and no contents, get(0) throws
            // IndexOutOfBoundsException.
            sb.append(messages.get(0)).append("\n");
        }

        if (userdata.length() > 0) sb.append("USERDATA:=").append(userdata).append("\n");
        if (sendername.length() > 0) sb.append("SENDER_NAME:=").append(sendername).append("\n");
        if (toname.length() > 0) sb.append("TO_NAME:=").append(toname).append("\n");
        // The retry count is written only above 3, so a count of 3 is omitted and a count of 4 is
        // sent.
        if (retrycnt > 3) sb.append("RETRYCNT:=").append(retrycnt).append("\n");

        // Only "Y" in either case sends the template file; any other non-null value sends
        // REPLY_FLAG N without TEMPLATE_FILE.
        if (replyflag.equalsIgnoreCase("Y")) {
            sb.append("REPLY_FLAG:=").append("Y").append("\n");
            sb.append("TEMPLATE_FILE:=").append(templatefile).append("\n");
        } else {
            sb.append("REPLY_FLAG:=").append("N").append("\n");
        }

        return sb.toString();
    }
}
