package com.evladex.alioclient.protocol;

import com.evladex.alioclient.common.AlioUtil;
import com.evladex.alioclient.vo.AckVo;
import com.evladex.alioclient.vo.ReportVo;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/*
 * Converts between raw packet strings and value objects.
 */
public class BizPacketConverter
{
    /**
     * Builds a send packet with an empty body.
     * @param gubun packet code
     * @return length-prefixed packet
     * @throws UnsupportedEncodingException
     *             if EUC-KR is not supported
     */
    public String convertToSendPacket(String gubun) throws UnsupportedEncodingException 
    { 
        // The length field becomes 00000002, counting only the code.
        return convertToSendPacket(gubun, "");
    }

    /**
     * Builds a send packet.
     * @param gubun packet code
     * @param data packet body
     * @return length-prefixed packet
     * @throws UnsupportedEncodingException
     *              if EUC-KR is not supported
     */
    public String convertToSendPacket(String gubun, String data) throws UnsupportedEncodingException 
    { 
        // 8-digit length: EUC-KR byte length of the body plus the 2-character code
        return new DecimalFormat("00000000").format(2 + data.getBytes("EUC-KR").length) + gubun + data;
    }
	
    /**
     * Parses an ack packet into its 2-character code and the remaining message.
     * @param ack ack packet
     * @return parsed ack
     */
    public AckVo convertFromAck(String ack) {
    	// Both stay null for a null ack, so the caller gets an AckVo with no code and no message.
    	String command = null;
    	String message = null;
    	
    	if(ack == null){
    		return new AckVo(command , message);
    	} else if(ack.length() > 2){
    		// The first 2 characters are the code and the rest is the message.
    		command = ack.substring(0,2);
    		message = ack.substring(2);
    	} else {	
    		// With 2 characters or fewer, only the code is set and the message stays null.
    		command = ack;
    	}
    	
        return new AckVo(command, message);
    }
	
    /**
     * Parses a received report packet.
     * @param recvReport received report text
     * @return parsed report
     */
    public ReportVo convertFromRecvReport(String recvReport) {
    	// Any key missing from the report maps to null in the ReportVo.
    	Map<String,String> report = parsingReport(recvReport);
    	
    	// UNIXTIME must be present and numeric, otherwise Long.parseLong throws
    	// NumberFormatException.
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
    						0
    						);
    }
    
    /**
     * Splits "KEY:=VALUE" lines into a map.
     * @param recvReport received report text
     * @return key/value map
     */
    private static Map<String,String> parsingReport(String recvReport) {
        // Lines are split on "\n" only.
        String[] lines = recvReport.split("\n");
        Map<String,String> report = new HashMap<String,String>();
        for (String line : lines) {
            // Only the text between the first and second ":=" is kept as the value.
            String[] value = line.split(":=");
            
            if(value.length > 1) {
                // If a key appears twice, the later line overwrites the earlier one.
                report.put(value[0], value[1]);
            }else{
                // A line without ":=", including an empty line, maps the whole line to an empty
                // value.
                report.put(value[0], "");
            }
        }
        
        return report;
    }
	
	
}
