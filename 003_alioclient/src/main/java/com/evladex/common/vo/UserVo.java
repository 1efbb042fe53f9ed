/*
 * Holds the login id and password and writes them, after the auth protocol and client versions, as
 * four newline-ended KEY:=value lines.
 */
package com.evladex.common.vo;

import com.evladex.common.version.AlioVersion;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The account sent in the AU packet.
 */
@Data
@AllArgsConstructor
public class UserVo {
    String id;
    String password;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("VERSION:=").append(AlioVersion.PROTOCOL_AUTH_VERSION).append("\n");
        sb.append("CLIENT_VERSION:=").append(AlioVersion.AUTH_CLIENT_VERSION).append("\n");
        sb.append("ID:=").append(id).append("\n");
        sb.append("PASSWORD:=").append(password).append("\n");
        return sb.toString();
    }
}
