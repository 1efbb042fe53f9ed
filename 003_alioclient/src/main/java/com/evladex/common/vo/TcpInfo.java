package com.evladex.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The relay server address the connection workers use.
 */
@Data
@AllArgsConstructor
public class TcpInfo {
    String ip;
    int sendPort;
    int recvPort;

    public void copy(TcpInfo tcpInfo) {
        this.ip = tcpInfo.getIp();
        this.sendPort = tcpInfo.getSendPort();
        this.recvPort = tcpInfo.getRecvPort();
    }
}
