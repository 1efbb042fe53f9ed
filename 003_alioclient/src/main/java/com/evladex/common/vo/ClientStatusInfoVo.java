package com.evladex.common.vo;

import lombok.Data;

/**
 * The row of the duplex table: which client (uuid) holds the fetch and when it last said so.
 */
@Data
public class ClientStatusInfoVo {
    String uuid;
    String updated;
}
