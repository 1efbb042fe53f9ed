/*
 * Builds and parses the text packets exchanged with the server. Outgoing packets start with an
 * eight-digit, zero-padded length counted in EUC-KR bytes. Acks are split into a two-character
 * command and a message. Receive reports are mapped from parsed key/value pairs into a ReportVo.
 * broadcastTargets turns message rows into a JSON target list.
 */
package com.evladex.alioclient.protocol;

import com.evladex.broadcastClient.vo.MasterMsgVo;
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

    public String convertToSendPacket(String gubunCode) throws UnsupportedEncodingException {
        return convertToSendPacket(gubunCode, "");
    }

    /**
     * The length field counts 2 plus the EUC-KR byte length of the message, not its char count.
     * For example, "ABC" gives "00000005" followed by gubunCode and "ABC", and the Korean "가" (two
     * bytes) gives "00000004". Lengths over eight digits are printed in full, not cut off.
     */
    public String convertToSendPacket(String gubunCode, String message) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        return sb
                .append(new DecimalFormat("00000000")
                .format(2 + message.getBytes("EUC-KR").length))
                .append(gubunCode)
                .append(message)
                .toString();
    }

    /**
     * A null ack gives an AckVo with both fields null. An ack of exactly two characters gives that
     * command with a null message. For a longer ack such as "OKdone", the command is "OK" and the
     * message is "done".
     */
    public AckVo convertFromAck(String ack) {
        String command = null;
        String message = null;
        if (ack == null) {
            return new AckVo(command, message);
        }
        if (ack.length() > 2) {
            command = ack.substring(0, 2);
            message = ack.substring(2);
        } else {
            command = ack.substring(0, 2);
        }
        return new AckVo(command, message);
    }


    /**
     * A key missing from the parsed report becomes a null field. UNIXTIME is the exception:
     * Long.parseLong throws NumberFormatException when it is missing or not numeric. The report
     * date is always passed as 0 here.
     */
    public ReportVo convertFromRecvReport(String recvReport) {
        Map<String, String> report = AlioUtil.parsingReport(recvReport);

        return new ReportVo(
                report.get("DEVICE"),                                       // device
                report.get("CMSGID"),                                       // clientMsgId
                report.get("MSGID"),                                        // apiMsgId
                report.get("PHONE"),                                        // phone
                report.get("TO_NAME"),                                      // name
                AlioUtil.getDateFromTimeStamp(Long.parseLong(report.get("UNIXTIME"))),      // unixTime(apiTime)
                report.get("PAGES"),                                        // pages
                report.get("RESULT"),                                       // result
                report.get("USETIME"),                                      // useTime
                report.get("SNRESULT"),                                     // snResult
                report.get("WAPINFO"),                                      // wapInfo
                report.get("RESEND_FLAG"),                                  // resendFlag
                report.get("TELTIME"),                                      // telTime
                report.get("TELRES"),                                       // telRes
                report.get("RETRY_FLAG"),                                   // retryFlag
                report.get("KAORES"),                                       // kakaoRes
                report.get("KAOTIME"),                                      // kakaoTime
                report.get("RCSRES"),                                       // rcsRes
                report.get("RCSTIME"),                                      // rcsTime
                0,                                                       // reportDate(recvDate)
                report.get("LINE_INFO"),                                    // lineInfo
                report.get("MEDIA"),                                         // media
                report.get("BROADCAST_CMSGID"),                             // broadcast_cmsgid
                AlioUtil.toBoolean(report.get("BROADCAST"))                 // broadcast
        );
    }

    /**
     * Unlike convertToSendPacket, no 2 is added: "가나" is four EUC-KR bytes and becomes
     * "00000004가나".
     */
    public static String convertToVariablePacket(String str) throws UnsupportedEncodingException {
        return new DecimalFormat("00000000").format(str.getBytes("EUC-KR").length) + str;
    }

    /**
     * Output has the form {"BROADCAST_TARGETS":[{"CMSGID":...,"PHONE":...,"CHANGEWORD":"a|b"}]}.
     * An empty list gives an empty array.
     */
    public static String broadcastTargets(List<MasterMsgVo> dataList) {
        JsonObject targets = new JsonObject();
        JsonArray broadcastTargets = new JsonArray();
        for (MasterMsgVo msg : dataList) {
            JsonObject json = new JsonObject();
            json.addProperty("CMSGID", msg.getClientMsgId());
            json.addProperty("PHONE", msg.getRecvNumber());
            // When the change-word list is empty, the CHANGEWORD key is left out; otherwise its
            // words are joined with "|".
            if (msg.getChangeword().size() > 0) {
                json.addProperty("CHANGEWORD", String.join("|", msg.getChangeword()));
            }
            broadcastTargets.add(json);
        }

        targets.add("BROADCAST_TARGETS", broadcastTargets);
        return targets.toString();
    }

}
