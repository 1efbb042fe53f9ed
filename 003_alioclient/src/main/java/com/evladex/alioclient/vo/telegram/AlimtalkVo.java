package com.evladex.alioclient.vo.telegram;

import com.evladex.alioclient.vo.ExtraColumnVo;
import com.evladex.alioclient.vo.MessageVo;
import com.evladex.common.vo.ContentsVo;
import com.evladex.common.version.AlioVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class AlimtalkVo {
	
	String cmsgid;
	String phone;
	String callback;
	String unixtime;
	List<ContentsVo> msg;
	String userdata;
	String senderkey;
	String nationcode;
	String templatecode;
	String resendflag;
	int ttl;
	String resmethod;
	String subject;
	/* Filled by the MessageVo constructor; initialised and final, so the all-args constructor leaves them out */
	final List<ResendVo> resends = new ArrayList<ResendVo>();
	final List<Map<String, ExtraColumnVo>> extras = new ArrayList<Map<String, ExtraColumnVo>>();
	
	public AlimtalkVo(MessageVo message) {
		this(message.getClientMsgId(), message.getRecvNumber(), message.getSendNumber(),
				message.getReqTime(), message.getContents(), message.getClientIndexInfo(), 
				message.getSenderKey(), message.getCountryCode(), message.getTemplateCode(), 
				message.getReType(), message.getTimeout(), message.getResponseMethod(),
				message.getSubject());
		resends.addAll(message.getResends());
		extras.add(message.getExtraKaoCommon());
		extras.add(message.getExtraAt());
	}
	
	/* Builds the alimtalk send packet body */
	public String toString() {
        StringBuilder sb = new StringBuilder();
        
        sb.append("VERSION:=").append(AlioVersion.PROTOCOL_DATA_VERSION).append("\n");
        sb.append("UNIXTIME:=").append(unixtime).append("\n");
        sb.append("DEVICE:=AT").append("\n");
        sb.append("CMSGID:=").append(cmsgid).append("\n");
        
        // senderkey, userdata, resendflag, resmethod and subject must be non-null, because they
        // are read without null checks.
        if(!senderkey.isEmpty())
            sb.append("SENDERKEY:=").append(senderkey).append("\n");
        
        sb.append("PHONE:=").append(phone).append("\n");
        sb.append("CALLBACK:=").append(callback).append("\n");
        
        // Written even when empty; a null value is appended as the text "null".
        sb.append("NATION_CODE:=").append(nationcode).append("\n");
        sb.append("TEMPLATE_CODE:=").append(templatecode).append("\n");		

        // An empty msg list writes no MSG line.
        if(msg.size() > 0){
            StringBuilder contents = new StringBuilder();;
            
            for(ContentsVo content :  msg){
                
                // JSON contents go out as an attachment, the rest into MSG
                if(content.getType().equalsIgnoreCase("JSON")){
                    // JSON entries whose server file name has 2 characters or fewer are left out.
                    if(content.getServerFileName().length() > 2) {
                        sb.append("ATTACHMENT:=").append(content.getServerFileName()).append("\n");
                    }
                }else{
                    contents.append(content.getType()).append("|").append(content.getServerFileName()).append("\n");
                }
            }
            sb.append("MSG:=");
            
            // The count includes JSON entries, so one text entry plus one JSON entry is still
            // wrapped in the markers. A single JSON entry leaves MSG empty, and its line still ends.
            if(msg.size() > 1){
                sb.append("<<__START__").append("\n");
                sb.append(contents.toString());
                sb.append("__END__>>").append("\n");
            }else{
                sb.append(contents.length() > 0 ? contents.toString() : "\n");
            }
        }
        
        if(userdata.length() > 0)
            sb.append("USERDATA:=").append(userdata).append("\n");
        
        // Matching ignores case; any value other than SMS or MMS sends N, and SUBJECT is sent only
        // with MMS.
        // Resends bound by BizProtocol give the flag, one letter each, and their own lines.
        if(!resends.isEmpty()){
            sb.append(ResendVo.toTelegram(resends));
        }else if(resendflag.equalsIgnoreCase("SMS")){
            sb.append("RESEND_FLAG:=").append("S").append("\n");
        }else if (resendflag.equalsIgnoreCase("MMS")){
            sb.append("RESEND_FLAG:=").append("M").append("\n");
            if(subject.length() > 0)
                sb.append("SUBJECT:=").append(subject).append("\n");
        }else{
            sb.append("RESEND_FLAG:=").append("N").append("\n");
        }	
        
        // A ttl of zero or less leaves TTL out.
        if(ttl > 0){
            sb.append("TTL:=").append(ttl).append("\n");
        }
        
        if(resmethod.length() > 0)
            sb.append("RESMETHOD:=").append(resmethod).append("\n");
        
        for(Map<String, ExtraColumnVo> extra : extras)
            sb.append(ResendVo.extraLines(extra));
        
        return sb.toString();
        
    }
}
