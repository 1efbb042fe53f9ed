/*
 * Holds fixed version strings for this client and for its data and auth protocols, as compile-time
 * constants.
 */
package com.evladex.alioclient.version;

public class AlioVersion {
	
    public static final String BIZCLIENT_VERSION  =	"v2015";

    public static final String AUTH_CLIENT_VERSION = "JD2015";

    public static final String PROTOCOL_DATA_VERSION = "4.0";

    public static final String PROTOCOL_AUTH_VERSION = "4.0";
}
