package com.evladex.broadcastClient.vo;

import lombok.Data;

/**
 * One target of a broadcast ack: the target's client message id and the server message id given
 * to it.
 */
@Data
public class BroadcastTargetVo {
	String CMSGID;
	String MSGID;
}
