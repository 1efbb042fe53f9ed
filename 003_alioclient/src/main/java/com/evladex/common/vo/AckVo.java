package com.evladex.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A server answer split by BizPacketConverter.convertFromAck: the two-character command
 * (OK, NO ...) and the rest of the packet.
 */
@Data
@AllArgsConstructor
public class AckVo {
    String command;
    String message;
}
