/*
 * Holds one fax request and writes it as telegram text made of KEY:=value lines. The MessageVo
 * constructor copies its fields across, and toString writes the fixed header, then the cover
 * fields, the file list and the optional trailing fields. Lombok supplies the accessors,
 * equals/hashCode and the all-args constructor. Every string field must be non-null, since
 * toString calls length or equalsIgnoreCase on it.
 */
package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.ContentsVo;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@AllArgsConstructor
@EqualsAndHashCode
public class FaxVo {
    String cmsgid;
    String phone;
    String callback;
    String unixtime;
    String msg;
    List<ContentsVo> faxfile;
    String userdata;
    String subject;
    String sendername;
    String toname;
    String coverflag;
    int retrycnt;

    /**
     * The fax files are the parts BizProtocol uploaded (or the URLs) and set on the message.
     */
    public FaxVo(MessageVo message) {
        // Lombok's all-args constructor takes the fields in declaration order. Reordering the
        // fields would silently swap these strings.
        this(message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(),
                message.getReqTime(), message.getMessage(), message.getContents(), message.getClientIndexInfo(),
                message.getSubject(), message.getSendName(), message.getRecvName(),
                message.getCoverFlag(), message.getRetryCnt());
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
        sb.append("DEVICE:=FAX").append("\n");
        sb.append("CMSGID:=").append(this.cmsgid).append("\n");
        sb.append("PHONE:=").append(this.phone).append("\n");
        sb.append("CALLBACK:=").append(this.callback).append("\n");

        // MSG and SUBJECT are written only for a cover page. Without one, both are dropped even
        // when they are set.
        if (this.coverflag.equalsIgnoreCase("Y")) {
            sb.append("COVER_FLAG:=").append("Y").append("\n");
            if (this.msg.length() > 0)
                sb.append("MSG:=").append(this.msg).append("\n");

            if (this.subject.length() > 0)
                sb.append("SUBJECT:=").append(this.subject).append("\n");
        }

        // A list of files a and b gives FAX_FILE:=<<__START__, then a, b, a blank line and
        // __END__>>. A single file a gives just FAX_FILE:=a. An empty list writes no FAX_FILE
        // line.
        if (this.faxfile.size() > 0) {
            StringBuilder contents = new StringBuilder();

            for (ContentsVo content : this.faxfile) {
                contents.append(content.getServerFileName()).append("\n");
            }

            sb.append("FAX_FILE:=");
            if (this.faxfile.size() > 1) {
                sb.append("<<").append("__START__").append("\n");
                sb.append(contents.toString()).append("\n");
                sb.append("__END__").append(">>").append("\n");
            } else {
                sb.append(contents.toString());
            }
        }

        if (this.userdata.length() > 0)
            sb.append("USERDATA:=").append(this.userdata).append("\n");

        if (this.sendername.length() > 0)
            sb.append("SENDER_NAME:=").append(this.sendername).append("\n");

        if (this.toname.length() > 0)
            sb.append("TO_NAME:=").append(this.toname).append("\n");

        // A retry count of 3 or less writes no RETRYCNT line.
        if (this.retrycnt > 3)
            sb.append("RETRYCNT:=").append(this.retrycnt).append("\n");

        return sb.toString();
    }
}
