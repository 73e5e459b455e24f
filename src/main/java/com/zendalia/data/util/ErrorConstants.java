/*
 * Codes and messages for failures that carry no server error: -1 for network, -2 for parse.
 */
package com.zendalia.data.util;

public class ErrorConstants {
	public static final int NETWORK_ERROR_CODE = -1;
	public static final String NETWORK_ERROR_MESSAGE = "network error";
	public static final int PARSE_ERROR_CODE = -2;
	public static final String PARSE_ERROR_MESSAGE = "parse error";
}
