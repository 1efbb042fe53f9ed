package com.evladex.broadcastClient.vo;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * The server's OK answer to a broadcast packet, read from its JSON body: one entry per accepted
 * target.
 */
@Data
public class BroadcastAckVo {
	List<BroadcastTargetVo> BROADCAST_ACK = new ArrayList<BroadcastTargetVo>();
}
