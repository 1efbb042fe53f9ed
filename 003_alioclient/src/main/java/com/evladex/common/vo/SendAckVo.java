package com.evladex.common.vo;

import com.evladex.broadcastClient.vo.BroadcastAckVo;

import lombok.Data;

/**
 * The outcome of one sent message: the result code, and on OK the server message id, the
 * re-part flag and the service code the server gave.
 */
@Data
public class SendAckVo {
    String result;
    String msgId;
    String resendFlag;
    int serviceCode;
    BroadcastAckVo broadcastAck;
}
