/*
 * Writes one broadcast MMS as KEY:=VALUE lines. The MasterMsgVo constructor maps the broadcast id,
 * sender number, request time, uploaded contents, body, client index info and subject. It also
 * maps the targets JSON built by BizPacketConverter. toString writes a fixed header, then MSG,
 * TEXT, USERDATA and SUBJECT only when they have content, and always ends with BROADCAST_TARGETS.
 * msg, text, userdata and subject must not be null, since toString calls size or length on each.
 */
package com.evladex.broadcastClient.vo.telegram;

import com.evladex.alioclient.protocol.BizPacketConverter;
import com.evladex.broadcastClient.vo.MasterMsgVo;
import com.evladex.common.vo.ContentsVo;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A broadcast MMS in the KEY:=VALUE form of MmsVo: MSG names the uploaded parts ("type|file"),
 * TEXT carries the body with its %CHANGEWORDn% places, and the targets follow as one JSON line.
 */
@Data
@AllArgsConstructor
public class BroadcastMmsVo {

	String              bcmsgid;
	String              callback;
	String              unixtime;
	List<ContentsVo>	msg;
	String              text;
	String              userdata;
	String              subject;
	String              targets;

	/**
	 * The contents are the parts BroadcastProtocol uploaded and set on the message.
	 */
	public BroadcastMmsVo(MasterMsgVo message) {
		this(message.getBroadcastMsgId(), message.getSendNumber(), message.getReqTime(),
				message.getContents(), message.getMessage(), message.getClientIndexInfo(),
				message.getSubject(), BizPacketConverter.broadcastTargets(message.getDataList()));
	}

	@Override
	public String toString () {
        StringBuilder sb = new StringBuilder();

        sb.append("VERSION:=").append("4.0").append("\n");
        // The unixtime field holds the master row's request time exactly as it was read.
        sb.append("UNIXTIME:=").append(unixtime).append("\n");
        sb.append("DEVICE:=MMS").append("\n");
        sb.append("BROADCAST_CMSGID:=").append(bcmsgid).append("\n");
        sb.append("CALLBACK:=").append(callback).append("\n");
        // An empty contents list leaves out the MSG key entirely.
        if (msg.size() > 0) {
            sb.append("MSG:=");

            StringBuilder contents = new StringBuilder();
            for (ContentsVo content : msg) {
                contents.append(content.getType()).append("|").append(content.getServerFileName()).append("\n");
            }

            // Two or more parts go between the <<__START__ and __END__>> lines. A single part is
            // written inline as "MSG:=type|file", followed by its own newline.
            if (msg.size()> 1) {
                sb.append("<<__START__").append("\n");
                sb.append(contents.toString());
                sb.append("__END__>>").append("\n");
            } else {
                sb.append(contents.toString());
            }
        }
        // Empty text leaves out TEXT. Text with a newline is wrapped in the markers, so its lines
        // stay inside TEXT.
        if (text.length() > 0) {
            sb.append("TEXT:=");
            if (text.indexOf('\n') != -1) {
                sb.append("<<__START__").append("\n").append(text).append("\n").append("__END__>>").append("\n");
            } else {
                sb.append(text).append("\n");
            }
        }
        if (userdata.length() > 0) sb.append("USERDATA:=").append(userdata).append("\n");
        if (subject.length() > 0) sb.append("SUBJECT:=").append(subject).append("\n");
        // Written even when the targets string is empty.
        sb.append("BROADCAST_TARGETS:=").append(targets).append("\n");

        return sb.toString();
    }

}
