/*
 * Error body fields, filled by ResponseParser.parseErrorResponse from errorCode and errorMessage.
 */
package com.zendalia.data.content.raw;

public class HjErrorResponseModel {
	public int errorCode;
	public String errorMessage;
}
