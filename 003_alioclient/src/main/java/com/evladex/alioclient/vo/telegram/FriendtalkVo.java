/*
 * Holds one friend talk request and writes it as telegram text. The MessageVo constructor copies
 * the scalar fields in declaration order, then adds the resends and two extra-column maps.
 * toString writes the header, then the content parts, then the resend and option lines, and ends
 * with the extra maps. Content parts of type JSON become ATTACHMENT lines, and all other parts
 * become TYPE|name entries under MSG.
 */
package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.ContentsVo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode
public class FriendtalkVo {
    String cmsgid;
    String phone;
    String callback;
    String unixtime;
    List<ContentsVo> msg;
    String userdata;
    String senderkey;
    String nationcode;
    String resendflag;
    int ttl;
    String resmethod;
    String subject;
    String userkey;
    String adflag;
    /** Filled by the MessageVo constructor; initialised and final, so the all-args constructor leaves them out. */
    final List<ResendVo> resends = new ArrayList<ResendVo>();
    final List<Map<String, ExtraColumnVo>> extras = new ArrayList<Map<String, ExtraColumnVo>>();

    public FriendtalkVo(MessageVo message) {
        // The argument order has to follow the field declaration order that the Lombok all-args
        // constructor uses.
        this(message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(),
                message.getReqTime(), message.getContents(), message.getClientIndexInfo(),
                message.getSenderKey(), message.getCountryCode(), message.getReType(),
                message.getTimeout(), message.getResponseMethod(), message.getSubject(),
                message.getUserKey(), message.getAdFlag());
        this.resends.addAll(message.getResends());
        // The common map is added before the friend talk map, so its lines come first in the
        // output.
        this.extras.add(message.getExtraKaoCommon());
        this.extras.add(message.getExtraFt());
    }

    /**
     *toString Method 정의.(alio 전송 형태로 제공)
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("VERSION:=").append("4.0").append("\n");
        sb.append("UNIXTIME:=").append(this.unixtime).append("\n");
        sb.append("DEVICE:=FT").append("\n");
        sb.append("CMSGID:=").append(this.cmsgid).append("\n");
        sb.append("SENDERKEY:=").append(this.senderkey).append("\n");
        sb.append("PHONE:=").append(this.phone).append("\n");
        sb.append("CALLBACK:=").append(this.callback).append("\n");
        sb.append("NATION_CODE:=").append(this.nationcode).append("\n");

        // An empty content list writes no MSG line and no ATTACHMENT lines.
        if (this.msg.size() > 0) {
            StringBuilder contents = new StringBuilder();

            for (ContentsVo content : this.msg) {
                // ATTACHMENT lines go straight into the output during the loop, so they come
                // before the MSG line.
                if (content.getType().equalsIgnoreCase("JSON"))
                    sb.append("ATTACHMENT:=").append(content.getServerFileName()).append("\n");
                else
                    contents.append(content.getType()).append("|").append(content.getServerFileName()).append("\n");
            }

            sb.append("MSG:=");
            // The block form is chosen by the size of the whole list, JSON entries included. A
            // single JSON entry leaves MSG empty, and its line still ends.
            if (this.msg.size() > 1) {
                // The list [IMG a, JSON j] gives an ATTACHMENT:=j line, then MSG:=<<__START__,
                // IMG|a and __END__>>.
                sb.append("<<").append("__START__").append("\n");
                sb.append(contents.toString());
                sb.append("__END__").append(">>").append("\n");
            } else {
                sb.append(contents.length() > 0 ? contents.toString() : "\n");
            }
        }

        if (this.userdata.length() > 0)
            sb.append("USERDATA:=").append(this.userdata).append("\n");

        // Matching is case-insensitive: SMS gives S and MMS gives M. Any other value gives N.
        // Resends bound by BizProtocol give the flag, one letter each, and their own lines.
        if (!this.resends.isEmpty()) {
            // When resends are present, this method writes neither the resend flag nor SUBJECT
            // itself.
            sb.append(ResendVo.toTelegram(this.resends));
        } else if (this.resendflag.equalsIgnoreCase("SMS")) {
            sb.append("RESEND_FLAG").append(":=").append("S").append("\n");
        } else if (this.resendflag.equalsIgnoreCase("MMS")) {
            sb.append("RESEND_FLAG").append(":=").append("M").append("\n");

            // SUBJECT is written only with an MMS resend flag. The other branches leave it out.
            if (this.subject.length() > 0)
                sb.append("SUBJECT:=").append(this.subject).append("\n");
        } else {
            sb.append("RESEND_FLAG:=").append("N").append("\n");
        }

        // A TTL of zero or less writes no TTL line.
        if (this.ttl > 0)
            sb.append("TTL:=").append(this.ttl).append("\n");

        if (this.resmethod.length() > 0)
            sb.append("RESMETHOD:=").append(this.resmethod).append("\n");

        if (this.userkey.length() > 0)
            sb.append("USER_KEY:=").append(this.userkey).append("\n");

        if (this.adflag.length() > 0)
            sb.append("AD_FLAG:=").append(this.adflag).append("\n");

        for (Map<String, ExtraColumnVo> extra : this.extras)
            sb.append(ResendVo.extraLines(extra));

        return sb.toString();
    }

}
