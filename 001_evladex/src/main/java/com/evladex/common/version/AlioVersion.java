/*
 * Holds client version strings as fixed constants and protocol version strings as changeable
 * statics.
 */
package com.evladex.common.version;

public class AlioVersion {
    public static final String BIZCLIENT_VERSION = "v5002";
    public static final String AUTH_CLIENT_VERSION = "JD5002";

    public static String PROTOCOL_DATA_VERSION = "5.0";
    public static String PROTOCOL_AUTH_VERSION = "5.0";
}
